package io.legado.app.ui.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import io.legado.app.ui.widget.image.PhotoView

/**
 * Shows the picture at a URL full screen, zoomable; [sourceOrigin], the page the picture belongs
 * to, goes with the request as its referer.
 */
class PhotoDialog() : DialogFragment() {

    constructor(src: String, sourceOrigin: String? = null) : this() {
        arguments = Bundle().apply {
            putString("src", src)
            putString("sourceOrigin", sourceOrigin)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.BLACK))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val photoView = PhotoView(requireContext())
        val src = arguments?.getString("src")
        if (src.isNullOrBlank()) {
            dismissAllowingStateLoss()
            return photoView
        }
        val origin = arguments?.getString("sourceOrigin")
        val model: Any = if (origin.isNullOrBlank() || !src.startsWith("http")) {
            src
        } else {
            GlideUrl(src, LazyHeaders.Builder().addHeader("Referer", origin).build())
        }
        Glide.with(this).load(model).into(photoView)
        photoView.setOnClickListener { dismissAllowingStateLoss() }
        return photoView
    }
}
