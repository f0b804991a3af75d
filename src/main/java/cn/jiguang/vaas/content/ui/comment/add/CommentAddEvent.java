package cn.jiguang.vaas.content.ui.comment.add;

/**
 * Posted on the event bus with success true after a comment is added, or with success false after
 * a reply is deleted. replyNum is only set on deletion.
 */
public class CommentAddEvent {

    private String videoId = "";
    private boolean success;
    private int replyNum = 0;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
