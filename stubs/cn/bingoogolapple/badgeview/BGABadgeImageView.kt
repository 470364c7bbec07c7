// Stand-in for BGABadgeView (cn.bingoogolapple.badgeview): an ImageView that draws a text badge at its top right corner.
package cn.bingoogolapple.badgeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView

class BGABadgeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var badge: String? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun showTextBadge(text: String) {
        badge = text
        invalidate()
    }

    fun hiddenBadge() {
        badge = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = badge ?: return
        // Size and colours are fixed in this stub and attrs are not read; the library takes them
        // from its badge_* attributes.
        paint.textSize = 9 * resources.displayMetrics.scaledDensity
        val r = Math.max(paint.measureText(text), paint.textSize) / 2 + 2 * resources.displayMetrics.density
        paint.color = Color.RED
        canvas.drawCircle(width - r, r, r, paint)
        paint.color = Color.WHITE
        canvas.drawText(text, width - r, r + paint.textSize / 3, paint)
    }
}
