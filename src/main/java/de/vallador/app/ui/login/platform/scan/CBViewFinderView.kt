/*
 * Draws a barcode-scanner viewfinder on top of the library's ViewfinderView. Each onDraw fills
 * everything outside the framing rectangle with a dark gradient in an offscreen bitmap, blurs it
 * with the RenderScript Toolkit and draws it over the whole view. Inside the frame it draws either
 * the result bitmap or an animated laser line plus recent candidate points. onDraw reads and
 * changes state inherited from ViewfinderView: the shared paint, scannerAlpha and the two point
 * lists.
 */
package de.vallador.app.ui.login.platform.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import com.google.android.renderscript.Toolkit
import com.journeyapps.barcodescanner.ViewfinderView

class CBViewFinderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewfinderView(context, attrs) {

    /**
     * The gradient runs from (0,0) to the view's width and height as read when this property is
     * first used, when the view is drawn.
     */
    private val maskPaint: Paint by lazy { Paint().apply {
        shader = LinearGradient(
            0f, 0f,
            width.toFloat(), height.toFloat(),
            Color.parseColor("#99000000"),
            Color.parseColor("#B3000000"),
            Shader.TileMode.REPEAT,
        )
    } }

    private val bitmapPaint = Paint()

    public override fun onDraw(canvas: Canvas) {
        // refreshSizes must run first, because framingRect and previewSize are checked right after
        // it.
        refreshSizes()
        // Nothing is drawn, not even the mask, until both the frame and the preview size are
        // known.
        if (framingRect == null || previewSize == null) {
            return
        }
        val frame = framingRect
        val previewSize = previewSize
        val width = width
        val height = height

        // Every frame builds the mask from scratch: exterior path, then a full-size bitmap, then a
        // blur with radius 10, so the frame's edges fade softly instead of cutting sharply.
        val exterior = createExteriorPath(frame, width, height)
        val bitmap = getPathBitmap(exterior, width, height)
        val blurBitmap = Toolkit.blur(bitmap, 10)
        val destinationRect = Rect(0, 0, width, height)
        // A null source rectangle takes the whole bitmap, and it is the same size as
        // destinationRect, so it maps one to one.
        canvas.drawBitmap(blurBitmap, null, destinationRect, bitmapPaint)
        if (this.resultBitmap != null) {
            // Draw the semi-transparent result bitmap over the scanning rectangle
            paint.alpha = 160
            // An alpha of 160 out of 255 lets the camera image show through the frozen result.
            canvas.drawBitmap(resultBitmap, null, frame, paint)
        } else {
            if (laserVisibility) {
                paint.color = laserColor
                // The alpha steps through SCANNER_ALPHA by one index per frame and wraps back to 0
                // after the last entry, so the laser pulses.
                paint.alpha = ViewfinderView.SCANNER_ALPHA[scannerAlpha]
                scannerAlpha = (scannerAlpha + 1) % ViewfinderView.SCANNER_ALPHA.size
                // For a frame with top 100 and height 200, middle is 200 and the laser covers rows
                // 199 to 202.
                val middle = frame.height() / 2 + frame.top
                canvas.drawRect(
                    (frame.left + 2).toFloat(),
                    (middle - 1).toFloat(),
                    (frame.right - 1).toFloat(),
                    (middle + 2).toFloat(),
                    paint
                )
            }
            // Candidate points come in preview coordinates and are scaled to view coordinates.
            // With width 1080 and a preview width of 720, scaleX is 1.5, so x = 100 is drawn at
            // 150, with the fraction cut off by toInt.
            val scaleX = width / previewSize.width.toFloat()
            val scaleY = height / previewSize.height.toFloat()

            if (lastPossibleResultPoints.isNotEmpty()) {
                paint.alpha = 80
                paint.color = resultPointColor
                for (point in lastPossibleResultPoints) {
                    canvas.drawCircle(
                        (point.x * scaleX).toInt().toFloat(),
                        (point.y * scaleY).toInt().toFloat(),
                        3f,
                        paint
                    )
                }
                // Old points stay faded for exactly one frame.
                lastPossibleResultPoints.clear()
            }
            if (possibleResultPoints.isNotEmpty()) {
                paint.alpha = 160
                paint.color = resultPointColor
                for (point in possibleResultPoints) {
                    canvas.drawCircle(
                        (point.x * scaleX).toInt().toFloat(),
                        (point.y * scaleY).toInt().toFloat(),
                        6f,
                        paint
                    )
                }
                // Swap the lists so the current points are drawn faded on the next frame
                val currentPoints = possibleResultPoints
                // After the swap the just-drawn points become the faded set. The list that was
                // already emptied above becomes the live list and is cleared again.
                possibleResultPoints = lastPossibleResultPoints
                lastPossibleResultPoints = currentPoints
                possibleResultPoints.clear()
            }

            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(
                80L,
                frame.left - 6,
                frame.top - 6,
                frame.right + 6,
                frame.bottom + 6
            )
        }
    }

    /**
     * Builds four rectangles that together cover everything outside the frame. The bottom edge
     * uses frame.bottom + 1, so the frame's last row stays clear. For a 1000x1600 view and a frame
     * of (200,400,800,1000), the uncovered hole is x 200–800, y 400–1001.
     */
    private fun createExteriorPath(frame: Rect, width: Int, height: Int): Path {
        return Path().apply {
            // top
            addRect(
                0f, 0f,
                width.toFloat(),
                frame.top.toFloat(),
                Path.Direction.CW,
            )
            // right
            addRect(
                frame.right.toFloat(), frame.top.toFloat(),
                width.toFloat(),
                (frame.bottom + 1).toFloat(),
                Path.Direction.CW,
            )
            // bottom
            addRect(
                0f, (frame.bottom + 1).toFloat(),
                width.toFloat(),
                height.toFloat(),
                Path.Direction.CW,
            )
            // left
            addRect(
                0f, frame.top.toFloat(),
                frame.left.toFloat(),
                (frame.bottom + 1).toFloat(),
                Path.Direction.CW,
            )
        }
    }

    /**
     * The bitmap starts fully transparent, so only the path area carries the gradient. The first
     * call here also creates maskPaint's gradient from the current size.
     */
    private fun getPathBitmap(path: Path, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPath(path, maskPaint)
        return bitmap
    }
}
