/*
 * Draws a focus drawable cut to the shape of a bitmap mask. Each frame the focus drawable is
 * painted into an offscreen bitmap, and the mask is then drawn over it with DST_IN, so only pixels
 * where the mask is opaque remain. The result is drawn at the view's origin. The mask's intrinsic
 * size fixes the offscreen bitmap's size. In the layout editor no resources are loaded and the
 * view just fills with yellow.
 */
package bravoro.sbrc.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public final class MenuFocusView extends View {
    private Drawable maskDrawable;
    private Drawable focusDrawable;

    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    public MenuFocusView(Context context) {
        super(context);
        initDrawables();
    }

    public MenuFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public MenuFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {
        if (isInEditMode()) return;

        final Resources resources = getResources();
        final String packageName = getContext().getPackageName();
        final int focusId = resources.getIdentifier("bravoro_sbrc_menu_focus_dot", "drawable", packageName);
        final int maskId = resources.getIdentifier("bravoro_sbrc_menu_focus_mask", "drawable", packageName);
        final Drawable focus = resources.getDrawable(focusId);
        final BitmapDrawable mask = (BitmapDrawable)resources.getDrawable(maskId);
        final int w = mask.getIntrinsicWidth(), h = mask.getIntrinsicHeight();
        mask.setBounds(0, 0, w, h);
        // DST_IN keeps the pixels already drawn, scaled by the mask's alpha. That is why the mask
        // must be drawn after the focus drawable.
        mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        focusDrawable = focus;
        maskDrawable = mask;

        // Allocated once per view. ARGB_8888 keeps the alpha channel that DST_IN relies on.
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    @Override protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            canvas.drawColor(Color.YELLOW);
            return;
        }

        final int left = getLeft(), top = getTop(), w = getWidth(), h = getHeight();
        final Canvas maskCanvas = this.maskCanvas;

        // CLEAR wipes the previous frame to full transparency; drawing a transparent colour in the
        // default blend mode would leave the old pixels in place.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The translation cancels the parent-coordinate bounds, so the focus drawable lands at the
        // bitmap origin at this view's size. Translating back restores the canvas before the mask
        // is drawn at 0,0.
        maskCanvas.translate(-left, -top);
        focusDrawable.setBounds(left, top, left+w, top+h);
        focusDrawable.draw(maskCanvas);
        maskCanvas.translate(left, top);
        maskDrawable.draw(maskCanvas);

        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }
}
