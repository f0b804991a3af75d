/*
 * Builds and drives a video controller overlay. onCreateView inflates the layout and wires each
 * button to the weakly held VideoPlayer. The player's callbacks then push state back into the
 * icons, progress bars, time labels and the buffering, done and error containers. The control
 * container fades out after a delay held in hideTask; at most one such task is pending, and user
 * actions restart it. Speed and resolution are picked in PgcPopSelector popups, with resolutions
 * collected when the player reports PREPARED. The userSeeking flag keeps incoming progress from
 * moving the seek bar while the user drags it.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.common.ui.widget.LoadingView;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.player.utils.StringUtil;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerConfig;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.reprotlib.body.player.PlayData;
import cn.jiguang.vaas.content.thread.CancelableTask;
import cn.jiguang.vaas.content.thread.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public class PlayerControllerUi extends AbstractUiComponent implements View.OnClickListener {

    private ImageView playIcon;
    private ProgressBar progressBar;
    private SeekBar progressSeekBar;
    private TextView titleText;
    private View controlContainer;
    private TextView playTimeText;
    private TextView totalTimeText;
    private View bufferContainer;
    /**
     * Pending auto-hide of the control container. scheduleAutoHide cancels the previous task
     * before storing a new one, and a seek drag cancels it so the controls stay up during the
     * drag.
     */
    private CancelableTask hideTask;
    private View doneContainer, errorContainer;
    private ImageView expandIcon;
    private ImageView backIcon;
    private ImageView backDoneIcon;
    /**
     * Read when the view is created and when fullscreen is left: when true, the back icons stay
     * visible outside fullscreen as well.
     */
    private boolean fullscreen = false;
    /**
     * Left padding for the title, in dp. It is applied only in onCreateView, so setTitlePadding
     * must run before the view is created.
     */
    private int titlePadding = 0;
    private TextView speedText;
    private TextView rateText;
    private LoadingView loadingView;
    /**
     * The last popup opened, kept so that onExitFullscreen can dismiss it.
     */
    private PgcPopSelector popSelector;
    /**
     * Filled once, on the first speed popup, and reused after that, so the selection flags carry
     * over from one popup to the next.
     */
    List<SpeedItem> speedItems = new ArrayList<>();
    /**
     * Rebuilt on each PREPARED state that reports more than one resolution.
     */
    List<ResolutionItem> rateItems = new ArrayList<>();

    /**
     * A speed choice; the popup listener passes its speed to VideoPlayer.setSpeed.
     */
    public static class SpeedItem implements SelectableItem {
        private String label;
        private float speed;
        private boolean selected;

        public SpeedItem(String label, float speed, boolean selected) {
            this.label = label;
            this.speed = speed;
            this.selected = selected;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class ResolutionItem implements SelectableItem {
        private int width, height;
        private boolean selected;
        private String label;

        /**
         * Width and height stay 0, so choosing this entry passes 0x0 to switchQuality.
         */
        public ResolutionItem(String text, boolean selected) {
            this.label = text;
            this.selected = selected;
        }

        /**
         * The label is built from the width, so a 1280 x 720 entry reads "1280P".
         */
        public ResolutionItem(int width, int height, boolean selected) {
            this.height = height;
            this.width = width;
            this.selected = selected;
            this.label = this.width + "P";
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    @Override
    protected View onCreateView(ViewGroup container) {
        // Inflated without a parent. The base createView stores this same view as rootView and
        // adds the child views to it.
        rootView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.jg_feed_player_ui, null);
        playIcon = rootView.findViewById(R.id.play_icon);
        progressBar = rootView.findViewById(R.id.video_progress);

        loadingView = rootView.findViewById(R.id.buffer_progress);
        // The loading indicator cycles between white and the configured theme color.
        loadingView.setColors(new int[]{
                Color.WHITE,
                JGPlayerConfig.config().getThemeColor()
        });
        progressSeekBar = rootView.findViewById(R.id.progress_bar);
        titleText = rootView.findViewById(R.id.video_title);
        // dp2px turns the stored dp padding into pixels.
        titleText.setPadding(DensityUtil.dp2px(titlePadding), 0, 0, 0);
        controlContainer = rootView.findViewById(R.id.ui_container);
        playTimeText = rootView.findViewById(R.id.play_time);
        totalTimeText = rootView.findViewById(R.id.total_time);
        backIcon = rootView.findViewById(R.id.ic_back);
        backDoneIcon = rootView.findViewById(R.id.ic_back_done);
        // The back icons start visible only when the fullscreen flag is set; onEnterFullscreen
        // shows them later.
        backIcon.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        backDoneIcon.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        View btnReplay = rootView.findViewById(R.id.play_done_re_layout);
        bufferContainer = rootView.findViewById(R.id.buffer_container);
        doneContainer = rootView.findViewById(R.id.container_done);
        errorContainer = rootView.findViewById(R.id.container_error);
        expandIcon = rootView.findViewById(R.id.btn_expand);
        speedText = rootView.findViewById(R.id.btn_speed);
        rateText = rootView.findViewById(R.id.btn_video_rate);
        // A tap anywhere on the overlay toggles the controls, subject to the checks in
        // toggleControls.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedPopup();
            }
        });
        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatePopup();
            }
        });
        // Seeking is enabled from the base flag once, at creation time.
        progressSeekBar.setEnabled(isSeekEnabled());
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for user drags and for progress set by onDataChanged, so the
                // played-time label follows either one.
                playTimeText.setText(StringUtil.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set first, so that onDataChanged stops overwriting the seek bar while the finger
                // is down.
                userSeeking = true;
                if (playerRef != null && playerRef.get() != null && playerRef.get().getCurrentPlayerView() != null) {
                    playerRef.get().getCurrentPlayerView().requestSeek();
                }
                if (hideTask != null) {
                    // Cancelled so the controls do not fade out in the middle of the drag.
                    hideTask.cancel();
                    hideTask = null;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerRef != null && playerRef.get() != null) {
                    // Seeks to the released position, in the same units that onDataChanged loads
                    // into the bar from status.pos.
                    playerRef.get().seekTo(seekBar.getProgress());
                }
                userSeeking = false;
                // Restarts the auto-hide countdown now that the drag is over.
                scheduleAutoHide();
            }
        });
        // The thin progress bar stays hidden until the player reports PREPARING.
        progressBar.setVisibility(View.GONE);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerRef != null && playerRef.get() != null && playerRef.get().getCurrentPlayerView() != null) {
                    // Replay calls start on the current player view; the done container hides when
                    // onStateChanged next gets a state other than COMPLETE.
                    playerRef.get().getCurrentPlayerView().start();
                }
            }
        });
        rootView.findViewById(R.id.player_err_retry_text).setOnClickListener(view -> {
            if (playerRef != null && playerRef.get() != null) {
                playerRef.get().retry();
                // The error container is hidden at once, before any new state arrives, and only
                // when a player is attached.
                errorContainer.setVisibility(View.GONE);
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerRef != null && playerRef.get() != null && playerRef.get().getCurrentPlayerView() != null) {
                    // The branch depends on the view's current state: PAUSE resumes, any other
                    // state pauses. The icon set here is set again by onStateChanged.
                    if (playerRef.get().getCurrentPlayerView().getState() == PlayerState.PAUSE) {
                        playerRef.get().resume();
                        playIcon.setImageResource(R.drawable.jg_mp_ic_center_pause);
                    } else {
                        playerRef.get().pause();
                        playIcon.setImageResource(R.drawable.jg_mp_ic_center_play);
                    }
                    // Each play or pause tap restarts the auto-hide timer.
                    scheduleAutoHide();
                }
            }
        });

        expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerRef != null && playerRef.get() != null && playerRef.get().getCurrentPlayerView() != null) {
                    // The jg_full_state tag is written by onEnterFullscreen and onExitFullscreen.
                    // A missing tag counts as not fullscreen, so the first tap enters fullscreen.
                    if (expandIcon.getTag(R.id.jg_full_state) != null && (boolean) expandIcon.getTag(R.id.jg_full_state)) {
                        playerRef.get().exitFullscreen();
                    } else {
                        playerRef.get().enterFullscreen();
                    }
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When exitFullscreen returns false, the back tap goes on to the host Activity; a
                // context that is not an Activity gets nothing.
                if (!playerRef.get().exitFullscreen()) {
                    Context context = backIcon.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
            }
        });
        backDoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playerRef.get().exitFullscreen()) {
                    // Same handling as the back icon, using the back icon's context.
                    Context context = backIcon.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
            }
        });
        return rootView;
    }

    private void showSpeedPopup() {
        // The control bar fades out while the popup is open.
        animateHide(controlContainer);
        if (speedItems.isEmpty()) {
            speedItems.add(new SpeedItem("2.0x", 2.0f, false));
            speedItems.add(new SpeedItem("1.5x", 1.5f, false));
            speedItems.add(new SpeedItem("1.2x", 1.2f, false));
            // 1.0x is the entry that starts selected.
            speedItems.add(new SpeedItem("1.0x", 1.0f, true));
            speedItems.add(new SpeedItem("0.7x", 0.7f, false));
        }
        // A new selector is built for each opening and stored in popSelector for onExitFullscreen.
        popSelector = new PgcPopSelector<SpeedItem>(rootView.getContext());
        popSelector.setItems(speedItems);
        popSelector.setListener(new PgcPopSelector.OnItemSelectListener<SpeedItem>() {
            @Override
            public void onItemSelect(int index, SpeedItem item) {
                if (playerRef.get() != null) {
                    playerRef.get().setSpeed(item.speed);
                }
            }
        });
        popSelector.show(rootView);
    }

    private void showRatePopup() {
        // Shows whatever rateItems holds, which is filled when the player reaches PREPARED.
        popSelector = new PgcPopSelector<ResolutionItem>(rootView.getContext());

        popSelector.setItems(rateItems);
        popSelector.setListener(new PgcPopSelector.OnItemSelectListener<ResolutionItem>() {
            @Override
            public void onItemSelect(int index, ResolutionItem item) {
                if (playerRef.get() != null) {
                    // The text entry has width and height 0, so choosing it passes 0, 0; the
                    // button then shows the chosen label.
                    playerRef.get().getCurrentPlayerView().switchQuality(item.width, item.height);
                    rateText.setText(item.label);
                }
            }
        });
        popSelector.show(rootView);
    }

    private void animateShow(View view) {
        // Visibility is set at once, so the view counts as VISIBLE from the start of the 150 ms
        // fade-in.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "Alpha", 0f, 1f);
        objectAnimator.setDuration(150);
        objectAnimator.start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fades to transparent over 150 ms and sets GONE only when the animation ends. During the fade
     * the view still reports VISIBLE, so a toggle in that window fades it out again instead of
     * showing it.
     */
    private void animateHide(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "Alpha", 1f, 0f);
        objectAnimator.setDuration(150);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onClick(View view) {
        // Clicks sent here restart the auto-hide countdown.
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        scheduleAutoHide();
    }

    @Override
    public void onSpeedChanged(float speed) {
        super.onSpeedChanged(speed);
    }

    public PlayerControllerUi setTitlePadding(int padding) {
        titlePadding = padding;
        return this;
    }

    /**
     * Cancels any pending hide first, so at most one is queued, then schedules a fade-out of the
     * control container on the main dispatcher after 6 * 1000.
     */
    private void scheduleAutoHide() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        hideTask = TaskRunner.MainThreadRunner.schedule(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                animateHide(controlContainer);
            }
        }, 6 * 1000);
    }

    @Override
    public void onStateChanged(PlayData status, PlayerState oldState, PlayerState state) {
        // Children get the state first.
        super.onStateChanged(status, oldState, state);
        // playIcon is null until onCreateView runs. The other views are found in the same pass, so
        // this one check covers them all.
        if (playIcon != null) {
            // Only PAUSE shows the play icon; every other state, including ERROR and COMPLETE,
            // shows the pause icon.
            if (state == PlayerState.PAUSE) {
                playIcon.setImageResource(R.drawable.jg_mp_ic_center_play);
            } else {
                playIcon.setImageResource(R.drawable.jg_mp_ic_center_pause);
            }
            if (state == PlayerState.STOP || state == PlayerState.RESET) {
                playTimeText.setText("00:00");
                totalTimeText.setText("00:00");
                // Clearing lastDuration makes the next onDataChanged rewrite the total time, even
                // for a video with the same duration.
                lastDuration = 0L;
                progressBar.setVisibility(View.GONE);
            }
            // PREPARING shows the thin progress bar and the buffering overlay; any other state
            // hides the buffering overlay.
            if (state == PlayerState.PREPARING) {
                progressBar.setVisibility(View.VISIBLE);
                showBuffering();
            } else {
                hideBuffering();
            }
            if (state == PlayerState.COMPLETE) {
                doneContainer.setVisibility(View.VISIBLE);
            } else {
                doneContainer.setVisibility(View.GONE);
            }
            if (state == PlayerState.ERROR) {
                errorContainer.setVisibility(View.VISIBLE);
            } else {
                errorContainer.setVisibility(View.GONE);
            }
            if (state == PlayerState.RELEASE) {
                if (hideTask != null) {
                    // On RELEASE the pending auto-hide is cancelled, though the field still holds
                    // the cancelled task.
                    hideTask.cancel();
                }
            }
            if (state == PlayerState.PREPARED) {
                if (playerRef != null && playerRef.get() != null && playerRef.get().getCurrentPlayerView() != null) {
                    ArrayList<int[]> sizeList = playerRef.get().getCurrentPlayerView().getResolutions();
                    // A single resolution leaves rateItems and hasMultipleRates as they were. For
                    // example, the sizes [1280,720] and [1920,1080] under engine type 1 give three
                    // entries: "1280P", "1920P" and the selected text entry.
                    if (sizeList.size() > 1) {
                        hasMultipleRates = true;
                        rateItems.clear();
                        for (int i = 0; i < sizeList.size(); i++) {
                            rateItems.add(new ResolutionItem(sizeList.get(i)[0], sizeList.get(i)[1], false));
                        }
                        // Only engine types 1 and 3 get the extra text entry, which is added last
                        // and marked selected.
                        if (JGPlayerView.engineType == 1 || JGPlayerView.engineType == 3) {
                            rateItems.add(new ResolutionItem("自动", true));
                        }
                        // The rate button appears now only if canSwitchRate allows it; entering
                        // and leaving fullscreen check again.
                        updateRateVisibility();
                    }
                }
            }
        }
    }

    /**
     * Set on a PREPARED state with more than one resolution; nothing in this class sets it back to
     * false.
     */
    private boolean hasMultipleRates = false;

    private void updateRateVisibility() {
        // Only ever sets VISIBLE; this method does not hide the button.
        if (hasMultipleRates && playerRef.get() != null && playerRef.get().canSwitchRate()) {
            rateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The duration last written to totalTimeText, reset to 0 on STOP or RESET.
     */
    private long lastDuration;
    private boolean userSeeking = false;

    @Override
    public void onDataChanged(PlayData status) {
        super.onDataChanged(status);
        if (progressBar != null) {
            // Duration and position are cast from long to int for the bars.
            progressBar.setMax((int) status.duration);
            progressBar.setProgress((int) status.pos);
            // While the user drags, only the thin bar follows playback and the seek bar keeps the
            // finger's position.
            if (!userSeeking) {
                progressSeekBar.setMax((int) status.duration);
                progressSeekBar.setProgress((int) status.pos);
            }
            titleText.setText(status.title);
        }
        // The total time is reformatted only when the duration changes, so repeated updates with
        // the same duration skip formatTime.
        if (totalTimeText != null && (lastDuration != status.duration)) {
            lastDuration = status.duration;
            totalTimeText.setText(StringUtil.formatTime((int) status.duration));
        }
    }

    public void toggleControls() {
        // Does nothing before the view exists, or while the done or error container is visible, so
        // those screens keep the controls off.
        if (doneContainer == null || doneContainer.getVisibility() == View.VISIBLE || errorContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        // Showing also starts the auto-hide timer, while hiding fades out at once.
        if (controlContainer.getVisibility() == View.GONE) {
            animateShow(controlContainer);
            scheduleAutoHide();
        } else {
            animateHide(controlContainer);
        }
    }

    @Override
    public void showBuffering() {
        if (bufferContainer != null) {
            bufferContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBuffering() {
        if (bufferContainer != null) {
            bufferContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEnterFullscreen() {
        super.onEnterFullscreen();
        // expandIcon is null until the view is created; super has already told the children.
        if (expandIcon == null) {
            return;
        }
        // Checks the rate button again against the player's current canSwitchRate answer.
        updateRateVisibility();
        // The expand button's click handler reads this tag to choose between exit and enter.
        expandIcon.setTag(R.id.jg_full_state, true);
        expandIcon.setImageResource(R.drawable.jg_mp_ic_shrink);
        backIcon.setVisibility(View.VISIBLE);
        backDoneIcon.setVisibility(View.VISIBLE);
        if (null != speedText) {
            //android6.0以下仅在引擎类型小于2时可调节速度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || JGPlayerView.engineType < 2) {
                speedText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onExitFullscreen() {
        super.onExitFullscreen();

        // Any open popup is closed before the view check, so an open selector does not stay up
        // after leaving fullscreen.
        if (popSelector != null) {
            popSelector.dismiss();
        }
        if (expandIcon == null) {
            return;
        }
        updateRateVisibility();
        expandIcon.setTag(R.id.jg_full_state, false);
        expandIcon.setImageResource(R.drawable.jg_mp_ic_expand);
        // The back icons stay when the fullscreen flag is set.
        if (!fullscreen) {
            backIcon.setVisibility(View.GONE);
            backDoneIcon.setVisibility(View.GONE);
        }
        if (null != speedText) {
            // The speed button is hidden outside fullscreen, whatever the API level or engine.
            speedText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getControllerId() {
        return R.id.pgc_controller;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Reuses the exit-fullscreen path to restore the icons, hide the speed button and dismiss
        // any popup; children therefore get onReset followed by onExitFullscreen.
        onExitFullscreen();

        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(0);
        }
        if (controlContainer != null) {
            // The controls are hidden at once, without the fade.
            controlContainer.setVisibility(View.GONE);
        }
    }
}
