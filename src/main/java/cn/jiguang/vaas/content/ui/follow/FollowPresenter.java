/*
 * Mediates between the follow page and its model: it decides on login whether to load, exposes the
 * model's lists and paging state to the fragment, and applies model results to the list.
 * showFollowCps, showMediaList, showMessage, onMediaSelected and notifyCommentChanged run their UI
 * work inside doUITask. The mediaAsked flag keeps load-more from asking for a page while one is
 * pending, and resetPaging puts page, flags, selection and both lists back to their starting state
 * before initData runs again. Click, like and comment handling change MediaInfo items in place and
 * refresh the matching adapter row.
 */
package cn.jiguang.vaas.content.ui.follow;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.comment.CommentDialog;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.ui.mvp.BasePresenter;
import cn.jiguang.vaas.content.common.util.MediaCache;
import cn.jiguang.vaas.content.data.entity.FollowCpListEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.PlayerConfig;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.ui.feed.LoadingFooterHolder;

/**
 * 关注页的presenter：FollowFragment与FollowModel之间，负责登录、分页与列表刷新
 */
public class FollowPresenter extends BasePresenter<FollowFragment, FollowModel> {

    /**
     * Calls refreshData on the fragment; queued through doUITaskOnShow after a successful login.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            ui.get().refreshData();
        }
    };

    /** Signing in reloads the page (when it is shown). */
    private final JGUser.OnLoginCallBack loginCallBack = new JGUser.OnLoginCallBack() {
        @Override
        public void onLoginSuccess() {
            doUITaskOnShow(refreshTask);
        }

        @Override
        public void onLoginError(String message) {
        }
    };

    /** A page asked for by a load-more and not shown yet: no second ask for it meanwhile. */
    private boolean mediaAsked;

    @Override
    protected void initData() {
        super.initData();
        JGUser.getInstance().addListener(loginCallBack);
        if (!JGUser.getInstance().isLogin()) {
            // 未登录：显示登录提示并请宿主登录
            ui.get().refreshLayout.setRefreshing(false);
            ui.get().footerHolder.updateStyle(LoadingFooterHolder.Style.NONE);
            ui.get().showEmpty(true, ui.get().getString(R.string.jg_follow_login));
            if (JGUIConfig.getInstance().getLoginCallback() != null) {
                JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
            }
            return;
        }
        // Logged in: clear any earlier hint, then ask the model for the followed providers and the
        // first media page.
        ui.get().showEmpty(false, "");
        model.loadFollowProviders();
        model.loadMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JGUser.getInstance().removeListener(loginCallBack);
    }

    /**
     * Returns the model's list object itself, so the fragment's views and the presenter work on
     * the same list.
     */
    List<Provider> getProviderList() {
        return model.providerList;
    }

    List<MediaInfo> getMediaList() {
        return model.mediaList;
    }

    MediaInfo getCurrentMedia() {
        return model.currentMedia;
    }

    int getCurrentPosition() {
        return model.getCurrentPosition();
    }

    int getPage() {
        return model.getPage();
    }

    void selectPosition(int position) {
        model.selectPosition(position);
    }

    void loadMedia() {
        // Called by the adapter's load-more hook; while mediaAsked is set, further calls do
        // nothing until showMediaList or showMessage clears it.
        if (!mediaAsked) {
            mediaAsked = true;
            model.loadMedia();
        }
    }

    boolean hasMoreMedia() {
        return model.hasMoreMedia;
    }

    void onMediaAttached(MediaInfo media) {
        if (media != null) {
            model.loadComments(media);
        }
    }

    void resetPaging() {
        // Both lists are replaced with new objects rather than cleared, which is why refreshData
        // hands them to the strip and adapter afterwards. hasMoreMedia stays false until the first
        // page arrives, so load-more is off meanwhile.
        model.page = 1;
        model.hasMoreMedia = false;
        mediaAsked = false;
        model.currentMedia = null;
        model.mediaList = new ArrayList<>();
        model.providerList = new ArrayList<>();
    }

