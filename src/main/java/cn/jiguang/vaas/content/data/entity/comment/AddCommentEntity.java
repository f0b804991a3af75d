package cn.jiguang.vaas.content.data.entity.comment;

import cn.jiguang.vaas.content.data.entity.CommentBaseEntity;

/** Answer of adding a comment or reply: {"retcode":200,"data":VideoCommentEntity}. */
public class AddCommentEntity extends CommentBaseEntity {

    private VideoCommentEntity data;

    public VideoCommentEntity getData() {
        return data;
    }
}
