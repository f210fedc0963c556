/*
 * Rewrites stored preference values in a configuration XML document from display strings and ids
 * into enum constant names. migrate runs seven steps. Each step gives MigrationUtil an XPath
 * expression that selects attributes, the attribute name, and a converter for the old value. The
 * futures and stock filter nodes get the same conversions. Most converters map a value they do not
 * recognise to a default constant instead of failing.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.ui.user.oeditor.AllocationMode;
import com.fenvetro.tos.ui.user.qsheet.optionchain.DeliverablesItem;
import com.fenvetro.tos.ui.user.tface.ToolsVideoViewMode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

@NonNls
public class MigrateToVersion2 implements Migration {
    @NonNls
    private static final Logging log = Logging.getLogging(MigrateToVersion2.class);

    /**
     * Each step touches a different attribute name, so no step sees another step's output.
     */
    @Override
    public void migrate(Document configuration) {
        log.info("MigrateToVersion2.migrate started");
        migrateSelectedExchange(configuration);
        migrateExpirationTypes(configuration);
        migrateSelectedDeliverables(configuration);
        migrateViewMode(configuration);
        migrateView(configuration);
        migrateSelectedSide(configuration);
        migrateAllocationMode(configuration);
        log.info("MigrateToVersion2.migrate completed");
    }

    /**
     * Exchange ids under both filter nodes become the single-character code of the matching
     * exchange.
     */
    private static void migrateSelectedExchange(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//FUTURES_FILTER_NAME/@SELECTED_EXCHANGES", "SELECTED_EXCHANGES",
            MigrateToVersion2::convertExchange
        );
        MigrationUtil.replaceAttributes(
            configuration,
            "//STOCK_FILTER_NAME/@SELECTED_EXCHANGES", "SELECTED_EXCHANGES",
            MigrateToVersion2::convertExchange
        );
    }

    private static void migrateExpirationTypes(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//FUTURES_FILTER_NAME/@SELECTED_EXPIRATION_TYPES", "SELECTED_EXPIRATION_TYPES",
            MigrateToVersion2::convertExpirationTypes
        );
        MigrationUtil.replaceAttributes(
            configuration,
            "//STOCK_FILTER_NAME/@SELECTED_EXPIRATION_TYPES", "SELECTED_EXPIRATION_TYPES",
            MigrateToVersion2::convertExpirationTypes
        );
    }

    private static void migrateSelectedDeliverables(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//FUTURES_FILTER_NAME/@SELECTED_DELIVERABLES", "SELECTED_DELIVERABLES",
            MigrateToVersion2::convertDeliverables
        );
        MigrationUtil.replaceAttributes(
            configuration,
            "//STOCK_FILTER_NAME/@SELECTED_DELIVERABLES", "SELECTED_DELIVERABLES",
            MigrateToVersion2::convertDeliverables
        );
    }

    private static void migrateViewMode(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//NEWSREADERPANEL/@VIEWMODE", "VIEWMODE",
            MigrateToVersion2::convertViewMode
        );
    }

    /**
     * The VIEW and SELECTED_SIDE values only change case; for example, a stored "Put" becomes
     * "PUT".
     */
    private static void migrateView(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//OPTIONS_CHART_CONTROLS/@VIEW", "VIEW",
            String::toUpperCase
        );
    }

    private static void migrateSelectedSide(Document configuration) {
        MigrationUtil.replaceAttributes(
            configuration,
            "//OPTIONS_TIME_AND_SALES/@SELECTED_SIDE", "SELECTED_SIDE",
            String::toUpperCase
        );
        MigrationUtil.replaceAttributes(
            configuration,
            "//FUTURES_FILTER_NAME/@SELECTED_SIDE", "SELECTED_SIDE",
            String::toUpperCase
        );
        MigrationUtil.replaceAttributes(
            configuration,
            "//STOCK_FILTER_NAME/@SELECTED_SIDE", "SELECTED_SIDE",
            String::toUpperCase
        );
    }

    /**
     * Uses the singular replaceAttribute, and only on the ALLOCATION_MODE attribute of DESKTOP.
     */
    private static void migrateAllocationMode(Document configuration) {
        MigrationUtil.replaceAttribute(
            configuration,
            "//DESKTOP/@ALLOCATION_MODE", "ALLOCATION_MODE",
            MigrateToVersion2::convertAllocationMode
        );
    }

    /**
     * Searches Exchange.OPTION_VALUES for an exchange whose id equals the old value and returns
     * its char code as a string. The first match wins. When nothing matches, including a null
     * value, the result is "COMPOSITE".
     */
    private static String convertExchange(String oldValue) {
        return Exchange.OPTION_VALUES.stream()
            .filter(exchange -> exchange.getId().equals(oldValue))
            .map(exchange -> String.valueOf(exchange.charCode()))
            .findFirst()
            .orElse("COMPOSITE");
    }

    /**
     * The value is a ";"-separated list, and each token is mapped on its own. Both the upper-case
     * and the title-case spellings are accepted, except for EOM. Unknown tokens become REGULAR, so
     * the token count is kept: "Weeklys;Foo" gives "WEEKLYS;REGULAR", and an empty value gives
     * "REGULAR".
     */
    private static String convertExpirationTypes(String oldValue) {
        List<String> converted = new ArrayList<>();
        for (String expirationType : oldValue.split(";")) {
            switch (expirationType) {
            case "WEEKLYS":
            case "Weeklys":
                converted.add(ExpirationStyle.WEEKLYS.name());
                break;
            case "QUARTERLYS":
            case "Quarterlys":
                converted.add(ExpirationStyle.QUARTERLYS.name());
                break;
            case "EOM":
                converted.add(ExpirationStyle.EOM.name());
                break;
            case "NON_STANDARD":
            case "Non-Standard":
                converted.add(ExpirationStyle.NON_STANDARD.name());
                break;
            case "ANY":
            case "Any":
                converted.add(ExpirationStyle.ANY.name());
                break;
            case "MINI":
            case "Mini":
                converted.add(ExpirationStyle.MINI.name());
                break;
            case "REGULAR":
            case "Regular":
            default:
                converted.add(ExpirationStyle.REGULAR.name());
                break;
            }
        }
        // Rejoining with the same separator keeps the stored list format that readers expect.
        return converted.stream().collect(Collectors.joining(";"));
    }

    /**
     * A value that MigrationUtil.enumMigrationPerformed accepts for DeliverablesItem is returned
     * unchanged. Otherwise display strings are matched exactly, so "Non-standard" becomes
     * NON_STANDARD, while "Non-Standard" falls through to REGULAR.
     */
    private static String convertDeliverables(String oldValue) {
        if (MigrationUtil.enumMigrationPerformed(DeliverablesItem.values(), oldValue)) {
            return oldValue;
        }
        switch (oldValue) {
        case "Non-standard":
            return DeliverablesItem.NON_STANDARD.name();
        case "Mini":
            return DeliverablesItem.MINI.name();
        case "Regular":
        default:
            return DeliverablesItem.REGULAR.name();
        }
    }

    /**
     * Same pattern for the news reader view mode: "Reuters" becomes REUTERS, and anything
     * unmatched, such as "All channels", becomes ALL.
     */
    private static String convertViewMode(String oldValue) {
        if (MigrationUtil.enumMigrationPerformed(ToolsVideoViewMode.values(), oldValue)) {
            return oldValue;
        }
        switch (oldValue) {
        case "CNBC":
            return ToolsVideoViewMode.CNBC.name();
        case "Reuters":
            return ToolsVideoViewMode.REUTERS.name();
        case "All channels":
        default:
            return ToolsVideoViewMode.ALL.name();
        }
    }

    /**
     * Same pattern for allocation mode: "Multiple Accounts" becomes INDEPENDENT_ORDERS,
     * "Allocation Group" becomes ALLOC_GROUP, and any other text becomes SINGLE_ORDER.
     */
    private static String convertAllocationMode(String oldValue) {
        if (MigrationUtil.enumMigrationPerformed(AllocationMode.values(), oldValue)) {
            return oldValue;
        }
        switch (oldValue) {
        case "Multiple Accounts":
            return AllocationMode.INDEPENDENT_ORDERS.name();
        case "Allocation Group":
            return AllocationMode.ALLOC_GROUP.name();
        case "Single Account":
        default:
            return AllocationMode.SINGLE_ORDER.name();
        }
    }
}
