/*
 * Alert action context for market data alerts: a new context starts with the MARKET_DATA type, an
 * existing one wraps given AlertData, and getOrderDataNode converts the held alert data to an
 * OrderDataNode, which may be null.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import org.jetbrains.annotations.Nullable;

public class MarketAlertActionContext extends AlertActionContext {

    public MarketAlertActionContext() {
        super(AlertType.MARKET_DATA);
    }

    public MarketAlertActionContext(AlertData alertData) {
        super(alertData);
    }

    @Nullable
    public OrderDataNode getOrderDataNode() {
        return OrderDataNode.valueOf(getAlertData());
    }
}
