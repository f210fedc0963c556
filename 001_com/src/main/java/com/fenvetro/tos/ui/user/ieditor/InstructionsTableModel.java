/*
 * Table model behind the instructions editor: each row is a ConditionEntity made from a clone of
 * one input condition, plus, when editable, a trailing blank entity where a new condition is
 * typed. After a cell edit goes through OrderConditionEditingModel, replaceEntity removes rows
 * left with no condition and no text, appends a new blank row when the blank one was filled, and
 * resubscribes an InstrumentAgent to every row's symbol. Events from that agent clear unknown
 * symbols or re-resolve symbols whose instrument arrived. getConditions returns clones of the
 * complete rows only.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.FutureUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for {@link InstructionsEditorPanel}.
 */
public class InstructionsTableModel extends AbstractTableModel implements InstrumentListener {
    /**
     * These are column indexes, not display order: details sits at 2, between method and operator,
     * matching the unnamed third entry of COL_NAMES.
     */
    public static final int COL_SYMBOL = 0;
    public static final int COL_METHOD = 1;
    public static final int COL_OPERATOR = 3;
    public static final int COL_THRESHOLD = 4;
    public static final int COL_DETAILS = 2;

    public static final String METHOD = LocalizerHook.getString_u("userbase.ieditor.InstructionsTableModel.Method", "Method");
    public static final String TRIGGER = LocalizerHook.getString_u("userbase.ieditor.InstructionsTableModel.Trigger", "Trigger");
    public static final String THRESHOLD = LocalizerHook.getString_u("userbase.ieditor.InstructionsTableModel.Threshold", "Threshold");

    public static final String[] COL_NAMES = {
            Labels.SYMBOL,
            METHOD,
            "",
            TRIGGER,
            THRESHOLD
    };

    /**
     * When editable, the last element is normally the blank entity used to type a new condition.
     */
    private final List<ConditionEntity> entities;
    private final boolean editable;
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;

    public InstructionsTableModel(ContextDescriptor cd, List<OrderCondition> conditions, boolean editable) {
        this.cd = cd;
        this.instrumentAgent = new InstrumentAgent(cd);
        this.editable = editable;
        entities = new ArrayList<>();
        // Each entity gets condition.clone() rather than the caller's object.
        for (OrderCondition condition : conditions)
            entities.add(new ConditionEntity(condition.clone()));
        if (editable)
            entities.add(new ConditionEntity(null)); // add dummy null entity for editing purposes
        instrumentAgent.setListener(this);
        fireTableDataChanged();
    }

    public ConditionEntity getEntity(int index) {
        return entities.get(index);
    }

    // === implementation of javax.swing.table.TableModel ===

