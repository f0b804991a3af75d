/*
 * Sizes a follow-feed video card by making the video area's height follow its width through the
 * given width-to-height ratio.
 */
package cn.jiguang.vaas.content.ui.follow;

import android.content.Context;
import android.view.ViewGroup;

import cn.jiguang.vaas.content.ui.feed.MediaItemHolder;

/**
 * 关注页的视频卡片：信息流卡片，视频区域按给定宽高比
 */
public class FollowMediaHolder extends MediaItemHolder {

    public FollowMediaHolder(Context context, ViewGroup group, float widthToHeight) {
        super(context, group);
        ViewGroup.LayoutParams lp = itemContainer.getLayoutParams();
        // The height is truncated to an int; for example, a width of 720 with a ratio of 16/9
        // gives 720 / 1.777… = 405.
        lp.height = (int) (lp.width / widthToHeight);
        itemContainer.setLayoutParams(lp);
    }
}
