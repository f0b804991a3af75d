package cn.jiguang.vaas.content.ui.little;

import java.io.Serializable;
import java.util.List;

import cn.jiguang.vaas.content.data.entity.MediaInfo;

/** What a short-video page shows: its type, the videos handed over and where to start. */
public class LittlePageConfig implements Serializable {

    public List<MediaInfo> mediaList;
    public String nowVideoId;
    public boolean showTopContainer;
    public int albumViewState;
    public String channelID;
    public JGLittleType littleType = JGLittleType.LITTLE_VIDEO;
    public Serializable extra;
    public boolean onlyUseExternalData;
    public String keyword;
    public int videoType;
    /** The last page of the handed-over list already loaded; loaders go on from the next one. */
    public int nowPage;
    public int nowPosition;

    /** The host's default feed: the short videos of every channel, with the top bar. */
    public static LittlePageConfig DefaultConfig() {
        LittlePageConfig config = new LittlePageConfig();
        config.showTopContainer = true;
        return config;
    }

    public LittlePageConfig setLittleType(JGLittleType littleType) {
        this.littleType = littleType;
        return this;
    }

    public LittlePageConfig setExtra(Serializable extra) {
        this.extra = extra;
        return this;
    }

    public LittlePageConfig setNowVideoId(String nowVideoId) {
        this.nowVideoId = nowVideoId;
        return this;
    }

    public LittlePageConfig setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
        return this;
    }

    public LittlePageConfig setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public LittlePageConfig setVideoType(int videoType) {
        this.videoType = videoType;
        return this;
    }

    public LittlePageConfig setNowPage(int nowPage) {
        this.nowPage = nowPage;
        return this;
    }

    public LittlePageConfig setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        return this;
    }
}
