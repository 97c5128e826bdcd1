/*
 * Draws a circular progress ring itself instead of through child views: a filled oval, a full
 * background ring, and a foreground arc for the current percentage. The init block sets paint
 * colors and stroke width from styled attributes, and onMeasure fits layoutRect to the view's
 * size. setProgress changes currentProgress either immediately or through a ValueAnimator, and
 * every assignment to it schedules a redraw.
 */
package com.qualadex.android.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.qualadex.android.R

class ProgressRing @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(
    context, attrs
) {
    /**
     * postInvalidate in the setter means each animation frame, or any direct assignment, triggers
     * a redraw from any thread.
     */
    private var currentProgress = 0f
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * All four paints share the same anti-alias, dither and filter flags and start with the STROKE
     * style. The init block adjusts them afterwards.
     */
    private val ringForegroundPaint = createPaint()
    private val ringBackgroundPaint = createPaint()
    private val disabledRingBackgroundPaint = createPaint()
    private val fillPaint = createPaint()
    private val layoutRect = RectF()
    /**
     * This is a var because a stroke attribute in init may replace the dimension-resource default.
     */
    private var strokeWidth =
        resources.getDimensionPixelSize(R.dimen.progress_circle_stroke_width).toFloat()
    private var progressAnimator: ValueAnimator? = null

    private fun createPaint(): Paint {
        val paint = Paint(
            Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        paint.style = Paint.Style.STROKE
        return paint
    }

    /**
     * Progress is a percentage, and 25 maps to 90 degrees.
     */
    private fun getDegrees(progress: Float): Float {
        return (progress / 100 * 360)
    }

    /**
     * This runs only because init calls setWillNotDraw(false), which FrameLayout needs before it
     * will draw itself.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawOval(layoutRect, fillPaint)
        if (isEnabled) {
            canvas.drawArc(layoutRect, 0f, 360f, false, ringBackgroundPaint)
            // Starting at -90 degrees puts the arc's origin at the top, and a positive sweep goes
            // clockwise.
            canvas.drawArc(
                layoutRect, -90f, getDegrees(currentProgress), false, ringForegroundPaint
            )
        } else {
            // A disabled ring shows only the full background circle in the disabled color, with no
            // progress arc.
            canvas.drawArc(layoutRect, 0f, 360f, false, disabledRingBackgroundPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The sizes come straight from the measure specs rather than the measured dimensions.
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val halfRingStrokeWidth = strokeWidth / 2
        // The rect is inset by half the stroke so the centered stroke stays inside the view. For
        // example, width 100 and stroke 8 give 4 to 96.
        layoutRect[halfRingStrokeWidth, halfRingStrokeWidth, width - halfRingStrokeWidth] =
            height - halfRingStrokeWidth
    }

    @JvmOverloads
    fun setProgress(progress: Float, animate: Boolean = true) {
        // A running animator is cancelled, so only the latest call writes the progress.
        progressAnimator?.cancel()
        if (animate) {
            // Each call starts from the currently shown value, so a new target continues from
            // mid-animation.
            progressAnimator = ValueAnimator.ofFloat(currentProgress, progress).apply {
                addUpdateListener { animation ->
                    currentProgress = animation.animatedValue as Float
                }
                interpolator = LinearInterpolator()
                // This uses the same duration resource as PerformanceStatsView's animator set.
                duration = resources.getInteger(R.integer.progress_animation_duration).toLong()
                start()
            }
        } else {
            currentProgress = progress
        }
    }

    /**
     * This block is placed after the property initializers so the paints and strokeWidth already
     * exist when it runs.
     */
    init {
        // Without attributes, the paints keep Paint's default color and only the stroke width is
        // applied.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressRing, 0, 0)
            ringBackgroundPaint.color = typedArray.getColor(
                R.styleable.ProgressRing_background_ring_color,
                context.getColor(R.color.primary_10_transparent)
            )
            ringForegroundPaint.color = typedArray.getColor(
                R.styleable.ProgressRing_foreground_ring_color, context.getColor(R.color.primary)
            )
            disabledRingBackgroundPaint.color = typedArray.getColor(
                R.styleable.ProgressRing_disabled_background_ring_color,
                context.getColor(R.color.mastery_grey_light)
            )
            fillPaint.color = typedArray.getColor(
                R.styleable.ProgressRing_background_fill_color, Color.TRANSPARENT
            )
            strokeWidth = typedArray.getDimensionPixelSize(
                R.styleable.ProgressRing_stroke, strokeWidth.toInt()
            ).toFloat()
            // The typed array is recycled once all values have been read.
            typedArray.recycle()
        }
        ringBackgroundPaint.strokeWidth = strokeWidth
        // Only the foreground arc gets rounded ends.
        ringForegroundPaint.strokeCap = Paint.Cap.ROUND
        ringForegroundPaint.strokeWidth = strokeWidth
        disabledRingBackgroundPaint.strokeWidth = strokeWidth
        // FILL_AND_STROKE with the ring's stroke width extends the fill out to the ring's outer
        // edge.
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.strokeWidth = strokeWidth
        setWillNotDraw(false)
    }
}
