/*
 * Shows the message center's messages in a sortable table with per-message row heights, unread-row
 * highlighting, print/export and a mark-all-read action. The constructor builds the model and
 * table, then registers for MessageCenter.KEY; propertyFired moves the MessageListener
 * registration to the current center and loads its messages through setData. newMessageAdded only
 * records the newest message, and the next setData scrolls to it once. Row heights are cached per
 * message in rowHeightCache and recomputed after sorting, column width or displayed text changes.
 * The panel also registers itself with the view tracker and its detached frame with
 * MessageCenterFrameNotifier.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.DefaultColumnList;
import com.fenvetro.nodetable.DefaultSortingModel;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SingleEntityFilter;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.TableColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.tables.ActiveComponentTable;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.jetbrains.annotations.NonNls;

/**
 * A component presenting messages from the {@link com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter}.
 */
public class MessageCenterPanel extends CustomPanel implements PropertyListener, MessageCenter.MessageListener, Exportable, TableColumnModelListener {

    private static final String MARK_ALL_READ_ACTION_NAME = LocalizerHook.getString_u(
        "userbase.tface.mcenter.MessageCenterPanel.MarkAllReadActionName",
        "Mark All Read"
    );

    private static final FixedResourceGetter<LayoutSizeScheme> LAYOUT_SIZE_SCHEME_GETTER = new FixedResourceGetter<>(
        new LayoutSizeSchemeImpl(
            new FontSizeDimension(28f, 30f)
        )
    );

    /**
     * Both colors are read through suppliers from the look and feel that is passed in, so they
     * follow that look and feel's table background and palette.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
        laf -> new ComponentColorSchemeImpl(
            () -> laf.getColorScheme().getTableColorScheme().getBackgroundColor(),
            () -> laf.getColorPalette().getTransparent()
        )
    );

    /**
     * Used by getRowColor for unread urgent rows; other unread rows get UNREAD_BACKGROUND, and
     * read rows keep the table's normal row color.
     */
    private static final ResourceGetter<Color> URGENT_UNREAD_BACKGOUND = new SimpleColorGetter(ColorKey.D_160, ColorKey.B_237);
    private static final ResourceGetter<Color> UNREAD_BACKGROUND = new SimpleOpacityColorGetter(ColorKey.D_111, 0.22f, ColorKey.B_240, 0.1f);

    /**
     * The single %s is filled by getTitle with the formatted current trading time.
     */
    public static final String MESSAGE_CENTER_ON_DATE = LocalizerHook.getString_u(
        "userbase.tface.mcenter.MessageCenterPanel.MessageCenterOn",
        "Message Center on %s"
    );

    // sorting by time asc by default
    private static final InfoLineEntityColumn SORTING_COLUMN = InfoLineEntityColumn.TIME;
    private static final SortingMode SORTING_MODE = SortingMode.ASC;

    private final ContextDescriptor cd;

    private final TosNodeTable<MessageInfoLine> table;
    private final MessageTextManager messageManager;
    /**
     * Replaced in propertyFired; stays null until MessageCenter.KEY yields a value, and while null
     * no messages are loaded.
     */
    private MessageCenter mc;
    /** Message to scroll to on the next data update */
    private MessageInfoLine lastMessage;

    /**
     * Keyed by message rather than by row, so heights survive re-sorting and data reloads. Entries
     * for messages no longer shown stay until updateRowHeights clears the map.
     */
    private final Map<MessageInfoLine, Integer> rowHeightCache = new HashMap<>();

