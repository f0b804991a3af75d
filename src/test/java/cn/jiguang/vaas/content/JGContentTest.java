/*
 * Checks JGContent.init and ControlManager against the shared stub. Hosts come from the control
 * config, and a disabled config keeps the service host null and calls failing, both on a first run
 * and on a later one. A stored config whose supplier has only a name still lets init run, and
 * fetchControl reports enabled, then disabled. Each test begins with TestHost.init, which sets
 * control back to enabled 1.
 */
package cn.jiguang.vaas.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.config.InitConfig;
import cn.jiguang.vaas.content.core.ConfigStore;
import cn.jiguang.vaas.content.data.entity.ChannelList;
import cn.jiguang.vaas.content.control.ControlManager;
import cn.jiguang.vaas.content.inf.RequestCallback;
import cn.jiguang.vaas.content.remote.HostProvider;
import cn.jiguang.vaas.content.stub.ContentStub;

/** The library's init and the control config's enabled answer. */
@RunWith(RobolectricTestRunner.class)
public class JGContentTest {

    @Test
    public void initSetsHostsFromControlConfigAndLoadsInitConfig() {
        ContentStub stub = TestHost.init();
        assertEquals(stub.baseUrl(), HostProvider.getServiceHost());
        assertEquals(stub.baseUrl(), HostProvider.getCommentHost());
        assertEquals(stub.baseUrl(), HostProvider.getInitHost());
        // The init config arrives after the hosts are set, so the test waits for its loop count
        // before reading the other values.
        TestHost.waitFor(() -> InitConfig.getLoopNum() == 2);
        assertTrue(InitConfig.isSearchDisplay());
        assertEquals(4, InitConfig.getTopicInterval());
    }

    @Test
    public void aDisabledConfigKeepsTheLibraryOffOnTheFirstRunAndAfter() {
        ContentStub stub = TestHost.init();
        stub.setControlEnabled(0);
        // With the store emptied, run 1 starts like a new install. Run 2 starts from the disabled
        // config that run 1 stored, which the waitFor below makes sure of.
        TestHost.forgetControlConfig();
        for (int run = 1; run <= 2; run++) {
            JGContent.init(RuntimeEnvironment.getApplication(), "test-app-key", "test-app-id");
            TestHost.waitFor(() -> !ConfigStore.getControlData("").isEmpty());
            TestHost.Answer<ChannelList> channels = new TestHost.Answer<>();
            DataService.instance.getChannels(1, channels);
            // Both runs must answer the channel call with an error and leave the service host
            // null.
            assertNotNull("run " + run, channels.error());
            assertNull(HostProvider.getServiceHost());
        }
    }

    @Test
    public void aStoredConfigWithASupplierLackingReportOrDomainStillInits() {
        ContentStub stub = TestHost.init();
        // %1$s puts the stub's base URL into all four of JG's domain fields, while the YL supplier
        // has only a name.
        ConfigStore.saveControlData(String.format("{\"enabled\":1,\"content\":[{\"order\":0,\"name\":\"JG\"}],"
                + "\"ad\":[{\"order\":0,\"name\":\"YL\"}],\"suppliers\":[{\"name\":\"YL\"},{\"name\":\"JG\","
                + "\"domain\":{\"api\":\"%1$s\",\"apidy\":\"%1$s\",\"report\":\"%1$s\",\"conf\":\"%1$s\"}}]}", stub.baseUrl()));
        JGContent.init(RuntimeEnvironment.getApplication(), "test-app-key", "test-app-id");
        // This is asserted with no wait, so it checks the host as init leaves it on return.
        assertEquals(stub.baseUrl(), HostProvider.getServiceHost());
    }

    @Test
    public void fetchControlAnswersEnabledThenDisabled() {
        ContentStub stub = TestHost.init();
        assertEquals("ok", fetchControl());
        stub.setControlEnabled(0);
        TestHost.forgetControlConfig();
        // ControlManager is initialized again after the store is emptied, so the next fetch must
        // answer code 9002 with message disabled.
        ControlManager.initialize(RuntimeEnvironment.getApplication());
        assertEquals("9002 disabled", fetchControl());
    }

    /**
     * Returns the first answer, as "ok" or "code message", waiting up to TestHost's 10 s. Any
     * later answer is ignored.
     */
    private static String fetchControl() {
        final List<String> answers = new ArrayList<>();
        ControlManager.fetchControl(RuntimeEnvironment.getApplication(), new RequestCallback() {
            @Override
            public void onSuccess() {
                answers.add("ok");
            }

            @Override
            public void onError(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        TestHost.waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }
}
