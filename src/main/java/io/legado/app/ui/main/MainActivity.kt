/*
 * Hosts the main screen: a ViewPager whose pages match a bottom bar or a sidebar, chosen by the
 * layout preset. Each page's index is both its pager position and its bar item's id, which lets
 * the bar, the sidebar rows and the glass indicator follow the pager. On resume a background
 * counter is bumped, and the pager adapter is replaced when the bookshelf style has changed. After
 * creation, a coroutine shows the start-up dialogs one after another, each awaited by suspending
 * until it closes: privacy consent, update log and help, backup password, and a restore offer.
 */
package io.legado.app.ui.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import io.legado.app.BuildConfig
import io.legado.app.R
import io.legado.app.databinding.ActivityMainBinding
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.LocalConfig
import io.legado.app.help.config.MainBottomNavConfig
import io.legado.app.help.config.NavigationBarIconConfig
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.lib.dialogs.alert
import io.legado.app.ui.book.search.SearchActivity
import io.legado.app.ui.main.ai.AiChatActivity
import io.legado.app.ui.main.bookshelf.ShelfExitBackCallback
import io.legado.app.ui.main.bookshelf.style1.BookshelfFragment1
import io.legado.app.ui.main.bookshelf.style2.BookshelfFragment2
import io.legado.app.ui.main.explore.ExploreFragment
import io.legado.app.ui.main.my.MyFragment
import io.legado.app.ui.main.readrecord.ReadRecordFragment
import io.legado.app.ui.main.rss.RssFragment
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The launcher screen: the page pager under the bottom bar (or beside the sidebar), and the
 * start-up dialogs, awaited in turn.
 */
class MainActivity : AppCompatActivity() {

    /**
     * A page of the main screen: its bar item, its sidebar row with its button and its fragment.
     */
    private class MainPage(
        val key: String, val title: Int, val icon: Int, val row: View, val button: ImageView, val fragment: () -> Fragment
    )

    /**
     * Lazy so that pages and every later use share the single inflated layout that onCreate sets
     * as the content view.
     */
    val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    /** The pages in bar order; each joins here as its fragment comes in. */
    private val pages by lazy {
        // The list order fixes each page's index, which serves as its pager position and its bar
        // item's id.
        listOf(
            MainPage("bookshelf", R.string.bookshelf, R.drawable.ic_bottom_books, binding.sideNavBookshelfRow, binding.sideNavBookshelf) {
                // The style is read when the fragment is made, so a change only shows through
                // fragments made anew; onResume handles that.
                if (AppConfig.bookGroupStyle == 1) BookshelfFragment2() else BookshelfFragment1()
            },
            MainPage("discovery", R.string.discovery, R.drawable.ic_bottom_explore, binding.sideNavDiscoveryRow, binding.sideNavDiscovery) { ExploreFragment() },
            MainPage("rss", R.string.rss, R.drawable.ic_bottom_rss_feed, binding.sideNavRssRow, binding.sideNavRss) { RssFragment() },
            MainPage("readRecord", R.string.read_record, R.drawable.ic_bottom_read_record, binding.sideNavReadRecordRow, binding.sideNavReadRecord) { ReadRecordFragment() },
            MainPage("my", R.string.my, R.drawable.ic_bottom_person, binding.sideNavMyConfigRow, binding.sideNavMyConfig) { MyFragment() },
        )
    }

    /**
     * scheduleLiquidGlassWarmup does nothing until this is true.
     */
    var liquidGlassReady = false

    /** The AI ball over the pages, while the setting shows it. */
    var aiFloatingBall: View? = null

    /** Bumped on each resume, so a background changed in the settings shows. */
    private var backgroundVersion by mutableIntStateOf(0)

    /** The bookshelf style of the pages; another one chosen in the settings makes them anew on return. */
    private var shelfStyle = AppConfig.bookGroupStyle

