/*
 * Transfers one alert leg in NGA form. It pairs an NGA instrument with the leg's quantity and
 * index, all held in final fields and set only by the constructor. The constructor does not check
 * for null, so a null instrument is stored as given.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.instruments.nga.NgaInstrumentTO;

import java.io.Serializable;

/**
 * Alert leg in NGA form: an NGA instrument, a quantity and the leg index.
 */
public class AlertLegNgaTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final NgaInstrumentTO instrument;

    private final double quantity;

    private final int index;

    public AlertLegNgaTO(NgaInstrumentTO instrument, double quantity, int index) {
        this.instrument = instrument;
        this.quantity = quantity;
        this.index = index;
    }

    public NgaInstrumentTO getInstrument() {
        return instrument;
    }

    public double getQuantity() {
        return quantity;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "AlertLegNgaTO{instrument=" + instrument + ", quantity=" + quantity + ", index=" + index + '}';
    }
}
