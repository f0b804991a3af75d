/*
 * Inflates jg_item_topic, fills its title and description from a topic entity, and marks the row
 * selected when the topic's id equals the id given through setSelectedTopicId. That id must be set
 * before bindData runs for the mark to be right.
 */
package cn.jiguang.vaas.content.ui.little.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.data.entity.TopicList;

/** A row of the topic list; the topic of the current video is marked. */
public class TopicItemHolder extends BaseViewHolder<TopicList.TopicEntity> {

    /**
     * Null until it is set. TextUtils.equals counts two nulls as equal, so a null id here matches
     * a topic whose id is also null.
     */
    private String selectedTopicId;

    public TopicItemHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.jg_item_topic);
    }

    public void setSelectedTopicId(String selectedTopicId) {
        this.selectedTopicId = selectedTopicId;
    }

    @Override
    public void bindData(TopicList.TopicEntity data, List<TopicList.TopicEntity> items) {
        ((TextView) itemView.findViewById(R.id.text_topic_title)).setText(data.getTitle());
        ((TextView) itemView.findViewById(R.id.text_topic_desc)).setText(data.getView_dis());
        // The selected state is written on every bind, true or false, so a reused row never keeps
        // the previous row's mark.
        itemView.setSelected(TextUtils.equals(selectedTopicId, data.getTopic_id()));
    }
}
