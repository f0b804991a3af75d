/*
 * Lets a listener hear each move of a JGPlayerView from one PlayerState to the next.
 */
package cn.jiguang.vaas.content.player.ylplayer;

public interface OnPlayerStateChangedListener {

    void onStateChanged(JGPlayerView view, PlayerState oldState, PlayerState newState);
}
