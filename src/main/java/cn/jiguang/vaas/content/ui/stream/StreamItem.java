package cn.jiguang.vaas.content.ui.stream;

import android.view.View;

/** A row of a video stream that gives its view. */
public interface StreamItem<T> {
    View getItemView();
}
