/*
 * Serves photo requests that carry a CallbackManager id and answers that id when done. camera
 * registers a second id for the camera activity and relays its result; album hands the id to a
 * headless gallery fragment; picker passes it to an action sheet dialog; save writes an image into
 * app storage. read turns a data URL, a web URL or a file path into bytes and is also used by
 * QRCode.
 */
package com.sollenia.sdk.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Base64
import com.github.salomonbrys.kotson.jsonArray
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.sollenia.sdk.activity.NewCameraActivity
import com.sollenia.sdk.dialog.PhotoActionSheetDialog
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.manager.SandboxManager
import java.io.File
import java.net.URL

// Photos for the page; camera and album answer {"list":[{"img": path}]}.
object AlbumHelper {
    fun picker(activity: Activity, params: JsonObject?, callbackId: Int) {
        // activity must be a FragmentActivity, or the cast throws before anything is shown; album
        // has the same precondition.
        PhotoActionSheetDialog().initialize(params, callbackId).show((activity as FragmentActivity).supportFragmentManager, "photo_picker")
    }

    fun camera(activity: Activity, params: JsonObject?, callbackId: Int) {
        NewCameraActivity.show(activity, false, CallbackManager.build(object : CallbackManager.Callback {
            // The camera's result is taken as a path string and wrapped before answering the
            // caller's id; a failure keeps its code and message.
            override fun onSuccess(result: Any?) = CallbackManager.success(callbackId, list(result as String))
            override fun onFailed(code: String, message: String) = CallbackManager.fail(callbackId, code, message)
        }))
    }

    fun album(activity: Activity, params: JsonObject?, callbackId: Int) {
        val picker = AlbumFragment()
        // The id travels in the fragment's arguments, which are kept if the fragment is recreated.
        picker.arguments = Bundle().apply { putInt("id", callbackId) }
        (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(picker, "photo_album").commit()
    }

    // Writes the image of a data URL or a file path into the app's pictures folder; answers the saved path.
    fun save(context: Context, dataUrl: String?, callbackId: Int) {
        try {
            // For data:image/png;base64,... the extension is the text between the first slash and
            // the first semicolon, png; otherwise it is the path's own, e.g. jpg for
            // /sdcard/a.jpg. A null dataUrl throws here and is answered as ERR_SYSTEM.
            val ext = if (dataUrl!!.startsWith("data:")) dataUrl.substringAfter('/').substringBefore(';') else File(dataUrl).extension
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${System.currentTimeMillis()}.$ext")
            file.writeBytes(read(dataUrl))
            CallbackManager.success(callbackId, file.path)
        } catch (e: Exception) {
            CallbackManager.errSystem(callbackId, e.toString())
        }
    }

    internal fun read(src: String): ByteArray =
        if (src.startsWith("data:")) Base64.decode(src.substringAfter(','), Base64.DEFAULT)
        else if (src.startsWith("http://") || src.startsWith("https://")) URL(src).readBytes() else File(Uri.parse(src).path).readBytes()

    private fun list(path: String) = jsonObject("list" to jsonArray(jsonObject("img" to path)))

    // Headless fragment that picks one image from the gallery and copies it to the cache.
    class AlbumFragment : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Only a fresh fragment opens the gallery; one restored from saved state waits for the
            // pending result instead of opening it again.
            if (savedInstanceState == null) startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val id = arguments!!.getInt("id")
            val uri = data?.data
            // A result other than RESULT_OK, or one without a URI, is answered as CANCEL.
            if (resultCode != Activity.RESULT_OK || uri == null) CallbackManager.cancel(id) else try {
                val file = File(SandboxManager.buildNewCacheFilePath(".jpg"))
                requireContext().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                CallbackManager.success(id, list(file.path))
            } catch (e: Exception) {
                CallbackManager.errSystem(id, e.toString())
            }
            // Runs after every outcome, so the fragment leaves the manager once its single result
            // is answered.
            fragmentManager!!.beginTransaction().remove(this).commit()
        }
    }
}
