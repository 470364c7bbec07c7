/*
 * Cancelling the privacy dialog ends the whole process at once with exit status 0.
 */
package com.dratavia.ideallife.activity

import com.dratavia.ideallife.view.PrivacyDialog

internal object PrivacyCancelListener : PrivacyDialog.OnCancelListener {
    override fun onCancel() {
        System.exit(0)
    }
}
