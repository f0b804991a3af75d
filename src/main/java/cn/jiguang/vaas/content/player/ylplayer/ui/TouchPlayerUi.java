/*
 * Turns drags on a full-size TouchView into seek, volume and brightness changes. onDown snapshots
 * the player's position and volume and the current brightness. The first scroll whose horizontal
 * distance is larger locks the gesture into seeking; otherwise the half of the view where the drag
 * began picks volume (right) or window brightness (left). Seeking only updates a preview time
 * label until onTouchUp calls seekTo, while volume and brightness are applied as the finger moves.
 * Single taps are passed to the parent by briefly hiding the TouchView and re-dispatching the
 * down/up pair. Fullscreen and player state decide whether gestures are enabled.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.util.DurationUtil;
import cn.jiguang.vaas.content.common.util.NetStats;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.reprotlib.body.player.PlayData;

public class TouchPlayerUi extends AbstractUiComponent {

    TouchView touchView;

    private ViewGroup volumeContainer;
    private ProgressBar volumeProgress;
    private TextView nowTimeText;
    private TextView totalTimeText;
    private SoundView soundView;
    private SunView sunView;
    private ViewGroup timeContainer;

    /**
     * Snapshots from onDown that each scroll computes its offsets from, so movement is measured
     * from the press, not accumulated between scroll events.
     */
    private int startBrightness;
    private long startPosition;
    /**
     * Pending seek target in ms; it is shown in the label during the drag and committed only in
     * onTouchUp.
     */
    private long seekPosition;
    /**
     * Window brightness level clamped to at most 255; a value of -1 is mapped to
     * BRIGHTNESS_OVERRIDE_NONE.
     */
    private int brightness;
    /**
     * Copied from the player by updateDuration; used as the upper limit for seek targets.
     */
    private long duration;
    private boolean controlsEnabled = true;

    static final int NONE = -1;
    static final int SEEKBAR = 0;
    static final int VOLUME = 1;
    static final int BRIGHT = 2;

    /**
     * Locked by the first qualifying scroll of a gesture and reset to NONE in onDown and
     * onTouchUp, so a gesture never switches kind midway.
     */
    private int gestureMode = NONE;

    /**
     * A private copy of the down event, because the framework may reuse the events it passes to
     * callbacks; the previous copy is recycled on the next down.
     */
    private MotionEvent downEvent;
    private int startVolume;

    @Override
    protected View onCreateView(ViewGroup parent) {
        touchView = (TouchView) LayoutInflater.from(parent.getContext()).inflate(R.layout.jg_touch_player_ui, parent, false);
        // Initially gestures are enabled only in fullscreen.
        if (controlsEnabled) {
            setGestureEnabled(playerRef.get().isFullScreen());
        }
        volumeContainer = touchView.findViewById(R.id.volume_container);
        soundView = touchView.findViewById(R.id.sound_view);
        sunView = touchView.findViewById(R.id.sun_view);
        volumeProgress = touchView.findViewById(R.id.volume_progress);
        // Starts from the system brightness so the first brightness drag moves relative to it.
        brightness = NetStats.getScreenBrightness(parent.getContext());
        nowTimeText = touchView.findViewById(R.id.time_now);
        totalTimeText = touchView.findViewById(R.id.time_total);
        timeContainer = touchView.findViewById(R.id.time_container);
        // Fills the total-time label at once if the player is already prepared.
        updateDuration();

        touchView.setOnGestureListener(new TouchView.GestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (downEvent != null) downEvent.recycle();
                downEvent = MotionEvent.obtain(e);
                startBrightness = brightness;//亮度
                if (playerRef != null && playerRef.get() != null) {
                    startPosition = playerRef.get().getCurrentPosition();
                    startVolume = playerRef.get().getCurrentVolume();
                }
                // Resetting the target to the start makes the 500 ms threshold in onScroll measure
                // from the press position.
                seekPosition = startPosition;
                gestureMode = NONE;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Hidden so the re-dispatched events reach the views under this overlay instead of
                // coming back here; it is shown again on the next posted run.
                touchView.setVisibility(View.GONE);
                //传递 down up
                ViewGroup parent = ((ViewGroup) touchView.getParent());
                parent.dispatchTouchEvent(downEvent);
                MotionEvent upEvent = MotionEvent.obtain(e);
                parent.dispatchTouchEvent(upEvent);
                upEvent.recycle();
                touchView.post(new Runnable() {
                    @Override
                    public void run() {
                        touchView.setVisibility(View.VISIBLE);
                    }
                });
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only an undecided gesture can become a seek; once volume or brightness is
                // chosen, horizontal movement keeps that mode.
                if (gestureMode == NONE && Math.abs(distanceX) > Math.abs(distanceY))
                    gestureMode = SEEKBAR;
                if (gestureMode == SEEKBAR) {
                    // Seeking is ignored unless the player state value lies strictly between
                    // PREPARED and STOP.
                    if (playerRef == null || playerRef.get() == null || playerRef.get().getPlayerState().value <= PlayerState.PREPARED.value || playerRef.get().getPlayerState().value >= PlayerState.STOP.value)
                        return true;
                    // The snapshot is re-read when it is zero or less.
                    if (startPosition <= 0)
                        startPosition = playerRef.get().getCurrentPosition();
                    float x = e2.getX() - downEvent.getX();
                    float seekbarWidth = touchView.getWidth();
                    // The offset scales the drag fraction of the view width by the full duration
                    // times 1.8; with 100000 ms, a 1000 px width and a 100 px drag, the target is
                    // 18000 ms past the start.
                    float target = startPosition + (playerRef.get().getDuration() * x / seekbarWidth) * 1.8f;

                    if (target < 0) {
                        target = 0;
                    }
                    // Keeps the target 500 ms short of the end; with a 60000 ms duration it
                    // becomes 59500.
                    if (target >= duration) {
                        target = duration - 500;
                    }
                    // The label changes only when the target moves more than 500 ms. The first
                    // such change also shows the time panel and calls requestSeek once per
                    // gesture.
                    if (Math.abs(seekPosition - target) > 500) {
                        seekPosition = (long) target;
                        if (timeContainer.getVisibility() != View.VISIBLE) {
                            timeContainer.setVisibility(View.VISIBLE);
                            playerRef.get().getCurrentPlayerView().requestSeek();
                        }
                        // formatDuration is given seconds, hence the division of the ms value.
                        nowTimeText.setText(DurationUtil.formatDuration(seekPosition / 1000));
                    }
                } else {
                    if (playerRef == null || playerRef.get() == null) return true;
                    float vHeight = touchView.getHeight();
                    // e1 is the down event, so the half of the view where the drag began decides
                    // volume (right) or brightness (left) for the whole gesture.
                    if (e1.getX() > (touchView.getWidth() / 2f)) {

                        float totalStep = playerRef.get().getMaxVolume();

                        float distY = downEvent.getY() - e2.getY();
                        // Upward movement raises volume; with max volume 15, height 1000 px, a 200
                        // px upward drag and start volume 7, addVolume is 15*0.2*1.8+7 = 12.4, so
                        // the player step is 12 and percent is 1240 of a max of 1500.
                        float addVolume = totalStep * distY / vHeight * 1.8f + startVolume;
                        int addVolumeInt = (int) addVolume;
                        float percent = addVolume * 100;
                        //第一次定位
                        if (gestureMode != VOLUME) {
                            gestureMode = VOLUME;
                            sunView.setVisibility(View.GONE);
                            soundView.setVisibility(View.VISIBLE);
                            soundView.setMaxProgress(playerRef.get().getMaxVolume() * 100);
                            volumeProgress.setMax(playerRef.get().getMaxVolume() * 100);
                            volumeContainer.setVisibility(View.VISIBLE);
                        }
                        if (percent < 0) {
                            percent = 0;
                        }

                        volumeProgress.setProgress((int) percent);
                        soundView.setProgress(percent);

                        // Skips setVolume while the integer step is unchanged, although the
                        // indicator still moves smoothly.
                        if (addVolumeInt == playerRef.get().getCurrentVolume())
                            return true;
                        playerRef.get().setVolume(addVolumeInt);

                    } else {
                        float totalStep = 255;

                        float distY = downEvent.getY() - e2.getY();
                        // With a height of 1000 px, a 200 px upward drag adds 255*0.2*1.5 = 76.5,
                        // truncated to 76, to the starting brightness.
                        float addBrightness = totalStep * distY / vHeight * 1.5f;
                        brightness = ((int) addBrightness) + startBrightness;
                        if (brightness > 255) brightness = 255;

                        if (touchView.getContext() instanceof Activity) {
                            Window window = ((Activity) (touchView.getContext())).getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            if (brightness == -1) {
                                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                            } else {
                                // Exactly -1 restores the system brightness; any other value at or
                                // below 0 is applied as 1/255.
                                lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
                            }
                            window.setAttributes(lp);
                            //第一次定位
                            if (gestureMode != BRIGHT) {
                                gestureMode = BRIGHT;
                                soundView.setVisibility(View.GONE);
                                sunView.setVisibility(View.VISIBLE);
                                sunView.setMaxProgress(255);
                                volumeProgress.setMax(255);
                                volumeContainer.setVisibility(View.VISIBLE);
                            }
                            // The lower clamp runs after the window was updated, so it affects
                            // only the indicator and the stored level.
                            if (brightness < 0) brightness = 0;
                            sunView.setProgress(brightness);
                            volumeProgress.setProgress(brightness);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            boolean onTouchUp(MotionEvent ev) {
                // Ends every gesture: both panels are hidden, and only a seek gesture commits its
                // target to the player.
                volumeContainer.setVisibility(View.GONE);
                timeContainer.setVisibility(View.GONE);
                if (gestureMode == SEEKBAR) {
                    if (playerRef != null && playerRef.get() != null) {
                        playerRef.get().seekTo(seekPosition);
                    }
                }
                gestureMode = NONE;
                return true;
            }
        });
        return touchView;
    }

    @Override
    public int getControllerId() {
        return R.id.root_touch;
    }

    public void setGestureEnabled(boolean enable) {
        if (touchView != null) {
            touchView.setGestureEnable(enable);
        }
    }

    @Override
    public void onStateChanged(PlayData data, PlayerState prevState, PlayerState newState) {
        super.onStateChanged(data, prevState, newState);
        updateDuration();
        // Between PREPARED and COMPLETE, fullscreen enables gestures and otherwise they are
        // disabled when controlsEnabled is set; any other state disables them.
        if (playerRef.get() != null && newState.value >= PlayerState.PREPARED.value && newState.value < PlayerState.COMPLETE.value) {
            if (playerRef.get().isFullScreen()) {
                setGestureEnabled(true);
            } else if (controlsEnabled) {
                setGestureEnabled(false);
            }
        } else {
            setGestureEnabled(false);
        }
    }

    void updateDuration() {
        // Duration is read only between PREPARED and STOP; otherwise the previous value and label
        // remain.
        if (totalTimeText != null && playerRef != null && playerRef.get() != null && playerRef.get().getPlayerState().value >= PlayerState.PREPARED.value
                && playerRef.get().getPlayerState().value < PlayerState.STOP.value) {
            duration = playerRef.get().getDuration();
            // Leading " / " so the label follows the current-time text.
            totalTimeText.setText(" / " + DurationUtil.formatDuration(duration / 1000));
        }
    }

    @Override
    public void onEnterFullscreen() {
        super.onEnterFullscreen();
        setGestureEnabled(true);
    }

    @Override
    public void onExitFullscreen() {
        super.onExitFullscreen();
        // Leaving fullscreen discards any brightness set by gestures and reapplies the system
        // level by the same rules as onScroll.
        if (touchView!=null&&touchView.getContext() instanceof Activity) {
            Window window = ((Activity) (touchView.getContext())).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            brightness = NetStats.getScreenBrightness(touchView.getContext());
            if (brightness == -1) {
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
            }
            window.setAttributes(lp);
        }
        // Gestures stay enabled after leaving fullscreen unless controlsEnabled is set.
        if (controlsEnabled) setGestureEnabled(false);
    }
}
