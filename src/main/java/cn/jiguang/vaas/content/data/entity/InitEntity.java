package cn.jiguang.vaas.content.data.entity;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Answer of the app init call: {"code":200,"data":DomainEntity}. */
public class InitEntity extends BaseEntity {

    private DomainEntity data;

    public DomainEntity getData() {
        return data;
    }
}
