/*
 * Edits one product curve through a single row of controls: color, symbol (a fixed label for the
 * base curve), price type, date, listed months, two smoothing panels, a hide toggle and a delete
 * button. fillControls copies the wrapper's curve into the controls, and control changes funnel
 * into checkCurveChanging. checkCurveChanging writes every control back into the same curve
 * through fillCurve and asks the controller to update, but only while the controller allows event
 * processing. A date change also forces the LAST price for past days and refreshes the wrapper's
 * month list. clear must be called when the panel is discarded, to remove its listeners and detach
 * both context descriptors.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.ListedMonthDate;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerButton;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.productcurve.ProductCurve;
import com.fenvetro.util.Timing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for editing curve.
 */
class CurveEditPanel extends CustomPanel implements PropertyListener, ColorPickerListener, ActionListener {
    private static final Icon ICON_EYE_ON = SeahorseIconsCache.getIcon(IconFontCharacter.SHOW);
    private static final Icon ICON_EYE_OFF = SeahorseIconsCache.getIcon(IconFontCharacter.HIDE);
    /**
     * Drives both the date spinner and the day comparisons in compareToToday, so "today" means the
     * same day everywhere in this panel.
     */
    private static final Timing CURVE_TIMING = TimeDef.SERVER;
    private final ContextDescriptor cd;
    private final SymbolSelector symbolCurve;
    private final JComboBox<QuotePriceType> priceTypeCurve;
    private final ColorPickerButton colorPicker;    // color picker control
    private final JButton deleteCurve;
    private final DatePickerSpinner dateCtrl;           // filter by date spinner control
    private final ComboColorCheckBoxPanel<ListedMonthDate> listedMonth; // filter by listed month
    // smoothing approximation panels
    private final ProductCurveSmoothLinePanel firstSmoothLinePanel;
    private final ProductCurveSmoothLinePanel secondSmoothLinePanel;
    private final JToggleButton isHidden;
    private ProductCurveWrapper curveWrapper;
    /**
     * True while controls are being set from code; only the listed-month adapter consults it,
     * skipping checkCurveChanging so that programmatic selection does not write back into the
     * curve.
     */
    private boolean fillingMode;
    /**
     * Entered for the duration of onDateChanged; while it is busy, fillCurve stores null allowed
     * months instead of the current selection.
     */
    private EventController changingDate = new EventController();
    /**
     * Context of the wrapper that the symbol selector is bound to; this panel listens on it for
     * SymbolProperty changes.
     */
    private final ContextDescriptor wrapperCd;
    private final CheckColorComboBoxAdapter listMonthAdapter;
    private final FuturesChartLayoutController controller;

