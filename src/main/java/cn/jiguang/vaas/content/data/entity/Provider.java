/*
 * Serializable model of a content provider, with a getter and setter for every profile and count
 * field. copyFrom builds a separate object with the same field values, and updateProvider changes
 * one provider's follow flag while moving its fan count to match.
 */
package cn.jiguang.vaas.content.data.entity;

import java.io.Serializable;

/** A content provider (CP): its profile, counts and whether the signed-in user follows it. */
public class Provider implements Serializable {

    private String id;
    private String name;
    private String avatar;
    private String aword;
    private int type;
    private int fans;
    private int videos;
    private int likeNum;
    private int followNum;
    private boolean followd;

    /**
     * Copies every field into a new Provider; a null source yields an empty Provider (null
     * strings, zero counts, not followed) rather than null. Strings are shared references.
     */
    public static Provider copyFrom(Provider p) {
        Provider copy = new Provider();
        if (p != null) {
            copy.id = p.id;
            copy.name = p.name;
            copy.avatar = p.avatar;
            copy.aword = p.aword;
            copy.type = p.type;
            copy.fans = p.fans;
            copy.videos = p.videos;
            copy.likeNum = p.likeNum;
            copy.followNum = p.followNum;
            copy.followd = p.followd;
        }
        return copy;
    }

    /** Sets the follow state of the given provider in place, moving its fan count with it. */
    public Provider updateProvider(Provider provider, boolean followed) {
        // Acts on the argument, not on this; skipped when the flag already matches, so repeated
        // calls with the same value never shift the fans twice. A null provider throws here.
        if (provider.followd != followed) {
            // Example: fans 5 becoming followed gives 6; fans 0 becoming unfollowed stays 0
            // through the Math.max clamp.
            provider.fans = Math.max(0, provider.fans + (followed ? 1 : -1));
            provider.followd = followed;
        }
        return provider;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAword() {
        return aword;
    }

    public void setAword(String aword) {
        this.aword = aword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getVideos() {
        return videos;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public boolean isFollowd() {
        return followd;
    }

    public void setFollowd(boolean followd) {
        this.followd = followd;
    }
}
