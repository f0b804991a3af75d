package cn.jiguang.vaas.content.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The latest known state of videos and providers, by id, shared by all screens. */
public final class MediaCache {

    private static final MediaCache INSTANCE = new MediaCache();

    private final Map<String, Object> items = new ConcurrentHashMap<>();

    public static MediaCache getInstance() {
        return INSTANCE;
    }

    public void put(String id, Object item) {
        if (id != null && item != null) {
            items.put(id, item);
        }
    }

    public <T> T get(String id, Class<T> type) {
        Object item = id == null ? null : items.get(id);
        return type.isInstance(item) ? type.cast(item) : null;
    }
}
