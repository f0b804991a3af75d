/*
 * Opens the video detail screen and hosts the video fragment in it. Either start method packs the
 * media item and the comment flag into the launch intent, onCreate hands those same extras to the
 * fragment as its arguments, and back presses go to the fragment before the activity.
 */
package cn.jiguang.vaas.content.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.jiguang.vaas.content.R;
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
        // Android refuses to start an activity from a non-activity context, such as the
        // application, unless a new task is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg_activity_video);
        // After recreation the fragment manager restores the fragment itself, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            JGVideoFragment fragment = new JGVideoFragment();
            fragment.setArguments(getIntent().getExtras());
            // commitNow attaches the fragment before onCreate returns, so findFragmentById in
            // onBackPressed can already see it.
            getSupportFragmentManager().beginTransaction().add(R.id.jg_video_content, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.jg_video_content);
        // The fragment gets the first chance, and the activity closes as usual only when the
        // fragment is missing or returns false.
        if (!(fragment instanceof JGVideoFragment) || !((JGVideoFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
