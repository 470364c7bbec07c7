package com.sollenia.sdk.manager

import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.UUID

object SandboxManager {
    // A new file in the app's cache dir.
    fun buildNewCacheFilePath(ext: String) = File(Utils.getApp().cacheDir, UUID.randomUUID().toString() + ext).path
}
