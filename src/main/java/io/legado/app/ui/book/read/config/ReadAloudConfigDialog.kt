/*
 * Builds the read-aloud control dialog: a bound layout of playback controls stacked above a
 * container, into which a preference fragment built in code is placed. The controls act on
 * BaseReadAloudService and read `state.value` at click time, so they always see the current
 * playback. Moving a paragraph, changing the speed and toggling the system speed all end in
 * seekCue, which seeks the service to a cue's chapter position. The speed is kept in AppConfig,
 * held within 50..400, and mirrored on a seek bar whose progress is offset by 50. The nested
 * fragment's switches and text dialogs write either to AppConfig or to the preference manager's
 * own storage.
 */
package io.legado.app.ui.book.read.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import io.legado.app.R
import io.legado.app.databinding.DialogReadAloudBinding
import io.legado.app.help.config.AppConfig
import io.legado.app.service.BaseReadAloudService
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.widget.compose.showComposeTextInputDialog

/**
 * The read-aloud settings, opened from the player panel: previous / next paragraph, pause, stop,
 * the sleep timer, the speed (or the system's), the chapters, the reader's menu, reading on in the
 * background and the engine chooser; below them the preferences of [ReadAloudPreferenceFragment].
 * A new speed reads the current paragraph again at once.
 */
class ReadAloudConfigDialog : DialogFragment() {

    /**
     * Wires the controls before returning, then wraps the bound layout and an empty container in a
     * vertical LinearLayout; the container needs the fixed id so that onViewCreated can place the
     * preference fragment in it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogReadAloudBinding.inflate(inflater, container, false)
        initView(binding)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(binding.root)
            addView(FragmentContainerView(context).apply { id = R.id.read_aloud_preferences })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After a recreation the child fragment manager restores the preference fragment into the
        // same container id itself, so the fragment is added only on first creation; commitNow
        // attaches it at once rather than later.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.read_aloud_preferences, ReadAloudPreferenceFragment()).commitNow()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, so the full-width, content-height size is applied
        // here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Evaluated on every access; when the host is not a ReadBookActivity it is null and each
     * `panel?.` call is skipped.
     */
    private val panel get() = (activity as? ReadBookActivity)?.binding?.readAloudPlayerPanel

