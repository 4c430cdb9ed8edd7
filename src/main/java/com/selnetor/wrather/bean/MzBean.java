/*
 * Holds one chapter's name and entry name, fixed by the constructor and read by MzzAdapter to fill
 * a row.
 */
package com.selnetor.wrather.bean;

/**
 * One chapter of the list, with the entry of its section list that it carries.
 */
public class MzBean {
    private String chaptername;
    private int detailid;
    private String name;

    public MzBean(String chaptername, int detailid, String name) {
        this.chaptername = chaptername;
        this.detailid = detailid;
        this.name = name;
    }

    public String getChaptername() {
        return chaptername;
    }

    public String getName() {
        return name;
    }
}
