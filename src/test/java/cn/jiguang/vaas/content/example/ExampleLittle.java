package cn.jiguang.vaas.content.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jiguang.vaas.content.data.entity.MediaInfo;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.player.PlayerTests;
import cn.jiguang.vaas.content.player.ylplayer.JGPlayerView;
import cn.jiguang.vaas.content.ui.configs.JGUIConfig;
import cn.jiguang.vaas.content.ui.configs.LittleVideoConfig;
import cn.jiguang.vaas.content.ui.configs.LoginCallback;
import cn.jiguang.vaas.content.ui.configs.ShareCallback;
import cn.jiguang.vaas.content.ui.little.JGLittleVideoFragment;

/** The start with "little": the host shows JGLittleVideoFragment.newInstance() full screen. */
final class ExampleLittle {

    private ExampleLittle() {
    }

    static void show() throws Exception {
        // the device: the decoder knows every clip as 30 s long and renders its first frame
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 10);
            info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // the host's sign-in and share
        JGUIConfig.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onNeedLogin() {
                JGUser.getInstance().login("example-user");
            }
        });
        LittleVideoConfig.getInstance().setShareCallback(new ShareCallback() {
            @Override
            public void onShare(Context context, MediaInfo media) {
                System.out.println("host shares: " + media.getShare_url());
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JGLittleVideoFragment fragment = JGLittleVideoFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 300 && !texts(root, new StringBuilder()).contains("@"); i++) {
            PlayerTests.surfaces(root);
            PlayerTests.run(20);
        }
        // the picture is taken while the cover shows: the stand-in decoder draws no frames
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/little.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        PlayerTests.surfaces(root);
        PlayerTests.run(1000);
        printPlayers(root);
        System.out.println("visible texts:\n" + texts(root, new StringBuilder()));
    }

    private static void printPlayers(View view) {
        if (view instanceof JGPlayerView) {
            System.out.println("player: video " + ((JGPlayerView) view).getPlayData().videoID + " " + ((JGPlayerView) view).getState());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printPlayers(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return out.toString();
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out.toString();
    }
}
