/*
 * Binds the views of the read record layout to typed, public final fields, so a screen can fill
 * its panels, Compose hosts and text views without repeated lookups. Either inflate overload loads
 * R.layout.activity_read_record and passes the root to bind. bind looks up thirty-five child ids
 * one after another and builds the instance only when every one is found. The root must be a
 * LinearLayout; it is held privately and returned by getRoot. The first missing id aborts binding
 * with a NullPointerException naming it, so callers never receive a binding with a null field.
 */
package io.legado.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.legado.app.R;
import io.legado.app.ui.about.ReadHeatmapView;
import io.legado.app.ui.widget.MainTopBarView;
import io.legado.app.ui.widget.TitleBar;

/**
 * Only bind can create an instance, through the private constructor, so every field is set exactly
 * once, to a view found under the root.
 */
public final class ActivityReadRecordBinding implements ViewBinding {
    /**
     * Six fields are ComposeView hosts: goalCardContent, llDailyRecords, llReadRank,
     * llRecentBooks, panelOverview and rvRecentCovers. This class sets no content on them, so each
     * shows nothing until a caller calls setContent. Go by the declared type rather than the name
     * prefix when changing these: llDailyRecords and rvRecentCovers are ComposeView instances.
     */
    public final ComposeView goalCardContent;
    /**
     * ReadHeatmapView is a custom view class, and the cast in bind requires the view under
     * heatmap_view to be that class or a subclass.
     */
    public final ReadHeatmapView heatmapView;
    /**
     * The three ImageView fields are only bound here; any listeners on them are attached by
     * callers.
     */
    public final ImageView ivComponentMenu;
    public final ImageView ivGoalEdit;
    public final ImageView ivRankMore;
    public final ComposeView llDailyRecords;
    public final ComposeView llReadRank;
    /**
     * Ten LinearLayout fields are bound like any other view. Because the lookup searches the whole
     * subtree, a view nested inside one of them is found directly, without first resolving its
     * parent.
     */
    public final LinearLayout llReadRecordComponents;
    public final LinearLayout llReadRecordContent;
    public final ComposeView llRecentBooks;
    public final LinearLayout llRecordHeader;
    public final LinearLayout llRecordHeaderTexts;
    public final LinearLayout panelDailyRecords;
    public final LinearLayout panelGoalCard;
    public final LinearLayout panelHeatmap;
    public final ComposeView panelOverview;
    public final LinearLayout panelReadRank;
    public final LinearLayout panelRecentBooks;
    public final LinearLayout panelRecentCovers;
    public final ComposeView rvRecentCovers;
    /**
     * Bound as a NestedScrollView, so the view under scroll_view must be that class or a subclass;
     * a plain ScrollView there would fail the cast.
     */
    public final NestedScrollView scrollView;
    /**
     * Private root: the same object bind received, and not one of the thirty-five lookups.
     */
    private final LinearLayout rootView;
    /**
     * Both titleBar and topBar are required, so a layout that drops either id fails to bind even
     * if the other is present.
     */
    public final TitleBar titleBar;
    public final MainTopBarView topBar;
    /**
     * Twelve TextView fields complete the set; a TextView cast also accepts subclasses, so a
     * themed TextView subclass under these ids still binds.
     */
    public final TextView tvDailyRecordsEmpty;
    public final TextView tvHeatmapEmpty;
    public final TextView tvHeatmapMonthCenter;
    public final TextView tvHeatmapMonthEnd;
    public final TextView tvHeatmapMonthStart;
    public final TextView tvHeatmapSubtitle;
    public final TextView tvHeatmapTitle;
    public final TextView tvReadRankEmpty;
    public final TextView tvRecentBooksEmpty;
    public final TextView tvRecentCoversEmpty;
    public final TextView tvRecordDate;
    public final TextView tvRecordDateHint;

