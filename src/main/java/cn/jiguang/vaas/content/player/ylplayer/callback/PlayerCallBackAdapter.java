/*
 * Lets a host pass setPlayerCallBack an object that overrides just the events it cares about,
 * since every method here has an empty body.
 */
package cn.jiguang.vaas.content.player.ylplayer.callback;

/**
 * An OnPlayerCallBack that ignores every event; override the ones needed.
 */
public class PlayerCallBackAdapter implements OnPlayerCallBack {

    @Override
    public void onStart(String page, String videoId, String taskId) {
    }

    @Override
    public void onResume(String page, String videoId, String taskId) {
    }

    @Override
    public void onPause(String page, String videoId, String taskId) {
    }

    @Override
    public void onComplete(String page, String videoId, String taskId) {
    }

    @Override
    public void onStop(String page, String videoId, String taskId) {
    }

    @Override
    public void onError(String page, String videoId, String taskId) {
    }

    @Override
    public void onStuckStart(String page, String videoId, String taskId) {
    }

    @Override
    public void onStuckEnd(String page, String videoId, String taskId) {
    }

    /**
     * Only this event carries a number beyond page, video id and task id: the count of loops
     * finished.
     */
    @Override
    public void onLoopComplete(String page, String videoId, String taskId, int loopCount) {
    }
}
