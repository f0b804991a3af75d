/*
 * Envelope for one page of a video's comments in the retcode format, so isOk means retcode 200;
 * data, the comment list and the count may each be absent, with the list then null and the count
 * 0.
 */
package cn.jiguang.vaas.content.data.entity.comment;

import java.util.List;

import cn.jiguang.vaas.content.data.entity.BaseEntityOld;

/** A page of a video's comments: {"retcode":200,"data":{"comments":[...],"comment_num":N}}. */
public class CommentListEntity extends BaseEntityOld {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<VideoCommentEntity> comments;
        private int comment_num;

        public List<VideoCommentEntity> getComments() {
            return comments;
        }

        public int getComment_num() {
            return comment_num;
        }
    }
}
