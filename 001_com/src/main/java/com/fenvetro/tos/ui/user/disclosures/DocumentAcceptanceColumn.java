/*
 * Supplies the table columns for a list of disclosure acceptance records, with one column object
 * for each ColumnType value. The static block builds every column once and exposes them through
 * getColumns in a map that cannot be modified, keyed by the enum constant name. Each instance
 * switches on its column type twice: in getValueAt to produce the displayed text or value, and in
 * getComparableAt to produce the sort key. For date columns the sort key is the raw time rather
 * than the formatted text.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class DocumentAcceptanceColumn extends TosAbstractEntityColumn<DisclosureAcceptanceRecord> {
    /**
     * Both formatters are shared by every column instance. DATE_FORMAT serves the publishing and
     * acceptance date columns, and TIME_FORMAT serves only the acceptance time column. Locale.US
     * fixes the month names whatever the default locale is.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMMMM d, yyyy", Locale.US);
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.US);

    /**
     * Keys are ColumnType names such as "DOCUMENT_ID", the same string passed to the superclass as
     * the column identifier in the constructor.
     */
    private static final Map<String, TosEntityColumn<DisclosureAcceptanceRecord>> COLUMNS;
    static {
        Map<String, TosEntityColumn<DisclosureAcceptanceRecord>> columnMap = new HashMap<>();
        for (ColumnType column : ColumnType.values()) {
            columnMap.put(column.name(), new DocumentAcceptanceColumn(column));
        }
        COLUMNS = Collections.unmodifiableMap(columnMap);
    }

    /**
     * Each constant carries its header text, looked up through LocalizerHook by key, except
     * PLATFORM and PRESUME, whose headers are fixed strings.
     */
    public enum ColumnType {
        DOCUMENT_ID(LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.HeaderId", "Id")),
        TITLE(LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.HeaderDocument", "Document")),
        PUBLISHING_DATE(LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.HeaderDatePublished", "Date published")),
        ACCEPTANCE_DATE(LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.HeaderDateAccepted", "Date accepted")),
        ACCEPTANCE_TIME(LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.HeaderTimeOfAcceptance", "Time of acceptance")),
        VERSION(LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.HeaderVersion", "Version")),
        USERNAME(LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.HeaderUsername", "Username")),
        @NonNls PLATFORM("Platform"),
        @NonNls PRESUME("Presume Accepted");

        private final String header;

        ColumnType(String header) {
            this.header = header;
        }

        public String getHeader() {
            return header;
        }
    }

    private static final String PUBLISHING_DATE_UPDATE_MARKER = LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.PublishingDateUpdateMarker", "(update)");
    private static final String PLEASE_ACCEPT = LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.PleaseAccept", "Please accept");
    private static final String PLEASE_READ = LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.PleaseRead", "Please read");
    private static final String NOT_REQUIRED = LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.NotRequired", "Not required");
    private static final String NOT_ACCEPTED = LocalizerHook.getString_u("userbase.disclosures.DocumentAcceptanceColumn.NotAccepted", "<not accepted>");

    /**
     * Chooses which branch of getValueAt and getComparableAt this instance takes.
     */
    private final ColumnType columnType;

    protected DocumentAcceptanceColumn(ColumnType columnType) {
        super(columnType.getHeader(), columnType.name(), ColumnCategory.BASIC,
            true, 2, true, null);
        this.columnType = columnType;
    }

    public static Map<String, TosEntityColumn<DisclosureAcceptanceRecord>> getColumns() {
        return COLUMNS;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, DisclosureAcceptanceRecord entity, int offset) {
        switch (columnType) {
            case DOCUMENT_ID: {
                return entity.getDocument().getId();
            }
            case TITLE: {
                return entity.getDocument().getTitle();
            }
            case PUBLISHING_DATE: {
                // Appends " (update)" only when three things hold: the version is not 1,
                // DisclosuresUtil reports the document as not new for the current segment, and the
                // record is not accepted. For example, an unaccepted version 3 document that is
                // not new shows the formatted date followed by the marker, while any version 1
                // document shows the date alone.
                return DATE_FORMAT.format(entity.getDocument().getPublishingTime()) +
                       ((entity.getDocument().getVersion() != 1 &&
                         !DisclosuresUtil.isDocumentNewForCurrentSegment(cd, entity.getDocument().getAssociatedDomainSegments(), entity.getDocument().getVersion()) &&
                         !entity.isAccepted()) ?
                            " " + PUBLISHING_DATE_UPDATE_MARKER :
                             "");
            }
            case ACCEPTANCE_DATE: {
                if (entity.isAccepted())
                    return DATE_FORMAT.format(entity.getAcceptanceTime());

                // An unaccepted record shows what the document asks of the user. An
                // explicit-consent document reads "Please accept" and a notification document
                // reads "Please read". A document that does not notify shows the last accepted
                // time if that is not 0, or "Not required" otherwise.
                switch (entity.getDocument().getUsersNotificationType()) {
                    case REQUIRE_EXPLICIT_CONSENT:
                        return PLEASE_ACCEPT;
                    case SHOW_NOTIFICATION:
                        return PLEASE_READ;
                    case DO_NOT_NOTIFY:
                        return entity.getLastAcceptedTime() != 0 ? DATE_FORMAT.format(entity.getLastAcceptedTime()) : NOT_REQUIRED;
                }

                // Reached only if the notification type matches none of the three cases above, so
                // a type without a case here makes this column throw for every unaccepted record
                // of it.
                throw new IllegalArgumentException("Document with id = " + entity.getDocument().getId() + " has an unknown notification type");
            }
            case ACCEPTANCE_TIME: {
                return entity.isAccepted() ? TIME_FORMAT.format(entity.getAcceptanceTime()) : NOT_ACCEPTED;
            }
            case USERNAME: {
                return entity.getUsername();
            }
            case VERSION: {
                return entity.getDocument().getVersion();
            }
            case PLATFORM: {
                return getPlatformName(entity);
            }
            case PRESUME: {
                return entity.isPresumeAccepted();
            }
            // Reached only by a ColumnType constant without a case above; getValueAt throws for
            // it, whereas getComparableAt returns null.
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public ComparableValue getComparableAt(DisclosureAcceptanceRecord entity, ComparableValue value) {
        switch (columnType) {
            case DOCUMENT_ID: {
                return new ComparableValue().set(entity.getDocument().getId());
            }
            case TITLE: {
                return new ComparableValue().set(entity.getDocument().getTitle());
            }
            case PUBLISHING_DATE: {
                return new ComparableValue().set(entity.getDocument().getPublishingTime());
            }
            case ACCEPTANCE_DATE:
            // Both acceptance columns sort by the acceptance time, even for unaccepted rows whose
            // displayed text is a message rather than a date.
            case ACCEPTANCE_TIME: {
                return new ComparableValue().set(entity.getAcceptanceTime());
            }
            case USERNAME: {
                return new ComparableValue().set(entity.getUsername());
            }
            case VERSION: {
                return new ComparableValue().set(entity.getDocument().getVersion());
            }
            case PLATFORM: {
                return new ComparableValue().set(getPlatformName(entity));
            }
            case PRESUME: {
                return new ComparableValue().set(entity.isPresumeAccepted());
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns null when the record has no platform, so both the displayed value and the sort key
     * for PLATFORM can be null.
     */
    private static String getPlatformName(DisclosureAcceptanceRecord record) {
        return record.getPlatform() == null ? null : record.getPlatform().getFullName();
    }
}
