package cn.jiguang.vaas.content.comment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentManager;

import cn.jiguang.vaas.content.ui.configs.CommentConfig;

/** The bottom comment list of one video. */
public class CommentDialog extends Dialog {

    protected final FragmentManager fragmentManager;
    protected final String videoId;
    protected final CommentConfig.CommentType commentType;

    public CommentDialog(Activity activity, FragmentManager fragmentManager, String videoId, CommentConfig.CommentType commentType, int count) {
        super(activity);
        this.fragmentManager = fragmentManager;
        this.videoId = videoId;
        this.commentType = commentType;
    }
}
