package cn.jiguang.vaas.content.data.entity;

import java.util.List;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Like state of videos, in the order of the ids asked: {"code":200,"data":{"video":[{"islike":1}]}}. */
public class UgcIsLike extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<Item> video;
    }

    public static class Item {
        public int islike;
    }
}
