package cn.jiguang.vaas.content.callback;

import cn.jiguang.vaas.content.common.net.NetCallback;

/** The callback of every DataService call. */
public abstract class ResponseCallback<T> extends NetCallback<T> {
}
