/*
 * Exposes a list of SchoolCityEntity through a_2: a() returns the count, getItem returns the entry
 * at an index, and indexOf returns a value's position. All three read straight from the list
 * passed in.
 */
package com.valteza.teacher.classselect.adapter;

import com.valteza.teacher.entity.SchoolCityEntity;

import java.util.ArrayList;
import java.util.List;

import b.a.a.a_2;

public class SchoolCityAdapter implements a_2 {

    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private List<SchoolCityEntity> cities = new ArrayList<>();


    public SchoolCityAdapter(List<SchoolCityEntity> cities) {
        this.cities = cities;
    }

    @Override
    public int a() {
        return cities.size();
    }

    @Override
    public Object getItem(int index) {
        return cities.get(index);
    }

    @Override
    public int indexOf(Object value) {
        return cities.indexOf(value);
    }

}
