/*
 * Unpacks an archive on a new thread, entry by entry, overwriting files already in the target. A
 * missing path or target, a bad archive or a write error is answered as ERR_SYSTEM.
 */
package com.sollenia.sdk.util

import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import java.io.File
import java.util.zip.ZipFile
import kotlin.concurrent.thread

// params {"path": zip file, "target": folder}; answers the target folder's path.
object ZipUtil {
    fun unzip(params: JsonObject?, id: Int) {
        thread {
            try {
                val target = File(GsonUtil.getString(params?.get("target")))
                ZipFile(GsonUtil.getString(params?.get("path"))).use { zip ->
                    for (e in zip.entries()) {
                        // An entry a/b.txt under target /t lands at /t/a/b.txt.
                        val f = File(target, e.name)
                        if (e.isDirectory) f.mkdirs() else {
                            // Files can be listed without their folder entries, so each file's
                            // parent folder is created first.
                            f.parentFile.mkdirs()
                            zip.getInputStream(e).use { input -> f.outputStream().use { input.copyTo(it) } }
                        }
                    }
                }
                CallbackManager.success(id, target.path)
            } catch (e: Exception) {
                CallbackManager.errSystem(id, e.toString())
            }
        }
    }
}