    public MessageCenterPanel(ContextDescriptor cd) {
        this.cd = cd;

        setLayout(new BorderLayout());

        ColumnList columnList = new DefaultColumnList(
            InfoLineEntityColumn.TYPE,
            InfoLineEntityColumn.MESSAGE,
            InfoLineEntityColumn.TIME,
            InfoLineEntityColumn.LANG);

        TosNodeTableModel<MessageInfoLine> model = new TosNodeTableModel<MessageInfoLine>(
            cd, null, columnList) {
            // Sorting moves rows to new indexes, so every row's height is set again.
            @Override
            public void sortingChanged(SortingModel<MessageInfoLine> aModel) {
                super.sortingChanged(aModel);
                // rows changed their places, so their heights are recomputed
                updateRowHeights(true);
            }
        };

        messageManager = MessageTextManager.install(cd);

        model.setSortingModel(new DefaultSortingModel<MessageInfoLine>());

        table = UIName.set(new ActiveComponentTable<MessageInfoLine>(cd, null, model)
        {
            @Override
            protected void onMouseClicked(MessageInfoLine entity, EntityColumn<MessageInfoLine> column)
            {
                // The clicked message is marked read, then every non-urgent message is too. An
                // urgent message therefore stays unread until its own row is clicked.
                super.onMouseClicked(entity, column);
                MessageCenter.lookup(cd).markAsRead(entity);
                MessageCenter.lookup(cd).markNonUrgentAsRead();
                // A click on the LANG column switches the message between its texts unless
                // onlyOriginalText reports there is only one. The new text can need a different
                // height, so the cache is cleared and all heights are recomputed.
                if (column == InfoLineEntityColumn.LANG && entity != null && !MessageTextManager.onlyOriginalText(entity)) {
                    messageManager.toggleText(entity);
                    updateRowHeights(true);
                }
            }

            @Override
            protected EntityColumn<MessageInfoLine> getDefaultSortingColumn() {
                return MessageCenterPanel.SORTING_COLUMN;
            }

            @Override
            protected SortingMode getDefaultSortingMode() {
                return MessageCenterPanel.SORTING_MODE;
            }

            // Cells count as hoverable only for messages that have an original body, and only
            // where the base table also allows hovering.
            @Override
            public boolean isCellHoverable(int row, int column) {
                MessageInfoLine entity = getEntity(row);
                return entity != null && entity.hasOriginalBody() && super.isCellHoverable(row, column);
            }
        }, "MessageCenterPanel.1");
        // The row-color lookup needs the table to find each row's message, so the scheme is set
        // after the table exists.
        table.setColorSchemeGetter(getTableColorSchemeGetter(table));

        // Applies the default ascending sort by time at once, matching getDefaultSortingColumn and
        // getDefaultSortingMode.
        table.getSortingModel().setSorting(SORTING_COLUMN, SORTING_MODE);

        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Column width changes reach columnMarginChanged through this listener, and row heights
        // are recomputed there.
        table.getColumnModel().addColumnModelListener(this);

        // With no horizontal scrollbar, the columns must share the viewport width.
        JScrollPane scrollPane = UIName.set(new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "MessageCenterPanel.2");
        scrollPane.setColumnHeaderView(table.getTableHeader());

        add(scrollPane, BorderLayout.CENTER);

        setColorSchemeGetter(COLOR_SCHEME_GETTER);

        setLayoutSizeSchemeGetter(LAYOUT_SIZE_SCHEME_GETTER);

        // Once this listener fires, propertyFired picks up the current MessageCenter and loads its
        // messages.
        cd.addAndFireListener(MessageCenter.KEY, this);

        MessageCenterViewTracker tracker = MessageCenterViewTracker.lookup(cd);
        // A tracker may not be bound in this context, so registration is skipped when the lookup
        // returns null.
        if (tracker != null) {
            tracker.registerMessageCenterView(this);
        }
        // Nothing happens when no notifier is bound to cd or the frame lookup gives null. A frame
        // already registered is not added twice, because the notifier keeps frames in a set.
        MessageCenterFrameNotifier.registerMessageCenterFrame(cd, DetachedFrame.lookup(cd));
    }

