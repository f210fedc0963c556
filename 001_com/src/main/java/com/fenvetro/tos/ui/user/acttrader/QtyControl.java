/*
 * Builds a quantity spinner, optionally with a "Qty: " caption and a grid of buttons that set the
 * quantity to a base amount times a fixed multiplier, all driving a QuantityUpDownModel shared
 * through the ContextDescriptor. init must run on the context first: it binds the model and
 * QTY_VALUE_KEY, and makes every model change store a fresh token under that key. The control
 * listens to user properties and to that key. initQuantityControl is handed to the instrument
 * resolver as a callback and also runs when user properties fire; it reapplies the minimum,
 * maximum, default quantity and step for the instrument's order rules set. A QTY_VALUE_KEY firing
 * only repaints the spinner, and configure and storeConfiguration move quantity, step and rules
 * set to and from Preferences.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.StrictQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.UncommittedStrictQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.legacy.QuantitySpinner;
import com.fenvetro.tos.ui.user.util.spinner.FormattedSpinner;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class QtyControl implements PropertyListener {

    /**
     * Layout variants, placed row by row, so rows times columns must equal the multiplier count
     * for the button types. For example, VERTICAL_WITH_CAPTION fills three rows of two from {1,
     * 10, 3, 20, 5, 50}, giving a left column of 1, 3, 5 and a right column of 10, 20, 50.
     */
    public enum QtyControlType {
        /**
         * Quantity field only, without caption
         */
        NO_BUTTONS_WITHOUT_CAPTION(0, 0, null, false),

        /**
         * Quantity field with caption
         */
        NO_BUTTONS_WITH_CAPTION(0, 0, null, true),

        /**
         * Quantity field with caption and 5 multiplier buttons in one row
         */
        HORIZONTAL_WITH_CAPTION(1, 5, new int[]{1, 3, 5, 10, 20}, true),

        /**
         * Quantity field with caption and 6 multiplier buttons in three rows of two
         */
        VERTICAL_WITH_CAPTION(3, 2, new int[]{1, 10, 3, 20, 5, 50}, true);

        public final int rows;
        public final int columns;
        /**
         * Null for the types without buttons; it is read only once a buttons list exists.
         */
        public final int[] multipliers;
        public final boolean withCaption;

        QtyControlType(int rows, int columns, int[] multipliers, boolean withCaption) {
            this.rows = rows;
            this.multipliers = multipliers;
            this.columns = columns;
            this.withCaption = withCaption;
        }
    }

    /**
     * Preference keys: ORDER_RULES_SET is only written here, while QTY and QTY_STEP are read back
     * by configure.
     */
    private final static Node<OrderRulesSet> ORDER_RULES_SET = Node.ofEnum("ORDER_RULES_SET", OrderRulesSet.class);
    private final static Node<Double> QTY = Node.ofDouble("QTY", null);
    private final static Node<Double> QTY_STEP = Node.ofDouble("QTY_STEP", null);

    /**
     * Zero serves as the model's starting value and as an "unset" marker: storeConfiguration skips
     * a zero quantity, and the first initQuantityControl pass replaces zero with the property
     * default.
     */
    private final static int DEFAULT_QUANTITY = 0;
    /**
     * Starting step; storeConfiguration writes the step only when its int value differs from 100.
     */
    private final static double DEFAULT_EXTENT = 100;

    public static final String QTY1 = LocalizerHook.getString_u("userbase.acttrader.QtyControl.Qty1", "Qty: ");
    public static final String KILO_SUFFIX = LocalizerHook.getString_u("userbase.acttrader.QtyControl.Kilo", "k");

    private final ContextDescriptor cd;
    private final QuantityUpDownModel upDownModel;

    private final QtyControlType type;
    private final JPanel panel;
    private final QuantitySpinner qty;

    private final InstrumentResolver instrumentResolver;
    /**
     * Rules set whose default was last applied; a different set on the next pass forces the
     * quantity back to that set's default.
     */
    private OrderRulesSet prevType = OrderRulesSet.UNDEFINED;
    /**
     * Default applied on the previous pass; a quantity still equal to it is treated as untouched
     * and follows a new default.
     */
    private int systemWideDefault = DEFAULT_QUANTITY;
    private QtyControlListener qtyControlListener;
    /**
     * False until the first quantity is applied, so a nonzero quantity already in the model (say
     * 300 from configure) survives that first pass.
     */
    private boolean qtyChecked;

    /**
     * Stays null for types without buttons.
     */
    private List<JButton> buttons;


    /**
     * Base amount each button multiplies, and the value its label shows.
     */
    private double defaultQuantity;

    /**
     * Creates a control that uses the quantity model bound to the context.
     *
     * @param cd {@link ContextDescriptor} of the window embedding this object
     * @param type type {@link QtyControlType} of the {@link QtyControl}
     */
    public QtyControl(ContextDescriptor cd, QtyControlType type) {
        // Reads the model that init stored on the context, so init must already have run on cd.
        this(cd, QuantityUpDownModel.KEY.getValue(cd), type, null);
    }

    public QtyControl(ContextDescriptor cd, QtyControlType type, final Listener listener) {
        this(cd, QuantityUpDownModel.KEY.getValue(cd), type, listener);
    }

    public QtyControl(ContextDescriptor cd, QuantityUpDownModel upDownModel, QtyControlType type,
        final Listener listener)
    {
        this.upDownModel = upDownModel;
        this.type = type;
        this.cd = cd;


        // Only checked when assertions are enabled.
        assert upDownModel != null : "null QuantityUpDownModel";

        qty = UIName.set(new QuantitySpinner(upDownModel), "QtyControl.5");
        qty.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (listener != null) listener.onQtyUpdate();
            }
        });
        panel = UIName.set(new JPanel(new BorderLayout(0, 0)), "QtyControl.4");

        panel.add(qty, BorderLayout.CENTER);

        if (type.withCaption) {
            panel.add(UIName.set(new JLabel(QTY1), "QtyControl.2"), BorderLayout.WEST);
            if (qty.getEditor() instanceof FormattedSpinner.FormatterEditor) {
                FormattedSpinner.FormatterEditor editor = (FormattedSpinner.FormatterEditor)qty.getEditor();
                editor.getTextField().setColumns(4);
            }
        }

        if (type == QtyControlType.HORIZONTAL_WITH_CAPTION) {
            panel.add(createButtonsPanel(), BorderLayout.EAST);
        } else if (type == QtyControlType.VERTICAL_WITH_CAPTION) {
            panel.add(createButtonsPanel(), BorderLayout.SOUTH);
        }

        // Must be assigned before the listener registration below: addAndFireListener calls
        // propertyFired at once, and that reads instrumentResolver.
        instrumentResolver = new GuiInstrumentResolver(cd, this::initQuantityControl, true);

        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addListener(QuantityUpDownModel.QTY_VALUE_KEY, this);
    }

    /**
     * Makes one hidden button per multiplier and lays them out in a GridBagLayout. Each row gets
     * columns minus one cells of width 1, then a REMAINDER cell that ends the row, so
     * HORIZONTAL_WITH_CAPTION places 4 plus 1 buttons in one row.
     */
    private JPanel createButtonsPanel() {
        buttons = new ArrayList<>();

        for (final int multiplier : type.multipliers) {
            JButton button = (JButton)UIName.set(new JButton() {
                @Override
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    // Matches the spinner's height so the buttons line up with it.
                    d.height = qty.getPreferredSize().height;
                    return d;
                }
            }, "QtyControl.3");
            // Stays hidden until setDefaultQuantity gives it a label.
            button.setVisible(false);

            // when click on die button set default value*multiplier
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    upDownModel.setValue(defaultQuantity * multiplier);
                }
            });
            button.setFocusPainted(false);

            buttons.add(button);
        }

        JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "QtyControl.1");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        int index = 0;
        for (int row = 0; row < type.rows; row++) {
            gbc.gridwidth = 1;
            for (int i = 0; i < type.columns - 1; i++) {
                panel.add(buttons.get(index++), gbc);
            }

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(buttons.get(index++), gbc);
        }
        return panel;
    }

    public static QuantityUpDownModel createModel(boolean uncommitted) {
        return uncommitted
            ? new UncommittedStrictQuantityUpDownModel(DEFAULT_EXTENT, DEFAULT_QUANTITY, Double.POSITIVE_INFINITY,
            DEFAULT_QUANTITY)
            : new StrictQuantityUpDownModel(DEFAULT_EXTENT, DEFAULT_QUANTITY, Double.POSITIVE_INFINITY,
                DEFAULT_QUANTITY);
    }

    public static void init(ContextDescriptor cd) {
        init(cd, false);
    }

    /**
     * The change listener stores a new Object on each model change, so every change stores a
     * distinct value under QTY_VALUE_KEY.
     */
    public static void init(ContextDescriptor cd, boolean uncommitted) {
        QuantityUpDownModel upDownModel = createModel(uncommitted);
        cd.bind(QuantityUpDownModel.KEY);
        QuantityUpDownModel.KEY.setValue(cd, upDownModel);
        cd.bind(QuantityUpDownModel.QTY_VALUE_KEY);
        QuantityUpDownModel.QTY_VALUE_KEY.setValue(cd, new Object());
        upDownModel.addChangeListener(e -> QuantityUpDownModel.QTY_VALUE_KEY.setValue(cd, new Object()));
    }

    public void setQtyControlListener(QtyControlListener qtyControlListener) {
        this.qtyControlListener = qtyControlListener;
    }

    /**
     * Returns early while the instrument is null or user properties are unloaded; the next user
     * properties firing calls it again.
     */
    private void initQuantityControl(Instrument instrument) {

        if (instrument == null || !UserProperties.KEY.isLoaded(cd)) {
            return;
        }

        OrderRulesSet type = OrderSetupPanel.getOrderRulesSet(instrument);
        OrderEditingHelper editingHelper = new OrderEditingHelperProvider().getHelper(Util.getPlatformMode(cd));
        AbstractProperty.Int q_property = editingHelper.getQuantityProperty(type);
        AbstractProperty.Int q_max_property = editingHelper.getMaxQuantityProperty(type);

        upDownModel.setSigned(false);
        upDownModel.setMinimum(0);
        upDownModel.setMaximum(UserProperties.get(cd, q_max_property));

        int currentDefaultQty = UserProperties.get(cd, q_property);

        // Caps the default at the maximum, so a default of 500 with a maximum of 200 gives 200.
        currentDefaultQty = Math.min(currentDefaultQty, UserProperties.get(cd, q_max_property));

        // If the user left the quantity at the old default of 100 and the default becomes 200, the
        // quantity becomes 200. A typed 150 stays unless the rules set changes.
        if ((prevType != type) ||
            (getQuantity() == systemWideDefault))
        {
            double quantity;
            if (qtyChecked) {
                quantity = currentDefaultQty;
            } else {
                quantity = getQuantity();
                quantity = quantity == DEFAULT_QUANTITY ? currentDefaultQty : quantity;
                qtyChecked = true;
            }
            upDownModel.setValue(quantity);
            prevType = type;
        }

        setDefaultQuantity(currentDefaultQty);

        // Until the block above has applied a quantity once, the model's existing step is left as
        // is.
        if (qtyChecked) {
            setExtent(cd, upDownModel, instrument);
        }
        systemWideDefault = currentDefaultQty;
    }

    /**
     * Sets the model step from the step property of the rules set derived by
     * OrderRulesSet.valueOf, and returns that set.
     */
    public static OrderRulesSet setExtent(ContextDescriptor cd, QuantityUpDownModel model, Instrument instrument) {
        OrderEditingHelper editingHelper = new OrderEditingHelperProvider().getHelper(Util.getPlatformMode(cd));
        OrderRulesSet type = OrderRulesSet.valueOf(instrument);
        AbstractProperty.Int step_property = editingHelper.getQuantityStepProperty(type);
        model.setExtent(UserProperties.get(cd, step_property));
        return type;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            initQuantityControl(instrumentResolver.getInstrument());
        } else if (key == QuantityUpDownModel.QTY_VALUE_KEY) {
            Util.trueRepaint(qty);
        }
    }

    /**
     * A stored quantity also becomes the buttons' base until initQuantityControl next replaces it
     * with the property default.
     */
    public void configure(Preferences node) {
        final Double quantity = node.get(QTY);
        if (quantity != null) {
            upDownModel.setValue(quantity);
            setDefaultQuantity(quantity);
        }
        final Double qtyStep = node.get(QTY_STEP, null);
        if (qtyStep != null) {
            upDownModel.setExtent(qtyStep);
        }
    }

    /**
     * Labels every button with base times its multiplier and reveals it; without buttons only the
     * field is kept.
     */
    private void setDefaultQuantity(double defaultQuantity) {
        this.defaultQuantity = defaultQuantity;

        // the value is kept even when there are no buttons to label
        if (buttons == null) {
            return;
        }

        for (int i = 0; i < type.multipliers.length; i++) {
            buttons.get(i).setText(format(defaultQuantity * type.multipliers[i]));
            buttons.get(i).setVisible(true);
        }
    }

    /**
     * Rounds to an int and uses the kilo suffix for whole thousands: 20000 gives "20" plus the
     * suffix, while 2500 stays "2500".
     */
    private static String format(double v) {
        int value = (int)Math.round(v);
        if (value % 1000 == 0) {
            return value / 1000 + KILO_SUFFIX;
        } else {
            return Integer.toString(value);
        }
    }

    /**
     * Writes only values that differ from their defaults.
     */
    public void storeConfiguration(Preferences node) {
        if (prevType != OrderRulesSet.UNDEFINED) {
            node.put(ORDER_RULES_SET, prevType);
        }
        if (getQuantity() != DEFAULT_QUANTITY) {
            node.put(QTY, upDownModel.getValue().doubleValue());
        }
        // Compares the int value, so a step of 100.0 is not stored while 25 is.
        if (upDownModel.getExtent().intValue() != DEFAULT_EXTENT) {
            node.put(QTY_STEP, upDownModel.getExtent().doubleValue());
        }
    }

    private double getQuantity() {
        return upDownModel.getDoubleValue();
    }

    public JComponent getComponent() {
        return panel;
    }

    public QuantitySpinner getQty() {
        return qty;
    }

    public QuantityUpDownModel getModel() {
        return upDownModel;
    }

    /**
     * Called on every change event of the spinner.
     */
    public interface Listener {
        void onQtyUpdate();
    }
}
