/*
 * Crops a bitmap to its centered square and paints that square as an anti-aliased circle on a new
 * ARGB_8888 bitmap for Picasso, recycling the intermediate bitmaps. The offsets from the last
 * transform also go into the cache key.
 */
package com.zalnevio.goodio.events

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation
import kotlin.math.min

class CircleTransformation : Transformation {

    private var offsetX = 0
    private var offsetY = 0

    override fun transform(source: Bitmap): Bitmap {
        val size: Int = min(source.width, source.height)

        // For a 300x200 source, size is 200, so offsetX is 50 and offsetY is 0.
        offsetX = (source.width - size) / 2
        offsetY = (source.height - size) / 2

        val squaredBitmap = Bitmap.createBitmap(source, offsetX, offsetY, size, size)

        // createBitmap can return the source itself when the crop covers the whole bitmap, so the
        // source is recycled only when a separate copy exists.
        if (squaredBitmap != source) {
            source.recycle()
        }

        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true

        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)

        squaredBitmap.recycle()

        return bitmap
    }

    /**
     * The key reflects the offsets stored by the most recent transform call.
     */
    override fun key(): String {
        return "circle(x=$offsetX,y=$offsetY)"
    }
}
