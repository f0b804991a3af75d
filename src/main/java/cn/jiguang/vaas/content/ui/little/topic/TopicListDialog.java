/*
 * Dialog that lists topics and reports which topic the user picks. The caller sets the topic list
 * and the current video id before the content view is created. Creating the view builds a vertical
 * recycler list, then reports a show event carrying every topic id. Each row holder is told which
 * topic contains the current video. Tapping a row reports a click, posts a TopicClickEvent with
 * that topic id and closes the dialog.
 */
package cn.jiguang.vaas.content.ui.little.topic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.adapter.TypedListAdapter;
import cn.jiguang.vaas.content.adapter.ViewHolderFactory;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.TopicList;
import cn.jiguang.vaas.content.dialog.BaseDialog;
import cn.jiguang.vaas.content.event.TopicClickEvent;
import cn.jiguang.vaas.content.listener.ItemClickListener;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;

public class TopicListDialog extends BaseDialog {

    private int displayType;
    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Must be set before the content view is created, because initViews hands
     * topicList.getTopicList() to the adapter without a null check.
     */
    public void setTopicList(TopicList topicList) {
        this.topicList = topicList;
    }

    private TopicList topicList;

    public TopicListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.layout_topic_fragment, null);
    }

    @Override
    public void onContentViewCreated(@NonNull View view) {
        initViews(view);
        this.reportTopicShow();
    }

    private void reportTopicShow() {
        // Nothing is reported when the list is null or empty.
        if (topicList != null && topicList.getTopicList() != null && !topicList.getTopicList().isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // The ids are joined with a comma placed only between items, so the ids a, b, c become
            // "a,b,c".
            for (int i = 0; i < topicList.getTopicList().size(); i++) {
                builder.append(topicList.getTopicList().get(i).getTopic_id());
                if (i < topicList.getTopicList().size() - 1) {
                    builder.append(",");
                }
            }
            ReportManager.getInstance().report(UserEvent.TOPIC_SHOW,"topicfeed", builder.toString());
        }
    }

    private RecyclerView recyclerView;
    private ImageView closeButton;

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycle_view);
        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter = new TypedListAdapter<TopicList.TopicEntity>().setItemCreator(new ViewHolderFactory<TopicList.TopicEntity>() {
            @Override
            public BaseViewHolder<TopicList.TopicEntity> create(Context context, ViewGroup parent, int viewType) {
                TopicItemHolder itemHolder = new TopicItemHolder(context, parent);
                // Each new holder triggers a full scan of every topic and its videos. The result
                // is null when no topic holds the current video.
                itemHolder.setSelectedTopicId(findTopicIdByVideo());
                return itemHolder;
            }
        }).setItemClickListener(new ItemClickListener<TopicList.TopicEntity>(){
            @Override
            public void onItemClick(View view, int position, TopicList.TopicEntity item) {
                // A null item is ignored, so nothing is reported and the dialog stays open.
                if(item == null){
                    return;
                }
                //上报事件
                ReportManager.getInstance().report(UserEvent.TOPIC_CLICK,"topicfeed",item.getTopic_id());
                //事件告知
                EventBus.getInstance().post(new TopicClickEvent(item.getTopic_id()));
                // The dialog closes only after the event has been posted.
                dismiss();
            }
        });
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setItems(topicList.getTopicList());
    }

    /**
     * Returns the id of the first topic whose video_list holds a media with the same video id,
     * checking topics in list order. TextUtils.equals treats two nulls as equal, so a null videoId
     * matches a media whose id is null. Topics with a null video_list are skipped.
     */
    private String findTopicIdByVideo() {
        if (topicList != null && topicList.getTopicList() != null) {
            for (TopicList.TopicEntity topicEntity : topicList.getTopicList()) {
                if (topicEntity.getVideo_list() != null) {
                    for (MediaInfo info : topicEntity.getVideo_list()) {
                        if (TextUtils.equals(info.getVideo_id(), videoId)) {
                            return topicEntity.getTopic_id();
                        }
                    }
                }
            }
        }
        return null;
    }

    TypedListAdapter<TopicList.TopicEntity> adapter;
}
