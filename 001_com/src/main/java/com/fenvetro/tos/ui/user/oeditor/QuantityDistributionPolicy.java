/*
 * Ways to weight an order's quantity among the selected allocation accounts, each a constant with
 * a localized description and action key. getQuantities maps every entity's account summary to a
 * number keyed by account code: equal weights, option buying power, or net liquidation shifted so
 * none is negative.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

enum QuantityDistributionPolicy {
    EQUALLY(LocalizerHook.getString_u("userbase.oeditor.QuantityDistributionPolicy.Equally", "Allocate to Selected Accounts Equally"),
            OrderAllocationActionItem.ALLOCATE_EQUALLY) {
        @Override
        public Map<String, ? extends Number> getQuantities(ArrayEntityList<OrderAllocationEntity> entityList) {
            // Every account gets 1.0; Collectors.toMap throws IllegalStateException if two
            // entities share an account code.
            return getSummaries(entityList).collect(Collectors.toMap(AccountSummary::getAccountCode, as -> 1.0));
        }
    },
    BY_BYING_POWER(LocalizerHook.getString_u("userbase.oeditor.QuantityDistributionPolicy.ByBuyingPower", "Allocate to Selected Accounts by BP"),
            OrderAllocationActionItem.ALLOCATE_ON_BUYING_POWER) {
        @Override
        public Map<String, ? extends Number> getQuantities(ArrayEntityList<OrderAllocationEntity> entityList) {
            // Accounts with zero, negative or NaN option BP are left out of the map.
            return getSummaries(entityList).filter(as -> as.getOptionBP() > 0).collect(Collectors.toMap(AccountSummary::getAccountCode, AccountSummary::getOptionBP));
        }
    },
    BY_NET_LIQUIDATION(LocalizerHook.getString_u("userbase.oeditor.QuantityDistributionPolicy.ByNetLiquidation", "Allocate to Selected Accounts by Net Liquidation"),
            OrderAllocationActionItem.ALLOCATE_ON_NET_LIQUIDITY) {
        @Override
        public Map<String, ? extends Number> getQuantities(ArrayEntityList<OrderAllocationEntity> entityList) {
            // NaN net liquidation values are dropped before collecting.
            Map<String, Double> result = getSummaries(entityList)
                .filter(as -> !Double.isNaN(getTodayNetLiq(as)))
                .collect(Collectors.toMap(AccountSummary::getAccountCode, this::getTodayNetLiq));
            // If any value is negative, all are shifted up by the minimum so it becomes 0, e.g.
            // -100 and 300 become 0 and 400; an empty map gives min 0 and nothing changes.
            double min = result.values().stream().min(TosMath::compare).orElse(0.0);
            if (min < 0) {
                result.replaceAll((k, v) -> v - min);
            }
            return result;
        }

        // Reads getNetLiq with argument 0.
        private double getTodayNetLiq(AccountSummary accountSummary) {
            return accountSummary.getNetLiq(0);
        }
    };


    private final ActionKey actionKey;
    private final String description;

    QuantityDistributionPolicy(String description, ActionKey actionKey) {
        this.actionKey = actionKey;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public ActionKey getActionKey() {
        return actionKey;
    }

    public abstract Map<String, ? extends Number> getQuantities(ArrayEntityList<OrderAllocationEntity> entityList);

    private static Stream<AccountSummary> getSummaries(ArrayEntityList<OrderAllocationEntity> entityList) {
        return entityList.stream().map(OrderAllocationEntity::getAccountSummary);
    }

}
