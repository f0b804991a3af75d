package cn.jiguang.vaas.content.dns;

/**
 * dns解析接口
 *
 */
public interface DnsResolver {

    /**
     * 域名解析
     *
     * @param host 域名
     * @return ip地址
     */
    String resolve(String host);

    /**
     * 设置dns解析可用
     *
     * @param enabled 是否启用
     */
    void setEnabled(boolean enabled);
}
