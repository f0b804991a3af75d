package cn.jiguang.vaas.content.player.ylplayer;

import cn.jiguang.vaas.content.data.entity.Play;

/**
 * The answer to a play URL request for one video.
 */
public interface OnPlayUrlCallback {

    void onSuccess(Play play);

    void onFailure(String videoID);
}
