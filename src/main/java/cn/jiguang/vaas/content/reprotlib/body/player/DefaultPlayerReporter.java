/*
 * Turns player callbacks into ReportManager events and keeps one piece of state: where and when
 * the current stretch of play began. begin records the position and uptime. tick sends a
 * VIDEO_PLAY_TM report measured from that mark and then clears it, so a tick with no begin before
 * it sends nothing, and two ticks in a row send only one report. Buffer, play and stuck reports
 * use no state and are built straight from the PlayData fields.
 */
package cn.jiguang.vaas.content.reprotlib.body.player;

import android.os.SystemClock;

import cn.jiguang.vaas.content.reprotlib.ReportEvent;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.VideoClickReportBody;

/**
 * The player's reports through ReportManager: play when a play is bound, buffer when preparing
 * ends (prepared, failed or stopped), stuck when a stall starts and ends, and a tick for each
 * stretch of play, from start, resume or a finished seek to pause, seek, loop, end, stop or error.
 */
public class DefaultPlayerReporter implements PlayerReporter {

    /** Position and uptime where the current stretch of play began; -1 while not playing. */
    private long stretchPos = -1;
    /**
     * Uptime in milliseconds when the stretch began; it only counts while stretchPos is 0 or more.
     */
    private long stretchTime;

    private static void send(ReportEvent event, Object body) {
        ReportManager.getInstance().report(event, body);
    }

    /**
     * Prepared, failed and stopped-preparing all end here, and each sends one buffer report.
     */
    private void buffer(PlayData data) {
        send(ReportEvent.VIDEO_BUFFER, new BufferReportBody(data.preparedTime - data.prepareTime, data.buffer,
                data.taskID, data.logID, data.playUrl, data.msg, data.videoID));
    }

    /**
     * Overwrites any stretch still open without reporting it, so a start that follows another
     * start drops the first stretch.
     */
    private void begin(PlayData data) {
        stretchPos = data.pos;
        stretchTime = SystemClock.uptimeMillis();
    }

    /**
     * Example: begin at pos 10000 and uptime 50000, then pause at pos 25000 and uptime 65200,
     * sends bt 10000, et 25000 and rt 15200. rt is uptime, so it includes any stall inside the
     * stretch.
     */
    private void tick(PlayData data) {
        if (stretchPos >= 0) {
            send(ReportEvent.VIDEO_PLAY_TM, new TickReportBody(data.videoID, data.taskID, stretchPos, data.pos,
                    SystemClock.uptimeMillis() - stretchTime));
            // Clearing the mark makes a later pause, complete or stop with no new begin send
            // nothing.
            stretchPos = -1;
        }
    }

    /**
     * action 0 marks a stall's start and 1 its end; the buffer count and time come from PlayData's
     * re-buffer fields.
     */
    private static void stuck(PlayData data, int action) {
        send(ReportEvent.VIDEO_STUCK, new StuckReport(data.videoID, data.taskID, action, data.reBufferCount,
                data.reBufferTm, data.pos));
    }

    /**
     * Starting to prepare sends nothing; the prepare time is worked out later from prepareTime and
     * preparedTime.
     */
    @Override
    public void reportPreparing(PlayData data) {
    }

    @Override
    public void reportPrepared(PlayData data) {
        buffer(data);
    }

    @Override
    public void reportPrepareError(PlayData data, String msg) {
        // Stored before buffer runs, because buffer reads data.msg into the report's reason.
        data.msg = msg;
        buffer(data);
    }

    @Override
    public void reportPlay(PlayData data) {
        send(ReportEvent.VIDEO_PLAY, new VideoClickReportBody(data.videoID, data.referPage, data.logID,
                data.taskID, data.rn));
    }

    @Override
    public void reportStart(PlayData data) {
        begin(data);
    }

    @Override
    public void reportResume(PlayData data) {
        begin(data);
    }

    @Override
    public void reportPause(PlayData data) {
        tick(data);
    }

    @Override
    public void reportProgress(PlayData data) {
    }

    @Override
    public void reportSeekStart(PlayData data) {
        tick(data);
    }

    @Override
    public void reportSeekComplete(PlayData data) {
        begin(data);
    }

    @Override
    public void reportStuckStart(PlayData data) {
        stuck(data, 0);
    }

    @Override
    public void reportStuckEnd(PlayData data) {
        stuck(data, 1);
    }

    @Override
    public void reportLoopComplete(PlayData data) {
        // Closes the finished round and opens the next at the current position, so each loop gets
        // its own tick.
        tick(data);
        begin(data);
    }

    @Override
    public void reportComplete(PlayData data) {
        tick(data);
    }

    @Override
    public void reportPlayError(PlayData data, String msg) {
        // msg is kept on the data, but the tick body has no field for it.
        data.msg = msg;
        tick(data);
    }

    @Override
    public void reportStopPreparing(PlayData data) {
        buffer(data);
    }

    @Override
    public void reportStopPlaying(PlayData data) {
        tick(data);
    }
}