    /** A position below 1 deselects: the media leaves the player. */
    void onMediaSelected(final int position, final MediaInfo media) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (position < 1) {
                    if (media != null && ui.get().videoPlayer != null) {
                        ui.get().videoPlayer.removeMedia(media);
                    }
                } else {
                    ui.get().playInlineVideo(position, media);
                }
            }
        });
    }

    void showFollowCps(final FollowCpListEntity data) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // Refills the provider list in place, then marks strip rows 0 to size-1 as
                // changed; a null response or missing cp field leaves the strip empty.
                model.providerList.clear();
                if (data != null && data.getData() != null && data.getData().cp != null) {
                    model.providerList.addAll(data.getData().cp);
                }
                ui.get().notifyHeadChanged(0, model.providerList.size());
            }
        });
    }

    /** Appends a loaded page and moves paging on. */
    void showMediaList(final List<MediaInfo> page) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                FollowFragment fragment = ui.get();
                fragment.refreshLayout.setRefreshing(false);
                mediaAsked = false;
                // Example: with 10 items held and a page of 10, start is 10 and adapter rows 11 to
                // 20 are inserted, one past the list index for the header row. An empty page turns
                // hasMoreMedia off and the footer to NO_DATA.
                int start = model.mediaList.size();
                model.mediaList.addAll(page);
                model.page++;
                model.hasMoreMedia = !page.isEmpty();
                fragment.adapter.notifyRangeInserted(start + 1, page.size());
                if (!model.hasMoreMedia) {
                    fragment.footerHolder.updateStyle(LoadingFooterHolder.Style.NO_DATA);
                }
                // The empty view shows only when no page so far has brought any item.
                fragment.showEmpty(model.mediaList.isEmpty(), "暂无数据，请稍后再试");
            }
        });
    }

    void showMessage(final String message) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().refreshLayout.setRefreshing(false);
                mediaAsked = false;
                // A failure with nothing listed fills the empty view with the message; with items
                // already listed only the footer switches to NO_NET.
                if (model.mediaList.isEmpty()) {
                    ui.get().showEmpty(true, message);
                } else {
                    ui.get().footerHolder.updateStyle(LoadingFooterHolder.Style.NO_NET);
                }
            }
        });
    }

    /** listIndex has no header offset; -1 is ignored. */
    void notifyCommentChanged(final int listIndex) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (listIndex >= 0) {
                    ui.get().adapter.notifyItemChangedWithPayload(listIndex + 1, R.id.jg_payload_comment);
                }
            }
        });
    }

    /** Like, share, comment and CP header clicks are handled here; others go to the fragment. */
    boolean interceptItemClick(View view, int position, MediaInfo item) {
        // A null item is swallowed: returning true keeps the fragment from handling it.
        if (item == null) {
            return true;
        }
        Provider provider = item.getProvider();
        String cpId = provider == null ? "" : provider.getId();
        if (view.getId() == R.id.layout_cp_header && provider != null) {
            CpDetailActivity.start(view.getContext(), provider, provider.getType());
            ReportManager.getInstance().report(UserEvent.CLICK_CP, cpId, item.getVideo_id(), 0);
        } else if (view.getId() == R.id.rl_like) {
            // The host's like callback gets true when the item is about to become liked (isLike
            // 0); if it returns true, nothing local changes.
            if (FeedConfig.getInstance().getLikeCallback() != null
                    && FeedConfig.getInstance().getLikeCallback().onLike(item.getVideo_id(), item.getIsLike() == 0)) {
                return true;
            }
            model.toggleLike(item);
            // Flips the local state and count, e.g. a liked item at 12 becomes unliked at 11, then
            // caches the item and posts LikeChangeEvent for subscribers.
            item.setIsLike(item.isLike() ? 0 : 1);
            item.setLike_num(item.getLike_num() + (item.isLike() ? 1 : -1));
            MediaCache.getInstance().put(item.getVideo_id(), item);
            EventBus.getInstance().post(new LikeChangeEvent(item));
            ui.get().adapter.notifyItemChangedWithPayload(position, R.id.jg_payload_like_an);
            ReportManager.getInstance().report(UserEvent.CLICK_LIKE, cpId, item.getVideo_id(), item.getIsLike());
        } else if (view.getId() == R.id.rl_share) {
            ReportManager.getInstance().report(UserEvent.CLICK_SHARE, cpId, item.getVideo_id(), 0);
            FeedConfig.getInstance().onShare(view.getContext(), item);
        } else if (view.getId() == R.id.rl_comment) {
            // The host hears of every comment tap; only when onCommentShow returns true does it
            // take the place of the built-in dialog.
            if (FeedConfig.getInstance().getCommentCallback() != null) {
                FeedConfig.getInstance().getCommentCallback().onCommentClick(item.getVideo_id());
                if (FeedConfig.getInstance().getCommentCallback().onCommentShow(item.getVideo_id())) {
                    return true;
                }
            }
            ReportManager.getInstance().report(UserEvent.CLICK_COMMENT, cpId, item.getVideo_id(), 0);
            new CommentDialog(ui.get().getActivity(), ui.get().getFragmentManager(), item.getVideo_id(), PlayerConfig.getInstance().getCommentType(), 0).show();
        } else {
            return false;
        }
        return true;
    }

    void onCommentCountChanged(boolean isAdd, String videoId, CommentAddEvent event) {
        List<MediaInfo> list = model.mediaList;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(videoId, list.get(i).getVideo_id())) {
                // An add counts one; a removal subtracts the event's reply count, e.g. 5 comments
                // minus a removal with reply count 2 gives 3. Only the first item with that video
                // id changes.
                list.get(i).setComment_num(list.get(i).getComment_num() + (isAdd ? 1 : -event.getReplyNum()));
                notifyCommentChanged(i);
                return;
            }
        }
    }

    void onLikeChanged(LikeChangeEvent event) {
        if (event == null || event.getMediaInfo() == null) {
            return;
        }
        List<MediaInfo> list = model.mediaList;
        for (int i = 0; i < list.size(); i++) {
            MediaInfo media = list.get(i);
            if (TextUtils.equals(event.getMediaInfo().getVideo_id(), media.getVideo_id())) {
                // The event's like state and count are copied rather than toggled, so applying the
                // same event twice gives the same result.
                media.setIsLike(event.getMediaInfo().getIsLike());
                media.setLike_num(event.getMediaInfo().getLike_num());
                ui.get().adapter.notifyItemChangedWithPayload(i + 1, R.id.jg_payload_like);
                return;
            }
        }
    }
}
