// Stand-in for utilcode's FileIOUtils: writes bytes to a file through a FileChannel.
package com.blankj.utilcode.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

object FileIOUtils {
    fun writeFileFromBytesByChannel(file: File, bytes: ByteArray, isForce: Boolean): Boolean = try {
        file.parentFile?.mkdirs()
        FileOutputStream(file).channel.use {
            it.write(ByteBuffer.wrap(bytes))
            if (isForce) it.force(true)
        }
        true
    } catch (e: IOException) {
        false
    }
}
