// Stand-in for BackgroundLibrary's DrawableCreator: builds a GradientDrawable from its settings.
package com.noober.background.drawable

import android.graphics.drawable.GradientDrawable

class DrawableCreator {
    class Builder {
        private val drawable = GradientDrawable()
        private var strokeWidth = 0f
        private var strokeColor = 0

        fun setCornersRadius(radius: Float) = apply { drawable.cornerRadius = radius }

        fun setCornersRadius(bottomLeft: Int, bottomRight: Int, topLeft: Int, topRight: Int) = apply {
            drawable.cornerRadii = intArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
                    .map { it.toFloat() }.toFloatArray()
        }

        fun setSolidColor(color: Int) = apply { drawable.setColor(color) }
        fun setStrokeColor(color: Int) = apply { strokeColor = color; drawable.setStroke(strokeWidth.toInt(), color) }
        fun setStrokeWidth(width: Float) = apply { strokeWidth = width; drawable.setStroke(width.toInt(), strokeColor) }
        /**
         * Each build here returns this same drawable, which later setters change; the library
         * creates a new one per build.
         */
        fun build() = drawable
    }
}
