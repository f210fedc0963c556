package com.fenvetro.tos.ui.user.util.dde;

import com.fenvetro.ddelink.DDEManager;
import com.fenvetro.ddelink.DDEServer;
import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.rtd.RTDLinkExcelExporter;
import com.fenvetro.tos.ui.user.util.rtd.RtdServerManager;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComDataProvider implements PropertyListener, FullQuoteListener, ComDataManager {

    /**
     * Passed as the type argument to exportToClipboard; any other value makes it return without
     * exporting.
     */
    public static final int EXCEL_EXPORT_TYPE = 0;

    public static final int OPENOFFICE_EXPORT_TYPE = 1;

    private static final String SERVER_NAME =
        LocalizerHook.getString_u("userbase.util.dde.ComDataProvider.ServerName", "TOS");

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @NonNls
    private static final Logging log = Logging.getLogging(ComDataProvider.class);
    private static final char DECIMAL_SEPARATOR, GROUPING_SEPARATOR;

    private static final DateFormat LOCAL_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

    private static final String NO_PAGES_TO_EXPORT =
        LocalizerHook.getString_u("userbase.util.dde.ComDataProvider.NoPagesToExport", "No pages to export");

    private static final String PASTE_INSTRUCTION_MSG = LocalizerHook.getString_u(
        "userbase.util.dde.ComDataProvider.PasteInstructionMsg",
        "To paste the live data on this page into %1$s, open\n" +
                "%1$s and click on either menu \"Edit-Paste\" or keys \"Ctrl+V\".");
    private static final String MICROSOFT_EXCEL =
        LocalizerHook.getString_u("userbase.util.dde.ComDataProvider.MicrosoftExcel", "Microsoft Excel");

    private static final String OPEN_OFFICE_ORG_CALC = LocalizerHook.getString_u(
        "userbase.util.dde.ComDataProvider.OpenOfficeOrgCalc", "OpenOffice.org Calc");
    private static final String LIST_OF_AVAILABLE_FIELDS = LocalizerHook.getString_u(
        "userbase.util.dde.ComDataProvider.ListOfAvailableFields", "List of available fields:");

    private static final String HELP_TEXT;

    /**
     * Gives a changed column definition time to settle before every symbol is recomputed for it.
     */
    private static final long ON_UPDATE_COLUMN_DELAY_MS = 1500L;

    static {
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) NumberFormat.getNumberInstance()).
            getDecimalFormatSymbols();

        DECIMAL_SEPARATOR = decimalFormatSymbols.getDecimalSeparator();
        GROUPING_SEPARATOR = decimalFormatSymbols.getGroupingSeparator();
        HELP_TEXT = initHelpText();
    }

    private static final AtomicBoolean STARTED_FLAG = new AtomicBoolean();
    private static ComDataProvider provider;

    public static void start(ContextDescriptor cd) {
        // Only one provider may exist per process; a second call throws instead of replacing the
        // running one.
        if (!STARTED_FLAG.compareAndSet(false, true)) {
            throw new IllegalStateException("One instance already started!");
        }

        provider = new ComDataProvider(cd);
    }

    @Nullable
    public static TosAbstractEntityColumn<FullQuoteEntity> updateColumn
            (@NotNull TosAbstractEntityColumn<FullQuoteEntity> column) {

        // Returns null before start() and when not running on Windows, where no column mapper is
        // created.
        if (provider == null || provider.columnNameMapper == null) {
            return null;
        }

        TosAbstractEntityColumn<FullQuoteEntity> result = provider.columnNameMapper.updateColumn(column);

        // columnMappings is keyed by upper-cased topic, so only columns some client has subscribed
        // to are recomputed, on the UI thread after the delay.
        if (provider.columnMappings.containsKey(column.getName())) {
            provider.scheduler.schedule(() -> Threads.invokeLater(() -> provider.updateData(column)), ON_UPDATE_COLUMN_DELAY_MS, TimeUnit.MILLISECONDS);
        }

        return result;
    }

    private final ContextDescriptor cd;
    private final FullQuoteAgent agent;

    private final DDEServer ddeServer;
    private final RtdServerManager rtdManager;

    private final FullQuoteColumnNameMapper columnNameMapper;
    private final ConcurrentMap<String, FullQuoteEntity> fullQuoteEntities = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, ConcurrentMap<String, Object>> datas = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Set<String>> symbolMappings = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Set<String>> columnMappings = new ConcurrentHashMap<>();
    private boolean needResubscribe;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private ComDataProvider(ContextDescriptor cd) {
        this.cd = cd;

        // Both DDE and RTD run only on Windows. RTD starts even when DDE is missing, and
        // `available` becomes true only on this branch.
        if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.WINDOWS) {
            if (DDEManager.isDDEAvailable()) {
                ddeServer = new DDEServer();
                ddeServer.start();

                ddeServer.addServiceName(SERVER_NAME);

                DdeQuoteProcessor ddeQuoteProcessor = new DdeQuoteProcessor(this, ddeServer);
                ddeServer.addConnectionListener(ddeQuoteProcessor);
                ddeServer.addDataListener(ddeQuoteProcessor);

                // Each column the mapper registers is also announced as a DDE topic.
                columnNameMapper = new FullQuoteColumnNameMapper(columnName -> ddeServer.getMetaInfoManager().announceTopic(columnName));
                log.info("DDE started");
            } else {
                ddeServer = null;
                columnNameMapper = new FullQuoteColumnNameMapper(null);
                log.warn("DDE is not available");
            }

            agent = new FullQuoteAgent(cd);
            agent.setListener(this);

            cd.addListener(ServerTime.KEY, this);

            available = true;
            rtdManager = new RtdServerManager(this);

            log.info("RTD started");
        } else {
            agent = null;
            rtdManager = null;
            log.warn("RTD is not available");

            ddeServer = null;
            log.warn("DDE is not available");

            columnNameMapper = null;
        }
    }

    public static void exportToClipboard(Component owner, Exportable exportable, int type) {
        // Shows an error when there is nothing to export. An unknown type returns silently with no
        // message.
        if (!exportable.canExport()) {
            Dialogs.showError(owner, NO_PAGES_TO_EXPORT);
            return;
        }

        DDELinkExporter excelExporter;
        String applicationName;

        switch (type) {
            case EXCEL_EXPORT_TYPE:
                excelExporter = new RTDLinkExcelExporter(exportable.getTitle());
                applicationName = MICROSOFT_EXCEL;

                break;

            case OPENOFFICE_EXPORT_TYPE:
                excelExporter = new DDELinkOpenOfficeExporter(SERVER_NAME, exportable.getTitle());
                applicationName = OPEN_OFFICE_ORG_CALC;

                break;

            default: return;
        }

        exportable.exportTo(excelExporter);
        StringSelection transferable = new StringSelection(excelExporter.getText());

        try {
            log.debug("Copying text to clipboard: " + excelExporter.getText());
            log.debug("Supported data flavors:");

            for (DataFlavor df : transferable.getTransferDataFlavors()) {
                log.debug(df.toString());
            }

            log.debug("file.encoding = " + System.getProperty("file.encoding"));
            log.debug("system.encoding = " + System.getProperty("system.encoding"));
            // AWT throws IllegalStateException when the system clipboard is busy; the user then
            // gets only the look-and-feel error feedback.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
            Dialogs.showInfo(owner, String.format(PASTE_INSTRUCTION_MSG, applicationName));
        } catch (IllegalStateException ignore) {
            UIManager.getLookAndFeel().provideErrorFeedback(owner);
        }
    }

    private static boolean available;

    public static boolean isAvailable() {
        return available;
    }

    public static String getHelpText() {
        return HELP_TEXT;
    }

    @Override
    public boolean hasTopic(String topicName) {
        // A topic matches either as sent or in upper case.
        return topicName != null && (columnNameMapper.containsColumn(topicName) || columnNameMapper.containsColumn(convertToIgnoreCaseFormat(topicName)));
    }

    @Override
    public String getData(String topic, String item) {
        // Tries the exact topic and item first, then the upper-cased topic, then both upper-cased.
        // An N/A result also falls through to the next form.
        Object result = doGetData(topic, item);

        if (result == null || result.equals(Numeric.N_A)) {
            result = doGetData(convertToIgnoreCaseFormat(topic), item);
        }

        if (result == null || result.equals(Numeric.N_A)) {
            result = doGetData(convertToIgnoreCaseFormat(topic), convertToIgnoreCaseFormat(item));
        }

        if (result == null) {
            return Numeric.N_A;
        }

        String s = result.toString();

        // Clients get the bare number, for example "±0.05" is returned as "0.05".
        if (s.startsWith("±")) { // drop a leading plus-minus sign
            s = s.substring(1);
        }

        return s;
    }

    @Override
    public void subscribe(String topic, String item) {
        String canonizedColumn = convertToIgnoreCaseFormat(topic);
        // One upper-cased column can collect several client spellings, for example "last" and
        // "Last" under "LAST", so each one is advised on update.
        columnMappings.computeIfAbsent(canonizedColumn, s -> new CopyOnWriteArraySet<>()).add(topic);

        if (datas.containsKey(item)) {
            doSubscribe(item, canonizedColumn);
            return;
        }

        String canonizedSymbol = convertToIgnoreCaseFormat(item);

        if (datas.containsKey(canonizedSymbol)) {
            doSubscribe(canonizedSymbol, canonizedColumn);
            return;
        }

        // A new item is stored under its own name and its upper-case form, both mapping back to
        // the client's spelling. For "aapl": datas gets "aapl" and "AAPL", and both map to
        // {"aapl"}.
        datas.computeIfAbsent(item, s -> new ConcurrentHashMap<>());
        datas.computeIfAbsent(canonizedSymbol, s -> new ConcurrentHashMap<>());
        symbolMappings.computeIfAbsent(item, s -> new CopyOnWriteArraySet<>());
        symbolMappings.get(item).add(item);
        symbolMappings.computeIfAbsent(canonizedSymbol, s -> new CopyOnWriteArraySet<>()).add(item);
        // The quote agent is not changed here; it is resubscribed on the next server-time event,
        // so many subscribes share one setSubscription call.
        needResubscribe = true;

        doSubscribe(item, canonizedColumn);
        doSubscribe(canonizedSymbol, canonizedColumn);
    }

    @Override
    public void unsubscribe(String topic, String item) {
        // Clears every case combination that subscribe or getData could have used.
        doUnsubscribe(topic, item);

        doUnsubscribe(topic, convertToIgnoreCaseFormat(item));
        doUnsubscribe(convertToIgnoreCaseFormat(topic), item);
        doUnsubscribe(convertToIgnoreCaseFormat(topic), convertToIgnoreCaseFormat(item));
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only updates carry no data for clients.
        if (updateType.isVisual()) {
            return;
        }

        for (Map.Entry<String, FullQuote> entry : updates.entrySet()) {
            String symbol = entry.getKey();

            if (symbol != null && datas.containsKey(symbol)) {
                // Every mapped column is recomputed; updateData skips the ones nobody subscribed
                // to.
                for (TosAbstractEntityColumn<FullQuoteEntity> column : columnNameMapper.getColumns()) {
                    updateData(entry.getValue(), column);
                }
            }
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Resubscription runs at most once per server-time event and only after the subscribed
        // symbol set changed.
        if (key == ServerTime.KEY && needResubscribe) {
            needResubscribe = false;
            resubscribeAgent();
        }
    }

    private static String initHelpText() {
        StringBuilder sbHelp = new StringBuilder(LIST_OF_AVAILABLE_FIELDS);
        SortedMap<?, ?> map = new TreeMap<>(FullQuoteColumn.getColumns());

        map.values().forEach(value -> {
            // The help text lists only exportable columns, sorted by the keys of the column map.
            if (value instanceof FullQuoteColumn && (FullQuoteColumnNameMapper.isColumnExportable((FullQuoteColumn) value))) {
                sbHelp.append(LINE_SEPARATOR).append(((EntityColumn) value).getName());
            }
        });

        return sbHelp.toString();
    }

    private static String convertToIgnoreCaseFormat(String s) {
        return s.toUpperCase();
    }

    private static String replaceSeparators(String value) {
        // ignore non-numeric values
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);

            // Any character outside digits and . , % - + marks the value as text, which is
            // returned unchanged.
            if ((ch < '0' || ch > '9') && (ch != '.') && (ch != ',') && (ch != '%') && (ch != '-') && (ch != '+')) {
                return value;
            }
        }

        // With a decimal separator of ',' and a grouping separator of ' ', "1,234.5" becomes "1
        // 234,5".
        return value.replace(',', '\u0000').replace('.', DECIMAL_SEPARATOR).replace('\u0000', GROUPING_SEPARATOR);
    }

    private Object doGetData(String topic, String item) {
        Map<String, Object> map = datas.get(item);

        if (map == null) {
            return null;
        }

        return map.get(topic);
    }

    private void doSubscribe(String symbol, String columnName) {
        // Seeds N/A so isSubscribed sees the column at once, before the first real value arrives.
        datas.get(symbol).putIfAbsent(columnName, Numeric.N_A);

        // Takes the current quote right away on the UI thread so a new client does not wait for
        // the next market update.
        Threads.invokeLater(() -> updateData(agent.getFullQuote(symbol), columnNameMapper.getColumn(columnName)));
    }

    private void doUnsubscribe(String topic, String item) {
        Map<String, Object> map = datas.get(item);

        if (map == null) {
            return;
        }

        map.remove(topic);

        // Once the last column of a symbol is removed, the symbol is dropped and the agent is
        // resubscribed without it.
        if (map.isEmpty()) {
            datas.remove(item);
            needResubscribe = true;
        }
    }

    private void resubscribeAgent() {
        Set<FullQuote> fullQuotes = new HashSet<>();

        // The new subscription covers every stored key, both the client spellings and the
        // upper-cased ones. Symbols the agent rejects are left out.
        for (String symbol : datas.keySet()) {
            try {
                fullQuotes.add(agent.getFullQuote(symbol));
            } catch (IllegalArgumentException ignore) {
                // skip symbols the agent rejects
            }
        }

        agent.setSubscription(fullQuotes);
    }

    private void updateData(FullQuote fullQuote, TosEntityColumn<FullQuoteEntity> column) {
        if (fullQuote == null || column == null) {
            return;
        }

        String symbol = fullQuote.getSymbol();
        String columnName = column.getName();

        // The quote's symbol may be either stored spelling, so isSubscribed checks its mapped
        // client symbols as well.
        if (symbol == null || !isSubscribed(symbol, columnName)) {
            return;
        }

        // one entity per symbol is reused for every update
        fullQuoteEntities.computeIfAbsent(symbol, s -> new FullQuoteEntity(fullQuote));

        FullQuoteEntity entity = fullQuoteEntities.get(symbol);
        entity.setFullQuote(fullQuote);

        Object data = null;

        try {
            // If the column fails to compute, the value stays null and is published as N/A. With
            // assertions enabled the failure stops here.
            data = column.getValueAt(cd, entity, 0);
        } catch (RuntimeException ignore) {
            assert false;
        }

        setDdeData(symbol, column.getName(), data);
        // rtdManager exists whenever this runs, because the agent that delivers quotes is created
        // only on Windows together with it.
        rtdManager.postUpdate(column.getName(), symbol, data);
    }

    private void updateData(@NotNull TosEntityColumn<FullQuoteEntity> column){
        // Covers both the client spellings and the upper-cased keys of every subscribed symbol.
        symbolMappings.keySet().forEach(symbol -> {
            try {
                updateData(agent.getFullQuote(symbol), column);
            } catch (IllegalArgumentException ignore) {
                // skip symbols the agent rejects
            }
        });
    }

    private boolean isSubscribed(String symbol, String columnName) {
        // quickest check
        ConcurrentMap<String, Object> dataByTosColumnName = datas.get(symbol);

        if (dataByTosColumnName != null && dataByTosColumnName.containsKey(columnName)) {
            return true;
        }

        Set<String> ddeSymbols = symbolMappings.get(symbol);

        if (ddeSymbols == null) {
            return false;
        }

        // check all possible symbols
        for (String ddeSymbol : ddeSymbols) {
            ConcurrentMap<String, Object> dataByDdeSymbol = datas.get(ddeSymbol);

            if (dataByDdeSymbol != null && dataByDdeSymbol.containsKey(columnName)) {
                return true;
            }
        }

        return false;
    }

    private void setDdeData(String symbol, String column, Object data) {
        boolean needReplace = true;

        // N/A and date-styled values skip separator localization. Dates must be Numbers holding
        // epoch milliseconds and are shown in the medium local date format.
        if (data == null) {
            data = Numeric.N_A;
            needReplace = false;
        } else if (data instanceof FormattedValue && ((FormattedValue) data).getDateStyle() != null) {
            data = LOCAL_FORMAT.format(new Date(((Number) data).longValue()));
            needReplace = false;
        }

        String newValue = needReplace ? replaceSeparators(String.valueOf(data)) : String.valueOf(data);

        // The stored value becomes the localized string unless TosMath.equals considers it equal
        // to the original value.
        if (!TosMath.equals(data, newValue)) {
            data = newValue;
        }

        if (!datas.containsKey(symbol)) {
            datas.computeIfAbsent(symbol, s -> new ConcurrentHashMap<>());
        }

        datas.get(symbol).put(column, data);

        if (ddeServer != null) {
            // Each client spelling of the symbol is advised under each client spelling of the
            // column, so every link the client opened refreshes.
            for (String clientSymbol : symbolMappings.get(symbol)) {
                Set<String> columns = columnMappings.get(column);

                if (columns != null) {
                    for (String clientColumn : columns) {
                        ddeServer.postAdvise(clientColumn, clientSymbol);
                    }
                }
            }
        }
    }
}
