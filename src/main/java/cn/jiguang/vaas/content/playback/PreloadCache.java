/*
 * Keeps one video ready ahead of its play. preloadList asks the service for a single item, and
 * cacheMedia makes that item the cached one, fetches its play address and has ProxyCacheWriter
 * fetch the start of the video. cacheTime is set only when the address arrives, so isCached stays
 * false until then and turns false again 45 minutes later. The item is written to PlayCache as
 * JSON, and written again once it carries its address.
 */
package cn.jiguang.vaas.content.playback;

import android.text.TextUtils;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.cache.ProxyCacheWriter;
import cn.jiguang.vaas.content.callback.DataCallback;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.MediaList;
import cn.jiguang.vaas.content.data.entity.Play;
import cn.jiguang.vaas.content.player.utils.PlayCache;
import cn.jiguang.vaas.content.player.ylplayer.OnPlayUrlCallback;
import cn.jiguang.vaas.content.playurl.PlayUrlFetcher;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 超前缓存，缓存有效期45分钟
 */
public class PreloadCache {

  /**
   * Created by the first getInstance call; volatile so the double-checked lock hands other threads
   * a fully built object.
   */
  private static volatile PreloadCache INSTANCE;

  private volatile MediaInfo cachedMedia;

  private volatile long cacheTime = 0;

  private PreloadCache() {
  }

  public static PreloadCache getInstance() {
    if (INSTANCE == null) {
      synchronized (PreloadCache.class) {
        if (INSTANCE == null) {
          INSTANCE = new PreloadCache();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * 是否在有效期数据
   */
  public boolean isCached(String videoId) {
    // 2700000 ms is 45 minutes: with cacheTime t, the answer is true up to t + 2700000 and false
    // after, though cachedMedia is kept.
    return System.currentTimeMillis() - cacheTime <= 2700000
            && cachedMedia != null && cachedMedia.play != null
            && !TextUtils.isEmpty(videoId) && videoId.equals(cachedMedia.getVideo_id());
  }

  public MediaInfo getCachedMedia() {
    return this.cachedMedia;
  }

  /**
   * 是否正在加载
   */
  private boolean loading = false;

  /**
   * The loading flag is reset on success and on error, so a failed request lets the next call
   * retry; a call made while one is in flight is dropped without calling its callback.
   */
  public void preloadList(final DataCallback<MediaInfo> callback) {
    if (loading) {
      return;
    }
    loading = true;
    // Load type 3 asks for a single item; only the first item is saved and cached.
    DataService.instance.getMoreMedia("", 3,
            new ResponseCallback() {
              public void handleMediaList(MediaList list) {
                loading = false;
                if (list != null && !list.getData().isEmpty()) {
                  PlayCache.save(new Gson().toJson(list.getData().get(0)));
                  cacheMedia(list.getData().get(0));
                  if (callback != null) {
                    callback.onResult(cachedMedia);
                  }
                } else {
                  Logger.debug("JG_PLAYER_PRE", "超前缓存-冷启动数据获取失败，msg:数据返回是空");
                }
              }

              @Override
              public void onError(int errorCode, String errorType, String errorMessage) {
                loading = false;
                Logger.debug("JG_PLAYER_PRE", "超前缓存-冷启动数据获取失败，msg:" + errorMessage);
              }

              @Override
              public void onSuccess(Object object) {
                handleMediaList((MediaList) object);
              }
            });
  }

  public void cacheMedia(final MediaInfo media) {
    cachedMedia = media;
    PlayUrlFetcher.getInstance().fetch(media.getVideo_id(), new OnPlayUrlCallback() {
      @Override
      public void onSuccess(Play play) {
        if (play != null) {
          media.play = play;
          Logger.debug("JG_PLAYER_PRE", "开始缓存 id:" + media.getVideo_id() + "  title:"
                  + media.getTitle());
          HashMap<String, String> headers = new HashMap<>();
          if (!TextUtils.isEmpty(play.getHost())) {
            headers.put("host", " " + play.getHost());
          }
          media.play = play;
          // A later cacheMedia may have replaced cachedMedia before this answer came; the older
          // item is then not saved and cacheTime stays with the newer one, though its video is
          // still fetched ahead.
          if (media == cachedMedia) {
            PlayCache.save(new Gson().toJson(media));
            cacheTime = System.currentTimeMillis();
          }
          ProxyCacheWriter.getInstance()
                  .preload(play.getUri(), media.getVideo_id());
        }
      }

      @Override
      public void onFailure(String videoID) {
        if (media == cachedMedia) {
          // Zero makes isCached false for this item until a new address arrives.
          cacheTime = 0;
        }
        Logger.debug("JG_PLAYER_PRE", "net error");
      }
    });
  }
}
