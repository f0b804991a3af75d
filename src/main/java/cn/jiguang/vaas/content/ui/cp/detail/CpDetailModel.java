/*
 * Keeps the state of one provider's detail page and makes its requests through DataService: pages
 * of the provider's videos, the provider profile, the viewer's follow state and follow toggling.
 * Each callback updates the shared fields (provider, mediaList, page, hasMore, isLoading) and then
 * calls the presenter, which posts the UI work. loadCpInfo chains into loadFollowState after the
 * profile is merged, and both store the provider in MediaCache so counts and follow state carry
 * over between screens. The presenter must set provider and videoType before any load starts.
 */
package cn.jiguang.vaas.content.ui.cp.detail;

import android.text.TextUtils;

import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.ui.mvp.BaseModel;
import cn.jiguang.vaas.content.common.util.MediaCache;
import cn.jiguang.vaas.content.data.entity.CpInfo;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.follow.FollowListChangeEvent;
import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.api2.DataService;

import java.util.ArrayList;
import java.util.List;

public class CpDetailModel extends BaseModel<CpDetailPresenter> {
    /**
     * Filled from the fragment arguments by the presenter. The profile and follow-state callbacks
     * change it in place, and the header binds this same object.
     */
    Provider provider;
    /**
     * Sent with the media and profile requests. The presenter also treats 2 as vertical video and
     * as the header line mode.
     */
    int videoType;
    List<MediaInfo> mediaList=new ArrayList<>();
    /**
     * 1-based number of the next page to request. It advances only after a response with non-null
     * data.
     */
    int page=1;
    /**
     * Set while a page request is in flight. Both success and error clear it.
     */
    boolean isLoading;
    boolean hasMore;

