package cn.jiguang.vaas.content.reprotlib;

import cn.jiguang.vaas.content.reprotlib.body.ReportEntity;

/** Hears the events whose report switch the control config leaves on. */
public interface ReportListener {
    void onReport(ReportEvent event, ReportEntity entity);
}
