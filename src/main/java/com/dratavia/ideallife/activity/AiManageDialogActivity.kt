/*
 * Closes itself as the assistant's bus events arrive: begin and input show the listening tip, a
 * result opens its cell and finishes at once, and completed shows the done tip, then finishes 1500
 * ms later.
 */
package com.dratavia.ideallife.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import io.reactivex.disposables.Disposable

/** The assistant's dialog: follows the commonai_* events and opens the cell the spoken intent leads to. */
class AiManageDialogActivity : Activity() {
    private var events: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity_ai_dialog)
        val tip = findViewById<TextView>(R.id.txt_home_ai_tip)
        // Other event types are ignored.
        events = RxBusHelper.toObservable(BaseEvent::class.java).subscribe {
            when (it.type) {
                "commonai_begin", "commonai_input" -> tip.setText(R.string.home_ai_listening)
                "commonai_result" -> {
                    // params["result"] must hold a CellWidgetEntity, or the cast throws inside the
                    // subscriber.
                    CommonBusinessUtils.goLink(this, it.params["result"] as MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity)
                    finish()
                }
                "commonai_completed" -> {
                    tip.setText(R.string.home_ai_done)
                    tip.postDelayed({ finish() }, 1500)
                }
            }
        }
    }

    override fun onDestroy() {
        // Disposed here so no event reaches tip or calls finish after the activity is gone.
        events?.dispose()
        super.onDestroy()
    }
}
