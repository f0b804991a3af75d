/*
 * Serializable model of one video: the server fields are private with getters, and a subset has
 * setters so counts, like state and texts can be changed in place. The public play, isPreLoading
 * and retryNum fields are working state that other code reads and writes directly, without
 * locking.
 */
package cn.jiguang.vaas.content.data.entity;

import java.io.Serializable;

/** One video: its texts, counts, provider, album and (once fetched) play address. */
public class MediaInfo implements Serializable {

    private String video_id;
    private String title;
    private String image;
    private String fImg;
    private String create_time;
    private String share_url;
    private String referpage;
    private String tags;
    private long duration;
    private int video_w;
    private int video_h;
    private int like_num;
    private int comment_num;
    /**
     * Like flag as an int; isLike() treats only 1 as liked.
     */
    private int isLike;
    private Provider provider;
    private AlbumInfo albumInfo;

    /**
     * Public and mutable; null until something assigns it, so check before reading the address.
     */
    public Play play;
    /**
     * Public flag with no synchronization; false by default.
     */
    public boolean isPreLoading;
    /**
     * Public counter starting at 0; nothing in this class bounds or resets it.
     */
    public int retryNum;

    public String getVideo_id() {
        return video_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFImg() {
        return fImg;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getReferpage() {
        return referpage;
    }

    public String getTags() {
        return tags;
    }

    public long getDuration() {
        return duration;
    }

    public int getVideo_w() {
        return video_w;
    }

    public int getVideo_h() {
        return video_h;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * Example: isLike 1 gives true; 0, 2 or -1 all give false.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    /**
     * May be null when no provider is attached; there is no setter.
     */
    public Provider getProvider() {
        return provider;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }
}
