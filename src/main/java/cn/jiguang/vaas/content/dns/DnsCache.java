/*
 * Resolves a host name to one IP string from an in-memory cache that OkHttp's system DNS fills in
 * the background. A call returns the first usable cached address. On a miss it schedules a lookup
 * on the IO dispatcher and returns null, so the caller only gets an address on a later call. The
 * singleton ignores the Context passed to getInstance.
 */
package cn.jiguang.vaas.content.dns;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.thread.TaskRunner;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * dns缓存，只使用系统进行dns解析
 *
 */
public class DnsCache implements DnsResolver {
    static DnsCache instance = null;

    public static synchronized DnsCache getInstance(Context context) {
        if (instance == null) {
            instance = new DnsCache();
        }
        return instance;
    }

    private ConcurrentHashMap<String, List<InetAddress>> hostCache = new ConcurrentHashMap<>();

    @Override
    public String resolve(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // Entries are only put, never removed, so a cached address is returned for the life of the
        // process. If every cached address is null, control falls through and a new lookup is
        // scheduled.
        if (hostCache.containsKey(host)) {
            List<InetAddress> ips = hostCache.get(host);
            for (InetAddress ip : ips) {
                if (ip != null && ip.getHostAddress() != null) {
                    return ip.getHostAddress();
                }
            }
        }

        // 异步解析并缓存结果，本次返回null
        TaskRunner.MainThreadRunner.execute(Dispatcher.IO, new Runnable() {
            @Override
            public void run() {
                try {
                    // Dns.SYSTEM throws UnknownHostException when resolution fails. Nothing is
                    // cached in that case, and the next resolve schedules another lookup.
                    List<InetAddress> ips = Dns.SYSTEM.lookup(host);
                    if (ips != null) {
                        hostCache.put(host, ips);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        });

        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }
}
