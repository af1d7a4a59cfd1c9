/*
 * Serialises menu and volume updates through one Handler. Callers post messages to set a column's
 * menu, move focus, hide the columns, or show and adjust a volume bar, and handleMessage applies
 * them in queue order. The handler owns the left and right MenuColumns and the volume bar, all
 * added to one container. Setting a menu swaps in built menus for some kinds, rebuilds items once
 * layout sizes are known, and fades the column in. Hiding fades the columns out and updates the
 * focused item's checked state. Volume changes batch a pending delta, write it to the music stream
 * through the service host's AudioManager, and release the host when the bar hides.
 */
package bravoro.sbrc.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import bravoro.sbrc.CustomizedRightMenuBuilder;
import bravoro.sbrc.ItemSelector;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.Side;
import bravoro.sbrc.client.RemoteKey;
import bravoro.sbrc.miniservices.ServiceHost;

import java.lang.reflect.InvocationTargetException;

public final class MenuHandler extends Handler {
    static final int MSG_SET = 2;
    static final int MSG_HIDE = 4;
    static final int MSG_MOVE = 5;
    public static final int MSG_VOLUME_SHOW = 9;
    static final int MSG_VOLUME_DELTA = 10;
    static final int MSG_VOLUME_HIDE = 11;
    static final int MSG_VOLUME_FLUSH = 12;

    /**
     * MSG_SET looks up columns[side.ordinal()], so this order must follow Side's declaration
     * order.
     */
    final MenuColumn[] columns;
    /**
     * The screen size divided by 910 and 288; for example, a 1820-pixel-wide screen gives unitX =
     * 2.0.
     */
    final float unitX, unitY;
    float offsetX = 0, offsetY = 0;
    public ServiceHost volumeService = null;
    private final FrameLayout container;
    private final VolumeBarView volumeBar;
    /**
     * -1 means no level is known yet. With a stream maximum of 2 or more, the first
     * applyVolumeDelta replaces it with the system level, because the gap is then at least 1 ≥
     * 1.5/max.
     */
    private float volumeLevel = -1.0f;
    /**
     * Deltas accumulate here until the queued MSG_VOLUME_DELTA consumes them.
     */
    public int pendingVolumeDelta = 0;

    public MenuHandler(Context context, FrameLayout container, int[] screenDimension) {
        this.container = container;
        this.columns = new MenuColumn[]{
                new MenuColumn(context, Side.kLeft),
                new MenuColumn(context, Side.kRight)
        };
        this.volumeBar = new VolumeBarView(context);

        this.unitX = screenDimension[0] * (1.0f / 910.0f);
        this.unitY = screenDimension[1] * (1.0f / 288.0f);

        for (MenuColumn c : columns) {
            container.addView(c.container);
        }
        container.addView(volumeBar.view);
    }

    public final void setMenuForSide(Side side, RightMenu menu, String packageName) {
        final Pair<RightMenu, String> p = Pair.create(menu, packageName);
        // The menu and its resource package travel together in one message, with the side's
        // ordinal in arg1.
        sendMessage(obtainMessage(MSG_SET, side.ordinal(), 0, p));
    }

    public final void addVolumeDelta(int delta) {
        final Message msg = obtainMessage(MSG_VOLUME_DELTA);
        // Coalesces updates: the earlier delta message and any scheduled hide are removed. Several
        // quick calls therefore apply their summed delta in one message, and the bar stays up.
        pendingVolumeDelta += delta;
        removeMessages(MSG_VOLUME_HIDE);
        removeMessages(MSG_VOLUME_DELTA);
        sendMessage(msg);
    }

    public final void scheduleHide() {
        sendMessageDelayed(obtainMessage(MSG_VOLUME_HIDE), 500);
    }

