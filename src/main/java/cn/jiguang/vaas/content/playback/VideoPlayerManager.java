/*
 * Plays videos over a small pool of JGPlayerView instances that float above list items or page
 * anchors and copy their size and position. At any time one view is current, some are preloaded
 * and keyed by video id, and the rest wait in an idle list. play and playMedia put the current
 * view back into the idle list and take a preloaded view for the requested id, or else an idle or
 * newly built one. They then bind the source data, install the callback and state listeners that
 * feed the reporter and both callback sinks, and align the view over the anchor. Scroll and layout
 * listeners keep that alignment, and setPlayState switches the cover, UI and video visibility
 * through three states. enterFullscreen and exitFullscreen move the current view into a black
 * container in the activity content and back again.
 */
package cn.jiguang.vaas.content.playback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.FloatRange;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.cache.ProxyCache;
import cn.jiguang.vaas.content.common.util.AnimUtil;
import cn.jiguang.vaas.content.common.util.DensityUtil;
import cn.jiguang.vaas.content.common.util.FSDevice;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.entity.Play;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerConfig;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.player.ylplayer.OnPlayUrlCallback;
import cn.jiguang.vaas.content.player.ylplayer.OnPlayerStateChangedListener;
import cn.jiguang.vaas.content.player.ylplayer.PlayerCallback;
import cn.jiguang.vaas.content.player.ylplayer.PlayerState;
import cn.jiguang.vaas.content.player.ylplayer.PlayerStyle;
import cn.jiguang.vaas.content.player.ylplayer.VideoData;
import cn.jiguang.vaas.content.player.ylplayer.VideoSource;
import cn.jiguang.vaas.content.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.vaas.content.player.ylplayer.ui.UiComponent;
import cn.jiguang.vaas.content.playurl.PlayUrlFetcher;
import cn.jiguang.vaas.content.reprotlib.body.player.DefaultPlayerReporter;
import cn.jiguang.vaas.content.reprotlib.body.player.PlayerReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * 播放器管理，维护当前播放器、预加载播放器与空闲播放器池。
 */
