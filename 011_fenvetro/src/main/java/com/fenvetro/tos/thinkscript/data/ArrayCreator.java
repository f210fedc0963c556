/*
 * Contract for a script host that also acts as a data-source host and an order parent. It exposes
 * past-offset logic, the GUI, reads of another symbol's fundamental plot at a bar and offset,
 * strategy, profile and alert state, and the script's name with its inputs.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.DataSourceHost;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.strategies.OrderParent;

public interface ArrayCreator extends DataSourceHost, OrderParent {

    IPastOffsetLogic getIPastOffsetLogic();

    ThinkScriptGui takeGui();

    double getSecondarySymbolPlot(FundamentalType type, int bar, int offset, String symbol, String period, String paremeters) throws ThinkScriptArgumentException;

    BaseStrategy getStrategyState();

    ProfilesState getProfilesState();

    String getNameAndInputs();

    AlertsConfiguration getAlertsConfiguration();
}
