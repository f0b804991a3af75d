/*
 * Shows a topic's title and description in a bottom bar and keeps an album image shaking in a
 * loop. createView inflates the layout into this view, keeps the two text views for bindTopic, and
 * starts an endless animator. The animator is cancelled and dropped when the view leaves the
 * window. Touches in the top third of the view are refused, so this view does not consume them.
 */
package cn.jiguang.vaas.content.ui.little.topic;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.data.entity.TopicList;
import cn.jiguang.vaas.content.widget.BottomBarView;

public class TopicBottomView extends BottomBarView {


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch whose y lies above one third of the height returns false without reaching the
        // children. For example, with a height of 300 px, a touch at y = 90 is refused and a touch
        // at y = 150 is dispatched.
        if (ev.getY() < (getHeight() / 3.0f)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public TopicBottomView(@NonNull Context context, ViewGroup controlView) {
        super(context, controlView);
    }

    ObjectAnimator shakeAnimator;

    TextView titleView;
    TextView descView;

    @Override
    protected View createView(Context context, ViewGroup controlView) {
        View container = View.inflate(context, R.layout.jg_layout_topic_bottom, this);
        this.titleView = findViewById(R.id.text_topic_title);
        this.descView = findViewById(R.id.text_topic_desc);

        //播放动画
        shakeAnimator = ObjectAnimator.ofFloat(findViewById(R.id.img_album), "translationX",
                new float[]{-3f, +3f, -3f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The 22 keyframes span 21 steps of about 28.6 ms each. Only the first three steps move
        // the image (-3, +3, -3, then 0), so a shake takes about 86 ms and the image then rests
        // for about 514 ms. Because REVERSE plays every second cycle backwards, pairs of shakes
        // sit back to back.
        shakeAnimator.setDuration(600);
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shakeAnimator.start();

        return container;
    }

    public void bindTopic(TopicList.TopicEntity topic) {
        // A null topic leaves whatever text was bound before.
        if (topic != null) {
            titleView.setText(topic.getTitle());
            descView.setText(topic.getView_dis());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check makes a second detach harmless. Cancelling ends the infinite repeat so it
        // does not keep running for a detached view.
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
    }
}
