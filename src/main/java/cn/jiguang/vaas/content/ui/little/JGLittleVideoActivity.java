/*
 * Opens the short-video page in its own activity, handing over a LittlePageConfig as a
 * serializable extra named "page_config". The activity creates a bare FrameLayout with a generated
 * id and places JGLittleVideoFragment inside it.
 */
package cn.jiguang.vaas.content.ui.little;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/** Full-screen short-video page opened by the library's own screens. */
public class JGLittleVideoActivity extends FragmentActivity {

    public static void start(Context context, LittlePageConfig config) {
        Intent intent = new Intent(context, JGLittleVideoActivity.class);
        intent.putExtra("page_config", config);
        // A context that is not an Activity has no task to start into, so the new-task flag is
        // added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        // After recreation the fragment manager restores the fragment already added, so it is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            LittlePageConfig config = (LittlePageConfig) getIntent().getSerializableExtra("page_config");
            // A missing config falls back to the fragment's default instance.
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), config == null ? JGLittleVideoFragment.newInstance()
                            : JGLittleVideoFragment.newInstance(config))
                    .commit();
        }
    }
}
