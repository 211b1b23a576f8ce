/*
 * Holds a name and a lazily built list of items; add skips null items, and the list is created on
 * the first non-null add.
 */
package com.cylerix.android.safebox.data.model;

import java.util.ArrayList;

public class Folder<T> {
    private String name;
    private ArrayList<T> datas;

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null, not an empty list, until add has received a non-null item.
     */
    public ArrayList<T> getDatas() {
        return datas;
    }

    public void add(T data) {
        if (data == null) {
            return;
        }

        if (datas == null) {
            datas = new ArrayList<>();
        }

        datas.add(data);
    }

    @Override
    public String toString() {
        return "Folder{" +
                "name='" + name + '\'' +
                ", datas=" + datas +
                '}';
    }
}
