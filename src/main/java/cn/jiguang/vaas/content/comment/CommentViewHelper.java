package cn.jiguang.vaas.content.comment;

import android.view.View;

import cn.jiguang.vaas.content.R;

/** Marks a comment button with the comment type it opens. */
public class CommentViewHelper {

    public static void setCommentType(View view, int commentType) {
        view.setTag(R.id.jg_comment_type, commentType);
    }
}
