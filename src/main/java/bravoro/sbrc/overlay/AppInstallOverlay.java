/*
 * Shows small notifications for connections, app launches, downloads, installs and uninstalls
 * inside container, driven by Handler messages whose what selects the event.
 * createNotificationView inflates each one anchored bottom-right. Most go to slideOutView, which
 * slides them in, fades them over 6 s and removes them. activeViews holds those still showing, so
 * shiftActiveViews can push them left before a connection or download notification appears.
 * pendingDrawables and pendingPackages are parallel lists forming a download queue. Its head
 * drives one persistent progress box (currentView, appIcon, progressBar, downloadCount), which
 * message 9 builds when the queue reaches one entry and messages 11 or 13 remove when it empties.
 */
package bravoro.sbrc.overlay;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.makeramen.roundedimageview.RoundedImageView;

import bravoro.sbrc.UmengChannelResolver;
import bravoro.sbrc.services.R;
import bravoro.sbrc.services.ServicePreferences;
import bravoro.sbrc.update.UpdateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Event overlay for connection, app launch, download/install and uninstall
 * notifications.
 */
@SuppressLint("RtlHardcoded")
public final class AppInstallOverlay extends Handler {
    private final Context context;
    /**
     * Identity-based, so each View is tracked by reference. It holds only views passed to
     * slideOutView, and ViewAnimatorListener takes them out when their animations end.
     */
    final Set activeViews = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());

    /**
     * Parallel to pendingPackages: index i of both lists is the same download, with a null entry
     * when message 9 had no bitmap. Every add and remove touches both lists so they stay aligned.
     */
    private final List pendingDrawables;
    private final List pendingPackages;

    /**
     * Starts as a detached placeholder so it is never null; after message 9 it holds the download
     * progress box.
     */
    private View currentView;
    private TextView downloadCount;
    private ImageView appIcon;
    private ProgressBar progressBar;
    /**
     * Integer pixels per unit of a 640-wide layout: 1920 px gives 3, 1280 gives 2, and widths
     * under 640 give 0, which collapses every scaled size, margin and offset to zero.
     */
    private final int scale;
    
    private final float density;

    /**
     * The root view for AppInstallOverlay
     */
    public final FrameLayout container;

    public AppInstallOverlay(Context context, DisplayMetrics metrics) {
        container = new FrameLayout(context);
        this.context = context;
        this.pendingDrawables = new ArrayList();
        this.pendingPackages = new ArrayList();
        
        scale = metrics.widthPixels/640;
        density = scale / metrics.density;
        currentView = new View(context);
        
		int channelCode = UmengChannelResolver.getChannelCode(context);
        // The workaround adds a VideoView to container, so it must run after container is created
        // above.
        if (Build.BOARD.equals("napoli") && channelCode != 13) {
        	playYuvFixVideo();
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void handleMessage(Message message) {
        LayoutInflater inflater;
        // Unknown what values fall to the empty default and are ignored.
        switch (message.what) {
            case 1:
                // user connected
                shiftActiveViews();

                // obj may hold an avatar Bitmap; without one the default user icon is used.
                final Bitmap bmpAvatar = (Bitmap) message.obj;
                final Drawable avatar;
                if(bmpAvatar != null) {
                	avatar = new BitmapDrawable(context.getResources(), 
                			bmpAvatar);
                } else {
                	avatar = context.getResources().getDrawable(R.drawable.default_user_icon);
                }
                String nickName = message.getData().getString("nickname");
                if(nickName == null) {
                    nickName = "";
                }
                // Longer names are cut to five characters plus an ellipsis: "abcdefgh" becomes
                // "abcde…".
                if(nickName.length() > 5) {
                    nickName = nickName.substring(0, 5) + '\u2026';
                }
                // The literal "connected" is never shown; createNotificationView uses it to pick
                // the round-cropped avatar. The visible text is the nickname and the connected
                // string on two lines.
                View connectView = createNotificationView(avatar, "connected", nickName+'\n'+context.getString(R.string.connected));
                slideOutView(connectView);
                
                final SharedPreferences sp = context.getSharedPreferences(
                	    "bravoro.sbrc.services", Activity.MODE_PRIVATE);
                // A missing login_state reads as "". If isLoginStatePending accepts the stored
                // state, it advances to "preparings"; otherwise an update check starts, so each
                // connection does one or the other, never both.
                String userLoginState = sp.getString("login_state", "");
                if(ServicePreferences.isLoginStatePending(userLoginState)) {
                	ServicePreferences.putString(context, "login_state", "preparings");
                } else {
        			UpdateManager.getInstance().checkForUpdates(false);
                }
                return;
            case 8:
                // app launch
            	final Drawable launchIcon = (Drawable)message.obj;
                final String appName = message.getData().getString("appName");
                final String nickname = message.getData().getString("nickname");
                final Parcelable avatarItem = message.getData().getParcelable("avatar");

                // Unlike messages 1 and 9, earlier notifications are not shifted first. A null
                // Drawable in obj leaves the inflated icon view untouched.
                slideOutView(recreateView(launchIcon, nickname, context.getString(R.string.launching)));
                return;
            case 9:
                // start installing application
                final String name = message.getData().getString("appName");
                final String packageName = message.getData().getString("packageName");

                // A package already queued is ignored, so a repeated start message adds no second
                // entry and no second notification.
                if(!pendingPackages.contains(packageName)) {
                    shiftActiveViews();
                    final Drawable installIcon;
                    Bitmap bmp = (Bitmap) message.obj;
                    if(bmp != null) {
                        installIcon = new BitmapDrawable(context.getResources(), 
                        		bmp);
                    } else {
                    	installIcon = null;
                    }
                    // A null icon still takes a slot, so both lists stay aligned by index.
                    pendingDrawables.add(installIcon);
                    pendingPackages.add(packageName);
                    // The box is built only for the first download in the queue; later downloads
                    // just join the queue and show in its count.
                    if(pendingDrawables.size() == 1) {
                        inflater = (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                        final View downloadInfoView = inflater.inflate(R.layout.download_app_info, null);

                        // Set for every new box, so later icons never go to an earlier, removed one.
                        appIcon = (ImageView) downloadInfoView.findViewById(R.id.appIcon);
                        if(installIcon != null) {
                            appIcon.setImageDrawable(installIcon);
                        }
                        
                        progressBar = (ProgressBar) downloadInfoView.findViewById(R.id.installProgressBar);
                        progressBar.setMax(100);
                        progressBar.setProgress(1);
                        progressBar.getProgressDrawable().setColorFilter(0xffa4c639, PorterDuff.Mode.SRC_IN);
                        
                        downloadCount = (TextView) downloadInfoView.findViewById(R.id.downloadNum);
                        downloadCount.setText(String.valueOf(pendingDrawables.size()));
                        if(pendingDrawables.size() == 1) {
                            downloadCount.setVisibility(View.INVISIBLE);
                        } else {
                            downloadCount.setVisibility(View.VISIBLE);
                        }
                        // At 47*scale wide with a -72*scale right margin, the box starts wholly
                        // past the right edge. The 72*scale shift below lines its right edge up
                        // with the container's.
                        FrameLayout.LayoutParams params = 
                    		new FrameLayout.LayoutParams(scale * 47, scale * 49);
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        params.bottomMargin = scale * 12;
                        params.rightMargin = scale * -72;
                        container.addView(downloadInfoView, params);
                        currentView = downloadInfoView;
                        
                        if(pendingDrawables.size() == 1) {
                            // The box reaches its end offset at 5% of 6000 ms, that is 300 ms
                            // after the 300 ms delay, and holds there. No listener removes it, so
                            // it stays until the queue empties.
                            ObjectAnimator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(
                            		downloadInfoView,
                            		PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                            			Keyframe.ofFloat(0f, 0),
                                		Keyframe.ofFloat(0.05f, scale * -72),
                                		Keyframe.ofFloat(1f, scale * -72)));
                            translateAnimator.setStartDelay(300);
                            translateAnimator.setDuration(6000);
                            translateAnimator.setInterpolator(new LinearInterpolator());
                            translateAnimator.start();
                        } else {
                            downloadCount.setText(String.valueOf(pendingDrawables.size()));
                        }
                    }
                    // This notification uses a view Animation rather than slideOutView, so it
                    // never enters activeViews and later shifts do not move it.
                    final View notificationView = createNotificationView(installIcon, 
                    		"", context.getString(R.string.start_download));
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.download_animation);
                    notificationView.startAnimation(animation);
                    animation.setAnimationListener(new DownloadAnimationListener(this, notificationView));
                }
                    return;
            case 10:
                // install successful
                final Drawable resultIcon;
                Bitmap resBmp = (Bitmap) message.obj;
                if(resBmp != null) {
                	resultIcon =new BitmapDrawable(resBmp);
                } else {
                	resultIcon = null;
                }

                final String resultAppName = message.getData().getString("appName");
                final Parcelable avatarResultItem = message.getData().getParcelable("avatar");
                final String resultNickname = message.getData().getString("nickname");

                // Only the finish_install text is shown; the nickname is passed only as the
                // icon-style selector.
                final View installedView = createNotificationView(resultIcon, resultNickname, context.getString(R.string.finish_install));
                slideOutView(installedView);
                    return;
            case 11:
                // install progress
                Bundle bundle = message.getData();
                // The bundle carries no package name, so every progress message updates the head's
                // bar and completion always dequeues index 0.
                final long downloaded = bundle.getLong("downloaded");
                final long totalSize = bundle.getLong("totalSize");
                final boolean hasCompleted = bundle.getBoolean("hasCompleted");

                // Totals of 0 or 1 give 1 percent and avoid a divide by zero. Otherwise 3,000 of
                // 12,000 bytes gives 25.0, and the int cast truncates, so 99.9 shows as 99.
                double percent = totalSize > 1 ? 
                		downloaded * 100.0 / totalSize : 1;
                // progressBar and downloadCount are assigned only when message 9 builds the box,
                // so this case expects a box to exist.
                progressBar.setProgress((int) percent);
                downloadCount.setText(String.valueOf(pendingDrawables.size()));
                if(pendingDrawables.size() == 1) {
                    downloadCount.setVisibility(View.INVISIBLE);
                } else {
                    downloadCount.setVisibility(View.VISIBLE);
                }
                // The head's icon is announced with download_success, whose exact text makes
                // createNotificationView pick the succeeded background. The head then leaves both
                // lists.
                if(hasCompleted && !pendingDrawables.isEmpty()) {
                    View downloadedView = createNotificationView(
                    		(Drawable) pendingDrawables.get(0), "", 
                    		context.getString(R.string.download_success));
                    slideOutView(downloadedView);
                    pendingDrawables.remove(0);
                    pendingPackages.remove(0);
                    if(pendingDrawables.isEmpty()) {
                        container.removeView(currentView);
                    } else {
                        downloadCount.setText(String.valueOf(pendingDrawables.size()));
                        if(pendingDrawables.size() == 1) {
                            downloadCount.setVisibility(View.INVISIBLE);
                        } else {
                            downloadCount.setVisibility(View.VISIBLE);
                        }
                        Drawable curIcon = (Drawable) pendingDrawables.get(0);
                        if(curIcon != null) {
                            // The box shows its icon as the image, so the next one replaces it.
                            appIcon.setImageDrawable(curIcon);
                            // The bar restarts at 1 only when the new head has an icon; a null
                            // icon leaves the previous icon and progress in place.
                            progressBar.setProgress(1);
                        }
                    }
                }                
                return;
            case 12:
                // uninstall
                final String status;
                // obj holds the app's icon. arg1 is a result code: 0 means finished, and any other
                // value is formatted into uninstall_failed.
                Drawable uninstallIcon = (Drawable) message.obj;

                switch (message.arg1) {
                    case 0:
                    {
                        status = context.getString(R.string.uninstall_finished);
                        break;
                    }
                    default:
                    {
                        status = context.getString(R.string.uninstall_failed, message.arg1);
                    }
                }
                slideOutView(recreateView(uninstallIcon, "uninstall", status));
                // Drops the message's reference to the icon once the view has been built.
                message.obj = null;
                return;
                
            case 13: 
                // download cancelled
                final String cancelledPackage = message.getData().getString("packageName");
                // Unlike completion, a cancel can remove any queued entry. A package that is not
                // queued gives -1, and nothing happens.
                int packageIndex = pendingPackages.indexOf(cancelledPackage);
                if(packageIndex >= 0) {
                    View cancelledView = createNotificationView(
                    		(Drawable) pendingDrawables.get(packageIndex), 
                    		"", context.getString(R.string.download_cancelled));
                    slideOutView(cancelledView);
                    // Both lists lose the same index, which keeps them aligned.
                    pendingPackages.remove(packageIndex);
                    pendingDrawables.remove(packageIndex);
                    if(pendingDrawables.isEmpty()) {
                        container.removeView(currentView);
                    } else {
                        downloadCount.setText(String.valueOf(pendingDrawables.size()));
                        if(pendingDrawables.size() == 1) {
                            downloadCount.setVisibility(View.INVISIBLE);
                        } else {
                            downloadCount.setVisibility(View.VISIBLE);
                        }
                        // The box now shows the new head's icon, but the progress bar keeps its
                        // value until the next message 11.
                        Bitmap curDefIcon = DrawableUtils.toBitmap((Drawable) pendingDrawables.get(0));
                        appIcon.setImageDrawable(new BitmapDrawable(context.getResources(), curDefIcon));
                    }
                } 
                return;
            default:
        }
    }

    /**
     * Slides out the specified view and removes it from the container when
     * animation ends.
     */
    private void slideOutView(View view) {
        // Registering before the animator starts lets any shift during its 6 s include this view.
        activeViews.add(view);
        // Translation reaches -72*scale at 5% of 6000 ms (300 ms) and holds. Alpha stays 1 until
        // 5/6 (5000 ms), then fades to 0 over the last 1000 ms.
        ObjectAnimator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(
        		view,
        		PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
            			Keyframe.ofFloat(0f, 0),
                		Keyframe.ofFloat(0.05f, scale * -72),
                		Keyframe.ofFloat(1f, scale * -72)),
        		PropertyValuesHolder.ofKeyframe(View.ALPHA,
        				Keyframe.ofFloat(0f, 1),
    					Keyframe.ofFloat(5f/6f, 1),
    					Keyframe.ofFloat(1f, 0)));
        translateAnimator.setDuration(6000);
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.addListener(new ViewAnimatorListener(this,view));
        translateAnimator.start();
    }

    /**
     * Moves every visible notification a further 60 * scale px left over 300 ms to make room
     * for a new one.
     */
    private void shiftActiveViews() {
        // All the work is in the loop's update clause and the body is empty. translationXBy is
        // relative, so a view shifted twice sits 120*scale further left.
        for(Iterator iterator = activeViews.iterator(); iterator.hasNext(); ((View)iterator.next()).animate().setStartDelay(0).setDuration(300)
            .translationXBy(scale * -60).start());

    }

    private View recreateView(Drawable avatar,  String nickname, String info) {
    	return createNotificationView(avatar, nickname, info);
    }

    /**
     * Inflates a notification, adds it to container and returns it, so callers must not add it
     * again. nickname is never displayed: "connected" gives a circular crop, anything else a white
     * rounded background. A null icon leaves the icon view as inflated.
     */
    private View createNotificationView(Drawable icon, CharSequence nickname, String info)
    {
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(
            		Context.LAYOUT_INFLATER_SERVICE);
        View notificationView = inflater.inflate(R.layout.launch_app_info, null);

        if(icon != null) {
            RoundedImageView iconView = (RoundedImageView) notificationView.findViewById(R.id.appIcon);
            
            Bitmap sourceBitmap = DrawableUtils.toBitmap(icon);
            if(nickname.equals("connected")) {
                // Canvas and icon sizes both come from the source bitmap, so both ratios are 1. A
                // 96x64 avatar is drawn unscaled from 0,0 to 96,64.
                int canvasWidth = sourceBitmap.getWidth();
                int canvasHeight = sourceBitmap.getHeight();
                int iconWidth = sourceBitmap.getWidth();
                int iconHeight = sourceBitmap.getHeight();

                float widthRatio = canvasWidth / (float)iconWidth;
                float heightRatio = canvasHeight / (float)iconHeight;
                float ratio = Math.max(widthRatio, heightRatio);
                float newIconWidth = iconWidth * ratio;
                float newIconHeight = iconHeight * ratio;
                float translateX = (canvasWidth - newIconWidth) / 2;
                float translateY = (canvasHeight - newIconHeight) / 2;

                RectF rect = new RectF(translateX, translateY,
                                       translateX + newIconWidth, translateY + newIconHeight);

                Bitmap scaledAvatar = Bitmap.createBitmap(canvasWidth, canvasHeight,
                                         sourceBitmap.getConfig());
                Canvas tempCanvas = new Canvas(scaledAvatar);
                tempCanvas.drawBitmap(sourceBitmap, (Rect) null, rect, null);

                Bitmap roundBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas roundCanvas = new Canvas(roundBitmap);
                Paint paint = new Paint();
                Rect defaultRect = new Rect(0, 0, canvasWidth, canvasHeight);

                paint.setAntiAlias(true);

                roundCanvas.drawARGB(0x00, 0x00, 0x00, 0x00);
                paint.setColor(0xff424242);
                roundCanvas.drawOval(new RectF(0, 0, canvasWidth, canvasHeight), paint);

                // The opaque oval drawn first acts as a mask: SRC_IN keeps avatar pixels only
                // inside it, giving a circle for square avatars and an ellipse otherwise.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                roundCanvas.drawBitmap(scaledAvatar, defaultRect, defaultRect, paint);

                iconView.setImageBitmap(roundBitmap);
                iconView.setOval(true);

            } else {
                iconView.setBackgroundResource(R.drawable.bg_round_corner_white);
                iconView.setImageBitmap(sourceBitmap);
            }
        }
        
        ((TextView) notificationView.findViewById(R.id.launchInfo)).setText(info);
        // Compared with the localized strings, so a caller selects a background only by passing
        // exactly one of these texts.
        if(info.equals(context.getString(R.string.download_success))) {
            notificationView.findViewById(R.id.downloadStatus).setBackgroundResource(R.drawable.tv_inform_downloas_succeed);
        } else if(info.equals(context.getString(R.string.download_failed))) {
        	notificationView.findViewById(R.id.downloadStatus).setBackgroundResource(R.drawable.tv_inform_download_failure);
        }
        // At 118*scale wide with a -72*scale right margin, only the left 46*scale shows before
        // sliding; the 72*scale shift reveals all of it.
        FrameLayout.LayoutParams params = 
    		new FrameLayout.LayoutParams(scale * 118, scale * 50);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = scale * 12;
        params.rightMargin = scale * -72;
        container.addView(notificationView, params);

        return notificationView;
    }


    /**
     * YUV color workaround for the napoli board: plays a hidden 2x2 video from
     * the raw resources, retrying on errors.
     */
    void playYuvFixVideo() {
        // Each call, including every retry from RetryVideoTask, adds a new VideoView to container.
        final VideoView videoView = new VideoView(context);
        videoView.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(2, 2);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        container.addView(videoView, params);
        videoView.setAlpha(0);
        // Both listeners are set before setVideoURI and start, so errors while opening reach
        // VideoErrorListener, and completion removes this particular view.
        videoView.setOnCompletionListener(new VideoCompletionListener(this, videoView));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        // Resolves against the bravoro.sbrc.services package, which must contain raw/napoli_yuv_fix.
        videoView.setVideoURI(Uri.parse("android.resource://bravoro.sbrc.services/raw/napoli_yuv_fix"));
        videoView.start();
    }
}
