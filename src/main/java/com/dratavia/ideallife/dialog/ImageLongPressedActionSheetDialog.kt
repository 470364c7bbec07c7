/*
 * Shows a bottom action sheet for a long-pressed image, with choices to save the image, to hand
 * back a QR code found in it, or to cancel. initialize must be called before the dialog is shown.
 * It stores the image data URL and the callback id, and it starts QR recognition. The result of
 * that recognition lands in mQRCode, which decides whether the QR entry and its divider are
 * visible. Every choice reports to CallbackManager under the same callback id: a success carrying
 * the code, a save through AlbumHelper, a failure when tapped closed, or a cancel when the back
 * key is used.
 */
package com.dratavia.ideallife.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ToastUtils
import com.github.salomonbrys.kotson.jsonObject
import com.dratavia.fangshanxia.R
import com.sollenia.sdk.helper.AlbumHelper
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.qrcode.QRCode

class ImageLongPressedActionSheetDialog : DialogFragment () {

    private var mView: View? = null

    private var mDataUrl: String? = null
    /**
     * Stays -1 until initialize sets the id that every CallbackManager report from this dialog
     * uses.
     */
    private var mCallbackId: Int = -1
    /**
     * Empty means no code has been recognized, and the QR entry is shown only once this holds
     * text.
     */
    var mQRCode: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The view is inflated and wired once per instance and then returned again on later calls,
        // so the entrance animation runs only on first creation.
        if (null == mView) {
            mView = inflater.inflate(R.layout.dialog_image_long_pressed_action_sheet, container, true)
            mView!!.findViewById<RelativeLayout>(R.id._root).setOnClickListener(mOnClickListener)
            mView!!.findViewById<FrameLayout>(R.id._save).setOnClickListener(mOnClickListener)
            mView!!.findViewById<FrameLayout>(R.id._qrcode).setOnClickListener(mOnClickListener)
            // The QR code entry stays hidden until a code has been recognized in the image, which
            // may have happened before the view existed
            mView!!.findViewById<FrameLayout>(R.id._qrcode).visibility = if (mQRCode.isEmpty()) View.GONE else View.VISIBLE
            mView!!.findViewById<FrameLayout>(R.id._line).visibility = if (mQRCode.isEmpty()) View.GONE else View.VISIBLE
            mView!!.findViewById<FrameLayout>(R.id._cancel).setOnClickListener(mOnClickListener)
            mView!!.findViewById<LinearLayout>(R.id._body).alpha = 0f
            // Posted so the body has been laid out first. Its measured height, for example 400 px,
            // becomes the starting offset, and the body slides up from 400 to 0 while fading in
            // over 300 ms.
            mView!!.findViewById<LinearLayout>(R.id._body).post {
                mView!!.findViewById<LinearLayout>(R.id._body).translationY =
                        mView!!.findViewById<LinearLayout>(R.id._body).height.toFloat()
                mView!!.findViewById<LinearLayout>(R.id._body).animate()
                        .setDuration(300)
                        .setInterpolator(DecelerateInterpolator())
                        .alpha(1f)
                        .translationY(0f)
            }
        }
        return mView
    }

    override fun onStart() {
        super.onStart()
        // Clearing the decor padding and using MATCH_PARENT for both sides lets the transparent
        // _root cover the whole screen, so a tap outside the body lands on _root and closes the
        // sheet. The dim is kept light at 0.2.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        val windowParams = dialog?.window?.attributes
        windowParams?.dimAmount = 0.2f
        windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = windowParams
    }

    /**
     * Returns this so the call can be chained before show. A recognized code is picked up either
     * by the posted update below or later by onCreateView.
     */
    fun initialize(dataUrl: String?, callbackId: Int): ImageLongPressedActionSheetDialog {
        mDataUrl = dataUrl
        mCallbackId = callbackId
        QRCode.dataUrl(mDataUrl, CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                // Only a non-empty string counts as a recognized code; any other result leaves
                // mQRCode empty and the entry hidden.
                if (result is String && result.length > 0) {
                    mQRCode = result
                    // The result may be delivered off the main thread, so the visibility change is
                    // posted to the main looper. The safe calls skip it while mView is still null;
                    // onCreateView then shows the entry from mQRCode.
                    Handler(Looper.getMainLooper()).post {
                        mView?.findViewById<FrameLayout>(R.id._qrcode)?.visibility = View.VISIBLE
                        mView?.findViewById<FrameLayout>(R.id._line)?.visibility = View.VISIBLE
                    }
                }
            }

            // Failure and progress go to the default callbacks, so the QR entry stays hidden.
            override fun onFailed(code: String, message: String) {
                super.onFailed(code, message)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }
        }))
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
            // These taps dismiss the dialog rather than cancel it, so onCancel does not run and
            // the caller receives a CANCEL failure instead.
            R.id._cancel, R.id._root -> {
                close()
                CallbackManager.fail(mCallbackId, "CANCEL", "用户取消")
            }
            R.id._qrcode -> {
                // The caller receives {"type":"QRCODE_IMAGE","data":<recognized code>} before the
                // sheet closes.
                val json = jsonObject("type" to "QRCODE_IMAGE", "data" to mQRCode)
                CallbackManager.success(mCallbackId, json)
                dismiss()
            }
            R.id._save -> {
                // Reporting the save result is left to AlbumHelper under the same callback id, and
                // the toast appears as soon as that call returns. context!! throws if the fragment
                // is no longer attached.
                AlbumHelper.save(context!!, mDataUrl, mCallbackId);
                ToastUtils.showShort("保存成功")
                dismiss()
            }
            else -> {
            }
        }
    }

}
