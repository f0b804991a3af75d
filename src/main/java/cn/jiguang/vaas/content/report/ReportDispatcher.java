/*
 * Turns reporting-library events into concrete report entities and sends them. dispatch() always
 * queues fillAndReport on the IO dispatcher. After queueing, it tells listeners on the calling
 * thread, but only when the event maps to a supplier name that ControlManager reports as enabled.
 * fillAndReport builds a header, picks the report class for the event, copies fields from the
 * entity's body (cast to the type that event carries), and calls report().
 */
package cn.jiguang.vaas.content.report;

import android.text.TextUtils;

import cn.jiguang.vaas.content.util.DeviceInfo;
import cn.jiguang.vaas.content.common.executor.Dispatcher;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.model.ControlConfig;
import cn.jiguang.vaas.content.thread.TaskRunner.MainThreadRunner;
import cn.jiguang.vaas.content.ad.AdClickReport;
import cn.jiguang.vaas.content.ad.AdLandReport;
import cn.jiguang.vaas.content.ad.AdReport;
import cn.jiguang.vaas.content.ad.AdRequestReport;
import cn.jiguang.vaas.content.ad.AdResponseReport;
import cn.jiguang.vaas.content.ad.AdShowReport;
import cn.jiguang.vaas.content.api.ApiStateReport;
import cn.jiguang.vaas.content.report.BaseReportEntity.ReportHeader;
import cn.jiguang.vaas.content.reprotlib.ReportEvent;
import cn.jiguang.vaas.content.reprotlib.ReportListener;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.reprotlib.body.ApiBody;
import cn.jiguang.vaas.content.reprotlib.body.ReportEntity;
import cn.jiguang.vaas.content.reprotlib.body.UserReportBody;
import cn.jiguang.vaas.content.reprotlib.body.VideoClickReportBody;
import cn.jiguang.vaas.content.reprotlib.body.VideoFeedBody;
import cn.jiguang.vaas.content.reprotlib.body.VideoShowReportBody;
import cn.jiguang.vaas.content.reprotlib.body.WebAdReportBody;
import cn.jiguang.vaas.content.reprotlib.body.ad.AdReportBody;
import cn.jiguang.vaas.content.reprotlib.body.player.BufferReportBody;
import cn.jiguang.vaas.content.reprotlib.body.player.StuckReport;
import cn.jiguang.vaas.content.reprotlib.body.player.TickReportBody;
import cn.jiguang.vaas.content.user.UserEventReport;
import cn.jiguang.vaas.content.video.BufferReport;
import cn.jiguang.vaas.content.video.StuckReportEntity;
import cn.jiguang.vaas.content.video.TickReport;
import cn.jiguang.vaas.content.video.VideoClickReport;
import cn.jiguang.vaas.content.video.VideoFeedReport;
import cn.jiguang.vaas.content.video.VideoShowReport;

import java.util.concurrent.CopyOnWriteArrayList;

public class ReportDispatcher {

    /**
     * 在IO线程中上报事件, 若该事件已开启则通知所有监听者
     */
    public static void dispatch(final ReportEvent event, final ReportEntity entity,
                                CopyOnWriteArrayList<ReportListener> list) {
        MainThreadRunner.execute(Dispatcher.IO, new Runnable() {
            @Override
            public void run() {
                fillAndReport(event, entity);
            }
        });

        // An event with no supplier mapping is reported but never sent to listeners.
        String name = ControlConfig.Supplier.map(event);
        if (name == null) {
            return;
        }
        if (!ControlManager.isSupplierEnabled(name)) {
            return;
        }

        // Iterates a snapshot of the copy-on-write list, so listeners added or removed meanwhile
        // do not disturb this loop.
        for (ReportListener listener : list) {
            listener.onReport(event, entity);
        }
    }

