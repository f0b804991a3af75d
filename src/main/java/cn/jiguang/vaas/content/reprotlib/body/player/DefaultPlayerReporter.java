package cn.jiguang.vaas.content.reprotlib.body.player;

import cn.jiguang.vaas.content.reprotlib.ReportManager;

/**
 * The player's reports through ReportManager: play when a play begins, buffer when preparing ends
 * (prepared, failed or stopped), stuck when a stall ends, and tick with the time played when the
 * play ends (complete, stopped or failed).
 */
public class DefaultPlayerReporter implements PlayerReporter {

    @Override
    public void reportPreparing(PlayData data) {
    }

    @Override
    public void reportPrepared(PlayData data) {
        ReportManager.getInstance().reportBuffer(data);
    }

    @Override
    public void reportPrepareError(PlayData data, String msg) {
        data.msg = msg;
        ReportManager.getInstance().reportBuffer(data);
    }

    @Override
    public void reportPlay(PlayData data) {
        ReportManager.getInstance().reportPlay(data);
    }

    @Override
    public void reportStart(PlayData data) {
    }

    @Override
    public void reportResume(PlayData data) {
    }

    @Override
    public void reportPause(PlayData data) {
    }

    @Override
    public void reportProgress(PlayData data) {
    }

    @Override
    public void reportSeekStart(PlayData data) {
    }

    @Override
    public void reportSeekComplete(PlayData data) {
    }

    @Override
    public void reportStuckStart(PlayData data) {
    }

    @Override
    public void reportStuckEnd(PlayData data) {
        ReportManager.getInstance().reportStuck(data);
    }

    @Override
    public void reportLoopComplete(PlayData data) {
        ReportManager.getInstance().reportTick(data);
    }

    @Override
    public void reportComplete(PlayData data) {
        ReportManager.getInstance().reportTick(data);
    }

    @Override
    public void reportPlayError(PlayData data, String msg) {
        data.msg = msg;
        ReportManager.getInstance().reportTick(data);
    }

    @Override
    public void reportStopPreparing(PlayData data) {
        ReportManager.getInstance().reportBuffer(data);
    }

    @Override
    public void reportStopPlaying(PlayData data) {
        ReportManager.getInstance().reportTick(data);
    }
}
