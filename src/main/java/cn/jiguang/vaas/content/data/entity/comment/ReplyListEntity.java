/*
 * Envelope for a page of replies to one comment in the retcode format; isOk means retcode 200, and
 * data or its reply list may be null.
 */
package cn.jiguang.vaas.content.data.entity.comment;

import java.util.List;

import cn.jiguang.vaas.content.data.entity.BaseEntityOld;

/** A page of a comment's replies: {"retcode":200,"data":{"reply":[...]}}. */
public class ReplyListEntity extends BaseEntityOld {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<VideoCommentEntity> reply;

        public List<VideoCommentEntity> getReply() {
            return reply;
        }
    }
}
