package io.legado.app.ui.association

import android.app.Application
import io.legado.app.data.appDb
import io.legado.app.data.entities.DictRule

/** Dictionary rules to import; a stored rule of the same name is replaced. */
class ImportDictRuleViewModel(application: Application) :
    ImportRuleViewModel<DictRule>(application, DictRule::class.java) {

    val allSources: MutableList<DictRule> get() = items
    val checkSources: List<DictRule?> get() = existing

    fun importSource(text: String) = load(text)

    override fun findExisting(rule: DictRule) = appDb.dictRuleDao.getByName(rule.name)

    override fun save(rules: List<DictRule>) = appDb.dictRuleDao.insert(*rules.toTypedArray())
}
