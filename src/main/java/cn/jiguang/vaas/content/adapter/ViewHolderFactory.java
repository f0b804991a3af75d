package cn.jiguang.vaas.content.adapter;

import android.content.Context;
import android.view.ViewGroup;

/** Makes the holder for a view type. */
public interface ViewHolderFactory<D> {
    BaseViewHolder<D> create(Context context, ViewGroup parent, int viewType);
}
