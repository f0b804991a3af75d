/*
 * Holds the loaded replies for one parent comment and drives paging, liking and deleting for the
 * detail view. start creates a ReplyListLoader and registers a page listener, and setComment then
 * points the loader at a comment and requests the next page. Each loaded page is stamped with the
 * video id and appended to the shared comments list before the view is told to refresh. Like and
 * delete send signed requests through the data service and change the list or entity only when the
 * server confirms. A successful delete also posts a CommentAddEvent with add false.
 */
package cn.jiguang.vaas.content.ui.comment.detail;

import android.content.Context;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.common.event.EventBus;
import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.common.util.ToastUtil;
import cn.jiguang.vaas.content.data.entity.BaseEntityOld;
import cn.jiguang.vaas.content.data.entity.comment.CommentRequestParams;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.paging.PageInfo;
import cn.jiguang.vaas.content.paging.PageLoader;
import cn.jiguang.vaas.content.paging.PageParams;
import cn.jiguang.vaas.content.ui.comment.add.CommentAddEvent;
import cn.jiguang.vaas.content.uibase.ui.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentDetailPresenter implements CommentDetailContract.Presenter {

    private static final String TAG = CommentDetailPresenter.class.getSimpleName();
    private final Context context;
    private CommentDetailContract.CommentDetailView view;
    private ReplyListLoader replyLoader;
    /**
     * Raw list that the view's adapter shares by reference; it is created lazily by getComments.
     */
    private List comments;
    /**
     * Taken from the comment given to setComment and copied onto every loaded reply.
     */
    private String videoId;

    CommentDetailPresenter(Context context, CommentDetailContract.CommentDetailView view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void start() {
        // The reply loader is reused across repeated start calls, while the page listener is
        // replaced each time.
        if (replyLoader == null) {
            replyLoader = new ReplyListLoader();
        }
        loadComments();
    }

    public void loadComments() {
        replyLoader.setListener(new PageLoader.OnPageListener<VideoCommentEntity>() {
            @Override
            public void onPageChanged(PageInfo<VideoCommentEntity> pageInfo, PageParams pageParams) {
                // Late pages are dropped once the view has been cleared.
                if (view == null) {
                    return;
                }
                // Error states are reported only when nothing is shown yet: a missing page or item
                // list gives NONET, and an empty item list gives EMPTY.
                if (getComments().isEmpty()) {
                    if (pageInfo == null || pageInfo.getAllItems() == null) {
                        view.showError(LoadingView.Type.NONET);
                        return;
                    } else if (pageInfo.getAllItems().isEmpty()) {
                        view.showError(LoadingView.Type.EMPTY);
                        return;
                    }
                }
                // Only the items of the newest page are appended, so earlier pages are not added
                // twice.
                List<VideoCommentEntity> datas = pageInfo.getCurrentItems();
                for (VideoCommentEntity entity: datas) {
                    entity.setVideoId(videoId);
                }
                comments.addAll(datas);
                view.onDataLoaded();
            }
        });
    }

    /**
     * Every call moves on to the next page; for example, three calls fetch pages one, two and
     * three.
     */
    public void setComment(VideoCommentEntity videoComment) {
        videoId = videoComment.getVideoId();
        replyLoader.setComment(videoComment);
        replyLoader.loadNextPage();
    }

    public boolean hasMore() {
        // Reads the loader's page info, so start must have run first.
        return replyLoader.getPageInfo().hasMoreData();
    }

    public void likeComment(final VideoCommentEntity comment, final int position) {

        Map<String, String> params = new HashMap<>();
        params.put("video_id", comment.getVideoId());
        params.put("comment_id", comment.getComment_id());
        Map<String, String> base = CommentRequestParams.getBaseParams();
        base.putAll(params);
        Map<String, String> sign = CommentRequestParams.signParams(base);

        DataService.instance.likeComment(sign, new ResponseCallback() {
            public void handleResponse(BaseEntityOld data) {
                // On success the entity is updated in place as liked, with one more like, and its
                // row is redrawn; the server count is not fetched again.
                if (data != null && data.isOk()) {
                    ToastUtil.showToast(AppContext.getContext(), R.string.jg_like_comment_success);
                    comment.setIs_like(1);
                    comment.setLike_num(comment.getLike_num() + 1);
                    view.onItemChanged(position);

                } else if(data != null){
                    ToastUtil.showToast(AppContext.getContext(), context.getString(R.string.jg_like_comment_fail) + data.getRetcode());
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                ToastUtil.showToast(AppContext.getContext(), R.string.jg_like_comment_fail);
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((BaseEntityOld) data);
            }
        });

    }

    public void deleteComment(final VideoCommentEntity comment, final int position) {

        Map<String, String> params = new HashMap<>();
        params.put("video_id", comment.getVideoId());
        params.put("comment_id", comment.getComment_id());
        Map<String, String> base = CommentRequestParams.getBaseParams();
        base.putAll(params);
        Map<String, String> sign = CommentRequestParams.signParams(base);

        DataService.instance.deleteComment(sign, new ResponseCallback() {

            public void handleResponse(BaseEntityOld data) {
                if (data != null) {
                    if (data.isOk()) {
                        ToastUtil.showToast(AppContext.getContext(), R.string.jg_comment_del_success);
                        // The position given by the view is used as the list index, so it must
                        // still match the list when the response arrives.
                        getComments().remove(position);
                        // When the last reply goes, onDataLoaded hides the loading view and
                        // refreshes the list, and showError then shows the empty state because the
                        // list is empty.
                        if(getComments().isEmpty()) {
                             view.onDataLoaded();
                             view.showError(LoadingView.Type.EMPTY);
                        } else {
                            view.onItemRemoved(position, comment);
                        }
                        CommentAddEvent commentAddEvent = new CommentAddEvent();
                        commentAddEvent.setAdd(false);
                        // The event counts the reply plus its own nested replies; for example, a
                        // reply with 2 replies under it gives 3.
                        int replyNum = 1 + comment.getReply_num();
                        commentAddEvent.setReplyNum(replyNum);
                        commentAddEvent.setVideoId(videoId);
                        EventBus.getInstance().post(commentAddEvent);

                    } else {
                        ToastUtil.showToast(AppContext.getContext(), context.getString(R.string.jg_comment_fail) + data.getRetcode());
                    }

                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                ToastUtil.showToast(AppContext.getContext(), R.string.jg_comment_del_fail);
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((BaseEntityOld) data);
            }
        });

    }

    /**
     * Creates the list on first use, so callers never get null.
     */
    public List getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }
}
