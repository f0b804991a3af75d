/*
 * Connects the feed fragment to its model and turns model results and bus events into adapter
 * updates, toasts and player calls. initIntentData copies the channel from the fragment's
 * arguments into the model. Loading starts through refresh, load-more and visible-index requests
 * to the model. Clicks on a card's child views come through onItemChildClick: a FeedConfig or
 * JGUIConfig callback may take the click first, and otherwise it is reported and the model or item
 * is changed. getItems gives the model's item list to the adapter, and each UI update checks its
 * position against model.mediaItems before notifying a payload inside doUITask.
 */
package cn.jiguang.vaas.content.ui.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.comment.CommentDialog;
import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.ui.mvp.BasePresenter;
import cn.jiguang.vaas.content.common.util.FSDevice;
import cn.jiguang.vaas.content.common.util.MediaCache;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.PlayerConfig;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

import java.util.List;

/**
 * Presenter linking JGFeedFragment (reached through ui.get()) and its FeedModel. Work
 * that touches views runs inside doUITask.
 */
public class FeedPresenter extends BasePresenter<JGFeedFragment, FeedModel> {

    /**
     * Gives the fragment the model's item list, which it passes to the adapter in initView.
     */
    public List<Object>getItems(){
        return model.getMediaItems();
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // The key "category" is the one newInstance writes under JGFeedFragment.BUNDLE_CATEGORY; a
        // fragment built without arguments leaves model.channel unset.
        Bundle arguments = ui.get().getArguments();
        if(arguments != null){
            model.channel = (Channel) arguments.getSerializable("category");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The spinner is shown before any data exists, but data is requested only if the fragment
        // is visible now; otherwise onShow(true) calls loadDataIfEmpty later.
        ui.get().updateLoadingState(LoadingView.Type.LOADING);
        if (ui.get().isShow()) {
            loadDataIfEmpty();
        }
    }

    /**
     * The fragment passes -1 when the current card scrolls off during a scroll, and 0 after a
     * refresh with auto-play.
     */
    public void onVisibleIndex(int selectedIndex){
        model.selectPosition(selectedIndex);
    }

    public void loadMore(){
        model.loadMore();
    }


    public void loadDataIfEmpty() {
        // Refreshes only when the model has no items (null or empty), so the repeated calls from
        // onShow and the retry button leave a filled list alone.
        if (model.mediaItems == null || model.mediaItems.isEmpty()) {
            model.refresh();
        }
    }

    /**
     * Does nothing when model is null.
     */
    protected void reload(){
        if (model != null) {
            model.reload();
        }
    }

    /**
     * refresh=true means a full reload, and the whole adapter is redrawn; refresh=false means
     * appended items, and only the range from start of length count is inserted.
     */
    public void showFeedResult(final boolean refresh, final int start, final int count) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (refresh && FSDevice.isRecommendEnabled()) {
                    // The number in the toast is fixed at 8 and does not come from count; only the
                    // wording changes between personalized and plain recommendations.
                    int num = 8;
                    String str = FSDevice.isPersonalized()?"为你精心挑选了%s条内容":"更新%s条热门内容";
                    showToast(String.format(str, num));
                }

                ui.get().hideLoading();
                ui.get().updateLoadingState(LoadingView.Type.DISMISS);
                if (refresh) {
                    ui.get().multiAdapter.refreshAll();
                    // Posted to the RecyclerView so it runs after the refreshed list is laid out:
                    // current playback stops, then inline style (1) with auto-play selects the
                    // first card.
                    ui.get().recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(ui.get().playerEngine != null){
                                ui.get().playerEngine.stop();
                            }
                            if (FeedConfig.getInstance().getPlayerStyle() == 1 &&
                                    FeedConfig.getInstance().getFeedPlayAuto()) {
                                //滑动到第一个
                                onVisibleIndex(0);
                            }
                        }
                    });
                } else {
                    ui.get().multiAdapter.notifyRangeInserted(start, count);
                }

            }
        });
    }

    public void playFeedItem(final int position, final MediaInfo info){
        doUITask(new Runnable() {
            @Override
            public void run() {
                // A negative position removes info from the player instead of playing it;
                // otherwise the fragment plays it in the card at that position.
                if(position < 0){
                    ui.get().playerEngine.removeMedia(info);
                }else{
                    ui.get().playVideo(position, info);
                }
            }
        });
    }

    /**
     * Returns true when the click is handled here. It returns false for an unknown view, or for a
     * CP header whose provider is missing or has no id; the fragment then plays or opens the item
     * instead.
     */
    public boolean onItemChildClick(View view, int position, MediaInfo item) {
        if (view.getId() == R.id.layout_cp_header) {
            if (item.getProvider() != null && !TextUtils.isEmpty(item.getProvider().getId())) {
                //CP详情
                onCpHeaderClick(view, item);
            }else{
                return false;
            }
        } else if (view.getId() == R.id.rl_like) {
            //Feed点赞
            onLikeClick(position, item);
        } else if (view.getId() == R.id.rl_share) {
            //Feed分享
            onShareClick(view, item);
        } else if (view.getId() == R.id.rl_comment) {
            //Feed评论
            onCommentClick(view, item);
        } else if (view.getId() == R.id.jg_feed_follow) {
            //Feed关注
            onFollowClick(position, item);
        } else if (view.getId() == R.id.tv_media_title) {
            FeedConfig.jump(view.getContext(), item);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Order: the follow callback may take the click by returning true; an unlogged user only
     * triggers the login callback; only a logged-in user reaches the report and
     * model.followProvider.
     */
    private void onFollowClick(int position, MediaInfo item) {
        if (FeedConfig.getInstance().getFollowCallback() != null && item.getProvider() != null) {
            if (FeedConfig.getInstance().getFollowCallback().onFollowClick(item.getProvider().getId())) {
                return;
            }
        }
        if (!JGUser.getInstance().isLogin()) {
            if (JGUIConfig.getInstance().getLoginCallback() != null) {
                JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
            }
            return;
        }
        if (item != null && item.getProvider() != null) {
            // The last report argument is 1 if the provider was already followed before this
            // click, 0 otherwise.
            ReportManager.getInstance().report(UserEvent.CLICK_FOLLOW,item.getProvider().getId(), "", item.getProvider().isFollowd() ? 1 : 0);
        }
        model.followProvider(position, item);
    }

    private void onShareClick(View view, MediaInfo item) {
        if(item != null && item.getProvider() != null) {
            ReportManager.getInstance().report(UserEvent.CLICK_SHARE,item.getProvider().getId(), item.getVideo_id(), 0);
        }
        FeedConfig.getInstance().onShare(view.getContext(),item);
    }

    private void onCpHeaderClick(View view, MediaInfo item) {
        if (FeedConfig.getInstance().getOnAvatarClickListener() != null) {
            FeedConfig.getInstance().getOnAvatarClickListener().onAvatarClick();
        }
        // onItemChildClick has already checked that the provider and its id exist before calling
        // this.
        CpDetailActivity.start(view.getContext(), item.getProvider(), 1);
        ReportManager.getInstance().report(UserEvent.CLICK_CP,item.getProvider().getId(), item.getVideo_id(), 0);
    }

    /**
     * The callback's onCommentClick is notified first. If onCommentShow then returns true, the host
     * shows its own comment UI and nothing more happens here.
     */
    private void onCommentClick(View view, MediaInfo item) {
        if (FeedConfig.getInstance().getCommentCallback() != null && item != null) {
            FeedConfig.getInstance().getCommentCallback().onCommentClick(item.getVideo_id());
        }
        if (FeedConfig.getInstance().getCommentCallback() != null && item != null) {
            boolean isCustom = FeedConfig.getInstance().getCommentCallback().onCommentShow(item.getVideo_id());
            if(isCustom){
                //回调内部自定义弹出评论
                return;
            }
        }
        // Style 0 opens the item's page with the comment flag set; other styles report the click
        // and show a CommentDialog over the feed.
        if (ui.get().getFragmentManager() != null && item != null) {
            if(FeedConfig.getInstance().getPlayerStyle() == 0){
                FeedConfig.jump(view.getContext(), item, true);
            }else{
                ReportManager.getInstance().report(UserEvent.CLICK_COMMENT,item.getProvider() == null ? "" : item.getProvider().getId(), item.getVideo_id(), 0);
                new CommentDialog(ui.get().getActivity(), ui.get().getFragmentManager(), item.getVideo_id(), PlayerConfig.getInstance().getCommentType(), 0).show();
            }
        }
    }

    /**
     * The like callback gets the video id and true when the item is not yet liked, and can take
     * the click by returning true.
     */
    private void onLikeClick(int position, MediaInfo item) {
        if (FeedConfig.getInstance().getLikeCallback() != null) {
            if (FeedConfig.getInstance().getLikeCallback().onLike(item.getVideo_id(),
                    item.getIsLike() == 0)) {
                //回调拦截处理
                return;
            }
        }
        // model.likeMedia runs before the local flip below, which changes the item at once without
        // waiting for a reply.
        model.likeMedia(item);

        // Flips the state and moves the count by one, e.g. a liked item with 10 likes becomes
        // unliked with 9.
        if (item.isLike()) {
            item.setIsLike(0);
            item.setLike_num(item.getLike_num() - 1);
        } else {
            item.setIsLike(1);
            item.setLike_num(item.getLike_num() + 1);
        }
        // The updated item is cached and posted on the bus so other pages showing the same video
        // can update; this fragment's own subscriber also receives it through onLikeEvent.
        MediaCache.getInstance().put(item.getVideo_id(), item);
        EventBus.getInstance().post(new LikeChangeEvent(item));
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < model.mediaItems.size()) {
                    ui.get().multiAdapter.notifyItemPayload(position, R.id.jg_payload_like_an);
                }
            }
        });
        // getIsLike() % 2 is the state after the flip: 1 for liked, 0 for unliked.
        ReportManager.getInstance().report(UserEvent.CLICK_LIKE,item.getProvider() == null ? "" : item.getProvider().getId(), item.getVideo_id(), item.getIsLike() % 2);
    }

    public MediaInfo getCurrentMedia(){
        return model.currentMedia;
    }

    public int getSelectedIndex() {
        return model.getCurrentPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Changes only the item at position, and only when it is a MediaInfo with the same video id.
     * An add adds 1; a removal subtracts the event's reply count, e.g. 12 comments minus a removal
     * with 3 replies gives 9.
     */
    public void onCommentCountChanged(boolean isAdd, int position, String videoId, CommentAddEvent event) {
        if(position >= 0 && position < model.mediaItems.size()){
            if(model.mediaItems.get(position) instanceof MediaInfo){
                if(videoId.equals(((MediaInfo)model.mediaItems.get(position)).getVideo_id())){
                    int value = isAdd ? 1 : -event.getReplyNum();

                    ((MediaInfo)model.mediaItems.get(position)).setComment_num((
                            ((MediaInfo)model.mediaItems.get(position)).getComment_num() + value));
                    notifyCommentChanged(position);
                }
            }
        }
    }

    public void notifyCommentChanged(final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // Only the upper bound is checked here; onCommentCountChanged has already checked
                // that position is not negative.
                if (position < model.mediaItems.size()) {
                    ui.get().multiAdapter.notifyItemPayload(position, R.id.jg_payload_comment);
                }
            }
        });
    }

    /**
     * isAnim picks the animated follow payload or the plain one; onFollowEvent always passes
     * false.
     */
    void notifyFollowChanged(final int position, final boolean isAnim) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < model.mediaItems.size()) {
                    if(isAnim){
                        ui.get().multiAdapter.notifyItemPayload(position, R.id.jg_payload_follow_an);
                    }else{
                        ui.get().multiAdapter.notifyItemPayload(position, R.id.jg_payload_follow);
                    }
                }
            }
        });
    }

    public void hideLoading(final LoadingView.Type emptyType) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().hideLoading();
                // The empty or error state is shown only when the list is still empty, so a failed
                // load-more keeps the existing cards visible.
                if (model.mediaItems.isEmpty()) {
                    ui.get().updateLoadingState(emptyType);
                }
            }
        });
    }

    public void onLikeEvent(LikeChangeEvent event) {
        if (event == null || event.getMediaInfo() == null) {
            return;
        }

        final MediaInfo mediaInfo = event.getMediaInfo();
        // updateLikeState returns the index of the matching item; a negative index skips the
        // notify.
        final int position = model.updateLikeState(mediaInfo);
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < model.mediaItems.size()) {
                    ui.get().multiAdapter.notifyItemPayload(position,R.id.jg_payload_like);
                }
            }
        });
    }


    public void onFollowEvent(FollowChangeEvent event){
        if(event == null || event.getProvider() == null)return;
        final Provider provider = event.getProvider();

        final int position = model.updateFollowState(provider);
        notifyFollowChanged(position, false);

    }

}
