/*
 * Extends a chart profile with initial-balance display and first-digit emphasis settings.
 */
package com.fenvetro.tos.thinkscript.data.profile;

public interface IMonkeyProfile extends IChartProfile {
    boolean isShowInitialBalance();

    int getInitialBalanceRange();

    boolean getEmphasizeFirstDigit();
}
