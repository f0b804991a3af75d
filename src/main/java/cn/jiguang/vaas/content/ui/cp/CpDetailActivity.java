/*
 * Opens the provider page, which hosts a CpDetailFragment. The intent extras become that
 * fragment's arguments, so whatever start puts in the intent is what the fragment reads.
 */
package cn.jiguang.vaas.content.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.jiguang.vaas.content.data.entity.Provider;
import cn.jiguang.vaas.content.ui.cp.detail.CpDetailFragment;

/** The provider (CP) page; its fragment reads "Provider" and "VideoType". */
public class CpDetailActivity extends FragmentActivity {

    public static void start(Context context, Provider provider, int videoType) {
        Intent intent = new Intent(context, CpDetailActivity.class);
        intent.putExtra("Provider", provider);
        intent.putExtra("VideoType", videoType);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            CpDetailFragment fragment = new CpDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            // Replaces the content view, so the fragment supplies the whole screen.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
