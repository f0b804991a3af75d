/*
 * Connects the provider detail fragment with CpDetailModel. It reads the provider and video type
 * from the fragment arguments and shows the header at once. It then starts the profile request and
 * the first video page. Model callbacks come back here and are posted to the fragment with
 * doUITask. It also routes follow clicks through the host app's follow and login hooks, and
 * applies like changes from events to the list.
 */
package cn.jiguang.vaas.content.ui.cp.detail;

import android.os.Bundle;
import android.view.View;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.common.ui.mvp.BasePresenter;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;

import java.util.List;

public class CpDetailPresenter extends BasePresenter<CpDetailFragment, CpDetailModel> {

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // The arguments belong to the fragment, so they are read inside a UI task.
        doUITask(new Runnable() {
            @Override
            public void run() {
                Bundle data=ui.get().getArguments();
                if(data!=null){
                    model.provider= Provider.copyFrom((Provider) data.getSerializable("Provider"));
                    // When the type is missing it is 0, which shows the divider and is not
                    // vertical.
                    model.videoType=data.getInt("VideoType",0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The header first shows the intent data, which loadCpInfo later refreshes. The video type
        // also serves as the header line mode.
        ui.get().bindProvider(model.provider);
        ui.get().setLineMode(model.videoType);
        model.loadCpInfo();
        requestMedia();
    }

    void requestMedia(){
        model.loadMedia();
    }

    public void showError(String detail) {
        // The detail text is not used; the user sees a fixed network-error toast.
        showToast("网络连接错误");
    }

    public void notifyItemRangeInserted(final int start,final int count) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // hasMore is set before the insert is announced, so the list's load-more state
                // matches the new rows.
                ui.get().setHasMore(model.hasMore);
                ui.get().adapter.notifyRangeInserted(start,count);
            }
        });
    }

    public void showProvider(final Provider provider) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().bindProvider(provider);
            }
        });
    }

    public List<MediaInfo> getMediaList(){
        return model.mediaList;
    }

    /**
     * True only for video type 2.
     */
    public boolean isVerticalVideo(){
        return model.videoType==2;
    }

    public void onViewClick(final View view) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if(view.getId()==R.id.tv_follow){
                    onFollowClick(getProvider());
                }
            }
        });
    }

    private void onFollowClick(Provider p){
        if(p==null){
            return;
        }
        // Order matters. A host follow callback that returns true consumes the click. Next, a
        // logged-out user is sent to the host login hook, or nothing happens if none is set. Only
        // then is the click reported with the pre-toggle state (1 means it was followed) and the
        // follow toggled.
        if(FeedConfig.getInstance().getFollowCallback()!=null&&
                FeedConfig.getInstance().getFollowCallback().onFollowClick(p.getId())){
            return;
        }
        if (!JGUser.getInstance().isLogin()){
            if(JGUIConfig.getInstance().getLoginCallback()!=null) {
                JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
            }
            return;
        }
        ReportManager.getInstance().report(UserEvent.CLICK_FOLLOW, p.getId(), "", p.isFollowd()? 1 : 0);
        model.toggleFollow(p);
    }

    public int getVideoType() {
        return model.videoType;
    }

    public boolean isHasMore() {
        return model.hasMore;
    }

    public Provider getProvider() {
        return model.provider;
    }

    public int getPage() {
        return model.page;
    }

    void onMediaEvent(LikeChangeEvent event) {
        if (event != null && event.getMediaInfo() != null) {
            final MediaInfo mediaInfo=event.getMediaInfo();
            // index is a position in mediaList, or -1 when the video isn't in this list.
            final int index=model.updateMediaLike(mediaInfo);
            showMediaAt(index);
        }
    }

    private void showMediaAt(final int index) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // A video that isn't in the list causes no redraw.
                if(index<0){
                    return;
                }
                ui.get().showMediaAt(index);
            }
        });
    }

    public void showMediaItem(final MediaInfo mediaInfo) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // Shows the first video of page one as the header cover.
                ui.get().headerHolder.bindMediaCover(mediaInfo);
            }
        });
    }
}