    private fun initView(binding: DialogReadAloudBinding) = binding.run {
        val context = requireContext()
        // The state holder is kept rather than its value, so each listener reads the state current
        // at the moment of its click.
        val state = BaseReadAloudService.state
        listOf(tvPre, ivPlayPrev).forEach { it.setOnClickListener { seekCue(-1) } }
        listOf(tvNext, ivPlayNext).forEach { it.setOnClickListener { seekCue(1) } }
        ivPlayPause.setOnClickListener {
            if (state.value.paused) BaseReadAloudService.resume(context) else BaseReadAloudService.pause(context)
            ivPlayPause.setImageResource(if (state.value.paused) R.drawable.ic_video_pause else R.drawable.ic_video_play)
        }
        ivStop.setOnClickListener {
            // With no panel, the service is stopped directly; the dialog closes either way.
            panel?.stopReadAloud() ?: BaseReadAloudService.stop(context)
            dismiss()
        }
        // The timer label is set by hand because the listener is attached only afterwards, so
        // setting the progress here does not update the label.
        seekTimer.progress = state.value.timerMinute
        upTimer(binding, state.value.timerMinute)
        seekTimer.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = upTimer(binding, progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            // The label follows every drag step, but the service timer is set only once, on
            // release.
            override fun onStopTrackingTouch(seekBar: SeekBar) = BaseReadAloudService.setTimer(context, seekBar.progress)
        })
        // The bar runs 0..350 and stands for rates 50..400; a rate of 100, for example, sits at
        // progress 50.
        seekTtsSpeechRate.max = MAX_RATE - MIN_RATE
        seekTtsSpeechRate.progress = AppConfig.ttsSpeechRate - MIN_RATE
        tvTtsSpeedValue.text = AppConfig.ttsSpeechRate.toString()
        // Checked before its listener is attached, so initialising the box does not trigger
        // readAgain.
        cbTtsFollowSys.isChecked = AppConfig.ttsFollowSys
        llTtsSpeechRate.isEnabled = !AppConfig.ttsFollowSys
        seekTtsSpeechRate.isEnabled = !AppConfig.ttsFollowSys
        seekTtsSpeechRate.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Shows the rate while dragging; nothing is saved until the finger lifts.
                tvTtsSpeedValue.text = (progress + MIN_RATE).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = setSpeechRate(binding, seekBar.progress + MIN_RATE)
        })
        // Each step moves the rate by 10, and setSpeechRate clamps it: at 400, pressing add gives
        // 410, which becomes 400, and the paragraph is still read again.
        ivTtsSpeechReduce.setOnClickListener { setSpeechRate(binding, AppConfig.ttsSpeechRate - RATE_STEP) }
        ivTtsSpeechAdd.setOnClickListener { setSpeechRate(binding, AppConfig.ttsSpeechRate + RATE_STEP) }
        // Turning the box on disables the rate bar and makes setSpeechRate ignore the add and
        // reduce buttons; either way the paragraph is read again so that the change is heard.
        cbTtsFollowSys.setOnCheckedChangeListener { _, checked ->
            AppConfig.ttsFollowSys = checked
            seekTtsSpeechRate.isEnabled = !checked
            llTtsSpeechRate.isEnabled = !checked
            readAgain()
        }
        llCatalog.setOnClickListener {
            panel?.showChapterSheet()
            dismiss()
        }
        llMainMenu.setOnClickListener {
            dismiss()
            panel?.closeByUser()
            (activity as? ReadBookActivity)?.showActionMenu()
        }
        llToBackstage.setOnClickListener {
            dismiss()
            panel?.closeByUser()
        }
        // Opens the engine chooser on top of this dialog without closing it.
        llSetting.setOnClickListener { SpeakEngineDialog(requireActivity()).show() }
    }

    private fun upTimer(binding: DialogReadAloudBinding, minute: Int) {
        // Zero minutes shows the plain timer label; any positive value shows the minute-formatted
        // text.
        binding.tvTimer.text = if (minute > 0) getString(R.string.read_aloud_timer_minute, minute)
        else getString(R.string.read_aloud_timer)
    }

    private fun setSpeechRate(binding: DialogReadAloudBinding, rate: Int) {
        // Rate changes are dropped while the system speed is followed, which also covers the add
        // and reduce buttons.
        if (AppConfig.ttsFollowSys) return
        // A value below or above the range is pinned to it: 45 becomes 50.
        val value = rate.coerceIn(MIN_RATE, MAX_RATE)
        AppConfig.ttsSpeechRate = value
        // Keeps the bar and the label in step with the stored value when the change came from a
        // button.
        binding.seekTtsSpeechRate.progress = value - MIN_RATE
        binding.tvTtsSpeedValue.text = value.toString()
        readAgain()
    }

    /** Reads the current paragraph again, so that a new speed is heard at once. */
    private fun readAgain() = seekCue(0)

    /** Reads from the paragraph [offset] away from the one spoken. */
    private fun seekCue(offset: Int) {
        // Nothing happens unless the service is running and has cues.
        val state = BaseReadAloudService.state.value
        if (!state.running || state.cues.isEmpty()) return
        // A negative cueIndex counts as 0; the target is then clamped to the list, so with five
        // cues at index 4, offset +1 stays at 4 and offset -1 at index 0 stays at 0.
        val cue = state.cues.getOrNull((state.cueIndex.coerceAtLeast(0) + offset).coerceIn(0, state.cues.lastIndex)) ?: return
        BaseReadAloudService.seek(requireContext(), cue.chapterPosition)
    }

    /** The floating ball and the prompts and model routing of AI read-aloud. */
    class ReadAloudPreferenceFragment : PreferenceFragmentCompat() {

        /**
         * Builds the whole screen in code, with no XML resource.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = preferenceManager.context
            val screen = preferenceManager.createPreferenceScreen(context)
            screen.addPreference(SwitchPreferenceCompat(context).apply {
                // The floating-ball value lives in AppConfig, so the switch is not persisted by
                // the preference manager; it starts from AppConfig and reports each change to the
                // action built with this fragment, and returning true lets the switch show the new
                // value.
                isPersistent = false
                isIconSpaceReserved = false
                title = getString(R.string.read_aloud_floating_ball)
                summary = getString(R.string.read_aloud_floating_ball_summary)
                isChecked = AppConfig.readAloudFloatingBall
                val setEnabled = SetFloatingBallEnabledAction(this@ReadAloudPreferenceFragment)
                setOnPreferenceChangeListener { _, value -> setEnabled(value as Boolean); true }
            })
            // These three switches keep persistence on, so they store their values under the given
            // keys in the preference manager's storage.
            listOf(
                "aiReadAloudRoleEnabled" to R.string.read_aloud_multi_role,
                "aiReadAloudAutoCreateAvatar" to R.string.read_aloud_auto_create_avatar,
                "aiReadAloudBgmEnabled" to R.string.read_aloud_ai_bgm,
            ).forEach { (key, title) ->
                screen.addPreference(SwitchPreferenceCompat(context).apply {
                    this.key = key
                    isIconSpaceReserved = false
                    this.title = getString(title)
                })
            }
            // Six rows that store nothing; a click runs the paired action, which is built with
            // this fragment.
            listOf(
                R.string.read_aloud_model_routing to ShowAiReadAloudModelRoutingAction(this),
                R.string.read_aloud_multi_role_prompt to ShowMultiRolePromptAction(this),
                R.string.read_aloud_multi_role_preprocess_rules to ShowMultiRolePreprocessRulesAction(this),
                R.string.read_aloud_auto_create_character_prompt to ShowAutoCreateCharacterPromptAction(this),
                R.string.read_aloud_bgm_prompt to ShowBgmPromptAction(this),
                R.string.read_aloud_sound_effect_prompt to ShowSoundEffectPromptAction(this),
            ).forEach { (title, action) ->
                screen.addPreference(Preference(context).apply {
                    isPersistent = false
                    isIconSpaceReserved = false
                    this.title = getString(title)
                    setOnPreferenceClickListener { action(); true }
                })
            }
            // Assigning the screen is what displays it.
            preferenceScreen = screen
        }

        fun setReadAloudFloatingBallEnabled(enabled: Boolean) {
            AppConfig.readAloudFloatingBall = enabled
        }

        /**
         * Each show method opens a text dialog filled with the current AppConfig value and writes
         * the returned text back into the same field.
         */
        fun showAiReadAloudModelRoutingDialog() = showTextDialog(
            R.string.read_aloud_model_routing, R.string.read_aloud_model_routing_hint, AppConfig.aiReadAloudModelRouting,
        ) { AppConfig.aiReadAloudModelRouting = it }

        fun showMultiRolePromptDialog() = showTextDialog(
            R.string.read_aloud_multi_role_prompt, R.string.read_aloud_prompt_hint, AppConfig.aiReadAloudMultiRolePrompt,
        ) { AppConfig.aiReadAloudMultiRolePrompt = it }

        fun showMultiRolePreprocessRulesDialog() = showTextDialog(
            R.string.read_aloud_multi_role_preprocess_rules, R.string.read_aloud_multi_role_preprocess_rules_hint,
            AppConfig.aiReadAloudMultiRolePreprocessRules,
        ) { AppConfig.aiReadAloudMultiRolePreprocessRules = it }

        fun showAutoCreateCharacterPromptDialog() = showTextDialog(
            R.string.read_aloud_auto_create_character_prompt, R.string.read_aloud_prompt_hint,
            AppConfig.aiReadAloudAutoCreateCharacterPrompt,
        ) { AppConfig.aiReadAloudAutoCreateCharacterPrompt = it }

        fun showBgmPromptDialog() = showTextDialog(
            R.string.read_aloud_bgm_prompt, R.string.read_aloud_prompt_hint, AppConfig.aiReadAloudBgmPrompt,
        ) { AppConfig.aiReadAloudBgmPrompt = it }

        fun showSoundEffectPromptDialog() = showTextDialog(
            R.string.read_aloud_sound_effect_prompt, R.string.read_aloud_prompt_hint, AppConfig.aiReadAloudSoundEffectPrompt,
        ) { AppConfig.aiReadAloudSoundEffectPrompt = it }

        private fun showTextDialog(title: Int, hint: Int, value: String, save: (String) -> Unit) {
            // The text the dialog hands back is trimmed before it is saved.
            requireContext().showComposeTextInputDialog(getString(title), getString(hint), value) { save(it.trim()) }
        }
    }

    /**
     * Speech-rate bounds and the step of the add and reduce buttons.
     */
    private companion object {
        const val MIN_RATE = 50
        const val MAX_RATE = 400
        const val RATE_STEP = 10
    }
}
