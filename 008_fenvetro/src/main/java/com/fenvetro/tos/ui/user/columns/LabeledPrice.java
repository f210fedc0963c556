/*
 * A Number that wraps a FormattedValue price with a text label and an optional OrderPriceField.
 * All numeric conversions delegate to the price's sorting key, so a labeled price sorts like its
 * price. toString joins the price text and the label with a space. Export writes the price cell
 * followed by a label text cell.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.util.OrderPriceField;

public class LabeledPrice extends Number {
    private static final long serialVersionUID = -6747809677110958714L;

    public static final LabeledPrice EMPTY_PRICE = new LabeledPrice(FormattedValue.EMPTY, "");
    public static final LabeledPrice NOT_TRADED_PRICE = new LabeledPrice(FormattedValue.NOT_TRADED_PRICE, "");

    private final FormattedValue price;
    private final String label;
    private final OrderPriceField field;

    public LabeledPrice(FormattedValue price, String label) {
        // The field is left null when it is not supplied.
        this(price, label, null);
    }

    public LabeledPrice(FormattedValue price, String label, OrderPriceField field) {
        this.price = price;
        this.label = label;
        this.field = field;
    }

    public FormattedValue getPrice() { return price; }
    public String getPriceString() { return price.toString(); }
    public String getLabel() { return label;  }
    public OrderPriceField getField() { return field; }

    @Override
    public int intValue() {
        return (int)price.doubleValue();
    }

    @Override
    public long longValue() {
        return (long)price.doubleValue();
    }

    @Override
    public float floatValue() {
        return (float)price.doubleValue();
    }

    @Override
    public double doubleValue() {
        return price.doubleValue();
    }

    @Override
    public String toString() {
        // A price with text "12.50" and label "LMT" gives "12.50 LMT". An empty label leaves a
        // trailing space.
        return getPriceString() + " " + getLabel();
    }

    public void exportTo(CellStyle style, Exporter exporter) {
        // Two cells are written in order: the price, exported by its own rules, then the label.
        price.exportTo(style, exporter);
        exporter.addTextCell(style, getLabel());
    }
}
