/*
 * Footer row with a spinner and a text in three states: idle after reset (type null, "load more"
 * text, no spinner), LOADING, and NODATA. A tap is forwarded to the click listener in every state
 * except LOADING, so the idle and no-data states can both ask again.
 */
package cn.jiguang.vaas.content.uibase.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;

/** List footer: "load more" (tap to load), a spinner while loading, or "no more". */
public class LoadMoreView extends LinearLayout {

    public enum Type {
        LOADING, NODATA
    }

    public interface ClickListener {
        void onClick();
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private Type type;
    private ClickListener clickListener;

    public LoadMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The 12dp padding and the 20dp spinner are converted to pixels by screen density; at
        // density 3 that is 36px and 60px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.jg_feed_hint_text));
        addView(progressBar, new LayoutParams((int) (20 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density)));
        addView(textView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != Type.LOADING && clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
        // Starts idle, so the view is consistent before any setType call.
        reset();
    }

    public void setType(Type type) {
        this.type = type;
        // Any type other than LOADING hides the spinner and shows the no-data text.
        progressBar.setVisibility(type == Type.LOADING ? VISIBLE : GONE);
        textView.setText(type == Type.LOADING ? R.string.jg_load_more_loading : R.string.jg_load_more_no_data);
    }

    public void reset() {
        type = null;
        progressBar.setVisibility(GONE);
        textView.setText(R.string.jg_load_more);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
