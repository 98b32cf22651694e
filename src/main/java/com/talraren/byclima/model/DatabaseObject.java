package com.talraren.byclima.model;

import java.util.Observable;

/**
 * Base of every model class stored by DaoService. The id is the database row id; -1 means the
 * object has never been saved, so DaoService inserts it and stores the new id back here.
 */
public class DatabaseObject extends Observable {

    /**
     * Keep -1 as the default: any other starting value would be taken for an existing row.
     */
    private long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
