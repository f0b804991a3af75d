package cn.jiguang.vaas.content.data.entity.comment;

import cn.jiguang.vaas.content.data.entity.BaseEntityOld;

/** Answer of adding a comment or reply: {"retcode":200,"data":VideoCommentEntity}. */
public class AddCommentEntity extends BaseEntityOld {

    private VideoCommentEntity data;

    public VideoCommentEntity getData() {
        return data;
    }
}
