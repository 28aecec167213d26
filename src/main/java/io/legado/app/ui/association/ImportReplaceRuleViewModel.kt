package io.legado.app.ui.association

import android.app.Application
import io.legado.app.data.appDb
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.help.config.AppConfig

/**
 * Replace rules to import; a stored rule of the same id is updated (keeping its name when
 * [AppConfig.importKeepName]). A [groupName] is added to each rule's groups ([isAddGroup]) or
 * takes their place.
 */
class ImportReplaceRuleViewModel(application: Application) :
    ImportRuleViewModel<ReplaceRule>(application, ReplaceRule::class.java) {

    var groupName: String? = null
    var isAddGroup = false
    val allRules: MutableList<ReplaceRule> get() = items
    val checkRules: List<ReplaceRule?> get() = existing

    fun import(text: String) = load(text)

    override fun findExisting(rule: ReplaceRule) = appDb.replaceRuleDao.findById(rule.id)

    override fun save(rules: List<ReplaceRule>) {
        val dao = appDb.replaceRuleDao
        var order = dao.maxOrder
        val group = groupName?.trim()
        rules.forEach { imported ->
            val rule = imported.copy()
            if (!group.isNullOrEmpty()) {
                rule.group = if (isAddGroup) {
                    (rule.group.orEmpty().split(",").filter { it.isNotBlank() } + group).distinct().joinToString(",")
                } else group
            }
            val stored = dao.findById(rule.id)
            if (stored == null) {
                rule.sortOrder = ++order
                dao.insert(rule)
            } else {
                if (AppConfig.importKeepName) rule.name = stored.name
                dao.update(rule)
            }
        }
    }
}
