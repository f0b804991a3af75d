/*
 * Shows a fixed album row. initViews tints the content and root areas, sets a gray heart icon and
 * makes the whole row clickable, while bindData draws nothing. Clicks go through onClick to the
 * listener with the holder's position.
 */
package cn.jiguang.vaas.content.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;

import java.util.List;

public class AlbumHolder extends BaseViewHolder<Object> {


    private OnItemClickListener listener;

    public AlbumHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.jg_activity_video_album);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    protected void initViews() {
        View contentView = itemView.findViewById(R.id.album_content);
        contentView.setBackgroundColor(Color.parseColor("#44999999"));

        // The local named itemView shadows the field, so the lines after it use this.itemView to
        // reach the row root.
        View itemView = this.itemView.findViewById(R.id.item_root);
        itemView.setBackgroundColor(Color.parseColor("#22999999"));
        ImageView imgLike = this.itemView.findViewById(R.id.img_item_heart);
        imgLike.setImageResource(R.drawable.jg_icon_herat_gry);

        registerClick(this.itemView);
    }

    @Override
    public void bindData(Object mediaInfo, List<Object> items) {

    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped.
        if (listener != null)
            listener.onItemClick(v, this.position);
    }
}
