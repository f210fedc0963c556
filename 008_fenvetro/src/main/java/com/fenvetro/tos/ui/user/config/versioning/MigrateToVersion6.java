/*
 * Moves the content of the FUNDAMENTALS element under DESKTOP into a child named STOCK using
 * MigrationUtil.moveContentToChild, as one configuration upgrade step.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

public class MigrateToVersion6 implements Migration {
    @NonNls
    private static final Logging log = Logging.getLogging(MigrateToVersion6.class);


    @Override
    public void migrate(Document configuration) {
        log.info("MigrateToVersion6.migrate started");
        MigrationUtil.moveContentToChild(configuration, "//DESKTOP/FUNDAMENTALS", "STOCK");
        log.info("MigrateToVersion6.migrate completed");
    }
}
