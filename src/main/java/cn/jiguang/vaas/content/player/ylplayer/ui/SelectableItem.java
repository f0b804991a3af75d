/*
 * A choosable entry, such as a speed or resolution option: a label plus a selection flag.
 */
package cn.jiguang.vaas.content.player.ylplayer.ui;

public interface SelectableItem {
    String getLabel();

    boolean isSelected();

    void setSelected(boolean selected);
}
