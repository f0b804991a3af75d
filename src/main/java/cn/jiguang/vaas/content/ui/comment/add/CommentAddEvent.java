package cn.jiguang.vaas.content.ui.comment.add;

/**
 * Posted on the event bus with add true after a comment is added, or with add false after a reply
 * is deleted. replyNum is only set on deletion.
 */
public class CommentAddEvent {

    private String videoId = "";
    private boolean add;
    private int replyNum = 0;

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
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
