/*
 * Builds the bottom overlay for short-video playback: a pause icon plus a progress bar whose range
 * and position come from each PlayData update. Player state callbacks are posted onto the root
 * view, so the icon shows and the bar pauses on PAUSE, while any other state hides the icon and
 * only RESUME restarts the bar. Dragging the bar posts a SeekStateEvent on the EventBus when the
 * touch starts and ends, and the seek to the bar's progress happens in between. Translation can be
 * set before the view exists; it is stored and applied when onCreateView runs.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.event.SeekStateEvent;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerConfig;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.reprotlib.body.player.PlayData;

/**
 * 短视频底部ui，负责在短视频播放时显示播放进度条等UI
 */
public class LittlePlayerUi extends AbstractUiComponent {

    private View playIcon;
    private UGCSeekBar progressBar;
    /**
     * Kept so that a translation set before onCreateView can be applied once the progress bar
     * exists.
     */
    private float translateX;
    private float translateY;

    @Override
    protected View onCreateView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jg_little_player_ui, null);
        playIcon = rootView.findViewById(R.id.play_icon);
        progressBar = rootView.findViewById(R.id.little_video_progress);
        // Re-applies the stored translation now that progressBar is non-null; earlier calls only
        // recorded the values.
        setTranslation(translateX, translateY);
        // Sets the initial bottom padding with no extra mode offset.
        onModeChanged(0);
        progressBar.setEnabled(isSeekEnabled());
        progressBar.setOnSeekListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EventBus.getInstance().post(new SeekStateEvent(true));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the drag ends, so intermediate progress changes never
                // reach the player; the chain of checks skips the seek if the player reference or
                // its view is gone.
                if (playerRef!=null&&playerRef.get()!=null&&playerRef.get().getCurrentPlayerView()!=null)
                    playerRef.get().getCurrentPlayerView().seekTo(seekBar.getProgress());
                EventBus.getInstance().post(new SeekStateEvent(false));
            }
        });
        return rootView;
    }

    @Override
    public void onStateChanged(PlayData data, PlayerState previousState, final PlayerState newState) {
        super.onStateChanged(data, previousState, newState);
        // Skipped entirely before onCreateView; the post moves the UI changes onto the view's
        // thread.
        if (rootView != null)
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == PlayerState.PAUSE) {
                        if (playIcon != null) playIcon.setVisibility(View.VISIBLE);
                        if (progressBar != null) progressBar.pause();
                    } else {
                        if (playIcon != null) playIcon.setVisibility(View.INVISIBLE);
                        if (newState == PlayerState.RESUME) {
                            if (progressBar != null) progressBar.resume();
                        }
                    }
                }
            });
    }

    @Override
    public void onDataChanged(final PlayData data) {
        super.onDataChanged(data);
        if (progressBar != null) progressBar.post(new Runnable() {
            @Override
            public void run() {
                // Max and progress use the units of PlayData.duration and pos, so the progress
                // read back in onStopTrackingTouch goes straight to seekTo.
                progressBar.setMax((int) data.duration);
                progressBar.setProgress((int) data.pos);
            }
        });
    }

    @Override
    public void showBuffering() {

    }

    @Override
    public void hideBuffering() {

    }

    @Override
    public int getControllerId() {
        return R.id.controller_ugc;
    }

    @Override
    public void onReset() {
        super.onReset();
        if (rootView != null)
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) progressBar.reset();
                    // GONE after reset, unlike the INVISIBLE used for non-paused states.
                    if (playIcon != null) playIcon.setVisibility(View.GONE);
                }
            });
    }

    @Override
    public void onModeChanged(int totalTransY) {
        super.onModeChanged(totalTransY);
        // Bottom padding is the configured dp value in pixels plus the mode offset; for example 10
        // dp at density 3 gives 30 px, plus totalTransY 40 gives 70 px.
        if (progressBar != null) progressBar.setPadding(0, 0, 0,
                DensityUtil.dp2px(JGPlayerConfig.config().getSeekBarBottomPadding()) + totalTransY);
    }

    /**
     * Stores the values even when the bar is not yet inflated, so onCreateView can apply them
     * later.
     */
    public void setTranslation(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
        if (progressBar != null) {
            progressBar.setTranslationX(translateX);
            progressBar.setTranslationY(translateY);
        }
    }
}
