package cn.jiguang.vaas.content.navigator;

/** The view that marks the selected tab. */
public interface PagerIndicator {
}
