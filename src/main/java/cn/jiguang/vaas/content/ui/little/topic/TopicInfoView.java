package cn.jiguang.vaas.content.ui.little.topic;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jiguang.vaas.content.data.entity.TopicList;

/**
 * On a TOPIC page: the title of the current video's topic; a click opens the topic list. Minimal
 * for the build: the topics issue completes it.
 */
public class TopicInfoView extends FrameLayout {

    private final TextView titleView;

    public TopicInfoView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad * 4, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }

    public void setTopicList(TopicList topicList) {
    }

    public void setClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void bindTopic(TopicList.TopicEntity topic) {
        titleView.setText(topic == null ? "" : "# " + topic.getTitle());
    }

    public void release() {
        titleView.setOnClickListener(null);
    }
}