    private void setData(Collection<MessageInfoLine> messages) {
        // Drops the text manager's state for messages no longer present, before the table shows
        // the new list.
        messageManager.retainAll(messages);
        table.getModel().setEntityList(new ArrayEntityList<>(messages));
        table.notifyRowInsertsForDynamicRowWidthTables();
        // Passing false keeps cached heights for messages that are still shown, so only new
        // messages are measured.
        updateRowHeights(false);
        // lastMessage is cleared whether or not its row is found, so each new message triggers at
        // most one scroll.
        if (lastMessage != null) {
            int row = table.getModel().findRow(new SingleEntityFilter<MessageInfoLine>(lastMessage));
            if (row >= 0) {
                table.scrollRectToVisible(table.getBounds(row, 0, 0));
            }
            lastMessage = null;
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Other keys are ignored. The listener moves only when the center instance changes, yet
        // the data is reloaded on every firing while a center exists.
        if (key == MessageCenter.KEY) {
            MessageCenter newMc = MessageCenter.KEY.getValue(cd);
            if (mc != newMc) {
                if (mc != null)
                    mc.removeMessageListener(this);
                mc = newMc;
                if (mc != null)
                    mc.addMessageListener(this);
            }
            if (mc != null)
                setData(mc.getMessages());
        }
    }

    @Override
    public void newMessageAdded(MessageInfoLine message) {
        // The table is not touched here; the message is shown and scrolled to on the next setData.
        lastMessage = message;
    }

    public List<Action> getMenuActions() {
        List<Action> actions = new ArrayList<Action>(new PrintExport(cd, this, this).getMenuActions());
        // The action looks up the MessageCenter when clicked, so it acts on whichever center is
        // bound to cd at that time.
        actions.add(new AbstractAction(MARK_ALL_READ_ACTION_NAME) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MessageCenter.lookup(cd).markAllAsRead();
            }
        });
        return actions;
    }

    private void updateRowHeights(boolean recalculateAll) {
        // Besides a full recalculation, the cache is cleared once stale entries pile up. For
        // example, with 10 rows, 21 cached entries clear the map, while 20 are kept.
        if (recalculateAll || rowHeightCache.size() > 2 * table.getRowCount()) {
            rowHeightCache.clear();
        }
        for (int row = 0; row < table.getRowCount(); ++row) {
            table.setRowHeight(row, getRowHeight(row));
        }
    }

    /**
     * Looks up the cached height for the row's message. On a miss it computes the preferred height
     * for that row and stores it.
     */
    private int getRowHeight(int row) {
        MessageInfoLine message = table.getEntity(row);
        Integer rowHeight = rowHeightCache.get(message);
        if (rowHeight == null) {
            rowHeight = table.computePreferredRowHeight(row);
            rowHeightCache.put(message, rowHeight);
        }
        return rowHeight;
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {}

    @Override
    public void columnRemoved(TableColumnModelEvent e) {}

    @Override
    public void columnMoved(TableColumnModelEvent e) {}

    /**
     * A width change can alter how much height each message needs, so every row is measured again.
     */
    @Override
    public void columnMarginChanged(ChangeEvent e) {
        updateRowHeights(true);
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {}

    @Override
    public String getTitle() {
        return String.format(MESSAGE_CENTER_ON_DATE, CommonFormatters.formatDateTime(TradingTime.getMillis()));
    }

    @Override
    @NonNls public String getFileNameSuffix() {
        return "MessageCenter";
    }

    @Override
    public long getFileTimestamp() {
        // Uses the system clock, while getTitle uses TradingTime.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        EntityExporter.exportTable("", table, exporter);
    }

    @Override
    public boolean canExport() {
        // Export is offered only while at least one message row is shown.
        return table.getRowCount() > 0;
    }

    /**
     * Row color is chosen per row. An unread urgent message gets the urgent color, any other
     * unread message gets the unread color, and all other rows use the base scheme's row color.
     */
    private static ResourceGetter<TableColorScheme> getTableColorSchemeGetter(CdNodeTable<MessageInfoLine> table) {
        return new SingleResourceGetter<>(
            laf -> new TableColorSchemeAdapter(laf.getColorScheme().getTableColorScheme()) {
                @Override
                public Color getRowColor(int row) {
                    MessageInfoLine entity = table.getEntity(row);
                    if (InfoLineEntityColumn.isUnread(table.getContextDescriptor(), entity)) {
                        return LAFUtil.resolve(laf, InfoLineEntityColumn.isUrgent(entity) ?
                            URGENT_UNREAD_BACKGOUND : UNREAD_BACKGROUND
                        );
                    }
                    return super.getRowColor(row);
                }
            }
        );
    }

}
