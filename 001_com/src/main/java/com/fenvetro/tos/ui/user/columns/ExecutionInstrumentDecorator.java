/*
 * Adapts an instrument column to executions: each execution spans one row per leg, and the row
 * offset selects that leg's instrument. The instrument is passed to the parent column at offset 0,
 * and a missing leg gives an empty cell.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumnDecorator;

public class ExecutionInstrumentDecorator extends TosEntityColumnDecorator<ExecutionData> {

    public ExecutionInstrumentDecorator(TosEntityColumn<Instrument> parent, String prefix) {
        super(parent, prefix);
    }

    @Override
    protected Object translateEntity(ExecutionData entity, int offset) {
        // An offset past the last leg gives null instead of calling getLeg out of range.
        return offset < entity.getLegsCount() ? entity.getLeg(offset).getInstrument() : null;
    }

    @Override
    protected int translateOffset(Object entity, int offset) {
        return 0;
    }

    @Override
    public int getEntityLength(ExecutionData entity) {
        return entity.getLegsCount();
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, ExecutionData entity, int offset) {
        // When no instrument is found, the cell is null and the parent column is never queried.
        return translateEntity(entity, offset) == null ? null : super.getValueAt(cd, entity, offset);
    }
}
