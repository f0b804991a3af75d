/*
 * Envelope for the sign-in exchange; the nested User carries the user hash and nickname, and data
 * or either string may be null, so callers check before use.
 */
package cn.jiguang.vaas.content.data.entity.user;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Answer of the sign-in exchange: {"code":200,"data":{"user_hash":"...","nickname":"..."}}. */
public class UserWrapper extends BaseEntity {

    private User data;

    public User getData() {
        return data;
    }

    public static class User {
        private String user_hash;
        private String nickname;

        public String getUser_hash() {
            return user_hash;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