    CurveEditPanel(ContextDescriptor cd, ProductCurveWrapper curveWrapper,
                   FuturesChartLayoutController controller)
    {
        super(new OneLineFlowLayout());
        this.cd = new ContextDescriptor(cd);
        this.controller = controller;
        this.wrapperCd = new ContextDescriptor(curveWrapper.getCD());

        // color picker button
        final JButton colorPickerButton =
            SeahorseColorPickers.createColorPickerButton(/* parent */this, /* listener */this);
        // The cast relies on the factory returning a ColorPickerButton; colorChanged callbacks
        // come back to this panel as the listener.
        this.colorPicker = (ColorPickerButton)colorPickerButton;

        // symbol selector
        this.symbolCurve = new SymbolSelector(wrapperCd, FuturesChartLayoutController.SYMBOL_VALIDATOR,
            PopupPosition.FIXED_AVOID_OFF_SCREEN)
        {
            @Override
            public String getSymbolIfNotExist() {
                // When the selector holds no symbol, the controller's base symbol is used instead.
                return controller.getBaseSymbol();
            }
        };
        wrapperCd.addListener(SymbolProperty.KEY, this);
        symbolCurve.getSelectorComponent().setOpaque(false);

        // price type combobox
        priceTypeCurve = (JComboBox<QuotePriceType>) UIName.set(new FlatComboBox(new QuotePriceType[]{QuotePriceType.LAST,
            QuotePriceType.MARK}), "CurveEditPanel.15");
        priceTypeCurve.addActionListener(this);

        // date spinner control
        dateCtrl = UIName.set(new DatePickerSpinner(new Date()), "CurveEditPanel.14");
        dateCtrl.setTiming(CURVE_TIMING);
        dateCtrl.setEnabled(true);
        // Order matters: the price type state is updated and the curve pushed first, then the
        // wrapper reloads the months for the new date.
        dateCtrl.addChangeListener(e -> {
            onDateChanged();
            curveWrapper.updateMonthList();
        });

        // remove curve button
        deleteCurve = (JButton) UIName.set(new IconButton(TosIconFactory.getRemoveIcon()), "CurveEditPanel.1");
        deleteCurve.addActionListener(this);

        listedMonth = (ComboColorCheckBoxPanel<ListedMonthDate>) UIName.set(new ComboColorCheckBoxPanel<>(this.cd,
            curveWrapper.getExpirationsModel()), "CurveEditPanel.12");

        // --- add all controls in layout ---

        // 1. color box
        add(UIName.set(new WrapperPanel(colorPickerButton, 3f, 2.5f), "CurveEditPanel.9"));

        // 2. symbol selector
        if (curveWrapper.isBaseCurve()) {
            // The base curve's symbol cannot be edited here: it is shown as a label sized like the
            // selector, with the default namespace dropped, and the selector itself is not added
            // to the layout.
            final String symbol = curveWrapper.getSymbol();
            final Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
            final String symbolWithoutNamespace = FutureUtil.dropDefaultNamespace(instrument, symbol);
            final JLabel lbl = UIName.set(new JLabel(symbolWithoutNamespace), "CurveEditPanel.7");
            lbl.setMinimumSize(symbolCurve.getSymbolSelectorOnly().getMinimumSize());
            lbl.setMaximumSize(symbolCurve.getSymbolSelectorOnly().getMinimumSize());
            add(UIName.set(new WrapperPanel(lbl, 14f, 2.5f), "CurveEditPanel.18"));
        } else {
            add(UIName.set(new WrapperPanel(symbolCurve.getSymbolSelectorOnly(), 14f, 2.5f), "CurveEditPanel.10"));
        }

        // 3. price type
        add(UIName.set(new WrapperPanel(priceTypeCurve, 8f, 2.5f), "CurveEditPanel.8"));

        // 4. date picker
        add(UIName.set(new WrapperPanel(dateCtrl, 11.5f, 2.5f), "CurveEditPanel.6"));

        // 5. listed month picker
        add(UIName.set(new WrapperPanel(listedMonth, 10f, 2.5f), "CurveEditPanel.4"));

        // check all curve for changing
        final ChangeListener smoothLinePanelChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                checkCurveChanging();
            }
        };

        // 6. first smoothness panel
        this.firstSmoothLinePanel = UIName.set(new ProductCurveSmoothLinePanel(ApproximationType.BEZIER),
            "CurveEditPanel.5");
        firstSmoothLinePanel.addChangeListener(smoothLinePanelChangeListener);
        add(UIName.set(new WrapperPanel(firstSmoothLinePanel, 15f, 2.5f), "CurveEditPanel.2"));

        // 7. second smoothness panel
        this.secondSmoothLinePanel =
            UIName.set(new ProductCurveSmoothLinePanel(ApproximationType.POLYNOMIAL),
                "CurveEditPanel.11");
        secondSmoothLinePanel.addChangeListener(smoothLinePanelChangeListener);
        add(UIName.set(new WrapperPanel(secondSmoothLinePanel, 15f, 2.5f), "CurveEditPanel.3"));

        // 8. show/hide
        this.isHidden = getIsHiddenButton();
        add(UIName.set(new WrapperPanel(isHidden, 6f, 2.5f), "CurveEditPanel.16"));

        // 9. delete curve
        add(UIName.set(new WrapperPanel(deleteCurve, 2f, 2.5f), "CurveEditPanel.17"));

        // fill controls
        setCurveWrapper(curveWrapper);

        listMonthAdapter = new CheckColorComboBoxAdapter() {
            @Override
            public void dataChanged() {
                if (!fillingMode) checkCurveChanging();
            }
        };
        listedMonth.addListener(listMonthAdapter);
        // Called after the adapter is attached, so the month list loaded here reaches the curve
        // through dataChanged.
        curveWrapper.updateMonthList();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // After the controller deletes the curve, checkCurveChanging still writes the controls
        // into the deleted wrapper's curve and triggers an update.
        if (e.getSource() == deleteCurve) {
            // -- delete curve button --
            controller.deleteCurve(curveWrapper);
            checkCurveChanging();
        } else if (e.getSource() == priceTypeCurve) {
            checkCurveChanging();
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            // -- symbol changed --
            if (SymbolProperty.KEY.getValue(wrapperCd) == null) {
                controller.deleteCurve(curveWrapper);
            }

            // The symbol is read from the panel's own descriptor; when it differs from the
            // wrapper's symbol, every listed month is selected again.
            final String symbol = SymbolProperty.KEY.getValue(cd);
            if (!TosMath.equals(symbol, getCurveWrapper().getSymbol())) {
                listedMonth.selectAll();
            }
            checkCurveChanging();
        }
    }

    @Override
    public void colorChanged(Color color) {
        checkCurveChanging();
    }

    @Override
    public void colorChanged(Color[] palette, int selectedItem) {
        // The palette form forwards the chosen entry; the color argument itself is unused because
        // fillCurve reads the color from the picker.
        colorChanged(palette[selectedItem]);
    }

    /**
     * @return the curve wrapper edited by this panel.
     */
    public ProductCurveWrapper getCurveWrapper() {
        return curveWrapper;
    }

    /**
     * Sets the curve wrapper and fills the controls from it.
     * @param curveWrapper the curve wrapper to initialize controls
     */
    public void setCurveWrapper(ProductCurveWrapper curveWrapper) {
        this.curveWrapper = curveWrapper;
        fillControls();
    }

    public void fillControls() {
        // fillingMode covers the date, price, symbol, color, month and date-interaction steps; it
        // is reset before the smoothing panels and hide toggle are set.
        fillingMode = true;
        final ProductCurve curve = curveWrapper.getCurve();

        // init the date
        dateCtrl.setDate(toControlDate(curve.getDate()));

        // price type
        priceTypeCurve.setSelectedItem(QuotePriceType.convertFrom(curve.getPriceType()));

        // symbol
        symbolCurve.setSymbol(curveWrapper.getSymbol());

        // color
        colorPicker.setColor(curve.getColor());

        // listed month
        if (curve.getAllowedListedMonths() == null)
            listedMonth.selectAll();
        else {
            // Months are matched by their long time values: an item is selected exactly when its
            // time is in the curve's allowed list, and a null list selects all.
            final Set<Object> monthSet = new HashSet<>(curve.getAllowedListedMonths());
            for (int i = 0; i < listedMonth.getItemCount(); i++)
                listedMonth.setItemSelected(i, monthSet.contains(listedMonth.getItemAt(i).getTime()));
        }

        // the date changing interaction
        onDateChanged();

        fillingMode = false;

        firstSmoothLinePanel.setApproximator(curve.getApproximator(ApproximationType.BEZIER));
        secondSmoothLinePanel.setApproximator(curve.getApproximator(ApproximationType.POLYNOMIAL));
        isHidden.setSelected(curve.isHidden());
    }

    /**
     * Writes every control into the given curve and returns that same instance; for example, a
     * spinner set to today stores -1 as the date.
     */
    public ProductCurve fillCurve(ProductCurve curve) {
        curve.setDate(toCurveDate(dateCtrl.getDate()));
        curve.setSymbol(symbolCurve.getSymbol());
        curve.setPriceType(((QuotePriceType) priceTypeCurve.getSelectedItem()).toCandlePrice());
        curve.setColor(colorPicker.getColor());
        // While a date change is in progress the month filter is cleared to null instead of
        // reading a selection that may belong to the old date.
        curve.setAllowedListedMonths(changingDate.busy() ? null : getSelectedAllowedListedMonths());

        firstSmoothLinePanel.fillCurveApproximator(curve);
        secondSmoothLinePanel.fillCurveApproximator(curve);
        curve.setHidden(isHidden.isSelected());
        return curve;
    }

    private List<Long> getSelectedAllowedListedMonths() {
        // With no months loaded, null is returned rather than an empty list; with three items and
        // two selected, the result holds the two selected times.
        boolean noLoadedListedMonths = this.listedMonth.getItemCount() == 0;
        if (noLoadedListedMonths) {
            return null;
        }

        final List<ListedMonthDate> selected = this.listedMonth.getSelectedItems();
        final List<Long> months = new ArrayList<>(this.listedMonth.getSelectedItemCount());
        for (ListedMonthDate item : selected) {
            months.add(item.getTime());
        }
        return months;
    }

    private void checkCurveChanging() {
        // Gate for every change path: when the controller disables event processing, nothing is
        // written back and no update is requested.
        if (controller.isEnableEventProcessing()) {
            fillCurve(curveWrapper.getCurve());
            controller.update();
        }
    }

    /**
     * Detaches the symbol listener, both descriptors, the wrapper's expirations model and the
     * month adapter; the panel should not be reused afterwards.
     */
    public void clear() {
        wrapperCd.removeListener(SymbolProperty.KEY, this);
        wrapperCd.detachFromParent();
        curveWrapper.clearExpirationsModel();
        cd.detachFromParent();
        listedMonth.removeListener(listMonthAdapter);
    }

    private void onDateChanged() {
        changingDate.enter();
        // For example, yesterday gives a day difference of -1 and counts as past, while today
        // gives 0 and keeps the price type enabled.
        final boolean past = compareToToday(dateCtrl.getDate()) < 0;
        if (past) {
            fillingMode = true;
            // Past dates support only LAST, so it is selected under fillingMode and the combo box
            // is disabled below.
            priceTypeCurve.setSelectedItem(QuotePriceType.LAST);
            fillingMode = false;
        }
        priceTypeCurve.setEnabled(!past);
        // checkCurveChanging runs while changingDate is busy, so the allowed months written here
        // are null.
        checkCurveChanging();
        changingDate.leave();
    }

    public JButton getDeleteCurveButton() {
        return deleteCurve;
    }

    private static long toCurveDate(Date controlDate) {
        // today's curve is encoded as -1
        return compareToToday(controlDate) == 0 ? -1 : controlDate.getTime();
    }

    private static Date toControlDate(long curveDate) {
        return new Date(curveDate == -1 ? CURVE_TIMING.today().day_start : curveDate);
    }

    private static int compareToToday(Date controlDate) {
        // Difference of day ids in CURVE_TIMING: negative for past days, 0 for today, positive for
        // future days; for ids 100 and 102 the result is -2.
        return CURVE_TIMING.getByTime(controlDate.getTime()).day_id - CURVE_TIMING.today().day_id;
    }

    /**
     * Selected means hidden: the eye-off icon is shown when selected, and each toggle pushes the
     * hidden state through checkCurveChanging.
     */
    private JToggleButton getIsHiddenButton() {
        final JToggleButton button = UIName.set(new JToggleButton(ICON_EYE_ON), "CurveEditPanel.13");
        button.setSelectedIcon(ICON_EYE_OFF);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkCurveChanging();
            }
        });
        return button;
    }
}
