// Stand-in for CameraKit's CameraView (a device): a capture yields the image file named by system property "camerakit.image", else a plain frame.
package com.wonderkiln.camerakit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import java.io.File

class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setPermissions(permissions: Int) {}
    fun setFocus(focus: Int) {}
    fun setFacing(facing: Int) {}
    fun toggleFacing() {}
    fun start() {}
    fun stop() {}

    fun captureImage(callback: CameraKitEventCallback<CameraKitImage>) {
        val bitmap = System.getProperty("camerakit.image")?.let { File(it).readBytes() }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            ?: Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        callback.callback(CameraKitImage(bitmap))
    }
}
