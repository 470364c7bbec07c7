/*
 * Shows a full-screen action sheet with transparent edges that lets the user choose the camera,
 * the album or cancel, on behalf of a callback identified by an id. Call initialize before showing
 * it, so the params and the callback id are set. onCreateView inflates the layout and attaches one
 * shared click listener to the backdrop and to each button. That listener passes the choice to
 * AlbumHelper, or reports it through CallbackManager.
 */
package com.sollenia.sdk.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator

import com.google.gson.JsonObject
import com.sollenia.sdk.R
import com.sollenia.sdk.helper.AlbumHelper
import com.sollenia.sdk.manager.CallbackManager

import kotlinx.android.synthetic.main.dialog_photo_action_sheet.view.*

class PhotoActionSheetDialog : DialogFragment() {

    private var mParams: JsonObject? = null
    // Stays -1 until initialize runs, and every CallbackManager and AlbumHelper call passes this
    // id.
    private var mCallbackId = -1
    private var mView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Keeps the first inflated view, so a later onCreateView call on the same instance does
        // not wire the listeners or play the slide-in again.
        mView = mView
            ?: inflater.inflate(R.layout.dialog_photo_action_sheet, container, true).also { view ->
                view._root.setOnClickListener(mOnClickListener)
                view._camera.setOnClickListener(mOnClickListener)
                view._album.setOnClickListener(mOnClickListener)
                view._cancel.setOnClickListener(mOnClickListener)
                // Slide the sheet up from below once its height is known
                view._body.alpha = 0f
                // Runs after layout, when the height is real: a 400px body starts 400px down and
                // rises to 0 over 300 ms while fading in.
                view._body.post {
                    view._body.translationY = view._body.height.toFloat()
                    view._body.animate().setDuration(300L).setInterpolator(DecelerateInterpolator()).alpha(1f).translationY(0f)
                }
            }
        return mView
    }


    override fun onStart() {
        super.onStart()
        // Clears the decor padding so the MATCH_PARENT size below fills the window edge to edge.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        val windowParams = dialog?.window?.attributes
        windowParams?.dimAmount = 0.2f
        windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = windowParams
    }

    // Returns this so the call can be chained before the dialog is shown.
    fun initialize(params: JsonObject?, callbackId: Int): PhotoActionSheetDialog {
        mParams = params
        mCallbackId = callbackId
        return this
    }

    // The system back key cancels the dialog, which answers as the cancel button does.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        CallbackManager.cancel(mCallbackId)
    }

    private fun close() {
        dismiss()
    }

    private val mOnClickListener = View.OnClickListener {
        when (it.id) {
            // A tap on the backdrop counts as cancel and reports fail with "CANCEL", unlike the
            // back key, which goes through onCancel.
            R.id._cancel, R.id._root -> {
                close()
                CallbackManager.fail(mCallbackId, "CANCEL", "用户取消")
            }
            R.id._camera -> {
                try {
                    // If launching throws, the exception becomes a system error, with an empty
                    // message when it has none.
                    AlbumHelper.camera(activity!!, mParams, mCallbackId)
                } catch (e: Exception) {
                    CallbackManager.errSystem(mCallbackId, e.message ?: "")
                }

                // Dismisses whether or not the launch succeeded.
                dismiss()
            }
            R.id._album -> {
                try {
                    AlbumHelper.album(activity!!, mParams, mCallbackId)
                } catch (e: Exception) {
                    CallbackManager.errSystem(mCallbackId, e.message ?: "")
                }
                dismiss()
            }
        }
    }
}
