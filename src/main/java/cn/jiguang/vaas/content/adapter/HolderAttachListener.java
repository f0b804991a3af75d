package cn.jiguang.vaas.content.adapter;

/** Told when a holder's view is attached to or detached from the window. */
public interface HolderAttachListener<H extends BaseViewHolder> {
    void onAttached(H holder);

    void onDetached(H holder);
}
