/*
 * Renders the header row of a content provider's detail list: avatar, name, signature text, like,
 * follow, fan and video counts, a follow button and the cover of the provider's first video. The
 * presenter fills it through bindProvider, bindFollowState, bindMediaCover and setLineMode.
 * bindProvider runs once with the intent data and again after each profile or follow-state
 * refresh. The generic bindData does nothing, so the row gets no content from the adapter's data
 * path. Taps on the follow button are throttled and passed to the HeaderClickListener given to
 * setListener.
 */
package cn.jiguang.vaas.content.ui.cp.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.adapter.BaseViewHolder;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.NumberFormatUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.image.ImageLoader;
import cn.jiguang.vaas.content.listener.ThrottledClickListener;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.view.DrawableBuilder;

import java.util.List;

public class CpDetailHeaderHolder extends BaseViewHolder<Object> {
    ImageView avatarView;
    private TextView nickNameView;
    private TextView descView;
    private TextView followView;
    private HeaderClickListener listener;
    private TextView likeNumView;
    private TextView followNumView;
    private TextView fansNumView;
    private TextView videosView;
    private ImageView firstCoverView;
    private View videoLineView;
    /**
     * Mode 2 hides the video divider line and every other value shows it. The presenter passes the
     * video type here, so vertical-video pages lose the divider.
     */
    private int lineMode=1;

    public CpDetailHeaderHolder(Context context, ViewGroup group){
        super(context,group, R.layout.jg_cpdetail_head) ;
    }

    public void setListener(HeaderClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(){
        // Each count text and the name get the theme title colour. descView keeps the colour set
        // in its layout.
        likeNumView=(TextView)itemView.findViewById(R.id.tv_like_num) ;
        likeNumView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        followNumView=(TextView)itemView.findViewById(R.id.tv_follow_num) ;
        followNumView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        firstCoverView=(ImageView)itemView.findViewById(R.id.img_first_cover) ;
        videosView=(TextView)itemView.findViewById(R.id.tv_videos) ;
        videosView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        fansNumView=(TextView)itemView.findViewById(R.id.tv_fans_num) ;
        fansNumView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        avatarView=(ImageView)itemView.findViewById(R.id.iv_header) ;
        nickNameView=(TextView)itemView.findViewById(R.id.nick_name) ;
        nickNameView.setTextColor(JGUIConfig.getInstance().getTheme().getTitleColor());
        descView=(TextView)itemView.findViewById(R.id.desc) ;
        followView=itemView.findViewById(R.id.tv_follow);
        // When the feed config turns following off, the button is removed from layout. Its click
        // listener is still attached below.
        if(FeedConfig.getInstance().getFollowShow()) {
            followView.setVisibility(View.VISIBLE);
        }else {
            followView.setVisibility(View.GONE);
        }
        videoLineView=itemView.findViewById(R.id.video_line);
        // Uses lineMode as it stands when the views are built. setLineMode applies later changes
        // to the view directly.
        if(lineMode==2){
            videoLineView.setVisibility(View.GONE);
        }else {
            videoLineView.setVisibility(View.VISIBLE);
        }
        // A tap within 1000 ms of the last accepted tap is dropped, so a double tap can't toggle
        // follow twice. With no listener set, the tap does nothing.
        followView.setOnClickListener(new ThrottledClickListener(1000L) {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(v);
                }
            }
        });

        ImageView bg=itemView.findViewById(R.id.image_cp_background);
        // Draws the card background in code as an 8 dp rounded shape in the theme background
        // colour.
        bg.setImageDrawable(DrawableBuilder.builder().cornerRadius(DensityUtil.dp2px(8)).solidColor(JGUIConfig.getInstance().getTheme().getBackgroundColor()).build());
    }

    @Override
    public void bindData(Object data, List<Object> items) {

    }

    /**
     * A null provider leaves every view as it was. Counts are shortened by NumberFormatUtil. An
     * empty or null signature is replaced by a fixed placeholder text. It ends in bindFollowState
     * so the button and fan count describe the same provider.
     */
    void bindProvider(Provider provider) {
        if(provider==null){
            return;
        }
        ImageLoader.loadAvatar(avatarView,provider.getAvatar());
        nickNameView.setText(provider.getName());
        descView.setText(provider.getAword());
        if(TextUtils.isEmpty(provider.getAword())){
            descView.setText("这个人很懒，什么都没有留下");
        }
        likeNumView.setText(NumberFormatUtil.format(provider.getLikeNum()));
        followNumView.setText(NumberFormatUtil.format(provider.getFollowNum()));
        fansNumView.setText(NumberFormatUtil.format(provider.getFans()));
        videosView.setText("发布视频 "+NumberFormatUtil.format(provider.getVideos()));
        bindFollowState(provider);
    }

    /**
     * A followed provider gets the followed label with one background drawable, otherwise the
     * add-follow label with another. The fan count is refreshed here as well because a follow
     * toggle changes it. Null input changes nothing.
     */
    void bindFollowState(Provider provider){
        if(provider!=null) {
            if(provider.isFollowd()){
                followView.setText("已关注");
                followView.setBackgroundResource(R.drawable.jg_bg_ccc_corner_4);
            }else {
                followView.setText("+ 关注");
                followView.setBackgroundResource(R.drawable.jg_bg_eb5842_corner_4);
            }
            fansNumView.setText(NumberFormatUtil.format(provider.getFans()));
        }
    }

    void bindMediaCover(MediaInfo mediaInfo) {
        // Loads only a non-empty image URL. Otherwise the cover keeps whatever it last showed.
        if(mediaInfo!=null){
            if(!TextUtils.isEmpty(mediaInfo.getImage())){
                ImageLoader.load(firstCoverView,mediaInfo.getImage());
            }
        }
    }

    /**
     * Stores the mode and, once initViews has created the divider, updates its visibility at once.
     * Before that, only the field changes and initViews reads it.
     */
    public void setLineMode(int mode) {
        this.lineMode=mode;
        if(videoLineView!=null) {
            if (this.lineMode == 2) {
                videoLineView.setVisibility(View.GONE);
            } else {
                videoLineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
