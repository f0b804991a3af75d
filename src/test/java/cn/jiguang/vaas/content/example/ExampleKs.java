package cn.jiguang.vaas.content.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.config.PlayerConfig2;
import cn.jiguang.vaas.content.ui.littlevideo.KSLittleVideoFragment;

/** The start with "ks": the host shows KSLittleVideoFragment.newInstance(), the two-column grid. */
final class ExampleKs {

    private ExampleKs() {
    }

    static void show() throws Exception {
        // the top bar's entries come with the app init
        ExampleScenario.waitFor(PlayerConfig2::isSearchDisplay);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, KSLittleVideoFragment.newInstance()).commitNow();
        View root = activity.findViewById(android.R.id.content);
        RecyclerView grid = root.findViewById(R.id.rv_video);
        ExampleScenario.waitFor(() -> grid.getChildCount() > 0);
        ImageView cover = grid.getChildAt(0).findViewById(R.id.cover);
        ExampleScenario.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/ks.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        System.out.println("grid: " + grid.getAdapter().getItemCount() + " cells with the footer; visible texts:\n"
                + texts(root, new StringBuilder()));
    }

    private static String texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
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
