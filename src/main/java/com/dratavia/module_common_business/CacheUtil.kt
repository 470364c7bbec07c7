package com.dratavia.module_common_business

import java.io.File

/** Strings kept on disk, one file a key. */
class CacheUtil(private val dir: File) {
    fun put(key: String, value: String) = File(dir.apply { mkdirs() }, key).writeText(value)
    fun getAsString(key: String): String? = File(dir, key).takeIf { it.exists() }?.readText()
}
