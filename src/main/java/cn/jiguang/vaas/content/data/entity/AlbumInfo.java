/*
 * Serializable, read-only holder for the album id, display text and icon attached to a video; it
 * has no setters.
 */
package cn.jiguang.vaas.content.data.entity;

import java.io.Serializable;

/** The album a video belongs to. */
public class AlbumInfo implements Serializable {

    private String album_id;
    private String display;
    private String icon;

    public String getAlbum_id() {
        return album_id;
    }

    public String getDisplay() {
        return display;
    }

    public String getIcon() {
        return icon;
    }
}
