/*
 * Defines the columns of a message table whose rows are MessageInfoLine entries: a type icon, the
 * message body, a language tag and a time. The four constants each carry a Code, and every method
 * switches on it to pick the value, sort key, renderer, export text or colors. Pixel widths for
 * the fixed TYPE, TIME and LANG columns are computed in lookAndFeelUpdated from font-size units
 * and applied in setupTableColumn, so the look and feel update must come first or the widths stay
 * 0. The MESSAGE cell value is the whole message, drawn by MessageBodyCellRenderer.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.TableMessageLAF;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightUrgentUnreadMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkUrgentUnreadMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;

import javax.swing.table.TableColumn;

/**
 * Column codes are declared by {@link Code}.
 *
 * @see MessageInfoLine
 */
public class InfoLineEntityColumn extends TosAbstractEntityColumn<MessageInfoLine> implements LAFAware {

    public static final String MESSAGE_TITLE = LocalizerHook.getString_u("userbase.tface.mcenter.InfoLineEntityColumn.Message",
                                                           "Message");
    /**
     * Short language tags shown in the LANG column and returned by formatLanguage.
     */
    public static final String EN_US = LocalizerHook.getString_u("userbase.tface.mcenter.InfoLineEntityColumn.EnUs", "EN");
    public static final String ZH_CN = LocalizerHook.getString_u("userbase.tface.mcenter.InfoLineEntityColumn.ZhCn", "CN");
    public static final String ZH_TW = LocalizerHook.getString_u("userbase.tface.mcenter.InfoLineEntityColumn.ZhTw", "TW");

    public enum Code { TYPE, MESSAGE, LANG, TIME }

    /**
     * Cell padding in font-size units, read by MessageBodyCellRenderer for its inner border.
     */
    public static final float GAP_FS = 0.75f;
    
    /**
     * Widths in font-size units; lookAndFeelUpdated converts them to the pixel fields below.
     */
    private static final float TYPE_COLUMN_WIDTH_FS = 2.5f;
    private static final float LANG_COLUMN_WIDTH_FS = 3.0f;
    private static final float TIME_COLUMN_WIDTH_FS = 7.0f;

