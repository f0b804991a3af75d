package cn.jiguang.vaas.content.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiguang.vaas.content.image.ImageLoader;

/** The top bar of the short-video screens: one icon entry per item, from the right. */
public class TopContainer extends LinearLayout {

    public TopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT);
    }

    /** The item is named by the icon the app init gives for it. */
    public void addItem(String icon, OnClickListener listener) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        ImageView item = new ImageView(getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(size / 4, size / 2, size / 4, 0);
        addView(item, params);
        ImageLoader.load(item, icon);
        item.setOnClickListener(listener);
    }
}