    /** The bar's own icon tint, kept for the default icon package. */
    private val defaultIconTint by lazy { binding.bottomNavigationView.itemIconTintList }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initPages and the rest reach into the binding.
        setContentView(binding.root)
        onBackPressedDispatcher.addCallback(this, ShelfExitBackCallback(this))
        initPages()
        upLayoutPreset()
        setupAiFloatingBall()
        listOf(binding.liquidGlassSampleBackground, binding.bottomNavigationWallpaper).forEach {
            // Both layers read backgroundVersion, so bumping it in onResume recomposes them.
            it.setContent { MainThemeBackgroundLayer(backgroundVersion) }
        }
        warmUpLiquidGlassAfterFirstDraw()
        // The dialogs run in order, each suspending until answered; a refused privacy policy ends
        // the chain, and lifecycleScope cancels it if the activity is destroyed.
        lifecycleScope.launch {
            if (!privacyPolicy()) return@launch
            upVersion()
            setLocalPassword()
            backupSync()
        }
    }

    override fun onResume() {
        super.onResume()
        backgroundVersion++
        if (shelfStyle != AppConfig.bookGroupStyle) {
            shelfStyle = AppConfig.bookGroupStyle
            // A new adapter makes its fragments again through the factories, now with the new
            // style; the page index is saved and restored so the user stays where they were.
            binding.viewPagerMain.run { val page = currentItem; adapter = pagerAdapter(); currentItem = page }
        }
    }

    private fun initPages() = binding.run {
        listOf(searchButton, sideSearchButton).forEach { button ->
            button.setOnClickListener { SearchActivity.start(this@MainActivity) }
        }
        viewPagerMain.adapter = pagerAdapter()
        upBottomBar()
        // The bar is rebuilt whenever the navigation settings announce a change.
        LiveEventBus.get<Boolean>("navigationBarChanged").observe(this@MainActivity) { upBottomBar() }
        pages.forEachIndexed { index, page ->
            page.row.setOnClickListener { viewPagerMain.setCurrentItem(index, false) }
        }
        // Sidebar rows are shown only for pages in the list; the AI row belongs to no page, so the
        // next line shows it explicitly.
        listOf(sideNavBookshelfRow, sideNavDiscoveryRow, sideNavRssRow, sideNavReadRecordRow, sideNavAiRow, sideNavMyConfigRow)
            .forEach { row -> row.isVisible = pages.any { it.row === row } }
        sideNavAiRow.isVisible = true
        sideNavAiRow.setOnClickListener { startActivity(Intent(this@MainActivity, AiChatActivity::class.java)) }
        bottomNavigationView.setOnItemSelectedListener {
            // Item ids are page indices, so the id goes straight to the pager.
            viewPagerMain.setCurrentItem(it.itemId, false)
            true
        }
        viewPagerMain.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // findItem looks up by id; it returns null when that page is hidden from the bar.
                bottomNavigationView.menu.findItem(position)?.isChecked = true
                moveIndicator(position)
            }
        })
        bottomNavigationIndicatorContainer.isVisible = pages.isNotEmpty()
        // Posted because the bar has no width before layout, and moveIndicator divides that width.
        bottomNavigationView.post { moveIndicator(viewPagerMain.currentItem) }
    }

    /**
     * With this behaviour only the shown page's fragment is resumed; the others stay started.
     */
    private fun pagerAdapter() = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = pages.size
        // The factory builds a new fragment on each call.
        override fun getItem(position: Int) = pages[position].fragment()
    }

    /**
     * The bar's items in the order and visibility of the settings (an item's id is its page's
     * index), with the applied icon package's pictures (normal, selected and the sidebar's) where it has them.
     */
    private fun upBottomBar() = binding.bottomNavigationView.run {
        menu.clear()
        val night = AppConfig.isNightTheme
        // Returns null when the active icon package has no file for the key, and also when
        // decoding yields no bitmap.
        fun picture(key: String) = NavigationBarIconConfig.activeIcon(night, key)
            ?.let { file -> file.inputStream().use { BitmapFactory.decodeStream(it) } }?.let { BitmapDrawable(resources, it) }
        MainBottomNavConfig.items().filter { it.visible }.forEach { item ->
            val index = pages.indexOfFirst { it.key == item.key }.takeIf { it >= 0 } ?: return@forEach
            val normal = picture(item.key)
            val selected = picture(item.key + "_selected")
            // Items are appended in config order while their ids stay page indices: config order
            // my, bookshelf gives ids 4 then 0.
            menu.add(0, index, menu.size(), pages[index].title).icon =
                if (normal == null && selected == null) ContextCompat.getDrawable(context, pages[index].icon)
                else StateListDrawable().apply {
                    // The checked state goes in first because a StateListDrawable uses the first
                    // state that matches, and the empty state set that follows matches everything.
                    // With only a selected picture, checked items show it and the rest show the
                    // default icon.
                    selected?.let { addState(intArrayOf(android.R.attr.state_checked), it) }
                    addState(intArrayOf(), normal ?: ContextCompat.getDrawable(context, pages[index].icon))
                }
        }
        // the package's own pictures keep their colours
        itemIconTintList = defaultIconTint.takeIf { NavigationBarIconConfig.activeDirName(night) == "default" }
        // Rebuilding cleared the checked item, so the current page is checked again.
        menu.findItem(binding.viewPagerMain.currentItem)?.isChecked = true
        binding.sideNavigationBackground.setImageDrawable(picture("sidebarBackground"))
        pages.forEach { it.button.setImageDrawable(picture(it.key + "_single") ?: ContextCompat.getDrawable(context, it.icon)) }
        // Posted so the indicator is placed after the new items are laid out.
        post { moveIndicator(binding.viewPagerMain.currentItem) }
    }

    /** Puts the glass indicator under the bar item of [position]. */
    private fun moveIndicator(position: Int) = binding.run {
        val menu = bottomNavigationView.menu
        // Finds the bar slot holding the page's id: with ids [4, 0, 1], position 0 is in slot 1.
        val slot = (0 until menu.size()).indexOfFirst { menu.getItem(it).itemId == position }
        // A page hidden from the bar leaves the indicator where it is; this return also keeps an
        // empty menu from reaching the division.
        if (slot < 0) return@run
        // Assumes equal-width items. With a 1000 px bar, 3 items and a 100 px indicator: itemWidth
        // 333, and slot 1 gives 333 + (333 - 100) / 2 = 449.
        val itemWidth = bottomNavigationView.width / menu.size()
        bottomNavigationIndicatorContainer.translationX =
            (itemWidth * slot + (itemWidth - bottomNavigationIndicatorContainer.width) / 2).toFloat()
    }

    /**
     * "default" keeps the liquid-glass bar and the floating search button, "regular" a plain bar
     * across the bottom, "sidebar" the side panel in place of the bar.
     */
    private fun upLayoutPreset() = binding.run {
        val preset = AppConfig.mainLayoutPreset
        val sidebar = preset == "sidebar"
        // Any preset other than "regular" or "sidebar" counts as the glass layout.
        val glass = preset != "regular" && !sidebar
        bottomControls.isVisible = !sidebar
        sideNavigationPanel.isVisible = sidebar
        listOf(
            bottomNavigationGlassView, bottomNavigationShellOverlay, searchButtonContainer,
            bottomNavigationIndicatorGlassView, bottomNavigationIndicatorOverlay
        ).forEach { it.isVisible = glass }
        bottomNavigationWallpaper.isVisible = !glass
        if (!glass) {
            // A plain bar loses the glass layout's padding and end margin and takes the standard
            // height.
            bottomControls.setPadding(0, 0, 0, 0)
            bottomNavigationGlass.updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = resources.getDimensionPixelSize(R.dimen.main_bottom_standard_height)
                marginEnd = 0
            }
        }
        contentContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // In sidebar mode the content moves right by the panel's width.
            marginStart = if (sidebar) resources.getDimensionPixelSize(R.dimen.main_sidebar_panel_width) else 0
        }
        // The bottom padding keeps the pager's last content clear of the bar; the sidebar needs
        // none.
        viewPagerMain.setPadding(
            0, 0, 0, if (sidebar) 0 else resources.getDimensionPixelSize(R.dimen.main_content_bottom_bar_padding)
        )
    }

    /** The glass samples what is behind it once the screen has been drawn for the first time. */
    private fun warmUpLiquidGlassAfterFirstDraw() {
        val root = binding.root
        root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed at once so the warm-up is scheduled only after the first draw.
                root.viewTreeObserver.removeOnPreDrawListener(this)
                // Posted so it runs after that frame; returning true lets the frame draw.
                root.post(PreDrawWarmupRunnable(root, this@MainActivity))
                return true
            }
        })
    }

    fun scheduleLiquidGlassWarmup() {
        // Skipped until the glass is ready, and while the activity is finishing.
        if (!liquidGlassReady || isFinishing) return
        binding.root.post {
            binding.run {
                listOf(bottomNavigationGlassView, bottomNavigationIndicatorGlassView, searchButtonGlassView)
                    .forEach { it.warmUp(liquidGlassSampleBackground) }
            }
        }
    }

    fun shouldShowAiFloatingBall() = AppConfig.showAiFloatingBall && !isFinishing

    /** The ball is laid out hidden and shown above the bar once measured; a tap opens the chat. */
    private fun setupAiFloatingBall() {
        if (!shouldShowAiFloatingBall()) return
        val size = resources.getDimensionPixelSize(R.dimen.main_ai_floating_ball_size)
        val padding = resources.getDimensionPixelSize(R.dimen.main_ai_floating_ball_icon_padding)
        val ball = ImageView(this).apply {
            setImageResource(R.drawable.ic_bottom_ai)
            setBackgroundResource(R.drawable.bg_main_search_button)
            setPadding(padding, padding, padding, padding)
            contentDescription = getString(R.string.ai)
            // Invisible rather than gone, so it is laid out before it is shown in place.
            visibility = View.INVISIBLE
            setOnClickListener { startActivity(Intent(this@MainActivity, AiChatActivity::class.java)) }
        }
        aiFloatingBall = ball
        // Anchored to the bottom-end corner of the root; translation then moves it into place.
        binding.root.addView(ball, ConstraintLayout.LayoutParams(size, size).apply {
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        binding.root.addOnLayoutChangeListener(AiFloatingBallLayoutListener(ball, this))
    }

    fun showAiFloatingBallWhenReady(ball: View) {
        val margin = resources.getDimensionPixelSize(R.dimen.main_ai_floating_ball_safe_margin)
        // Moves the ball in from the corner by the margin and above the bottom controls: with 80
        // px controls and a 16 px margin, translationX is -16 and translationY is -96.
        ball.translationX = -margin.toFloat()
        ball.translationY = -(binding.bottomControls.height + margin).toFloat()
        ball.isVisible = true
    }

    /** Asks for the consent once; true when it is given. */
    private suspend fun privacyPolicy(): Boolean {
        // Once accepted, no dialog is shown again.
        if (LocalConfig.privacyPolicyOk) return true
        return suspendCancellableCoroutine { block ->
            alert(R.string.privacy_policy, R.string.privacy_policy_msg) {
                // Back and outside taps cannot close it.
                isCancelable = false
                PrivacyPolicyAlert(block, this@MainActivity).invoke(this)
            }
        }
    }

    /** After an install or upgrade: the update log, then the help, each awaited until dismissed. */
    private suspend fun upVersion() {
        // The stored code is updated only after both dialogs close, so if the activity dies in
        // between they are shown again on the next launch.
        if (LocalConfig.versionCode == BuildConfig.VERSION_CODE) return
        // Waits until the update log is dismissed, however that happens.
        suspendCancellableCoroutine<Any?> { block ->
            alert(R.string.update_log, R.string.update_log_msg) { positiveButton(R.string.ok) }
                .setOnDismissListener(UpdateLogDismissListener(block))
        }
        suspendCancellableCoroutine<Any?> { block ->
            alert(R.string.help, R.string.help_msg) { positiveButton(R.string.ok) }
                .setOnDismissListener(HelpDismissListener(block))
        }
        LocalConfig.versionCode = BuildConfig.VERSION_CODE
    }

    /** Asks once for the password of backups; cancelling goes on without one. */
    private suspend fun setLocalPassword() {
        // Null means never asked; after a cancel an empty string is stored, so the question is not
        // repeated.
        if (LocalConfig.password != null) return
        val password = suspendCancellableCoroutine<Any?> { block ->
            val editText = EditText(this)
            alert(R.string.local_password, R.string.local_password_msg) {
                customView { editText }
                positiveButton(R.string.ok) { block.resume(editText.text.toString()) }
                // Cancelling the dialog hands over to the onCancelled handler below.
                negativeButton(R.string.cancel) { it.cancel() }
                onCancelled(LocalPasswordCancelHandler(block))
            }
        }
        // A null result is stored as an empty string.
        LocalConfig.password = password as String? ?: ""
    }

    /** Offers a restore when the cloud holds a backup newer than the one restored or made last. */
    private suspend fun backupSync() {
        // With no backup file found, there is nothing to offer.
        val file = lastBackupFile() ?: return
        // Only a backup newer than the stored time is offered; an equal time counts as already
        // had.
        if (file.lastModify <= LocalConfig.lastBackup) return
        val restore = suspendCancellableCoroutine { block ->
            alert(R.string.restore_last_backup_title) {
                setMessage(getString(R.string.restore_last_backup_msg, file.name))
                positiveButton(R.string.ok) { block.resume(true) }
                negativeButton(R.string.cancel) { block.resume(false) }
                // Back or an outside tap counts as a refusal.
                onCancelled { block.resume(false) }
            }
        }
        if (!restore) return
        // A failed restore does not crash; its message is shown in a toast after the menu label.
        runCatching { AppCloudStorage.restore(file.name) }
            .onSuccess { toastOnUi(R.string.restore_success) }
            .onFailure { toastOnUi("${getString(R.string.menu_restore)}: ${it.localizedMessage}") }
    }
}