    /**
     * Column color scheme that will be used instead of default one to highlighting urgent & unread messages
     */
    private static final ResourceGetter<ComponentColorScheme> URGENT_UNREAD_COLOR_SCHEME_GETTER
    = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkUrgentUnreadMessageCenterColorScheme(laf.getColorPalette());
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightUrgentUnreadMessageCenterColorScheme(laf.getColorPalette());
        }
    };


    /**
     * Constructor flags are (comparable, colored): TYPE is both, MESSAGE is colored only, TIME is
     * comparable only, and LANG is neither.
     */
    public static final InfoLineEntityColumn TYPE = new InfoLineEntityColumn("", Code.TYPE, true, true);
    public static final InfoLineEntityColumn MESSAGE = new InfoLineEntityColumn(MESSAGE_TITLE, Code.MESSAGE, false, true);
    public static final InfoLineEntityColumn TIME = new InfoLineEntityColumn(Labels.TIME, Code.TIME, true, false);
    public static final InfoLineEntityColumn LANG = new InfoLineEntityColumn("", Code.LANG, false, false);

    private final Code code;
    private final boolean colored;

    /**
     * Pixel widths, 0 until lookAndFeelUpdated first runs.
     */
    private int typeColumnWidth;
    private int timeColumnWidth;
    private int langColumnWidth;

    /**
     * The code name doubles as the column identifier, e.g. "TIME" for Code.TIME.
     */
    public InfoLineEntityColumn(Object title, Code code, boolean comparable, boolean colored) {
        super(title, code.name(), ColumnCategory.BASIC, false, 0, comparable, null);
        this.code = code;
        this.colored = colored;
    }

    /**
     * Returns value managed by this column at the specified offset inside a table row.
     *
     * @param cd is {@link ContextDescriptor}.
     * @param message is a instance of {@link MessageInfoLine}.
     * @param offset is an offset of the value in the table row.
     *
     * @return value managed by this column.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, MessageInfoLine message, int offset) {
        // A missing row gives null for every column.
        if (message == null) return null;
        switch (code) {
        case MESSAGE:
            // The whole message is returned, because MessageBodyCellRenderer, installed in
            // setupTableColumn, needs more than the body text.
            return message;
        case TYPE:
            return SeahorseIconsCache.getIcon(TableMessageLAF.getInstance().resolveIconCharacter(message));
        case TIME:
            return CommonFormatters.formatTime(message.getDate());
        case LANG:
            // Single-language messages leave the cell empty. Otherwise the tag names the original
            // language when original text is shown, and is EN when it is not.
            if (!message.isMultiLanguage()) return null;

            return MessageTextManager.shouldUseOriginalText(cd, message)
                ? formatLanguage(message.getLanguage())
                : EN_US;
        default:
            // All four codes are handled above, so this only fires if Code gains a value.
            throw new IllegalStateException("Unexpected column: " + code.name());
        }
    }

    /**
     * Puts the comparable value of this column for the given message into {@code value}.
     *
     * @param message is a instance of {@link MessageInfoLine}.
     * @param value is an object where the result of retrieving action should be put.
     *
     * @return the given {@code value} after it has been set.
     */
    @Override
    public ComparableValue getComparableAt(MessageInfoLine message, ComparableValue value) {
        // Only TYPE and TIME are built as comparable, matching these two cases. TYPE sorts by the
        // type's ordinal and TIME by the date in milliseconds.
        switch (code) {
        case TYPE:
            return value.set(message.getType().ordinal());
        case TIME:
            return value.setTime(message.getDate().getTime());
        default:
            throw new IllegalStateException("Unexpected column: " + code.name());
        }
    }

    /**
     * Sets up table column by setting its width and renderer.
     *
     * @param column is a {@link TableColumn} instance to set up.
     * @param messageInfoLineNodeTable is a node table ({@link NodeTable} implementation) that hosts this column.
     */
    @Override
    public void setupTableColumn(TableColumn column, NodeTable<MessageInfoLine> messageInfoLineNodeTable) {
        // Super setup runs first, so the renderer and fixed widths below override whatever it
        // sets.
        super.setupTableColumn(column, messageInfoLineNodeTable);

        ((CdNodeTable)messageInfoLineNodeTable).getContextDescriptor();

        // MESSAGE gets a new renderer each time a column is set up; the other three are fixed to
        // the pixel widths from lookAndFeelUpdated, so before that update they are fixed at 0.
        switch (code) {
        case MESSAGE:
            column.setCellRenderer(new MessageBodyCellRenderer());
            break;
        case TYPE:
            ColumnHelper.fixColumnWidth(column, typeColumnWidth);
            break;
        case TIME:
            ColumnHelper.fixColumnWidth(column, timeColumnWidth);
            break;
        case LANG:
            ColumnHelper.fixColumnWidth(column, langColumnWidth);
            break;
        }
    }

    @Override
    public boolean isExportable() {
        // Only TIME and MESSAGE are exported, which are exactly the cases export writes.
        return code == Code.TIME || code == Code.MESSAGE;
    }

    @Override
    public void export(ContextDescriptor cd, MessageInfoLine messageInfoLine, int offset, Exporter exporter) {
        switch (code) {
        case MESSAGE:
            // The body is prefixed with the account code, e.g. "<account>: <body>", masked when
            // privacy mode is on.
            exporter.addTextCell(CellStyle.NORMAL, getAccountCode(cd, messageInfoLine) + ": " + messageInfoLine.getBody());
            break;
        case TIME:
            exporter.addTextCell(CellStyle.NORMAL, CommonFormatters.formatTime(messageInfoLine.getDate()));
            break;
        }
    }

    /**
     * Returns color scheme getter for specified cell of the {@code table}
     */
    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
              NodeTable<MessageInfoLine> table,
              boolean isSelected,
              boolean hasFocus,
              int row,
              int column,
              Object cellValue
    ) {
        // TIME and LANG are built uncolored, so they always use the default scheme.
        if (!colored) {
            return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, cellValue);
        }

        // An empty cell also uses the default scheme and skips the entity lookup.
        if (cellValue == null) {
            return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, null);
        }

        final MessageInfoLine entity = table.getEntity(row);
        // Unread state is looked up through the table's context, so outside a CdNodeTable no row
        // counts as unread and the urgent highlight is never chosen.
        final boolean isUnread = ((table instanceof CdNodeTable))
                                 && isUnread(((CdNodeTable)table).getContextDescriptor(), entity);
        if (isUrgent(entity) && isUnread) {
            return URGENT_UNREAD_COLOR_SCHEME_GETTER;
        } else {
            // Every other colored cell takes the body scheme that TableMessageLAF resolves for the
            // message.
            return TableMessageLAF.getInstance().resolveBodyColorScheme(entity);
        }
    }

    public static boolean isUnread(ContextDescriptor cd, MessageInfoLine message) {
        // Asks the context's MessageCenter, so the answer depends on which context the table
        // belongs to.
        return MessageCenter.lookup(cd).isUnread(message);
    }

    public static boolean isUrgent(MessageInfoLine message) {
        return message.getPriority() == TextMessage.Priority.URGENT;
    }

    /**
     * Returns null for a null language or any language outside the three listed, which leaves the
     * LANG cell empty.
     */
    static String formatLanguage(UserLanguage language) {
        if (language != null) {
            switch (language) {
                case ENGLISH:
                    return EN_US;
                case SIMPLIFIED_CHINESE:
                    return ZH_CN;
                case TRADITIONAL_CHINESE:
                    return ZH_TW;
            }
        }
        return null;
    }

    public static String getAccountCode(ContextDescriptor cd, MessageInfoLine messageInfoLine) {
        // Under privacy mode the account code is replaced by its secure form; otherwise it is
        // returned unchanged.
        return PrivacyModeProperty.KEY.isPrivacy(cd) ? AccountKey.buildSecureAccountCode(messageInfoLine.getAccountCode()) : messageInfoLine.getAccountCode();
    }

    @Override
    public boolean isHoverable() {
        // Only the LANG column reacts to hover.
        return code == Code.LANG;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Recomputed on each look and feel change; tables pick up the new widths the next time
        // setupTableColumn runs.
        timeColumnWidth = LAFUtil.convertFontSizeToPixels(laf, TIME_COLUMN_WIDTH_FS);
        typeColumnWidth = LAFUtil.convertFontSizeToPixels(laf, TYPE_COLUMN_WIDTH_FS);
        langColumnWidth = LAFUtil.convertFontSizeToPixels(laf, LANG_COLUMN_WIDTH_FS);
    }

}
