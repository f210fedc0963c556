/*
 * A Swing panel for a composite order ticket that holds a price spinner and a condition combo box,
 * each paired with a lock checkbox. The two lock flags live in boolean keys bound to the context
 * descriptor, and listeners on those keys swap the lock icons and recompute the values. While the
 * price is unlocked and the control is enabled, every quote update from the agent writes the
 * symbol's mark into the spinner, and any user edit locks it. A symbol must first arrive through
 * updateSymbol, which subscribes to quotes and enables the control only for a two-component
 * composite. Price, lock flags and condition are saved and restored through Preferences nodes.
 */
package com.fenvetro.tos.ui.user.pairstrading;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;
import com.fenvetro.tos.ui.user.util.OrderPriceModeIcons;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NonNls;

/**
 * Price control for composite order tickets.
 * <br>
 * <br>
 *     PriceControl consists of:
 *     <ul>
 *         <li>{@link PriceControl#priceLock} - JCheckBox that locks price when enabled or auto-updates price according to
 *              the mark from {@link PriceControl#fqa} when disabled;
 *         </li>
 *         <li>{@link PriceControl#price} - JSpinner that is synchronized with {@link PriceControl#priceLock} and provides ability to set price manually;</li>
 *         <li>{@link PriceControl#conditionLock} and {@link PriceControl#condition} provide similar functionality for the condition:
 *         when unlocked, the condition is chosen from the price and the <b>isBuy</b> flag.</li>
 *     </ul>
 * </br>
 */
public class PriceControl extends JPanel implements ConfigurableLayout {
    /**
     * Lock flags are read and written only through the bound descriptor, so a flag change reaches
     * the listeners registered at the end of the constructor.
     */
    private static final BooleanKey PRICE_LOCKED = new BooleanKey();
    private static final BooleanKey CONDITION_LOCKED = new BooleanKey();
    private static final float PRICE_SPINNER_PREF_WIDTH_FS = 9;
    private static final float HGAP_FS = 0.5f;
    //config
    private static final Node<Boolean> UNLOCKED = Node.ofBoolean("UNLOCKED");
    @SuppressWarnings("WeakerAccess")
    public static final Node<Boolean> CONDITION_LOCKED_NODE = Node.ofBoolean("CONDITION_LOCKED");
    @SuppressWarnings("WeakerAccess")
    public static final Node<Double> PRICE = Node.ofDouble("PRICE", 0.0);
    @SuppressWarnings("WeakerAccess")
    public static final Node<ConditionOperator> CONDITION = Node.withCodecs("CONDITION",
            ConditionOperator.LESS_OR_EQUAL,
            c -> Integer.toString(c.ordinal()),
            s -> ConditionOperator.findByOrdinal(Integer.parseInt(s))
    );

    private final ContextDescriptor cd;
    private final PriceControl.Listener listener;
    private final LockablePriceSpinner<?, ?, PriceUpDownModel> price;
    private final JCheckBox priceLock;
    private final JComboBox<?> condition;
    private final JCheckBox conditionLock;
    private final FullQuoteAgent fqa;
    /**
     * Holds the price while the control is disabled and the spinner shows 0.0; it is restored on
     * enable and is what storeConfiguration saves then.
     */
    private double lastPrice;
    private String symbol;
    private final JPanel pricePanel;
    private final JPanel conditionPanel;
    /** While the price is not locked, selects {@link ConditionOperator#LESS_OR_EQUAL} for the buy side
     * and {@link ConditionOperator#GREATER_OR_EQUAL} for the sell side */
    private boolean isBuy = true;

