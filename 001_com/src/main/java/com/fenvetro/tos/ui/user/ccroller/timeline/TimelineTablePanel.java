/*
 * Narrows the timeline's entities to what the selected mode asks for before the inherited table
 * shows them. Changing the mode refreshes the model only when the mode actually differs.
 */
package com.fenvetro.tos.ui.user.ccroller.timeline;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExtendedRollingStrategy;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.TradingEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ccroller.StrategyEntityTablePanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;

public class TimelineTablePanel extends StrategyEntityTablePanel {

    private TimelineMode mode = TimelineMode.ALL_ORDERS;

    TimelineTablePanel(ContextDescriptor cd) {
        super(cd);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }

    public void setMode(TimelineMode mode) {
        // An identity check is enough because the only modes are the TimelineMode constants.
        if (this.mode != mode) {
            this.mode = mode;
            updateModel();
        }
    }

    /**
     * Makes one pass in list order. Strategy updates always stay. Non-cancel orders stay when the
     * mode is ALL_ORDERS or lists their status, and their ids are recorded. Executions stay only
     * if their order was kept earlier in the list, so an execution placed before its order is
     * dropped. For example, in FILLED mode a working order and its executions are both removed.
     */
    protected List<OrderBookEntity> filterData(List<OrderBookEntity> entities) {
        List<OrderBookEntity> res = new ArrayList<>();
        Set<Long> orderIds = new HashSet<>();
        for (OrderBookEntity e : entities) {
            if (e instanceof ExtendedRollingStrategy) {
                ExtendedRollingStrategy r = (ExtendedRollingStrategy) e;
                if (r.isShownAsStrategyUpdate()) {
                    res.add(r);
                    continue;
                }
            }
            if (e instanceof OrderData && !((OrderData) e).isCancel()) {
                if (mode == TimelineMode.ALL_ORDERS || mode.getStatus().contains(((TradingEntity) e).getStatus())) {
                    res.add(e);
                    orderIds.add(e.getOrderId());
                    continue;
                }
            }
            if (e instanceof ExecutionData && orderIds.contains(e.getOrderId())) {
                res.add(e);
            }
        }
        return res;
    }
}
