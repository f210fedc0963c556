/*
 * Rewrites symbol strings in the SYMBOL and MRU_SYMBOLS attributes selected at any depth of the
 * document. Both go through SymbolUtil.toTwoDigitNotation with a fixed reference date.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.SymbolUtil;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

public class MigrateToVersion5 implements Migration {
    @NonNls
    private static final Logging log = Logging.getLogging(MigrateToVersion5.class);

    /**
     * The fixed date is passed to every conversion, so the result does not depend on the day the
     * migration runs.
     */
    private static final LocalDate MIGRATION_YEAR = LocalDate.ofYearDay(2018, 1);

    @Override
    public void migrate(Document configuration) {
        log.info("MigrateToVersion5.migrate started");
        migrateSymbolAttribute(configuration);
        migrateMRUSymbolAttribute(configuration);
        log.info("MigrateToVersion5.migrate completed");
    }

    private static void migrateSymbolAttribute(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//@SYMBOL", "SYMBOL",
            MigrateToVersion5::convertSymbolAttribute
        );
    }

    private static void migrateMRUSymbolAttribute(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//@MRU_SYMBOLS", "MRU_SYMBOLS",
            MigrateToVersion5::convertMRUSymbolAttribute
        );
    }

    private static String convertSymbolAttribute(String oldValue) {
        return SymbolUtil.toTwoDigitNotation(oldValue, MIGRATION_YEAR);
    }

    /**
     * MRU_SYMBOLS holds a comma-separated list. Each entry is converted separately and then
     * rejoined with commas, which keeps order and count.
     */
    private static String convertMRUSymbolAttribute(String oldValue) {
        return Arrays.stream(oldValue.split(","))
            .map(elem -> SymbolUtil.toTwoDigitNotation(elem, MIGRATION_YEAR))
            .collect(Collectors.joining(","));
    }

}
