package cn.jiguang.vaas.content;

import android.content.Context;

import cn.jiguang.vaas.content.api2.DomainConfigManager;
import cn.jiguang.vaas.content.common.util.AppContext;
import cn.jiguang.vaas.content.common.util.Logger;
import cn.jiguang.vaas.content.config.app.AppIdProvider;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.inf.RequestCallback;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.report.InitReportEntity;
import cn.jiguang.vaas.content.reprotlib.ReportManager;
import cn.jiguang.vaas.content.util.DeviceInfo;

/** The library's start: the host app calls {@link #init} once, before it shows any screen. */
public final class JGContent {

    private JGContent() {
    }

    /**
     * Stores the context, app key and app id, applies the stored control config (its hosts) and,
     * while the config is enabled, loads the init config and sends the init report. On a first run
     * nothing is stored yet: the control config is fetched first and applied when it arrives. A
     * disabled config, stored or fetched, leaves the hosts unset.
     */
    public static void init(Context context, String appKey, String appId) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContext.set(app);
        DeviceInfo.init(app, appKey, 0L);
        AppIdProvider.setAppId(appId);
        ControlManager.initialize(app);
        ControlManager.fetchControl(app, new RequestCallback() {
            @Override
            public void onSuccess() {
                if (HostProvider.getServiceHost() == null) {
                    ControlManager.initialize(app);
                }
                start(app);
            }

            @Override
            public void onError(int code, String msg) {
                HostProvider.clear();
                Logger.warn("JGContent", "control config unavailable: " + code + " " + msg);
            }
        });
    }

    private static void start(Context app) {
        DomainConfigManager.getInstance().loadConfig();
        InitReportEntity report = new InitReportEntity();
        report.setHeader(ReportManager.getInstance().getHeader());
        report.report(app);
    }
}
