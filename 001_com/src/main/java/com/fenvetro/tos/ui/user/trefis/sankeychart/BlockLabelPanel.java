/*
 * Shows a block's name on the left and its formatted value on the right in a transparent MigLayout
 * row, colored by a clamped nesting level. Each time bounds are set, the name is cut to the
 * characters that fit beside the value. setFormatter must run before setValue, and both before
 * layout, because formatting happens at once.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.trefis.interactivechart.formatter.ValueFormatter;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.FontMetrics;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class BlockLabelPanel extends JPanel {

    private final SankeyChartParams util;

    private final String name;
    private final CustomLabel nameLabel;
    private final CustomLabel valueLabel;

    private final boolean isDebt;

    private double value;
    private ValueFormatter formatter;

    private String valueFormattedText;

    private int level;

    BlockLabelPanel(SankeyChartParams util, String name, boolean isDebt) {
        this.util = util;
        String trimmedName = name.trim();
        // A blank or whitespace-only name becomes one space, so name.length() is never zero when
        // getVisibleText divides by it.
        this.name = trimmedName.isEmpty() ? " " : trimmedName;
        this.isDebt = isDebt;

        nameLabel = UIName.set(new CustomLabel(), "BlockLabelPanel.1");
        valueLabel = UIName.set(new CustomLabel(), "BlockLabelPanel.2");

        // An increment of 0 leaves level at 0 and installs the level-0 color getters on both
        // labels.
        incLevel(0);
        setLayout(new MigLayout("fill, ins 0, gap 0"));
        setOpaque(false);
        add(nameLabel, "left, growx, push");
        add(valueLabel, "right");
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        nameLabel.setText(getVisibleText());
    }

    void setValue(double value) {
        this.value = value;
        updateValueFormattedText();
    }

    void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        updateValueFormattedText();
    }

    /**
     * Level is clamped to 0..NameTextColor.SIZE-1; from 0, incLevel(5) gives 2, then incLevel(-4)
     * gives 0.
     */
    void incLevel(int increment) {
        level = Math.max(0, level + increment);
        level = Math.min(NameTextColor.SIZE - 1, level);
        nameLabel.setColorSchemeGetter(NameTextColor.getComponentColorGetter(level));
        // The name always uses the plain palette; only the value switches to the debt palette.
        ResourceGetter<ComponentColorScheme> colorSchemeGetter = isDebt ? NetDebtTextColor.getComponentColorGetter(level) :
            NameTextColor.getComponentColorGetter(level);
        valueLabel.setColorSchemeGetter(colorSchemeGetter);
    }

    private void updateValueFormattedText() {
        valueFormattedText = formatter.format(new double[]{value})[0];
        valueLabel.setText(valueFormattedText);
    }

    // calculates how many characters of the name might be visible
    private String getVisibleText() {
        FontMetrics fontMetrics = getFontMetrics(getFont());
        // Example: a name 80 px wide over 10 characters gives 8 px; with a 30 px value, a 150 px
        // panel and a gap of 5, 150-30-10=110 remains, so the limit is 13.
        int averageSymbolWidth = fontMetrics.stringWidth(name) / name.length();
        int percentLabelWidth = fontMetrics.stringWidth(valueFormattedText);
        int restOfThePlace = getWidth() - percentLabelWidth - util.getGap() * 2;
        int limit = restOfThePlace / averageSymbolWidth;
        return Util.limitString(name, limit);
    }
}
