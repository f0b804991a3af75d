package cn.jiguang.vaas.content.adapter;

/** Gives the view type of the item at a list index. */
public interface ItemTypeResolver<D> {
    int resolve(D item, int listIndex);
}
