/*
 * Draws a thin, translucent white curve that bulges toward the left or right, depending on a
 * styled attribute. The side is read once in the constructor. onSizeChanged rebuilds the curve for
 * the new size, and onDraw strokes the cached path.
 */
package bravoro.sbrc.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import bravoro.sbrc.R;
import bravoro.sbrc.Side;

public class ArcView extends View {
    /**
     * Empty until the first size change, so any draw before layout paints nothing.
     */
    private Path path = new Path();
    private final Paint paint;
    private final Side side;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcView, 0, 0);
        try {
            // 0 selects the left side, any other value the right side
            this.side = array.getInteger(R.styleable.ArcView_bravoro_sbrc_arc_view_side, 0) == 0 ? Side.kLeft : Side.kRight;
        } finally {
            array.recycle();
        }

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1.0f);
        // Alpha 0x33 (51 of 255) over white gives white at about 20% opacity.
        p.setColor((0x33 << 24) | 0xFFFFFF);
        paint = p;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Path p = new Path();
        switch (side) {
            case kLeft:
                p.moveTo(0, 0);
                // A quadratic curve's midpoint is (P0 + 2C + P2) / 4, so a control x of 2w-1 puts
                // the curve's mid-height point at x = (0 + 4w - 2 + 0) / 4 = w - 0.5, just
                // touching the right edge.
                p.quadTo(2*w-1, 0.5f*h, 0, h);
                break;
            case kRight:
                p.moveTo(w, 0);
                // This mirrors the left case: a control x of -w gives a midpoint x of (w - 2w + w)
                // / 4 = 0, touching the left edge.
                p.quadTo(-w, 0.5f*h, w, h);
                break;
        }
        path = p;
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
