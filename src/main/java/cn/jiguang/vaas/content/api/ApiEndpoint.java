/*
 * Wraps a request path and, when constructed, records that path's login and cache flags in a
 * static map keyed by the path string. The static lookups then answer for any path string, with no
 * need to hold the endpoint object.
 */
package cn.jiguang.vaas.content.api;

import java.util.HashMap;

public class ApiEndpoint implements ApiPath {
    private String path;

    public static class Config {
        final boolean loginRequired;
        final boolean cacheEnabled;

        public Config(boolean loginRequired, boolean cacheEnabled) {
            this.loginRequired = loginRequired;
            this.cacheEnabled = cacheEnabled;
        }
    }

    /**
     * Shared by every instance, and entries are only ever added. Constructing another endpoint
     * with the same path replaces the earlier flags.
     */
    private static HashMap<String, Config> configs = new HashMap<>();

    public ApiEndpoint(String path, boolean requireLogin, boolean enableCache) {
        this.path = path;
        configs.put(path, new Config(requireLogin, enableCache));
    }

    @Override
    public String getPath() {
        return path;
    }

    public static boolean isLoginRequired(String path) {
        Config config = configs.get(path);
        // A path that no constructor has registered reads as false for both flags.
        if (config == null) return false;
        return config.loginRequired;
    }

    public static boolean isCacheEnabled(String path) {
        Config config = configs.get(path);
        if (config == null) return false;
        return config.cacheEnabled;
    }

    @Override
    public String toString() {
        return path;
    }

}
