/*
 * Envelope for the providers the user follows; data and its public cp list can each be null, so
 * check both before iterating.
 */
package cn.jiguang.vaas.content.data.entity;

import java.util.List;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** The CPs the user follows: {"code":200,"data":{"cp":[Provider]}}. */
public class FollowCpListEntity extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<Provider> cp;
    }
}