    void loadMedia(){
        // A call made while a page is loading is dropped, not queued.
        if(isLoading){
            return;
        }
        isLoading=true;
        // On the first page, hasMore stays false until the response arrives, so paging isn't
        // offered meanwhile.
        if(page==1){
            hasMore=false;
        }
        // Asks for 20 items per page. The hasMore test below depends on this size.
        DataService.instance.getFeedMedia(provider.getId(), videoType, page, 20, new ResponseCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList data) {
                handleMediaList(data);
            }

            @Override
            public void onError(int code, String message, String detail) {
                isLoading=false;
                presenter.showError(detail);
            }

            void handleMediaList(MediaList mediaList){
                isLoading=false;
                // A null response leaves page and hasMore unchanged, so the next call asks for the
                // same page again.
                if(mediaList==null||mediaList.getData()==null){
                    return;
                }
                // A full page means more may exist: 20 items gives true and 7 gives false. A last
                // page of exactly 20 leads to one more request that returns fewer.
                hasMore=mediaList.getData().size()>=20;
                // The first item of page one becomes the header cover image.
                if (page == 1 && mediaList.getData().size()>0) {
                    presenter.showMediaItem(mediaList.getData().get(0));
                }
                page++;
                // the list position is offset by one for the header row
                int currentSize= CpDetailModel.this.mediaList.size()+1;
                CpDetailModel.this.mediaList.addAll(mediaList.getData());
                // With 20 items already held and 20 new ones, the adapter is told of 20 rows
                // inserted at position 21.
                presenter.notifyItemRangeInserted(currentSize,mediaList.getData().size());
            }
        });
    }

    void loadCpInfo(){
        if(provider==null){
            return;
        }
        DataService.instance.getCpInfo(provider.getId(), videoType, new ResponseCallback<CpInfo>() {
            @Override
            public void onSuccess(CpInfo data) {
                handleCpInfo(data);
            }

            @Override
            public void onError(int code, String message, String detail) {

            }

            void handleCpInfo(CpInfo cpInfo){
                // Server values overwrite the profile first, then cached values take precedence,
                // then the follow state is checked with the server.
                if(cpInfo.getData()!=null&&provider!=null){
                    provider.setAvatar(cpInfo.getData().getAvatar());
                    provider.setName(cpInfo.getData().getName());
                    provider.setFans(cpInfo.getData().getFans());
                    provider.setVideos(cpInfo.getData().getVideos());
                    provider.setAword(cpInfo.getData().getAword());
                    provider.setType(cpInfo.getData().getType());
                    provider.setLikeNum(cpInfo.getData().getLikeNum());
                    provider.setFollowNum(cpInfo.getData().getFollowNum());
                    // The cached copy from earlier screens wins for follow state and any positive
                    // count. For fans it must be above 1: server fans 0 with cached 5 gives 5,
                    // while a cached 1 keeps the server value.
                    Provider p= MediaCache.getInstance().get(provider.getId(),Provider.class);
                    if(p!=null){
                        provider.setFollowd(p.isFollowd());
                        if(p.getFans()>1){
                            provider.setFans(p.getFans());
                        }
                        if(p.getFollowNum()>0){
                            provider.setFollowNum(p.getFollowNum());
                        }
                        if(p.getLikeNum()>0){
                            provider.setLikeNum(p.getLikeNum());
                        }
                        if(p.getVideos()>0){
                            provider.setVideos(p.getVideos());
                        }
                    }
                    // A followed provider shows at least one fan, so followed with 0 fans becomes
                    // 1.
                    if(provider.isFollowd()&&provider.getFans()<1){
                        provider.setFans(1);
                    }
                    MediaCache.getInstance().put(provider.getId(),provider);
                    presenter.showProvider(provider);
                    loadFollowState();
                }
            }
        });
    }

    void loadFollowState(){
        // Logged-out users keep the cached or intent follow state.
        if(!JGUser.getInstance().isLogin()){
            return;
        }
        if(provider==null){
            return;
        }
        DataService.instance.isFollowingCp(provider.getId(), new ResponseCallback<CpIsFollowEntity>() {
            @Override
            public void onSuccess(CpIsFollowEntity data) {
                handleFollowState(data);
            }

            @Override
            public void onError(int code, String message, String detail) {

            }

            void handleFollowState(CpIsFollowEntity e){
                // Reads only the first cp entry, where islike 1 means followed and any other value
                // means not followed. A not-ok or empty response changes nothing.
                if(e.isOk()&&e.getData().cp.size()>0){
                    provider.setFollowd(e.getData().cp.get(0).islike==1);
                    MediaCache.getInstance().put(provider.getId(),provider);
                    presenter.showProvider(provider);
                }
            }
        });
    }

    void toggleFollow(final Provider p){
        // Taken before the flip: 1 tells the request to unfollow and 0 to follow.
        final int followed= p.isFollowd()?1:0;
        final Provider live= p.updateProvider(p,!p.isFollowd());
        // Listeners are told of the new state before the request is sent, so the UI does not wait
        // for the server.
        EventBus.getInstance().post(new FollowChangeEvent(live));
        EventBus.getInstance().post(new FollowListChangeEvent());
        DataService.instance.unfollowCp(p.getId(), followed, new ResponseCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity data) {
                handleFollowResult(data);
            }

            @Override
            public void onError(int code, String message, String detail) {
                // roll back the optimistic follow state
                final Provider live= p.updateProvider(p,!p.isFollowd());
                EventBus.getInstance().post(new FollowChangeEvent(live));
                EventBus.getInstance().post(new FollowListChangeEvent());
            }

            // Success needs no further work because the state was already flipped.
            void handleFollowResult(BaseEntity e){

            }
        });
    }


    /**
     * Copies the like flag and like count into the first item with the same video id. It returns
     * that item's index in mediaList, which does not count the header row, or -1 when no item
     * matches.
     */
    int updateMediaLike(MediaInfo mediaInfo){
        String videoId=mediaInfo.getVideo_id();
        List<MediaInfo> data=getMediaList();
        for(int i=0;i<data.size();i++){
            if( TextUtils.equals(videoId,data.get(i).getVideo_id())){
                data.get(i).setIsLike(mediaInfo.getIsLike());
                data.get(i).setLike_num(mediaInfo.getLike_num());
                return i;
            }
        }
        return -1;
    }

    private List<MediaInfo> getMediaList(){
        // Recreates the list if it is null, so callers always get a list.
        if(mediaList==null){
            mediaList=new ArrayList<>();
        }
        return mediaList;
    }
}
