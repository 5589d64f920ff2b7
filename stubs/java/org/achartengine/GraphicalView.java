// Stand-in for AChartEngine's GraphicalView: a plain pie chart view that keeps its series and
// renderer, draws each slice in its SimpleSeriesRenderer's colour, and reports the slice under the
// last touch. The pie is centred in the view with a radius of 0.35 * min(width, height); slices
// run clockwise from 3 o'clock in series order, each spanning 360 * value / total degrees.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
    private static final float RADIUS_FRACTION = 0.35f;

    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    public CategorySeries getSeries() {
        return series;
    }

    public DefaultRenderer getRenderer() {
        return renderer;
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) total += series.getValue(i);
        return total;
    }

    private float radius() {
        return RADIUS_FRACTION * Math.min(getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer.isApplyBackgroundColor()) canvas.drawColor(renderer.getBackgroundColor());
        double total = total();
        int renderers = renderer.getSeriesRendererCount();
        if (total <= 0 || renderers == 0) return;
        float r = radius();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.FILL);
        float start = 0f;
        for (int i = 0; i < series.getItemCount(); i++) {
            float sweep = (float) (360.0 * series.getValue(i) / total);
            paint.setColor(renderer.getSeriesRendererAt(i % renderers).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }
        // A touch that ends here is a click, so the app's OnClickListener runs.
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    /** The slice under the last touch, or null when that touch was off the pie (or none yet). */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (Float.isNaN(touchX)) return null;
        double total = total();
        if (total <= 0) return null;
        double dx = touchX - getWidth() / 2.0;
        double dy = touchY - getHeight() / 2.0;
        if (Math.hypot(dx, dy) > radius()) return null;
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) angle += 360;
        double start = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            double end = start + 360.0 * series.getValue(i) / total;
            if (angle >= start && angle < end) return new SeriesSelection(i, series.getValue(i));
            start = end;
        }
        return null;
    }
}
