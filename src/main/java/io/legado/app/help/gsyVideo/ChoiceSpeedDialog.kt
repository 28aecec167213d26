/*
 * Shows a list of playback speeds and reports the user's pick to a listener. Call initList before
 * showing the dialog: it inflates the layout, binds the speeds to the list, and sizes the window.
 * Tapping a row dismisses the dialog and passes that speed to the listener. When the dialog stops,
 * it calls finishDialog on the same listener.
 */
package io.legado.app.help.gsyVideo

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import io.legado.app.R

class ChoiceSpeedDialog(
    private val mContext: Context
) : Dialog(mContext, R.style.dialog_style) {

    private var onItemClickListener: OnListItemClickListener? = null
    private var data: List<Float>? = null
    private var listView: ListView? = null
    private var adapter: ArrayAdapter<Float>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        // Throws if initList never set a listener before the dialog stops.
        onItemClickListener!!.finishDialog()
        super.onStop()
    }

    fun initList(data: List<Float>, onItemClickListener: OnListItemClickListener) {
        this.onItemClickListener = onItemClickListener
        this.data = data

        val mView = LayoutInflater.from(mContext).inflate(R.layout.switch_speed_video_dialog, null)
        listView = mView.findViewById(R.id.switch_dialog_list)

        setContentView(mView)
        adapter = SwitchVideoAdapter<Float>(mContext, data)
        { s: Float -> s.toString() + "X" }
        listView!!.adapter = adapter
        listView!!.onItemClickListener = OnItemClickListener()

        //为弹出框设置宽高
        val window = window
        val layoutParams = window!!.attributes
        val metrics = mContext.resources.displayMetrics
        // On a screen 1080 pixels wide this gives 324.
        layoutParams.width = (metrics.widthPixels * 0.3).toInt() //设置弹出框宽度为屏幕宽度的0.3
        layoutParams.height = metrics.heightPixels
        layoutParams.gravity = Gravity.END //设置弹出框在屏幕右侧显示
        window.attributes = layoutParams
    }

    private inner class OnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            dismiss()
            // Uses 1.0f if data is null. Dismissing first also triggers onStop, so finishDialog
            // can run before onItemClick.
            onItemClickListener!!.onItemClick(data?.get(position) ?: 1.0f)
        }
    }

    //自定义接口（声明回调函数供外界调用）
    interface OnListItemClickListener {
        fun onItemClick(value: Float)

        //对话框停止时回调
        fun finishDialog()
    }
}
