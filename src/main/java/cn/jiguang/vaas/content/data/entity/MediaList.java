/*
 * Envelope for one page of videos; data may be null and has no setter.
 */
package cn.jiguang.vaas.content.data.entity;

import java.util.List;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** A page of videos: {"code":200,"data":[MediaInfo]}. */
public class MediaList extends BaseEntity {

    private List<MediaInfo> data;

    public List<MediaInfo> getData() {
        return data;
    }
}