public class VideoPlayerManager implements View.OnLayoutChangeListener,
                                           ViewTreeObserver.OnScrollChangedListener, PlayerEngine {

  private final String LOG_TAG = "JG_PLAYER";

  /**
   * Every pool view carries this plain tag, and obtainAt uses it with findViewWithTag to find a
   * manager already installed in a container.
   */
  private static String PLAYER_TAG = "jg_engine_player";
  
  // 工具方法
  public static VideoPlayerManager create(Context context) {
    // The manager made here has no container, so its pool views have no parent until setContainer
    // is called or ensureContainer places them in an anchor.
    return new VideoPlayerManager(context);
  }

  public static VideoPlayerManager obtain(ViewGroup container) {
    return obtainAt(container, 0);
  }

  /**
   * findViewWithTag searches the container's subtree. If a tagged player view is found, the
   * manager stored on it under R.id.jg_engine_player is returned and the radius argument is
   * ignored. Otherwise a new manager is built, which adds its pool views to this container.
   */
  public static VideoPlayerManager obtainAt(ViewGroup container, int radius) {
    JGPlayerView playerView = container.findViewWithTag(PLAYER_TAG);
    if (playerView == null) {
      return new VideoPlayerManager(container, radius);
    } else {
      return (VideoPlayerManager) playerView.getTag(R.id.jg_engine_player);
    }
  }


  // 播放器 数据上报 配置
  private PlayerReporter reporter;

  /**
   * The parent that hosts every pool view. It stays null for managers built from a Context until
   * setContainer supplies one.
   */
  private ViewGroup container;
  /**
   * The item view the current player is aligned over. It also receives the controller layout and
   * is searched for the cover view.
   */
  private ViewGroup anchorView;
  private OnPlayerCallBack playerCallBack;
  /**
   * Written by enterFullscreen and read by exitFullscreen to put the view back at its former size;
   * release clears it.
   */
  private ViewGroup.LayoutParams savedLayoutParams;

  /////////// 播放器圆角///////////
  private int radius = 0;

  /**
   * The radius is stored in dp and converted with dp2px for each view. It is pushed to the
   * preloaded, idle and current views, and createPlayerView applies it to views built later.
   */
  @Override
  public PlayerEngine setRadius(int radius) {
    this.radius = radius;
    for (Map.Entry<String, JGPlayerView> entry : preloadedViews.entrySet()) {
      entry.getValue().setRadius(DensityUtil.dp2px(radius));
    }
    for (JGPlayerView view : idleViews) {
      view.setRadius(DensityUtil.dp2px(radius));
    }
    if (currentView != null) {
      currentView.setRadius(DensityUtil.dp2px(radius));
    }
    return this;
  }

  @Override
  public int getRadius() {
    return radius;
  }

  /////////////回调事件///////////////

  @Override
  public void setPlayerCallBack(OnPlayerCallBack playerCallBack) {
    this.playerCallBack = playerCallBack;
  }

  @Override
  public OnPlayerCallBack getPlayerCallBack() {
    return this.playerCallBack;
  }

  /////////////页面///////////////

  private String page = "";
  /**
   * The page string is passed as the first argument of every callback, and bindVideoData copies it
   * into referPage.
   */
  @Override
  public PlayerEngine setPage(String page){
    this.page = page;
    return this;
  }
  @Override
  public String getPage(){
    return page;
  }

  /////////////预加载///////////////
  private static boolean mobileWarned = false;
  /**
   * Insertion order is kept, so the loop in obtainIdleView ends on the id preloaded most recently,
   * and that is the view it evicts when nothing else is free.
   */
  private LinkedHashMap<String, JGPlayerView> preloadedViews = new LinkedHashMap<>();
  /**
   * Recycled views are pushed to the front with addFirst, while obtainIdleView takes from the end
   * with removeLast, so the view that has been idle longest is reused first.
   */
  private LinkedList<JGPlayerView> idleViews = new LinkedList<>();
  /**
   * Counts the views this manager has built. It starts at 1 for the view made in the constructor,
   * and obtainIdleView raises it only while it is below 3, so one manager builds at most three
   * views.
   */
  private int poolSize = 1;

  /////////////视频播放相关///////////////

  private JGPlayerView currentView;
  /**
   * Set only by playMedia. The play(VideoSource) path leaves it untouched, and the RELEASE state
   * clears it.
   */
  private MediaInfo currentMedia;
  /**
   * Shared by both play paths. isCurrentVideo fills it lazily from currentMedia, and the error
   * callbacks use it to tell the current view from a preloaded one.
   */
  private String currentVideoId;
  /**
   * A view inside the anchor whose width and height the player copies in syncSize. setPlayState
   * shows it until the first frame is rendered.
   */
  private View coverView;
  /**
   * Holds one VideoData per video id for the play(VideoSource) path, so its retryNum survives a
   * replay of the same id. stop removes the entry for the current id.
   */
  private HashMap<String, VideoData> videoDataMap;
  /**
   * Defaults to true. It is applied to each view when that view is bound or preloaded.
   */
  private boolean looping = true;


  /////////////全屏相关///////////////
  private WeakReference<ViewGroup> fullScreenParent;

  /**
   * Set by enterFullscreen and cleared by exitFullscreen. While it is true, syncTranslation and
   * onLayoutChange leave the view alone.
   */
  private boolean fullScreen = false;

  /////////////控制器 UI 支持///////////////
  private UiComponent controller;
  /**
   * Holds views whose surface was not ready when the delayed hide in the constructor ran. play and
   * playMedia hide and remove them once their surface is available.
   */
  private ArrayList<JGPlayerView> pendingViews = new ArrayList<>();

  //设置播放速度
  private float speed = 1;

  ////////////音量控制 UI 支持///////////////
  private AudioManager audioManager;
  /**
   * Read once from STREAM_MUSIC at construction. After that, only setVolume updates currentVolume.
   */
  private int maxVolume;
  private int currentVolume;

  /////////////////////////生命周期///////////////////////
  private boolean userPaused = false;

  /**
   * Performs no setup: videoDataMap and reporter stay null and the pool is empty.
   */
  protected VideoPlayerManager() {
  }

  /**
   * The pool views are built but are not added to any parent.
   */
  public VideoPlayerManager(Context context) {
    initPlayers(context);
  }

  /**
   * A null container is rejected with a RuntimeException before any view is built.
   */
  protected VideoPlayerManager(ViewGroup container, int radius) {
    if (container == null) {
      throw new RuntimeException("player must have a container");
    }
    initContainer(container, radius);
  }
  
  /**
   * 初始化播放器
   *
   * @param context context
   */
  private void initPlayers(Context context) {
    // Each pass builds a view, appends it to idleViews and schedules a visibility check. With
    // poolSize at 1, the loop runs once.
    videoDataMap = new HashMap<>();
    reporter = new DefaultPlayerReporter();
    for (int i = 0; i < poolSize; i++) {
      final JGPlayerView view = createPlayerView(context);
      idleViews.addLast(view);
      // After 888 ms, a view that has not become current is hidden if its surface exists. If not,
      // it is queued in pendingViews so that a later play call can hide it.
      view.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (view != currentView) {
            if (view.isSurfaceAvailable()) {
              view.hideUi();
              view.hideVideo();
            } else {
              pendingViews.add(view);
            }
          }
        }
      }, 888);
      // The audio manager and stream volumes are read inside the loop, so they are read once per
      // pool slot.
      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
  }

  /**
   * The flag is applied right away only to the current view. Preloaded and idle views get it when
   * they are next bound or preloaded, because every bind calls setLooping(looping).
   */
  @Override
  public PlayerEngine setLoop(boolean loop) {
    this.looping = loop;
    if (currentView != null) {
      currentView.setLooping(loop);
    }
    return this;
  }

  /**
   * syncSize runs after setStyle because it copies the cover size only while the style value is at
   * most STYLE_MATCH, so a style change can switch that copying on or off.
   */
  protected PlayerEngine applyStyle(float style){
    if (currentView != null) {
      currentView.setStyle(style);
      syncSize(coverView, currentView);
    }
    return this;
  }

  @Override
  public boolean isLoop() {
    return looping;
  }

  /**
   * 初始化播放器容器
   *
   * @param container 容器
   */
  private void initContainer(ViewGroup container, int radius) {
    // Matches initPlayers, but the radius is stored before the loop so createPlayerView applies
    // it. The layout listener is registered so that container layout changes resize the current
    // view.
    videoDataMap = new HashMap<>();
    this.container = container;
    this.container.addOnLayoutChangeListener(this);
    this.radius = radius;
    reporter = new DefaultPlayerReporter();
    for (int i = 0; i < poolSize; i++) {
      final JGPlayerView view = createPlayerView(container.getContext());
      idleViews.addLast(view);
      view.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (view != currentView) {
            if (view.isSurfaceAvailable()) {
              view.hideUi();
              view.hideVideo();
            } else {
              pendingViews.add(view);
            }
          }
        }
      }, 888);
      audioManager = (AudioManager) container.getContext().getSystemService(Context.AUDIO_SERVICE);
      maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
  }

  /**
   * Two tags are set: the plain tag used by obtainAt to find the view, and a keyed tag pointing
   * back to this manager so the manager can be fetched from the view.
   */
  private JGPlayerView createPlayerView(Context context) {
    final JGPlayerView view = new JGPlayerView(context);
    view.setRadius(DensityUtil.dp2px(radius));
    view.setTag(PLAYER_TAG);
    view.setTag(R.id.jg_engine_player, this);
    // The view is added at full width with wrap-content height. syncSize later replaces these
    // values with the cover's size.
    if (container != null) {
      container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    Logger.verbose(LOG_TAG, "create player,  num：" + poolSize);
    // On the next frame the video surface is hidden unless the view has become current by then.
    view.post(new Runnable() {
      @Override
      public void run() {
        if (view != currentView) {
          view.hideVideo();
        }
      }
    });
    return view;
  }

  @Override
  public void setContainer(ViewGroup container) {
    if (this.container == container) {
      return;
    }
    this.container = container;
    reparentViews(this.container);
  }

  @Override
  public ViewGroup getContainer() {
    return this.container;
  }

  /**
   * With no container, the pool views are hosted in the anchor itself, so they share its
   * coordinate space.
   */
  private void ensureContainer() {
    if (container == null) {
      reparentViews(anchorView);
    }
  }

  @Override
  public ViewGroup getAnchorView() {
    return this.anchorView;
  }


  /**
   * The preloaded, idle and current views are handled in the same way. A view already under
   * newParent is skipped. Otherwise it leaves its old parent, with the layout listener removed
   * from that parent and the scroll listener from the view, and it joins newParent with a scroll
   * listener. A null newParent leaves the views detached.
   */
  private void reparentViews(ViewGroup newParent) {

    for (Map.Entry<String, JGPlayerView> entry : preloadedViews.entrySet()) {
      JGPlayerView view = entry.getValue();

      if (view != null && view.getParent() != newParent) {
        if (view.getParent() != null) {
          ViewGroup oldParent = (ViewGroup) view.getParent();
          oldParent.removeOnLayoutChangeListener(this);
          view.getViewTreeObserver().removeOnScrollChangedListener(this);
          oldParent.removeView(view);
        }
        if (newParent != null) {
          newParent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          // Each moved view gets the scroll listener, but onScrollChanged only ever realigns
          // currentView.
          view.getViewTreeObserver().addOnScrollChangedListener(this);
        }
      }
    }

    for (JGPlayerView view : idleViews) {
      if (view != null && view.getParent() != newParent) {
        if (view.getParent() != null) {
          ViewGroup oldParent = (ViewGroup) view.getParent();
          oldParent.removeOnLayoutChangeListener(this);
          view.getViewTreeObserver().removeOnScrollChangedListener(this);
          oldParent.removeView(view);
        }
        if (newParent != null) {
          newParent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          view.getViewTreeObserver().addOnScrollChangedListener(this);
        }
      }
    }
    if (currentView != null && currentView.getParent() != newParent) {
      if (currentView.getParent() != null) {
        ViewGroup oldParent = (ViewGroup) currentView.getParent();
        oldParent.removeOnLayoutChangeListener(this);
        currentView.getViewTreeObserver().removeOnScrollChangedListener(this);
        oldParent.removeView(currentView);
      }
      if (newParent != null) {
        newParent.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        currentView.getViewTreeObserver().addOnScrollChangedListener(this);
      }
    }

    // The layout listener is registered on the new parent, so onLayoutChange resizes the current
    // view when that parent is laid out again.
    if (newParent != null) {
      newParent.addOnLayoutChangeListener(this);
    }
  }

  @Override
  public void setAnchorView(ViewGroup anchor, int coverId) {
    if (this.anchorView != anchor) {
      this.anchorView = anchor;
      if (coverView != null) {
        coverView.setVisibility(View.VISIBLE);
      }
      ensureContainer();
      if (anchor == null) {
        coverView = null;
        return;
      }
      if (coverId > 0) {
        coverView = this.anchorView.findViewById(coverId);
      }
      syncSize(coverView, currentView);
      attachController(this.anchorView);
      // Applying the same state again makes the new cover visible or invisible to match whether a
      // frame has been rendered.
      setPlayState(playState);
      // The immediate alignment runs only when the anchor already has a size. The posted run
      // repeats it after the next layout pass, when screen positions are final.
      if (this.anchorView.getWidth() != 0 && anchorView.getHeight() != 0) {
        syncTranslation(this.anchorView, currentView);
      }
      this.anchorView.post(new Runnable() {
        @Override
        public void run() {
          syncTranslation(anchorView, currentView);
        }
      });

    } else {
      // With the same anchor, only the cover is swapped, and only when coverId now resolves to a
      // different view. The old cover is shown again first.
      if (coverId > 0 && anchorView != null &&
              anchorView.findViewById(coverId) != coverView) {
        if (coverView != null) {
          coverView.setVisibility(View.VISIBLE);
        }
        coverView = this.anchorView.findViewById(coverId);
        syncSize(coverView, currentView);
      }
    }

  }

  /**
   * Returns 0 when no view is current.
   */
  @Override
  public long getCurrentPosition() {
    if (currentView != null) {
      return currentView.getCurrentPosition();
    } else {
      return 0;
    }
  }

  /**
   * With no current view this returns 1 rather than 0, so a caller dividing the position by the
   * duration gets 0 / 1 = 0.
   */
  @Override
  public long getDuration() {
    if (currentView != null) {
      return currentView.getDuration();
    } else {
      return 1;
    }
  }

  @Override
  public void prepare(final MediaInfo media) {
    if (media.isPreLoading) {
      return;
    }
    media.isPreLoading = true;

    // A Play whose lastTime is more than 2,700,000 ms old is dropped and fetched again. For
    // example, a Play from 50 minutes ago is 3,000,000 ms old, which is over the limit, so the URL
    // is requested anew.
    if (media.play != null &&
        System.currentTimeMillis() -
            media.play.lastTime > 2700000) {
      media.play = null;
    }

    if (media.play != null && !TextUtils.isEmpty(media.play.getUri())) {
      startPreload(media);
    } else {

      // On success with an empty URI nothing is preloaded and isPreLoading stays set. Only
      // onFailure clears it.
      PlayUrlFetcher.getInstance().fetch(media.getVideo_id(), new OnPlayUrlCallback() {
        @Override
        public void onSuccess(Play play) {
          if (play != null && !TextUtils.isEmpty(play.getUri())) {
            media.play = play;
            startPreload(media);
          }
        }

        @Override
        public void onFailure(String videoID) {
          media.isPreLoading = false;
        }
      });
    }
  }

  /**
   * The view is taken in this order: the tail of idleViews; a new view if fewer than three exist
   * and a context is available; otherwise the most recently preloaded view, evicted from
   * preloadedViews. It returns null when all three fail, and callers treat null as a failure to
   * play.
   */
  private JGPlayerView obtainIdleView() {
    int size = idleViews.size();
    Logger.verbose(LOG_TAG, "now idle：" + size + "  num："+ poolSize);
    JGPlayerView view = null;
    if (size > 0) {
      view = idleViews.removeLast();
    } else {
      // The cap keeps the pool at no more than three views. Once reached, only recycling or
      // eviction can supply a view.
      if (poolSize < 3) {
        Context context = getAvailableContext();
        if (context != null) {
          poolSize++;
          view = createPlayerView(context);
        }
      }
      // createPlayerView attaches a new view only when there is a container. Without one, the view
      // is placed beside the current view or beside the first preloaded view so it shares their
      // parent.
      if (view != null && getContainer() == null) {
        if(currentView != null && currentView.getParent() != null) {
          ((ViewGroup) currentView.getParent()).addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
        }else if(preloadedViews != null && !preloadedViews.isEmpty()){
          ViewGroup oldParent = (ViewGroup) preloadedViews.entrySet().iterator().next().getValue()
                  .getParent();
          if(oldParent != null) {
            oldParent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
          }
        }
      }
    }

    // The evicted view keeps whatever it had prepared. The caller replaces its play data and data
    // source when binding.
    if (view == null && preloadedViews != null && !preloadedViews.isEmpty()) {
      Logger.verbose(LOG_TAG, "no idle：" + size + "  using：" + preloadedViews.size());
      // 取最后一个预加载的播放器
      String lastId = "";
      // Walking the LinkedHashMap to its end gives the last key inserted. For preloads of ids a, b
      // and c, the view for c is evicted.
      for (Map.Entry<String, JGPlayerView> entry : preloadedViews.entrySet()) {
        lastId = entry.getKey();
      }
      view = preloadedViews.remove(lastId);

    }
    return view;
  }

  /**
   * Preloading happens only when the media has a URI, is not the current media, and has no
   * preloaded view yet. The view is prepared but not started, and it is stored under its video id
   * so play or playMedia can start it at once.
   */
  private void startPreload(MediaInfo media) {
    if (media.play != null && !TextUtils.isEmpty(media.play.getUri()) && (
        currentMedia == null || !currentMedia.getVideo_id().equals(media.getVideo_id())) &&
        preloadedViews.get(media.getVideo_id()) == null) {
      Logger.debug(LOG_TAG, "开始预加载......");
      JGPlayerView preloadView = obtainIdleView();
      if (preloadView != null) {
        // While this flag is true, the state listeners skip the preparing, prepared, error and
        // stop-preparing reports. The play methods clear it when the view becomes current.
        preloadView.setPrepareAction(true);
        preloadView.getPlayData().reset();
        preloadView.getPlayData().videoID = media.getVideo_id();
        preloadView.getPlayData().tags = media.getTags();
        preloadView.getPlayData().referPage = media.getReferpage();
        preloadView.getPlayData().taskID = UUID.randomUUID().toString();
        preloadView.getPlayData().setPlayUrl(media.play.getRealUri());
        preloadView.getPlayData().logID = media.play.getLogid();
        preloadView.getPlayData().title = media.getTitle();
        // hasPreload marks the play data as coming from a preload, which sets it apart from views
        // bound on demand.
        preloadView.getPlayData().hasPreload = true;
        preloadView.getPlayData().videoProducer = media.getProvider() == null ? ""
            : media.getProvider().getId();
        preloadView.getPlayData().customize1 = FSDevice.Info.getCustomize1();
        // Preloads always go through the proxy cache URL. bindMediaInfo switches to the real URI
        // after a retry.
        String playUrl = ProxyCache.getInstance()
            .getProxyUrl(media.play.getUri(), media.getVideo_id());
        preloadView.setDataSource(playUrl);
        preloadView.setLooping(looping);
        preloadView.prepare();
        preloadedViews.put(media.getVideo_id(), preloadView);
      }
    }
  }

  @Override
  public PlayerEngine setController(UiComponent controller) {
    if (controller == null) {
      if (this.controller != null) {
        detachController(anchorView);
      }
      this.controller = null;
    } else {
      if (this.controller != null && controller.getView() == this.controller.getView()) {
        return this;
      } else {
        if (this.controller != null) {
          detachController(anchorView);
        }
        this.controller = controller;
        this.controller.attachPlayer(this);
        attachController(anchorView);
        if (this.controller != null) {
          this.controller.onSpeedChanged(speed);
        }
      }
    }
    return this;
  }

  @Override
  public UiComponent getController() {
    return this.controller;
  }

  @Override
  public PlayerEngine play(final VideoSource videoSource, ViewGroup anchor) {

    // A source missing its id or URL is ignored, and the current playback is left running.
    if (TextUtils.isEmpty(videoSource.getVideoID()) || TextUtils.isEmpty(videoSource.getUrl())) {
      Logger.debug(LOG_TAG, "play a null video");
      return this;
    }

    userPaused = false;

    // The stored VideoData is reused for a known id, so retryNum carries across replays of the
    // same video.
    final VideoData videoData =  videoDataMap.get(videoSource.getVideoID()) != null ? videoDataMap
                .get(videoSource.getVideoID())
            : new VideoData(videoSource);

    // 同一个视频实例
    if (isCurrentVideo(videoSource.getVideoID()) && currentView != null &&
            currentView.getState().value < PlayerState.STOP.value &&
            currentView.getState().value > PlayerState.RESET.value) {
      // 不管播放状态怎么样，只要继续播放我就把它设置为播放，而不为不播放
      if (currentView.getState() == PlayerState.PAUSE) resume();
      // Playback of the same id still in a live state is continued rather than rebuilt: a paused
      // view resumes, and a completed one is started again.
      if (currentView.getState() == PlayerState.COMPLETE) {
        currentView.start();
      }
      return this;
    }
    // The static flag is shared by all managers and is set once, on the first play over a mobile
    // network.
    if (!mobileWarned &&
        FSDevice.Network.getNetworkType(anchor.getContext()) == FSDevice.Network.Type.MOBILE) {
      mobileWarned = true;
    }
    // The scroll listener is removed from the outgoing view so that only the new current view
    // follows scrolling.
    if (currentView != null) {
      currentView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }
    boolean isError = false;

    // 回收当前播放的播放器

    if (currentView != null) {
      // The outgoing view's UI and video are hidden and its cover is shown before currentView is
      // replaced.
      setPlayState(0);
      JGPlayerView oldView = currentView;
      // The error state is read before stop, because stop clears currentView and can change the
      // view's state.
      isError = oldView.getState() == PlayerState.ERROR;
      // The outgoing view is dropped from the preload map in case it is still listed there under
      // its id.
      preloadedViews.remove(currentView.getPlayData().videoID);
      // stop also puts the view into idleViews and clears currentView, anchorView and the
      // VideoData entry for the current id.
      if (currentView.getState().value <= PlayerState.COMPLETE.value) {
        stop();
      }
      // 如果当前播放的播放器-状态已经为错误状态，需要重置一下，以备将来复用
      if (isError) {
        // A view left in the error state is reset so that it can be bound again later.
        oldView.reset();
      }
      // 防止重复
      if (!idleViews.contains(oldView)) {
        idleViews.addFirst(oldView);
      }
    }

    // 对应容器
    this.anchorView = anchor;

    // 初始化新的视频容器，如果有预存 就直接用预存，没有就创建

    ensureContainer();
    // A preloaded view for this id becomes current directly; otherwise a view is taken from the
    // pool below.
    currentView = preloadedViews.get(videoSource.getVideoID());

    // 如果当前未预加载,直接初始化播放
    if (currentView == null) {
      Logger.debug(LOG_TAG, "当前未预加载，正在获取可用player....：");
      // If no view is available, the old view has already been recycled, so nothing is left
      // playing.
      currentView = obtainIdleView();
      if (currentView == null) {
        Logger.debug(LOG_TAG, "播放失败!");
        return this;
      }
      // bindVideoData fills the play data, sets the source and starts prepareAndPlay.
      bindVideoData(currentView, videoData);

    } else {

      Logger.debug(LOG_TAG, "已预加载，正在准备播放：" + currentView.getState());
      // prepareTime is set again to the moment of the play request. A view already PREPARED
      // reports preparing and prepared now, because the listener skipped those events while the
      // preload flag was set.
      currentView.getPlayData().prepareTime = SystemClock.uptimeMillis();
      if (currentView.getState() == PlayerState.PREPARING) {
        reporter.reportPreparing(currentView.getPlayData());
      }
      if (currentView.getState() == PlayerState.PREPARED) {
        reporter.reportPreparing(currentView.getPlayData());
        currentView.getPlayData().preparedTime = SystemClock.uptimeMillis();
        reporter.reportPrepared(currentView.getPlayData());
      }
      // The view leaves the preload map as it becomes current, which also keeps obtainIdleView
      // from evicting it.
      preloadedViews.remove(videoSource.getVideoID());
      currentView.start();
      reporter.reportPlay(currentView.getPlayData());
    }
    currentVideoId = videoSource.getVideoID();
    // The VideoData is stored under the current id, so retry and later calls find the same
    // retryNum.
    videoDataMap.put(currentVideoId, videoData);
    // The cover is looked up in the anchor by the source's cover id. syncSize copies its size onto
    // the player.
    coverView = anchorView.findViewById(videoSource.getCoverID());
    syncSize(coverView, currentView);
    currentView.getViewTreeObserver().addOnScrollChangedListener(VideoPlayerManager.this);
    if (controller != null) {
      controller.onReset();
    }
    // Clearing the preload flag makes every later state change of this view count as user playback
    // in the reports.
    currentView.setPrepareAction(false);
    attachController(this.anchorView);
    // Stage 1 shows the controller UI but keeps the video hidden behind the cover until the first
    // frame arrives.
    setPlayState(1);
    // The callback is replaced on every play, so only this call's videoSource and videoData are
    // used by the retry logic.
    currentView.setPlayerCallback(new PlayerCallback() {

      @Override
      public void onInfo(JGPlayerView view, int what, int extra) {
        super.onInfo(view, what, extra);
        // On the first rendered frame the cover is hidden, and retryNum goes back to 0, so each
        // successful start allows one more automatic retry.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
          setPlayState(2);
          videoData.retryNum = 0;
        }
      }

      @Override
      public void onBuffering(JGPlayerView view, boolean buffering) {
        // Buffering start and end are reported and sent to both the global config callback and
        // this manager's callback, and the controller's buffering indicator is toggled.
        if (buffering) {
          reporter.reportStuckStart(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config()
                .getPlayerCallBack().onStuckStart(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStuckStart(page,
                view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (controller != null) {
            controller.showBuffering();
          }
        } else {
          if (controller != null) {
            controller.hideBuffering();
          }
          reporter.reportStuckEnd(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config()
                .getPlayerCallBack().onStuckEnd(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStuckEnd(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        }
      }

      @Override
      public void onError(JGPlayerView view, int what, int extra) {

        super.onError(view, what, extra);

        // An error on a view that is not current (a preload) returns that view to the idle list
        // after a reset, without notifying callbacks.
        if (!isCurrentVideo(view.getPlayData().videoID)) {
          Logger.debug(LOG_TAG, "预加载错误，已重置");
          preloadedViews.remove(view.getPlayData().videoID);
          if (!idleViews.contains(view)) {
            idleViews.addFirst(view);
          }
          view.reset();
          return;
        }

        // Only error code -10000 with a cover and anchor triggers one replay through play. For
        // example, at retryNum 0 it becomes 1 and replays; a second error finds 1, which is not
        // below 1, so the callbacks are notified.
        if (what == -10000 && coverView != null && anchorView != null &&
            videoData.retryNum < 1) {
          Logger.debug(LOG_TAG, "播放失败，正在尝试重新加载");
          videoData.retryNum++;
          play(videoSource, anchorView);
        } else {
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack().onError(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onError(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
        }
      }

      // A finished loop is reported as loop complete and then as a new play, so each loop counts
      // as its own play.
      @Override
      public void onLoopComplete(JGPlayerView view) {
        super.onLoopComplete(view);
        if (JGPlayerConfig.config().getPlayerCallBack() != null) {
          JGPlayerConfig.config().getPlayerCallBack().onLoopComplete(page, view.getPlayData().videoID,
              view.getPlayData().taskID, view.getPlayData().rn);
        }
        if (playerCallBack != null) {
          playerCallBack.onLoopComplete(page, view.getPlayData().videoID,
              view.getPlayData().taskID, view.getPlayData().rn);
        }
        reporter.reportLoopComplete(view.getPlayData());
        reporter.reportPlay(view.getPlayData());
      }

      @Override
      public void onSeekStart(JGPlayerView view) {
        reporter.reportSeekStart(view.getPlayData());
      }

      @Override
      public void onSeekComplete(JGPlayerView view) {
        reporter.reportSeekComplete(view.getPlayData());
      }

      @Override
      public void onProgress(JGPlayerView view, long currentPos, long duration) {
        reporter.reportProgress(view.getPlayData());
      }

    });
    // Maps each state change of this view onto reporter calls and the two callback sinks. Reports
    // for preparing, prepared, error and stop-preparing are skipped while the view is a preload.
    currentView.setOnPlayerStateChanged(new OnPlayerStateChangedListener() {
      @Override
      public void onStateChanged(JGPlayerView view, PlayerState oldState, PlayerState newState) {
        Logger.debug(LOG_TAG, "old:" + oldState + " new:" + newState);
        if (newState == PlayerState.START) {
          reporter.reportStart(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onStart(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStart(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.RESUME) {
          reporter.reportResume(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onResume(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onResume(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.PAUSE) {
          reporter.reportPause(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onPause(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onPause(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.COMPLETE) {
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onComplete(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onComplete(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
          reporter.reportComplete(view.getPlayData());
        } else if (newState == PlayerState.ERROR) {
          // An error coming from PREPARING is reported as a prepare error; any other is reported
          // as a play error that includes the transition.
          if (!view.isPrepareAction()) {
            if (oldState == PlayerState.PREPARING) {
              reporter.reportPrepareError(view.getPlayData(), view.getPlayData().msg);
            } else {
              reporter.reportPlayError(view.getPlayData(), oldState + "->" + newState + " "
                  + view.getPlayData().msg);
            }
          }
        } else if (newState == PlayerState.PREPARING) {
          if (!view.isPrepareAction()) {
            reporter.reportPreparing(view.getPlayData());
          }
          // A view that starts preparing while no anchor is set has autoplay turned off, so it
          // does not start with nothing to show.
          if (anchorView == null) {
            view.setAutoPlay(false);
          }
        } else if (newState == PlayerState.PREPARED) {
          if (!view.isPrepareAction()) {
            reporter.reportPrepared(view.getPlayData());
          }
        } else if (newState == PlayerState.STOP) {
          // Stopping while preparing is reported as stop-preparing, and stopping between PREPARED
          // and COMPLETE as stop-playing. The global onStop fires only after PREPARED, while this
          // manager's onStop fires on every stop.
          if (!view.isPrepareAction() && oldState == PlayerState.PREPARING) {
            reporter.reportStopPreparing(view.getPlayData());
          }
          if (oldState.value > PlayerState.PREPARED.value &&
              oldState.value < PlayerState.COMPLETE.value) {
            reporter.reportStopPlaying(view.getPlayData());
          }
          if (JGPlayerConfig.config().getPlayerCallBack() != null &&
              oldState.value > PlayerState.PREPARED.value) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onStop(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStop(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.RELEASE) {
          // Release of the current view clears currentMedia and currentVideoId, so later
          // same-media checks no longer match.
          currentMedia = null;
          currentVideoId = null;
        }
      }
    });
    // 隐藏已就绪的待处理播放器
    if (!pendingViews.isEmpty()) {
      // Pending views whose surface is now ready are hidden and dropped from the list. The new
      // current view and views still without a surface stay queued.
      for (Iterator<JGPlayerView> iterator = pendingViews.iterator(); iterator.hasNext(); ) {
        JGPlayerView pendingView = iterator.next();
        if (pendingView != currentView && pendingView.isSurfaceAvailable()) {
          pendingView.hideUi();
          pendingView.hideVideo();
          iterator.remove();
        }
      }
    }
    if (currentView != null) {
      // Unlike playMedia, this path applies the source's style to the view.
      currentView.setStyle(videoSource.getStyle());
    }
    // Alignment runs now if the anchor has been laid out. Otherwise it is posted until the anchor
    // has a size.
    if (anchorView.getWidth() != 0 && anchorView.getHeight() != 0) {
      syncTranslation(anchorView, currentView);
    } else {
      anchorView.post(new Runnable() {
        @Override
        public void run() {
          syncTranslation(anchorView, currentView);
        }
      });
    }
    return this;
  }

  @Override
  public PlayerEngine playMedia(final MediaInfo media, ViewGroup anchor, @IdRes int coverId) {
    if (media == null) {
      return this;
    }
    userPaused = false;

    // 同一个视频实例
    if (media.equals(currentMedia) && currentView != null &&
            currentView.getState().value <= PlayerState.COMPLETE.value &&
            currentView.getState().value > PlayerState.RESET.value) {
      // Here COMPLETE also counts as the same live video, so a finished media is started again
      // instead of being rebound.
      if (currentView.getState() == PlayerState.PAUSE) resume();
      if (currentView.getState() == PlayerState.COMPLETE) {
        currentView.start();
      }
      return this;
    }
    // Marks the static mobile-network flag once across all managers, as play does.
    if (!mobileWarned &&
        FSDevice.Network.getNetworkType(anchor.getContext()) == FSDevice.Network.Type.MOBILE) {
      mobileWarned = true;
    }

    // 回收当前播放的播放器
    if (currentView != null) {
      currentView.getViewTreeObserver().removeOnScrollChangedListener(this);
      setPlayState(0);
      JGPlayerView oldView = currentView;
      boolean isError = oldView.getState() == PlayerState.ERROR;
      // Any preload entry for the outgoing id is removed so the recycled view cannot be started
      // again under that id.
      preloadedViews.remove(currentView.getPlayData().videoID);
      if (currentView.getState().value <= PlayerState.COMPLETE.value) {
        stop();
      }
      if (isError) {
        oldView.reset();
      }
      if (!idleViews.contains(oldView)) {
        idleViews.addFirst(oldView);
      }
    }

    // url过期，回收对应的预加载播放器
    if (media.play != null &&
        System.currentTimeMillis() - media.play.lastTime > 2700000) {
      // With an expired URL the Play is dropped, and any preloaded view built from it is stopped
      // and returned to the idle list so the media is bound anew.
      media.play = null;
      JGPlayerView expiredView = preloadedViews.get(media.getVideo_id());
      if (expiredView != null) {
        preloadedViews.remove(media.getVideo_id());
        expiredView.stopPlayback();
        if (!idleViews.contains(expiredView)) {
          idleViews.addFirst(expiredView);
        }
      }
    }

    this.anchorView = anchor;
    ensureContainer();
    // A still-valid preload for this id is started directly; otherwise bindMediaInfo takes an idle
    // view.
    currentView = preloadedViews.get(media.getVideo_id());

    if (currentView == null) {
      Logger.debug(LOG_TAG, "当前未预加载，正在初始化播放器......");
      currentView = obtainIdleView();
      if (currentView == null) {
        Logger.debug(LOG_TAG, "播放失败!");
        return this;
      }
      // bindMediaInfo may fetch the URL asynchronously, so playback may begin only after this
      // method has returned.
      bindMediaInfo(currentView, media);
    } else {
      Logger.debug(LOG_TAG, "已预加载，正在准备播放：" + currentView.getState());
      currentView.getPlayData().prepareTime = SystemClock.uptimeMillis();
      if (currentView.getState() == PlayerState.PREPARING) {
        reporter.reportPreparing(currentView.getPlayData());
      }
      if (currentView.getState() == PlayerState.PREPARED) {
        reporter.reportPreparing(currentView.getPlayData());
        currentView.getPlayData().preparedTime = SystemClock.uptimeMillis();
        reporter.reportPrepared(currentView.getPlayData());
      }
      preloadedViews.remove(media.getVideo_id());
      currentView.start();
      reporter.reportPlay(currentView.getPlayData());
    }
    // currentMedia is set after binding. An asynchronous fetch in bindMediaInfo checks it when the
    // URL arrives and applies the URL only if this media is still current.
    currentMedia = media;
    currentVideoId = currentMedia.getVideo_id();
    // The cover is looked up by the coverId argument. The retry below passes coverView.getId() so
    // the same cover is found again.
    coverView = anchorView.findViewById(coverId);
    syncSize(coverView, currentView);
    currentView.getViewTreeObserver().addOnScrollChangedListener(VideoPlayerManager.this);
    if (controller != null) {
      controller.onReset();
    }
    attachController(this.anchorView);
    currentView.setPrepareAction(false);
    setPlayState(1);
    currentView.setPlayerCallback(new PlayerCallback() {

      @Override
      public void onInfo(JGPlayerView view, int what, int extra) {
        super.onInfo(view, what, extra);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
          setPlayState(2);
          // currentMedia can already be null here if a RELEASE state change cleared it.
          if (currentMedia != null) {
            currentMedia.retryNum = 0;
          }
        }
      }

      @Override
      public void onBuffering(JGPlayerView view, boolean buffering) {
        if (buffering) {
          reporter.reportStuckStart(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config()
                .getPlayerCallBack().onStuckStart(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStuckStart(page,
                view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (controller != null) {
            controller.showBuffering();
          }
        } else {
          if (controller != null) {
            controller.hideBuffering();
          }
          reporter.reportStuckEnd(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config()
                .getPlayerCallBack().onStuckEnd(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStuckEnd(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        }
      }

      @Override
      public void onError(JGPlayerView view, int what, int extra) {

        super.onError(view, what, extra);

        if (!isCurrentVideo(view.getPlayData().videoID)) {
          Logger.debug(LOG_TAG, "预加载错误，已重置");
          preloadedViews.remove(view.getPlayData().videoID);
          if (!idleViews.contains(view)) {
            idleViews.addFirst(view);
          }
          view.reset();
          return;
        }

        // For code -10000, if the retry count is below 1 this clears media.play so bindMediaInfo
        // fetches a new URL, raises retryNum, and replays. With retryNum at 1, bindMediaInfo then
        // uses the real URI instead of the proxy URL.
        if (what == -10000 && coverView != null && anchorView != null &&
            currentMedia.retryNum < 1) {
          Logger.debug(LOG_TAG, "播放失败，正在尝试重新加载");
          media.play = null;
          media.retryNum++;
          playMedia(media, anchorView, coverView.getId());
        } else {
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack().onError(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onError(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
        }
      }

      @Override
      public void onLoopComplete(JGPlayerView view) {
        super.onLoopComplete(view);
        if (JGPlayerConfig.config().getPlayerCallBack() != null) {
          JGPlayerConfig.config().getPlayerCallBack().onLoopComplete(page, view.getPlayData().videoID,
              view.getPlayData().taskID, view.getPlayData().rn);
        }
        if (playerCallBack != null) {
          playerCallBack.onLoopComplete(page, view.getPlayData().videoID,
              view.getPlayData().taskID, view.getPlayData().rn);
        }
        reporter.reportLoopComplete(view.getPlayData());
        reporter.reportPlay(view.getPlayData());
      }

      @Override
      public void onSeekStart(JGPlayerView view) {
        reporter.reportSeekStart(view.getPlayData());
      }

      @Override
      public void onSeekComplete(JGPlayerView view) {
        reporter.reportSeekComplete(view.getPlayData());
      }

      @Override
      public void onProgress(JGPlayerView view, long currentPos, long duration) {
        reporter.reportProgress(view.getPlayData());
      }

    });
    currentView.setOnPlayerStateChanged(new OnPlayerStateChangedListener() {
      @Override
      public void onStateChanged(JGPlayerView view, PlayerState oldState, PlayerState newState) {
        Logger.debug(LOG_TAG, "old:" + oldState + " new:" + newState + "  "
            + view.getPlayData().title);
        if (newState == PlayerState.START) {
          reporter.reportStart(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onStart(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStart(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.RESUME) {
          reporter.reportResume(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onResume(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onResume(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.PAUSE) {
          reporter.reportPause(view.getPlayData());
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onPause(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onPause(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.COMPLETE) {
          if (JGPlayerConfig.config().getPlayerCallBack() != null) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onComplete(page, view.getPlayData().videoID,
                    view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onComplete(page, view.getPlayData().videoID,
                view.getPlayData().taskID);
          }
          reporter.reportComplete(view.getPlayData());
        } else if (newState == PlayerState.ERROR) {
          if (!view.isPrepareAction()) {
            if (oldState == PlayerState.PREPARING) {
              reporter.reportPrepareError(view.getPlayData(), view.getPlayData().msg);
            } else {
              reporter.reportPlayError(view.getPlayData(), oldState + "->" + newState + " "
                  + view.getPlayData().msg);
            }
          }
        } else if (newState == PlayerState.PREPARING) {
          if (!view.isPrepareAction()) {
            reporter.reportPreparing(view.getPlayData());
          }
          if (anchorView == null) {
            view.setAutoPlay(false);
          }
        } else if (newState == PlayerState.PREPARED) {
          if (!view.isPrepareAction()) {
            reporter.reportPrepared(view.getPlayData());
          }
        } else if (newState == PlayerState.STOP) {
          if (!view.isPrepareAction() && oldState == PlayerState.PREPARING) {
            reporter.reportStopPreparing(view.getPlayData());
          }
          if (oldState.value > PlayerState.PREPARED.value &&
              oldState.value < PlayerState.COMPLETE.value) {
            reporter.reportStopPlaying(view.getPlayData());
          }
          if (JGPlayerConfig.config().getPlayerCallBack() != null &&
              oldState.value > PlayerState.PREPARED.value) {
            JGPlayerConfig.config().getPlayerCallBack()
                .onStop(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
          if (playerCallBack != null) {
            playerCallBack.onStop(page, view.getPlayData().videoID, view.getPlayData().taskID);
          }
        } else if (newState == PlayerState.RELEASE) {
          currentMedia = null;
          currentVideoId = null;
        }
      }
    });
    // 隐藏已就绪的待处理播放器
    if (!pendingViews.isEmpty()) {
      for (Iterator<JGPlayerView> iterator = pendingViews.iterator(); iterator.hasNext(); ) {
        JGPlayerView pendingView = iterator.next();
        if (pendingView != currentView && pendingView.isSurfaceAvailable()) {
          pendingView.hideUi();
          pendingView.hideVideo();
          iterator.remove();
        }
      }
    }
    if (anchorView.getWidth() != 0 && anchorView.getHeight() != 0) {
      syncTranslation(anchorView, currentView);
    } else {
      anchorView.post(new Runnable() {
        @Override
        public void run() {
          syncTranslation(anchorView, currentView);
        }
      });
    }
    return this;
  }

  /**
   * Copies the cover's pixel size onto the player's layout params. If both dimensions are zero,
   * the call is posted again for after layout; if only one is zero, it gives up. For example, a
   * 1080×608 cover makes a 1080×WRAP_CONTENT player 1080×608.
   */
  private void syncSize(final View anchorCover, final JGPlayerView target) {
    if (anchorCover == null || target == null) {
      return;
    }
    int width = anchorCover.getWidth();
    int height = anchorCover.getHeight();
    if (width == 0 || height == 0) {
      if (width == 0 && height == 0) {
        anchorCover.post(new Runnable() {
          @Override
          public void run() {
            // The posted call reads currentView when it runs, so it resizes whichever view is
            // current by then.
            syncSize(anchorCover, currentView);
          }
        });
      }
      return;
    }
    ViewGroup.LayoutParams lp = target.getLayoutParams();
    if (lp == null) {
      return;
    }
    // Returning when the size already matches keeps repeated layout passes from calling
    // setLayoutParams again.
    if (lp.width == width && lp.height == height) {
      return;
    }
    // 尺寸跟随的情况下才修改视频的尺寸
    if(target.getStyle() > PlayerStyle.STYLE_MATCH.value) {
      return;
    }
    lp.width = width;
    lp.height = height;
    // Every caller passes currentView as target, so these params are set on the view they were
    // read from.
    currentView.setLayoutParams(lp);
  }

  /**
   * Resets the view's play data from the task info and starts prepareAndPlay. An empty task URL
   * returns without touching the view. The proxy cache URL is used only when the task allows
   * caching; logID stays empty and referPage comes from the page field.
   */
  private void bindVideoData(JGPlayerView targetView, VideoData videoData) {
    if (videoData == null || TextUtils.isEmpty(videoData.getTaskInfo().getUrl())) {
      return;
    }
    targetView.getPlayData().reset();
    targetView.getPlayData().videoID = videoData.getTaskInfo().getVideoID();
    targetView.getPlayData().tags = videoData.getTaskInfo().getTags();
    targetView.getPlayData().taskID = UUID.randomUUID().toString();
    targetView.getPlayData().setPlayUrl(videoData.getTaskInfo().getUrl());
    targetView.getPlayData().logID = "";
    targetView.getPlayData().title = videoData.getTaskInfo().getTitle();
    targetView.getPlayData().referPage = page;
    targetView.getPlayData().videoProducer = videoData.getTaskInfo().getProducer();
    targetView.getPlayData().customize1 = videoData.getTaskInfo().getCustomize1();
    targetView.getPlayData().customize2 = videoData.getTaskInfo().getCustomize2();
    targetView.getPlayData().customize3 = videoData.getTaskInfo().getCustomize3();
    String playUrl = videoData.getTaskInfo().getUrl();
    if (videoData.getTaskInfo().cacheEnable()) {
      playUrl = ProxyCache.getInstance()
          .getProxyUrl(videoData.getTaskInfo().getUrl(), videoData.getTaskInfo().getVideoID());
    }
    targetView.setDataSource(playUrl);
    targetView.setLooping(looping);
    targetView.prepareAndPlay();
    reporter.reportPlay(targetView.getPlayData());
  }

  /**
   * Returns false for a null id. If currentVideoId is empty it is filled from currentMedia first,
   * so media played by playMedia still match.
   */
  private boolean isCurrentVideo(String videoID) {
    if (videoID == null) {
      return false;
    }
    if (TextUtils.isEmpty(currentVideoId)) {
      if (currentMedia != null) {
        currentVideoId = currentMedia.getVideo_id();
      }
    }
    return videoID.equals(currentVideoId);
  }

  /**
   * There are three sources for the URL: the preload cache, a Play already held by the media, or
   * an asynchronous fetch. The proxy URL is used while retryNum is 0 or less, and the real URI
   * after a retry.
   */
  private void bindMediaInfo(final JGPlayerView view, final MediaInfo media) {

    if (PreloadCache.getInstance().isCached(media.getVideo_id())) {
      // On a cache hit, the media takes its Play from the cached entry, replacing any Play it
      // held.
      media.play = PreloadCache.getInstance().getCachedMedia().play;
      Logger.debug(LOG_TAG, "已超前缓存，正在准备播放：");
      view.getPlayData().reset();
      view.getPlayData().videoID = media.getVideo_id();
      view.getPlayData().tags = media.getTags();
      view.getPlayData().taskID = UUID.randomUUID().toString();
      view.getPlayData().setPlayUrl(media.play.getRealUri());
      view.getPlayData().logID = media.play.getLogid();
      view.getPlayData().referPage = media.getReferpage();
      view.getPlayData().title = media.getTitle();
      view.getPlayData().videoProducer = media.getProvider() == null ?
              "" : media.getProvider().getId();
      view.getPlayData().customize1 = FSDevice.Info.getCustomize1();
      reporter.reportPlay(view.getPlayData());
      view.setLooping(looping);
      String playUrl = media.play.getRealUri();
      // With retryNum at 0 the proxy cache URL is used; after a retry the real URI is played
      // directly.
      if (media.retryNum <= 0) {
        playUrl = ProxyCache.getInstance()
            .getProxyUrl(media.play.getUri(), media.getVideo_id());
      }
      view.setDataSource(playUrl);
      view.prepareAndPlay();

    } else {
      if (media.play != null && !TextUtils.isEmpty(media.play.getUri())) {
        view.getPlayData().reset();
        view.getPlayData().videoID = media.getVideo_id();
        view.getPlayData().tags = media.getTags();
        view.getPlayData().taskID = UUID.randomUUID().toString();
        view.getPlayData().setPlayUrl(media.play.getRealUri());
        view.getPlayData().logID = media.play.getLogid();
        view.getPlayData().title = media.getTitle();
        view.getPlayData().referPage = media.getReferpage();
        view.getPlayData().videoProducer = media.getProvider() == null ?
                "" : media.getProvider().getId();
        view.getPlayData().customize1 = FSDevice.Info.getCustomize1();
        String playUrl = media.play.getRealUri();
        if (media.retryNum <= 0) {
          playUrl = ProxyCache.getInstance().getProxyUrl(media.play.getUri(),
              media.getVideo_id());
        }
        view.setDataSource(playUrl);
        view.setLooping(looping);
        view.prepareAndPlay();
        reporter.reportPlay(view.getPlayData());
      } else {
        // The URL is fetched asynchronously, so the view stays unbound until the callback runs.
        PlayUrlFetcher.getInstance().fetch(media.getVideo_id(), new OnPlayUrlCallback() {
          @Override
          public void onSuccess(Play play) {
            // An empty result leaves the view unbound, and no error callback fires.
            if (play == null || TextUtils.isEmpty(play.getUri())) {
              return;
            }
            media.play = play;
            // The Play is saved on the media even when that media is no longer current, but the
            // view is bound only if currentMedia is still this media or null.
            if (view == null || (currentMedia != null &&
                !media.getVideo_id().equals(currentMedia.getVideo_id()))) {
              return;
            }
            view.getPlayData().reset();
            view.getPlayData().videoID = media.getVideo_id();
            view.getPlayData().tags = media.getTags();
            view.getPlayData().taskID = UUID.randomUUID().toString();
            view.getPlayData().setPlayUrl(media.play.getRealUri());
            view.getPlayData().logID = media.play.getLogid();
            view.getPlayData().referPage = media.getReferpage();
            view.getPlayData().title = media.getTitle();
            view.getPlayData().videoProducer = media.getProvider() == null ?
                "" : media.getProvider().getId();
            view.getPlayData().customize1 = FSDevice.Info.getCustomize1();
            String playUrl = play.getRealUri();
            if (media.retryNum <= 0) {
              playUrl = ProxyCache.getInstance().getProxyUrl(media.play.getUri(),
                  media.getVideo_id());
            }
            view.setDataSource(playUrl);
            view.setLooping(looping);
            // If pause was requested while the URL was being fetched, the view is only prepared,
            // not started.
            if (!userPaused) {
              view.prepareAndPlay();
            } else {
              view.prepare();
            }
            reporter.reportPlay(view.getPlayData());
          }

          // A fetch failure fills in the id and a fresh task id, then raises an error with code
          // -10001. Since that differs from -10000, no automatic retry is made and the error
          // callbacks run.
          @Override
          public void onFailure(String videoID) {
            view.getPlayData().reset();
            view.getPlayData().videoID = media.getVideo_id();
            view.getPlayData().taskID = UUID.randomUUID().toString();
            view.onError(-10001, 99, "get url error:"+videoID);
          }
        });
      }
    }
  }

  /**
   * Returns null when no view is current.
   */
  @Override
  public Bitmap getBitmap() {
    if (getCurrentPlayerView() != null) {
      return getCurrentPlayerView().getBitmap();
    } else {
      return null;
    }
  }

  /**
   * Looks for the controller layout inside the anchor by its id, then falls back to the
   * controller's existing view, then creates one. The layout is moved into the anchor at full size
   * and set as the current view's player UI.
   */
  private void attachController(ViewGroup anchor) {
    if (anchor == null) {
      return;
    }
    if (controller != null) {
      View layout = anchor.findViewById(controller.getControllerId());
      if (layout == null) {
        if (controller.getView() != null) {
          layout = controller.getView();
        } else {
          layout = controller.createView(anchor);
        }
      }
      if (layout == null) {
        Logger.debug(LOG_TAG, "controller has not init~");
        return;
      }
      if (layout.getParent() != anchor) {
        if (layout.getParent() != null) {
          ((ViewGroup) layout.getParent()).removeView(layout);
        }
        anchor.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      }
      if (currentView != null) {
        currentView.setPlayerUI(controller);
      }
    }
  }

  /**
   * Removes the controller layout found by id from the anchor and unbinds the player UI from the
   * current view. The controller object itself is kept.
   */
  private void detachController(ViewGroup anchor) {
    if (anchor == null) {
      return;
    }
    if (controller != null) {
      View layout = anchor.findViewById(controller.getControllerId());
      if (layout != null) {
        anchor.removeView(layout);
      }
      if (currentView != null) {
        currentView.setPlayerUI(null);
      }
    }
  }

  @Override
  public boolean retry() {
    // Restarts the current item: media with its URL and retry count cleared, or else the stored
    // VideoData. It returns true only if a restart was issued.
    if (currentMedia != null && coverView != null && anchorView != null) {
      // Clearing play makes bindMediaInfo use the preload cache or fetch a new URL. Resetting
      // retryNum to 0 brings back the proxy URL and the one automatic retry.
      currentMedia.retryNum = 0;
      currentMedia.play = null;
      playMedia(currentMedia, anchorView, coverView.getId());
      return true;
    }
    if (!TextUtils.isEmpty(currentVideoId) && coverView != null && anchorView != null) {
      VideoData videoData = videoDataMap.get(currentVideoId);
      if (videoData != null) {
        videoData.retryNum = 0;
        play(videoData.getTaskInfo(), anchorView);
        return true;
      }
    }
    return false;
  }

  /**
   * Fires for every pool view that has the scroll listener, but only the current view is realigned
   * with its anchor.
   */
  @Override
  public void onScrollChanged() {
    if (anchorView != null && currentView != null) {
      syncTranslation(anchorView, currentView);
    }
  }

  /**
   * Skipped in full screen so that the cover's size does not overwrite the full-screen layout.
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                             int oldTop, int oldRight, int oldBottom) {
    if (!isFullScreen()) {
      syncSize(coverView, currentView);
    }
  }

  /**
   * userPaused is set even when the media is not current, so a pending URL fetch prepares without
   * starting.
   */
  @Override
  public boolean pauseMedia(MediaInfo media) {
    userPaused = true;
    if (media != null && media.equals(currentMedia)) {
      pause();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isMediaLoaded(MediaInfo media) {
    return media != null && media.equals(currentMedia);
  }

  /**
   * Clears userPaused and resumes only when the media equals the current one. resume still does
   * nothing while a pause is held.
   */
  @Override
  public boolean playIfLoaded(MediaInfo media) {
    userPaused = false;
    if (media != null && media.equals(currentMedia)) {
      resume();
      return true;
    }
    return false;
  }

  /**
   * userPaused is set even with no current view, which affects a later asynchronous bind in
   * bindMediaInfo.
   */
  @Override
  public void pause() {
    if (currentView != null) {
      currentView.pause();
    }
    userPaused = true;
  }

  @Override
  public void resume() {
    // While the pause is held by holdPause(), every resume path is blocked, including the
    // same-media shortcut in play and playMedia.
    if (pauseHeld) {
      return;
    }
    userPaused = false;
    // Resuming is allowed only from PREPARING up to but not including COMPLETE. An expired URL is
    // replaced by a full replay, and currentMedia is cleared first so the same-media shortcut in
    // playMedia does not catch it.
    if (currentView != null &&
            currentView.getState().value >= PlayerState.PREPARING.value
            && currentView.getState().value < PlayerState.COMPLETE.value) {

      // url过期重新加载 check
      if (anchorView != null && coverView != null && currentMedia != null &&
              currentMedia.play != null &&
              System.currentTimeMillis() -
                      currentMedia.play.lastTime > 2700000) {
        currentMedia.play = null;

        MediaInfo media = currentMedia;
        currentMedia = null;
        playMedia(media, anchorView, coverView.getId());
        return;
      }

      currentView.start();
      // If a frame has already been rendered, the cover is hidden now; otherwise onInfo hides it
      // on the first frame.
      if (currentView.hasRenderedFrame()) {
        setPlayState(2);
      }
    }
  }

  /**
   * Stops the current view and puts it in the idle list, clears the anchor and the VideoData entry
   * for the current id, and leaves currentMedia and currentVideoId set.
   */
  @Override
  public void stop() {
    setPlayState(0);
    if (currentView != null) {
      // stopPlayback is called only once the view has at least started preparing.
      if (currentView.getState().value >= PlayerState.PREPARING.value) {
        currentView.stopPlayback();
      }
      detachController(anchorView);
      // 将播放器移到复用池
      idleViews.addFirst(currentView);
      if (currentMedia != null) {
        // Clearing isPreLoading lets prepare preload this media again later.
        currentMedia.isPreLoading = false;
      }
      if (!TextUtils.isEmpty(currentVideoId)) {
        videoDataMap.remove(currentVideoId);
      }
      currentView = null;
      anchorView = null;
    }
  }

  /**
   * Compares by reference, unlike pauseMedia and playIfLoaded, which use equals.
   */
  @Override
  public boolean removeMedia(MediaInfo media) {
    if (media != currentMedia) {
      return false;
    }
    stop();
    return true;
  }

  /**
   * Reports RESET when no view is current.
   */
  @Override
  public PlayerState getPlayerState() {
    if (currentView != null) {
      return currentView.getState();
    } else {
      return PlayerState.RESET;
    }
  }

  @Override
  public JGPlayerView getCurrentPlayerView() {
    return currentView;
  }

  @Override
  public MediaInfo getMediaInfo() {
    return currentMedia;
  }

  @Override
  public String getCurrentVideoID() {
    return currentVideoId;
  }

  /**
   * Limits the speed to 0.5 through 2.0, so 3.0 becomes 2.0 and 0.25 becomes 0.5. The speed is
   * applied to the current, preloaded and idle views, so a preload starts at the same rate, and
   * the controller is told the final value.
   */
  @Override
  public void setSpeed(@FloatRange(from = 0.5, to = 2.0) float speed) {
    if (speed <= 0.5f) {
      speed = 0.5f;
    }
    if (speed >= 2.0f) {
      speed = 2.0f;
    }
    if (currentView != null) {
      currentView.setSpeed(speed);
    }
    for (Map.Entry<String, JGPlayerView> entry : preloadedViews.entrySet()) {
      entry.getValue().setSpeed(speed);
    }
    for (JGPlayerView view : idleViews) {
      view.setSpeed(speed);
    }
    this.speed = speed;
    if (this.controller != null) {
      this.controller.onSpeedChanged(this.speed);
    }
  }

  /**
   * Limits the volume to 0 through maxVolume, so 20 with a maximum of 15 sets 15. Flags of 0
   * change the volume without showing the system volume UI. Without an audio manager the cached
   * value is returned unchanged.
   */
  @Override
  public int setVolume(int newVolume) {
    if (audioManager != null) {
      if (newVolume > maxVolume) {
        newVolume = maxVolume;
      } else if (newVolume < 0) {
        newVolume = 0;
      }
      int optFlags = 0;
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, optFlags);
      currentVolume = newVolume;
    }
    return currentVolume;
  }

  /**
   * Seeking is allowed only strictly between PREPARED and STOP; in other states it returns false
   * and does nothing.
   */
  @Override
  public boolean seekTo(long position) {
    if (currentView != null &&
            (currentView.getState().value > PlayerState.PREPARED.value)
            &&
            (currentView.getState().value < PlayerState.STOP.value)) {
      currentView.seekTo(position);
      return true;
    }
    return false;
  }

  @Override
  public int getCurrentVolume() {
    return currentVolume;
  }

  @Override
  public int getMaxVolume() {
    return maxVolume;
  }

  /**
   * Set by holdPause and cleared by restore. resume checks it first.
   */
  boolean pauseHeld = false;

  @Override
  public void holdPause() {
    // Pauses playback and sets the pauseHeld flag, which makes resume() return early until
    // restore() clears it.
    pauseHeld = true;
    pause();
  }

  /**
   * Clears the hold and then resumes. resume still checks the view's state, so nothing happens if
   * the view is not playable.
   */
  @Override
  public void restore() {
    pauseHeld = false;
    resume();
  }

  // 0: 空闲, 1: 准备中, 2: 播放中
  protected int playState = 0;

  /**
   * Stage 0 hides the UI and video and shows the cover. Stage 1 shows the UI, keeps the video
   * hidden and shows the cover. Stage 2 shows both and makes the cover INVISIBLE, which keeps its
   * layout size available to syncSize.
   */
  private void setPlayState(int newState) {
    this.playState = newState;
    switch (newState) {
      case 0:
        if (currentView != null) {
          currentView.hideUi();
          currentView.hideVideo();
        }
        if (coverView != null) {
          coverView.setVisibility(View.VISIBLE);
        }
        break;
      case 1:
        if (currentView != null) {
          currentView.showUi();
          currentView.hideVideo();
        }
        if (coverView != null) {
          coverView.setVisibility(View.VISIBLE);
        }
        break;
      case 2:
        if (currentView != null) {
          currentView.showUi();
          currentView.showVideo();
        }
        if (coverView != null) {
          coverView.setVisibility(View.INVISIBLE);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Shifts the target so its screen position matches the anchor. For example, an anchor at screen
   * y 500 and a target at y 320 with translationY 20 gives an untranslated y of 300, so
   * translationY becomes 500 − 300 = 200. X is handled the same way.
   */
  private void syncTranslation(View anchor, View target) {
    if (anchor == null || fullScreen || target == null) {
      return;
    }
    int[] targetArr = new int[2];
    anchor.getLocationOnScreen(targetArr);

    int[] selfArr = new int[2];
    target.getLocationOnScreen(selfArr);
    target.setTranslationY(targetArr[1] - (selfArr[1] - target.getTranslationY()));
    int originalLeft = (int) (selfArr[0] - target.getTranslationX());
    target.setTranslationX(targetArr[0] - originalLeft);
  }

  @Override
  public void retain() {
  }

  /**
   * Releases every pool view, removes their scroll listeners, empties both pools, detaches the
   * controller and clears the references. The views stay in their parents.
   */
  @Override
  public void release() {
    ViewGroup oldParent = null;
    if (currentView != null) {
      oldParent = ((ViewGroup) currentView.getParent());
      currentView.release();
      currentView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }
    for (Map.Entry<String, JGPlayerView> entry : preloadedViews.entrySet()) {
      oldParent = ((ViewGroup) entry.getValue().getParent());
      entry.getValue().release();
      entry.getValue().getViewTreeObserver().removeOnScrollChangedListener(this);
    }
    preloadedViews.clear();

    for (JGPlayerView view : idleViews) {
      view.release();
      oldParent = ((ViewGroup) view.getParent());
      view.getViewTreeObserver().removeOnScrollChangedListener(this);
    }
    idleViews.clear();
    detachController(anchorView);
    currentView = null;
    anchorView = null;
    container = null;
    savedLayoutParams = null;
    videoDataMap.clear();

    if (oldParent != null) {
      // Only the parent of the last view visited, which is the last idle view, has its layout
      // listener removed, and that parent can be null.
      oldParent.removeOnLayoutChangeListener(this);
    }
  }

  @Override
  public float getSpeed() {
    return speed;
  }

  /**
   * Resolution switching is offered only when the current view reports more than one resolution.
   */
  @Override
  public boolean canSwitchRate() {
    return currentView != null && currentView.getResolutions().size() > 1;
  }

  @Override
  public boolean isFullScreen() {
    // Returns the full-screen flag, which enterFullscreen sets and exitFullscreen clears.
    return fullScreen;
  }

  @Override
  public boolean enterFullscreen() {
    if (currentView == null) {
      return false;
    }
    if (currentView.getParent() == null) {
      return false;
    }
    ViewGroup mCurrentParent = (ViewGroup) currentView.getParent();
    if (!(mCurrentParent.getContext() instanceof Activity)) {
      return false;
    }
    // The current view moves into a black full-screen container; true is returned once that is
    // done.
    fullScreen = true;
    Activity activity = (Activity) mCurrentParent.getContext();

    // System bars are hidden before the view moves, so the full-screen container covers the whole
    // window.
    setSystemUi(false);

    // The layout params are saved so exitFullscreen can restore the view's original size in its old
    // parent.
    savedLayoutParams = currentView.getLayoutParams();
    // A height-to-width ratio above 1.5555556 requests portrait; otherwise landscape. For example,
    // 1080 wide by 1920 high gives 1.78, so portrait; 1920 by 1080 gives 0.56, so landscape; a
    // height of 0 also gives landscape.
    if (currentView.getPlayData() != null && currentView.getPlayData().videoHeight != 0 &&
        currentView.getPlayData().videoHeight * 1.0f / currentView.getPlayData().videoWidth >
            1.5555556F) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // The black full-screen container is looked up by id in the activity content and created only
    // the first time, so later entries reuse it.
    ViewGroup contentView = activity.findViewById(android.R.id.content);
    ViewGroup fullContent = contentView.findViewById(R.id.jg_full_container);
    if (fullContent == null) {
      fullContent = new RelativeLayout(mCurrentParent.getContext());
      fullContent.setBackgroundColor(Color.BLACK);
      fullContent.setId(R.id.jg_full_container);
      contentView.addView(fullContent, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
    }
    fullContent.setVisibility(View.VISIBLE);
    // removeViewInLayout detaches the view without asking the old parent for a new layout pass.
    mCurrentParent.removeViewInLayout(currentView);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    fullContent.addView(currentView, params);

    // The controller moves with the video so its layout sits inside the full-screen container.
    detachController(anchorView);
    attachController(fullContent);
    if (currentView.getPlayerUI() != null) {
      currentView.getPlayerUI().onEnterFullscreen();
    }
    // After the move, the translation set by syncTranslation is cleared and scale mode 0 is
    // applied. syncTranslation does nothing while fullScreen is true.
    currentView.post(new Runnable() {
      @Override
      public void run() {
        if (currentView == null) {
          return;
        }
        currentView.setTranslationY(0);
        currentView.setTranslationX(0);
        currentView.setScaleMode(0);
      }
    });
    // The old parent is held weakly; if it has been collected, exitFullscreen cannot restore the view
    // and returns false.
    fullScreenParent = new WeakReference<>(mCurrentParent);
    return true;
  }

  /**
   * Restores the view to the saved parent with the saved params, requests portrait, hides the
   * full-screen container, realigns the view over the anchor, moves the controller back, and
   * applies the configured scale mode.
   */
  @Override
  public boolean exitFullscreen() {
    if (currentView == null) {
      return false;
    }
    // 退出全屏
    if (currentView.getParent() == null || fullScreenParent == null ||
        fullScreenParent.get() == null) {
      return false;
    }
    ViewGroup mCurrentParent = fullScreenParent.get();
    if (!(mCurrentParent.getContext() instanceof Activity)) {
      return false;
    }
    Activity activity = (Activity) mCurrentParent.getContext();
    // Bars are shown again before the full-screen check, so calling this outside full screen still
    // restores them and then returns false.
    setSystemUi(true);
    if (!isFullScreen()) {
      return false;
    }
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    fullScreen = false;
    ViewGroup contentView = activity.findViewById(android.R.id.content);
    ViewGroup fullContent = contentView.findViewById(R.id.jg_full_container);
    if (fullContent == null) {
      return false;
    }
    fullContent.setVisibility(View.GONE);
    fullContent.removeView(currentView);

    // 将视频恢复之前的位置
    if (mCurrentParent != currentView.getParent()) {
      if (currentView.getParent() != null) {
        ((ViewGroup) currentView.getParent()).removeView(currentView);
      }
      if (savedLayoutParams != null) {
        mCurrentParent.addView(currentView, savedLayoutParams);
      } else {
        mCurrentParent.addView(currentView);
      }
    }
    syncTranslation(anchorView, currentView);

    detachController(fullContent);
    attachController(anchorView);
    if (currentView.getPlayerUI() != null) {
      currentView.getPlayerUI().onExitFullscreen();
    }
    currentView.post(new Runnable() {
      @Override
      public void run() {
        if (currentView == null) {
          return;
        }
        currentView.setScaleMode(JGPlayerConfig.config.getVideoSurfaceModel());
      }
    });
    return true;
  }

  /**
   * Finds a context in this order: the container, the anchor, the current view, the first idle
   * view, then the first preloaded view. It returns null only when all of them are absent.
   */
  private Context getAvailableContext() {
    Context context = null;
    if (container != null) {
      context = container.getContext();
    } else if (anchorView != null) {
      context = anchorView.getContext();
    } else if (currentView != null) {
      context = currentView.getContext();
    } else if (idleViews != null && !idleViews.isEmpty()) {
      context = idleViews.get(0).getContext();
    } else if (preloadedViews != null && !preloadedViews.isEmpty()) {
      context = preloadedViews.entrySet().iterator().next()
              .getValue().getContext();
    }
    return context;
  }

  /**
   * Resolves the activity from any available context. If no context or activity is found, nothing
   * changes.
   */
  private void setSystemUi(boolean showBars) {
    Context context = getAvailableContext();
    if (context == null) {
      return;
    }

    Activity activity = AnimUtil.findActivity(context);
    if (activity == null) {
      return;
    }
    if (showBars) {
      // 非全屏下，显示bar
      showSystemBars(activity, ((ViewGroup) activity.getWindow().getDecorView()));
    } else {
      // 全屏下，隐藏bar
      hideSystemBars(activity, ((ViewGroup) activity.getWindow().getDecorView()));
    }
  }

  /**
   * Clears the hide-navigation bit on API 16 and above and the sticky-immersive bit on API 19 and
   * above, keeps the other visibility bits, and clears the window's full-screen flag.
   */
  private void showSystemBars(Activity activity, ViewGroup decorView) {
    int uiOptions = decorView.getSystemUiVisibility();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    decorView.setSystemUiVisibility(uiOptions);
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Sets the hide-navigation bit on API 16 and above and the sticky-immersive bit on API 19 and
   * above on top of the existing bits, then sets the window's full-screen flag.
   */
  private void hideSystemBars(Activity activity, ViewGroup decorView) {
    int uiOptions = decorView.getSystemUiVisibility();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    decorView.setSystemUiVisibility(uiOptions);
    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
