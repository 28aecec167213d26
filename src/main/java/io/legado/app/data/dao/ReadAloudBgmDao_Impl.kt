/*
 * Implements ReadAloudBgmDao with Room adapters for inserting and updating groups and tracks, and
 * with RoomDatabase helpers for the queries. Each entity type has one binding helper that fills
 * its columns in table order. The insert adapter and the update adapter share it, and the update
 * adapter also binds the id again for its WHERE placeholder. Bulk track deletes and moves build
 * their IN list with one placeholder per id.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.ReadAloudBgmGroup
import io.legado.app.data.entities.ReadAloudBgmTrack

class ReadAloudBgmDao_Impl(
  private val __db: RoomDatabase,
) : ReadAloudBgmDao {

  /** An id of 0 becomes NULL, so SQLite picks the next id. */
  private val __insertAdapterOfGroup: EntityInsertAdapter<ReadAloudBgmGroup> = object : EntityInsertAdapter<ReadAloudBgmGroup>() {
    // OR ABORT makes an insert with an id that already exists fail instead of replacing the row.
    override fun createQuery(): String = "INSERT OR ABORT INTO `read_aloud_bgm_groups` (`id`,`assetType`,`name`,`sortOrder`,`createdTime`,`updatedTime`) VALUES (nullif(?, 0),?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ReadAloudBgmGroup) = __bindGroup(statement, entity)
  }

  private val __updateAdapterOfGroup: EntityDeleteOrUpdateAdapter<ReadAloudBgmGroup> = object : EntityDeleteOrUpdateAdapter<ReadAloudBgmGroup>() {
    // Placeholders 1 to 6 come from __bindGroup and 7 is the WHERE id. The row keeps its id
    // because id is set to the same value.
    override fun createQuery(): String = "UPDATE OR ABORT `read_aloud_bgm_groups` SET `id` = ?,`assetType` = ?,`name` = ?,`sortOrder` = ?,`createdTime` = ?,`updatedTime` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: ReadAloudBgmGroup) {
      __bindGroup(statement, entity)
      statement.bindLong(7, entity.id)
    }
  }

  /**
   * Tracks use the same nullif(?, 0) rule, so a track with id 0 gets a new id from SQLite.
   */
  private val __insertAdapterOfTrack: EntityInsertAdapter<ReadAloudBgmTrack> = object : EntityInsertAdapter<ReadAloudBgmTrack>() {
    override fun createQuery(): String = "INSERT OR ABORT INTO `read_aloud_bgm_tracks` (`id`,`groupId`,`assetType`,`filePath`,`tags`,`volume`,`enabled`,`updatedTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ReadAloudBgmTrack) = __bindTrack(statement, entity)
  }

  private val __updateAdapterOfTrack: EntityDeleteOrUpdateAdapter<ReadAloudBgmTrack> = object : EntityDeleteOrUpdateAdapter<ReadAloudBgmTrack>() {
    // __bindTrack fills placeholders 1 to 8, and 9 is the WHERE id.
    override fun createQuery(): String = "UPDATE OR ABORT `read_aloud_bgm_tracks` SET `id` = ?,`groupId` = ?,`assetType` = ?,`filePath` = ?,`tags` = ?,`volume` = ?,`enabled` = ?,`updatedTime` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: ReadAloudBgmTrack) {
      __bindTrack(statement, entity)
      statement.bindLong(9, entity.id)
    }
  }

  /**
   * Only this method reads group rows, so their mapping is written inline.
   */
  override fun groupsByType(assetType: String): List<ReadAloudBgmGroup> = __db.queryList(
    "select * from read_aloud_bgm_groups where assetType = ? order by sortOrder, id", { bindText(1, assetType) },
  ) {
    ReadAloudBgmGroup(
      it.getLong(getColumnIndexOrThrow(it, "id")),
      it.getText(getColumnIndexOrThrow(it, "assetType")),
      it.getText(getColumnIndexOrThrow(it, "name")),
      it.getLong(getColumnIndexOrThrow(it, "sortOrder")).toInt(),
      it.getLong(getColumnIndexOrThrow(it, "createdTime")),
      it.getLong(getColumnIndexOrThrow(it, "updatedTime")),
    )
  }

  /**
   * An aggregate without group by always yields one row, and its value is NULL when no group of
   * this type exists.
   */
  override fun maxGroupOrderByType(assetType: String): Int? = __db.queryFirst(
    "select max(sortOrder) from read_aloud_bgm_groups where assetType = ?", { bindText(1, assetType) },
  ) { it.getIntOrNull(0) }

  /**
   * Returns the row id SQLite assigned, which is the new id when group.id was 0.
   */
  override fun insertGroup(group: ReadAloudBgmGroup): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfGroup.insertAndReturnId(_connection, group)
  }

  override fun updateGroup(group: ReadAloudBgmGroup): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfGroup.handle(_connection, group)
    Unit
  }

  /**
   * Tracks of the deleted group keep their groupId; resetTrackGroup is what moves them to group 0.
   */
  override fun deleteGroup(groupId: Long, assetType: String) =
      __db.execute("delete from read_aloud_bgm_groups where id = ? and assetType = ?") { bindLong(1, groupId); bindText(2, assetType) }

  override fun resetTrackGroup(groupId: Long, assetType: String) =
      __db.execute("update read_aloud_bgm_tracks set groupId = 0 where groupId = ? and assetType = ?") { bindLong(1, groupId); bindText(2, assetType) }

  override fun enabledTracksByType(assetType: String): List<ReadAloudBgmTrack> = __db.queryList(
    "select * from read_aloud_bgm_tracks where assetType = ? and enabled = 1 order by id", { bindText(1, assetType) },
    ::__entityStatementConverter_Track,
  )

  override fun insertTrack(track: ReadAloudBgmTrack): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfTrack.insertAndReturnId(_connection, track)
  }

  override fun track(id: Long): ReadAloudBgmTrack? = __db.queryFirst(
    "select * from read_aloud_bgm_tracks where id = ?", { bindLong(1, id) }, ::__entityStatementConverter_Track,
  )

  override fun updateTrack(track: ReadAloudBgmTrack): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfTrack.handle(_connection, track)
    Unit
  }

  /**
   * There is one placeholder per id, so ids [3, 7, 9] give "id in (?,?,?)".
   */
  override fun deleteTracks(ids: List<Long>) = __db.execute(
    StringBuilder("delete from read_aloud_bgm_tracks where id in (").apply { appendPlaceholders(this, ids.size) }.append(")").toString(),
  ) { bindIds(ids) }

  /** groupId follows the ids' placeholders, so it is bound last. */
  override fun moveTracks(ids: List<Long>, groupId: Long) = __db.execute(
    StringBuilder("update read_aloud_bgm_tracks set groupId = ? where id in (").apply { appendPlaceholders(this, ids.size) }.append(")").toString(),
  ) {
    // With ids [3, 7] and groupId 4, the SQL reads "set groupId = ? where id in (?,?)". It binds 4
    // at index 1, and 3 and 7 at indices 2 and 3.
    bindLong(1, groupId)
    bindIds(ids, 2)
  }

  /**
   * Fills placeholders 1 to 6 in column order for both group statements. The insert's nullif turns
   * an id of 0 into NULL.
   */
  private fun __bindGroup(statement: SQLiteStatement, entity: ReadAloudBgmGroup) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.assetType)
    statement.bindText(3, entity.name)
    statement.bindLong(4, entity.sortOrder.toLong())
    statement.bindLong(5, entity.createdTime)
    statement.bindLong(6, entity.updatedTime)
  }

  private fun __bindTrack(statement: SQLiteStatement, entity: ReadAloudBgmTrack) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.groupId)
    statement.bindText(3, entity.assetType)
    statement.bindText(4, entity.filePath)
    statement.bindText(5, entity.tags)
    // volume is a Float written to a double column and narrowed back with toFloat when read.
    statement.bindDouble(6, entity.volume.toDouble())
    // Stored as 1 or 0, which is what the enabled = 1 filter in enabledTracksByType expects.
    statement.bindLong(7, if (entity.enabled) 1L else 0L)
    statement.bindLong(8, entity.updatedTime)
  }

  /**
   * Shared by enabledTracksByType and track; columns are found by name through the local index
   * helper.
   */
  private fun __entityStatementConverter_Track(statement: SQLiteStatement): ReadAloudBgmTrack {
    fun index(name: String): Int = getColumnIndexOrThrow(statement, name)
    return ReadAloudBgmTrack(
      statement.getLong(index("id")),
      statement.getLong(index("groupId")),
      statement.getText(index("assetType")),
      statement.getText(index("filePath")),
      statement.getText(index("tags")),
      statement.getDouble(index("volume")).toFloat(),
      statement.getLong(index("enabled")) != 0L,
      statement.getLong(index("updatedTime")),
    )
  }
}
