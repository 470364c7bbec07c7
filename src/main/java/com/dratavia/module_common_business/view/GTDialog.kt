/*
 * Builds and shows a titleless two-button dialog. The builder only stores texts, the layout id and
 * listeners. show creates a new Dialog on each call, fills the four views, and wires both buttons
 * to dismiss before calling their listener, if one was given.
 */
package com.dratavia.module_common_business.view

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.dratavia.module_common_business.R

/** A two-button prompt in the caller's layout (ids txt_dialog_title, txt_dialog_content, btn_dialog_cancel, btn_dialog_ensure). */
class GTDialog {
    interface OnCancelListener { fun onCancel() }
    interface OnEnsureListener { fun onEnsure() }

    class Builder(private val activity: Activity) {
        private var title = ""
        private var content = ""
        /**
         * Stays 0 unless setLayoutId is called, and show passes it straight to setContentView. If
         * the layout lacks any of the four ids, findViewById returns null and show throws.
         */
        private var layoutId = 0
        private var cancelText = ""
        private var ensureText = ""
        private var cancel: OnCancelListener? = null
        private var ensure: OnEnsureListener? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setContent(content: String) = apply { this.content = content }
        fun setLayoutId(layoutId: Int) = apply { this.layoutId = layoutId }
        fun setOnCancelListener(text: String, l: OnCancelListener) = apply { cancelText = text; cancel = l }
        fun setOnEnsureListener(text: String, l: OnEnsureListener) = apply { ensureText = text; ensure = l }

        fun show() = Dialog(activity).apply {
            // requestWindowFeature has to come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layoutId)
            findViewById<TextView>(R.id.txt_dialog_title).text = title
            findViewById<TextView>(R.id.txt_dialog_content).text = content
            findViewById<TextView>(R.id.btn_dialog_cancel).run {
                text = cancelText
                setOnClickListener { dismiss(); cancel?.onCancel() }
            }
            findViewById<TextView>(R.id.btn_dialog_ensure).run {
                text = ensureText
                setOnClickListener { dismiss(); ensure?.onEnsure() }
            }
            show()
        }
    }
}
