package cn.jiguang.vaas.content.navigator;

import android.content.Context;

/** Gives a tab strip its titles and its indicator. */
public abstract class BasePagerAdapter {

    public abstract int getCount();

    public abstract PagerTitle getTitleView(Context context, int index);

    /** Null for no indicator. */
    public abstract PagerIndicator getIndicator(Context context);
}
