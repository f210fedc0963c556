// Stand-in for the chart engine (com.fenvetro.toschart): the grouping of orders on a chart.
package com.fenvetro.toschart.core;

import java.util.LinkedHashSet;
import java.util.Set;

public class OrderGroupLogic {
    private OrderGroupLogic() {
    }

    /**
     * The order types of a group of orders, each once, in the order first seen.
     */
    public static class OrdersGroupMessage {
        private final Set<String> types = new LinkedHashSet<>();

        public void add(String orderType) {
            types.add(orderType);
        }

        /**
         * Appends the types joined by slashes, such as "LMT/STP".
         */
        public void appendTypes(StringBuilder sb) {
            sb.append(String.join("/", types));
        }
    }
}
