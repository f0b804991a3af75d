/*
 * Opens the album short-video page at one video, passing a LittlePageConfig in the intent.
 */
package cn.jiguang.vaas.content.ui.album;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.ui.little.JGLittleType;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoActivity;
import cn.jiguang.vaas.content.ui.little.LittlePageConfig;

/** The videos of one album as a short-video page (ALBUM page type). */
public class LittleAlbumActivity extends JGLittleVideoActivity {

    public static void start(Activity activity, MediaInfo media) {
        // Starts nothing when there is no activity, no media or the media has no album info.
        if (activity == null || media == null || media.getAlbumInfo() == null) {
            return;
        }
        // The list starts with only the tapped video; nothing here adds the album's other videos.
        List<MediaInfo> list = new ArrayList<>();
        list.add(media);
        LittlePageConfig config = new LittlePageConfig().setLittleType(JGLittleType.ALBUM)
                .setNowVideoId(media.getVideo_id()).setMediaList(list);
        Intent intent = new Intent(activity, LittleAlbumActivity.class);
        // Sent under the key page_config; putExtra only accepts it because the config is
        // Serializable or Parcelable.
        intent.putExtra("page_config", config);
        activity.startActivity(intent);
    }
}
