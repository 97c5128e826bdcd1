/*
 * Stand-in for MPAndroidChart's BarChart (not the real library), written for this app's callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Set;
import java.util.TreeSet;

/**
 * A bar chart drawn straight onto its canvas: y-axis labels and grid lines, bars scaled to the
 * y axis of their data set, limit lines, x labels from the x axis' formatter (one per entry x)
 * and the marker over each highlighted bar. A tap, or a drag when highlight-per-drag is on,
 * highlights the bar under the finger. Sizes set on the chart and its components (offsets, line
 * widths) are in dp. Legend, description and pinch zoom are kept as settings only.
 */
public class BarChart extends ViewGroup {

    private static final float TEXT_SIZE_DP = 10f;
    private static final float VALUE_GAP_DP = 4f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;
    private final int touchSlop;

    private BarData data;
    private IMarker marker;
    private OnChartValueSelectedListener listener;
    private Highlight[] highlights;
    private boolean fitBars;
    private boolean drawValueAboveBar = true;
    private boolean pinchZoom;
    private boolean highlightPerDrag = true;
    private float minOffset = 15f;
    private float extraTopOffset;
    private float extraBottomOffset;

    // Shown x range, worked out by layoutContent.
    private float xMin;
    private float xMax;

    private float downX;
    private float downY;
    private boolean dragging;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isFitBarsEnabled() {
        return fitBars;
    }

