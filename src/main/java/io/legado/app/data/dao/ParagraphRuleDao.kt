/*
 * Declares Room access for paragraph rules, their named variables and their per-book switches, all
 * tied together by the rule id. Rules are listed by order and then by id, and a book gets the ids
 * of its enabled rules in each switch's own order. deleteWithRelations clears a rule's variables
 * and switches before the rule itself.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.legado.app.data.entities.BookParagraphRule
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.data.entities.ParagraphRuleVar

@Dao
interface ParagraphRuleDao {

    @Query("select * from paragraph_rules order by `order`, id")
    fun all(): List<ParagraphRule>

    @Query("select * from paragraph_rules where id = :id")
    fun get(id: Long): ParagraphRule?

    @Insert
    fun insert(vararg rules: ParagraphRule): List<Long>

    @Update
    fun update(rule: ParagraphRule)

    @Delete
    fun delete(rule: ParagraphRule)

    /** Removes the rule with its variables and its switches in every book. */
    @Transaction
    fun deleteWithRelations(rule: ParagraphRule) {
        // All three deletes key on rule.id, so a rule whose id is not stored yet removes nothing.
        deleteVars(rule.id)
        deleteBookRules(rule.id)
        delete(rule)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBookRule(bookRule: BookParagraphRule)

    @Query("delete from book_paragraph_rules where bookUrl = :bookUrl and ruleId = :ruleId")
    fun deleteBookRule(bookUrl: String, ruleId: Long)

    @Query("delete from book_paragraph_rules where ruleId = :ruleId")
    fun deleteBookRules(ruleId: Long)

    /**
     * order is quoted with backticks because it is an SQL keyword.
     */
    @Query("select ruleId from book_paragraph_rules where bookUrl = :bookUrl and enabled = 1 order by `order`")
    fun enabledRuleIdsForBook(bookUrl: String): List<Long>

    @Query("select * from paragraph_rule_vars where ruleId = :ruleId")
    fun vars(ruleId: Long): List<ParagraphRuleVar>

    @Query("delete from paragraph_rule_vars where ruleId = :ruleId")
    fun deleteVars(ruleId: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun putVar(ruleVar: ParagraphRuleVar)

}
