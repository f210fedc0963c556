/*
 * Plain mutable holder that keeps two InstrumentClass references, a traded one and a full one,
 * with a long lastUpdate value. It has no logic or validation, so callers set each field on their
 * own and must keep the three values consistent.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.tos.data.InstrumentClass;

class InternalInstrumentClass {
    private long lastUpdate;
    private InstrumentClass tradedClass;
    private InstrumentClass fullClass;

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public InstrumentClass getTradedClass() {
        return tradedClass;
    }

    public void setTradedClass(InstrumentClass tradedClass) {
        this.tradedClass = tradedClass;
    }

    public InstrumentClass getFullClass() {
        return fullClass;
    }

    public void setFullClass(InstrumentClass fullClass) {
        this.fullClass = fullClass;
    }
}