    @SuppressWarnings("unchecked") @Override public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET: {
                final int side = msg.arg1;
                final Pair<RightMenu, String> p = (Pair<RightMenu, String>)msg.obj;
                final MenuColumn column = columns[side];
                final RightMenu menu = p.first;
                final String rsrcPackage = p.second;
                // Compared by reference, so a distinct but equal menu still rebuilds. A null
                // package, given or stored, fails equals and also rebuilds.
                if (column.currentMenu != menu || column.resourcePackage == null
                        || !column.resourcePackage.equals(rsrcPackage)) {
                    // Kinds 5, 1 and 4 are replaced by menus built from this app's drawables with
                    // fixed keys. Any other kind is displayed as given.
                    column.currentMenu = menu;
                    final String packageName = column.packageName;
                    final Resources resources = column.resources;
                    RightMenu rm = menu;
                    switch (menu.kind) {
                        case 5: {
                            CustomizedRightMenuBuilder builder = RightMenu.newBuilder();
                            final int sourceItem = resources.getIdentifier("bravoro_sbrc_menu_source_item", "drawable", packageName);
                            final int homeItem = resources.getIdentifier("bravoro_sbrc_menu_home_item", "drawable", packageName);
                            final int backItem = resources.getIdentifier("bravoro_sbrc_menu_back_item", "drawable", packageName);
                            final int volumeItem = resources.getIdentifier("bravoro_sbrc_menu_volume_item", "drawable", packageName);
                            builder = builder.addDrawableItem(sourceItem, 1.0f);
                            builder = builder.addDrawableItem(homeItem, 2.0f);
                            builder = builder.addDrawableItem(backItem, 2.0f);
                            builder = builder.addDrawableItem(volumeItem, 2.5f);
                            builder.callback = new ItemSelector(RemoteKey.kVideoSource, RemoteKey.kHome, RemoteKey.kBack, RemoteKey.kShowVolume);
                            rm = builder.build(2.5f);
                            break;
                        }
                        case 1: {
                            CustomizedRightMenuBuilder builder = RightMenu.newBuilder();
                            final int menuItem = resources.getIdentifier("bravoro_sbrc_menu_menu_item", "drawable", packageName);
                            builder = builder.addDrawableItem(menuItem, 1.0f);
                            builder.callback = new ItemSelector(RemoteKey.kMenu);
                            rm = builder.build(1.0f);
                            break;
                        }
                        case 4: {
                            CustomizedRightMenuBuilder builder = RightMenu.newBuilder();
                            final int homeItem = resources.getIdentifier("bravoro_sbrc_menu_home_item", "drawable", packageName);
                            final int backItem = resources.getIdentifier("bravoro_sbrc_menu_back_item", "drawable", packageName);
                            final int volumeItem = resources.getIdentifier("bravoro_sbrc_menu_volume_item", "drawable", packageName);
                            builder = builder.addDrawableItem(homeItem, 1.0f);
                            builder = builder.addDrawableItem(backItem, 1.0f);
                            builder = builder.addDrawableItem(volumeItem, 1.0f);
                            builder.callback = new ItemSelector(RemoteKey.kHome, RemoteKey.kBack, RemoteKey.kShowVolume);
                            rm = builder.build(1.0f);
                        }
                    }
                    column.displayedMenu = rm;
                    column.resourcePackage = rsrcPackage;
                    // Rebuilds only once ColumnLayoutListener has set itemOuterWidth. Before that,
                    // the listener's own rebuild picks up the new displayedMenu.
                    if (column.itemOuterWidth > 0) column.rebuildItems();
                }

                final MenuColumn c = columns[side];
                // This runs on every MSG_SET, even when the menu is unchanged, whenever the column
                // has items and is hidden. updateFocus(0, 0) resets focus to mid-arc (t = 0.5)
                // before the 50 ms fades start.
                if (!c.displayedMenu.isEmpty() && !c.visible) {
                    c.cancelAnimations();
                    c.visible = true;
                    c.updateFocus(0, 0);
                    c.animateView(c.rootView).alpha(1.0f).setDuration(50).start();
                    for (int i = c.itemContainer.getChildCount() - 1; i >= 0; i--) {
                        c.animateView(c.itemContainer.getChildAt(i)).alpha(1.0f).setDuration(50).start();
                    }
                }
                break;
            }
            case MSG_MOVE:
                for (MenuColumn c : columns) {
                    // Every column gets the same offsets; hidden columns return immediately from
                    // updateFocus.
                    c.updateFocus(offsetX, offsetY);
                }
                break;
            case MSG_HIDE:
                for (MenuColumn c : columns) {
                    if (c.displayedMenu.isEmpty() || !c.visible) continue;
                    c.cancelAnimations();
                    c.visible = false;
                    c.animateView(c.rootView).alpha(0.0f).setDuration(100).start();
                    for (int i = c.itemContainer.getChildCount() - 1; i >= 0; i--) {
                        final View child = c.itemContainer.getChildAt(i);
                        // The focused item records the selection: radio menus keep only this index
                        // checked, and checkbox menus toggle it. It then grows and fades over 350
                        // ms, and its end listener rebuilds the items so the new check state is
                        // shown; the other items fade in 100 ms.
                        if (i == c.focusedIndex) {
                            final RightMenu dm = c.displayedMenu;
                            switch (dm.menuType) {
                                case kRadioButtons:
                                    dm.checkedItems.clear();
                                    dm.checkedItems.append(i, true);
                                    break;
                                case kCheckboxes:
                                    final boolean b = dm.checkedItems.get(i);
                                    dm.checkedItems.put(i, !b);
                                    break;
                            }
                            c.animateView(child).alpha(0.0f).scaleX(1.5f).scaleY(1.5f)
                                    .setDuration(350)
                                    .setListener(new ColumnAnimatorListener(c)).start();
                        } else {
                            c.animateView(child).alpha(0.0f).setDuration(100).start();
                        }
                    }
                }
                break;
            case MSG_VOLUME_SHOW:
                removeMessages(MSG_VOLUME_HIDE);
                volumeBar.view.setVisibility(View.VISIBLE);
                // A delta of 0 syncs the bar with the current level without changing it. The bar
                // hides after 2 s unless a later addVolumeDelta removes that hide.
                applyVolumeDelta(0);
                sendMessageDelayed(obtainMessage(MSG_VOLUME_HIDE), 2000);
                break;
            case MSG_VOLUME_DELTA:
                final int delta = pendingVolumeDelta;
                pendingVolumeDelta = 0;
                applyVolumeDelta(delta);
                break;
            case MSG_VOLUME_HIDE:
                volumeBar.view.setVisibility(View.GONE);
                // Drops any pending flush and detaches the service host. Until a new host is set,
                // applyVolumeDelta only logs and returns.
                removeMessages(MSG_VOLUME_FLUSH);
                if (volumeService != null) {
                    final ServiceHost host = volumeService;
                    host.service.detach(host);
                    volumeService = null;
                }
                break;
        }
    }

    private void applyVolumeDelta(int delta) {
        if (volumeService == null) {
            Log.e("SBRC", "mOriginalClientFactoryForVolume == null?");
            return;
        }

        final ServiceHost host = volumeService;
        final AudioManager audioManager = host.audioManager;
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream volume is clamped to 0..max and converted to a fraction; for example, 7 of 15
        // gives about 0.467.
        final int volume = Math.min(Math.max(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)), maxVolume);
        final float systemLevel = (float)volume / maxVolume;
        // The tracked level persists between calls so that small deltas accumulate. It is reset to
        // the system level only when the two differ by 1.5 steps or more, meaning the volume was
        // changed elsewhere; with a maximum of 15 that threshold is 0.1.
        if (Math.abs(systemLevel - volumeLevel) >= 1.5f / maxVolume) {
            volumeLevel = systemLevel;
        }

        // Each delta unit is 1/192 of the full range. Example: 0.5 plus a delta of 24 gives 0.625,
        // and with a maximum of 15 that sets the stream to round(9.375) = 9.
        float level = volumeLevel + delta * (1.0f / 192.0f);
        level = Math.min(Math.max(0, level), 1.0f);
        volumeLevel = level;
        volumeBar.seekBar.setProgress(Math.round(volumeBar.seekBar.getMax() * level));

        final int newVolume = Math.round(maxVolume * level);

        // Clear the mute state through reflection when both methods are available
        if (host.isMuteMethod != null && host.setMuteMethod != null) {
            try {
                final Object muted = host.isMuteMethod.invoke(audioManager, (Object[])null);
                if (Boolean.TRUE.equals(muted)) {
                    host.setMuteMethod.invoke(audioManager, Boolean.FALSE, 0);
                }
            } catch (InvocationTargetException | IllegalAccessException e) {
            }
        }
        try {
            // From API 23 unmuting uses ADJUST_UNMUTE, and earlier versions use setStreamMute. A
            // SecurityException is ignored and the volume is still written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } catch (SecurityException e) {
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        // At most one flush message is queued at a time, delayed by 500 ms.
        if (!hasMessages(MSG_VOLUME_FLUSH)) {
            sendEmptyMessageDelayed(MSG_VOLUME_FLUSH, 500);
        }
    }
}
