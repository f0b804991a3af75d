package cn.jiguang.vaas.content.holder;

import cn.jiguang.vaas.content.data.entity.MediaInfo;

/**
 * Callback used to pass on a chosen MediaInfo.
 */
public interface OnMediaSelectListener {

    /**
     * 选择了某个媒体
     *
     * @param mediaInfo such as {@link MediaInfo}
     */
    void onMediaSelected(MediaInfo mediaInfo);
}
