/*
 * Wraps Android's MediaPlayer behind the Player interface and forwards its callbacks to a
 * PlayerListener on the main thread. A caller sets a source, which creates or resets the
 * MediaPlayer, adds a Range header and, for HLS URLs, asynchronously loads the quality variants.
 * The caller then calls prepareAsync and start. switchQuality prepares a second MediaPlayer at the
 * chosen variant and swaps it in at the saved position. The stored surface and loop flag are
 * reapplied to every newly created player. Failures in control calls go through handleError, which
 * reports a local code and then resets the player.
 */
package cn.jiguang.vaas.content.player.ylplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import cn.jiguang.vaas.content.callback.DataCallback;
import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.thread.TaskRunner;
import cn.jiguang.vaas.content.quality.PlayUrlFetcher;
import cn.jiguang.vaas.content.quality.VideoQuality;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class JgMediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, Player
{
    /**
     * The active player. It is null before the first data source and after release, and
     * switchQuality replaces it once a new player is prepared.
     */
    public MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private boolean isHls = false;
    /**
     * Quality variants of the current HLS source, filled asynchronously by PlayUrlFetcher. reset,
     * release and any non-HLS source clear it, and switchQuality and getResolutions read it.
     */
    private ArrayList<VideoQuality> qualities = new ArrayList<>();
    /**
     * Drops fetch results that arrive after the source changed, and is the URL used when switching
     * with width 0.
     */
    private String currentUrl = null;
    /**
     * Kept so that a player built by createPlayer or swapped in by switchQuality attaches to the
     * same surface.
     */
    private Surface surface;

    /**
     * Mirrored onto every new MediaPlayer, because players created later would otherwise start
     * with the default looping setting.
     */
    private boolean isLoop = false;

    private final String logTag = "JG_PLAYER_MP";

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataSource(String url) {
        this.setDataSourceWithHeaders(url, null);
    }

    public void setDataSourceWithHeaders(String url, Map<String, String> headers) {
        // Reuses the existing player through reset, which also clears qualities and currentUrl, or
        // builds one on first use, before the new URL is recorded.
        try {
            if (null != mediaPlayer) {
                reset();
            } else {
                createPlayer();
            }
            currentUrl = url;

            Uri u = Uri.parse(url);
            // Any URL containing ".m3u8" anywhere, including in its query string, is treated as
            // HLS.
            isHls = url.contains(".m3u8");

            if (headers == null) {
                headers = new HashMap<>();
            }
            // "bytes=0-" asks for the whole resource from offset 0. When the caller passed a map,
            // this entry is written into that same map and replaces any Range it already had.
            headers.put("Range", "bytes=" + 0 + "-");

            mediaPlayer.setDataSource(AppContext.getContext(), u, headers);

            if (isHls) {
                PlayUrlFetcher.getInstance(). fetch(url, new DataCallback<HashMap<String, VideoQuality>>() {
                    @Override
                    public void onResult(HashMap<String, VideoQuality> data) {
                        // An empty result, or one for a source replaced meanwhile, keeps the current
                        // list. Otherwise it replaces it with the map's values in no fixed order.
                        if (!data.isEmpty() && url.equals(currentUrl)) {
                            qualities.clear();
                            qualities.addAll(data.values());
                        }
                    }
                });
            } else {
                qualities.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this object for every MediaPlayer callback. Only createPlayer calls it;
     * switchQuality repeats these settings by hand on the player it swaps in.
     */
    private void configureListeners() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void start() {
        try {
            if (this.mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Logger.error(logTag, "player start error:" + e.getMessage());
            // A failed start is reported as 202, and handleError then resets the player, so a data
            // source must be set and prepared again.
            handleError(202, 0);
            e.printStackTrace();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            // There is no null check here. Before any data source exists, the NullPointerException
            // is caught and passed to handleError, which does nothing without a player, so the
            // listener is not told.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(logTag, "player prepare error:" + e.getMessage());
            handleError(201, 0);
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Throwable e) {
            Logger.error(logTag, "player pause error:" + e.getMessage());
            handleError(203, 0);
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                Logger.error(logTag, "player stop error:" + e.getMessage());
                handleError(205, 0);
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        try {
            if (null == mediaPlayer) {
                return false;
            }
            // Any exception from the underlying player answers false, just as a missing player
            // does.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void seekTo(long timeMs) {
        try {
            // The long position is narrowed to int. Only IllegalStateException is caught, so a
            // missing player lets a NullPointerException reach the caller.
            mediaPlayer.seekTo((int) timeMs);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLooping() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isLooping();
            } catch (Exception e) {
                Logger.error(logTag, "player isLoop error:" + e.getMessage());
                e.printStackTrace();
            }
        }
        // Reached when there is no player or the query threw.
        return false;
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            if (isPlaying()) {
                // Stopping is skipped when the player isn't playing, since isPlaying already
                // answers false for a missing or failed player.
                mediaPlayer.stop();
            }
            // Listeners are detached before release so that no callback from the player being torn
            // down reaches the listener.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
            // With surface and currentUrl cleared, a later createPlayer starts without a surface
            // until setSurface is called again. The listener and isLoop are kept.
            surface = null;
            currentUrl = null;
            qualities.clear();
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            // Returns 0 both without a player and when the query throws, so callers cannot tell an
            // error from position zero.
            if (null == mediaPlayer) return 0;
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            Logger.error(logTag, "player getCurrent error:" + e.getMessage());
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            if (null == mediaPlayer) return 0;
            // Same rule as getCurrentPosition: 0 means either no player or a failed query.
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            Logger.error(logTag, "player getDuration error:" + e.getMessage());
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // Stored even when no player exists yet, so createPlayer can attach it later.
        this.surface = surface;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        } catch (Exception e) {
            Logger.error(logTag, "player setSurface error:" + e.getMessage());
            handleError(208, 0);
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        if (null != mediaPlayer) {
            // Keeps the MediaPlayer instance, the surface and the loop flag, which lets
            // setDataSourceWithHeaders reuse the instance. Without a player, nothing is cleared.
            mediaPlayer.reset();
            qualities.clear();
            currentUrl = null;
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (null != mediaPlayer) {
            // PlaybackParams exists only from API 23, so on older devices the requested speed is
            // ignored without any report.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            }
        }
    }

    @Override
    public void setLooping(boolean looping) {
        // Stored first so that players created later inherit the value even if applying it now
        // fails.
        isLoop = looping;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(looping);
            }
        } catch (Exception e) {
            Logger.error(logTag, "player setLoop error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int[] getVideoSize() {
        if (null != mediaPlayer) {
            // Gives the current player's reported size; without a player the answer is {0, 0}.
            return new int[]{this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight()};
        }

        return new int[]{0, 0};
    }

    @Override
    public void switchQuality(int width, int height) {
        // Only a source whose variant list has arrived can switch; otherwise the call returns
        // before creating anything.
        if (this.qualities.size() < 1) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        // Captured before the pause below, so the new player resumes where playback stood when the
        // switch began.
        final int position = this.mediaPlayer.getCurrentPosition();

        String url = null;

        // Every entry is scanned, and the last one with an exactly matching size wins. With
        // 1280x720 and 1920x1080 listed, (1920, 1080) picks the second URL, while (1920, 720)
        // finds nothing, so the new player is released and playback is untouched.
        for (VideoQuality q : this.qualities) {
            if (q.width() == width && q.height() == height) {
                url = q.url();
            }
        }

        // A width of 0 selects the original source
        if (width == 0) {
            url = currentUrl;
        }

        if (TextUtils.isEmpty(url)) {
            player.release();
            return;
        }

        try {
            player.setDataSource(url);
            player.setLooping(isLoop);
            // The old player pauses while the new one prepares. If preparation fails, the error
            // listener below releases only the new player, and the old one stays paused at its
            // position.
            this.mediaPlayer.pause();
            player.prepareAsync();
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    return true;
                }
            });
            // Registered before the swap so that size changes from the new player already reach
            // the listener; it is not set again in onPrepared.
            player.setOnVideoSizeChangedListener(this);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If a reset, release or new source emptied the list during preparation, the
                    // prepared player is discarded and nothing is swapped.
                    if (qualities.isEmpty()) {
                        mp.release();
                        return;
                    }
                    // The old player is stopped, detached from the surface and released before the
                    // new one takes that surface, so both never hold it at once.
                    JgMediaPlayer.this.mediaPlayer.stop();
                    JgMediaPlayer.this.mediaPlayer.setSurface(null);
                    JgMediaPlayer.this.mediaPlayer.release();
                    JgMediaPlayer.this.mediaPlayer = mp;
                    JgMediaPlayer.this.mediaPlayer.setSurface(surface);
                    // start follows the seek immediately, without waiting for the seek to
                    // complete.
                    JgMediaPlayer.this.mediaPlayer.seekTo(position);
                    JgMediaPlayer.this.mediaPlayer.start();
                    JgMediaPlayer.this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    JgMediaPlayer.this.mediaPlayer.setOnPreparedListener(JgMediaPlayer.this);
                    JgMediaPlayer.this.mediaPlayer.setOnCompletionListener(JgMediaPlayer.this);
                    JgMediaPlayer.this.mediaPlayer.setOnBufferingUpdateListener(JgMediaPlayer.this);
                    JgMediaPlayer.this.mediaPlayer.setScreenOnWhilePlaying(true);
                    JgMediaPlayer.this.mediaPlayer.setOnSeekCompleteListener(JgMediaPlayer.this);
                    JgMediaPlayer.this.mediaPlayer.setOnErrorListener(JgMediaPlayer.this);
                    JgMediaPlayer.this.mediaPlayer.setOnInfoListener(JgMediaPlayer.this);
                }
            });
        } catch (IOException e) {
            player.release();
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<int[]> getResolutions() {
        ArrayList<int[]> resolutions = new ArrayList<>();
        for (VideoQuality q : qualities) {
            resolutions.add(new int[]{q.width(), q.height()});
        }
        // Widest first
        Collections.sort(resolutions, new Comparator<int[]>() {
            @Override
            public int compare(int[] o1, int[] o2) {
                // Subtracting widths sorts in descending order; for example, widths 1280, 1920 and
                // 854 come out as 1920, 1280, 854. Collections.sort is stable, so equal widths
                // keep the list order, which comes from HashMap values and is not fixed.
                return o2[0] - o1[0];
            }
        });
        return resolutions;
    }

    /**
     * Each forwarder below calls the listener directly when on the main thread; otherwise it posts
     * a Runnable to the main thread through TaskRunner. The listener is read when the Runnable
     * runs, so one set or cleared in between is what gets used.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (null != listener) {
                listener.onPrepared();
            }
        } else {
            TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onPrepared();
                    }
                }
            });
        }
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (null != listener) {
                listener.onCompletion();
            }
        } else {
            TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onCompletion();
                    }
                }
            });
        }
    }


    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (null != listener) {
                listener.onBufferingUpdate(percent);
            }
        } else {
            TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onBufferingUpdate(percent);
                    }
                }
            });
        }
    }

    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (null != listener) {
                listener.onSeekComplete();
            }
        } else {
            TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onSeekComplete();
                    }
                }
            });
        }
    }

    /**
     * Returns true in every case, which tells MediaPlayer the error was handled, so it does not go
     * on to call OnCompletionListener. handleError also enters here with its local codes from 201
     * to 208.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // (-38, 0) is swallowed without notifying the listener
        if (what == -38 && extra == 0) {
            return true;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (null != listener) {
                listener.onError(what, extra, "");
            }
        } else {
            TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onError(what, extra, "");
                    }
                }
            });
        }

        return true;
    }

    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // An info event whose extra equals MEDIA_ERROR_IO goes to the listener's onError with
            // "io error" instead of onInfo. The false return tells MediaPlayer the info was not
            // handled.
            if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                if (null != listener) {
                    listener.onError(what, extra, "io error");
                }
            } else {
                if (null != listener) {
                    listener.onInfo(what, extra);
                }
            }
        } else {
            TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        if (null != listener) {
                            listener.onError(what, extra, "io error");
                        }
                    } else {
                        if (null != listener) {
                            listener.onInfo(what, extra);
                        }
                    }
                }
            });
        }
        return false;
    }

    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (null != listener) {
                listener.onVideoSizeChanged(width, height);
            }
        } else {
            TaskRunner.MainThreadRunner.post(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onVideoSizeChanged(width, height);
                    }
                }
            });
        }
    }

    public void createPlayer() {
        // Overwrites any previous player reference without releasing it, so
        // setDataSourceWithHeaders calls this only when no player exists.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(isLoop);
        this.configureListeners();
        if (surface != null) {
            // Reattaches a surface given before the player existed or kept from an earlier player;
            // release clears the stored one, so after release none is attached here.
            this.mediaPlayer.setSurface(this.surface);
        }
    }

    public void handleError(int what, int extra) {
        // Nothing is reported without a player. Otherwise the code goes to the listener, and the
        // reset then clears the source and the variant list, so playback needs a new data source
        // and a new prepare.
        if (mediaPlayer != null) {
            this.onError(mediaPlayer, what, extra);
            this.reset();
        }
    }
}
