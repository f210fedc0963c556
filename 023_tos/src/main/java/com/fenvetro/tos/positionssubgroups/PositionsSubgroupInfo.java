/*
 * Holds a subgroup's name, order management system and code. The name and system are fixed after
 * construction, while the code can be replaced.
 */
package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;

public class PositionsSubgroupInfo implements Serializable {
    private static final long serialVersionUID = 6540044805981912305L;

    private final String name;
    private final OrderManagementSystem oms;
    private String code;

    public PositionsSubgroupInfo(String name, OrderManagementSystem oms, String code) {
        this.name = name;
        this.oms = oms;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public OrderManagementSystem getOms() {
        return oms;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Every subgroup holding this same info object sees the new code, since
     * PositionsSubgroup.setCode writes here.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
