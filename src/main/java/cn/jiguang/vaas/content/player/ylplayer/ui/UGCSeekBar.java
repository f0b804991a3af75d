/*
 * Compound view that wraps a SeekBar with a drag hint showing the current and total time. The bar
 * appears only when setMax receives a value above 30 * 1000; otherwise it stays hidden and
 * disabled. Dragging switches to the thick style, shows the hint and shifts it in proportion to
 * the drag. After release the bar shrinks back to the thin style through a 3 * 1000 delayed task,
 * unless it is paused. Any listener set through setOnSeekListener receives each SeekBar event
 * first.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.player.utils.StringUtil;
import cn.jiguang.vaas.content.thread.CancelableTask;
import cn.jiguang.vaas.content.thread.TaskRunner;

public class UGCSeekBar extends FrameLayout
        implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;

    private TextView progressText;

    private View hintView;

    private TextView totalText;

    private SeekBar.OnSeekBarChangeListener seekListener;

    /**
     * True between the start and stop of a touch; setProgress ignores updates in that window.
     */
    private boolean dragging = false;

    /**
     * The largest hint shift in pixels, reached when a drag spans the whole bar.
     */
    private int hintRange = 50;

    /**
     * Tracks pause and resume, so the thick style stays while paused.
     */
    private PlayState playState = PlayState.RESUME;

    /**
     * The pending return to the thin style after a drag.
     */
    private CancelableTask hideTask;

    public enum PlayState {
        PAUSE,
        RESUME
    }

    public UGCSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public UGCSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.jg_ugc_player_seek, this);
        seekBar = findViewById(R.id.little_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        hintView = findViewById(R.id.rl_seek_hint);
        // The seek bar starts hidden until setMax decides whether to show it.
        seekBar.setVisibility(View.GONE);
        progressText = findViewById(R.id.ugc_seek_progress);
        totalText = findViewById(R.id.ugc_seek_total);
    }

    private void updateSeekBarVisibility(int scene) {
        // Scene 0 hides the bar and 1 shows it; other values change nothing.
        if (scene == 0) {
            hideSeekBar();
        } else if (scene == 1) {
            showSeekBar();
        }
    }

    private void showSeekBar() {
        if (seekBar == null) return;
        applySmallStyle();
        seekBar.setVisibility(VISIBLE);
        seekBar.setEnabled(true);
    }

    private void hideSeekBar() {
        if (seekBar == null) return;
        seekBar.setVisibility(GONE);
        seekBar.setEnabled(false);
    }

    public void setOnSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        seekListener = listener;
    }

    /**
     * The last value passed to setMax; reset sets it to 0 so that the next setMax applies again.
     */
    int maxValue = 0;

    public void setMax(int value) {
        // An equal value returns early and leaves visibility and labels as they are. For example,
        // 25000 hides and disables the bar, while 45000 shows it in the thin style.
        if (value == maxValue) return;
        maxValue = value;
        updateSeekBarVisibility(value > 30 * 1000 ? 1 : 0);
        if (seekBar != null) {
            seekBar.setMax(value);
        }
        if (totalText != null) {
            totalText.setText(StringUtil.formatTime(value));
        }
    }

    public void setProgress(int value) {
        if (seekBar != null && !dragging) {
            seekBar.setProgress(value);
        }
    }

    /**
     * The progress at touch start, used as the origin of the hint shift.
     */
    int startProgress;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekListener != null) {
            seekListener.onProgressChanged(seekBar, progress, fromUser);
        }
        if (progressText != null) {
            progressText.setText(StringUtil.formatTime(progress));
        }
        if (fromUser) {
            // The shift is (progress - startProgress) * hintRange / max. With max 60000, start
            // 10000 and progress 40000, the hint moves 30000 * 50 / 60000 = 25 pixels right.
            hintView.setTranslationX((progress - startProgress) * hintRange * 1.0f / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startProgress = seekBar.getProgress();
        dragging = true;
        if (seekListener != null) {
            seekListener.onStartTrackingTouch(seekBar);
        }
        hintView.setVisibility(VISIBLE);
        // Cancelling stops a pending thin-style switch from firing mid-drag.
        if (hideTask != null) {
            hideTask.cancel();
        }
        applyNormalStyle();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (seekListener != null) {
            seekListener.onStopTrackingTouch(seekBar);
        }
        hintView.setVisibility(GONE);
        // The hint returns to its resting place, ready for the next drag.
        hintView.setTranslationX(0);
        // While paused the bar keeps the thick style.
        if (playState != PlayState.PAUSE) {
            scheduleHide();
        }
    }

    private void scheduleHide() {
        // At most one style reset is pending; after 3 * 1000 the thin style returns.
        if (hideTask != null) {
            hideTask.cancel();
        }
        hideTask = TaskRunner.MainThreadRunner.schedule(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                applySmallStyle();
            }
        }, 3 * 1000);
    }

    private void applySmallStyle() {
        if (seekBar != null) {
            seekBar.setMinimumHeight(DensityUtil.dp2px(1));
            seekBar.setThumb(seekBar.getContext().getResources().getDrawable(R.drawable.jg_thumb_small));
            seekBar.setProgressDrawable(seekBar.getContext().getResources().getDrawable(R.drawable.jg_ugc_seekbar_bg_small));
        }
    }

    private void applyNormalStyle() {
        if (seekBar != null) {
            seekBar.setMinimumHeight(DensityUtil.dp2px(2));
            seekBar.setThumb(seekBar.getContext().getResources().getDrawable(R.drawable.jg_thumb_normal));
            //防止changeBounds 的时候 把原有的bound 替换了
            Rect rect = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(seekBar.getContext().getResources().getDrawable(R.drawable.jg_ugc_seekbar_bg_normal));
            seekBar.getProgressDrawable().setBounds(rect);
        }
    }

    public void pause() {
        // Ignored when already paused or when the bar is disabled, which happens for maximums not
        // above 30000; otherwise it cancels the pending shrink and shows the thick style.
        if (playState == PlayState.PAUSE) {
            return;
        }
        if (seekBar != null && !seekBar.isEnabled()) {
            return;
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
        applyNormalStyle();
        playState = PlayState.PAUSE;
    }

    public void resume() {
        if (playState == PlayState.RESUME) {
            return;
        }
        // Same guards as pause; switches straight to the thin style with no delay.
        if (seekBar != null && !seekBar.isEnabled()) {
            return;
        }
        if (hideTask != null) {
            hideTask.cancel();
        }
        applySmallStyle();
        playState = PlayState.RESUME;
    }

    public void reset() {
        // Back to RESUME, with maxValue at 0, so the next setMax decides visibility again.
        playState = PlayState.RESUME;
        maxValue = 0;
        if (seekBar != null) {
            seekBar.setVisibility(GONE);
            applySmallStyle();
            // setProgress skips this update if a drag is in progress.
            setProgress(0);
        }
    }
}
