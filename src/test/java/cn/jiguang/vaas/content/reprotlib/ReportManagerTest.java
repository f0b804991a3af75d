/*
 * Checks that ReportManager's reports reach the stub's report host as JSON, each with a shared
 * header under "junion" and a body for its type. It also checks that listeners hear only the
 * events whose switch in the stub's configuration is on. Each test starts a fresh stub through
 * TestHost.init. Reports arrive asynchronously, so await polls the stub's received list, running
 * the main looper between polls, and skips reports that arrived before a given count.
 */
package cn.jiguang.vaas.content.reprotlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jiguang.vaas.content.TestHost;
import cn.jiguang.vaas.content.common.util.DeviceUtil;
import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.reprotlib.body.ApiBody;
import cn.jiguang.vaas.content.reprotlib.body.ReportEntity;
import cn.jiguang.vaas.content.reprotlib.body.UserEvent;
import cn.jiguang.vaas.content.reprotlib.body.ad.AdReportBody;
import cn.jiguang.vaas.content.stub.ContentStub;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    /**
     * Static so the static await helper can read it; each test reassigns it in setUp.
     */
    private static ContentStub stub;

    @Before
    public void setUp() {
        stub = TestHost.init();
    }

    @Test
    public void reportsReachTheReportHostWithHeaderAndBody() throws Exception {
        // The init report is sent at start-up rather than by the test, so the search starts at
        // index 0.
        JsonObject init = await("vaas_init", 0).getAsJsonObject("junion");
        String udid = DeviceUtil.getInstance().getUdid();
        assertEquals(udid, init.get("udid").getAsString());
        assertEquals("JG", init.get("source").getAsString());
        assertTrue(init.has("nt") && init.has("m"));

        // Later awaits skip the reports counted here, so only reports caused by the calls below
        // can match.
        int sent = stub.reports().size();
        ReportManager manager = ReportManager.getInstance();
        // A MediaInfo with only the video id and the refer page set, enough for the expose and
        // play reports.
        MediaInfo media = new Gson().fromJson("{\"video_id\":\"v7\",\"referpage\":\"feed\"}", MediaInfo.class);
        manager.reportLoad(0, 8, "/video/feed");
        manager.reportExpose(media, 3);
        manager.reportVideoPlay(media, 4);
        manager.report(UserEvent.CLICK_LIKE, "cp1", "v7", 1);
        manager.report(ReportEvent.API_STATE, new ApiBody("/video/feed", "log1", 1000L, 1, 500, 0, "127.0.0.1"));
        // Set before the ad click is reported; the URL then appears in that report's body as
        // click_url.
        manager.setClickUrl("http://127.0.0.1/landing");
        manager.report(ReportEvent.AD_CLICK, new AdReportBody("ad1", "stub", 1, "req1", "", 2, 0));

        JsonObject user = await("vaas_user_event", sent).getAsJsonObject("junion");
        assertEquals(udid, user.get("udid").getAsString());
        assertEquals("JG", user.get("source").getAsString());
        assertTrue(user.has("nt") && user.has("m"));
        assertEquals("click_like", body(user).get("event").getAsString());
        assertEquals(1, body(user).get("action").getAsInt());
        assertEquals(8, body(await("vaas_feed", sent).getAsJsonObject("junion")).get("size").getAsInt());
        assertEquals(3, body(await("vaas_show", sent).getAsJsonObject("junion")).get("pos").getAsInt());
        assertEquals("v7", body(await("vaas_play", sent).getAsJsonObject("junion")).get("videoid").getAsString());
        JsonObject api = await("vaas_api_state", sent);
        // For api-state reports the time is read at the top level of the report, next to "junion",
        // while the HTTP code sits in the body.
        assertEquals(1000L, api.get("time").getAsLong());
        assertEquals(500, body(api.getAsJsonObject("junion")).get("httpcode").getAsInt());
        JsonObject ad = await("vaas_ad_click", sent).getAsJsonObject("junion");
        assertEquals("JG", ad.get("source").getAsString());
        assertEquals("http://127.0.0.1/landing", body(ad).get("click_url").getAsString());
    }

    @Test
    public void listenersHearOnlyEventsWhoseSwitchIsOn() throws Exception {
        await("vaas_init", 0);
        final List<ReportEvent> heard = new ArrayList<>();
        ReportListener listener = new ReportListener() {
            @Override
            public void onReport(ReportEvent event, ReportEntity entity) {
                heard.add(event);
            }
        };
        // The manager is a singleton, so the listener is removed at the end to keep it from
        // hearing events in later tests.
        ReportManager.getInstance().addListener(listener);
        // The stub's supplier has "action" on and "apierr" off.
        ReportManager.getInstance().report(UserEvent.CLICK_SHARE, "cp1", "v1", 0);
        ReportManager.getInstance().report(ReportEvent.API_STATE, new ApiBody("/video/feed", "", 0L, 1, 500, 0, ""));
        ReportManager.getInstance().removeListener(listener);
        // The click-share call is heard under USER_EVENT, and the API_STATE report is not heard at
        // all.
        assertEquals(Collections.singletonList(ReportEvent.USER_EVENT), heard);
    }

    private static JsonObject body(JsonObject junion) {
        return junion.getAsJsonObject("body");
    }

    /** The first report of that type among those received after the first {@code from}. */
    private static JsonObject await(String type, int from) throws InterruptedException {
        // The 10 s wall-clock deadline bounds the wait; each pass runs queued main-looper tasks,
        // then sleeps 20 ms to let network threads deliver.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JsonObject> reports = stub.reports();
            // Clamping from to the current size keeps subList from throwing when fewer reports
            // have arrived than from.
            for (JsonObject report : reports.subList(Math.min(from, reports.size()), reports.size())) {
                if (type.equals(report.get("type").getAsString())) {
                    return report;
                }
            }
            Thread.sleep(20);
        }
        // The failure message lists every report received, to show what did arrive.
        throw new AssertionError("no " + type + " report in " + stub.reports());
    }
}
