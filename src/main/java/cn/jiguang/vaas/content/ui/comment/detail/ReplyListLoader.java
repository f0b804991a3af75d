/*
 * Fetches the replies to one comment page by page for CommentDetailPresenter. setComment picks the
 * video and parent comment, and loadData sends a signed request using the pending page count and
 * the id of the last reply received as a cursor. The response is handed to the base PageLoader
 * with a has-more flag, and the listener is notified; a failed request rolls the page offset back
 * first.
 */
package cn.jiguang.vaas.content.ui.comment.detail;

import android.text.TextUtils;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.data.entity.comment.CommentRequestParams;
import cn.jiguang.vaas.content.data.entity.comment.ReplyListEntity;
import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.paging.PageInfo;
import cn.jiguang.vaas.content.paging.PageLoader;
import cn.jiguang.vaas.content.paging.PageParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回复列表
 */
public class ReplyListLoader extends PageLoader<VideoCommentEntity> {

    private String videoId;
    private String commentId;
    /**
     * Cursor for the next request: the comment id of the last reply received, or empty when the
     * last page had none.
     */
    private String lastCommentId = "";

    public ReplyListLoader() {
        // Page size of 10, which also sets the has-more threshold in handleReplies.
        pageInfo = new PageInfo<VideoCommentEntity>(10);
    }

    public void setComment(VideoCommentEntity comment) {
        videoId = comment.getVideoId();
        commentId = comment.getComment_id();
    }

    @Override
    protected void loadData() {
        // Without a video id no request is sent and the listener is not called.
        if (TextUtils.isEmpty(videoId)){
            return;
        }
        Map<String, String> params = new HashMap<>();

        params.put("video_id", videoId);
        params.put("last_comment_id", lastCommentId);
        params.put("comment_id", commentId);
        params.put("pg", String.valueOf(pageInfo.getPendingCount()));
        Map<String, String> base = CommentRequestParams.getBaseParams();
        base.putAll(params);
        Map<String, String> sign = CommentRequestParams.signParams(base);

        DataService.instance.getReplies(sign, new ResponseCallback() {
            public void handleResponse(ReplyListEntity data) {
                handleReplies(data);
            }

            @Override
            public void onError(int code, String message, String detail) {
                // Rolling back the offset means the same page is requested again on the next load.
                pageInfo.rollbackOffset();
                reportLoadFailed();
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((ReplyListEntity) data);
            }
        });
    }

    private void handleReplies(ReplyListEntity replyListEntity) {
        PageParams pageParams = new PageParams();
        List<VideoCommentEntity> datas = replyListEntity.getData().getReply();

        if (datas == null) {
            datas = new ArrayList<>();
        }
        int dataSize = datas.size();
        // An empty page resets the cursor to empty.
        lastCommentId = dataSize == 0 ? "" : datas.get(datas.size() - 1).getComment_id();

        // Only a full page counts as having more; for example, 10 replies gives true and 7 gives
        // false.
        boolean hasMore = dataSize >= 10;

        onDataLoaded(datas, hasMore);
        notifyListener(pageParams);
    }

    private void reportLoadFailed() {
        // Reports no items with has-more still true, so paging can be retried after the failure.
        onDataLoaded(null, true);
        notifyEmpty();
    }
}
