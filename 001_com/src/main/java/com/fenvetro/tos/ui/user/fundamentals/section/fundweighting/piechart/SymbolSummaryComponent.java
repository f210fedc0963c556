/*
 * Shows one selected ETF holding as two side-by-side columns of label/value rows placed in a
 * one-row, two-column grid. The constructor builds both columns, and addRow records each row's
 * label and value components in maps keyed by datapoint. update rewrites every label with its
 * datapoint's GUI name and every value with the matching table column's value for the current
 * entity. setEntity swaps the holding and calls update, and update can also be called on its own
 * to refresh the same holding.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart;

import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.ui.controls.LabelValueColumn;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGridLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.fundamentals.section.FundamentalsTables;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.EtfHoldingColumn;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that shows short description of selected {@link EtfHolding}.
 */
public class SymbolSummaryComponent extends JPanel {

    /**
     * The label widths are passed to each LabelValueColumn, and the gap is passed to the grid
     * layout between the two columns.
     */
    private static final float LEFT_COLUMN_LABEL_WIDTH = 7;
    private static final float RIGHT_COLUMN_LABEL_WIDTH = 7;
    private static final float MIN_INTER_COLUMN_GAP = 2;

    private static final ResourceGetter<ComponentColorScheme> LABEL_COLOR =
        FundamentalsTables.LABEL_RENDERER_COLOR_GETTER;
    private static final ResourceGetter<ComponentColorScheme> VALUE_COLOR =
        FundamentalsTables.PLAIN_RENDERER_COLOR_GETTER;

    /**
     * Row order in each column follows array order from top to bottom.
     */
    private static final EtfHoldingColumn.Column[] LEFT_COLUMN_DATAPOINTS = {
        EtfHoldingColumn.Column.SHARES,
        EtfHoldingColumn.Column.AVG_COST,
        EtfHoldingColumn.Column.VENDOR_PRICE,
        EtfHoldingColumn.Column.PL_OPEN
    };

    private static final EtfHoldingColumn.Column[] RIGHT_COLUMN_DATAPOINTS = {
        EtfHoldingColumn.Column.NET_LIQ,
        EtfHoldingColumn.Column.INVESTMENT,
        EtfHoldingColumn.Column.ASSET_GROUP,
        EtfHoldingColumn.Column.LOCATION
    };

    private final ContextDescriptor cd;
    private EtfHolding entity;
    /**
     * Both maps are filled by addRow while the constructor builds the columns; update only
     * rewrites the labels recorded here.
     */
    private final Map<EtfHoldingColumn.Column, JLabel> labelComponents = new EnumMap<>(EtfHoldingColumn.Column.class);
    private final Map<EtfHoldingColumn.Column, JLabel> valueComponents = new EnumMap<>(EtfHoldingColumn.Column.class);

    public SymbolSummaryComponent(ContextDescriptor cd) {
        super(new SeahorseGridLayout(1, 2, MIN_INTER_COLUMN_GAP, 0));
        this.cd = cd;

        add(createColumn(LEFT_COLUMN_DATAPOINTS, LEFT_COLUMN_LABEL_WIDTH));
        add(createColumn(RIGHT_COLUMN_DATAPOINTS, RIGHT_COLUMN_LABEL_WIDTH));

        // Runs after both columns exist, so the labels get their names and the values start empty
        // because entity is still null.
        update();
    }

    /**
     * Passing null blanks every value label while the datapoint names stay.
     */
    public void setEntity(EtfHolding entity) {
        this.entity = entity;
        update();
    }

    /**
     * Labels are rewritten too, not only values; callers can use this to refresh the shown values
     * when the current holding's data changes without a new setEntity.
     */
    public void update() {
        labelComponents.forEach((datapoint, label) -> label.setText(getLabelText(datapoint)));
        valueComponents.forEach((datapoint, label) -> label.setText(getValueText(datapoint)));
    }

    private JComponent createColumn(EtfHoldingColumn.Column[] datapoints, Float labelWidth) {
        LabelValueColumn labelValueColumn = new LabelValueColumn(0, 0, labelWidth, null);
        Arrays.stream(datapoints).forEach(datapoint -> addRow(labelValueColumn, datapoint));
        return labelValueColumn;
    }

    private void addRow(LabelValueColumn column, EtfHoldingColumn.Column datapoint) {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(LABEL_COLOR);
        labelComponents.put(datapoint, label);

        CustomLabel value = new CustomLabel();
        value.setColorSchemeGetter(VALUE_COLOR);
        valueComponents.put(datapoint, value);

        column.addRow(label, value);
    }

    private String getLabelText(EtfHoldingColumn.Column datapoint) {
        return datapoint.getGuiName();
    }

    /**
     * With no entity every value label gets null text; otherwise the value comes from the table
     * column definition for this datapoint, read for this one entity with row index 0 and a null
     * last argument, then turned into text with toString.
     */
    private String getValueText(EtfHoldingColumn.Column datapoint) {
        if (entity == null)
            return null;
        return EtfHoldingColumn.getEntityColumn(datapoint).getValueAt(cd, entity, 0, null).toString();
    }

}
