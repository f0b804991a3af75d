/*
 * Wraps the channel list in the common BaseEntity envelope; the list may be null and can be
 * replaced through setData.
 */
package cn.jiguang.vaas.content.data.entity;

import java.util.List;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Answer of the channel list: {"code":200,"data":[Channel]}. */
public class ChannelList extends BaseEntity {

    private List<Channel> data;

    public List<Channel> getData() {
        return data;
    }

    public void setData(List<Channel> data) {
        this.data = data;
    }
}
