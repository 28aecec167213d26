package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.script.SimpleBindings
import com.script.rhino.RhinoContext
import io.legado.app.model.analyzeRule.AnalyzeRule
import io.legado.app.model.analyzeRule.AnalyzeUrl
import kotlin.coroutines.coroutineContext

/**
 * A dictionary lookup rule: urlRule fetches a word, showRule turns the answer into text.
 */
@Entity(tableName = "dictRules")
data class DictRule(
    @PrimaryKey
    var name: String = "",
    var urlRule: String = "",
    var showRule: String = "",
    var enabled: Boolean = true,
    var sortNumber: Int = 0,
) {

    /** Fetches [urlRule] for [word] and reads the answer by [showRule] (the whole page when blank). */
    suspend fun search(word: String): String {
        val response = RhinoContext.withCoroutineContext(coroutineContext) { AnalyzeUrl(urlRule, key = word) }.getStrResponseAwait()
        if (showRule.isBlank()) return response.body
        return RhinoContext.withCoroutineContext(coroutineContext) { AnalyzeRule(response.body, response.url).getString(showRule) }
    }

    fun evalJS(jsStr: String, bindings: SimpleBindings): Any? = RhinoContext.eval(jsStr, bindings)
}
