/*
 * Declares Room access to stored RSS articles found by origin, link and sort, with insert and
 * append differing only on conflicts, and an observed page listing that joins each article with
 * its read record.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.legado.app.data.entities.RssArticle
import kotlinx.coroutines.flow.Flow

@Dao
interface RssArticleDao {

    @Query("select * from rssArticles where origin = :origin and link = :link and sort = :sort")
    fun get(origin: String, link: String, sort: String): RssArticle?

    @Query("select * from rssArticles where origin = :origin and link = :link")
    fun getByLink(origin: String, link: String): RssArticle?

    @Query(
        """select t1.link, t1.sort, t1.origin, t1.`order`, t1.title, t1.content, 
            t1.description, t1.image, t1.`group`, t1.pubDate, t1.variable, t1.type, t1.durPos, ifNull(t2.read, 0) as read
        from rssArticles as t1 left join rssReadRecords as t2
        on t1.link = t2.record  where t1.origin = :origin and t1.sort = :sort
        order by `order` desc"""
    )
    /**
     * Read state comes from rssReadRecords matched on link alone, and ifNull turns a missing
     * record into 0, so unread; rows run from the largest order down.
     */
    fun flowByOriginSort(origin: String, sort: String): Flow<List<RssArticle>>

    /** Replaces articles with the same key. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg rssArticle: RssArticle)

    /** Keeps articles already stored, so their read state and position stay. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun append(vararg rssArticle: RssArticle)

    @Update
    fun update(vararg rssArticle: RssArticle)

    /** Drops the articles of a page that an earlier fetch (a smaller order) left. */
    @Query("delete from rssArticles where origin = :origin and sort = :sort and `order` < :order")
    fun clearOld(origin: String, sort: String, order: Long)

    /**
     * Moves all articles of one origin to a new origin value, leaving the other columns as they
     * are.
     */
    @Query("update rssArticles set origin = :origin where origin = :oldOrigin")
    fun updateOrigin(origin: String, oldOrigin: String)

    /**
     * Drops every article of the origin, whatever its sort.
     */
    @Query("delete from rssArticles where origin = :origin")
    fun delete(origin: String)

}
