/*
 * Serialisable pair of a cloud category's numeric id and its title.
 */
package com.quavidex.btxinsmart.bean;

import java.io.Serializable;

/**
 * A cloud catalogue category.
 */
public class CloudCategoriesEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints both fields, so the output is enough to tell two categories apart.
        return "CloudCategoriesEntity [id=" + id + ", title=" + title + "]";
    }
}
