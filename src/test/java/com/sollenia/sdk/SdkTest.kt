/*
 * Robolectric tests of the SDK's image flows: the photo-picker action sheet, the camera activity,
 * the long-press image sheet and QR-code decoding, each reporting through a CallbackManager
 * callback that Rec records. setUp grants camera and storage permissions and builds a host
 * FragmentActivity. Activities the host starts are taken from its shadow's started-intent queue
 * and built by hand, so each launch must be consumed in the order it was made. Test pictures are
 * 240 by 240 PNGs drawn at runtime, one carrying a QR code of hello and one all white. Results can
 * follow posted work, so Rec.await alternates main-looper idling with short latch waits.
 */
package com.sollenia.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.util.Base64
import android.view.View
import com.dratavia.ideallife.dialog.ImageLongPressedActionSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sollenia.sdk.activity.NewCameraActivity
import com.sollenia.sdk.helper.AlbumHelper
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.qrcode.QRCode
import com.yanzhenjie.permission.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SdkTest {
    /**
     * Records one outcome, either the success result or the failure code; the latch opens on
     * whichever comes first.
     */
    class Rec : CallbackManager.Callback {
        val latch = CountDownLatch(1)
        var result: Any? = null
        var code: String? = null
        override fun onSuccess(result: Any?) { this.result = result; latch.countDown() }
        override fun onFailed(code: String, message: String) { this.code = code; latch.countDown() }
        /**
         * Up to 401 rounds of idling the main looper and waiting 50 ms, about 20 seconds; it
         * returns even if no callback came, leaving result and code null, and idles once more to
         * run work posted after the callback.
         */
        fun await() = apply { for (i in 0..400) { idle(); if (latch.await(50, TimeUnit.MILLISECONDS)) break }; idle() }
    }

    private lateinit var host: FragmentActivity
    /**
     * The QR writer's bit matrix serves as the black-pixel predicate, so the PNG carries a QR code
     * of hello; lazy, so it is drawn on first use.
     */
    private val qr by lazy { png(QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 240, 240)::get) }
    /**
     * All white, holding no code.
     */
    private val plain by lazy { png { _, _ -> false } }

    @Before fun setUp() {
        // Granted up front; the camera test later denies CAMERA to reach its denied path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun png(black: (Int, Int) -> Boolean): ByteArray {
        val bm = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        // Black where the predicate holds and white elsewhere; PNG is lossless, so the quality of
        // 100 has no effect and the bytes decode back to the same pixels.
        for (x in 0 until 240) for (y in 0 until 240) bm.setPixel(x, y, if (black(x, y)) Color.BLACK else Color.WHITE)
        return ByteArrayOutputStream().also { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * NO_WRAP keeps the base64 on one line, so the data URL has no line breaks.
     */
    private fun url(bytes: ByteArray) = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
    private fun file(bytes: ByteArray) = File.createTempFile("img", ".png").apply { writeBytes(bytes) }
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    // Opens the camera page that the last call started; takes a picture and keeps it, or goes back.
    private fun cameraPage(keep: Boolean) {
        // nextStartedActivity takes the intent off the queue, so it must be the camera launch the
        // caller just made.
        val page = Robolectric.buildActivity(NewCameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val root = page.window.decorView
        if (keep) {
            root.click(R.id._capture)
            // Idles so the captured picture reaches the preview before it is checked.
            idle()
            assertEquals(View.VISIBLE, root.findViewById<View>(R.id._preview).visibility)
            root.click(R.id._ok)
        } else root.click(R.id._back)
    }

    @Test fun photoActionSheet() {
        // Opens the picker and idles so the photo_picker dialog fragment is committed; the !!
        // calls fail if the fragment or its view is missing.
        val sheet = { rec: Rec -> AlbumHelper.picker(host, null, CallbackManager.build(rec)); idle()
            host.supportFragmentManager.findFragmentByTag("photo_picker")!!.view!! }
        val cancel = Rec()
        sheet(cancel).click(R.id._cancel)
        assertEquals("CANCEL", cancel.code)
        val back = Rec()
        sheet(back)
        (host.supportFragmentManager.findFragmentByTag("photo_picker") as DialogFragment).dialog!!.cancel(); idle()
        assertEquals("CANCEL", back.code)

        sheet(Rec()).click(R.id._camera)
        // peek leaves the intent queued for cameraPage.
        assertEquals(NewCameraActivity::class.java.name, shadowOf(host).peekNextStartedActivity().component!!.className)
        // The outcome of backing out here is not checked; the camera test covers its CANCEL.
        cameraPage(false)

        val album = Rec()
        sheet(album).click(R.id._album)
        idle()
        // The album button starts a pick for result, which is answered with a file URI of the QR
        // PNG.
        val pick = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file(qr))))
        // The success result has the shape list[0].img, a path whose bytes must equal those of the
        // picked file.
        val img = (album.await().result as JsonObject)["list"].asJsonArray[0].asJsonObject["img"].asString
        assertTrue(File(img).readBytes().contentEquals(qr))
    }

    @Test fun cameraPage() {
        val back = Rec()
        NewCameraActivity.show(host, false, CallbackManager.build(back))
        cameraPage(false)
        assertEquals("CANCEL", back.code)

        val ok = Rec()
        NewCameraActivity.show(host, false, CallbackManager.build(ok))
        cameraPage(true)
        // The kept picture arrives as a path; FF D8 at its start is the JPEG start-of-image
        // marker.
        val jpeg = File(ok.await().result as String).readBytes()
        assertEquals(0xFF.toByte(), jpeg[0]); assertEquals(0xD8.toByte(), jpeg[1])

        val key = Rec()
        NewCameraActivity.show(host, false, CallbackManager.build(key))
        // The system back key, unlike the back button, is pressed here and must also report
        // CANCEL.
        Robolectric.buildActivity(NewCameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().onBackPressed()
        assertEquals("CANCEL", key.code)

        val denied = Rec()
        // With CAMERA denied, the launch goes through the permission library's PermissionActivity,
        // which is then answered with a denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        NewCameraActivity.show(host, false, CallbackManager.build(denied))
        Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Advances the clock a second so delayed work after the denial runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals("PERMISSION_DENIED", denied.code)
    }

    @Test fun longPressSheet() {
        // early: the code is recognized before the sheet's view exists
        val sheet = { rec: Rec, early: Boolean -> ImageLongPressedActionSheetDialog().initialize(url(qr), CallbackManager.build(rec)).also {
            // Waits up to 200 rounds of 50 ms for the recognition to fill mQRCode before the sheet
            // is shown; once it is filled, the remaining rounds do nothing.
            repeat(200) { _ -> if (early && it.mQRCode.isEmpty()) { Thread.sleep(50); idle() } }
            // Shown with no tag and idled so the fragment's view exists for the !! call.
            it.show(host.supportFragmentManager, null); idle() }.view!! }
        assertEquals(View.VISIBLE, sheet(Rec(), true).findViewById<View>(com.dratavia.fangshanxia.R.id._qrcode).visibility)
        val code = Rec()
        // Shown before recognition ends, so the QR entry must turn visible later; the loop below
        // polls for it for about 10 seconds.
        val view = sheet(code, false)
        val entry = view.findViewById<View>(com.dratavia.fangshanxia.R.id._qrcode)
        for (i in 0..200) { if (entry.visibility == View.VISIBLE) break; Thread.sleep(50); idle() }
        assertEquals(View.VISIBLE, entry.visibility)
        entry.performClick()
        // A click on the entry reports type QRCODE_IMAGE with the decoded text.
        assertEquals("""{"type":"QRCODE_IMAGE","data":"hello"}""", code.result.toString())

        val save = Rec()
        sheet(save, false).click(com.dratavia.fangshanxia.R.id._save)
        // Saving reports a path whose bytes equal the shown image.
        assertTrue(File(save.await().result as String).readBytes().contentEquals(qr))

        val cancel = Rec()
        sheet(cancel, false).click(com.dratavia.fangshanxia.R.id._cancel)
        assertEquals("CANCEL", cancel.code)
        val back = Rec()
        sheet(back, false)
        (host.supportFragmentManager.fragments.last() as DialogFragment).dialog!!.cancel(); idle()
        assertEquals("CANCEL", back.code)
    }

    @Test fun qrCode() {
        // dataUrl succeeds with the decoded text itself, and a picture without a code fails with
        // NOT_FOUND.
        assertEquals("hello", Rec().also { QRCode.dataUrl(url(qr), CallbackManager.build(it)) }.await().result)
        assertEquals("NOT_FOUND", Rec().also { QRCode.dataUrl(url(plain), CallbackManager.build(it)) }.await().code)
        // image takes a file URL and succeeds with an object whose text is the decoded string.
        val image = Rec().also { QRCode.image("file://" + file(qr).path, CallbackManager.build(it)) }.await()
        assertEquals("""{"text":"hello"}""", Gson().toJson(image.result))

        // Camera scans: the camerakit.image property points at the picture file before each scan;
        // the QR picture gives text hello, and the plain one still succeeds, but with text null.
        for ((picture, text) in listOf(qr to "\"hello\"", plain to "null")) {
            System.setProperty("camerakit.image", file(picture).path)
            val scan = Rec()
            QRCode.camera(host, CallbackManager.build(scan))
            cameraPage(true)
            assertEquals("""{"text":$text}""", Gson().toJson(scan.await().result))
        }
        // Cleared so the property does not outlast this test in the same JVM.
        System.clearProperty("camerakit.image")
    }

    companion object {
        /**
         * Runs the main-looper tasks due now without moving the shadow clock.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }
}
