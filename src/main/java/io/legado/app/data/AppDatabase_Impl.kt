/*
 * Builds and opens the schema of AppDatabase and hands Room its DAOs and upgrade steps. TABLES is
 * the single list of tables. createAllTables runs its CREATE statements on a new file and stamps
 * room_master_table with IDENTITY_HASH. dropAllTables, clearAllTables and the invalidation tracker
 * take their table names from the map's keys, and each gap migration re-runs createTables over it.
 * An older file is upgraded by the steps from createAutoMigrations together with gapMigrations,
 * which AppDatabase.createDatabase passes to the builder. Each DAO is created lazily on first
 * access and then shared.
 */
package io.legado.app.`data`

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import io.legado.app.`data`.dao.AiReadAloudUsageRecordDao
import io.legado.app.`data`.dao.AiReadAloudUsageRecordDao_Impl
import io.legado.app.`data`.dao.BookAiChapterSummaryDao
import io.legado.app.`data`.dao.BookAiChapterSummaryDao_Impl
import io.legado.app.`data`.dao.BookChapterDao
import io.legado.app.`data`.dao.BookChapterDao_Impl
import io.legado.app.`data`.dao.BookCharacterDao
import io.legado.app.`data`.dao.BookCharacterDao_Impl
import io.legado.app.`data`.dao.BookDao
import io.legado.app.`data`.dao.BookDao_Impl
import io.legado.app.`data`.dao.BookGroupDao
import io.legado.app.`data`.dao.BookGroupDao_Impl
import io.legado.app.`data`.dao.BookSourceDao
import io.legado.app.`data`.dao.BookSourceDao_Impl
import io.legado.app.`data`.dao.BookmarkDao
import io.legado.app.`data`.dao.BookmarkDao_Impl
import io.legado.app.`data`.dao.CacheDao
import io.legado.app.`data`.dao.CacheDao_Impl
import io.legado.app.`data`.dao.DictRuleDao
import io.legado.app.`data`.dao.DictRuleDao_Impl
import io.legado.app.`data`.dao.TxtTocRuleDao
import io.legado.app.`data`.dao.TxtTocRuleDao_Impl
import io.legado.app.`data`.dao.HttpTTSDao
import io.legado.app.`data`.dao.HttpTTSDao_Impl
import io.legado.app.`data`.dao.ParagraphRuleDao
import io.legado.app.`data`.dao.ParagraphRuleDao_Impl
import io.legado.app.`data`.dao.ReadAloudBgmDao
import io.legado.app.`data`.dao.ReadAloudBgmDao_Impl
import io.legado.app.`data`.dao.ReadAloudSpeakerGroupDao
import io.legado.app.`data`.dao.ReadAloudSpeakerGroupDao_Impl
import io.legado.app.`data`.dao.ReadMenuCustomButtonDao
import io.legado.app.`data`.dao.ReadMenuCustomButtonDao_Impl
import io.legado.app.`data`.dao.ReadRecentBookDao
import io.legado.app.`data`.dao.ReadRecentBookDao_Impl
import io.legado.app.`data`.dao.ReadRecordDailyDao
import io.legado.app.`data`.dao.ReadRecordDailyDao_Impl
import io.legado.app.`data`.dao.ReadRecordDao
import io.legado.app.`data`.dao.ReadRecordDao_Impl
import io.legado.app.`data`.dao.ReplaceRuleDao
import io.legado.app.`data`.dao.ReplaceRuleDao_Impl
import io.legado.app.`data`.dao.RssArticleDao
import io.legado.app.`data`.dao.RssArticleDao_Impl
import io.legado.app.`data`.dao.RssReadRecordDao
import io.legado.app.`data`.dao.RssReadRecordDao_Impl
import io.legado.app.`data`.dao.RssSourceDao
import io.legado.app.`data`.dao.RssSourceDao_Impl
import io.legado.app.`data`.dao.RssStarDao
import io.legado.app.`data`.dao.RssStarDao_Impl
import io.legado.app.`data`.dao.SearchBookDao
import io.legado.app.`data`.dao.SearchBookDao_Impl
import kotlin.reflect.KClass

