/*
 * Exposes a list of SchoolNameEntity through a_2: a() returns the count, getItem returns the entry
 * at an index, and indexOf returns a value's position. All three read straight from the list
 * passed in.
 */
package com.valteza.teacher.classselect.adapter;

import com.valteza.teacher.entity.SchoolNameEntity;

import java.util.ArrayList;
import java.util.List;

import b.a.a.a_2;

public class SchoolNameAdapter implements a_2 {

    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private List<SchoolNameEntity> names = new ArrayList<>();


    public SchoolNameAdapter(List<SchoolNameEntity> names) {
        this.names = names;
    }

    @Override
    public int a() {
        return names.size();
    }

    @Override
    public Object getItem(int index) {
        return names.get(index);
    }

    @Override
    public int indexOf(Object value) {
        return names.indexOf(value);
    }

}
