package cn.jiguang.vaas.content.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.jiguang.vaas.content.data.entity.MediaInfo;

/** The video detail screen; its fragment reads "data" and "show_comment". */
public class VideoActivity extends FragmentActivity {

    public static void start(Activity activity, MediaInfo mediaInfo) {
        start(activity, mediaInfo, false);
    }

    public static void start(Context context, MediaInfo mediaInfo, boolean showComment) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("data", mediaInfo);
        intent.putExtra("show_comment", showComment);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
