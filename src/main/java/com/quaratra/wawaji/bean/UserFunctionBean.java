/*
 * Describes one entry in a user function list: an int id, a thumb image, a display name and an
 * href. All are plain fields with getters and setters.
 */
package com.quaratra.wawaji.bean;

public class UserFunctionBean {

    private int id;
    private String thumb;
    private String name;
    private String href;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
