/*
 * Binds one video row in the provider's list: the title, the provider's name as subtitle, a
 * rounded cover image and the formatted duration.
 */
package cn.jiguang.vaas.content.ui.cp.detail;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.DurationUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;

import java.util.List;

public class CpPgcItemHolder extends BaseViewHolder<MediaInfo>{
    public ImageView coverView;
    public TextView titleView;
    public TextView descView;
    private TextView durationView;
    public CpPgcItemHolder(Context context, ViewGroup group){
        super(context, group, R.layout.jg_item_cp_pgc);
    }

    @Override
    protected void initViews() {
        coverView=(ImageView)itemView.findViewById(R.id.still);
        titleView=itemView.findViewById(R.id.tv_ad_title);
        titleView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        descView=itemView.findViewById(R.id.tv_ad_desc);
        durationView=itemView.findViewById(R.id.tv_duration);
    }

    @Override
    public void bindData(MediaInfo mediaInfo, List<MediaInfo> list) {
        if(mediaInfo!=null){
            titleView.setText(mediaInfo.getTitle());
            String description=mediaInfo.getProvider()==null?"":mediaInfo.getProvider().getName();
            descView.setText(description==null?"":description);
            ImageLoader.loadRoundedImage(coverView,mediaInfo.getImage(), DensityUtil.dp2px(5),R.drawable.jg_ui_bg_video_place_holder);
            durationView.setText(DurationUtil.formatDuration((int)mediaInfo.getDuration()));
        }
    }
}
