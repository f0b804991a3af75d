/*
 * Draws a centred text tab with 10dp padding on each side and keeps its text colour in step with
 * its selected state.
 */
package cn.jiguang.vaas.content.tabtitle;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.jiguang.vaas.content.navigator.PagerTitle;

/** A text tab title in its normal colour, or its selected colour once setSelected(true). */
public class TitleView extends TextView implements PagerTitle {

    /**
     * Both start at 0, a fully transparent colour, until they are set.
     */
    private int normalColor, selectedColor;

    public TitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10dp in pixels, truncated by the int cast: at density 2.0 this is 20 px.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
        // Takes effect at once in whichever state the view is in, so colours can be set before or
        // after selection.
        setTextColor(isSelected() ? selectedColor : normalColor);
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        setTextColor(isSelected() ? selectedColor : normalColor);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? selectedColor : normalColor);
    }
}
