package cn.jiguang.vaas.content.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.guide.GuidePrefs;

/**
 * The first-run gesture guide over the short-video feed: a hand mark moving up over the hint
 * "swipe up for more"; a tap closes it. Starting it marks the guide as shown.
 */
public class GestureGuide extends FrameLayout {

    private ObjectAnimator handAnimator;

    public GestureGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.jg_gesture_guide, this);
        setBackgroundResource(R.color.jg_extras_guide_bg);
    }

    public void startGuide() {
        GuidePrefs.setShown();
        float lift = -64 * getResources().getDisplayMetrics().density;
        handAnimator = ObjectAnimator.ofFloat(findViewById(R.id.guide_hand), "translationY", 0f, lift);
        handAnimator.setDuration(800);
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handAnimator.start();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handAnimator.cancel();
                setVisibility(GONE);
            }
        });
    }
}
