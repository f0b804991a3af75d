/*
 * Static entry points for getting players. obtain and create hand off to VideoPlayerManager, while
 * the lookups search the proxies registered in PlayerProxy.instances and return a fresh proxy over
 * the match. Each returned proxy adds a reference that its release drops.
 */
package cn.jiguang.vaas.content.playback;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

public class PlayerManager {

    public static PlayerEngine obtain(ViewGroup container) {
        return VideoPlayerManager.obtain(container);
    }

    public static PlayerEngine create(Context context) {
        return VideoPlayerManager.create(context);
    }

    /**
     * A null or empty id returns null. Otherwise the first proxy in instances (the most recently
     * created) whose stored video id matches is wrapped.
     */
    public static PlayerEngine findByVideoId(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            for (PlayerEngine player : PlayerProxy.instances) {
                if (videoId.equals(player.getCurrentVideoID()))
                    return new PlayerProxy(player);
            }
        }
        return null;
    }

    public static PlayerEngine findByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // A proxy that was never given a name cannot match, because name.equals(null) is
            // false.
            for (PlayerEngine player : PlayerProxy.instances) {
                if (player instanceof PlayerProxy && name.equals(((PlayerProxy) player).getName()))
                    return new PlayerProxy(player);
            }
        }
        return null;
    }

    public static PlayerEngine wrap(PlayerEngine player, String name) {
        return new PlayerProxy(player).setName(name);
    }
}
