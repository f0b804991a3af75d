package cn.jiguang.vaas.content.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.jiguang.vaas.content.data.entity.Provider;

/** The provider (CP) page; its fragment reads "Provider" and "VideoType". */
public class CpDetailActivity extends FragmentActivity {

    public static void start(Context context, Provider provider, int videoType) {
        Intent intent = new Intent(context, CpDetailActivity.class);
        intent.putExtra("Provider", provider);
        intent.putExtra("VideoType", videoType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
