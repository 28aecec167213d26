/*
 * Declares the app's Room database: its entities, one abstract property per DAO, the file name,
 * and the single lazily opened instance appDb. Room instantiates AppDatabase_Impl for this class.
 * createDatabase hands the builder AppDatabase_Impl.gapMigrations, and Room adds the
 * auto-migrations that AppDatabase_Impl lists. Together these steps upgrade a file from version 45
 * up to VERSION.
 */
package io.legado.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import io.legado.app.data.dao.AiReadAloudUsageRecordDao
import io.legado.app.data.dao.BookAiChapterSummaryDao
import io.legado.app.data.dao.BookChapterDao
import io.legado.app.data.dao.BookCharacterDao
import io.legado.app.data.dao.BookDao
import io.legado.app.data.dao.BookGroupDao
import io.legado.app.data.dao.BookSourceDao
import io.legado.app.data.dao.BookmarkDao
import io.legado.app.data.dao.CacheDao
import io.legado.app.data.dao.DictRuleDao
import io.legado.app.data.dao.HttpTTSDao
import io.legado.app.data.dao.ParagraphRuleDao
import io.legado.app.data.dao.ReadAloudBgmDao
import io.legado.app.data.dao.ReadAloudSpeakerGroupDao
import io.legado.app.data.dao.ReadMenuCustomButtonDao
import io.legado.app.data.dao.ReadRecentBookDao
import io.legado.app.data.dao.ReadRecordDailyDao
import io.legado.app.data.dao.ReadRecordDao
import io.legado.app.data.dao.ReplaceRuleDao
import io.legado.app.data.dao.RssArticleDao
import io.legado.app.data.dao.RssReadRecordDao
import io.legado.app.data.dao.RssSourceDao
import io.legado.app.data.dao.RssStarDao
import io.legado.app.data.dao.SearchBookDao
import io.legado.app.data.dao.TxtTocRuleDao
import io.legado.app.data.entities.*
import splitties.init.appCtx

/**
 * The app's database, opened once on first use. Some callers read it on the main thread, so
 * main-thread queries are allowed.
 */
val appDb: AppDatabase by lazy { AppDatabase.createDatabase(appCtx) }

/**
 * The entities tell Room which classes map to tables, but the tables themselves are made from
 * AppDatabase_Impl.TABLES. A new or changed entity therefore needs its CREATE statement there. For
 * a table that already exists, it also needs an auto-migration, with VERSION raised to that
 * migration's target.
 */
@Database(
    version = AppDatabase.VERSION,
    entities = [
        Book::class, BookChapter::class, BookSource::class, SearchBook::class, ReplaceRule::class,
        RssArticle::class, RssStar::class, RssReadRecord::class, RssSource::class, Cache::class,
        ReadRecentBook::class, ReadRecord::class, ReadRecordDaily::class,
        ReadMenuCustomButton::class, BookAiChapterSummary::class, AiReadAloudUsageRecord::class,
        BookCharacter::class, BookCharacterRelation::class, Bookmark::class, DictRule::class,
        HttpTTS::class, TxtTocRule::class, ParagraphRule::class, ParagraphRuleVar::class,
        BookParagraphRule::class, ReadAloudBgmGroup::class, ReadAloudBgmTrack::class,
        ReadAloudSpeakerGroup::class, ReadAloudSpeakerGroupItem::class, BookGroup::class,
    ],
)
/**
 * Abstract: Room instantiates AppDatabase_Impl, which overrides every DAO property below and
 * supplies the schema and the migrations.
 */
abstract class AppDatabase : RoomDatabase() {

    /**
     * Callers reach queries through these properties on appDb, for example appDb.bookDao. Adding a
     * DAO means adding its property here and its lazy override in AppDatabase_Impl.
     */
    abstract val bookDao: BookDao
    abstract val bookGroupDao: BookGroupDao
    abstract val bookChapterDao: BookChapterDao
    abstract val bookCharacterDao: BookCharacterDao
    abstract val bookSourceDao: BookSourceDao
    abstract val bookmarkDao: BookmarkDao
    abstract val dictRuleDao: DictRuleDao
    abstract val httpTTSDao: HttpTTSDao
    abstract val paragraphRuleDao: ParagraphRuleDao
    abstract val readAloudBgmDao: ReadAloudBgmDao
    abstract val readAloudSpeakerGroupDao: ReadAloudSpeakerGroupDao
    abstract val readRecordDao: ReadRecordDao
    abstract val readRecordDailyDao: ReadRecordDailyDao
    abstract val readRecentBookDao: ReadRecentBookDao
    abstract val readMenuCustomButtonDao: ReadMenuCustomButtonDao
    abstract val searchBookDao: SearchBookDao
    abstract val replaceRuleDao: ReplaceRuleDao
    abstract val rssArticleDao: RssArticleDao
    abstract val rssStarDao: RssStarDao
    abstract val rssSourceDao: RssSourceDao
    abstract val rssReadRecordDao: RssReadRecordDao
    abstract val aiReadAloudUsageRecordDao: AiReadAloudUsageRecordDao
    abstract val bookAiChapterSummaryDao: BookAiChapterSummaryDao
    abstract val cacheDao: CacheDao
    abstract val txtTocRuleDao: TxtTocRuleDao

    /**
     * Holds the schema version and the file name, used by createDatabase and by AppDatabase_Impl's
     * open delegate.
     */
    companion object {

        /** The last auto-migration goes to 73. */
        const val VERSION = 73

        /**
         * Default file name, resolved in the app's database directory. Calling createDatabase with
         * another name opens a separate file with the same schema and migrations.
         */
        const val DATABASE_NAME = "app.db"

        /**
         * Opens the database file name, upgrading an older one through the auto-migrations and
         * the steps between them.
         */
        fun createDatabase(context: Context, name: String = DATABASE_NAME): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, name)
                .addMigrations(*AppDatabase_Impl.gapMigrations)
                .allowMainThreadQueries()
                .build()
    }
}