    /** When on, the x range reaches out half a bar width so the outer bars are whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDrag;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public float getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(float minOffset) {
        this.minOffset = minOffset;
    }

    public float getExtraTopOffset() {
        return extraTopOffset;
    }

    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public float getExtraBottomOffset() {
        return extraBottomOffset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    /** Highlights the entry at x in the given data set, or clears the highlight if none is there. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        BarDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        BarEntry e = set == null ? null : set.getEntryForXValue(x);
        select(e == null ? null : new Highlight(x, e.getY(), dataSetIndex), callListener);
    }

    /** Sets the highlights, or clears them for null or empty; the listener is not called. */
    public void highlightValues(Highlight[] highs) {
        highlights = highs == null || highs.length == 0 ? null : highs.clone();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The chart has no child views.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text in
        // the middle of the chart.
        if (data == null) {
            return;
        }
        layoutContent();
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        drawBars(canvas);
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        drawHighlights(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && highlightPerDrag) {
                    Highlight h = highlightAt(event.getX());
                    if (h != null && !isOnlyHighlight(h)) {
                        select(h, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A tap on the bar that is already highlighted highlights it again here,
                    // whereas in MPAndroidChart such a tap clears the highlight and calls
                    // onNothingSelected.
                    select(highlightAt(event.getX()), true);
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Highlights h alone (or nothing for null or a missing entry) and tells the listener. */
    private void select(Highlight h, boolean callListener) {
        Entry e = h == null ? null : entryFor(h);
        highlights = e == null ? null : new Highlight[] {h};
        invalidate();
        if (callListener && listener != null) {
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, h);
            }
        }
    }

    private BarEntry entryFor(Highlight h) {
        BarDataSet set = data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXValue(h.getX());
    }

    private boolean isOnlyHighlight(Highlight h) {
        return highlights != null && highlights.length == 1
                && highlights[0].getDataSetIndex() == h.getDataSetIndex() && highlights[0].getX() == h.getX();
    }

    private boolean isHighlighted(int dataSetIndex, Entry e) {
        if (highlights != null) {
            for (Highlight h : highlights) {
                if (h.getDataSetIndex() == dataSetIndex && h.getX() == e.getX()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The bar whose column holds the pixel x, or null. */
    private Highlight highlightAt(float px) {
        // Only a pixel inside a bar's own column counts here, whereas MPAndroidChart picks the
        // nearest bar within its maximum highlight distance, so a tap in the gap between bars
        // still selects one there.
        layoutContent();
        float half = data.getBarWidth() / 2f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (BarEntry e : data.getDataSetByIndex(i).getValues()) {
                if (px >= xPx(e.getX() - half) && px <= xPx(e.getX() + half)) {
                    return new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return null;
    }

    /** Works out the axis ranges, the content rectangle and the shown x range. */
    private void layoutContent() {
        axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
        axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
        textStyle(xAxis);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float xLabels = xAxis.isEnabled() ? fm.descent - fm.ascent + dp(xAxis.getYOffset()) : 0f;
        boolean top = labelsOnTop();
        float min = dp(minOffset);
        content.set(min + yAxisWidth(axisLeft), min + dp(extraTopOffset) + (top ? xLabels : 0f),
                getWidth() - min - yAxisWidth(axisRight),
                getHeight() - min - dp(extraBottomOffset) - (top ? 0f : xLabels));
        float half = fitBars ? data.getBarWidth() / 2f : 0f;
        xMin = data.getXMin() - half - xAxis.getSpaceMin();
        xMax = data.getXMax() + half + xAxis.getSpaceMax();
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
    }

    private boolean labelsOnTop() {
        XAxis.XAxisPosition position = xAxis.getPosition();
        return position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE;
    }

    private float yAxisWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        textStyle(axis);
        float width = 0f;
        for (float v : yLabels(axis)) {
            width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return width + 2f * dp(axis.getXOffset());
    }

    /**
     * Label values for a y axis: a round step (1, 2 or 5 times a power of ten, at least the
     * granularity) giving about labelCount steps over the range.
     */
    private float[] yLabels(YAxis axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        double step = (max - min) / (double) Math.max(1, axis.getLabelCount());
        if (!(step > 0) || Double.isInfinite(step)) {
            return new float[] {min};
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double ratio = step / magnitude;
        step = (ratio <= 1 ? 1 : ratio <= 2 ? 2 : ratio <= 5 ? 5 : 10) * magnitude;
        if (axis.isGranularityEnabled()) {
            step = Math.max(step, axis.getGranularity());
        }
        double first = Math.ceil(min / step) * step;
        int count = Math.max(0, (int) Math.floor((max - first) / step + 1e-6) + 1);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] values = yLabels(axis);
        if (axis.isDrawGridLinesEnabled()) {
            lineStyle(axis.getGridColor(), axis.getGridLineWidth());
            for (float v : values) {
                float y = yPx(axis, v);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            lineStyle(Color.GRAY, 1f);
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        textStyle(axis);
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = left ? content.left - dp(axis.getXOffset()) : content.right + dp(axis.getXOffset());
        for (float v : values) {
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x,
                    yPx(axis, v) - (fm.ascent + fm.descent) / 2f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        Set<Float> xs = new TreeSet<>();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                xs.add(e.getX());
            }
        }
        boolean top = labelsOnTop();
        if (xAxis.isDrawGridLinesEnabled()) {
            lineStyle(xAxis.getGridColor(), xAxis.getGridLineWidth());
            for (float x : xs) {
                canvas.drawLine(xPx(x), content.top, xPx(x), content.bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            lineStyle(Color.GRAY, 1f);
            float y = top ? content.top : content.bottom;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        textStyle(xAxis);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = top ? content.top - dp(xAxis.getYOffset()) - fm.descent
                : content.bottom + dp(xAxis.getYOffset()) - fm.ascent;
        // Labels go at each entry's x here, whereas MPAndroidChart spaces x labels by the axis'
        // label count and granularity, so its labels need not line up with the entries.
        for (float x : xs) {
            String label = xAxis.getValueFormatter().getFormattedValue(x);
            if (label != null && !label.isEmpty()) {
                canvas.drawText(label, xPx(x), baseline, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawBars(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        int saved = canvas.save();
        canvas.clipRect(content);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            for (BarEntry e : set.getValues()) {
                // The highlighted bar is filled with the highlight colour outright, whereas
                // MPAndroidChart draws the bar in its own colour from the set's colour list and
                // lays the highlight colour over it with the set's highlight alpha.
                paint.setColor(isHighlighted(i, e) ? set.getHighLightColor() : set.getColor());
                canvas.drawRect(xPx(e.getX() - half), yPx(axis, Math.max(e.getY(), 0f)),
                        xPx(e.getX() + half), yPx(axis, Math.min(e.getY(), 0f)), paint);
            }
        }
        canvas.restoreToCount(saved);

        paint.setColor(Color.BLACK);
        paint.setTypeface(null);
        paint.setTextSize(dp(TEXT_SIZE_DP));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            for (BarEntry e : set.getValues()) {
                // A negative value's text is placed from the zero line here, whereas
                // MPAndroidChart places it at the bar's lower end.
                float top = yPx(axisOf(set), Math.max(e.getY(), 0f));
                float y = drawValueAboveBar ? top - dp(VALUE_GAP_DP) - fm.descent : top + dp(VALUE_GAP_DP) - fm.ascent;
                // Values always use this chart's default formatter, black text and a 10 dp size,
                // whereas MPAndroidChart takes the formatter, text colour and text size from each
                // data set.
                canvas.drawText(valueFormatter.getFormattedValue(e.getY()), xPx(e.getX()), y, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        int saved = canvas.save();
        canvas.clipRect(content);
        for (LimitLine line : axis.getLimitLines()) {
            lineStyle(line.getLineColor(), line.getLineWidth());
            float y = yPx(axis, line.getLimit());
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        canvas.restoreToCount(saved);
    }

    /** Sets each highlight's draw point (top centre of its bar) and draws the marker there. */
    private void drawHighlights(Canvas canvas) {
        if (highlights == null) {
            return;
        }
        for (Highlight h : highlights) {
            BarEntry e = entryFor(h);
            if (e == null) {
                continue;
            }
            YAxis axis = axisOf(data.getDataSetByIndex(h.getDataSetIndex()));
            float y = Math.min(content.bottom, Math.max(content.top, yPx(axis, e.getY())));
            h.setDraw(xPx(e.getX()), y);
            if (marker != null) {
                marker.refreshContent(e, h);
                marker.draw(canvas, h.getDrawX(), h.getDrawY());
            }
        }
    }

    private YAxis axisOf(BarDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    private float xPx(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float yPx(YAxis axis, float y) {
        float min = axis.getAxisMinimum();
        return content.bottom - (y - min) / (axis.getAxisMaximum() - min) * content.height();
    }

    private float dp(float value) {
        return value * density;
    }

    private void textStyle(ComponentBase component) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(component.getTextColor());
        paint.setTypeface(component.getTypeface());
        paint.setTextSize(dp(TEXT_SIZE_DP));
    }

    private void lineStyle(int color, float widthDp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(dp(widthDp));
    }
}
