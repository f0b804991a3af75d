/*
 * Holds the state behind a paged video feed: the loaded media list, the selected position and the
 * current video. Page fetching goes to a loader object chosen by setLittleType. loadMedia appends
 * each page to mediaList and tells the presenter where the new items start, and setCurrentPosition
 * then picks the item to play and reports it to both the presenter and the loader. Other methods
 * make single DataService calls for like, follow, comment and topic data, write the result into
 * the given MediaInfo or Provider and ask the presenter to refresh that position. setLittleType
 * must run after presenter and source are set, and before any call that reaches loader.
 */
package cn.jiguang.vaas.content.ui.little;

import android.text.TextUtils;

import cn.jiguang.vaas.content.follow.FollowChangeEvent;
import cn.jiguang.vaas.content.follow.FollowListChangeEvent;
import cn.jiguang.vaas.content.like.LikeChangeEvent;
import cn.jiguang.vaas.content.loader.AlbumMediaLoader;
import cn.jiguang.vaas.content.loader.CpMediaLoader;
import cn.jiguang.vaas.content.loader.FollowMediaLoader;
import cn.jiguang.vaas.content.loader.GenericMediaLoader;
import cn.jiguang.vaas.content.loader.SearchMediaLoader;
import cn.jiguang.vaas.content.relate.RelateMediaLoader;
import cn.jiguang.vaas.content.api2.ContentApiClient;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.common.ui.mvp.BaseModel;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.common.util.MediaCache;
import cn.jiguang.vaas.content.data.entity.CpIsFollowEntity;
import cn.jiguang.vaas.content.data.entity.FollowCpListEntity;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.data.entity.TopicList;
import cn.jiguang.vaas.content.data.entity.UgcIsLike;
import cn.jiguang.vaas.content.data.entity.comment.CommentListEntity;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.remote.ApiPaths;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.ui.little.topic.TopicConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class LittleVideoModel extends BaseModel<LittleVideoPresenter> {
    public final String TAG = "JG_LITTLE_MODEL";
    /**
     * -1 means no item is selected. loadMedia puts it back to -1 after a refresh, so
     * setCurrentPosition(0) on the new list is not skipped as a repeat.
     */
    int currentPosition = -1;
    private int maxPosition = 0;
    String source = "";
    MediaInfo currentMedia;
    /**
     * Raw list: setCurrentPosition checks each entry with instanceof MediaInfo before using it, so
     * other item types may sit in it.
     */
    List mediaList = new ArrayList<>();
    TopicList topicList;
    TopicList.TopicEntity currentTopic;
    private LittleVideoModel loader;
    JGLittleType littleType = JGLittleType.LITTLE_VIDEO;
    /**
     * Set when a request starts and cleared on every result path, including requestMedia without a
     * loader. While it is true, further loadMedia calls are dropped.
     */
    private boolean loading = false;

    /**
     * A null type is ignored and the previous loader stays. presenter is handed to the new loader
     * here, and source is read only here, so both must be assigned before this call.
     */
    void setLittleType(JGLittleType type) {
        if (type == null) {
            return;
        }
        littleType = type;
        // LITTLE_VIDEO and any type not listed fall into the default branch, which is the only one
        // that receives source.
        switch (type) {
            case CP:
                loader = new CpMediaLoader();
                break;
            case ALBUM:
                loader = new AlbumMediaLoader();
                break;
            case SEARCH:
                loader = new SearchMediaLoader();
                break;
            case TOPIC:
                loader = new TopicConfig();
                break;
            case RELATE:
                loader = new RelateMediaLoader();
                break;
            case FOLLOW:
                // 关注刷新页
                loader = new FollowMediaLoader();
                break;
            case LITTLE_VIDEO:
            default:
                GenericMediaLoader genericMediaLoader = new GenericMediaLoader();
                loader = genericMediaLoader;
                genericMediaLoader.setSource(source);
                break;
        }
        loader.setPresenter(presenter);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void loadMedia(final int page, LittlePageConfig littlePageConfig) {
        // For the follow feed a logged-out user gets nothing: no request, no finishRefresh and no
        // toast, and loading is left untouched.
        if (littlePageConfig.littleType == JGLittleType.FOLLOW) {
            if (!JGUser.getInstance().isLogin()) {
                return;
            }
        }
        // This guard is what stops a pull-to-refresh and a load-more from running at the same
        // time.
        if (loading) {
            // 防止重复刷新
            return;
        }
        loading = true;
        requestMedia(page, new ResponseCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList mediaList) {
                loading = false;
                if (mediaList.getData() != null) {
                    // A refresh (page 1) replaces the list, so offsetPos is always 0 here.
                    // Resetting currentPosition to -1 lets the next setCurrentPosition(0) pass the
                    // same-position check and play again.
                    if (page == 1) {
                        LittleVideoModel.this.mediaList.clear();
                    }
                    // offsetPos is the index of the first new item. For example, with 20 items
                    // loaded and page 3 bringing 10, the presenter gets (false, 20, 10).
                    int offsetPos = LittleVideoModel.this.mediaList.size();
                    int addCount = mediaList.getData().size();
                    LittleVideoModel.this.mediaList.addAll(mediaList.getData());
                    if (page == 1) {
                        currentPosition = -1;
                        presenter.onDataLoaded(true, offsetPos, addCount);
                    } else if (page == 2 && offsetPos == 0) {
                        currentPosition = -1;
                        presenter.onDataLoaded(true, offsetPos, addCount);
                    } else {
                        presenter.onDataLoaded(false, offsetPos, addCount);
                    }
                    ReportManager.getInstance().reportLoad(0, addCount, ApiPaths.MORE_MEDIA_LIST.getPath());
                } else {
                    presenter.showToast("没有视频啦～");
                    ReportManager.getInstance().reportLoad(0, 0, ApiPaths.MORE_MEDIA_LIST.getPath());
                    presenter.finishRefresh();
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                loading = false;
                ReportManager.getInstance().reportLoad(0, 0, ApiPaths.MORE_MEDIA_LIST.getPath());
                presenter.finishRefresh();
            }
        }, littlePageConfig);
    }

    /**
     * Without a loader no request is made, but loading is cleared so later loadMedia calls are not
     * blocked for good.
     */
    protected void requestMedia(int page, ResponseCallback<MediaList> callback, LittlePageConfig littlePageConfig) {
        if (loader != null) {
            loader.requestMedia(page, callback, littlePageConfig);
        } else {
            loading = false;
            presenter.finishRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.onDestroy();
        }
    }

    /**
     * Positions at or beyond the list size are ignored, as is the position already selected. For
     * example, with 5 items and position 2 selected, setCurrentPosition(2) and
     * setCurrentPosition(7) both return without playing.
     */
    public void setCurrentPosition(int position) {
        if (position < mediaList.size()) {
            if (position == this.currentPosition) {
                return;
            }
            this.currentPosition = position;
            // maxPosition only grows, recording the furthest index reached.
            if (maxPosition < currentPosition) {
                maxPosition = currentPosition;
            }
            // loader is dereferenced without a null check, so setLittleType must have run before a
            // valid item is selected.
            if (currentPosition >= 0 && mediaList.get(position) instanceof MediaInfo) {
                currentMedia = (MediaInfo) mediaList.get(position);
                presenter.playVideoAt(currentPosition, currentMedia);
                loader.onItemSelected(currentPosition, currentMedia);
            } else {
                // This branch is reached for a negative position or a non-MediaInfo entry. The
                // presenter gets the media that was current before, and only then is currentMedia
                // cleared.
                presenter.playVideoAt(currentPosition, currentMedia);
                currentMedia = null;
            }
        }
    }

    protected void onItemSelected(int position, MediaInfo mediaInfo) {
    }


    /**
     * Sends a like request for the video; only for logged-in users.
     */
    public void likeMedia(MediaInfo info, int liked, int position) {
        // Calls by a logged-out user do nothing. The request sends the video id and the liked
        // value through DataService.followCp, and on success a LikeChangeEvent for the same
        // MediaInfo is posted.
        if (JGUser.getInstance().isLogin()) {
            DataService.instance.followCp(info.getVideo_id(), liked, new ResponseCallback<BaseEntity>() {
                @Override
                public void onSuccess(BaseEntity baseEntity) {
                    EventBus.getInstance().post(new LikeChangeEvent(info));
                }

                @Override
                public void onError(int code, String message, String detail) {
                    presenter.showToast(detail);
                }
            });
        }
    }


    public void refreshLikeState(int position, MediaInfo mediaInfo) {
        DataService.instance.isUgcLiked(mediaInfo.getVideo_id(), new ResponseCallback<UgcIsLike>() {
            @Override
            public void onSuccess(UgcIsLike ugcIsLike) {
                // If the server returns an empty video list, isLike keeps its old value, but the
                // presenter is still notified and the media is cached.
                if (!((ugcIsLike).getData().video.isEmpty())) {
                    mediaInfo.setIsLike(ugcIsLike.getData().video.get(0).islike);
                }
                presenter.notifyLikeChanged(position);
                // The updated MediaInfo is stored in MediaCache under its video id after every
                // successful reply.
                MediaCache.getInstance().put(mediaInfo.getVideo_id(), mediaInfo);
            }

            @Override
            public void onError(int code, String message, String detail) {

            }
        });

    }

    public void refreshFollowState(int position, MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }
        if (littleType == JGLittleType.FOLLOW) {
            // 关注刷新页面不刷新关注状态
            return;
        }
        // Media with no provider, or a provider with an empty id, make no request.
        Provider provider = mediaInfo.getProvider();
        if (provider == null) {
            return;
        }
        if (TextUtils.isEmpty(provider.getId())) {
            return;
        }

        DataService.instance.isFollowingCp(provider.getId(), new ResponseCallback<CpIsFollowEntity>() {
            @Override
            public void onSuccess(CpIsFollowEntity cpIsFollowEntity) {
                if (cpIsFollowEntity.isOk() && cpIsFollowEntity.getData().cp.size() > 0) {
                    // An islike of 1 means followed and any other value means not followed.
                    // Nothing changes unless the response is ok and has at least one cp entry.
                    boolean isFollow = cpIsFollowEntity.getData().cp.get(0).islike == 1;
                    provider.setFollowd(isFollow);
                    presenter.notifyFollowChanged(position);
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
            }
        });
    }

    public void refreshCommentCount(int position, MediaInfo mediaInfo) {
        DataService.instance.getComments(mediaInfo.getVideo_id(), "", 1, new ResponseCallback<CommentListEntity>() {
            @Override
            public void onSuccess(CommentListEntity commentListEntity) {
                // The count is updated only when both the data and its comment list are present. A
                // failed request leaves the count as it was.
                if (commentListEntity.getData() != null && commentListEntity.getData().getComments() != null) {
                    mediaInfo.setComment_num(commentListEntity.getData().getComment_num());
                    presenter.notifyCommentChanged(position);
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
            }
        });

    }

    public void toggleFollow(Provider provider) {
        // followed is taken from the state before the toggle: 1 when currently followed, 0
        // otherwise. Listeners are told of the new state before the request is sent.
        int followed = provider.isFollowd() ? 1 : 0;
        Provider updated = provider.updateProvider(provider, !provider.isFollowd());
        EventBus.getInstance().post(new FollowChangeEvent(updated));
        EventBus.getInstance().post(new FollowListChangeEvent());

        DataService.instance.unfollowCp(provider.getId(), followed, new ResponseCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
            }

            @Override
            public void onError(int code, String message, String detail) {
                // Revert the optimistic follow state change
                Provider updated = provider.updateProvider(provider, !provider.isFollowd());
                // The same pair of events is posted as on the way in, so every listener that saw
                // the optimistic change gets the follow state again.
                EventBus.getInstance().post(new FollowChangeEvent(updated));
                EventBus.getInstance().post(new FollowListChangeEvent());

            }
        });
    }

    public TopicList getTopicList() {
        // Topic state is read from the loader instance rather than from this object's own fields,
        // so a loader is required.
        return loader.topicList;
    }

    /**
     * The video lists of all topics are flattened in topic order, and topics with a null list are
     * skipped. The result is an empty list, never null, when there are no topics.
     */
    public List<MediaInfo> getTopicVideos() {
        List<MediaInfo> topicVideos = new ArrayList<>();
        TopicList allTopics = getTopicList();
        if (allTopics != null && allTopics.getTopicList() != null) {
            for (TopicList.TopicEntity topic : allTopics.getTopicList()) {
                if (topic.getVideo_list() != null) {
                    topicVideos.addAll(topic.getVideo_list());
                }
            }
        }
        return topicVideos;
    }

    protected void loadTopics(LittlePageConfig littlePageConfig) {
        Map<String, String> params = new HashMap<>();
        params.put("video_type", "2");
        ContentApiClient.fetchTopicList(params, new ResponseCallback<TopicList>() {
            @Override
            public void onSuccess(TopicList topicList) {
                // A null or empty reply keeps the previous topic list.
                if (topicList != null && topicList.getTopicList() != null && !topicList.getTopicList().isEmpty()) {
                    LittleVideoModel.this.topicList = new TopicList();
                    List<TopicList.TopicEntity> list = new ArrayList<>();
                    for (int index = 0; index < topicList.getTopicList().size(); index++) {
                        TopicList.TopicEntity entity = topicList.getTopicList().get(index);
                        // topicPos records each topic's index in the server order, so the first
                        // topic gets 0.
                        entity.setTopicPos(index);
                        list.add(topicList.getTopicList().get(index));
                    }
                    LittleVideoModel.this.topicList.setTopicList(list);
                }
                // The topic entry is refreshed after every successful reply, including an empty
                // one. On error the failure is only logged.
                presenter.updateTopicEnter();
            }

            @Override
            public void onError(int code, String message, String detail) {
                Logger.log(TAG,"话题获取失败："+detail);
            }
        });
    }

    public boolean hasTopics() {
        TopicList allTopics = getTopicList();
        return allTopics != null && allTopics.getTopicList() != null && !allTopics.getTopicList().isEmpty();
    }

    public void setTopicList(Serializable serializableExtra) {
        // Null or any other type is ignored, leaving the loader's topic list unchanged.
        if (serializableExtra instanceof TopicList) {
            loader.topicList = (TopicList) serializableExtra;
        }
    }

    public TopicList.TopicEntity getCurrentTopic() {
        return loader.currentTopic;
    }

    public void setCurrentTopic(TopicList.TopicEntity topic) {
        loader.currentTopic = topic;
    }

    /**
     * Guards loadFollowedCps against overlapping requests. It is cleared in both callbacks.
     */
    boolean followLoading = false;
    List<Provider> followedCps = new ArrayList<>();


    public void loadFollowedCps(final int position) {
        if (followLoading) {
            return;
        }
        followLoading = true;
        // The cp panel opens only after a reply with a non-null cp list. In that case followedCps
        // is fully replaced, not appended.
        DataService.instance.getFollowedCps(1, 5, new ResponseCallback<FollowCpListEntity>() {
            @Override
            public void onSuccess(FollowCpListEntity followCpListEntity) {
                if (followCpListEntity.getData() != null && followCpListEntity.getData().cp != null) {
                    followedCps.clear();
                    followedCps.addAll(followCpListEntity.getData().cp);
                    presenter.openCpPanel(position);
                }
                followLoading = false;
            }

            @Override
            public void onError(int code, String message, String detail) {
                followLoading = false;
            }
        });
    }
}
