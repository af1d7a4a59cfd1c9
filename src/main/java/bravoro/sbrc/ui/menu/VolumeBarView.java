/*
 * Inflates the volume bar layout and finds its seek bar by resource name at runtime, looked up in
 * the context's own package. The view starts as GONE until something else shows it.
 */
package bravoro.sbrc.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.SeekBar;

public final class VolumeBarView  {

    final View view;
    final SeekBar seekBar;

    public VolumeBarView(Context ctx) {
        final Resources res = ctx.getResources();
        final String pkg = ctx.getPackageName();
        view = View.inflate(ctx, res.getIdentifier("bravoro_sbrc_volume_bar", "layout", pkg), null);
        view.setVisibility(View.GONE);
        seekBar = view.findViewById(res.getIdentifier("bravoro_sbrc_volume_bar", "id", pkg));
    }
}
