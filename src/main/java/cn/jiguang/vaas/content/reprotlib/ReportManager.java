package cn.jiguang.vaas.content.reprotlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.common.util.DeviceUtil;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.report.BaseReportEntity.ReportHeader;
import cn.jiguang.vaas.content.report.ReportDispatcher;
import cn.jiguang.vaas.content.reprotlib.body.ReportEntity;
import cn.jiguang.vaas.content.reprotlib.body.UserReportBody;
import cn.jiguang.vaas.content.reprotlib.body.VideoClickReportBody;
import cn.jiguang.vaas.content.reprotlib.body.VideoFeedBody;
import cn.jiguang.vaas.content.reprotlib.body.VideoShowReportBody;

/**
 * The reports of the screens and the player: each call becomes an event with this device's header
 * fields, handed to ReportDispatcher, which uploads it and tells the listeners.
 */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    private final CopyOnWriteArrayList<ReportListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong sn = new AtomicLong();
    private volatile String clickUrl;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ReportListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ReportListener listener) {
        listeners.remove(listener);
    }

    /** The URL of the ad last clicked; the ad click report carries it. */
    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /** Sends one event with its body (the report classes' fields). */
    public void report(ReportEvent event, Object body) {
        ReportDispatcher.dispatch(event, newEntity(body), listeners);
    }

    /** The header of a report sent outside the events, such as the init report. */
    public ReportHeader getHeader() {
        return ReportDispatcher.buildHeader(newEntity(null), ControlManager.getServiceName());
    }

    /** A list load: its status, how many items came and the api path. */
    public void reportLoad(int status, int size, String api) {
        report(ReportEvent.VIDEO_FEED, new VideoFeedBody(api, size, status));
    }

    /** A click on a video's card or button; action is the new state (liked, followed) or 0. */
    public void report(String event, String cpId, String videoId, int action) {
        report(ReportEvent.USER_EVENT, new UserReportBody(action, event, cpId, videoId));
    }

    /**
     * An event on an album (or a topic) seen from a page: the album's id goes where a cp id goes.
     * The body has no field for the page.
     */
    public void reportAlbumEvent(String event, String page, String id, String videoId) {
        report(event, id, videoId, 0);
    }

    /** An event on a page about topics: ids is one topic id or several joined by commas. */
    public void report(String event, String page, String ids) {
        reportAlbumEvent(event, page, ids, "");
    }

    /** A click on a video's button; action is the click's value as text. */
    public void reportClick(String event, String videoId, String action) {
        int value = 0;
        try {
            value = Integer.parseInt(action);
        } catch (NumberFormatException e) {
        }
        report(event, "", videoId, value);
    }

    /** A video shown in a list at its position. */
    public void reportExpose(MediaInfo info, int position) {
        report(ReportEvent.VIDEO_SHOW, new VideoShowReportBody(info.getVideo_id(), info.getReferpage(), logId(info), position));
    }

    /** A video opened for play at its position in the list. */
    public void reportVideoPlay(MediaInfo info, int position) {
        report(ReportEvent.VIDEO_PLAY, new VideoClickReportBody(info.getVideo_id(), info.getReferpage(), logId(info), "", position));
    }

    private static String logId(MediaInfo info) {
        return info.play != null ? info.play.getLogid() : "";
    }

    private ReportEntity newEntity(Object body) {
        Context context = AppContext.getContext();
        return new ReportEntity(body, DeviceUtil.getInstance().getUdid(), JGUser.getInstance().getUserHash(),
                networkType(context), telecom(context), sn.incrementAndGet(), Build.MODEL);
    }

    /** 0 when offline, 1 on wifi, 2 on a mobile or other network. */
    private static int networkType(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** The SIM's operator code (MCC and MNC) as a number, 0 when there is none. */
    private static int telecom(Context context) {
        TelephonyManager tm = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return !TextUtils.isEmpty(operator) && TextUtils.isDigitsOnly(operator) ? Integer.parseInt(operator) : 0;
    }
}
