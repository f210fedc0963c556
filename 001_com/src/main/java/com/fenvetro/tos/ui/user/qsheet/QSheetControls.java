/*
 * Builds a quote sheet's symbol bar: a descriptive symbol selector filling the panel, with labels
 * and buttons attached to it. Alert use attaches a market-maker-move indicator and a study-alert
 * button, and other use attaches the standard labels. In thinkBack mode a date spinner is added as
 * well. The control listens to the context's symbol and thinkBack properties: thinkBack changes
 * move the spinner to the chosen day, and spinner edits write a thinkBack time back to the
 * context, capped at today.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.alert.StudyAlertButton;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileButton;
import com.fenvetro.tos.ui.user.util.SymbolSelectorShowToolTipAction;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class QSheetControls extends JPanel implements PropertyListener {

    /**
     * Shrink priorities passed as the last argument of addComponent. MMM alert and thinkBack share
     * the value 801.
     */
    private static final int SHRINK_PRIORITY_NASDAQ = 809;
    private static final int SHRINK_PRIORITY_ETB = 808;
    private static final int SHRINK_PRIORITY_MARKET_MAKER_MOVE = 807;
    private static final int SHRINK_PRIORITY_COMPANY_PROFILE = 806;
    private static final int SHRINK_PRIORITY_EXTO = 805;
    private static final int SHRINK_PRIORITY_STUDY_ALERT = 802;
    private static final int SHRINK_PRIORITY_MMM_ALERT = 801;
    private static final int SHRINK_PRIORITY_THINK_BACK = 801;
    /**
     * Localized message shown when the spinner is moved past today.
     */
    private static final String DATE_IN_FUTURE = LocalizerHook.getString_u("userbase.qsheet.QSheetControls.DateInFuture", "You can not set a date in the future");

    /**
     * Stays null unless the panel is in thinkBack mode, which is why propertyFired checks it.
     */
    private DatePickerSpinner thinkBackDate;

    private final ContextDescriptor cd;
    private final DescriptiveSymbolSelector symbolSelector;
    private final QSheetable qsPanel;

    public QSheetControls(ContextDescriptor cd, QSheetable qsPanel, boolean isAlert, boolean linkButtonVisible, boolean actionButtonVisible) {
        this(cd, qsPanel, isAlert, linkButtonVisible, actionButtonVisible, SymbolValidator.COMPOSITE);
    }

    /**
     * The anonymous selector creates its menu button only when actionButtonVisible is set. The two
     * analyze actions are registered with null only on the simulated-trades or alerts tab.
     */
    public QSheetControls(ContextDescriptor cd, QSheetable qsPanel, boolean isAlert, boolean linkButtonVisible, boolean actionButtonVisible, SymbolValidator validator) {
        this.cd = cd;
        this.symbolSelector = UIName.set(new DescriptiveSymbolSelector(cd, validator, linkButtonVisible) {
            @Override
            protected boolean shouldCreateMenuButton() {
                return actionButtonVisible;
            }
        }, "QSheetControls.3");
        this.qsPanel = qsPanel;

        cd.addListener(SymbolProperty.KEY, this);
        cd.addListener(ThinkBackState.KEY, this);

        setLayout(new BorderLayout());
        add(symbolSelector, BorderLayout.CENTER);

        if (AnalysisLayout.IS_SIMULATED_TRADES_TAB.getValue(cd) || AlertLayout.IS_ALERTS_TAB.getValue(cd)) {
            ActionRegistry.registerAction(cd, SymbolActionItem.ANALYZE_ASK, null);
            ActionRegistry.registerAction(cd, SymbolActionItem.ANALYZE_BID, null);
        }

        // Quote price type ALL is applied only outside alerts and thinkBack.
        if (!isAlert && !qsPanel.isThinkBack()) {
            symbolSelector.setQuotePriceType(QuotePriceType.ALL);
        }

        addComponentsToSymbolSelector(isAlert);

        // Points the tooltip action at this selector's inner symbol selector.
        ActionRegistry.overrideAction(cd, SymbolSelectorShowToolTipAction.OPEN_TOOLTIP,
                new SymbolSelectorShowToolTipAction(symbolSelector.getSymbolSelector()));
    }

    private void addComponentsToSymbolSelector(boolean isAlert) {
        boolean thinkBack = qsPanel.isThinkBack();

        symbolSelector.addComponent(UIName.set(new CompanyProfileButton(cd), "QSheetControls.7"), 4, SHRINK_PRIORITY_COMPANY_PROFILE);

        if (isAlert) {
            symbolSelector.addComponent(UIName.set(new MarketMakerMoveIndicator(cd), "QSheetControls.4"), 505, SHRINK_PRIORITY_MMM_ALERT);
            JButton studyAlert = StudyAlertButton.create(cd);
            // Commits the typed symbol before the study-alert button's other listeners act on it.
            studyAlert.addActionListener(e -> symbolSelector.setSymbolFromField());
            symbolSelector.addComponent(studyAlert, 1, SHRINK_PRIORITY_STUDY_ALERT);
        } else {
            addStandardComponents(cd, symbolSelector);
        }

        if (thinkBack) {
            thinkBackDate = UIName.set(new DatePickerSpinner(), "QSheetControls.1");
            thinkBackDate.setMaximumDay(new Date()); //max date is today.

            cd.addListener(ThinkBackState.KEY, this);
            thinkBackDate.addChangeListener(e -> thinkBackDateUpdated());

            symbolSelector.addComponent(thinkBackDate, 1, SHRINK_PRIORITY_THINK_BACK);
            // Runs last, after the spinner and its change listener exist, so any thinkBack state
            // it sets reaches propertyFired with a non-null spinner.
            ThinkBackState.setInitial(cd);
        }
    }

    /**
     * Public and static so other symbol selectors can receive the same easy-to-borrow, Nasdaq,
     * market-maker-move and Exto components.
     */
    public static void addStandardComponents(ContextDescriptor cd, DescriptiveSymbolSelector symbolSelector) {
        symbolSelector.addComponent(UIName.set(new EasyToBorrowLabel(cd), "QSheetControls.2"), 508, SHRINK_PRIORITY_ETB);
        symbolSelector.addComponent(UIName.set(new NasdaqLabel(cd), "QSheetControls.6"), 507, SHRINK_PRIORITY_NASDAQ);
        symbolSelector.addComponent(UIName.set(new MarketMakerMoveIndicator(cd), "QSheetControls.5"), 506, SHRINK_PRIORITY_MARKET_MAKER_MOVE);
        symbolSelector.addComponent(new ExtoLabel(cd), 505, SHRINK_PRIORITY_EXTO);
    }

    public void propertyFired(PropertyKey<?> key) {
        // A stored time of 0 maps to the server's today. The spinner is set to GMT noon of the
        // server day.
        if (key == ThinkBackState.KEY && thinkBackDate != null) {
            long quoteTime = ThinkBackState.KEY.getTime(cd);
            Timing.Day day = quoteTime == 0 ? TimeDef.SERVER.today() : TimeDef.SERVER.getByTime(quoteTime);
            thinkBackDate.setDate(new Date(day.getGMTNoon()));
        }
    }

    /**
     * Compares server day ids rather than raw times. With today at id 100 and a picked day of 102,
     * it shows the message and stores the thinkBack time of day 100. Past or current days are
     * stored as picked.
     */
    private void thinkBackDateUpdated() {
        int dayId;
        if (TimeDef.SERVER.getByTime(thinkBackDate.getDate().getTime()).day_id > TimeDef.SERVER.today().day_id) {
            JOptionPane.showMessageDialog(this, DATE_IN_FUTURE);
            dayId = TimeDef.SERVER.today().day_id;
        } else {
            dayId = TimeDef.SERVER.getByTime(thinkBackDate.getDate().getTime()).day_id;
        }

        ThinkBackState.setValue(cd, ThinkBackState.thinkBackTimeOfDay(TimeDef.SERVER.getById(dayId)));
    }
}