    /**
     * 填充基础数据并上报, 在IO线程中执行
     */
    private static void fillAndReport(ReportEvent event, ReportEntity entity) {

        // Every event starts with the general service name as source; the ad branches replace it
        // below.
        ReportHeader header = buildHeader(entity, ControlManager.getServiceName());

        // Each branch casts entity.getBody() to the body type for its event. A body of another
        // type throws ClassCastException inside this IO task and nothing is sent for that event.
        if(ReportEvent.VIDEO_BUFFER == event) { // 缓冲
            BufferReport report = new BufferReport();
            report.setHeader(header);
            fillBuffer(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.VIDEO_FEED == event) { // feed流
            VideoFeedReport report = new VideoFeedReport();
            report.setHeader(header);
            fillVideoFeed(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.VIDEO_PLAY == event) { // 播放
            VideoClickReport report = new VideoClickReport();
            report.setHeader(header);
            fillVideoClick(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.VIDEO_PLAY_TM == event) { // 播放进度
            TickReport report = new TickReport();
            report.setHeader(header);
            fillVideoTick(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.VIDEO_SHOW == event) { // 可见视频
            VideoShowReport report = new VideoShowReport();
            report.setHeader(header);
            fillVideoShow(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.VIDEO_STUCK == event) { // 卡顿
            StuckReportEntity report = new StuckReportEntity();
            report.setHeader(header);
            fillVideoStuck(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.USER_EVENT == event) { // 用户事件
            UserEventReport report = new UserEventReport();
            report.setHeader(header);
            fillUserEvent(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.AD_REQUEST == event) { // 广告请求
            // Ad request, click, response, show and land reports carry the ad service name as
            // source instead of the general one.
            header.setSource(ControlManager.getAdServiceName());
            AdRequestReport report = new AdRequestReport();
            report.setHeader(header);
            fillAdReport(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.AD_CLICK == event) { // 广告点击
            header.setSource(ControlManager.getAdServiceName());
            AdClickReport report = new AdClickReport();
            report.setHeader(header);
            fillAdReport(report, entity);
            // The click URL comes from ReportManager's shared state, not from the entity, and is
            // set only when non-empty.
            String clickUrl = ReportManager.getInstance().getClickUrl();
            if(!TextUtils.isEmpty(clickUrl)){
                report.setClickUrl(clickUrl);
            }
            report.report(DeviceInfo.context);
        } else if(ReportEvent.AD_RESPONSE == event) { // 广告响应
            header.setSource(ControlManager.getAdServiceName());
            AdResponseReport report = new AdResponseReport();
            report.setHeader(header);
            fillAdReport(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.AD_SHOW == event) { // 广告展示
            header.setSource(ControlManager.getAdServiceName());
            AdShowReport report = new AdShowReport();
            report.setHeader(header);
            fillAdReport(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.AD_LAND == event) { // 落地页
            AdLandReport report = new AdLandReport();
            // Here the source is set after the report is created; the header is a fresh object per
            // call, so the order makes no difference.
            header.setSource(ControlManager.getAdServiceName());
            report.setHeader(header);
            fillAdLand(report, entity);
            report.report(DeviceInfo.context);
        } else if(ReportEvent.API_STATE == event) { // 接口状态
            ApiStateReport report = new ApiStateReport();
            report.setHeader(header);
            fillApiState(report, entity);
            // Only the API-state branch calls finish(), and it does so before report() builds the
            // JSON.
            report.finish();
            report.report(DeviceInfo.context);
        }
    }

    private static void fillAdLand(AdLandReport report, ReportEntity entity) {
        // Field names follow the body class; the same getter/setter pairing is used by each fill
        // method below.
        WebAdReportBody body = (WebAdReportBody) entity.getBody();
        report.setPage(body.getPage());
        report.setEvent(body.getEvent());
        report.setTaskid(body.getTaskid());
        report.setLandUrl(body.getLand_url());
        report.setJumpUrl(body.getJump_url());
        report.setPosition(body.getPosition());
    }

    private static void fillApiState(ApiStateReport report, ReportEntity entity) {
        ApiBody body = (ApiBody) entity.getBody();
        report.setApi(body.getApi());
        report.setLogid(body.getLogid());
        report.setTimestamp(body.getTimestamp());
        report.setStatus(body.getStatus());
        report.setHttpcode(body.getHttpcode());
        report.setRespcode(body.getRespcode());
        report.setServerIp(body.getServerIP());
    }

    /**
     * Shared by the four ad event types, since each report is an AdReport filled from an
     * AdReportBody.
     */
    private static void fillAdReport(AdReport report, ReportEntity entity){
        AdReportBody body = (AdReportBody) entity.getBody();
        report.setAdId(body.getAd_id());
        report.setAdSource(body.getAd_source());
        report.setAdType(body.getAd_type());
        report.setReqId(body.getReq_id());
        report.setMsg(body.getMsg());
        report.setPos(body.getPos());
        report.setBuffer(body.getBuffer());
    }

    private static void fillUserEvent(UserEventReport report, ReportEntity entity) {
        UserReportBody body = (UserReportBody) entity.getBody();
        report.setAction(body.getAction());
        report.setEvent(body.getEvent());
        report.setCpid(body.getCpid());
        report.setVideoid(body.getVideoid());
    }

    private static void fillVideoStuck(StuckReportEntity report, ReportEntity entity) {
        StuckReport body = (StuckReport) entity.getBody();
        report.setVideoid(body.getVideoid());
        report.setTaskid(body.getTaskid());
        report.setAction(body.getAction());
        report.setBuffer(body.getBuffer());
        report.setBtm(body.getBtm());
        report.setSpos(body.getSpos());
    }

    private static void fillVideoShow(VideoShowReport report, ReportEntity entity) {
        VideoShowReportBody body = (VideoShowReportBody) entity.getBody();
        report.setVideoid(body.getVideoid());
        report.setReferpage(body.getReferpage());
        report.setLogid(body.getLogid());
        report.setPos(body.getPos());
    }

    private static void fillVideoTick(TickReport report, ReportEntity entity) {
        TickReportBody body = (TickReportBody) entity.getBody();
        report.setVideoid(body.getVideoid());
        report.setTaskid(body.getTaskid());
        report.setBt(body.getBt());
        report.setEt(body.getEt());
        report.setRt(body.getRt());
    }

    private static void fillVideoClick(VideoClickReport report, ReportEntity entity) {
        VideoClickReportBody body = (VideoClickReportBody) entity.getBody();
        report.setVideoid(body.getVideoid());
        report.setReferpage(body.getReferpage());
        report.setLogid(body.getLogid());
        report.setTaskid(body.getTaskid());
        report.setRn(body.getRn());
    }

    private static void fillVideoFeed(VideoFeedReport report, ReportEntity entity) {
        VideoFeedBody body = (VideoFeedBody) entity.getBody();
        report.setApi(body.getApi());
        report.setSize(body.getSize());
        report.setStatus(body.getStatus());
    }

    private static void fillBuffer(BufferReport report, ReportEntity entity) {
        BufferReportBody body = (BufferReportBody) entity.getBody();
        report.setBtm(body.getBtm());
        report.setBuffer(body.getBuffer());
        report.setTaskid(body.getTaskid());
        report.setLogid(body.getLogid());
        report.setPlayUrl(body.getPlayUrl());
        report.setReason(body.getReason());
        report.setVideoid(body.getVideoid());
    }

    /**
     * Source is the service name passed in. The entity's user hash goes to userId, which
     * ReportHeader.toJson does not write out.
     */
    public static ReportHeader buildHeader(ReportEntity entity, String serviceName){
        // A new header per call, so an ad branch changing the source does not affect other events.
        ReportHeader header = new ReportHeader();
        header.setModel(entity.getModel());
        header.setNt(entity.getNt());
        header.setSource(serviceName);
        header.setSn(entity.getSn());
        header.setUserId(entity.getUserHash());
        header.setTelecom(entity.getTelecom());
        header.setUdid(entity.getUdid());
        return header;
    }
}
