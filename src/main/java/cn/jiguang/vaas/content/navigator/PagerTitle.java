package cn.jiguang.vaas.content.navigator;

/** A tab title view; it shows its selected look through View.setSelected. */
public interface PagerTitle {
}
