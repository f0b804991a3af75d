/*
 * Binds one search result into a grid cell: the cover scaled to half the list width, the title,
 * the provider name and avatar, and a formatted like count. setLayoutManager must be called before
 * the first bindData, since the cover width is taken from that manager; the fragment's adapter
 * does this right after creating each holder.
 */
package cn.jiguang.vaas.content.ui.search.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;

import java.util.List;

public class SearchResultHolder extends BaseViewHolder<MediaInfo> {

    private TextView titleView;
    private ImageView coverView;
    private ViewGroup contentLayout;
    private ImageView playIcon;
    private TextView providerName;
    private TextView likeCount;
    private ImageView avatarView;
    private RelativeLayout avatarLayout;
    private RecyclerView.LayoutManager layoutManager;
    public SearchResultHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }

    @Override protected void initViews() {
        titleView = (TextView) itemView.findViewById(R.id.title);
        coverView = (ImageView) itemView.findViewById(R.id.cover);
        contentLayout = (ViewGroup) itemView.findViewById(R.id.layout_content);
        playIcon = (ImageView) itemView.findViewById(R.id.ic_play);
        providerName = (TextView) itemView.findViewById(R.id.cpname);
        likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
        avatarView = (ImageView) itemView.findViewById(R.id.ic_head);
        avatarLayout = (RelativeLayout) itemView.findViewById(R.id.rl_head);
    }

    @Override public void bindData(MediaInfo info, List<MediaInfo> items) {
        // A null item leaves the views showing whatever was bound before.
        if(info == null){ return; }
        ViewGroup.LayoutParams coverParams =  coverView.getLayoutParams();
        // Each cell is half the list width with a cover 1.46 times as tall; for a 1080 px wide
        // list that is 540 px wide and (int)(540 * 1.46) = 788 px high.
        coverParams.width = layoutManager.getWidth() / 2;
        coverParams.height = (int)(coverParams.width * 1.46);
        coverView.setLayoutParams(coverParams);
        titleView.setText(info.getTitle());
        ImageLoader.load(coverView, info.getImage());
        // Without a provider the name is hidden and the avatar emptied.
        if(info.getProvider() != null){
            providerName.setVisibility(View.VISIBLE);
            providerName.setText(info.getProvider().getName());
            ImageLoader.loadAvatar(avatarView, info.getProvider().getAvatar());
        }else{
            providerName.setVisibility(View.GONE);
            ImageLoader.loadAvatar(avatarView, null);
        }
        likeCount.setText(NumberFormatUtil.format(info.getLike_num()));
        // The bound item is kept on the avatar layout under the R.id.jg_media key, so code holding
        // that view can look the item up.
        avatarLayout.setTag(R.id.jg_media, info);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