    /**
     * Only stores the root and the thirty-five views. The argument order matches the field order,
     * and swapping two arguments of the same type, such as two TextViews, would still compile but
     * bind the wrong views.
     */
    private ActivityReadRecordBinding(LinearLayout root, ComposeView goalCardContent, ReadHeatmapView heatmapView, ImageView ivComponentMenu, ImageView ivGoalEdit, ImageView ivRankMore, ComposeView llDailyRecords, ComposeView llReadRank, LinearLayout llReadRecordComponents, LinearLayout llReadRecordContent, ComposeView llRecentBooks, LinearLayout llRecordHeader, LinearLayout llRecordHeaderTexts, LinearLayout panelDailyRecords, LinearLayout panelGoalCard, LinearLayout panelHeatmap, ComposeView panelOverview, LinearLayout panelReadRank, LinearLayout panelRecentBooks, LinearLayout panelRecentCovers, ComposeView rvRecentCovers, NestedScrollView scrollView, TitleBar titleBar, MainTopBarView topBar, TextView tvDailyRecordsEmpty, TextView tvHeatmapEmpty, TextView tvHeatmapMonthCenter, TextView tvHeatmapMonthEnd, TextView tvHeatmapMonthStart, TextView tvHeatmapSubtitle, TextView tvHeatmapTitle, TextView tvReadRankEmpty, TextView tvRecentBooksEmpty, TextView tvRecentCoversEmpty, TextView tvRecordDate, TextView tvRecordDateHint) {
        this.rootView = root;
        this.goalCardContent = goalCardContent;
        this.heatmapView = heatmapView;
        this.ivComponentMenu = ivComponentMenu;
        this.ivGoalEdit = ivGoalEdit;
        this.ivRankMore = ivRankMore;
        this.llDailyRecords = llDailyRecords;
        this.llReadRank = llReadRank;
        this.llReadRecordComponents = llReadRecordComponents;
        this.llReadRecordContent = llReadRecordContent;
        this.llRecentBooks = llRecentBooks;
        this.llRecordHeader = llRecordHeader;
        this.llRecordHeaderTexts = llRecordHeaderTexts;
        this.panelDailyRecords = panelDailyRecords;
        this.panelGoalCard = panelGoalCard;
        this.panelHeatmap = panelHeatmap;
        this.panelOverview = panelOverview;
        this.panelReadRank = panelReadRank;
        this.panelRecentBooks = panelRecentBooks;
        this.panelRecentCovers = panelRecentCovers;
        this.rvRecentCovers = rvRecentCovers;
        this.scrollView = scrollView;
        this.titleBar = titleBar;
        this.topBar = topBar;
        this.tvDailyRecordsEmpty = tvDailyRecordsEmpty;
        this.tvHeatmapEmpty = tvHeatmapEmpty;
        this.tvHeatmapMonthCenter = tvHeatmapMonthCenter;
        this.tvHeatmapMonthEnd = tvHeatmapMonthEnd;
        this.tvHeatmapMonthStart = tvHeatmapMonthStart;
        this.tvHeatmapSubtitle = tvHeatmapSubtitle;
        this.tvHeatmapTitle = tvHeatmapTitle;
        this.tvReadRankEmpty = tvReadRankEmpty;
        this.tvRecentBooksEmpty = tvRecentBooksEmpty;
        this.tvRecentCoversEmpty = tvRecentCoversEmpty;
        this.tvRecordDate = tvRecordDate;
        this.tvRecordDateHint = tvRecordDateHint;
    }