    @Override
    public int getRowCount() {
        // At most 3 rows are shown; for example 3 conditions in an editable table give 4 entities
        // but only 3 rows, so the blank row is not shown.
        return Math.min(entities.size(), 3);
    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    public Object getValueAt(int row, int col) {
        ConditionEntity entity = entities.get(row);
        // An empty entity exposes only its symbol cell, which holds either unresolved text or
        // null.
        if (entity.isEmpty() && col != COL_SYMBOL)
            return null;
        switch (col) {
            case COL_SYMBOL:
                return FutureUtil.dropDefaultNamespace(entity.getSymbol()); // could be null
            case COL_METHOD:
                return entity.getMethod().getLocalizedMessage();
            case COL_DETAILS:
                return entity;
            case COL_OPERATOR:
                return entity.getOperator().name();
            case COL_THRESHOLD:
                // The threshold uses the entity's format, so trailing operators show price or
                // percent adjustment formats instead of the method's own.
                return FormattedValue.getDouble(entity.getPrice(), entity.getFormat());
        }
        return null;
    }

    public void setValueAt(Object value, int row, int col) {
        ConditionEntity entity = entities.get(row);
        if (entity.isEmpty() && col != COL_SYMBOL)
            return;
        OrderConditionEditingModel updater = new OrderConditionEditingModel();
        // Taken before the edit: true only for a blank row with no typed text, and used to decide
        // whether a fresh blank row must be appended.
        boolean wasEmpty = entity.isEmpty() && entity.getSymbol() == null;
        switch (col) {
            case COL_SYMBOL:
                // Text is canonized before lookup; an unknown symbol leaves the row holding that
                // text and no condition.
                updater.setSymbol(entity, Util.canonizeSymbol((String) value), cd);
                break;
            case COL_METHOD:
                updater.setConditionMethod(entity, OrderConditionMethod.fromLocalizedMessage((String) value));
                break;
            case COL_OPERATOR:
                updater.setConditionOperator(entity, ConditionOperator.find((String) value));
                break;
            case COL_THRESHOLD:
                // The editor must supply a Number here; any other type makes the cast throw
                // ClassCastException.
                double price = ((Number) value).doubleValue();
                entity.setPrice(price);
                break;
        }
        replaceEntity(entity, row, wasEmpty);
    }

    public String getColumnName(int col) {
        return COL_NAMES[col];
    }

    public boolean isCellEditable(int row, int col) {
        // Checks run in this order: read-only table, symbol column, details column, empty row,
        // then threshold under a boolean operator.
        if (!editable)
            return false;
        if (col == COL_SYMBOL) // all symbols available for editing
            return true;
        if (col == COL_DETAILS) // details are always non-editable
            return false;
        // Look up condition being edited by row
        ConditionEntity entity = entities.get(row);
        if (entity.isEmpty())
            return false; // rows without a condition are not editable
        // THRESHOLD is not editable for boolean conditions (TRUE/FALSE)
        if (col == COL_THRESHOLD && entity.getOperator().isBoolean())
            return false;
        return true; // otherwise all other cells are editable
    }

    // === INSTR EVENTS ===

    public void onInstrumentEvent(InstrumentEvent e) {
        // For each rejected symbol, matching rows with only text are removed and matching resolved
        // rows are cleared to empty, then the whole table is redrawn.
        if (e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR) { // clear unknown symbols from entities
            for (String symbol : e.getSymbols())
                restoreEntity(symbol);
            fireTableDataChanged();
        } else if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE) { // otherwise replace symbol in entity
            for (String symbol : e.getSymbols())
                setInstrument(symbol);
            fireTableDataChanged();
        }
    }

    // === completing entity editing ===

    private void replaceEntity(ConditionEntity entity, int row, boolean wasEmpty) {
        // An entity with neither a condition nor text is removed instead of being kept; for
        // example clearing the symbol of the second of three rows removes that row.
        if (entity.isEmpty() && entity.getSymbol() == null)
            entities.remove(row); // remove entity if it did not have symbol
        else
            entities.set(row, entity);
        // If the edited row was the blank one, a new blank row is appended so one stays available
        // for input, whether the typed symbol resolved or not.
        if (wasEmpty)
            entities.add(new ConditionEntity(null));
        // The subscription is rebuilt from every row's symbol, including unresolved text and the
        // null returned by a blank row.
        Set<String> instruments = new HashSet<>();
        for (ConditionEntity e : entities)
            instruments.add(e.getSymbol());
        instrumentAgent.setSubscription(instruments);
        fireTableDataChanged();
    }

    private void restoreEntity(String symbol) {
        // The loop stops at a trailing empty entity, so the blank input row is never removed or
        // altered.
        for (final Iterator<ConditionEntity> iterator = entities.iterator(); iterator.hasNext();) {
            ConditionEntity entity = iterator.next();
            if (entity.isEmpty() && !iterator.hasNext())
                break;
            // A matching row holding only text is removed; a resolved row is cleared to empty but
            // kept in place.
            if (symbol.equals(entity.getSymbol())) {
                if (entity.isEmpty())
                    iterator.remove();
                else
                    entity.setSymbol(null, cd);
            }
        }
    }

    private void setInstrument(String symbol) {
        OrderConditionEditingModel updater = new OrderConditionEditingModel();
        // The trailing blank row is skipped here as well; matching rows go through the editing
        // model, so a TRAIL operator is checked against the new instrument.
        for (final Iterator<ConditionEntity> iterator = entities.iterator(); iterator.hasNext();) {
            ConditionEntity entity = iterator.next();
            if (entity.isEmpty() && !iterator.hasNext())
                break;
            if (symbol.equals(entity.getSymbol()))
                updater.setSymbol(entity, symbol, cd);
        }
    }

    /**
     * Rows with unresolved text and the blank row are left out; each exported condition is a
     * clone.
     */
    public List<OrderCondition> getConditions() {
        List<OrderCondition> completed = new ArrayList<>(entities.size());
        for (ConditionEntity entity : entities)
            if (entity.isComplete())
                completed.add(entity.getConditionClone());
        return completed;
    }
}
