/*
 * Base row holder for the list adapters. The adapter stores the row's position and binds data
 * through the bindData overloads, and the holder passes clicks to the listener with that position
 * and its current item.
 */
package cn.jiguang.vaas.content.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.jiguang.vaas.content.listener.ItemCallback;
import cn.jiguang.vaas.content.listener.ItemClickListener;

/**
 * Row of a TypedListAdapter: inflates its layout, runs initViews inside the constructor, and sends
 * clicks on the item view and on the views given to registerClick to the adapter's listener.
 */
public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected D currentItem;
    protected int position;
    protected ItemClickListener<D> itemClickListener;
    protected ItemCallback<D> itemCallback;

    /**
     * Inflates with attachToRoot false, so that RecyclerView adds the view itself.
     */
    public BaseViewHolder(Context context, ViewGroup parent, int layoutRes) {
        this(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        // This runs before the subclass's field initializers and constructor body. So initViews
        // must not rely on anything the subclass sets there.
        initViews();
    }

    protected void initViews() {
    }

    /**
     * Only records the item for getData and onClick. The adapters call this before the two- or
     * three-argument overload.
     */
    public void bindData(D data) {
        currentItem = data;
    }

    public abstract void bindData(D data, List<D> items);

    /**
     * Does nothing by default. A subclass that receives payload updates must override it, or those
     * partial updates leave the row unchanged.
     */
    public void bindData(D data, List<D> items, List<Object> payloads) {
    }

    public D getData() {
        return currentItem;
    }

    public void setItemClickListener(ItemClickListener<D> listener) {
        this.itemClickListener = listener;
        // Setting a listener makes the whole row clickable. Without one, the item view never
        // reaches onClick.
        itemView.setOnClickListener(this);
    }

    public void setItemCallback(ItemCallback<D> callback) {
        this.itemCallback = callback;
    }

    protected void registerClick(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // This is the position the adapter stored at bind time, not a live adapter position.
            itemClickListener.onItemClick(v, position, currentItem);
        }
    }

    public void onAttached() {
    }

    public void onDetached() {
    }
}
