package io.legado.app.data.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import io.legado.app.data.entities.HttpTTS

class HttpTTSDao_Impl(
  private val __db: RoomDatabase,
) : HttpTTSDao {

  override val all: List<HttpTTS>
    get() = __db.queryList("select * from httpTTS order by name") {
      val cookieJar = getColumnIndexOrThrow(it, "enabledCookieJar")
      HttpTTS(
        it.getLong(getColumnIndexOrThrow(it, "id")),
        it.getText(getColumnIndexOrThrow(it, "name")),
        it.getText(getColumnIndexOrThrow(it, "url")),
        it.getTextOrNull(getColumnIndexOrThrow(it, "header")),
        it.getTextOrNull(getColumnIndexOrThrow(it, "jsLib")),
        if (it.isNull(cookieJar)) null else it.getLong(cookieJar) != 0L,
        it.getTextOrNull(getColumnIndexOrThrow(it, "loginUrl")),
      )
    }
}
