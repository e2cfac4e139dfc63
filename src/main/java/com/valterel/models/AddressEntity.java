package com.valterel.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the china_address asset: a province, city or district with the places under it.
 */
public class AddressEntity {
    private String name = "";
    private List<AddressEntity> sub = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<AddressEntity> getSub() {
        return sub;
    }
}
