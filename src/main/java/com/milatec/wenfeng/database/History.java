/*
 * Row type that xUtils maps to the "history" table: an integer id column marked as the key, plus
 * one text column.
 */
package com.milatec.wenfeng.database;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 搜索记录
 */
@Table(name = "history")
public class History {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "text")
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
