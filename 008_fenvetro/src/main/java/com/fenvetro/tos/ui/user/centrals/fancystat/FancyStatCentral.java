/*
 * Subscribes to one scan formula of the fancy-stat watch list type and turns each scan result into
 * statistics by category. Ticker data is visited for scan records. Each result's symbols are
 * parsed as category id and value pairs and stored in one shared EnumMap. After each result, every
 * attached agent receives the same read-only view of that map, and getStatistics returns the same
 * view.
 */
package com.fenvetro.tos.ui.user.centrals.fancystat;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.StatisticsCategory;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.FormulaModel;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class FancyStatCentral extends BaseCentral<FancyStatAgent> implements TickerDataListener {
    @NonNls
    private static final Logging log = Logging.getLogging(FancyStatCentral.class);

    static final PropertyKey<FancyStatCentral> KEY = new AlwaysFirePropertyKey<>(false);

    private final QDCentralAgent qdAgent = new QDCentralAgent(cd);

    private final Map<StatisticsCategory, String> statistics = new EnumMap<>(StatisticsCategory.class);
    /**
     * Read-only view over statistics that is handed to agents and callers; it reflects every later
     * put, so holders see updates without getting a new map.
     */
    private final Map<StatisticsCategory, String> safeStatistics = Collections.unmodifiableMap(statistics);

    public FancyStatCentral(ContextDescriptor cd) {
        super(cd, KEY);

        qdAgent.setTickerListener(this);
    }

    @Override
    protected void resubscribeNow() {
        // The subscription does not depend on agent state: each call sends the same one-element
        // set holding the built formula.
        qdAgent.setTickerSubscription(ScanRecord.getInstance(), Collections.singleton(buildFormula()));
    }

    private static String buildFormula() {
        FormulaModel model = new FormulaModel(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        return FormulaParser.buildFormula(WatchList.Type.FANCY_STAT, model);
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        new RecordVisitor() {
            @Override
            public void visitScanRecord(ScanRecord rec, RecordCursor cur) {
                Object value = rec.getScan(cur);
                statisticsUpdated((WatchListResult)value);
            }
        }.processData(provider);
    }

    private void statisticsUpdated(WatchListResult result) {
        // Each symbol is expected in the form "<category id>:<value>"
        for (String symbol : result.getSymbols()) {
            boolean done = false;
            int pos = symbol.indexOf(':');
            if (pos != -1) try {
                String id = symbol.substring(0, pos);
                // For "7:12.5" the id is "7" and the value is "12.5"; for "7:" the value is empty.
                // Either value is stored only if category 7 exists.
                String value = pos < symbol.length() - 1 ? symbol.substring(pos + 1) : "";
                StatisticsCategory category = StatisticsCategory.findById(Integer.parseInt(id));
                if (category != null) {
                    statistics.put(category, value);
                    done = true;
                }
            } catch (NumberFormatException e) {
                // ignore - symbol is not statistics category
            }
            // Symbols with no colon, a non-numeric id, or an unknown category id are logged and
            // skipped, and the stored entries for other categories stay as they were.
            if (!done) {
                log.error("Cannot parse symbol [" + symbol + "]");
            }
        }
        // Agents are notified once per scan result, even when no symbol in it was parsed.
        for (FancyStatAgent agent : agents) {
            agent.fireStatisticsUpdated(safeStatistics);
        }
    }

    public Map<StatisticsCategory, String> getStatistics() {
        return safeStatistics;
    }

}
