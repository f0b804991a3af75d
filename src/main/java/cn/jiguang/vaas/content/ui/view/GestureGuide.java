package cn.jiguang.vaas.content.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.jiguang.vaas.content.prefs.HistoryPrefs;

/**
 * The first-run gesture guide over the short-video feed; a tap closes it. Minimal for the build:
 * its hint drawing comes with the short-video extras issue.
 */
public class GestureGuide extends FrameLayout {

    public GestureGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startGuide() {
        HistoryPrefs.setGuideShown(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }
}
