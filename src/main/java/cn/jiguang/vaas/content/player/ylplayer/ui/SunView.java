package cn.jiguang.vaas.content.player.ylplayer.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The brightness level shown while the brightness gesture runs, in its own colour.
 */
public class SunView extends SoundView {

    public SunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFD54F);
    }
}
