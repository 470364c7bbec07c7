/*
 * Headless activity: reads the recognition type and callback id, opens the QR camera for
 * QRCODE_CAMERA or fails the callback with ERR_TYPE, then finishes at once.
 */
package com.dratavia.ideallife.ai

import android.app.Activity
import android.os.Bundle
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.qrcode.QRCode

/** AI recognition page: runs the recognition of EXTRA_TYPE and answers EXTRA_CALLBACK_ID. */
class AiActivity : Activity() {
    companion object {
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 when the extra is missing.
        val id = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
        if (intent.getStringExtra(EXTRA_TYPE) == "QRCODE_CAMERA") QRCode.camera(this, id)
        else CallbackManager.fail(id, "ERR_TYPE", "unsupported type")
        finish()
    }
}
