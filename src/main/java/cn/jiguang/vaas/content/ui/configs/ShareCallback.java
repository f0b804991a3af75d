package cn.jiguang.vaas.content.ui.configs;

import android.content.Context;

import cn.jiguang.vaas.content.data.entity.MediaInfo;

/** Lets the host app share a video. */
public interface ShareCallback {
    void onShare(Context context, MediaInfo mediaInfo);
}
