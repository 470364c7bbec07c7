package com.sollenia.sdk.manager

import android.app.Application
import java.io.File
import java.util.UUID

object SandboxManager {
    // A new file in the app's cache dir; the Application comes from ActivityThread, as no context is passed.
    fun buildNewCacheFilePath(ext: String): String {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        return File(app.cacheDir, UUID.randomUUID().toString() + ext).path
    }
}
