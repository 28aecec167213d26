/*
 * Runs dictionary work in background jobs through execute: loading every stored dict rule, looking
 * up a word with one rule, and running a rule's button script. Results and errors go back only
 * through the callbacks each caller passes in.
 */
package io.legado.app.ui.dict

import android.app.Application
import com.script.SimpleBindings
import com.script.rhino.RhinoContext
import io.legado.app.base.BaseViewModel
import io.legado.app.constant.AppLog
import io.legado.app.data.appDb
import io.legado.app.data.entities.DictRule
import io.legado.app.help.coroutine.Coroutine
import io.legado.app.utils.stackTraceStr

class DictViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds the latest lookup so that starting a new one cancels it.
     */
    private var dictJob: Coroutine<String>? = null

    fun initData(onSuccess: (List<DictRule>) -> Unit) {
        execute {
            appDb.dictRuleDao.getAll()
        }.onSuccess {
            onSuccess(it)
        }
    }

    fun dict(dictRule: DictRule, word: String, onFinally: (String) -> Unit) {
        dictJob?.cancel()
        dictJob = execute {
            dictRule.search(word)
        }.onSuccess {
            onFinally(it)
        }.onError {
            // On failure the caller gets the stack trace text in place of a result.
            onFinally(it.stackTraceStr)
        }
    }

    fun onButtonClick(dictRule: DictRule, name: String, click: String) {
        // A blank script means the button has no action, so no job starts.
        if (click.isBlank()) return
        execute {
            val bindings = SimpleBindings()
            bindings["java"] = dictRule
            bindings["bookName"] = name
            bindings["result"] = name
            RhinoContext.withCoroutineContext(coroutineContext) { dictRule.evalJS(click, bindings) }
        }.onError {
            // Script errors are only logged and are not reported back to the caller.
            AppLog.put("$name click error\n${it.localizedMessage}", it)
        }
    }

}
