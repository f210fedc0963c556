/*
 * Callback through which TrefisModel.fireTopDriversSelected passes on a possibly null driver list.
 */
package com.fenvetro.tos.ui.user.trefis.model;

import com.insightguru.ameritrade.Driver;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface DriversSelectionListener {
    public void driversSelected(@Nullable List<Driver> selectedDrivers);
}
