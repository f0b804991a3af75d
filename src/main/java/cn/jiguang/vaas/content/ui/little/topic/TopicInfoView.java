/*
 * Builds a vertical bar of two text views, a title over a description, pinned to the top left of
 * the frame. bindTopic fills both texts, setClickListener puts the listener on the bar rather than
 * on the whole frame, and release takes it off again.
 */
package cn.jiguang.vaas.content.ui.little.topic;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.data.entity.TopicList;

/**
 * On a TOPIC page: the title and description of the current video's topic at the top left; a
 * click opens the topic list.
 */
public class TopicInfoView extends FrameLayout {

    private final LinearLayout barView;
    private final TextView titleView;
    private final TextView descView;

    public TopicInfoView(Context context) {
        super(context);
        // The padding is 12dp turned into pixels by the screen density, e.g. 36px at density 3.
        // The top padding is four times that, 144px there, which pushes the text down from the top
        // edge.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        barView = new LinearLayout(context);
        barView.setOrientation(LinearLayout.VERTICAL);
        barView.setPadding(pad, pad * 4, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.jg_little_text));
        descView = new TextView(context);
        descView.setTextColor(getResources().getColor(R.color.jg_little_text_hint));
        barView.addView(titleView);
        barView.addView(descView);
        addView(barView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }

    public void setTopicList(TopicList topicList) {
    }

    public void setClickListener(OnClickListener listener) {
        barView.setOnClickListener(listener);
    }

    public void bindTopic(TopicList.TopicEntity topic) {
        // A null topic clears both lines to empty text. Otherwise the title gets a "# " prefix, so
        // a topic titled "Cats" shows "# Cats".
        titleView.setText(topic == null ? "" : "# " + topic.getTitle());
        descView.setText(topic == null ? "" : topic.getView_dis());
    }

    public void release() {
        // After this call the bar no longer holds a reference to the listener it was given.
        barView.setOnClickListener(null);
    }
}
