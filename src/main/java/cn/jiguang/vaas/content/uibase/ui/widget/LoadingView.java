/*
 * Shows one of five page states, and showState is the only method that sets visibility;
 * showLoading and hide are shortcuts to it. NODATA and EMPTY look the same: the empty text plus
 * the empty image if one was set. NONET shows a fixed no-network text and is the only state in
 * which a tap calls the retry listener.
 */
package cn.jiguang.vaas.content.uibase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiguang.vaas.content.R;

/**
 * Whole-page state over a list: a spinner while loading, a tappable "network error" text that
 * calls the retry listener, an empty text, or nothing (DISMISS).
 */
public class LoadingView extends LinearLayout {

    public enum Type {
        LOADING, DISMISS, NONET, NODATA, EMPTY
    }

    public interface OnRetryListener {
        void onRetry();
    }

    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView textView;
    private String emptyText;
    /**
     * 0 means no image is shown in the empty states.
     */
    private int emptyDrawable;
    private Type type = Type.DISMISS;
    private OnRetryListener retryListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the covering view takes taps so they do not reach the list beneath it
        // while it is shown.
        setClickable(true);
        progressBar = new ProgressBar(context);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.jg_feed_hint_text));
        addView(progressBar);
        addView(imageView);
        addView(textView);
        // This default empty text is used until setEmpty replaces it.
        emptyText = context.getString(R.string.jg_loading_empty);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == Type.NONET && retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        showState(Type.DISMISS);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    /**
     * The new text takes effect at the next showState, not on the text already shown.
     */
    public void setEmpty(String text) {
        this.emptyText = text;
    }

    public void setEmptyDrawable(int drawableRes) {
        this.emptyDrawable = drawableRes;
    }

    public void showLoading() {
        showState(Type.LOADING);
    }

    public void hide() {
        showState(Type.DISMISS);
    }

    public void showState(Type type) {
        this.type = type;
        // DISMISS hides the whole view, so the child settings below matter only for the other four
        // states.
        setVisibility(type == Type.DISMISS ? GONE : VISIBLE);
        progressBar.setVisibility(type == Type.LOADING ? VISIBLE : GONE);
        boolean empty = type == Type.NODATA || type == Type.EMPTY;
        imageView.setVisibility(empty && emptyDrawable != 0 ? VISIBLE : GONE);
        if (emptyDrawable != 0) {
            imageView.setImageResource(emptyDrawable);
        }
        textView.setVisibility(empty || type == Type.NONET ? VISIBLE : GONE);
        // The text is set in every state, even when its view is hidden; LOADING, for example, puts
        // the empty text on a gone TextView.
        textView.setText(type == Type.NONET ? getContext().getString(R.string.jg_loading_no_net) : emptyText);
    }
}
