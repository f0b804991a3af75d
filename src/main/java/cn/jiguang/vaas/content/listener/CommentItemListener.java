package cn.jiguang.vaas.content.listener;

import cn.jiguang.vaas.content.data.entity.comment.VideoCommentEntity;

/** Taps on one comment row, with the row's adapter position. */
public interface CommentItemListener {

    void onLikeClick(VideoCommentEntity entity, int position);

    void onItemClick(VideoCommentEntity entity, int position);

    void onReplyClick(VideoCommentEntity entity, int position);

    void onDeleteClick(VideoCommentEntity entity, int position);
}
