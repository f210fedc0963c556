/*
 * Builds the header controls for the options view of a product-depth chart: an option-type combo,
 * an expiration checkbox panel, an editable strike-count combo, and upper and lower metric combos
 * filled from fixed column lists. The constructor creates these controls, registers the panel as a
 * configurable child of the context, and hands a header panel to the context's manage panel for
 * ProductDepthMode.OPTIONS. configure restores the selections from preferences and
 * storeConfiguration writes them back. getStrikeQuantity turns the strike text into a number,
 * using Integer.MAX_VALUE to mean all strikes. Localized labels, preference nodes and column lists
 * are built once in the static block.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.nodetable.AbstractEntityColumn;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.DefaultColumnList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.controls.layout.CompactLayout;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.productdepth.AbstractOptionsChartModel.OptionType;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

class OptionsChartControls extends JPanel implements ConfigurableLayout {
    /**
     * Localized marker item in the lower combo meaning no lower metric; it is also what gets
     * stored under VALUE2 when no column is selected.
     */
    static final String NOTHING;
    private static final String ALL_STRIKES;
    private static final String UPPER_LABEL_TEXT;
    private static final String LOWER_LABEL_TEXT;

    private static final String SHOW_LABEL_TEXT;
    private static final String STRIKES;
    private static final Node<AbstractOptionsChartModel.OptionType> VIEW;
    private static final Node<String> STRIKE_COUNT;
    private static final TosEntityColumn<?>[] UPPER_COLUMNS;
    private static final TosEntityColumn<?>[] LOWER_COLUMNS;

    /**
     * Per-context default for the upper metric name; when it yields null, loadConfiguration falls
     * back to "OPEN_INT".
     */
    static final PropertyKey<String> DEFAULT_UPPER_METRIC_KEY;

    private final JComboBox<String> strikeQuantityControl;
    private final ContextDescriptor cd;
    private final ConfiguredColumnComboBox valueUpper;
    /**
     * Raw JComboBox because its items mix ConfiguredEntityColumn entries with the NOTHING string.
     */
    private final JComboBox valueLower;
    private final LabeledFlatComboBox<OptionType> optionsControl;

    private final ComboColorCheckBoxPanel<OptionSeriesWrapper> expControlPanel;

    OptionsChartControls(ContextDescriptor cd, ExpirationComboBoxModel<OptionSeriesWrapper> expirationsModel) {
        super(new EnhancedGridBagLayout());
        strikeQuantityControl = createStrikeQuantityCombo();
        optionsControl = UIName.set(new LabeledFlatComboBox<>(OptionType.values(), SHOW_LABEL_TEXT), "OptionsChartControls.2");
        optionsControl.setValueRenderer(OptionType::getLabel);
        this.cd = cd;
        strikeQuantityControl.setEditable(true);
        // Integer.MAX_VALUE formats as ALL_STRIKES, so the combo starts on the all-strikes entry.
        strikeQuantityControl.setSelectedItem(formatStrikes(Integer.MAX_VALUE));
        expControlPanel = UIName.set(new ComboColorCheckBoxPanel<OptionSeriesWrapper>(cd, expirationsModel), "OptionsChartControls.4");

        DefaultColumnList upperList = new DefaultColumnList();
        upperList.loadColumnList(FullQuoteColumn.getColumns(), AbstractEntityColumn.listNames(UPPER_COLUMNS));

        DefaultColumnList lowerList = new DefaultColumnList();
        lowerList.loadColumnList(FullQuoteColumn.getColumns(), AbstractEntityColumn.listNames(LOWER_COLUMNS));

        valueUpper = UIName.set(new ConfiguredColumnComboBox(UPPER_LABEL_TEXT, upperList), "OptionsChartControls.1");
        valueLower = UIName.set(new ConfiguredColumnComboBox(LOWER_LABEL_TEXT, lowerList), "OptionsChartControls.6");
        // Added after the column entries, so NOTHING is the last item in the lower list.
        valueLower.addItem(OptionsChartControls.NOTHING);

        ConfigurationPoint.registerChildComponent(cd, this);

        // The context must already hold a manage panel under MANAGE_PANEL_KEY, otherwise the
        // register call below fails; the header panel is built once and tied to OPTIONS mode.
        ProductDepthHeaderPanel.ManagePanel managePanel = ProductDepthHeaderPanel.MANAGE_PANEL_KEY.getValue(cd);
        managePanel.register(ProductDepthMode.OPTIONS, createHeadingControls());
    }

    private JPanel createHeadingControls() {
        // One-line, left-aligned flow, so controls appear left to right in the order they are
        // added below.
        JPanel managePanel = new PanelWithSeparators.HorizontalLayoutPanel(
            new CompactLayout(
                new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0, 0)
            ), false, true);
        managePanel.add(optionsControl);
        managePanel.add(expControlPanel);
        managePanel.add(UIName.set(new LabeledComponent(STRIKES, strikeQuantityControl), "OptionsChartControls.5"));
        managePanel.add(valueUpper);
        managePanel.add(valueLower);

        return managePanel;
    }

    /**
     * Each lookup in loadConfiguration falls back to its default when the new node holds no key,
     * and an empty node also selects all expirations.
     */
    public void resetControls() {
        configure(new LayoutPreferences());
    }

    public JComboBox<OptionType> getOptionsControl() {
        return optionsControl;
    }

    public JComboBox<String> getStrikeQuantityControl() {
        return strikeQuantityControl;
    }

    public ConfiguredColumnComboBox getUpperValueControl() {
        return valueUpper;
    }

    public JComboBox getLowerValueControl() {
        return valueLower;
    }

    /**
     * Never actually throws here, because parseStrikes catches the parse error; for example "8"
     * gives 8, while "ALL", "abc" or a null selection give Integer.MAX_VALUE.
     */
    public int getStrikeQuantity() throws NumberFormatException {
        return parseStrikes((String)strikeQuantityControl.getSelectedItem());
    }

    public ComboColorCheckBoxPanel getExpirationControl() {
        return expControlPanel;
    }

    /**
     * Only the Integer.MAX_VALUE sentinel maps back to the localized ALL_STRIKES text; any other
     * count becomes its decimal string.
     */
    private static String formatStrikes(int strikeQuantity) {
        return strikeQuantity == Integer.MAX_VALUE ? ALL_STRIKES : Integer.toString(strikeQuantity);
    }

    private static JComboBox<String> createStrikeQuantityCombo() {
        // Offers even counts from 4 to 14 plus ALL_STRIKES; the combo is made editable in the
        // constructor, so other values can be typed in.
        CustomComboBox<String> comboBox = UIName.set(new CustomComboBox<String>(new String[]{"4", "6", "8", "10", "12", "14", ALL_STRIKES}), "OptionsChartControls.3");
        comboBox.setSizeSchemeGetter(SymbolSelectorComboBox.SIZE_SCHEME_GETTER);
        return comboBox;
    }

    private int parseStrikes(String strikeQuantity) throws NumberFormatException {
        // Compared case-insensitively, so "all" typed in a matching locale also means every
        // strike.
        if (ALL_STRIKES.equalsIgnoreCase(strikeQuantity))
            return Integer.MAX_VALUE;
        try {
            return Integer.parseInt(strikeQuantity);
        } catch (NumberFormatException e) {
            // Side effect of reading the value: bad text in the combo is replaced by ALL_STRIKES,
            // so the display matches the returned sentinel.
            strikeQuantityControl.setSelectedItem(ALL_STRIKES);
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
        // Order matters: selectAll runs before the child node is applied, so the expiration
        // panel's own configure starts from everything selected.
        if (node.isEmpty()) {
            expControlPanel.selectAll();
        }
        expControlPanel.configure(node.node(expControlPanel.getLayoutName()));
    }

    public void loadConfiguration(Preferences node) {
        // The upper metric is resolved in this order: the node's VALUE, then the context key, then
        // "OPEN_INT".
        String defaultUpperValue = DEFAULT_UPPER_METRIC_KEY.getValue(cd);
        if (defaultUpperValue == null)
            defaultUpperValue = "OPEN_INT";
        String upperValue = node.get("VALUE", defaultUpperValue);
        // Scans by column name; if no name matches, the upper selection is left as it was.
        for (int i = 0; i<valueUpper.getModel().getSize(); i++) {
            ConfiguredEntityColumn column = (ConfiguredEntityColumn) valueUpper.getModel().getElementAt(i);
            if (column.column.getName().equals(upperValue)) {
                valueUpper.setSelectedIndex(i);
                break;
            }
        }

        // Defaults to "IMPL_VOL"; a stored NOTHING text or any name that matches no column entry
        // ends with NOTHING selected.
        String lowerValue = node.get("VALUE2", "IMPL_VOL");
        if (!lowerValue.equals(NOTHING)) {
            boolean found = false;
            for (int i = 0; i<valueLower.getModel().getSize(); i++) {
                Object value = valueLower.getModel().getElementAt(i);
                // Skips the NOTHING string item, which is not a column and would fail the cast.
                if (value instanceof ConfiguredEntityColumn) {
                    ConfiguredEntityColumn column = (ConfiguredEntityColumn) value;
                    if (column.column.getName().equals(lowerValue)) {
                        valueLower.setSelectedIndex(i);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                valueLower.setSelectedItem(NOTHING);
            }
        } else {
            valueLower.setSelectedItem(NOTHING);
        }
        // VIEW is an enum node that defaults to OptionType.ALL when nothing is stored.
        optionsControl.setSelectedItem(node.get(VIEW, OptionType.ALL));
        strikeQuantityControl.setSelectedItem(STRIKE_COUNT.get(node, ALL_STRIKES));
    }

    @Override
    public void storeConfiguration(@NonNls Preferences node) {
        Object uValue = valueUpper.getSelectedItem();
        Object lValue = valueLower.getSelectedItem();
        if (uValue != null) { // save only non-null values otherwise keeps default (i.e. open int/impl vol)
            node.put("VALUE", ((ConfiguredEntityColumn)uValue).column.getName());
        }
        // Any non-column selection, such as NOTHING or null, is written as text; on load, text
        // that matches no column name falls back to NOTHING.
        if (lValue != null && lValue instanceof ConfiguredEntityColumn) {
            node.put("VALUE2", ((ConfiguredEntityColumn)lValue).column.getName());
        } else {
            node.put("VALUE2", String.valueOf(lValue));
        }
        // STRIKE_COUNT's encoder stores the localized ALL_STRIKES as "All", and a typed number is
        // stored as it is.
        VIEW.put(node, (OptionType) optionsControl.getSelectedItem());
        STRIKE_COUNT.put(node, (String) strikeQuantityControl.getSelectedItem());
    }

    @Override
    public String getLayoutName() {
        return "OPTIONS_CHART_CONTROLS";
    }

    /**
     * Only the expiration panel has deferred configuration to apply; the other controls take
     * effect when they are set.
     */
    void applyConfiguration() {
        expControlPanel.applyConfiguration();
    }
    static {
        // Each label is looked up through LocalizerHook with an English fallback text.
        String ts = "<Nothing>";
        ts = LocalizerHook.getString_u("userbase.productdepth.OptionsChartControls.Nothing", ts);
        NOTHING = ts;
        String ts2 = "ALL";
        ts2 = LocalizerHook.getString_u("userbase.productdepth.OptionsChartControls.AllStrikes", ts2);
        ALL_STRIKES = ts2;
        String upperText = "Upper: ";
        upperText = LocalizerHook.getString_u("userbase.productdepth.OptionsChartControls.UpperLabelText", upperText);
        UPPER_LABEL_TEXT = upperText;
        String lowerText = "Lower: ";
        lowerText = LocalizerHook.getString_u("userbase.productdepth.OptionsChartControls.LowerLabelText", lowerText);
        LOWER_LABEL_TEXT = lowerText;
        String showText = "Show: ";
        SHOW_LABEL_TEXT = LocalizerHook.getString_u("userbase.productdepth.OptionsChartControls.ShowLabelText", showText);
        String strikesText = "Strikes:";
        strikesText = LocalizerHook.getString_u("userbase.productdepth.OptionsChartControls.Strikes", strikesText);
        STRIKES = strikesText;
        VIEW = Node.ofEnum("VIEW", OptionType.ALL, OptionType.class);
        // The codecs keep the stored value independent of language: ALL_STRIKES is saved as "All",
        // and "All" is read back as the current ALL_STRIKES. For example, a saved "All" restored
        // in another locale still selects that locale's all-strikes entry.
        STRIKE_COUNT = Node.withCodecs("STRIKE_COUNT", ALL_STRIKES, (String s) -> s.equals(ALL_STRIKES) ? "All" : s, (String s) -> "All".equals(s) ? ALL_STRIKES : s);
        // The names of these columns decide which full-quote columns are loaded into the upper
        // combo. The lower list in the next line uses the same columns but starts with volatility
        // and the greeks.
        UPPER_COLUMNS = new TosEntityColumn[]{FullQuoteColumn.OPEN_INTEREST_COLUMN, FullQuoteColumn.EXTRINSIC_COLUMN, FullQuoteColumn.VOLUME_COLUMN, FullQuoteColumn.VOLATILITY_COLUMN, FullQuoteColumn.DELTA_COLUMN, FullQuoteColumn.GAMMA_COLUMN, FullQuoteColumn.THETA_COLUMN, FullQuoteColumn.RHO_COLUMN, FullQuoteColumn.VEGA_COLUMN, FullQuoteColumn.MARK_COLUMN, FullQuoteColumn.INTRINSIC_COLUMN, FullQuoteColumn.THEO_PRICE_COLUMN, FullQuoteColumn.COVERED_RETURN_COLUMN, FullQuoteColumn.MAX_COVERED_RETURN_COLUMN, FullQuoteColumn.ROR_COLUMN, FullQuoteColumn.ROC_COLUMN, FullQuoteColumn.PROB_OF_EXPIRING_COLUMN, FullQuoteColumn.PROB_OF_TOUCHING_COLUMN, FullQuoteColumn.PROB_OTM_COLUMN};
        LOWER_COLUMNS = new TosEntityColumn[]{FullQuoteColumn.VOLATILITY_COLUMN, FullQuoteColumn.DELTA_COLUMN, FullQuoteColumn.GAMMA_COLUMN, FullQuoteColumn.THETA_COLUMN, FullQuoteColumn.RHO_COLUMN, FullQuoteColumn.VEGA_COLUMN, FullQuoteColumn.EXTRINSIC_COLUMN, FullQuoteColumn.OPEN_INTEREST_COLUMN, FullQuoteColumn.VOLUME_COLUMN, FullQuoteColumn.MARK_COLUMN, FullQuoteColumn.INTRINSIC_COLUMN, FullQuoteColumn.THEO_PRICE_COLUMN, FullQuoteColumn.COVERED_RETURN_COLUMN, FullQuoteColumn.MAX_COVERED_RETURN_COLUMN, FullQuoteColumn.ROR_COLUMN, FullQuoteColumn.ROC_COLUMN, FullQuoteColumn.PROB_OF_EXPIRING_COLUMN, FullQuoteColumn.PROB_OF_TOUCHING_COLUMN, FullQuoteColumn.PROB_OTM_COLUMN};
        // No value is set here, so it stays null in the context until one is supplied, which
        // triggers the "OPEN_INT" fallback.
        DEFAULT_UPPER_METRIC_KEY = new PropertyKey<>();
    }
}
