/*
 * Defines the seventeen callbacks a player uses to report its steps. DefaultPlayerReporter is the
 * implementation shown, turning them into ReportManager events.
 */
package cn.jiguang.vaas.content.reprotlib.body.player;

/**
 * Receives each step of a play, with the play's data at that moment.
 */
public interface PlayerReporter {

    void reportPreparing(PlayData data);

    void reportPrepared(PlayData data);

    /**
     * Both error callbacks carry the message apart from the data; the default reporter copies it
     * into PlayData.msg.
     */
    void reportPrepareError(PlayData data, String msg);

    void reportPlay(PlayData data);

    void reportStart(PlayData data);

    void reportResume(PlayData data);

    void reportPause(PlayData data);

    void reportProgress(PlayData data);

    void reportSeekStart(PlayData data);

    void reportSeekComplete(PlayData data);

    void reportStuckStart(PlayData data);

    void reportStuckEnd(PlayData data);

    void reportLoopComplete(PlayData data);

    void reportComplete(PlayData data);

    void reportPlayError(PlayData data, String msg);

    void reportStopPreparing(PlayData data);

    void reportStopPlaying(PlayData data);
}