    /**
     * Returns the root LinearLayout, which contains every bound view.
     */
    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without a parent, so LayoutInflater ignores the layout_ params declared on the XML
     * root.
     */
    public static ActivityReadRecordBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is passed to LayoutInflater.inflate only so layout params are generated for it,
     * with attachToParent false; attaching is done by addView when attach is true. With attach
     * true, a null viewGroup throws NullPointerException at addView, while attach false accepts
     * null.
     */
    public static ActivityReadRecordBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attach) {
        View root = layoutInflater.inflate(R.layout.activity_read_record, viewGroup, false);
        if (attach) {
            viewGroup.addView(root);
        }
        // bind runs after the optional addView, so a failed lookup throws while the root is
        // already added to viewGroup.
        return bind(root);
    }

    /**
     * Checks each required id with ViewBindings.findChildViewById, in alphabetical order of id
     * name, and each success nests the next check. If a view appears more than once under an id,
     * the first match in child order is bound. With several ids missing, only the first in this
     * order is reported: if both heatmap_view and top_bar are absent, the message names
     * heatmap_view.
     */
    public static ActivityReadRecordBinding bind(View view) {
        // id is reassigned just before each lookup, so when the chain stops it still holds the id
        // whose view was missing; the throw at the end relies on this.
        int id = R.id.goal_card_content;
        ComposeView goalCardContent = (ComposeView) ViewBindings.findChildViewById(view, id);
        if (goalCardContent != null) {
            id = R.id.heatmap_view;
            // If a view exists under heatmap_view but is not a ReadHeatmapView, this cast throws
            // ClassCastException instead of the missing-view error.
            ReadHeatmapView heatmapView = (ReadHeatmapView) ViewBindings.findChildViewById(view, id);
            if (heatmapView != null) {
                id = R.id.iv_component_menu;
                ImageView ivComponentMenu = (ImageView) ViewBindings.findChildViewById(view, id);
                if (ivComponentMenu != null) {
                    id = R.id.iv_goal_edit;
                    ImageView ivGoalEdit = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (ivGoalEdit != null) {
                        id = R.id.iv_rank_more;
                        ImageView ivRankMore = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (ivRankMore != null) {
                            id = R.id.ll_daily_records;
                            // This ll_ id, like ll_read_rank and ll_recent_books, is cast to
                            // ComposeView, so the layout must declare a ComposeView under it and
                            // not a LinearLayout.
                            ComposeView llDailyRecords = (ComposeView) ViewBindings.findChildViewById(view, id);
                            if (llDailyRecords != null) {
                                id = R.id.ll_read_rank;
                                ComposeView llReadRank = (ComposeView) ViewBindings.findChildViewById(view, id);
                                if (llReadRank != null) {
                                    id = R.id.ll_read_record_components;
                                    LinearLayout llReadRecordComponents = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (llReadRecordComponents != null) {
                                        id = R.id.ll_read_record_content;
                                        LinearLayout llReadRecordContent = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (llReadRecordContent != null) {
                                            id = R.id.ll_recent_books;
                                            ComposeView llRecentBooks = (ComposeView) ViewBindings.findChildViewById(view, id);
                                            if (llRecentBooks != null) {
                                                id = R.id.ll_record_header;
                                                LinearLayout llRecordHeader = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                if (llRecordHeader != null) {
                                                    id = R.id.ll_record_header_texts;
                                                    LinearLayout llRecordHeaderTexts = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                    if (llRecordHeaderTexts != null) {
                                                        id = R.id.panel_daily_records;
                                                        LinearLayout panelDailyRecords = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                        if (panelDailyRecords != null) {
                                                            id = R.id.panel_goal_card;
                                                            LinearLayout panelGoalCard = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                            if (panelGoalCard != null) {
                                                                id = R.id.panel_heatmap;
                                                                LinearLayout panelHeatmap = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                                if (panelHeatmap != null) {
                                                                    id = R.id.panel_overview;
                                                                    // panel_overview is cast to ComposeView while the
                                                                    // other panel_ ids are cast to LinearLayout.
                                                                    // Changing its kind means changing the field, the
                                                                    // constructor parameter and this cast together.
                                                                    ComposeView panelOverview = (ComposeView) ViewBindings.findChildViewById(view, id);
                                                                    if (panelOverview != null) {
                                                                        id = R.id.panel_read_rank;
                                                                        LinearLayout panelReadRank = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                                        if (panelReadRank != null) {
                                                                            id = R.id.panel_recent_books;
                                                                            LinearLayout panelRecentBooks = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                                            if (panelRecentBooks != null) {
                                                                                id = R.id.panel_recent_covers;
                                                                                LinearLayout panelRecentCovers = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                                                if (panelRecentCovers != null) {
                                                                                    id = R.id.rv_recent_covers;
                                                                                    ComposeView rvRecentCovers = (ComposeView) ViewBindings.findChildViewById(view, id);
                                                                                    if (rvRecentCovers != null) {
                                                                                        id = R.id.scroll_view;
                                                                                        // The lookup reaches views nested anywhere in the
                                                                                        // subtree, so checks for views that may sit inside
                                                                                        // scroll_view need no special order.
                                                                                        NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(view, id);
                                                                                        if (scrollView != null) {
                                                                                            id = R.id.title_bar;
                                                                                            // title_bar and top_bar are checked as separate
                                                                                            // required views with different classes, TitleBar
                                                                                            // and MainTopBarView.
                                                                                            TitleBar titleBar = (TitleBar) ViewBindings.findChildViewById(view, id);
                                                                                            if (titleBar != null) {
                                                                                                id = R.id.top_bar;
                                                                                                MainTopBarView topBar = (MainTopBarView) ViewBindings.findChildViewById(view, id);
                                                                                                if (topBar != null) {
                                                                                                    id = R.id.tv_daily_records_empty;
                                                                                                    // The remaining twelve lookups are TextView casts. A
                                                                                                    // missing one still aborts the whole binding, even
                                                                                                    // though every earlier view was found.
                                                                                                    TextView tvDailyRecordsEmpty = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                    if (tvDailyRecordsEmpty != null) {
                                                                                                        id = R.id.tv_heatmap_empty;
                                                                                                        TextView tvHeatmapEmpty = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                        if (tvHeatmapEmpty != null) {
                                                                                                            id = R.id.tv_heatmap_month_center;
                                                                                                            TextView tvHeatmapMonthCenter = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                            if (tvHeatmapMonthCenter != null) {
                                                                                                                id = R.id.tv_heatmap_month_end;
                                                                                                                TextView tvHeatmapMonthEnd = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                if (tvHeatmapMonthEnd != null) {
                                                                                                                    id = R.id.tv_heatmap_month_start;
                                                                                                                    TextView tvHeatmapMonthStart = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                    if (tvHeatmapMonthStart != null) {
                                                                                                                        id = R.id.tv_heatmap_subtitle;
                                                                                                                        TextView tvHeatmapSubtitle = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                        if (tvHeatmapSubtitle != null) {
                                                                                                                            id = R.id.tv_heatmap_title;
                                                                                                                            TextView tvHeatmapTitle = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                            if (tvHeatmapTitle != null) {
                                                                                                                                id = R.id.tv_read_rank_empty;
                                                                                                                                TextView tvReadRankEmpty = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                if (tvReadRankEmpty != null) {
                                                                                                                                    id = R.id.tv_recent_books_empty;
                                                                                                                                    TextView tvRecentBooksEmpty = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                    if (tvRecentBooksEmpty != null) {
                                                                                                                                        id = R.id.tv_recent_covers_empty;
                                                                                                                                        TextView tvRecentCoversEmpty = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                        if (tvRecentCoversEmpty != null) {
                                                                                                                                            id = R.id.tv_record_date;
                                                                                                                                            TextView tvRecordDate = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                            if (tvRecordDate != null) {
                                                                                                                                                id = R.id.tv_record_date_hint;
                                                                                                                                                TextView tvRecordDateHint = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                if (tvRecordDateHint != null) {
                                                                                                                                                    // Reached only when all thirty-five lookups
                                                                                                                                                    // succeeded. view is cast to LinearLayout here, so a
                                                                                                                                                    // root of any other class throws ClassCastException
                                                                                                                                                    // only after every child check has passed.
                                                                                                                                                    return new ActivityReadRecordBinding((LinearLayout) view, goalCardContent, heatmapView, ivComponentMenu, ivGoalEdit, ivRankMore, llDailyRecords, llReadRank, llReadRecordComponents, llReadRecordContent, llRecentBooks, llRecordHeader, llRecordHeaderTexts, panelDailyRecords, panelGoalCard, panelHeatmap, panelOverview, panelReadRank, panelRecentBooks, panelRecentCovers, rvRecentCovers, scrollView, titleBar, topBar, tvDailyRecordsEmpty, tvHeatmapEmpty, tvHeatmapMonthCenter, tvHeatmapMonthEnd, tvHeatmapMonthStart, tvHeatmapSubtitle, tvHeatmapTitle, tvReadRankEmpty, tvRecentBooksEmpty, tvRecentCoversEmpty, tvRecordDate, tvRecordDateHint);
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns id into its full name.
        // For example, a missing tv_record_date_hint, after all thirty-four earlier lookups
        // succeed, yields a message ending in package:id/tv_record_date_hint.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
