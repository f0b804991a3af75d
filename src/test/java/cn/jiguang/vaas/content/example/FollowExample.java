package cn.jiguang.vaas.content.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

import cn.jiguang.vaas.content.api2.DataService;
import cn.jiguang.vaas.content.callback.ResponseCallback;
import cn.jiguang.vaas.content.common.net.BaseEntity;
import cn.jiguang.vaas.content.data.user.JGUser;
import cn.jiguang.vaas.content.ui.follow.FollowFragment;

/** The start's "follow" screen: a signed-in user who follows two CPs opens the following screen. */
final class FollowExample {

    private FollowExample() {
    }

    static void show() throws Exception {
        JGUser.getInstance().login("example-user");
        ExampleScenario.waitFor(() -> JGUser.getInstance().isLogin());
        final int[] followed = new int[1];
        for (String cp : new String[]{"cp3", "cp1"}) {
            DataService.instance.unfollowCp(cp, 0, new ResponseCallback<BaseEntity>() {
                @Override
                public void onSuccess(BaseEntity data) {
                    followed[0]++;
                }

                @Override
                public void onError(int code, String message, String detail) {
                    System.out.println("follow failed: " + detail);
                    followed[0]++;
                }
            });
        }
        ExampleScenario.waitFor(() -> followed[0] == 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FollowFragment()).commitNow();
        final View root = host.getWindow().getDecorView();
        ExampleScenario.waitFor(() -> texts(root, new StringBuilder()).indexOf("Kitchen Lab") >= 0);
        final long imagesLoaded = System.nanoTime() + 1_000_000_000L;
        ExampleScenario.waitFor(() -> System.nanoTime() > imagesLoaded);
        System.out.println("follow screen:" + texts(root, new StringBuilder()));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File png = new File("target/follow.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /** The shown texts under the view, one per line. */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
