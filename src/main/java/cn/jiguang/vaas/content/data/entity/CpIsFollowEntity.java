package cn.jiguang.vaas.content.data.entity;

import java.util.List;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Follow state of CPs, in the order of the ids asked: {"code":200,"data":{"cp":[{"islike":1}]}}. */
public class CpIsFollowEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<Item> cp;
    }

    public static class Item {
        public int islike;
    }
}
