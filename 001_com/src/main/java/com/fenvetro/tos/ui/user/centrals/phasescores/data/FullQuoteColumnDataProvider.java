/*
 * Supplies every datapoint backed by a full-quote table column by reading cell values from
 * full-quote entities kept for the subscribed symbols. Values are refreshed in three ways: when
 * the entity list reports changed entities, when a thinkscript result arrives for a subscription
 * string, and when the subscription is set. Thinkscript columns need their own subscription
 * strings, which updateThinkscriptSubscription rebuilds from the current subscription map.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.thinkscript.CustomQuoteUpdateHandler;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkScriptColumnsHelper;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FullQuoteColumnDataProvider extends AbstractPhaseScoresDataProvider {

    public static final Set<PhaseScoresDatapoint> PROVIDED_DATAPOINTS =
        PhaseScoresDatapoint.values().stream()
        .filter(PhaseScoresDatapoint::isFullQuoteColumnBased)
        .collect(Collectors.toSet());

    private final SimpleFullQuoteEntityAgent fqEntityAgent =
        new SimpleFullQuoteEntityAgent(cd, null);
    private final ScriptCalculatorAgent thinkScriptAgent;

    public FullQuoteColumnDataProvider(ContextDescriptor parentCd) {
        super(parentCd);
        EntityList<FullQuoteEntity> entityList = fqEntityAgent.getEntityList();
        entityList.addEntityListListener((list, changedEntities) -> {
            // A null set of changed entities is ignored, so only explicitly listed entities are
            // refreshed.
            if (changedEntities == null)
                return;
            changedEntities.forEach(this::entityChanged);
        });
        thinkScriptAgent = new ScriptCalculatorAgent(cd);
        // The delivered value is not used: the cell is read again through its column in
        // setValueFromEntity.
        thinkScriptAgent.setListener((subscriptionString, value) -> scriptValueChanged(subscriptionString));
        // updateThinkscriptSubscription is passed in as the handler's callback so the thinkscript
        // subscription strings can be rebuilt; the second action does nothing.
        new CustomQuoteUpdateHandler().install(
            cd,
            this::updateThinkscriptSubscription,
            () -> {}
        );
    }

    private void entityChanged(FullQuoteEntity entity) {
        // Only datapoints whose symbol set holds this entity's symbol are refreshed.
        for (PhaseScoresDatapoint datapoint : subscription.keySet()) {
            if (subscriptionContains(entity.getSymbol(), datapoint)) {
                setValueFromEntity(entity, datapoint);
            }
        }
    }

    private void scriptValueChanged(String subscriptionSymbol) {
        subscription.forEach((datapoint, symbols) -> {
            TosEntityColumn<FullQuoteEntity> column = datapoint.getFullQuoteColumn();
            if (ThinkScriptColumnsHelper.isThinkscript(column)) {
                for (FullQuoteEntity entity : fqEntityAgent.getEntityList()) {
                    String symbol = entity.getSymbol();
                    if (subscriptionContains(symbol, datapoint)) {
                        // Only entities whose own subscription string for this column equals the
                        // one that changed are refreshed, so one script result does not rewrite
                        // unrelated cells.
                        if (subscriptionSymbol.equals(ThinkScriptColumnsHelper.getSubscriptionString(cd, column, symbol)))
                            setValueFromEntity(entity, datapoint);
                    }
                }
            }
        });
    }

    private void setValueFromEntity(FullQuoteEntity entity, PhaseScoresDatapoint datapoint) {
        String symbol = entity.getSymbol();
        // Reads the column's value for the entity at row 0.
        Object value = datapoint.getFullQuoteColumn().getValueAt(cd, entity, 0);
        // A missing cell becomes N_A, and a value whose type PhaseScoresDataValue cannot handle
        // becomes the text "not supported", so the calculator's type switch never sees an unknown
        // type.
        if (value == null)
            setValue(symbol, datapoint, Numeric.N_A);
        else if (PhaseScoresDataValue.Type.fromValue(value) == null)
            setValue(symbol, datapoint, "not supported");
        else
            setValue(symbol, datapoint, value);
    }

    @Override
    public Set<PhaseScoresDatapoint> getProvidedDatapoints() {
        return PROVIDED_DATAPOINTS;
    }

    @Override
    public void setSubscription(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        if (this.subscription.equals(subscription))
            return;

        // The field must be assigned before the calls below, because updateThinkscriptSubscription
        // and entityChanged read this.subscription.
        this.subscription = subscription;

        // Symbols are gathered across all datapoints in the map.
        Set<String> allSymbols = subscription
            .values()
            .stream()
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
        fqEntityAgent.setSymbols(allSymbols);

        updateThinkscriptSubscription();

        fqEntityAgent
            .getEntityList()
            .forEach(this::entityChanged); // update values
    }

    private void updateThinkscriptSubscription() {
        Set<String> thinkScriptSubscription = new HashSet<>();
        subscription.forEach((datapoint, symbols) -> {
            TosEntityColumn<FullQuoteEntity> column = datapoint.getFullQuoteColumn();
            if (ThinkScriptColumnsHelper.isThinkscript(column)) {
                for (String symbol : symbols) {
                    String subscriptionString = ThinkScriptColumnsHelper.getSubscriptionString(cd, column, symbol);
                    // A null subscription string is skipped, and the set removes duplicates shared
                    // by several datapoints.
                    if (subscriptionString != null)
                        thinkScriptSubscription.add(subscriptionString);
                }
            }
        });
        thinkScriptAgent.setSubscription(thinkScriptSubscription);
    }

}
