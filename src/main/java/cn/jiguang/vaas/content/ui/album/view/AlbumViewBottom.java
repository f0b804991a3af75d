/*
 * Lays out an 18dp album icon and a title side by side, vertically centred, with the views built
 * in code.
 */
package cn.jiguang.vaas.content.ui.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;
import cn.jiguang.vaas.content.image.ImageLoader;

/** The strip under a card naming the album the video belongs to, with the album's icon. */
public class AlbumViewBottom extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;

    public AlbumViewBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 18dp in pixels, used for both the icon's width and height: at density 3.0 this is 54 px.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.jg_feed_hint_text));
        // A third of the icon size as the gap before the title: 18 px at density 3.0.
        titleView.setPadding(size / 3, 0, 0, 0);
        addView(iconView, new LayoutParams(size, size));
        // Added with LinearLayout's default params, so the title wraps its content in both
        // directions.
        addView(titleView);
    }

    public void setAlbumTitle(String title) {
        titleView.setText(title);
    }

    public void setAlbumIcon(String url) {
        // Loading is left to ImageLoader, and the URL is passed on as it is.
        ImageLoader.load(iconView, url);
    }
}
