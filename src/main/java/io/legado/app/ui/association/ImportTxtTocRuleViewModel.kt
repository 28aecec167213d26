package io.legado.app.ui.association

import android.app.Application
import io.legado.app.data.appDb
import io.legado.app.data.entities.TxtTocRule

/** TXT table-of-contents rules to import; a stored rule of the same id is replaced. */
class ImportTxtTocRuleViewModel(application: Application) :
    ImportRuleViewModel<TxtTocRule>(application, TxtTocRule::class.java) {

    val allSources: List<TxtTocRule> get() = items
    val checkSources: List<TxtTocRule?> get() = existing

    fun importSource(text: String) = load(text)

    override fun findExisting(rule: TxtTocRule) = appDb.txtTocRuleDao.get(rule.id)

    override fun save(rules: List<TxtTocRule>) = appDb.txtTocRuleDao.insert(*rules.toTypedArray())
}
