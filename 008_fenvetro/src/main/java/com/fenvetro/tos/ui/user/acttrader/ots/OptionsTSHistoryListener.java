/*
 * Callback that receives a batch of options time-and-sales history entries.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import java.util.List;

public interface OptionsTSHistoryListener {
    public void historyTSDataUpdated(List<OptionsTSHistoryData> newData);

}
