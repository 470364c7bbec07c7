/*
 * Runs the launcher screen under Robolectric and dumps it. The backend starts once per class, the
 * launcher activity is found by a MAIN/LAUNCHER query and set up, and its visible view tree is
 * printed and drawn into one bitmap. main runs the same test through JUnit and exits with 0 on
 * success, 1 otherwise.
 */
package com.dratavia.ideallife

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratavia.backend.Backend
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app under Robolectric, its host here: the stand-in backend, then the launcher activity; prints what the
 * screen holds and writes target/screenshot.png. Run: mvn -q test -Dtest=Launcher (surefire's name patterns skip it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            System.setProperty("gt.server", Backend.start())
        }

        @JvmStatic
        fun main(args: Array<String>) {
            System.exit(if (JUnitCore.runClasses(Launcher::class.java).wasSuccessful()) 0 else 1)
        }
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Takes the first match; with no match, the index throws.
        val main = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)[0]
        val activity = Robolectric.buildActivity(Class.forName(main.activityInfo.name) as Class<android.app.Activity>).setup().get()
        // Runs tasks queued on the main looper during start-up, so late layouts and dialogs are on
        // screen before capture.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        // createBitmap rejects a width or height of 0, which an unmeasured window would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The activity's window, then the dialog shown over it (the privacy dialog on a first start), centred.
        for (view in listOfNotNull(root, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)) {
            print(view, "")
            canvas.save()
            // Centres each view on the root: a 600x400 dialog on a 720x1280 root is drawn at (60,
            // 440), and the root itself at (0, 0).
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }

    private fun print(view: View, indent: String) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // TextViews add their text in quotes, e.g. TextView "OK", and each level indents two more
        // spaces.
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
