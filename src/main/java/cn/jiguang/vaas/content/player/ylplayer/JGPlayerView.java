/*
 * Hosts video playback inside a view: a full-size TextureView supplies the surface, and a Player
 * engine does the decoding. The engine is chosen when the view is built, from the configured media
 * model, falling back to whichever player library is present. Lifecycle calls update the
 * PlayerState at once on the caller's thread and queue engine work as messages on one static
 * handler shared by every view, so each view's commands run in order on that thread. The engine
 * reports back through the PlayerListener methods, which move the state on, fill PlayData
 * statistics and notify the PlayerCallback, the state listener and a weakly held UiComponent. A
 * repeating progress task publishes the position and detects rebuffering and completed loops; the
 * usual order is setDataSource, prepare or prepareAndPlay, start and pause, then release, which
 * drops this view's queued commands and frees the engine on the handler thread.
 */
package cn.jiguang.vaas.content.player.ylplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.FSDevice;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.common.util.NetStats;
import cn.jiguang.vaas.content.player.ylplayer.ui.RoundFrameLayout;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;
import cn.jiguang.vaas.content.reprotlib.body.player.PlayData;
import cn.jiguang.vaas.content.thread.MainThreadHandler;
import cn.jiguang.vaas.content.thread.LooperThread;
import cn.jiguang.vaas.content.thread.TaskRunner;
import cn.jiguang.vaas.content.thread.ThreadHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JGPlayerView extends RoundFrameLayout implements TextureView.SurfaceTextureListener, PlayerListener {


    /**
     * Built in initPlayer and not replaced afterwards; release hands it to a ReleaseTask but
     * leaves this field set.
     */
    private volatile Player engine;
    /**
     * Width divided by height that onMeasure enforces when above zero; changed only through
     * setStyle, which requests a new layout.
     */
    private volatile float aspectRatio;
    private volatile Surface surface;
    private volatile SurfaceTexture surfaceTexture;
    /**
     * Guards throughout compare PlayerState.value numerically, so they depend on how the enum
     * numbers its states; change this field only through setState, which records statistics and
     * notifies listeners.
     */
    private volatile PlayerState state = PlayerState.RESET;
    /**
     * Previous state, kept by setState and replayed to a newly attached UI in setPlayerUI.
     */
    private volatile PlayerState lastState = PlayerState.RESET;
    /**
     * Tells onPrepared whether to call start; start and prepareAndPlay set it, pause and prepare
     * clear it.
     */
    private volatile boolean autoPlay = false;
    private volatile PlayData playData;
    private volatile WeakReference<UiComponent> playerUi;
    /**
     * Set by onSurfaceTextureAvailable and cleared by onSurfaceTextureDestroyed; start waits
     * briefly for it, and hideVideo changes visibility only while it is true.
     */
    private boolean surfaceAvailable = false;
    /**
     * Static, so it is shared by all views in the process: once any view has chosen a type, later
     * views skip the fallback probing in initPlayer, and the shared handler has already been
     * created for the first type.
     */
    public static int engineType = -1;

    /**
     * Set when the engine reports MEDIA_INFO_VIDEO_RENDERING_START and cleared by each new
     * prepare; read through hasRenderedFrame.
     */
    private volatile boolean firstFrameRendered = false;
    /**
     * Uptime and NetStats byte count taken at the start of a prepare; onPrepared and setState
     * divide the bytes since then by the elapsed seconds to get net_speed.
     */
    private long prepareStartTime;
    private long prepareStartTraffic;
    private boolean prepareAction = false;//区分是默认的PlayerView还是预加载的PlayerView


    /**
     * Created once in initPlayer and shared by every view; postAction tags messages with their
     * view so each view can clear only its own.
     */
    private static ThreadHandler threadHandler;

    private TextureView textureView;
    /**
     * Seeks announced through requestSeek and not yet completed; onSeekComplete reports to the
     * callback only while this is above zero.
     */
    private volatile int pendingSeeks = 0;
    /**
     * Set on the handler thread right before engine.seekTo and cleared in onSeekComplete; while
     * true, the progress task treats a single unchanged position as buffering.
     */
    private volatile boolean seeking = false;

    /**
     * Uptime of the first start attempt still waiting for a surface; zero when no wait is in
     * progress.
     */
    private long playRequestTime = 0;

    /**
     * Position seen on the previous progress tick, compared with the current one to spot stalls
     * and loop wrap-arounds.
     */
    private long lastPosition = 0;

    /**
     * True from when the progress task detects a stall until the position moves again, or until
     * setState leaves START and RESUME.
     */
    private boolean buffering = false;
    /**
     * Counts ticks with an unchanged position before buffering is declared; it only ever holds
     * zero or one, since it is reset on each outcome.
     */
    private byte stallChecks = 0;
    /**
     * Uptime when the current buffering spell began; the spell's length is added to seek_tm and,
     * when a callback is attached, to reBufferTm.
     */
    private long bufferStartTime = 0;
    /**
     * Runs about every 100 ms during playback through the view's own post queue; start schedules
     * it, and stop and completion remove it. Each tick publishes position and duration. Past the
     * first 500 ms it compares the engine position with the previous tick's to detect stalls; near
     * the start it detects a loop that has wrapped around.
     */
    private final Runnable progressTask = new Runnable() {
        public void run() {
            updateProgress(getCurrentPosition(), getDuration());
            if (engine != null && state == PlayerState.START || state == PlayerState.RESUME) {
                postDelayed(progressTask, 100);
                long position = engine.getCurrentPosition();
                if (position > 500) {//前半段时间卡顿不检测
                    if (position == lastPosition) {
                        if (!buffering) {
                            // A stall needs two ticks in a row with the same position unless a
                            // seek is in flight. Example: positions 1200, 1200, 1200 on three
                            // ticks: the second raises stallChecks to 1, and the third sets
                            // buffering, about 200 ms after playback stopped moving; while
                            // seeking, the second tick alone is enough.
                            if ((stallChecks != 0) || seeking) {
                                buffering = true;
                                stallChecks = 0;
                                if (seeking) {
                                    getPlayData().seek_count++;
                                }
                                // Rebuffer counts are only recorded when a callback is attached.
                                bufferStartTime = SystemClock.uptimeMillis();
                                if (playerCallback != null) {
                                    getPlayData().reBufferCount++;
                                    playerCallback.onBuffering(JGPlayerView.this, true);
                                }
                            } else {
                                stallChecks++;
                            }
                        }
                    } else {//not stuck
                        // Any movement clears the stall counter, so isolated equal samples never
                        // add up across a playing stretch.
                        stallChecks = 0;
                        if (buffering) {
                            buffering = false;
                            // Buffering time runs from bufferStartTime to the first tick that sees
                            // the position move; it goes into seek_tm whether or not the spell
                            // followed a seek.
                            long duration = SystemClock.uptimeMillis() - bufferStartTime;
                            getPlayData().seek_tm += duration;
                            if (playerCallback != null) {
                                getPlayData().reBufferTm += duration;
                                playerCallback.onBuffering(JGPlayerView.this, false);
                            }
                        }

                    }
                } else if ((SystemClock.uptimeMillis() - lastFrameTime) > 500 && (getDuration() - lastPosition) < 500) {//播放完成检测
                    if (engine != null && engine.isLooping()) {
                        getPlayData().pos = 0;
                        if (playerCallback != null) {
                            playerCallback.onLoopComplete(JGPlayerView.this);
                        }
                        getPlayData().rn++;
                    }
                }
                // Updated on every tick that passes the state check, including the first 500 ms,
                // so the loop check above sees the position from just before the wrap.
                lastPosition = position;
            }
        }
    };
    private long playStartTime = 0;


    private PlayerCallback playerCallback;
    private OnPlayerStateChangedListener stateListener;
    /**
     * Uptime of the last completed seek announced through requestSeek; the loop check skips the
     * 500 ms after it, so seeking from near the end back to the start is not counted as a loop.
     */
    private volatile long lastFrameTime = 0;
    /**
     * Last video size and scale mode handed to applyScale, kept so onLayout can reapply the scale
     * when the view's size changes; scaleMode starts from the configured surface mode.
     */
    int videoWidth = 0, videoHeight = 0;
    int scaleMode = JGPlayerConfig.config.getVideoSurfaceModel();

    /**
     * Remembers hideVideo so that a texture becoming available again is hidden too.
     */
    private boolean textureHidden = false;

    public JGPlayerView(Context context) {
        super(context);
        initPlayer();
    }

    public JGPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public JGPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayer();
    }

    /**
     * Adds a full-size TextureView and turns off forced aspect ratio (STYLE_MATCH).
     * Class.forName checks that the chosen player library is present. When it is missing the
     * exception leaves engine null, and the fallback probes other libraries.
     */
    private void initPlayer() {
        // The TextureView is the only child added here and is the target of every scale set by
        // applyScale.
        textureView = new TextureView(getContext());
        addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setStyle(PlayerStyle.STYLE_MATCH.value);
        textureView.setSurfaceTextureListener(this);
        try {
            // Cases 0 to 2 probe for the library class before building its engine, so a missing
            // library throws ClassNotFoundException into the catch below with engine still null; a
            // model outside 0 to 3 matches no case, leaving engine null and engineType untouched.
            switch (JGPlayerConfig.config().getMediaModel()) {
                case 0:
                    Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer");
                    engine = new IjkPlayerEngine();
                    engineType = 0;
                    getPlayData().playerSoftWareName = "ijkplayer";
                    getPlayData().playerSoftWareVersion = "";
                    break;
                case 1:
                    Class.forName("com.google.android.exoplayer2.SimpleExoPlayer");
                    engine = new ExoPlayerEngine();
                    engineType = 1;
                    getPlayData().playerSoftWareName = "exoplayer";
                    getPlayData().playerSoftWareVersion = Build.VERSION.SDK;
                    break;
                case 2:
                    Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer");
                    engine = new IjkPlayerEngine();
                    engineType = 2;
                    getPlayData().playerSoftWareName = "ijkplayer";
                    getPlayData().playerSoftWareVersion = "";
                    break;
                case 3:
                    getPlayData().playerSoftWareName = "systemplayer";
                    getPlayData().playerSoftWareVersion = Build.VERSION.SDK;
                    engine = new JgMediaPlayer();
                    engineType = 3;
                    break;
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            Logger.error("JG_PLAYER", "this media model not fount, model:" + JGPlayerConfig.config().getMediaModel());
        }

        // Runs only while no type has been chosen in this process. It records the first library
        // found, ijkplayer then exoplayer, and otherwise falls back to type 3, the system player;
        // it builds no engine, which createPlayerEngine does next from engineType.
        if (engineType == -1) {
            try {
                Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer");
                engineType = 0;

            } catch (Exception e) {
                Logger.error("JG_PLAYER", "JgMediaPlayer not fount, now prid：" + JGPlayerConfig.config().getPrid());
                try {
                    Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer");
                    engineType = 0;
                } catch (Throwable ijkError) {
                    Logger.error("JG_PLAYER", "ijkplayer not fount,now prid：" + JGPlayerConfig.config().getPrid());
                    if (Logger.DEBUG) {
                        ijkError.printStackTrace();
                    }

                    try {
                        Class.forName("com.google.android.exoplayer2.SimpleExoPlayer");
                        engineType = 1;
                    } catch (Throwable exoError) {
                        if (Logger.DEBUG) {
                            exoError.printStackTrace();
                        }
                        engineType = 3;
                        Logger.error("JG_PLAYER", "exoplayer not fount, now prid：" + JGPlayerConfig.config().getPrid());
                    }
                }
            }
        }


        // Reached with engine null when the configured model failed or matched no case; the type
        // chosen above or by an earlier view decides what is built.
        if (engine == null)
            engine = createPlayerEngine();
        // Registers this view as the engine's listener so the PlayerListener callbacks below
        // receive its events.
        if (engine != null)
            engine.setListener(this);
        // Double-checked creation of the one static handler shared by every view. The type chosen
        // first is kept for the process: MainThreadHandler for type 1, otherwise a LooperThread.
        if (threadHandler == null) {
            synchronized (JGPlayerView.class) {
                if (threadHandler == null) {
                    if (engineType == 1) {
                        threadHandler = new MainThreadHandler();
                    } else {
                        threadHandler = new LooperThread("player_thread", true, Dispatcher.IO);
                    }
                }
            }
        }

    }

    public void setPrepareAction(boolean prepareAction) {
        this.prepareAction = prepareAction;
    }

    public boolean isPrepareAction() {
        return prepareAction;
    }

    /**
     * Builds the engine for engineType; if construction throws an Exception, it moves engineType
     * on by one and tries again, and any type above 2 reaches the default branch and the system
     * player. Example: type 1 failing gives type 2 and an ijkplayer engine, and if that fails too,
     * type 3 and JgMediaPlayer. Because engineType is static, the type it ends on also applies to
     * later views.
     */
    private Player createPlayerEngine() {
        Player engine = null;
        try {
            switch (engineType) {
                case 0:
                    engine = new IjkPlayerEngine();
                    getPlayData().playerSoftWareName = "ijkplayer";
                    getPlayData().playerSoftWareVersion = "";
                    break;
                case 1:
                    engine = new ExoPlayerEngine();
                    getPlayData().playerSoftWareName = "exoplayer";
                    getPlayData().playerSoftWareVersion = Build.VERSION.SDK;
                    break;
                case 2:
                    engine = new IjkPlayerEngine();
                    getPlayData().playerSoftWareName = "ijkplayer";
                    getPlayData().playerSoftWareVersion = "1.3.3";
                    break;
                default:
                    getPlayData().playerSoftWareName = "systemplayer";
                    getPlayData().playerSoftWareVersion = Build.VERSION.SDK;
                    engine = new JgMediaPlayer();
                    break;
            }
        } catch (Exception e) {
            Logger.error("JG_PLAYER", "player create error!now prid：" + JGPlayerConfig.config().getPrid());
            e.printStackTrace();
        }
        if (engine == null) {
            engineType = engineType + 1;
            engine = createPlayerEngine();
        }
        return engine;
    }

    /**
     * Queued behind earlier commands on the shared handler, and the runnable calls the engine
     * without a null check, so the view must have an engine.
     */
    public void switchQuality(final int width, final int height) {
        postAction(new Runnable() {
            @Override
            public void run() {
                engine.switchQuality(width, height);
            }
        }, 0);
    }

    /**
     * After the superclass pass, a positive aspectRatio shrinks one side so the box keeps that
     * ratio, with each side capped at the screen size; every child is then measured again against
     * the final size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0.f) {
            int measureWidth = getMeasuredWidth();
            int measureHeight = getMeasuredHeight();
            // Example with aspectRatio 16/9 and a measured 1080 by 1920: 1920 is at least 1080 /
            // 1.78, about 607, so the width stays 1080 and the height becomes 607. A box too short
            // for its width keeps its height and narrows its width instead.
            if (measureHeight >= (measureWidth / aspectRatio))
                setMeasuredDimension(Math.min(measureWidth, DensityUtil.getScreenWidth()),
                        Math.min((int) (measureWidth / aspectRatio), DensityUtil.getScreenHeight()));
            else {
                setMeasuredDimension(Math.min((int) (measureHeight * aspectRatio), DensityUtil.getScreenWidth()),
                        Math.min(measureHeight, DensityUtil.getScreenHeight()));
            }
        }
        // Children sized MATCH_PARENT get an exact spec of the final size less padding and
        // margins, never below zero, so the TextureView follows the ratio-adjusted box; other
        // children are measured from the parent's original specs.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The cast requires every child's layout params to be MarginLayoutParams.
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidthMeasureSpec;
            if (layoutParams.width == MarginLayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec(
                                Math.max(
                                        0,
                                        getMeasuredWidth()
                                                - getPaddingLeft()
                                                - getPaddingRight()
                                                - layoutParams.leftMargin
                                                - layoutParams.rightMargin),
                                MeasureSpec.EXACTLY);
            } else {
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight() + layoutParams.leftMargin
                                + layoutParams.rightMargin, layoutParams.width);
            }
            int childHeightMeasureSpec;
            if (layoutParams.height == MarginLayoutParams.MATCH_PARENT) {
                childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(
                                Math.max(
                                        0,
                                        getMeasuredHeight()
                                                - getPaddingTop()
                                                - getPaddingBottom()
                                                - layoutParams.topMargin
                                                - layoutParams.bottomMargin),
                                MeasureSpec.EXACTLY);
            } else {
                childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom() + layoutParams.topMargin
                                + layoutParams.bottomMargin, layoutParams.height);
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        }
    }

    /**
     * A new ratio triggers requestLayout so onMeasure applies it; setting the same value again
     * does nothing.
     */
    public void setStyle(float aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getStyle() {
        return aspectRatio;
    }


    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Created lazily, so callers always get the same non-null PlayData object.
     */
    public PlayData getPlayData() {
        if (playData == null)
            playData = new PlayData();
        return playData;
    }

    /**
     * Clears autoPlay first, so an engine still preparing will not start itself in onPrepared.
     * States outside the PREPARING to RESUME value range return with nothing changed; PREPARING
     * and PREPARED keep their state, and the engine pause is queued for the handler thread.
     */
    public void pause() {
        autoPlay = false;
        if (state.value > PlayerState.RESUME.value || state.value < PlayerState.PREPARING.value)
            return;
        if (state != PlayerState.PREPARING && state != PlayerState.PREPARED) {
            setState(PlayerState.PAUSE);
        }

        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.pause();
                    threadHandler.getHandler().removeCallbacks(progressTask);
                }
            }
        }, 0);
    }

    /**
     * Call before seekTo when the callback should hear about the seek: it counts the seek for
     * onSeekComplete and stores the starting position before onSeekStart.
     */
    public void requestSeek() {
        pendingSeeks++;
        getPlayData().pos = getCurrentPosition();
        if (playerCallback != null) {
            playerCallback.onSeekStart(this);
        }
    }

    /**
     * Clamps the target to 300 ms from either end. With duration 60000, a request of 60000 becomes
     * 59700 and 100 becomes 300; before preparation getDuration is 0, so any request first becomes
     * -300 and then 300.
     */
    public void seekTo(long pos) {
        if (pos >= getDuration()) {
            pos = getDuration() - 300;
        }
        if (pos < 300) {
            pos = 300;
        }
        final long seekPosition = pos;
        // pos keeps the position before the jump; onSeekComplete overwrites it with the position
        // reached.
        getPlayData().pos = getCurrentPosition();
        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    seeking = true;
                    engine.seekTo(seekPosition);
                }

            }
        }, 0);
    }

    /**
     * Queued on the shared handler, so calling it before prepare or prepareAndPlay makes sure the
     * source is set before prepareAsync runs; nothing here checks the state.
     */
    public void setDataSource(final String source) {
        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", " " + FSDevice.AppInfo.getUserAgent(getContext()) + " Android-YT-" + System.currentTimeMillis());
                    engine.setDataSource(source);
                }

            }
        }, 0);
    }

    /**
     * autoPlay is set even while still preparing, so onPrepared will call start again. The screen
     * is kept on only when this start has begun playback.
     */
    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(state == PlayerState.START || state == PlayerState.RESUME);
            }
        });
        // Audio focus is requested as a transient gain on the music stream, with no listener to
        // hear focus changes.
        autoPlay = true;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // The first call stamps playRequestTime. While no surface exists, start reposts itself to
        // the UI queue until 60 ms have passed since that stamp, then goes on without a surface.
        // Resetting the stamp to 0 afterwards gives the next start a fresh 60 ms window.
        if (playRequestTime == 0)
            playRequestTime = SystemClock.uptimeMillis();
        // wait briefly for the surface before starting
        if (!isSurfaceAvailable() && ((SystemClock.uptimeMillis() - playRequestTime) < 60)) {
            post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
            return;
        }
        playRequestTime = 0;
        // Before PREPARED this returns with autoPlay already set, so onPrepared calls start again;
        // states whose value is STOP or higher are ignored.
        if (state.value < PlayerState.PREPARED.value || state.value >= PlayerState.STOP.value)
            return;
        // A paused player becomes RESUME, anything else START; both make setState begin timing
        // play.
        if (state == PlayerState.PAUSE) {
            setState(PlayerState.RESUME);
        } else {
            setState(PlayerState.START);
        }
        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.start();
                    // Removing before posting keeps a single progress chain even when start is
                    // called repeatedly.
                    removeCallbacks(progressTask);
                    postDelayed(progressTask, 100);
                }
            }
        }, 0);
    }

    /**
     * Tags each message with this view so that release() and reset() can drop only this view's
     * queued actions with removeCallbacksAndMessages(this); the handler is static and shared by
     * every player view.
     */
    private void postAction(Runnable runnable, long delay) {
        Message message = Message.obtain(threadHandler.getHandler(), runnable);
        message.obj = this;
        threadHandler.getHandler().sendMessageDelayed(message, delay);
    }


    /**
     * Does nothing when the state is unchanged, so listeners hear each transition once. Leaving
     * PREPARING records buffer as 0 for PREPARED, 1 for ERROR and 2 for STOP; a stop during
     * preparation also fills preparedTime, prepareTime and net_speed.
     */
    private void setState(PlayerState state) {
        if (state != this.state) {
            lastState = this.state;
            this.state = state;
            if (lastState == PlayerState.PREPARING) {
                if (state == PlayerState.ERROR) {
                    getPlayData().buffer = 1;

                } else if (state == PlayerState.PREPARED) {
                    getPlayData().buffer = 0;

                } else if (state == PlayerState.STOP) {
                    getPlayData().buffer = 2;

                    getPlayData().preparedTime = SystemClock.uptimeMillis();
                    // startPrepare sets prepareTime; if it is 0 here, it is set 1 ms before
                    // preparedTime so the difference stays positive.
                    if (getPlayData().prepareTime == 0)
                        getPlayData().prepareTime = getPlayData().preparedTime - 1;
                    // Kilobytes per second since prepare began: 2,048,000 bytes over 2000 ms gives
                    // 2000 KB / 2.0 s = 1000. With no elapsed time, the float division gives
                    // Infinity or NaN rather than throwing.
                    getPlayData().net_speed = (NetStats.getTotalBytes() - prepareStartTraffic) / 1024f / ((SystemClock.uptimeMillis() - prepareStartTime) / 1000.0f);
                }
            }
            // Play time builds up from START or RESUME until any state whose value is at least
            // PAUSE; such a state also lets the screen sleep again, until the next start.
            if (state == PlayerState.START || state == PlayerState.RESUME) {
                playStartTime = SystemClock.uptimeMillis();
            } else if (state.value >= PlayerState.PAUSE.value) {
                if (playStartTime != 0) {
                    getPlayData().playTm += SystemClock.uptimeMillis() - playStartTime;
                    playStartTime = 0;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        setKeepScreenOn(false);
                    }
                });
            }
            // A state other than START or RESUME ends any buffering spell the progress task
            // started. When a callback is attached, it still receives onBuffering(false) when
            // playback pauses, stops or fails mid-stall.
            if (buffering && state != PlayerState.START && state != PlayerState.RESUME) {
                buffering = false;
                if (playerCallback != null) {
                    long duration = SystemClock.uptimeMillis() - bufferStartTime;
                    getPlayData().reBufferTm += duration;
                    getPlayData().seek_tm += duration;

                    playerCallback.onBuffering(JGPlayerView.this, false);
                }
            }
            // The UI component is told about transitions only when a state listener is set.
            if (stateListener != null) {
                stateListener.onStateChanged(this, lastState, state);
                if (getPlayerUI() != null)
                    getPlayerUI().onStateChanged(getPlayData(), lastState, state);
            }
        }
    }

    public int[] getVideoSize() {
        return engine.getVideoSize();
    }

    public ArrayList<int[]> getResolutions() {
        return engine.getResolutions();
    }

    /**
     * Prepares without starting, because autoPlay is cleared; a later start plays from PREPARED.
     */
    public void prepare() {
        autoPlay = false;
        startPrepare();
    }

    /**
     * A session past RESET and before STOP is stopped first, so its play time and buffering are
     * closed out before the new PREPARING begins. It then clears the first-frame flag, sets the
     * loop count to 1 and takes the traffic and time baselines.
     */
    private void startPrepare() {
        if (state.value > PlayerState.RESET.value && state.value < PlayerState.STOP.value) {
            setState(PlayerState.STOP);
        }
        firstFrameRendered = false;
        getPlayData().rn = 1;
        prepareStartTraffic = NetStats.getTotalBytes();
        prepareStartTime = SystemClock.uptimeMillis();
        getPlayData().prepareTime = prepareStartTime;
        setState(PlayerState.PREPARING);
        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    // On the handler thread, the old Surface is released and a new one is wrapped
                    // round the same SurfaceTexture before prepareAsync, so the engine gets a
                    // fresh surface each time; with no surface yet, onSurfaceTextureAvailable
                    // supplies it later.
                    if (surface != null) {
                        surface.release();
                        surface = new Surface(surfaceTexture);
                        engine.setSurface(surface);
                    }
                    engine.prepareAsync();
                }

            }
        }, 0);
    }

    /**
     * Prepares and then starts as soon as onPrepared arrives, through autoPlay.
     */
    public void prepareAndPlay() {
        autoPlay = true;
        startPrepare();
    }

    /**
     * STOP is set at once, so getCurrentPosition and getDuration return 0 immediately, while the
     * engine stop and the progress-task removal are queued.
     */
    public void stopPlayback() {
        setState(PlayerState.STOP);
        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    removeCallbacks(progressTask);
                    engine.stop();
                }
            }
        }, 0);
    }


    /**
     * Drops this view's queued commands first, so none runs after the engine is freed. An active
     * session is marked STOP before RELEASE so setState closes its play time and buffering. The
     * surfaces are freed on the calling thread, ReleaseTask stops and releases the engine on the
     * handler thread, and PlayData is reset on the main thread.
     */
    public void release() {
        threadHandler.getHandler().removeCallbacksAndMessages(this);
        if (state.value < PlayerState.COMPLETE.value && state.value > PlayerState.RESET.value) {
            setState(PlayerState.STOP);
        }
        setState(PlayerState.RELEASE);
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        postAction(new ReleaseTask(engine), 0L);
        TaskRunner.MainThreadRunner.execute(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                if (playData != null) {
                    playData.reset();
                }
            }
        });
    }

    /**
     * Returns 0 unless the state lies strictly between PREPARING and STOP by value, so the engine
     * is queried only after preparation; seekTo's clamp and the progress updates then see 0.
     */
    public long getCurrentPosition() {
        return (engine != null && state.value > PlayerState.PREPARING.value && state.value < PlayerState.STOP.value) ? engine.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return (engine != null && state.value > PlayerState.PREPARING.value && state.value < PlayerState.STOP.value) ? engine.getDuration() : 0;
    }

    /**
     * The engine is checked when this is called, not when the queued runnable runs.
     */
    public void setLooping(final boolean isLooping) {
        if (engine != null) {
            postAction(new Runnable() {
                @Override
                public void run() {
                    engine.setLooping(isLooping);
                }
            }, 0);
        }
    }

    public void setSpeed(final float speed) {
        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null)
                    engine.setSpeed(speed);
            }
        }, 0);
    }


    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setOnPlayerStateChanged(OnPlayerStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Drops queued commands, sets RESET and resets PlayData at once, then queues engine.reset,
     * which becomes this view's only pending command.
     */
    public void reset() {
        threadHandler.getHandler().removeCallbacksAndMessages(this);
        setState(PlayerState.RESET);
        getPlayData().reset();
        postAction(new Runnable() {
            @Override
            public void run() {
                if (engine != null)
                    engine.reset();
            }
        }, 0);
    }


    /**
     * Each layout reapplies the stored video size and scale mode, since the TextureView scale
     * depends on the view size, and records the view size in PlayData.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyScale(videoWidth, videoHeight, scaleMode);
        getPlayData().viewWidth = getWidth();
        getPlayData().viewHeight = getHeight();
    }

    /**
     * The first texture is kept and wrapped in a Surface for the engine. When a texture arrives
     * again, as after the TextureView is re-attached, the hidden state is applied first. On
     * JELLY_BEAN and later, the saved texture is put back into the view so the engine keeps
     * drawing to the same Surface; older versions release it and adopt the new texture instead.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceAvailable = true;

        if (surfaceTexture == null) {
            surfaceTexture = surface;
            this.surface = new Surface(surfaceTexture);
            if (engine != null)
                engine.setSurface(this.surface);
        } else {
            if (textureHidden) {
                hideVideo();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textureView.setSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture.release();
                surfaceTexture = surface;
                this.surface = new Surface(surfaceTexture);
                if (engine != null)
                    engine.setSurface(this.surface);
            }


        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture, which is what lets
     * onSurfaceTextureAvailable put the saved one back later.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        textureView.setVisibility(View.VISIBLE);
        surfaceAvailable = false;
        return false;
    }

    public boolean isSurfaceAvailable() {
        return surfaceAvailable;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (playerCallback != null)
            playerCallback.onBufferingUpdate(this, percent);
    }

    /**
     * Stops the poll and publishes a final progress of duration over duration, so listeners see
     * the end position before COMPLETE and onCompletion.
     */
    @Override
    public void onCompletion() {
        getPlayData().pos = getDuration();
        if (threadHandler != null) {
            removeCallbacks(progressTask);
            updateProgress(getDuration(), getDuration());
        }
        setState(PlayerState.COMPLETE);
        if (playerCallback != null)
            playerCallback.onCompletion(this);
    }

    /**
     * An error during preparation stamps preparedTime, and setState then sets buffer to 1; the
     * callback is delivered on the main thread.
     */
    @Override
    public void onError(final int what, final int extra, String msg) {
        getPlayData().msg = "what:" + what + " extra:" + extra + " msg:" + msg;
        if (state == PlayerState.PREPARING)
            getPlayData().preparedTime = SystemClock.uptimeMillis();
        setState(PlayerState.ERROR);
        TaskRunner.MainThreadRunner.execute(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null)
                    playerCallback.onError(JGPlayerView.this, what, extra);
            }
        });
    }

    /**
     * Ignored when the state value is above COMPLETE. Otherwise it resets pos, stamps preparedTime
     * and net_speed, moves to PREPARED, tells the callback and calls start if autoPlay is set.
     */
    @Override
    public void onPrepared() {
        if (state.value > PlayerState.COMPLETE.value)
            return;
        getPlayData().duration = getDuration();
        getPlayData().pos = 0;
        getPlayData().preparedTime = SystemClock.uptimeMillis();
        getPlayData().net_speed = (NetStats.getTotalBytes() - prepareStartTraffic) / 1024f / ((SystemClock.uptimeMillis() - prepareStartTime) / 1000.0f);
        setState(PlayerState.PREPARED);
        if (playerCallback != null)
            playerCallback.onPrepared(this);
        if (autoPlay) {
            start();
        }
    }

    /**
     * Clears seeking, so the stall check goes back to needing two ticks. Only seeks announced
     * through requestSeek reach the callback and update lastFrameTime, each completion using up
     * one.
     */
    @Override
    public void onSeekComplete() {
        seeking = false;
        getPlayData().pos = getCurrentPosition();
        if (pendingSeeks > 0) {
            if (playerCallback != null)
                playerCallback.onSeekComplete(this);
            pendingSeeks--;
            lastFrameTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Stores the size for statistics and applies the scale on the UI thread with the configured
     * surface mode, which replaces any mode set earlier through setScaleMode.
     */
    @Override
    public void onVideoSizeChanged(final int width, final int height) {
        getPlayData().videoWidth = width;
        getPlayData().videoHeight = height;
        post(new Runnable() {
            @Override
            public void run() {
                applyScale(width, height, JGPlayerConfig.config.getVideoSurfaceModel());
            }
        });
    }

    /**
     * Has no effect until a video size is known; the chosen mode then stays until the next video
     * size change.
     */
    public void setScaleMode(int mode) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        applyScale(videoWidth, videoHeight, mode);
    }

    public Bitmap getBitmap() {
        if (textureView != null) {
            return textureView.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Stores its arguments before checking them, so a later onLayout can retry once the view has a
     * size. Ratios are height over width; the TextureView keeps the view's size and is scaled
     * about its centre, below 1 to fit with bars and above 1 to fill and crop.
     */
    private void applyScale(int width, int height, int mode) {
        scaleMode = mode;
        videoHeight = height;
        videoWidth = width;
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        textureView.setPivotX(getWidth() / 2.0f);
        textureView.setPivotY(getHeight() / 2.0f);

        float videoAspectRatio = (height * 1.0f / width);
        float viewAspectRatio = (getHeight() * 1.0f / getWidth());
        // bit 1 of the mode selects cropping
        if ((mode & 1) != 0) {
            // Crop mode, video relatively taller: a video over 25% taller than the view is fitted
            // with bars at the sides; otherwise the height is stretched by videoRatio / viewRatio
            // and cropped. Example: view 1080x1920 (1.78), video 1080x2160 (2.0): 1.78 is not
            // below 1.6, so scaleY is 2.0 / 1.78, about 1.125, cutting about 11% of the height.
            if (videoAspectRatio >= viewAspectRatio) {
                if (viewAspectRatio < videoAspectRatio * 0.8) {
                    float s = (getHeight() * 1.0f * width / height) / (getWidth());
                    if (s > Float.MAX_VALUE) {
                        return;
                    }
                    textureView.setScaleY(1.0f);
                    textureView.setScaleX(s);
                } else {
                    float s = (height * 1.0f * getWidth() / width);
                    if (s / (getHeight()) > Float.MAX_VALUE) {
                        return;
                    }
                    textureView.setScaleY(s / (getHeight()));
                    textureView.setScaleX(1.0f);
                }

            } else {
                // Crop mode, video relatively wider: a video whose own ratio is above 1.45 has its
                // width stretched to fill the height and its sides cropped. Otherwise the sides
                // are cropped only when the two ratios are within 10% of each other, and a wider
                // gap is fitted with bars above and below.
                if (videoAspectRatio < viewAspectRatio) {
                    if (videoAspectRatio > 1.45) {
                        float s = (width * 1.0f * getHeight() / height);
                        if (s / (getWidth()) > Float.MAX_VALUE) {
                            return;
                        }
                        textureView.setScaleX(s / (getWidth()));
                        textureView.setScaleY(1.0f);
                    } else {
                        // Example: view 1080x1920 (1.78) and a 1920x1080 video (0.5625): the ratio
                        // 0.32 is not above 0.9, so scaleY is 0.32 and the picture is about 607 px
                        // tall, with bars above and below.
                        if (videoAspectRatio / viewAspectRatio > 0.9f) {
                            float s = (getHeight() * 1.0f * width / height) / (getWidth());
                            textureView.setScaleY(1.0f);
                            textureView.setScaleX(s);
                        } else {
                            float s = (getWidth() * 1.0f * height / width) / (getHeight());
                            if (s > Float.MAX_VALUE) {
                                return;
                            }
                            textureView.setScaleY(s);
                            textureView.setScaleX(1.0f);
                        }
                    }
                }
            }
        } else {
            // Fit mode scales one axis below 1 so the whole picture shows: a relatively taller
            // video is narrowed by viewRatio / videoRatio, and a wider one is shortened by
            // videoRatio / viewRatio. Example: view 1080x1920 and video 1920x1080 give scaleY
            // 607.5 / 1920, about 0.316.
            if (videoAspectRatio >= viewAspectRatio) {
                float s = (getHeight() * 1.0f * width / height) / (getWidth());
                if (s > Float.MAX_VALUE) {
                    return;
                }
                textureView.setScaleY(1.0f);
                textureView.setScaleX(s);
            } else {
                if (videoAspectRatio < viewAspectRatio) {
                    float s = (getWidth() * 1.0f * height / width) / (getHeight());
                    if (s > Float.MAX_VALUE) {
                        return;
                    }
                    textureView.setScaleY(s);
                    textureView.setScaleX(1.0f);
                }
            }
        }
        // Visible picture size recorded from the scale now set; the early returns above leave the
        // previous values.
        getPlayData().showWidth = (int) (textureView.getScaleX() * getWidth());
        getPlayData().showHeight = (int) (textureView.getScaleY() * getHeight());
    }


    /**
     * The first-frame flag is set at once; the callback is forwarded on the main thread.
     */
    @Override
    public void onInfo(final int what, final int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            firstFrameRendered = true;
        }
        TaskRunner.MainThreadRunner.execute(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null)
                    playerCallback.onInfo(JGPlayerView.this, what, extra);
            }
        });
    }


    /**
     * Called by the progress task on every tick and once on completion. The values are stored and
     * reported on the UI thread, so PlayData pos and duration follow the last pair posted.
     */
    public void updateProgress(final long position, final long duration) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayData().pos = position;
                getPlayData().duration = duration;
                if (playerCallback != null) {
                    playerCallback.onProgress(JGPlayerView.this, position, duration);
                }
                if (getPlayerUI() != null) {
                    getPlayerUI().onDataChanged(getPlayData());
                }
            }
        });

    }

    /**
     * The UI is held weakly so this view does not keep it alive, and it immediately receives the
     * current transition, so it can draw itself without waiting for the next state change.
     */
    public JGPlayerView setPlayerUI(UiComponent playerUi) {
        this.playerUi = new WeakReference<UiComponent>(playerUi);
        if (getPlayerUI() != null) {
            getPlayerUI().onStateChanged(getPlayData(), lastState, getState());
        }
        return this;
    }

    public boolean hasRenderedFrame() {
        return firstFrameRendered;
    }

    public void showUi() {
        if (getPlayerUI() != null) {
            getPlayerUI().show();
        }
    }

    /**
     * Reverses hideVideo: clears the flag that onSurfaceTextureAvailable reapplies and restores
     * full opacity and visibility.
     */
    public void showVideo() {
        textureHidden = false;
        textureView.setAlpha(1.0f);
        if (textureView != null)
            textureView.setVisibility(View.VISIBLE);
    }

    public void hideUi() {
        if (getPlayerUI() != null) {
            getPlayerUI().hide();
        }
    }

    /**
     * Makes the picture nearly transparent at once but changes visibility only while a surface
     * exists; the flag makes onSurfaceTextureAvailable hide a later texture too.
     */
    public void hideVideo() {
        textureHidden = true;
        textureView.setAlpha(0.0001f);
        if (textureView != null && isSurfaceAvailable())
            textureView.setVisibility(View.INVISIBLE);
    }

    public UiComponent getPlayerUI() {
        if (playerUi != null) {
            return playerUi.get();
        } else {
            return null;
        }
    }


    /**
     * Static, so the queued task holds the engine but not the view; it stops and releases the
     * engine captured when release was called, then drops its own reference.
     */
    static class ReleaseTask implements Runnable {

        Player engine;

        ReleaseTask(Player engine) {
            this.engine = engine;
        }

        @Override
        public void run() {
            if (engine != null) {
                engine.stop();
                engine.release();
                engine = null;
            }
        }
    }
}
