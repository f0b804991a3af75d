package cn.jiguang.vaas.content.data.entity;

import java.util.List;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Answer of the play-address call: {"code":200,"data":[Play]}. */
public class PlayUrlList extends BaseEntity {

    private List<Play> data;

    public List<Play> getData() {
        return data;
    }
}