    public PriceControl(ContextDescriptor cd, PriceControl.Listener listener) {
        super(new SeahorseBorderLayout(HGAP_FS, 0));

        // Every later key binding, listener and the quote agent use this bound descriptor rather
        // than the constructor argument.
        this.cd = ConfigurationPoint.bind(cd, this);
        this.listener = listener;
        this.cd.bind(PRICE_LOCKED);
        this.cd.bind(CONDITION_LOCKED);
        fqa = new FullQuoteAgent(this.cd);
        price = UIName.set(new LockablePriceSpinner<>(new PriceUpDownModel()), "PriceControl.3");
        price.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(PRICE_SPINNER_PREF_WIDTH_FS, null), null)));
        // The listener fires for user steps and for programmatic sets alike; only the latter go
        // through setValueWithUnchangedLock, which turns lockChangeable off so they do not lock
        // the price.
        price.getModel().addChangeListener(e -> {
            if (price.isLockChangeable()) {
                PRICE_LOCKED.setValue(PriceControl.this.cd, true);
            }
            updateCondition();
            if (listener != null) {
                listener.onPriceUpdate(getPrice());
            }
        });

        JSpinner.DefaultEditor editor = ((JSpinner.DefaultEditor)price.getEditor());
        // Typing locks the price at the first keystroke, before the edit is committed, so a quote
        // update cannot overwrite half-typed text.
        editor.getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                PRICE_LOCKED.setValue(PriceControl.this.cd, true);
            }
        });

        priceLock = UIName.set(new JCheckBox(), "PriceControl.5");

        // The stored flag is toggled instead of reading the checkbox's selected state; the icon is
        // then set by the PRICE_LOCKED listener.
        priceLock.addActionListener(e -> PRICE_LOCKED.setValue(PriceControl.this.cd, !PRICE_LOCKED.getValue(PriceControl.this.cd)));

        pricePanel = UIName.set(new JPanel(new SeahorseBorderLayout(HGAP_FS, 0)), "PriceControl.1");
        pricePanel.add(price, BorderLayout.WEST);
        pricePanel.add(priceLock, BorderLayout.CENTER);

        // Only two operators are offered, and LESS_OR_EQUAL matches the default buy side.
        condition = UIName.set(new JComboBox<>(new Object[] {ConditionOperator.GREATER_OR_EQUAL, ConditionOperator.LESS_OR_EQUAL}), "PriceControl.4");
        condition.setSelectedItem(ConditionOperator.LESS_OR_EQUAL);

        conditionLock = UIName.set(new JCheckBox(), "PriceControl.6");
        conditionLock.addActionListener(e -> CONDITION_LOCKED.setValue(PriceControl.this.cd, !CONDITION_LOCKED.getValue(PriceControl.this.cd)));

        // Opening the dropdown locks the condition, so automatic selection cannot replace what the
        // user is about to pick.
        this.condition.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                if (!CONDITION_LOCKED.getValue(PriceControl.this.cd)) {
                    CONDITION_LOCKED.setValue(PriceControl.this.cd, true);
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
        // Swing sends an item event for the deselected item and another for the selected one, so
        // the listener can be told of the same condition more than once.
        this.condition.addItemListener(e -> {
            if (listener != null) {
                listener.onConditionUpdate(getCondition());
            }
        });

        conditionPanel = UIName.set(new JPanel(new BorderLayout()), "PriceControl.2");
        conditionPanel.add(condition, BorderLayout.WEST);
        conditionPanel.add(conditionLock, BorderLayout.CENTER);
        conditionLock.setHorizontalAlignment(SwingConstants.CENTER);

        this.add(conditionPanel, BorderLayout.WEST);
        this.add(pricePanel, BorderLayout.CENTER);
        this.cd.addListener(PRICE_LOCKED, key -> {
            if (PRICE_LOCKED.getValue(PriceControl.this.cd)) {
                priceLock.setIcon(OrderPriceModeIcons.getIcon(OrderPriceMode.LOCKED));
            } else {
                priceLock.setIcon(OrderPriceModeIcons.getIcon(OrderPriceMode.UNLOCKED));
            }
            updatePrice();
        });
        // Unlike the price key, this listener also runs at once, which sets the initial condition
        // icon and selection.
        this.cd.addAndFireListener(CONDITION_LOCKED, key -> {
            if (CONDITION_LOCKED.getValue(PriceControl.this.cd)) {
                conditionLock.setIcon(OrderPriceModeIcons.getIcon(OrderPriceMode.LOCKED));
            } else {
                conditionLock.setIcon(OrderPriceModeIcons.getIcon(OrderPriceMode.UNLOCKED));
            }
            updateCondition();
        });

        // Every quote update reruns updatePrice, which applies the mark only while the price is
        // unlocked.
        fqa.setListener((qd, updateType,updates) -> updatePrice());
    }

    public void updateSymbol(String symbol) {
        // Returning early keeps the subscription and the lock state when the same symbol is set
        // again.
        if (Objects.equals(symbol, this.symbol)) {
            return; //skip when the symbol is unchanged
        }

        String oldSymbol = this.symbol;
        this.symbol = symbol;
        setEnabled(isValidSymbol());
        fqa.setSubscription(CompositeSymbolUtils.parseCompositeToSymbols(symbol));
        // The first symbol keeps whatever lock state the loaded configuration set; a later change
        // clears the lock, and that key's listener then pulls the new pair's mark.
        if (oldSymbol != null) {
            //when pair is changed we need to unlock price, as it could still be locked for previous pair
            PRICE_LOCKED.setValue(PriceControl.this.cd, false);
        }
    }

    private void updatePrice() {
        updateCondition();

        // The condition above is still refreshed even when this returns early.
        if (PRICE_LOCKED.getValue(cd) || !isEnabled()) {
            return; //don't update if price is locked or control is disabled
        }

        FullQuote fq = fqa.getFullQuote(symbol);
        // The mark is set without locking, so the spinner keeps following quotes.
        price.setValueWithUnchangedLock(fq.getMark(Utils.getOms(cd)));

        if (listener != null) {
            listener.onPriceUpdate(getPrice());
        }
    }

    /**
     * With the condition unlocked, a locked price above the mark selects GREATER_OR_EQUAL (locked
     * at 1.50 with a mark of 1.20 gives >=), an unlocked price on the sell side also selects it,
     * and every other case selects LESS_OR_EQUAL.
     */
    private void updateCondition() {
        if (!isEnabled()) {
            return;
        }

        FullQuote fq = fqa.getFullQuote(symbol);

        if (!CONDITION_LOCKED.getValue(cd)) {
            if (PRICE_LOCKED.getValue(cd) && getPrice() > fq.getMark(Utils.getOms(cd)) ||
                    !PRICE_LOCKED.getValue(cd) && !isBuy) {
                condition.setSelectedItem(ConditionOperator.GREATER_OR_EQUAL);
            } else {
                condition.setSelectedItem(ConditionOperator.LESS_OR_EQUAL);
            }

            Util.trueRepaint(condition);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skipping repeated calls matters: a second disable would otherwise copy the 0.0 in the
        // spinner over lastPrice.
        if (isEnabled() == enabled) {
            return;
        }

        if (enabled) {
            price.setValueWithUnchangedLock(lastPrice);
            // At this point isEnabled() still reports false because super.setEnabled runs last, so
            // this call returns without fetching a mark and the restored lastPrice stays until the
            // next quote or lock change.
            updatePrice();
        } else {
            // For example, a price of 1.25 is kept in lastPrice while the spinner shows 0.0.
            lastPrice = ((Number) price.getValue()).doubleValue();
            price.setValueWithUnchangedLock(0.0);
        }
        price.setEnabled(enabled);
        priceLock.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public double getPrice() {
        return ((Number) price.getValue()).doubleValue();
    }

    public ConditionOperator getCondition() {
        return (ConditionOperator) condition.getSelectedItem();
    }

    public void setCondition(ConditionOperator value) {
        condition.setSelectedItem(value);
    }

    /**
     * The price is set first without locking; the lock flags then fire their listeners, and the
     * condition is applied last so the saved choice wins over any automatic selection.
     */
    public void loadConfiguration(@NonNls Preferences p) {
        lastPrice = p.get(PRICE);
        price.setValueWithUnchangedLock(lastPrice);
        PRICE_LOCKED.setValue(cd, p.get(UNLOCKED));
        CONDITION_LOCKED.setValue(cd, p.get(CONDITION_LOCKED_NODE));

        condition.setSelectedItem(p.get(CONDITION));
    }

    @Override
    @NonNls
    public String getLayoutName() {
        return "PRICE_CONTROL";
    }

    @Override
    public void configure(Preferences p) {
        loadConfiguration(p);
    }

    @Override
    public void storeConfiguration(Preferences p) {
        // While disabled the spinner holds 0.0, so the remembered lastPrice is saved instead.
        double priceToStore = isEnabled() ? ((Number) price.getValue()).doubleValue() : lastPrice;
        p.put(PRICE, priceToStore);
        p.put(PriceControl.UNLOCKED, PRICE_LOCKED.getValue(cd));
        p.put(CONDITION_LOCKED_NODE, CONDITION_LOCKED.getValue(cd));

        p.put(CONDITION, getCondition());
    }

    private boolean isValidSymbol() {
        CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(symbol);
        // Only a symbol that parses and has exactly two components enables the control.
        return compositeSymbol != null && compositeSymbol.getComponentCount() == 2;
    }

    /**
     * Sets the spinner without locking, so an unlocked price is replaced by the next mark;
     * lastPrice is kept so a later disable and enable cycle returns to it.
     */
    public void setPrice(double price) {
        this.price.setValueWithUnchangedLock(price);
        lastPrice = price;
    }

    public void setFixedPrice(double price) {
        // Locking first means the lock listener's updatePrice returns before writing the mark, and
        // the value set next stays fixed.
        PRICE_LOCKED.setValue(cd, true);
        setPrice(price);
    }

    public void setLocked(boolean locked) {
        PRICE_LOCKED.setValue(cd, locked);
    }

    /**
     * onPriceUpdate is called after user edits, programmatic sets and quote-driven updates;
     * condition updates are optional and ignored by default.
     */
    public interface Listener {
        void onPriceUpdate(double price);
        default void onConditionUpdate(ConditionOperator condition) {
            /*Do nothing*/
        }
    }

    public JPanel getPricePanel() {
        return pricePanel;
    }

    public JPanel getConditionPanel() {
        return conditionPanel;
    }

    public void setIsBuy(boolean buy) {
        isBuy = buy;
    }

    /**
     * Adds a flag that tells the change listener whether a value change came from code and must
     * leave the price lock alone.
     */
    private static class LockablePriceSpinner<V, M extends SpinnerModeInterface, T extends AbstractUpDownSpinnerModel<V>> extends UpDownSpinner<V, M, T> {
        private boolean lockChangeable = true;

        public LockablePriceSpinner(T model) {
            super(model);
        }

        public boolean isLockChangeable() {
            return lockChangeable;
        }

        public void setValueWithUnchangedLock(Object value) {
            // The finally block resets the flag even when setValue throws, so later user edits
            // still lock the price.
            try {
                lockChangeable = false;
                setValue(value);
            } finally {
                lockChangeable = true;
            }
        }
    }
}
