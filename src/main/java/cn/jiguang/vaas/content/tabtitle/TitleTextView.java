package cn.jiguang.vaas.content.tabtitle;

import android.content.Context;

/** The plain text tab title. */
public class TitleTextView extends TitleView {

    public TitleTextView(Context context) {
        super(context);
    }
}
