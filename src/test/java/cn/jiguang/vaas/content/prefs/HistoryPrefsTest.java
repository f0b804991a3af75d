/*
 * Checks HistoryPrefs' defaults on a fresh file, then that its setters persist. It reads the raw
 * preference file with the key names written below to confirm the stored values.
 */
package cn.jiguang.vaas.content.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.vaas.content.common.util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class HistoryPrefsTest {

    @Test
    public void keepsItsValuesInTheUiPreferenceFile() {
        Context app = RuntimeEnvironment.getApplication();
        AppContext.set(app);
        // These are the defaults before anything is written: the guide flag is true and the
        // history is an empty string.
        assertTrue(HistoryPrefs.isGuideShown());
        assertEquals("", HistoryPrefs.getHistoryJson());

        HistoryPrefs.setGuideShown(false);
        HistoryPrefs.setHistoryJson("[\"v1\"]");
        HistoryPrefs.setPgcHistoryJson("[\"v2\"]");

        assertFalse(HistoryPrefs.isGuideShown());
        assertEquals("[\"v1\"]", HistoryPrefs.getHistoryJson());
        assertEquals("[\"v2\"]", HistoryPrefs.getPgcHistoryJson());
        // Reading the file directly fixes its name and key names; renaming any of them in
        // HistoryPrefs would lose stored values and fail here.
        SharedPreferences file = app.getSharedPreferences("cn.jiguang.vaas.content_sdk_ui", Context.MODE_PRIVATE);
        assertFalse(file.getBoolean("pref_has_show_guide", true));
        assertEquals("[\"v2\"]", file.getString("jg_pgc_history_json", null));
    }
}
