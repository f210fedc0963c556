/*
 * Builds and maintains the Margin Groups table rows from explain-margin entities and redraws them
 * when live data changes. The constructor registers with a new EprAgent, then expands each
 * position's margining into margin groups, one row per group. Each row carries the position's pnr
 * and an epr supplier. subscribe must be called after construction to start quote updates for the
 * leg symbols. Both epr changes and non-visual quote updates fire a whole-list change, so the
 * table reads the rows again.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.AbstractMarginEntity;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.epr.EprAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Model for Margin Groups Table.
 */
@NonNls
public class MarginGroupsModel implements EprAgent.Listener, FullQuoteListener {
    private final ContextDescriptor cd;
    private final EprAgent eprAgent;
    private final ArrayEntityList<MarginGroupTableEntity> entities;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Constructor.
     *
     * @param entities the list of {@link ExplainMarginEntity}
     * @param cd       context descriptor
     */
    public MarginGroupsModel(@NotNull ContextDescriptor cd, @NotNull Collection<ExplainMarginEntity> entities) {
        this.cd = cd;
        this.eprAgent = new EprAgent(cd);
        // Epr changes reach valuesChanged, which redraws rows whose suppliers read from this
        // agent.
        eprAgent.addListener(this);
        this.coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        this.entities = buildExplainMarginEntityList(entities);
    }

    @Override
    public void valuesChanged() {
        // Rows fetch their epr only when read, so firing a change event is enough to show new
        // values.
        entities.fireEntityListChanged(null);
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Updates whose type reports isVisual are ignored, and any other update redraws every row.
        if (updateType.isVisual()) {
            return;
        }
        entities.fireEntityListChanged(null);
    }

    @NotNull
    public ArrayEntityList<MarginGroupTableEntity> getEntities() {
        return entities;
    }

    /**
     * Subscribes to quotes of all legs to update the table.
     */
    public void subscribe() {
        // Symbols are collected per leg without removing duplicates, so a symbol shared by several
        // legs or rows appears more than once.
        Collection<String> subscription = new ArrayList<>();
        for (MarginGroupTableEntity mge : entities) {
            for (int i = 0; i < mge.getLegsCount(); i++) {
                Instrument instrument = mge.getLeg(i).getInstrument();
                subscription.add(instrument.getSymbol());
            }
        }
        // A new agent is created on each call and held only in this local variable, with this
        // model as its listener.
        FullQuoteAgent fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setSubscription(subscription);
        fullQuoteAgent.setListener(this);
    }

    /**
     * Get pnr and epr for requested Margin Groups data and form a list of {@link MarginGroupTableEntity}.
     *
     * @param entities Explain Margining entities
     * @return array table entities
     */
    @NotNull
    private ArrayEntityList<MarginGroupTableEntity> buildExplainMarginEntityList(
            @NotNull Collection<ExplainMarginEntity> entities) {
        List<MarginGroupTableEntity> result = new ArrayList<>();

        for (ExplainMarginEntity entity : entities) {
            final PositionMargining pm = entity.getPositionMargining();
            // One position can yield several margin groups. Each group becomes its own row, built
            // from the position's result, the global timing context and the shared coerced-strike
            // calculator.
            for (final AbstractMarginEntity e : MarginingHelper.computeMarginGroupingList(pm.getResult(), pm, pm,
                    GlobalTimingConfigurationProperty.getTimingContext(cd), coercedStrikeCalculator)) {
                // Every row of a position takes its epr from the position's first marginable
                // instrument, whatever legs the group holds.
                final Instrument instrument = pm.getMarginableInstrument(0);
                // Each row gets its own holder. After the first read, an EMPTY_EPR from the agent
                // returns that row's previous value instead of blanking it.
                final PreviousEprValueHolder rowEprValueHolder = new PreviousEprValueHolder();
                // getPnr is called once for each row, so several rows from the same position each
                // compute their own pnr.
                result.add(new MarginGroupTableEntity(e,
                        pm.getPnr(coercedStrikeCalculator, true),
                        () -> rowEprValueHolder.updateAndGet(eprAgent.getActualEpr(instrument))));
            }
        }
        return new ArrayEntityList<>(result);
    }
}
