/*
 * Lists quarter check boxes in a vertical column: past quarters first, then a strut, an Upcoming
 * caption and the upcoming quarter. Each box feeds its state into the shared MultiSelectionModel,
 * and one model listener copies the model state back into every box in selectorsMap. Each box is
 * wrapped with a colour swatch from the quarter colour map, visible only while the box is checked.
 * setQuarters clears and rebuilds the whole list on each call.
 */
package com.fenvetro.tos.ui.user.earnings.compare;

import com.fenvetro.tos.ui.controls.colorpicker.ComponentFixedColorContainer;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.earnings.EarningsControlPanel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil.updateUIWhenNotInTree;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings.BOLD_FONT_SETTINGS;
import static com.fenvetro.tos.ui.user.earnings.EarningsUINames.formatQuarter;
import static com.fenvetro.tos.ui.user.util.selection.MultiSelectionModelUtils.buttonSelectionProperty;

class QuartersSelectionPanel extends EarningsControlPanel implements LAFAware {

    private static final String UPCOMING_LABEL =
        getString_u("userbase.earnings.compare.QuartersSelectionPanel.UpcomingLabel", "Upcoming");

    /**
     * Created once and re-added on every setQuarters. It can sit outside the component tree
     * between rebuilds, so lookAndFeelUpdated passes it to updateUIWhenNotInTree.
     */
    private final JComponent upcomingTitle;
    /**
     * Maps each displayed quarter to its box so update can sync them; clear empties it together
     * with the components.
     */
    private final Map<EarningsQuarter, AbstractButton> selectorsMap = new HashMap<>();
    private final MultiSelectionModel<EarningsQuarter> selectionModel;

    public QuartersSelectionPanel(MultiSelectionModel<EarningsQuarter> selectionModel) {
        super(new SeahorseVerticalLineLayout(0.5f));
        this.selectionModel = selectionModel;
        upcomingTitle = createUpcomingTitle();

        // One listener for the panel's lifetime, separate from the per-box listenTo bindings made
        // in createQuarterSelector.
        selectionModel.addSelectionChangeListener(this::update);
    }

    protected CustomLabel createUpcomingTitle() {
        CustomLabel label = set(new CustomLabel(UPCOMING_LABEL), "QuartersSelectionPanel.1");
        label.setFontSettings(BOLD_FONT_SETTINGS);
        return label;
    }

    public void setQuarters(Collection<EarningsQuarter> past, EarningsQuarter upcoming,
        Map<EarningsQuarter, ResourceGetter<Color>> quarterColorMap)
    {
        // Clearing first makes repeated calls replace the list rather than append to it.
        clear();
        addQuarderComponents(past, quarterColorMap);
        add(SeahorseBox.createVerticalStrut(0.4f));
        add(upcomingTitle);
        // The upcoming quarter goes through the same path as a one-element list. If it equals a
        // past quarter, its map entry overwrites the earlier one, and only the later box is
        // synced.
        addQuarderComponents(Collections.singletonList(upcoming), quarterColorMap);
    }

    public void clear() {
        removeAll();
        selectorsMap.clear();
    }

    @Override public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateUIWhenNotInTree(upcomingTitle);
    }

    private void update() {
        // Each box is set on its own, so HashMap iteration order does not matter.
        selectorsMap.forEach((q, c) -> c.setSelected(selectionModel.isSelected(q)));
    }

    private void addQuarderComponents(Collection<EarningsQuarter> quarters,
        Map<EarningsQuarter, ResourceGetter<Color>> quarterColorMap)
    {
        for (EarningsQuarter quarter : quarters) {
            JCheckBox selector = createQuarterSelector(quarter);
            selectorsMap.put(quarter, selector);
            add(new ColorContainer(selector, quarterColorMap.get(quarter)));
        }
    }

    private JCheckBox createQuarterSelector(EarningsQuarter quarter) {
        // The initial checked state comes from the model, so a rebuilt list keeps the current
        // selection.
        JCheckBox selector = set(new JCheckBox(formatQuarter(quarter), selectionModel.isSelected(quarter)), "QuartersSelectionPanel.2");
        selectionModel.listenTo(buttonSelectionProperty(selector), quarter);
        return selector;
    }

    /**
     * Wraps a quarter check box with its colour swatch and hides the swatch while the box is
     * unchecked.
     */
    private static class ColorContainer extends ComponentFixedColorContainer {

        /**
         * Assigned in createColorIndicator, which the constructor's first visibility update relies
         * on having run inside super(...). The field must stay without an initializer, because a
         * field initializer runs after super(...) and would overwrite the value set there.
         */
        private JComponent colorIndicator;

        public ColorContainer(JCheckBox checkBox, ResourceGetter<Color> iconColorGetter) {
            super(checkBox, iconColorGetter);
            updateColorIndicatorVisilility(checkBox);
            // A ChangeListener also fires on rollover and press changes, not just selection, but
            // recomputing visibility is idempotent.
            checkBox.addChangeListener(e -> updateColorIndicatorVisilility(checkBox));
        }

        private void updateColorIndicatorVisilility(JCheckBox checkBox) {
            colorIndicator.setVisible(checkBox.isSelected());
        }

        @Override protected JComponent createColorIndicator(ResourceGetter<Color> iconColorGetter) {
            colorIndicator = super.createColorIndicator(iconColorGetter);
            return colorIndicator;
        }
    }

}
