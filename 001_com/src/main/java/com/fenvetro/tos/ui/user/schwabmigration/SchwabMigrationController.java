/*
 * Decides after login whether to open the credential-creation window and how often to repeat it.
 * initialize loads the last show date and attaches a listener on the user passport property, and
 * each firing queues openDialogIfNeeded on the UI thread through Threads.invokeLater. That method
 * reads the migration status and CD1 date from the session attributes and asks
 * isCredentialCreationDialogNeeded, which applies checkDate and records today as the last show
 * date whenever the window opens. storeConfiguration persists that date, so the spacing between
 * reminders carries over to later sessions.
 */
package com.fenvetro.tos.ui.user.schwabmigration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.SchwabAccountMigrationStatus;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oauth.QueryBuilder;
import com.fenvetro.tos.ui.user.oauth.QueryParameter;
import com.fenvetro.tos.ui.user.oauth.QueryParameters;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SchwabMigrationController {
    protected static final Logging log = Logging.getLogging(SchwabMigrationController.class.getSimpleName());
    /**
     * Parses the CD1 date from the session and also writes and reads the stored last show date, so
     * both must be month/day/four-digit year.
     */
    public static final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final Node<String> LAST_SHOW_DATE = Node.ofString("SCHWAB_MIGRATION_LAST_SHOW_DATE");

    /**
     * These defaults are strings because the global parameters supply the same settings as
     * strings, which checkDate parses with Integer.parseInt.
     */
    private static final String DEFAULT_DAYS_BEFORE_CD1_DATE = "35";
    private static final String DEFAULT_DAYS_BETWEEN_REMINDER = "7";

    private String lastShowDate;

    public static SchwabMigrationController getInstance() {
        return SchwabMigrationDialogHolder.INSTANCE;
    }

    public void initialize(ContextDescriptor cd, Preferences node) {
        lastShowDate = node.get(LAST_SHOW_DATE);
        // The listener may run more than once, and each run re-evaluates the window against the
        // current session attributes and lastShowDate.
        cd.addAndFireListener(UserPassportProperty.KEY, key -> Threads.invokeLater(() -> openDialogIfNeeded(cd)));
    }

    private void openDialogIfNeeded(ContextDescriptor cd) {
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
        // Without session attributes nothing is checked or logged.
        if (sessionAttributes != null) {
            SchwabAccountMigrationStatus migrationStatus = SchwabAccountMigrationStatus.getStatusFromName(
                sessionAttributes.get("SCHWAB_ACCOUNT_MIGRATION_STATUS"));
            String cdOneDate = sessionAttributes.get("CD1_DATE");
            log.info("Schwab migration status: " + migrationStatus + ", client day one date: " + cdOneDate);
            GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
            if (isCredentialCreationDialogNeeded(gp, migrationStatus, cdOneDate)) {
                log.info("Showing migration dialog");
                SchwabMigrationDialog dialog = new SchwabMigrationDialog(cd);
                dialog.setVisible(true);
            } else {
                log.info("Migration dialog not needed");
            }
        }
    }

    private boolean isCredentialCreationDialogNeeded(GlobalParameters gp, SchwabAccountMigrationStatus schwabMigrationStatus, String cd1Date) {
        if (checkMigrationStatus(schwabMigrationStatus.name())) {
            // With the date logic switched off, every evaluation with credential-migration status
            // shows the window, and lastShowDate is not updated.
            if (!gp.getEnableCredentialMigrationLogic()) {
                return true;
            } else {
                boolean showingNow = checkDate(gp, cd1Date, LocalDate.now(), lastShowDate);
                if (showingNow) {
                    // The date is recorded only when the window is actually shown, so checkDate
                    // counts the reminder interval from the last real display.
                    lastShowDate = LocalDate.now().format(DATE_PATTERN);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares by enum name, so a null or unknown status string returns false.
     */
    public static boolean checkMigrationStatus(String schwabMigrationStatus) {
        return SchwabAccountMigrationStatus.CREDENTIAL_MIGRATION.name().equals(schwabMigrationStatus);
    }

    /**
     * Logic for showing of migration dialog:
     * 1. If CD1 date is unparseable - not show.
     * 2. If CD1 date is more than the configured number of days (35 by default) from now - not show.
     * 3. If CD1 date is more than 7 days from now and
     *      last show date is unknown - show
     *      last show was more than 7 days ago - show
     *      last show was exactly the configured reminder interval (7 days by default) ago - show
     * 4. Otherwise - show
     */
    public static boolean checkDate(GlobalParameters gp, String cd1Date, LocalDate now, String lastCheckDate) {
        LocalDate migrationDate;
        try {
            // LocalDate.parse throws NullPointerException for null text, so a missing CD1 date is
            // handled like an unparseable one and returns false.
            migrationDate = LocalDate.parse(cd1Date, DATE_PATTERN);
        } catch (DateTimeParseException | NullPointerException ignore) {
            return false;
        }
        String daysBeforeCD1Date = StringUtils.isBlank(gp.getDaysBeforeCD1Date()) ? DEFAULT_DAYS_BEFORE_CD1_DATE : gp.getDaysBeforeCD1Date();
        String daysBetweenReminder = StringUtils.isBlank(gp.getDaysBetweenReminder()) ? DEFAULT_DAYS_BETWEEN_REMINDER : gp.getDaysBetweenReminder();
        // isAfter is strict: with the default of 35, a CD1 date exactly 35 days ahead falls
        // through to the next branch, while one 36 days ahead returns false.
        if (migrationDate.isAfter(now.plusDays(Integer.parseInt(daysBeforeCD1Date)))) {
            return false;
        } else if (migrationDate.isAfter(now.plusDays(7))) {
            LocalDate lastCheck;
            try {
                lastCheck = LocalDate.parse(lastCheckDate, DATE_PATTERN);
            } catch (DateTimeParseException | NullPointerException ignore) {
                return true;
            }
            // Worked example with defaults and a CD1 date 20 days ahead: a last show 8 days ago
            // gives true here. A last show 7 days ago fails this strict test but matches the
            // equality below and gives true. A last show 3 days ago gives false.
            if (now.isAfter(lastCheck.plusDays(7))) {
                return true;
            }
            return now.equals(lastCheck.plusDays(Integer.parseInt(daysBetweenReminder)));

        } else if (migrationDate.isAfter(now)) {
            return true;
        } else {
            return true;
        }
    }

    public void storeConfiguration(Preferences prefs) {
        if (lastShowDate != null) {
            prefs.put(LAST_SHOW_DATE, lastShowDate);
        }
    }

    private static class SchwabMigrationDialogHolder {
        private static final SchwabMigrationController INSTANCE = new SchwabMigrationController();
    }

    /**
     * Appends a single language parameter to the URL through QueryBuilder; SchwabMigrationPanel
     * uses it to localize the conversion page.
     */
    static String appendLanguageParameter(String url, String languageTag) {
        List<QueryParameter> query = List.of(QueryParameters.LANGUAGE.withValue(languageTag));
        return QueryBuilder.append(url, query);
    }
}
