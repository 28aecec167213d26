/*
 * Edits one TXT TOC rule in a dialog fragment. When the id argument is present, the stored rule is
 * read on the IO dispatcher and its four fields fill the form. The save item builds a rule from
 * the fields, inserts it on the IO dispatcher, asks a hosting TxtTocRuleActivity to reload and
 * then dismisses the dialog.
 */
package io.legado.app.ui.book.toc.rule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.TxtTocRule
import io.legado.app.databinding.DialogTocRegexEditBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits the TXT TOC rule of the id argument (a new rule when none). Saving stores it and reloads
 * the list of [TxtTocRuleActivity].
 */
class TxtTocRuleEditDialog() : DialogFragment() {

    constructor(id: Long?) : this() {
        // The id is kept in the arguments because a fragment is recreated through the no-argument
        // constructor with its arguments restored, so the id survives recreation.
        arguments = Bundle().apply { id?.let { putLong("id", it) } }
    }

    private lateinit var binding: DialogTocRegexEditBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogTocRegexEditBinding.inflate(inflater, container, false)
        binding.toolBar.setTitle(R.string.txt_toc_rule)
        binding.toolBar.menu.add(0, R.id.menu_save, 0, R.string.save)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        binding.toolBar.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_save) save()
            true
        }
        // containsKey is checked first because getLong returns 0 for a missing key, and that would
        // look up rule 0.
        arguments?.takeIf { it.containsKey("id") }?.getLong("id")?.let { id ->
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { appDb.txtTocRuleDao.get(id) }?.let {
                    binding.tvRuleName.setText(it.name)
                    binding.tvRuleRegex.setText(it.rule)
                    binding.tvRuleReplacement.setText(it.replacement)
                    binding.tvRuleExample.setText(it.example)
                }
            }
        }
        return binding.root
    }

    private fun save() {
        val rule = TxtTocRule(
            id = arguments?.takeIf { it.containsKey("id") }?.getLong("id") ?: System.currentTimeMillis(),
            name = binding.tvRuleName.text.toString(),
            rule = binding.tvRuleRegex.text.toString(),
            replacement = binding.tvRuleReplacement.text?.toString()?.ifEmpty { null },
            example = binding.tvRuleExample.text?.toString()?.ifEmpty { null },
        )
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { appDb.txtTocRuleDao.insert(rule) }
            (activity as? TxtTocRuleActivity)?.loadRules()
            // Allows state loss because the coroutine can resume after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
    }
}
