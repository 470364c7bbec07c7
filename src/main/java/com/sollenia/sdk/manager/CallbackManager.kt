/*
 * Routes asynchronous results back by integer id. build stores a Callback and returns its id,
 * which callers pass along. success and the fail variants remove the entry as they call it, so a
 * repeated or unknown id does nothing. The concurrent map and atomic counter let other threads
 * answer.
 */
package com.sollenia.sdk.manager

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

// Registry of pending answers: an id answers once (success/fail), progress any number of times.
object CallbackManager {
    interface Callback {
        fun onSuccess(result: Any?)
        fun onFailed(code: String, message: String) {}
        fun onProgress(progress: Int, code: String, message: String) {}
    }

    private val ids = AtomicInteger()
    private val callbacks = ConcurrentHashMap<Int, Callback>()

    /**
     * Ids count up from 1.
     */
    @JvmStatic fun build(cb: Callback): Int = ids.incrementAndGet().also { callbacks[it] = cb }
    @JvmStatic fun success(id: Int, result: Any?) { callbacks.remove(id)?.onSuccess(result) }
    @JvmStatic fun fail(id: Int, code: String, message: String) { callbacks.remove(id)?.onFailed(code, message) }
    @JvmStatic fun fail(id: Int) = fail(id, "FAIL", "失败")
    @JvmStatic fun errSystem(id: Int, message: String) = fail(id, "ERR_SYSTEM", message)
    @JvmStatic fun cancel(id: Int) = fail(id, "CANCEL", "用户取消")
    @JvmStatic fun progress(id: Int, progress: Int, code: String, message: String) { callbacks[id]?.onProgress(progress, code, message) }
}
