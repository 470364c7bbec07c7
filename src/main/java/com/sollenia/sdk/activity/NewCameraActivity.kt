/*
 * Lets the user take a photo with an on-screen camera, review it, and hand the saved file's path
 * back to a caller identified by a callback id. show() asks for storage and camera permissions and
 * then starts the activity with the facing flag and id as intent extras. A capture fills
 * mPreviewImage and mPicBm and shows the preview. Confirming writes mPicBm as a JPEG on a worker
 * thread and reports success or failure through CallbackManager, while the back and cancel exits
 * report cancellation. The camera runs only between onStart and onStop.
 */
package com.sollenia.sdk.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.VibrateUtils
import com.sollenia.sdk.R
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.manager.SandboxManager
import com.sollenia.sdk.util.PhotoFileUtil
import com.wonderkiln.camerakit.CameraKitEventCallback
import com.wonderkiln.camerakit.CameraKitImage
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.ByteArrayOutputStream
import java.io.File

class NewCameraActivity : BaseActivity() {

    /**
     * Stays -1 when the intent carries no id, and that value is still passed to CallbackManager.
     */
    private var mCallbackId: Int = -1

    companion object {
        val TAG = NewCameraActivity::class.java.simpleName

        const val EXTRA_FRONT = "EXTRA_FRONT"
        const val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"

        fun show(context: Context, front: Boolean, callbackId: Int) {
            val pres = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            // Opens the camera only when every permission is held, whether granted or denied was
            // reported; else the caller is told it failed.
            val permissionAction = object : Action<List<String>> {
                override fun onAction(permissions: List<String>) {
                    if (AndPermission.hasPermissions(context, pres)) {
                        val intent = Intent(context, NewCameraActivity::class.java)
                        intent.putExtra(EXTRA_FRONT, front)
                        intent.putExtra(EXTRA_CALLBACK_ID, callbackId)
                        context.startActivity(intent)
                    } else {
                        CallbackManager.fail(callbackId, "PERMISSION_DENIED", "权限被拒绝")
                    }
                }
            }
            // The same action is registered for both outcomes, so the result depends on the
            // hasPermissions recheck, not on which branch fired.
            AndPermission.with(context).runtime().permission(pres).onGranted(permissionAction).onDenied(permissionAction)
                    .start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        hideActionBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        translucentStatusBar()
        mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
        initView()
    }

    private fun initView() {
        _camera.setPermissions(2)
        _camera.setFocus(3)
        // 1 = front camera, 0 = back camera
        _camera.setFacing(if (intent.getBooleanExtra(EXTRA_FRONT, false)) 1 else 0)
        // The preview starts hidden, and hidePreview makes _cancel and _ok unclickable, so neither
        // can act before a photo exists.
        hidePreview()

        _back.setOnClickListener {
            CallbackManager.cancel(mCallbackId)
            finish()
        }

        _capture.setOnClickListener {
            VibrateUtils.vibrate(30)
            _camera.captureImage(object : CameraKitEventCallback<CameraKitImage> {
                override fun callback(cameraKitImage: CameraKitImage?) {
                    showPreview(cameraKitImage!!)
                }
            })
        }

        _toggle.setOnClickListener {
            // rotation(180f) sets an absolute angle, so the end action resets it to 0. Without the
            // reset, later taps would already be at 180 and show no spin.
            _toggle.animate().setDuration(500).setInterpolator(AccelerateDecelerateInterpolator()).rotation(180f).withEndAction {
                _toggle.rotation = 0f
            }
            _camera.toggleFacing()
        }

        _cancel.setOnClickListener { hidePreview() }
        _ok.setOnClickListener {
            // save() returns at once because its work runs on a new thread, so the activity can
            // finish before the file is written. The caller learns the result only through
            // CallbackManager.
            save()
            finish()
        }
    }

    private fun save() {
        Thread(Runnable {
            val newPicFile = File(SandboxManager.buildNewCacheFilePath(".jpg"))
            val baos = ByteArrayOutputStream()
            if (mPicBm != null) {
                // Quality 100 means the least JPEG compression.
                mPicBm!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            }
            val buffer = baos.toByteArray()
            val success = FileIOUtils.writeFileFromBytesByChannel(newPicFile, buffer, true)
            if (success) {
                val manufacturer = Build.MANUFACTURER.toLowerCase()
                // Rotation correction is skipped for Huawei, OPPO and Xiaomi devices
                if (manufacturer != "huawei" && manufacturer != "oppo" && manufacturer != "xiaomi") {
                    PhotoFileUtil.amendRotatePhoto(newPicFile.path, this@NewCameraActivity, false, false)
                }
                // The path is reported after any rotation rewrite, so the caller reads the file in
                // its final orientation.
                CallbackManager.success(mCallbackId, newPicFile.absolutePath)
            } else {
                CallbackManager.fail(mCallbackId)
            }
        }).start()
    }

    private var mPicBm: Bitmap? = null
    private var mPreviewImage: CameraKitImage? = null

    /**
     * The capture callback may not run on the main thread, so all view and field updates are
     * posted to the UI thread.
     */
    internal fun showPreview(cameraKitImage: CameraKitImage) {
        runOnUiThread {
            mPreviewImage = cameraKitImage
            val bm = cameraKitImage.bitmap
            mPicBm = bm
            _preview_img.setImageBitmap(bm)
            _preview.visibility = View.VISIBLE
            _cancel.isClickable = true
            _ok.isClickable = true
        }
    }

    /**
     * Runs on the UI thread, like showPreview, so the two cannot interleave their field and view
     * updates.
     */
    private fun hidePreview() {
        runOnUiThread {
            _preview.visibility = View.GONE
            _cancel.isClickable = false
            _ok.isClickable = false
            // Recycles the discarded capture's bitmap to free its memory at once. A later capture
            // replaces the preview fields.
            if (mPreviewImage != null && mPreviewImage!!.bitmap != null) {
                mPreviewImage!!.bitmap.recycle()
            }
            mPreviewImage = null
        }
    }

    // The system back key leaves without a photo too, so it cancels like _back.
    override fun onBackPressed() {
        CallbackManager.cancel(mCallbackId)
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with stop() in onStop, so the camera is held only while the activity is visible.
        _camera.start()
    }

    override fun onStop() {
        _camera.stop()
        super.onStop()
    }
}
