package cn.jiguang.vaas.content.like;

import cn.jiguang.vaas.content.data.entity.MediaInfo;

/** Posted when a video's like state changes, with the video as it now is. */
public class LikeChangeEvent {

    private final MediaInfo mediaInfo;

    public LikeChangeEvent(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
