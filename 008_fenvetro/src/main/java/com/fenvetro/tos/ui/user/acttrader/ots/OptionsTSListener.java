/*
 * Callback that receives options time-and-sales data, which may be null.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import com.fenvetro.tos.data.OptionsTSData;

import org.jetbrains.annotations.Nullable;

public interface OptionsTSListener {
    public void optionsTSUpdated(@Nullable OptionsTSData data);

}
