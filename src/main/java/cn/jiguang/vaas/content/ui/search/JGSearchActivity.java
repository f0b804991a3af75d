package cn.jiguang.vaas.content.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * The search screen opened from the top bar. Minimal for the build: its search box and results come
 * with the search issue.
 */
public class JGSearchActivity extends FragmentActivity {

    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, JGSearchActivity.class));
        }
    }
}
