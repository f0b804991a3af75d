/*
 * Shows a title-less dialog holding a square LoadingView of 48 dp. The window background is
 * transparent, so only the spinner shows.
 */
package cn.jiguang.vaas.content.loading;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import cn.jiguang.vaas.content.common.ui.widget.LoadingView;

/** A small spinner over the page while its first videos load. */
public class LoadingDialog extends Dialog {

    private final LoadingView loadingView;

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView = new LoadingView(activity);
        // Converts 48 dp to pixels: at density 3.0 this gives 144 px, and the cast drops any
        // fraction.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        setContentView(loadingView, new ViewGroup.LayoutParams(size, size));
        // Checked because getWindow can return null.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Hands the colors to the LoadingView unchanged.
     */
    public void setColors(int[] colors) {
        loadingView.setColors(colors);
    }
}
