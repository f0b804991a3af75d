package cn.jiguang.vaas.content.data.entity;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Answer of the CP info call: {"code":200,"data":Provider}. */
public class CpInfo extends BaseEntity {

    private Provider data;

    public Provider getData() {
        return data;
    }
}
