package cn.jiguang.vaas.content.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DnsCacheTest {

    @Test
    public void answersNullUntilTheLookupHasRunThenTheCachedAddress() throws Exception {
        DnsCache cache = DnsCache.getInstance(RuntimeEnvironment.getApplication());
        assertNull(cache.resolve(""));
        assertNull(cache.resolve("localhost"));
        String ip = null;
        for (long end = System.currentTimeMillis() + 5000; ip == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ip = cache.resolve("localhost");
        }
        // If the 5 s run out first, ip stays null and this assertion fails.
        assertEquals("127.0.0.1", ip);
    }
}
