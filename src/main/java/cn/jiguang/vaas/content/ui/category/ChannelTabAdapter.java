/*
 * Supplies the channel tab strip with one styled text title per channel and an optional line
 * indicator, sizing and colouring both from the shared feed configuration.
 */
package cn.jiguang.vaas.content.ui.category;

import android.content.Context;
import android.util.TypedValue;

import cn.jiguang.vaas.content.navigator.BasePagerAdapter;
import cn.jiguang.vaas.content.navigator.PagerIndicator;
import cn.jiguang.vaas.content.navigator.PagerTitle;
import cn.jiguang.vaas.content.tabtitle.TitleTextView;
import cn.jiguang.vaas.content.tabtitle.TitleView;
import cn.jiguang.vaas.content.common.util.ColorUtil;
import cn.jiguang.vaas.content.data.entity.Channel;
import cn.jiguang.vaas.content.ui.configs.FeedConfig;
import cn.jiguang.vaas.content.uibase.ui.tabindicator.navigator.indicators.LinePagerIndicator;

import java.util.List;

public class ChannelTabAdapter extends BasePagerAdapter {
    /**
     * Shared by reference with the caller and never copied, so changes to the list show up on the
     * next getCount and getTitleView calls.
     */
    List<Channel> channels;

    public ChannelTabAdapter(List<Channel> list) {
        this.channels = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero tabs. getTitleView indexes the list directly, so it relies on
        // index staying below this count.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public PagerTitle getTitleView(Context context, int index) {
        TitleView titleView = new TitleTextView(context);
        // Each title shows the name of the channel at the same position in the list.
        titleView.setText(this.channels.get(index).getName());
        // The size is in dip, so titles scale with screen density rather than the user's font-size
        // setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FeedConfig.getInstance().getTitleTextSize());
        // The colours are resolved through ColorUtil with the context, so the config holds colour
        // references rather than final colour ints.
        titleView.setNormalColor(ColorUtil.getColor(context, FeedConfig.getInstance().getTitleUnSelectColor()));
        titleView.setSelectedColor(ColorUtil.getColor(context, FeedConfig.getInstance().getTitleSelectColor()));
        return titleView;
    }

    @Override
    public PagerIndicator getIndicator(Context context) {
        // When the feed config turns the indicator off, this returns null and no indicator is
        // drawn.
        if (FeedConfig.getInstance().isUseIndicator()) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
            linePagerIndicator.setMode(1);
            // The indicator takes the selected-title colour so it matches the active tab.
            linePagerIndicator.setColors(ColorUtil.getColor(context, FeedConfig.getInstance().getTitleSelectColor()));
            return linePagerIndicator;
        }
        return null;
    }
}
