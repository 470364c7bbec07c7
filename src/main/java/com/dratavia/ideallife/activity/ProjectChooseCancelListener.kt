/*
 * Treats the dialog's cancel button as a no-op, through one shared singleton.
 */
package com.dratavia.ideallife.activity

import com.dratavia.module_common_business.view.GTDialog

internal object ProjectChooseCancelListener : GTDialog.OnCancelListener {
    override fun onCancel() {
    }
}