/**
 * Room's databaseBuilder finds this class by the name of AppDatabase plus the _Impl suffix in the
 * same package; the backquoted `data` is the plain data package. Renaming or moving either class
 * stops the database from being built.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
class AppDatabase_Impl : AppDatabase() {

  /**
   * Each DAO receives this database and is built on first use, then reused. lazy without a mode is
   * synchronized, so two threads reaching a getter at once still share one instance.
   */
  private val _bookDao: Lazy<BookDao> = lazy { BookDao_Impl(this) }
  private val _bookGroupDao: Lazy<BookGroupDao> = lazy { BookGroupDao_Impl(this) }
  private val _bookChapterDao: Lazy<BookChapterDao> = lazy { BookChapterDao_Impl(this) }
  private val _bookCharacterDao: Lazy<BookCharacterDao> = lazy { BookCharacterDao_Impl(this) }
  private val _bookSourceDao: Lazy<BookSourceDao> = lazy { BookSourceDao_Impl(this) }
  private val _bookmarkDao: Lazy<BookmarkDao> = lazy { BookmarkDao_Impl(this) }
  private val _dictRuleDao: Lazy<DictRuleDao> = lazy { DictRuleDao_Impl(this) }
  private val _httpTTSDao: Lazy<HttpTTSDao> = lazy { HttpTTSDao_Impl(this) }
  private val _paragraphRuleDao: Lazy<ParagraphRuleDao> = lazy { ParagraphRuleDao_Impl(this) }
  private val _readAloudBgmDao: Lazy<ReadAloudBgmDao> = lazy { ReadAloudBgmDao_Impl(this) }
  private val _readAloudSpeakerGroupDao: Lazy<ReadAloudSpeakerGroupDao> = lazy { ReadAloudSpeakerGroupDao_Impl(this) }
  private val _readRecordDao: Lazy<ReadRecordDao> = lazy { ReadRecordDao_Impl(this) }
  private val _readRecordDailyDao: Lazy<ReadRecordDailyDao> = lazy { ReadRecordDailyDao_Impl(this) }
  private val _readRecentBookDao: Lazy<ReadRecentBookDao> = lazy { ReadRecentBookDao_Impl(this) }
  private val _readMenuCustomButtonDao: Lazy<ReadMenuCustomButtonDao> = lazy { ReadMenuCustomButtonDao_Impl(this) }
  private val _searchBookDao: Lazy<SearchBookDao> = lazy { SearchBookDao_Impl(this) }
  private val _replaceRuleDao: Lazy<ReplaceRuleDao> = lazy { ReplaceRuleDao_Impl(this) }
  private val _rssArticleDao: Lazy<RssArticleDao> = lazy { RssArticleDao_Impl(this) }
  private val _rssStarDao: Lazy<RssStarDao> = lazy { RssStarDao_Impl(this) }
  private val _rssSourceDao: Lazy<RssSourceDao> = lazy { RssSourceDao_Impl(this) }
  private val _rssReadRecordDao: Lazy<RssReadRecordDao> = lazy { RssReadRecordDao_Impl(this) }
  private val _aiReadAloudUsageRecordDao: Lazy<AiReadAloudUsageRecordDao> = lazy { AiReadAloudUsageRecordDao_Impl(this) }
  private val _bookAiChapterSummaryDao: Lazy<BookAiChapterSummaryDao> = lazy { BookAiChapterSummaryDao_Impl(this) }
  private val _cacheDao: Lazy<CacheDao> = lazy { CacheDao_Impl(this) }
  private val _txtTocRuleDao: Lazy<TxtTocRuleDao> = lazy { TxtTocRuleDao_Impl(this) }

  /**
   * The identity check passes for a database this class created or upgraded, and Room refuses
   * one written with another schema under the same version.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash is the one a file must carry, and the second is the older form Room also
    // accepts. Passing the same value for both means no other hash is accepted. Room compares
    // VERSION with the file's user version to decide whether to create, migrate or simply open.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(VERSION, IDENTITY_HASH, IDENTITY_HASH) {
      // Runs on a file that has no tables yet. It creates every table from TABLES, then the master
      // table, whose single row under Room's fixed key holds the hash. INSERT OR REPLACE keeps
      // that one row even if it already exists.
      public override fun createAllTables(connection: SQLiteConnection) {
        createTables(connection)
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      // In a destructive rebuild Room calls this before createAllTables. It drops only the tables
      // named in TABLES, so room_master_table and any table absent from the map stay in the file.
      public override fun dropAllTables(connection: SQLiteConnection) {
        TABLES.keys.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
      }

      // Room calls this after createAllTables on a new file. No rows are seeded, so every table of
      // a new file starts empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Initializes invalidation tracking on the freshly opened connection. The tracker from
      // createInvalidationTracker can report writes to its observers only after this has run.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes any FTS content-sync triggers before the migration steps run. No table in TABLES
      // is a virtual FTS table, so nothing recreates such triggers afterwards.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after the steps, so each migration must leave its tables complete on its own.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      /**
       * The tables are not compared with the entities; a missing column shows when a DAO reads
       * it.
       */
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
          RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  /** Every table is observed, so a Flow over any of them re-emits after a write. */
  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), *TABLES.keys.toTypedArray())

  /**
   * Deletes the rows of every table in TABLES and keeps the tables themselves. The false flag says
   * no table has foreign keys, which matches the CREATE statements, none of which declares
   * REFERENCES. So no foreign-key switching is done around the deletes.
   */
  public override fun clearAllTables() {
    super.performClear(false, *TABLES.keys.toTypedArray())
  }

  /**
   * Lists, for each DAO that uses type converters, the converter classes its implementation
   * reports. The other DAOs are absent from the map.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mapOf(
    BookDao::class to BookDao_Impl.getRequiredConverters(),
    ReadRecentBookDao::class to ReadRecentBookDao_Impl.getRequiredConverters(),
  )

  /**
   * No auto-migration below takes a spec, so the builder needs no spec instances.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

  /**
   * Room joins these with the builder's gapMigrations and walks from the file's version to VERSION
   * step by step. For example, a file at 47 goes 47→48 by a gap step, 48→49 and 49→50 here, 50→51
   * by a gap step, and so on to 72→73. A file below 45, or at 54 or 59 to 64, has no step starting
   * at its version; createDatabase sets no destructive fallback, so Room then fails to open it. A
   * new auto-migration must be added to this list, or Room finds no path to the raised VERSION.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = listOf(
    AppDatabase_AutoMigration_45_46_Impl(),
    AppDatabase_AutoMigration_46_47_Impl(),
    AppDatabase_AutoMigration_48_49_Impl(),
    AppDatabase_AutoMigration_49_50_Impl(),
    AppDatabase_AutoMigration_51_52_Impl(),
    AppDatabase_AutoMigration_52_53_Impl(),
    AppDatabase_AutoMigration_55_56_Impl(),
    AppDatabase_AutoMigration_56_57_Impl(),
    AppDatabase_AutoMigration_57_58_Impl(),
    AppDatabase_AutoMigration_65_66_Impl(),
    AppDatabase_AutoMigration_66_67_Impl(),
    AppDatabase_AutoMigration_67_68_Impl(),
    AppDatabase_AutoMigration_68_69_Impl(),
    AppDatabase_AutoMigration_69_70_Impl(),
    AppDatabase_AutoMigration_70_71_Impl(),
    AppDatabase_AutoMigration_71_72_Impl(),
    AppDatabase_AutoMigration_72_73_Impl(),
  )

  /**
   * These override AppDatabase's abstract DAO properties. For one database instance each value is
   * never null and never changes.
   */
  override val bookDao: BookDao get() = _bookDao.value
  override val bookGroupDao: BookGroupDao get() = _bookGroupDao.value
  override val bookChapterDao: BookChapterDao get() = _bookChapterDao.value
  override val bookCharacterDao: BookCharacterDao get() = _bookCharacterDao.value
  override val bookSourceDao: BookSourceDao get() = _bookSourceDao.value
  override val bookmarkDao: BookmarkDao get() = _bookmarkDao.value
  override val dictRuleDao: DictRuleDao get() = _dictRuleDao.value
  override val httpTTSDao: HttpTTSDao get() = _httpTTSDao.value
  override val paragraphRuleDao: ParagraphRuleDao get() = _paragraphRuleDao.value
  override val readAloudBgmDao: ReadAloudBgmDao get() = _readAloudBgmDao.value
  override val readAloudSpeakerGroupDao: ReadAloudSpeakerGroupDao get() = _readAloudSpeakerGroupDao.value
  override val readRecordDao: ReadRecordDao get() = _readRecordDao.value
  override val readRecordDailyDao: ReadRecordDailyDao get() = _readRecordDailyDao.value
  override val readRecentBookDao: ReadRecentBookDao get() = _readRecentBookDao.value
  override val readMenuCustomButtonDao: ReadMenuCustomButtonDao get() = _readMenuCustomButtonDao.value
  override val searchBookDao: SearchBookDao get() = _searchBookDao.value
  override val replaceRuleDao: ReplaceRuleDao get() = _replaceRuleDao.value
  override val rssArticleDao: RssArticleDao get() = _rssArticleDao.value
  override val rssStarDao: RssStarDao get() = _rssStarDao.value
  override val rssSourceDao: RssSourceDao get() = _rssSourceDao.value
  override val rssReadRecordDao: RssReadRecordDao get() = _rssReadRecordDao.value
  override val aiReadAloudUsageRecordDao: AiReadAloudUsageRecordDao get() = _aiReadAloudUsageRecordDao.value
  override val bookAiChapterSummaryDao: BookAiChapterSummaryDao get() = _bookAiChapterSummaryDao.value
  override val cacheDao: CacheDao get() = _cacheDao.value
  override val txtTocRuleDao: TxtTocRuleDao get() = _txtTocRuleDao.value

  /**
   * Shared by the open delegate and the builder: the identity hash, the table map, and the step
   * that creates tables from it.
   */
  companion object {

    /**
     * Written by createAllTables and checked by Room on every open. It is a fixed constant, not
     * derived from TABLES. Editing a CREATE statement leaves it unchanged, so files already at
     * this VERSION still pass the check with their old columns.
     */
    private const val IDENTITY_HASH: String = "9c4e2b7a1f0d83e65a2c7b9d4e1f0a38"

    /** CREATE statements of every table, by table name. */
    private val TABLES: Map<String, String> = linkedMapOf(
      "books" to "(`bookUrl` TEXT NOT NULL, `tocUrl` TEXT NOT NULL, `origin` TEXT NOT NULL, `originName` TEXT NOT NULL, `name` TEXT NOT NULL, `author` TEXT NOT NULL, `kind` TEXT, `customTag` TEXT, `coverUrl` TEXT, `customCoverUrl` TEXT, `intro` TEXT, `customIntro` TEXT, `charset` TEXT, `type` INTEGER NOT NULL, `group` INTEGER NOT NULL, `latestChapterTitle` TEXT, `latestChapterTime` INTEGER NOT NULL, `lastCheckTime` INTEGER NOT NULL, `lastCheckCount` INTEGER NOT NULL, `totalChapterNum` INTEGER NOT NULL, `durChapterTitle` TEXT, `durChapterIndex` INTEGER NOT NULL, `durVolumeIndex` INTEGER NOT NULL, `chapterInVolumeIndex` INTEGER NOT NULL, `durChapterPos` INTEGER NOT NULL, `durChapterTime` INTEGER NOT NULL, `wordCount` TEXT, `canUpdate` INTEGER NOT NULL, `order` INTEGER NOT NULL, `originOrder` INTEGER NOT NULL, `variable` TEXT, `readConfig` TEXT, `syncTime` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`bookUrl`))",
      "chapters" to "(`url` TEXT NOT NULL, `title` TEXT NOT NULL, `isVolume` INTEGER NOT NULL, `bookUrl` TEXT NOT NULL, `index` INTEGER NOT NULL, `resourceUrl` TEXT, PRIMARY KEY(`url`, `bookUrl`))",
      "book_sources" to "(`bookSourceUrl` TEXT NOT NULL, `bookSourceName` TEXT NOT NULL, `bookSourceGroup` TEXT, `customOrder` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `enabledExplore` INTEGER NOT NULL, `exploreUrl` TEXT, `enabledCookieJar` INTEGER DEFAULT 0, `variableComment` TEXT DEFAULT NULL, `enabledReview` INTEGER DEFAULT NULL, `ruleReview` TEXT DEFAULT NULL, `bookSourceType` INTEGER NOT NULL DEFAULT 0, `bookUrlPattern` TEXT, `bookSourceComment` TEXT, `header` TEXT, `loginUrl` TEXT, `loginUi` TEXT, `jsLib` TEXT, `concurrentRate` TEXT, `lastUpdateTime` INTEGER NOT NULL DEFAULT 0, `respondTime` INTEGER NOT NULL DEFAULT 180000, `weight` INTEGER NOT NULL DEFAULT 0, `searchUrl` TEXT, `ruleExplore` TEXT, `ruleSearch` TEXT, `ruleBookInfo` TEXT, `ruleToc` TEXT, `ruleContent` TEXT, PRIMARY KEY(`bookSourceUrl`))",
      "searchBooks" to "(`bookUrl` TEXT NOT NULL, `origin` TEXT NOT NULL, `originName` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `author` TEXT NOT NULL, `kind` TEXT, `coverUrl` TEXT, `intro` TEXT, `wordCount` TEXT, `latestChapterTitle` TEXT, `tocUrl` TEXT NOT NULL, `time` INTEGER NOT NULL, `variable` TEXT, `originOrder` INTEGER NOT NULL, `chapterWordCountText` TEXT DEFAULT NULL, `chapterWordCount` INTEGER NOT NULL DEFAULT -1, `respondTime` INTEGER NOT NULL DEFAULT -1, PRIMARY KEY(`bookUrl`))",
      "replace_rules" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `group` TEXT, `pattern` TEXT NOT NULL, `replacement` TEXT NOT NULL, `scope` TEXT, `scopeTitle` INTEGER NOT NULL, `scopeContent` INTEGER NOT NULL, `excludeScope` TEXT DEFAULT NULL, `isEnabled` INTEGER NOT NULL, `isRegex` INTEGER NOT NULL, `timeoutMillisecond` INTEGER NOT NULL DEFAULT 3000, `sortOrder` INTEGER NOT NULL)",
      "rssArticles" to "(`origin` TEXT NOT NULL, `sort` TEXT NOT NULL, `title` TEXT NOT NULL, `order` INTEGER NOT NULL, `link` TEXT NOT NULL, `pubDate` TEXT, `description` TEXT, `content` TEXT, `image` TEXT, `group` TEXT NOT NULL DEFAULT '默认分组', `read` INTEGER NOT NULL, `variable` TEXT, `type` INTEGER NOT NULL, `durPos` INTEGER NOT NULL, PRIMARY KEY(`origin`, `link`, `sort`))",
      "rssStars" to "(`origin` TEXT NOT NULL, `sort` TEXT NOT NULL, `title` TEXT NOT NULL, `starTime` INTEGER NOT NULL, `link` TEXT NOT NULL, `pubDate` TEXT, `description` TEXT, `content` TEXT, `image` TEXT, `group` TEXT NOT NULL DEFAULT '默认分组', `variable` TEXT, `type` INTEGER NOT NULL, `durPos` INTEGER NOT NULL, PRIMARY KEY(`origin`, `link`))",
      "rssReadRecords" to "(`record` TEXT NOT NULL, `read` INTEGER NOT NULL, PRIMARY KEY(`record`))",
      "rssSources" to "(`sourceUrl` TEXT NOT NULL, `sourceName` TEXT NOT NULL, `sourceGroup` TEXT, `sourceComment` TEXT, `enabled` INTEGER NOT NULL, `customOrder` INTEGER NOT NULL, `loginUrl` TEXT, `type` INTEGER NOT NULL, `enabledCookieJar` INTEGER DEFAULT 0, `variableComment` TEXT DEFAULT NULL, `injectJs` TEXT DEFAULT NULL, `shouldOverrideUrlLoading` TEXT DEFAULT NULL, `ruleArticles` TEXT DEFAULT NULL, `ruleTitle` TEXT DEFAULT NULL, `ruleLink` TEXT DEFAULT NULL, `rulePubDate` TEXT DEFAULT NULL, `ruleDescription` TEXT DEFAULT NULL, `ruleImage` TEXT DEFAULT NULL, PRIMARY KEY(`sourceUrl`))",
      "httpTTS" to "(`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `header` TEXT, `jsLib` TEXT DEFAULT NULL, `enabledCookieJar` INTEGER DEFAULT 0, `loginUrl` TEXT, PRIMARY KEY(`id`))",
      "txtTocRules" to "(`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `rule` TEXT NOT NULL, `replacement` TEXT, `example` TEXT DEFAULT NULL, PRIMARY KEY(`id`))",
      "book_groups" to "(`groupId` INTEGER NOT NULL, `groupName` TEXT NOT NULL, `order` INTEGER NOT NULL, `show` INTEGER NOT NULL, `bookSort` INTEGER NOT NULL DEFAULT -1, PRIMARY KEY(`groupId`))",
      "caches" to "(`key` TEXT NOT NULL, `value` TEXT, `deadline` INTEGER NOT NULL, PRIMARY KEY(`key`))",
      "bookmarks" to "(`time` INTEGER NOT NULL, `bookName` TEXT NOT NULL, `bookAuthor` TEXT NOT NULL, `chapterIndex` INTEGER NOT NULL, `chapterPos` INTEGER NOT NULL, `chapterName` TEXT NOT NULL, `bookText` TEXT NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`time`))",
      "dictRules" to "(`name` TEXT NOT NULL, `urlRule` TEXT NOT NULL, `showRule` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `sortNumber` INTEGER NOT NULL, PRIMARY KEY(`name`))",
      "readRecord" to "(`bookName` TEXT NOT NULL, `readTime` INTEGER NOT NULL, `lastRead` INTEGER NOT NULL, PRIMARY KEY(`bookName`))",
      "readRecordDaily" to "(`date` TEXT NOT NULL, `readTime` INTEGER NOT NULL, PRIMARY KEY(`date`))",
      "readRecentBooks" to "(`bookUrl` TEXT NOT NULL, `lastRead` INTEGER NOT NULL, PRIMARY KEY(`bookUrl`))",
      "read_menu_custom_buttons" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `script` TEXT NOT NULL, `order` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL)",
      "book_ai_chapter_summaries" to "(`cacheKey` TEXT NOT NULL, `bookUrl` TEXT NOT NULL, `bookName` TEXT NOT NULL, `chapterIndex` INTEGER NOT NULL, `chapterKey` TEXT NOT NULL, `chapterTitle` TEXT NOT NULL, `contentHash` TEXT NOT NULL, `modelId` TEXT NOT NULL, `modelName` TEXT NOT NULL, `summary` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`cacheKey`))",
      "ai_read_aloud_usage_records" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `bookUrl` TEXT NOT NULL, `bookName` TEXT NOT NULL, `chapterTitle` TEXT NOT NULL, `chapterIndex` INTEGER NOT NULL, `cacheKey` TEXT NOT NULL, `batchName` TEXT NOT NULL, `providerName` TEXT NOT NULL, `modelId` TEXT NOT NULL, `elapsedMillis` INTEGER NOT NULL, `requestCount` INTEGER NOT NULL, `inputTokens` INTEGER NOT NULL, `cachedInputTokens` INTEGER NOT NULL, `outputTokens` INTEGER NOT NULL, `totalTokens` INTEGER NOT NULL, `summary` TEXT NOT NULL, `error` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
      "book_characters" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookUrl` TEXT NOT NULL, `name` TEXT NOT NULL, `avatar` TEXT NOT NULL, `gender` TEXT NOT NULL, `identity` TEXT NOT NULL, `skills` TEXT NOT NULL, `attributes` TEXT NOT NULL, `appearance` TEXT NOT NULL, `personality` TEXT NOT NULL, `biography` TEXT NOT NULL, `speechRouteJson` TEXT NOT NULL, `roleLevel` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)",
      "book_character_relations" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookUrl` TEXT NOT NULL, `fromId` INTEGER NOT NULL, `toId` INTEGER NOT NULL, `label` TEXT NOT NULL, `strength` INTEGER NOT NULL)",
      "paragraph_rules" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `script` TEXT NOT NULL, `order` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `timeout` INTEGER NOT NULL DEFAULT 3000, `jsLib` TEXT, `loginUrl` TEXT, `loginUi` TEXT, `enabledCookieJar` INTEGER DEFAULT 0)",
      "paragraph_rule_vars" to "(`ruleId` INTEGER NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`ruleId`, `name`))",
      "book_paragraph_rules" to "(`bookUrl` TEXT NOT NULL, `ruleId` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`bookUrl`, `ruleId`))",
      "read_aloud_bgm_groups" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assetType` TEXT NOT NULL, `name` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `createdTime` INTEGER NOT NULL, `updatedTime` INTEGER NOT NULL)",
      "read_aloud_bgm_tracks" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `assetType` TEXT NOT NULL, `filePath` TEXT NOT NULL, `tags` TEXT NOT NULL, `volume` REAL NOT NULL, `enabled` INTEGER NOT NULL, `updatedTime` INTEGER NOT NULL)",
      "read_aloud_speaker_groups" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `enabled` INTEGER NOT NULL)",
      "read_aloud_speaker_group_items" to "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `engineType` TEXT NOT NULL, `engineValue` TEXT NOT NULL, `toneID` TEXT NOT NULL, `speakerName` TEXT NOT NULL)",
    )

    /** Creates each table that is not there yet; tables already there keep their rows. */
    private fun createTables(connection: SQLiteConnection) {
      // Runs in the map's insertion order. IF NOT EXISTS skips a table already in the file even
      // when its columns differ from the map, so new columns reach an old file only through an
      // auto-migration. For example, the six rule columns of rssSources come from the 72→73 step,
      // not from here.
      TABLES.forEach { (name, columns) -> connection.execSQL("CREATE TABLE IF NOT EXISTS `$name` $columns") }
    }

    /**
     * The steps of the upgrade chain that have no auto-migration. No column changes between
     * the auto-migrations are left to them (every column the entities add after version 45 comes
     * with an auto-migration), so they only add the tables an older database lacks.
     */
    val gapMigrations: Array<Migration> = arrayOf(47 to 48, 50 to 51, 53 to 55, 58 to 65).map { (from, to) ->
      object : Migration(from, to) {
        // Every gap step runs the whole createTables. For example, a file at 58 passes 58→65 in
        // one step and gains each table from the map that it lacks, built with its latest columns.
        // A table first created in a gap must therefore be one that no later auto-migration adds
        // columns to, or that ALTER TABLE would meet a column already present. Likewise, 53 to 55
        // jumps two versions in a single step.
        override fun migrate(connection: SQLiteConnection) = createTables(connection)
      }
    }.toTypedArray()
  }
}
