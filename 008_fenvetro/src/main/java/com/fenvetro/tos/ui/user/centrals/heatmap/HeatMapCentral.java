/*
 * Keeps one ticker subscription for each watch-list id that any agent asks for, decodes the
 * heat-map records that arrive, caches the latest list per id and passes it on. Outbound,
 * resubscribeNow joins all agent subscriptions into one id set, turns each id into a formula and
 * hands those formulas to the QD agent. Inbound, tickerDataAvailable decodes each HeatMapRecord,
 * and processHeatMapResult parses the record's formula back into an id. It stores the list under
 * that id and notifies the agents subscribed to it. The formula string is the only link between a
 * subscription and the records it returns.
 */
package com.fenvetro.tos.ui.user.centrals.heatmap;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.HeatMapRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.FormulaModel;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.util.HeatMapMessage;
import com.fenvetro.tos.util.HeatMapMessageIO;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class HeatMapCentral extends BaseCentral<HeatMapAgent> implements TickerDataListener {
    @NonNls
    private static final Logging log = Logging.getLogging(HeatMapCentral.class);

    static {
        // Debug output is off from class load, so the record summary in processHeatMapResult is
        // built only if debug is turned back on.
        log.configureDebugEnabled(false);
    }

    public static final PropertyKey<HeatMapCentral> KEY =
        new PropertyKey<>(false);

    /**
     * Source of the ticker data; the constructor registers this central as its ticker listener.
     */
    private final QDCentralAgent qdAgent = new QDCentralAgent(cd);
    /**
     * Latest decoded list per watch-list id. Each update replaces the list for its id, and each
     * resubscribe drops ids that are no longer wanted.
     */
    private final Map<Integer, List<HeatMapMessage>> heatMapRecords = new HashMap<>();

    public HeatMapCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent.setTickerListener(this);
    }

    @Override
    protected void resubscribeNow() {
        // Ids shared by several agents merge into one formula. For example, agents with {1, 2} and
        // {2, 3} give formulas for 1, 2 and 3.
        Set<Integer> watchListIds = new HashSet<>();
        for (HeatMapAgent agent : agents) {
            watchListIds.addAll(agent.getSubscription());
        }

        Set<String> subscription = watchListIds.stream().map(HeatMapCentral::buildFormula).collect(Collectors.toSet());
        qdAgent.setTickerSubscription(HeatMapRecord.getInstance(), subscription);

        // Cached lists for ids that no agent subscribes to any more are dropped, so getRecords
        // returns an empty list for them.
        heatMapRecords.keySet().retainAll(watchListIds);
    }

    /**
     * Wraps the id as the only symbol of one symbol-list section, and leaves the other model lists
     * empty. processHeatMapResult depends on this layout, since it reads the id back as the first
     * symbol of the first non-empty section.
     */
    private static String buildFormula(int watchListId) {
        List<String> idList = Collections.singletonList(String.valueOf(watchListId));

        WatchSectionContainer sectionContainer = WatchSectionContainer.createSymbolListSection(idList);
        List<WatchSectionContainer> watchSections = Collections.singletonList(sectionContainer);

        FormulaModel model = new FormulaModel(watchSections, Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList());
        return FormulaParser.buildFormula(WatchList.Type.HEAT_MAP, model);
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        new RecordVisitor() {
            @Override
            public void visitHeatMapRecord(HeatMapRecord rec, RecordCursor cur) {
                // The raw field is cast to bytes for HeatMapMessageIO. The decoded symbol is the
                // formula this central subscribed with.
                byte[] value = (byte[]) rec.getRawHeatMap(cur);
                String formula = cur.getDecodedSymbol();

                List<HeatMapMessage> records = HeatMapMessageIO.decode(value);
                processHeatMapResult(formula, records);
            }
        }.processData(provider);
    }

    private void processHeatMapResult(String formula, List<HeatMapMessage> records) {
        FormulaModel model = FormulaParser.parseFormula(formula);
        // Zero marks "no id found", so an id of 0 is rejected just like a missing or unparsable
        // one.
        int watchListId = 0;
        // the id is the first symbol of the first non-empty section
        for (WatchSectionContainer section : model.getWatchSections()) {
            Iterator<String> it = section.getSymbols().iterator();
            if (!it.hasNext()) {
                continue;
            }
            try {
                // A symbol such as "abc" throws NumberFormatException, which leaves the id at 0
                // and leads to the warning below.
                watchListId = Integer.parseInt(it.next());
            } catch (NumberFormatException ignored) {
            }
            // Stops after the first non-empty section, even when its symbol did not parse, so
            // later sections are never tried.
            break;
        }

        if (watchListId == 0) {
            log.warn("Incorrect WatchListResult, no id");
            return;
        }

        if (log.debugEnabled()) {
            // The summary is logged only when the watch list is found for this context.
            WatchList watchList = WatchListAgent.getWatchList(cd, watchListId);
            if (watchList != null) {
                @NonNls StringBuilder sb = new StringBuilder("received records for " + watchList.getName() + ": ");
                for (HeatMapMessage record : records) {
                    sb.append("\n\t");
                    sb.append(record.getSymbol());
                    sb.append(" last=").append(record.getLast());
                    sb.append(" shares=").append(record.getShares());
                }
                log.debug(sb.toString());
            }
        }

        // Stored even if no agent subscribes to this id right now; the next resubscribe prunes it.
        heatMapRecords.put(watchListId, records);

        for (HeatMapAgent agent : agents) {
            // Only agents whose subscription contains this id are notified.
            if (agent.getSubscription().contains(watchListId)) {
                agent.fireRecordsUpdated(watchListId, records);
            }
        }
    }

    public List<HeatMapMessage> getRecords(int watchListId) {
        // Never returns null.
        List<HeatMapMessage> records = heatMapRecords.get(watchListId);
        return records != null ? records : Collections.emptyList();
    }
}
