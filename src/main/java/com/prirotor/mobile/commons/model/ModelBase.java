package com.prirotor.mobile.commons.model;

/**
 * A model stored in a table row, known by its row id.
 */
public class ModelBase {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
