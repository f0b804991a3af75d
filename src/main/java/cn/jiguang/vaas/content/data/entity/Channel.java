/*
 * Serializable, read-only holder for one channel's id, name and template string, with no setters.
 */
package cn.jiguang.vaas.content.data.entity;

import java.io.Serializable;

/** A content channel (feed tab). */
public class Channel implements Serializable {

    private String id;
    private String name;
    private String template;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTemplate() {
        return template;
    }
}
