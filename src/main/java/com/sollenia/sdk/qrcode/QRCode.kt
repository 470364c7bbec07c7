/*
 * All three entry points get bytes through AlbumHelper.read and pass them to decode. dataUrl and
 * image work on a new thread; camera opens the camera activity under a second callback id and
 * decodes inside its success callback. Only dataUrl treats a missing code as a failure; the other
 * two answer success with a null text.
 */
package com.sollenia.sdk.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sollenia.sdk.activity.NewCameraActivity
import com.sollenia.sdk.helper.AlbumHelper
import com.sollenia.sdk.manager.CallbackManager
import kotlin.concurrent.thread

// Reads QR codes with ZXing: dataUrl answers the text; image and camera answer {"text": text or null}.
object QRCode {
    fun dataUrl(dataUrl: String?, callbackId: Int) {
        thread {
            // Any exception, including a null dataUrl, becomes null here and so ends as NOT_FOUND
            // rather than ERR_SYSTEM.
            val text = try { decode(AlbumHelper.read(dataUrl!!)) } catch (e: Exception) { null }
            // Answered on the main thread, after whatever the caller queued there meanwhile (e.g. showing its dialog).
            Handler(Looper.getMainLooper()).post {
                // An empty decoded text is reported as not found as well.
                if (text.isNullOrEmpty()) CallbackManager.fail(callbackId, "NOT_FOUND", "未识别到二维码") else CallbackManager.success(callbackId, text)
            }
        }
    }

    fun image(url: String?, callbackId: Int) {
        thread {
            try {
                // Answers on the worker thread. Unreadable input or an undecodable image is
                // ERR_SYSTEM, while a readable image without a code succeeds with a null text.
                CallbackManager.success(callbackId, Text(decode(AlbumHelper.read(url!!))))
            } catch (e: Exception) {
                CallbackManager.errSystem(callbackId, e.toString())
            }
        }
    }

    fun camera(context: Context, callbackId: Int) {
        NewCameraActivity.show(context, false, CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) = CallbackManager.success(callbackId, Text(decode(AlbumHelper.read(result as String))))
            override fun onFailed(code: String, message: String) = CallbackManager.fail(callbackId, code, message)
        }))
    }

    private fun decode(bytes: ByteArray): String? {
        val bm: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val pixels = IntArray(bm.width * bm.height)
        bm.getPixels(pixels, 0, bm.width, 0, 0, bm.width, bm.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bm.width, bm.height, pixels)))
        // Only ReaderException, which the reader throws when it finds or reads no code, maps to
        // null; other errors reach the caller.
        return try { QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text } catch (e: ReaderException) { null }
    }

    // The answer object; its adapter keeps "text": null, which Gson's default output would drop.
    @JsonAdapter(Text.Adapter::class)
    class Text(val text: String?) {
        class Adapter : TypeAdapter<Text>() {
            override fun write(out: JsonWriter, value: Text) {
                // Set on this writer so value(null) writes null instead of skipping the name,
                // giving {"text":null}.
                out.serializeNulls = true
                out.beginObject().name("text").value(value.text).endObject()
            }

            /**
             * Reading is not supported: any parsed Text comes back as null.
             */
            override fun read(reader: JsonReader): Text? = null
        }
    }
}
