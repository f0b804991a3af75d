package cn.jiguang.vaas.content.data.entity.user;

import cn.jiguang.vaas.content.common.net.BaseEntity;

/** Answer of the token check: code 200 while the user's session is valid. */
public class TokenValidWrapper extends BaseEntity {
}
