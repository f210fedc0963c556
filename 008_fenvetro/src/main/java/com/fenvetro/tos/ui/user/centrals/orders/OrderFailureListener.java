/*
 * Callback for failed order placements, failed strategy placements and failed strategy cancels,
 * carrying the forced and projected-strategy flags set by the response processors.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;

import java.util.List;

public interface OrderFailureListener {
    void ordersFailed(List<OrderData> orders, boolean forced, boolean createProjectedStrategy);
    
    void strategiesFailed(List<OrderStrategy> strategies, boolean forced);
    
    void cancelStrategiesFailed(List<OrderStrategy> strategies);
}
