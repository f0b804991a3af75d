/*
 * Connects the video fragment to VideoModel. It reads the media and a show-comment flag from the
 * fragment arguments, starts the model's loads, and turns model callbacks and user clicks into
 * fragment updates. Most view calls are wrapped in doUITask and run against the fragment held in
 * ui. Clicks on the provider, comment, like, share and follow views first go to optional host
 * callbacks in FeedConfig or PlayerConfig. Some of these can take over the action. Otherwise the
 * click updates local state, the media cache, the event bus and the report log.
 */
package cn.jiguang.vaas.content.ui.video;

import android.os.Bundle;
import android.view.View;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.comment.CommentDialog;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.ui.mvp.BasePresenter;
import cn.jiguang.vaas.content.common.util.MediaCache;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.PlayerConfig;
import cn.jiguang.vaas.content.ui.cp.CpDetailActivity;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

import java.io.Serializable;
import java.util.List;

public class VideoPresenter extends BasePresenter<JGVideoFragment, VideoModel> {

    /**
     * Read from the "show_comment" argument; when true, initData opens the comment dialog right
     * after loading and skips the host comment callbacks.
     */
    boolean showCommentOnStart;

    @Override
    protected void initIntentData() {
        super.initIntentData();
        doUITask(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = ui.get().getArguments();
                if (bundle != null) {
                    // Only a MediaInfo stored under "data" is taken; a value of any other type
                    // leaves the model's media unset.
                    Serializable serializable = bundle.getSerializable("data");
                    if (serializable instanceof MediaInfo) {
                        setMediaInfo((MediaInfo) serializable);
                    }

                    showCommentOnStart = bundle.getBoolean("show_comment");
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        doUITask(new Runnable() {
            @Override
            public void run() {
                loadVideoDetails();
                if (showCommentOnStart) {
                    handleComment(false);
                }
            }
        });
    }

    public void onFragmentResume() {
    }

    void setMediaInfo(MediaInfo info) {
        model.setMediaInfo(info);
    }

    MediaInfo getMediaInfo() {
        return model.getMediaInfo();
    }

    /**
     * 加载视频数据
     */
    void loadVideoDetails() {

        // Needs media already set, since the media and its provider are used without a null check.
        // The view is first filled from the media as passed in, and each load then reports back
        // through its own presenter method.
        ui.get().initMediaInfo(model.getMediaInfo());

        // 获取视频信息
        model.loadMediaDetail(model.getMediaInfo());
        // 获取作者信息
        model.loadProviderInfo(model.getMediaInfo().getProvider());
        // 获取喜欢状态
        model.loadLikeState(model.getMediaInfo());
        // 获取相关视频列表
        model.loadRelatedList(model.getMediaInfo());

    }


    void showMediaInfo(final MediaInfo mediaInfo) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().refreshMediaInfo(mediaInfo);
            }
        });
    }

    void showErrorMessage(String msg) {
    }

    void showContent() {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().showRelatedList();
            }
        });
    }

    void showNetworkError(String msg) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().showLoadingType(LoadingView.Type.NONET);
            }
        });
    }

    void showNoData() {
        ui.get().showLoadingType(LoadingView.Type.NODATA);
    }

    List getRelatedVideos() {
        return model.getRelatedVideos();
    }

    boolean hasAlbum() {
        return model.getMediaInfo() != null && model.getMediaInfo().getAlbumInfo() != null;
    }

    void onClick(final View v, final int position) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                // Dispatches by view id; clicks on any other view do nothing.
                if (v.getId() == R.id.ui_video_cp_h) {
                    //cp
                    handleCpClick();
                } else if (v.getId() == R.id.rl_comment) {
                    //评论
                    handleComment(true);
                } else if (v.getId() == R.id.rl_like) {
                    //点赞
                    handleLike();
                } else if (v.getId() == R.id.rl_share) {
                    //分享
                    handleShare(v);
                } else if (v.getId() == R.id.bt_video_follow) {
                    //关注
                    handleFollow();
                }
            }

        });
    }

    private void handleFollow() {
        // A host follow callback that returns true consumes the click, so no login check, toggle
        // or report follows.
        if (FeedConfig.getInstance().getFollowCallback() != null
                && model.getMediaInfo().getProvider() != null
                && FeedConfig.getInstance().getFollowCallback().onFollowClick(model.getMediaInfo().getProvider().getId())) {
            return;
        }
        // Without login, the host is asked to log the user in and the follow state stays as it is.
        if (!JGUser.getInstance().isLogin()) {
            if (JGUIConfig.getInstance().getLoginCallback() != null) {
                JGUIConfig.getInstance().getLoginCallback().onNeedLogin();
            }
            return;
        }
        model.toggleFollow();
        if (getMediaInfo() != null) {
            // Reports 1 for every follow click, whichever way the state toggles.
            ReportManager.getInstance().report(UserEvent.CLICK_FOLLOW, getMediaInfo().getProvider().getId(), getMediaInfo().getVideo_id(), 1);
        }
    }

    private void handleShare(View v) {
        // Sharing is done only by the host callback; the share report is sent even when no
        // callback is set.
        if (PlayerConfig.getInstance().getShareCallback() != null) {
            PlayerConfig.getInstance().getShareCallback().onShare(v.getContext(), getMediaInfo());
        }

        if (getMediaInfo() != null) {
            ReportManager.getInstance().report(UserEvent.CLICK_SHARE, getMediaInfo().getProvider().getId(), getMediaInfo().getVideo_id(), 0);
        }
    }

    private void handleCpClick() {
        if (getMediaInfo() != null) {
            CpDetailActivity.start(ui.get().getActivity(), getMediaInfo().getProvider(), 1);
            ReportManager.getInstance().report(UserEvent.CLICK_CP, getMediaInfo().getProvider().getId(), getMediaInfo().getVideo_id(), 0);
        }
    }

    private void handleComment(boolean click) {
        // Only a real click notifies the host; if onCommentShow returns true, the host shows
        // comments itself and the dialog is skipped.
        if (click) {
            if (FeedConfig.getInstance().getCommentCallback() != null && getMediaInfo() != null) {
                FeedConfig.getInstance().getCommentCallback().onCommentClick(getMediaInfo().getVideo_id());
            }
            if (FeedConfig.getInstance().getCommentCallback() != null && getMediaInfo() != null
                    && FeedConfig.getInstance().getCommentCallback().onCommentShow(getMediaInfo().getVideo_id())) {
                return;
            }
        }
        // The dialog needs a fragment manager; without one, or without media, nothing is reported
        // or shown.
        if (ui.get().getFragmentManager() != null && getMediaInfo() != null) {
            ReportManager.getInstance().report(UserEvent.CLICK_COMMENT, getMediaInfo().getProvider().getId(), getMediaInfo().getVideo_id(), 0);
            new CommentDialog(ui.get().getActivity(), ui.get().getFragmentManager(),
                    getMediaInfo().getVideo_id(), PlayerConfig.getInstance().getCommentType(), 0).show();
        }
    }

    private void handleLike() {
        // A host like callback receives the requested new state and, by returning true, takes over
        // the whole like action.
        if (FeedConfig.getInstance().getLikeCallback() != null
                && getMediaInfo() != null
                && FeedConfig.getInstance().getLikeCallback().onLike(getMediaInfo().getVideo_id(), !getMediaInfo().isLike())) {
            return;
        }

        // Only logged-in users reach the server, but the local toggle below runs either way.
        if (JGUser.getInstance().isLogin()) {
            model.updateLike(getMediaInfo());
        }

        // Flips the flag and adjusts the count; e.g. like_num 10 with isLike set becomes 9 and 0,
        // and 10 unset becomes 11 and 1.
        if (getMediaInfo().isLike()) {
            getMediaInfo().setLike_num(getMediaInfo().getLike_num() - 1);
            getMediaInfo().setIsLike(0);
        } else {
            getMediaInfo().setLike_num(getMediaInfo().getLike_num() + 1);
            getMediaInfo().setIsLike(1);
        }

        MediaCache.getInstance().put(getMediaInfo().getVideo_id(), getMediaInfo());

        showMediaInfo(getMediaInfo());

        EventBus.getInstance().post(new LikeChangeEvent(getMediaInfo()));

        if (getMediaInfo() != null) {
            // isLike % 2 reports the new state as 0 or 1.
            ReportManager.getInstance().report(UserEvent.CLICK_LIKE, getMediaInfo().getProvider().getId(), getMediaInfo().getVideo_id(), getMediaInfo().getIsLike() % 2);
        }
    }

    void showProvider(final Provider newProvider) {
        doUITask(new Runnable() {
            @Override
            public void run() {
                ui.get().refreshProvider(newProvider);
            }
        });
    }

    public void onCommentChanged(CommentAddEvent event) {
        boolean add = event.isAdd();
        String video_id = event.getVideoId();
        // Only events for the shown video change the count: adding adds 1, deleting subtracts the
        // event's reply number, e.g. 8 comments minus a deletion with replyNum 3 gives 5.
        if (model.getMediaInfo() != null && video_id.equals(model.getMediaInfo().getVideo_id())) {
            // 新增评论加 1，删除时减去对应数量
            int delta = add ? 1 : -event.getReplyNum();
            model.getMediaInfo().setComment_num(model.getMediaInfo().getComment_num() + delta);
            doUITask(new Runnable() {
                @Override
                public void run() {
                    ui.get().refreshMediaInfo(model.getMediaInfo());
                }
            });
        }
    }

    /**
     * Called by the model after provider details are merged, so the view redraws from the current
     * media.
     */
    public void refreshMediaInfo() {
        doUITask(new Runnable() {
            @Override
            public void run() {
                if (model.getMediaInfo() != null) {
                    ui.get().refreshMediaInfo(model.getMediaInfo());
                }
            }
        });
    }
}
