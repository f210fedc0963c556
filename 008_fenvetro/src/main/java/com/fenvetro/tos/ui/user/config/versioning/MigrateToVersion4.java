/*
 * Renames the ANALYZE element directly under DESKTOP to ANALYZE_GROUP through
 * MigrationUtil.renameNode, as one versioned configuration step.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

public class MigrateToVersion4 implements Migration {
    @NonNls
    private static final Logging log = Logging.getLogging(MigrateToVersion4.class);


    @Override
    public void migrate(Document configuration) {
        log.info("MigrateToVersion4.migrate started");
        MigrationUtil.renameNode(configuration, "//DESKTOP/ANALYZE", "ANALYZE_GROUP");
        log.info("MigrateToVersion4.migrate completed");
    }
}
