/*
 * Serializable model of one comment or reply; it is the element type of both comment pages and
 * reply pages. Only videoId, like_num and is_like have setters, so those are the fields local code
 * can change on an existing entry.
 */
package cn.jiguang.vaas.content.data.entity.comment;

import java.io.Serializable;

/** One comment or reply on a video. */
public class VideoCommentEntity implements Serializable {

    private String comment_id;
    /**
     * Unlike the other fields this one is camel-case and writable, so the video id can be set on
     * the comment directly.
     */
    private String videoId;
    private String nickname;
    private String avatar;
    private String content;
    private String create_time;
    private int like_num;
    /**
     * Like flag as an int; no helper here interprets its values.
     */
    private int is_like;
    private int reply_num;

    public String getComment_id() {
        return comment_id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getReply_num() {
        return reply_num;
    }
}
