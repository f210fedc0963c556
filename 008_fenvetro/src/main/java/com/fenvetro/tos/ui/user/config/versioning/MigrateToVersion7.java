/*
 * Relocates three order-related nodes, matched at any depth, under ORDER_ENTRY_AND_ORDER_QUEUE
 * using MigrationUtil.moveNode. The three nodes are the strategy table sorting, the saved orders,
 * and the order and strategy book.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

public class MigrateToVersion7 implements Migration {
    @NonNls
    private static final Logging log = Logging.getLogging(MigrateToVersion7.class);

    /**
     * The three moves share one target expression and differ only in which node is selected.
     */
    @Override
    public void migrate(Document configuration) {
        log.info("MigrateToVersion7.migrate started");
        MigrationUtil.moveNode(
            configuration,
            "//ORDERBOOK_STRATEGY_TABLE_SORTING", "//ORDER_ENTRY_AND_ORDER_QUEUE"
        );
        MigrationUtil.moveNode(
            configuration,
            "//ORDER_ENTRY_AND_SAVED_ORDERS", "//ORDER_ENTRY_AND_ORDER_QUEUE"
        );
        MigrationUtil.moveNode(
            configuration,
            "//ORDER_AND_STRATEGY_BOOK", "//ORDER_ENTRY_AND_ORDER_QUEUE"
        );
        log.info("MigrateToVersion7.migrate completed");
    }
}
