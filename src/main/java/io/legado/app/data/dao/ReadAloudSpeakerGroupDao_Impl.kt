/*
 * Carries out the speaker group queries by hand against a RoomDatabase: rows are read by column
 * name into ReadAloudSpeakerGroup and ReadAloudSpeakerGroupItem, and writes go through insert and
 * update adapters. The group insert and update share one binder for their first three parameters,
 * and the update adds the key as a fourth. Inserts, updates and item batches run inside a write
 * transaction through performBlocking, while the deletes go through the database's execute helper.
 */
package io.legado.app.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.ReadAloudSpeakerGroup
import io.legado.app.data.entities.ReadAloudSpeakerGroupItem

class ReadAloudSpeakerGroupDao_Impl(
  private val __db: RoomDatabase,
) : ReadAloudSpeakerGroupDao {

  /** An id of 0 becomes NULL, so SQLite picks the next id. */
  private val __insertAdapterOfGroup: EntityInsertAdapter<ReadAloudSpeakerGroup> = object : EntityInsertAdapter<ReadAloudSpeakerGroup>() {
    // OR ABORT makes a key clash throw instead of overwriting the stored group.
    override fun createQuery(): String = "INSERT OR ABORT INTO `read_aloud_speaker_groups` (`id`,`name`,`enabled`) VALUES (nullif(?, 0),?,?)"

    override fun bind(statement: SQLiteStatement, entity: ReadAloudSpeakerGroup) = __bindGroup(statement, entity)
  }

  private val __updateAdapterOfGroup: EntityDeleteOrUpdateAdapter<ReadAloudSpeakerGroup> = object : EntityDeleteOrUpdateAdapter<ReadAloudSpeakerGroup>() {
    override fun createQuery(): String = "UPDATE OR ABORT `read_aloud_speaker_groups` SET `id` = ?,`name` = ?,`enabled` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: ReadAloudSpeakerGroup) {
      __bindGroup(statement, entity)
      // The WHERE key is the same id as SET's first column, so an update never moves a group to
      // another id; an id with no row changes nothing.
      statement.bindLong(4, entity.id)
    }
  }

  private val __insertAdapterOfItem: EntityInsertAdapter<ReadAloudSpeakerGroupItem> = object : EntityInsertAdapter<ReadAloudSpeakerGroupItem>() {
    // Items use the same nullif step as groups, so items built with id 0 get fresh ids.
    override fun createQuery(): String = "INSERT OR ABORT INTO `read_aloud_speaker_group_items` (`id`,`groupId`,`engineType`,`engineValue`,`toneID`,`speakerName`) VALUES (nullif(?, 0),?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ReadAloudSpeakerGroupItem) {
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.groupId)
      statement.bindText(3, entity.engineType)
      statement.bindText(4, entity.engineValue)
      statement.bindText(5, entity.toneID)
      statement.bindText(6, entity.speakerName)
    }
  }

  /**
   * enabled is stored as an integer; any nonzero value reads as true.
   */
  override fun groups(): List<ReadAloudSpeakerGroup> = __db.queryList("select * from read_aloud_speaker_groups order by id") {
    ReadAloudSpeakerGroup(
      it.getLong(getColumnIndexOrThrow(it, "id")),
      it.getText(getColumnIndexOrThrow(it, "name")),
      it.getLong(getColumnIndexOrThrow(it, "enabled")) != 0L,
    )
  }

  /**
   * Returns the row id SQLite assigned, which is the freshly picked id when the group held 0.
   */
  override fun insertGroup(group: ReadAloudSpeakerGroup): Long = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfGroup.insertAndReturnId(_connection, group)
  }

  override fun updateGroup(group: ReadAloudSpeakerGroup): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfGroup.handle(_connection, group)
    Unit
  }

  override fun deleteGroup(id: Long) =
      __db.execute("delete from read_aloud_speaker_groups where id = ?") { bindLong(1, id) }

  override fun items(): List<ReadAloudSpeakerGroupItem> = __db.queryList("select * from read_aloud_speaker_group_items order by id") {
    ReadAloudSpeakerGroupItem(
      it.getLong(getColumnIndexOrThrow(it, "id")),
      it.getLong(getColumnIndexOrThrow(it, "groupId")),
      it.getText(getColumnIndexOrThrow(it, "engineType")),
      it.getText(getColumnIndexOrThrow(it, "engineValue")),
      it.getText(getColumnIndexOrThrow(it, "toneID")),
      it.getText(getColumnIndexOrThrow(it, "speakerName")),
    )
  }

  /**
   * The whole list goes in one transaction, so a clash on any item throws and the items already
   * written from that list are rolled back.
   */
  override fun insertItems(items: List<ReadAloudSpeakerGroupItem>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfItem.insert(_connection, items)
  }

  override fun deleteItem(id: Long) =
      __db.execute("delete from read_aloud_speaker_group_items where id = ?") { bindLong(1, id) }

  override fun deleteItemsOfGroup(groupId: Long) =
      __db.execute("delete from read_aloud_speaker_group_items where groupId = ?") { bindLong(1, groupId) }

  /**
   * Parameter order id, name, enabled matches the column lists of both the insert and the update.
   */
  private fun __bindGroup(statement: SQLiteStatement, entity: ReadAloudSpeakerGroup) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, if (entity.enabled) 1L else 0L)
  }
}
