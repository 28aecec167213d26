/*
 * Room interface for a book's characters and the relations between them, both keyed by the book's
 * URL passed as bookKey; characters are listed by sortOrder, then by id.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.legado.app.data.entities.BookCharacter
import io.legado.app.data.entities.BookCharacterRelation

@Dao
interface BookCharacterDao {

    @Query("select * from book_characters where id = :id")
    fun getCharacter(id: Long): BookCharacter?

    @Query("select * from book_characters where bookUrl = :bookKey and name = :name limit 1")
    fun getCharacter(bookKey: String, name: String): BookCharacter?

    @Query("select * from book_characters where bookUrl = :bookKey order by sortOrder, id")
    fun characters(bookKey: String): List<BookCharacter>

    /**
     * Null when the book has no characters yet, because max over no rows is NULL.
     */
    @Query("select max(sortOrder) from book_characters where bookUrl = :bookKey")
    fun maxCharacterOrder(bookKey: String): Int?

    @Insert
    fun insertCharacter(character: BookCharacter): Long

    @Update
    fun updateCharacter(character: BookCharacter)


    /** Deletes the character and the relations it takes part in. */
    fun deleteCharacter(id: Long)

    @Query("select * from book_character_relations where bookUrl = :bookKey")
    fun relations(bookKey: String): List<BookCharacterRelation>
}
