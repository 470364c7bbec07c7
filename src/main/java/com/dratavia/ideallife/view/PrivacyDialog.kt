/*
 * Consent dialog that only its buttons can close, since setCancelable(false) blocks back-press and
 * outside touches. Each button dismisses first; then decline calls mCancelListener if set, and
 * agree runs onAgree.
 */
package com.dratavia.ideallife.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dratavia.ideallife.R

/** The privacy consent dialog: agreement text, decline and agree. */
class PrivacyDialog(context: Context, private val onAgree: () -> Unit) : Dialog(context) {
    interface OnCancelListener { fun onCancel() }
    interface OnDialogCreateViewListener { fun onCreate() }

    var mCancelListener: OnCancelListener? = null
    var mCreateListener: OnDialogCreateViewListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        // Read only here, at first creation, so mCreateListener has to be set before the dialog is
        // first shown.
        mCreateListener?.onCreate()
        findViewById<View>(R.id.btn_privacy_decline).setOnClickListener {
            dismiss()
            mCancelListener?.onCancel()
        }
        findViewById<View>(R.id.btn_privacy_agree).setOnClickListener {
            dismiss()
            onAgree()
        }
    }
}
