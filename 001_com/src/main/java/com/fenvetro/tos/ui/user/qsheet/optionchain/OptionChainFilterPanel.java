/*
 * Builds a Swing panel of option-chain filter controls that all edit one shared MixedOCFilter in
 * place and push it back to the OptionsPanelModel through the notify methods. The constructor
 * first decides whether the model's instrument is a futures or futures-option symbol. That flag
 * hides the exchange and deliverables rows and switches the expiration choices. Rows go onto a
 * GridBagLayout by passing one GridBagConstraints through the add methods in a fixed order, so
 * each method inherits the gridy, anchor, fill and insets left by the one before. Two buttons act
 * on the whole filter: one unchecks every filter, the other restores default values.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseSliderDefaults;
import com.fenvetro.tos.ui.user.qsheet.ExchangeItem;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;
import com.fenvetro.tos.ui.user.qsheet.OptionsPanelModel;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class OptionChainFilterPanel extends JPanel {

    /**
     * Largest days-to-expiration value offered by the days control.
     */
    public static final int MAX_DAYS_TO_EXP = 366;
    /**
     * Localized button label, set in the static block at the end of the class with "Uncheck all"
     * as the fallback.
     */
    private static final String UNCHECK_ALL;
    private final JButton uncheckAllButton;
    private final JButton resetButton;

    @NotNull
    private final MixedOCFilter dataFilter;
    private final OptionsPanelModel model;

    private final SideFilterControl sideSelector;
    private final ExpirationTypeFilterControl expirationTypeFilterControl;
    private final DaysToExpControl daysToExpControl;
    private final PriceFilterControl priceFilterControl;
    private final ExchangeListFilterControl exchangeListFilterControl;
    private final DeliverablesFilterControl deliverablesFilterControl;
    /**
     * Recomputed in the constructor and in updateControlsState; it is also true when the model has
     * no instrument yet.
     */
    private boolean isFutureOrFutureOptionSymbol = true;

    /**
     * The controls must be created before updateControlsState and addControls, because both read
     * the controls' checkboxes and combo boxes.
     */
    public OptionChainFilterPanel(@NotNull MixedOCFilter dataFilter, OptionsPanelModel model) {
        setLayout(new GridBagLayout());
        this.dataFilter = Objects.requireNonNull(dataFilter);
        this.model = model;
        setOpaque(false);
        uncheckAllButton = UIName.set(new JButton(UNCHECK_ALL), "OptionChainFilterPanel.2");
        resetButton = UIName.set(new JButton(Buttons.RESET), "OptionChainFilterPanel.1");
        ActionListener listener = e -> {
            notifyFilterChanged();
        };
        // The exchange control gets its own listener so that the model's active exchange is
        // updated before the filter is reapplied.
        ActionListener betterListener = e -> {
            notifyExchangeChanged();
        };
        exchangeListFilterControl = new ExchangeListFilterControl(betterListener, dataFilter);
        deliverablesFilterControl = new DeliverablesFilterControl(listener, dataFilter);
        sideSelector = new SideFilterControl(listener, dataFilter);
        // Computed before the expiration control is built, because that control's constructor
        // takes the flag.
        isFutureOrFutureOptionSymbol = checkInstrumentIsFuturesType();
        expirationTypeFilterControl =
                new ExpirationTypeFilterControl(listener, dataFilter, isFutureOrFutureOptionSymbol);
        daysToExpControl = new DaysToExpControl(listener, dataFilter, MAX_DAYS_TO_EXP);
        // A missing bound falls back to 0 for min and 10000 for max; for example, a null min and a
        // max of 250 give a price range of 0 to 250.
        double min = (dataFilter.getMinRangePrice() == null ? 0 : dataFilter.getMinRangePrice().doubleValue());
        double max = (dataFilter.getMaxRangePrice() == null ? 10000 : dataFilter.getMaxRangePrice().doubleValue());
        // Price changes go through notifyPriceFilterChanged, so the strike range is set on the
        // model before the filter itself.
        priceFilterControl = new PriceFilterControl(e -> notifyPriceFilterChanged(), dataFilter, min, max);
        updateControlsState();
        addControls();
        buttonsSetup();
    }

    /**
     * The same filter instance is passed every time; the controls have already changed its fields
     * before the listener fires.
     */
    private void notifyFilterChanged() {
        model.setFilter(dataFilter);
    }

    private void notifyExchangeChanged() {
        model.setActiveExchange(dataFilter);
        notifyFilterChanged();
    }

    /**
     * Order matters: the strike range is applied first, then the whole filter.
     */
    private void notifyPriceFilterChanged() {
        model.setStrikeRange(dataFilter);
        notifyFilterChanged();
    }

    /**
     * Futures and futures-option symbols hide both the checkbox and the combo of the exchange and
     * deliverables filters. The components are still added to the layout; they are only made
     * invisible.
     */
    private void updateControlsState() {
        isFutureOrFutureOptionSymbol = checkInstrumentIsFuturesType();
        exchangeListFilterControl.getCheckbox().setVisible(!isFutureOrFutureOptionSymbol);
        exchangeListFilterControl.getComboBox().setVisible(!isFutureOrFutureOptionSymbol);
        deliverablesFilterControl.getCheckbox().setVisible(!isFutureOrFutureOptionSymbol);
        deliverablesFilterControl.getComboBox().setVisible(!isFutureOrFutureOptionSymbol);
        expirationTypeFilterControl.setUsingFuturesTypes(isFutureOrFutureOptionSymbol);
    }

    /**
     * A null instrument counts as futures, so the exchange and deliverables rows stay hidden until
     * an instrument is present.
     */
    private boolean checkInstrumentIsFuturesType() {
        Instrument instrument = model.getInstrument();
        if (instrument == null) {
            return true;
        }
        String instrumentSymbol = instrument.getSymbol();
        return SymbolUtil.isFuturesSymbol(instrumentSymbol) || SymbolUtil.isFuturesOptionSymbol(instrumentSymbol);
    }

    /**
     * Uncheck all clears the filter's flags and deselects each control's checkbox. Reset restores
     * the filter's values and puts each control back to its default, such as both sides and
     * regular expirations.
     */
    private void buttonsSetup() {
        uncheckAllButton.addActionListener(e -> {
            dataFilter.uncheckAll();
            sideSelector.reset();
            expirationTypeFilterControl.resetCheckBox();
            exchangeListFilterControl.getCheckbox().setSelected(false);
            deliverablesFilterControl.getCheckbox().setSelected(false);
            daysToExpControl.resetCheckBox();
            priceFilterControl.resetCheckBox();
        });
        resetButton.addActionListener(e -> {
            dataFilter.resetValues();
            expirationTypeFilterControl.resetCheckBox();
            expirationTypeFilterControl.resetToRegular();
            exchangeListFilterControl.reset();
            deliverablesFilterControl.reset();
            sideSelector.resetToBoth();
            daysToExpControl.reset();
            priceFilterControl.reset();
        });
    }

    /**
     * Call order fixes the grid: both buttons sit in row 0, then each filter row sets gridx to 0
     * and bumps gridy. That puts side at row 1, expiration at 2, deliverables at 3, days at 4,
     * price at 5 and exchange at 6.
     */
    private void addControls() {
        GridBagConstraints gbc = new GridBagConstraints();
        addUncheckAllButton(gbc);
        addResetButton(gbc);
        addSideChooserControl(gbc);
        addExpirationComboboxFilterControl(gbc);
        addDeliverablesComboboxFilterControl(gbc);
        addDaysToExpFilterControl(gbc);
        addPriceFilterControl(gbc);
        addExchangeComboboxFilterControl(gbc);
    }

    /**
     * gridx starts at GridBagConstraints.RELATIVE (-1), so adding 1 puts this button in column 0
     * and the reset button in column 1. The top inset of 10 is never cleared, so it pads every
     * later row too.
     */
    private void addUncheckAllButton(GridBagConstraints gbc) {
        gbc.insets.top = 10;
        gbc.gridx += 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 10;
        add(uncheckAllButton, gbc);
    }

    private void addResetButton(GridBagConstraints gbc) {
        gbc.gridx += 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 10;
        add(resetButton, gbc);
    }

    /**
     * Syncs the checkbox to whether the filter is limited to one side, touching it only when its
     * state differs. A null side selects the first combo entry.
     */
    private void addSideChooserControl(GridBagConstraints gbc) {
        OptionSide item = dataFilter.getSelectedSide();
        boolean selected = !dataFilter.isAllSides();
        JCheckBox checkBox = sideSelector.getCheckbox();
        if (checkBox.isSelected() != selected) {
            checkBox.setSelected(selected);
        }
        JComboBox<OptionSide> comboBox = sideSelector.getComboBox();
        if (item == null) {
            comboBox.setSelectedIndex(0);
        } else {
            comboBox.setSelectedItem(item);
        }
        // Each combo row puts the checkbox in column 0 and spans the combo over columns 1 to 3,
        // which the range rows fill with min editor, slider and max editor.
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        // WEST anchor set here stays in effect for every later row.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 10;
        gbc.insets.right = 0;
        add(sideSelector.getCheckbox(), gbc);
        gbc.gridx += 1;
        gbc.gridwidth = 3;
        gbc.insets.left = 6;
        gbc.insets.right = 10;
        add(sideSelector.getComboBox(), gbc);
    }

    private void addExpirationComboboxFilterControl(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 10;
        gbc.insets.right = 0;
        add(expirationTypeFilterControl.getCheckbox(), gbc);
        gbc.gridx += 1;
        gbc.gridwidth = 3;
        gbc.insets.left = 6;
        gbc.insets.right = 10;
        add(expirationTypeFilterControl.getCombobox(), gbc);
    }

    /**
     * The checkbox state is synced even in thinkBack mode, where the exchange row is not added at
     * all.
     */
    private void addExchangeComboboxFilterControl(GridBagConstraints gbc) {
        boolean selected = !dataFilter.isAllExchanges();
        JCheckBox checkBox = exchangeListFilterControl.getCheckbox();
        if (checkBox.isSelected() != selected) {
            checkBox.setSelected(selected);
        }
        JComboBox<ExchangeItem> comboBox =  exchangeListFilterControl.getComboBox();
        if (!model.isThinkBack()) {
            gbc.gridx = 0;
            gbc.gridy += 1;
            gbc.gridwidth = 1;
            gbc.fill = GridBagConstraints.NONE;
            // Bottom padding of 10 marks this as the last row of the panel.
            gbc.insets.bottom = 10;
            gbc.insets.left = 10;
            gbc.insets.right = 0;
            add(checkBox, gbc);
            gbc.gridx += 1;
            gbc.gridwidth = 3;
            gbc.insets.left = 6;
            gbc.insets.right = 10;
            add(comboBox, gbc);
        }
    }

    private void addDeliverablesComboboxFilterControl(GridBagConstraints gbc) {
        boolean selected = !dataFilter.isAllDeliverables();
        JCheckBox checkBox = deliverablesFilterControl.getCheckbox();
        if (checkBox.isSelected() != selected) {
            checkBox.setSelected(selected);
        }
        JComboBox<DeliverablesItem> comboBox = deliverablesFilterControl.getComboBox();
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 10;
        gbc.insets.right = 0;
        add(checkBox, gbc);
        gbc.gridx += 1;
        gbc.gridwidth = 3;
        gbc.insets.left = 6;
        gbc.insets.right = 10;
        add(comboBox, gbc);
    }

    /**
     * Columns: checkbox, min editor, wrapped range slider, max editor, each one column wide.
     * HORIZONTAL fill set here stretches the editors and the slider and carries into the price
     * row.
     */
    private void addDaysToExpFilterControl(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.insets.left = 10;
        gbc.insets.right = 0;
        add(daysToExpControl.getCheckbox(), gbc);
        gbc.gridx += 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 6;
        add(daysToExpControl.getMinControl(), gbc);
        gbc.gridx += 1;
        gbc.insets.left = 0;
        add(SeahorseSliderDefaults.wrapRangeSliderWithEditorInsets(daysToExpControl.getMinMaxControl()), gbc);
        gbc.gridx += 1;
        gbc.insets.right = 10;
        add(daysToExpControl.getMaxControl(), gbc);
    }

    private void addPriceFilterControl(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy += 1;
        gbc.gridwidth = 1;
        gbc.insets.left = 10;
        gbc.insets.right = 0;
        // For futures the exchange row that follows is hidden, so the price row is the last
        // visible one and takes the bottom padding itself.
        if (isFutureOrFutureOptionSymbol) {
            gbc.insets.bottom = 10;
        }
        add(priceFilterControl.getCheckbox(), gbc);
        gbc.gridx += 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 6;
        add(priceFilterControl.getMinControl(), gbc);
        gbc.gridx += 1;
        gbc.insets.left = 0;
        add(SeahorseSliderDefaults.wrapRangeSliderWithEditorInsets(priceFilterControl.getMinMaxControl()), gbc);
        gbc.gridx += 1;
        gbc.insets.right = 10;
        add(priceFilterControl.getMaxControl(), gbc);
    }

    static {
        // Runs once at class load, before any constructor reads UNCHECK_ALL.
        String key = "userbase.qsheet.optionchain.OptionChainFilterPanel.UncheckAll";
        UNCHECK_ALL = LocalizerHook.getString_u(key, "Uncheck all");
    }
}
