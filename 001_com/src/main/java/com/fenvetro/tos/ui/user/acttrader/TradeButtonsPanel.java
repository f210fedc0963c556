package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.ListConfigurator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHint;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import org.jetbrains.annotations.NonNls;

/**
 * The configurable set of trade controls (order buttons, cancel, flatten and reverse buttons,
 * quantity, TIF, auto send, order template and order setup) of the trade, active trader and big
 * buttons gadgets. The chosen keys are kept as a {@link ListConfigurator} string under the
 * configuration key; the settings button opens a {@link ButtonKeyConfigurator} to change them.
 * <p>
 * In the trade and active trader modes the keys before {@link ButtonKey#SECOND_LINE} form the first
 * line and the rest the second; the order setup panel sits below both. In the big buttons mode
 * every control takes a line of its own.
 */
public class TradeButtonsPanel {

    public enum Mode {
        TRADE_GADGET,
        ACTIVE_TRADER,
        BIG_BUTTONS
    }

    public static final String CUSTOMIZE = LocalizerHook.getString_u(
        "userbase.acttrader.TradeButtonsPanel.Customize", "Customize buttons");
    public static final String WORKING_ORDERS_FORMAT_STRING = LocalizerHook.getString_u(
        "userbase.acttrader.TradeButtonsPanel.WorkingOrdersFormatString", "Working: %d");

    private final ContextDescriptor cd;
    private final Mode mode;
    @NonNls
    private final String configurationKey;
    private final String defaultConfig;

    private final JPanel content = UIName.set(new JPanel(new BorderLayout()), "TradeButtonsPanel.1");
    private final JButton customizeButton = UIName.set(new FlatButton(IconFontCharacter.SETTINGS), "TradeButtonsPanel.2");

    /**
     * Every control created so far. The order and cancel buttons exist from the start, the other
     * controls are created the first time their key is shown.
     */
    private final Map<ButtonKey, JComponent> buttonByKey = new EnumMap<>(ButtonKey.class);
    private final List<QtyControl> qtyControls = new ArrayList<>();
    private OrderSetupPanel.AutoSendCheckbox autoSend;
    private OrderSetupPanel.TIFComboBox tif;
    private OrderSetupPanel orderSetupPanel;

    private String config;
    private List<ButtonKey> keys;

    /**
     * @param configurationKey the preferences key the chosen buttons are stored under
     * @param defaultConfig the buttons shown until a configuration is loaded, as a
     * {@link ListConfigurator} string of {@link ButtonKey} names
     */
    public TradeButtonsPanel(ContextDescriptor cd, Mode mode, @NonNls String configurationKey, String defaultConfig) {
        this.cd = cd;
        this.mode = mode;
        this.configurationKey = configurationKey;
        this.defaultConfig = defaultConfig;

        buttonByKey.putAll(TradeButton.createButtons(cd));
        buttonByKey.putAll(CancelButton.createCancelButtons(cd));

        customizeButton.setToolTipText(CUSTOMIZE);
        customizeButton.addActionListener(e -> showConfigurator());

        setConfig(defaultConfig);
    }

    public JPanel getContent() {
        return content;
    }

    /**
     * The controls by key. It always holds the order buttons, which the active trader previews
     * prices for.
     */
    public Map<ButtonKey, JComponent> getButtonByKey() {
        return buttonByKey;
    }

    /**
     * Loads the shown buttons from the node; without a stored list the default ones are shown.
     *
     * @param withOrderSetup also restore the order setup state (auto send, TIF, quantity, order
     * setup), once per context
     * @param addOrderTemplate add the order template selector if the stored list lacks it
     */
    public void configure(Preferences node, boolean withOrderSetup, boolean addOrderTemplate) {
        String stored = node.get(configurationKey, defaultConfig);
        List<ButtonKey> storedKeys = new ArrayList<>(ButtonKey.unpack(stored));
        if (addOrderTemplate && !storedKeys.contains(ButtonKey.ORDER_TEMPLATE)) {
            // The template selector goes before the order setup panel, which stays last.
            int index = storedKeys.indexOf(ButtonKey.ORDER_SETUP);
            storedKeys.add(index < 0 ? storedKeys.size() : index, ButtonKey.ORDER_TEMPLATE);
            stored = ListConfigurator.write(storedKeys);
        }
        setConfig(stored);

        if (withOrderSetup) {
            if (!OrderSetupPanel.CONTROLS_CONFIGURED.getValue(cd)) {
                if (autoSend != null) {
                    autoSend.configure(node);
                }
                if (tif != null) {
                    tif.configure(node);
                }
                for (QtyControl qtyControl : qtyControls) {
                    qtyControl.configure(node);
                }
            }
            if (orderSetupPanel != null) {
                orderSetupPanel.configure(node);
            }
            OrderSetupPanel.CONTROLS_CONFIGURED.setValue(cd, true);
        }
    }

    /**
     * Stores the shown buttons in the node.
     *
     * @param withOrderSetup also store the order setup state of the shown controls
     */
    public void storeConfiguration(Preferences node, boolean withOrderSetup) {
        node.put(configurationKey, config);
        if (withOrderSetup) {
            if (autoSend != null) {
                autoSend.storeConfiguration(node);
            }
            if (tif != null) {
                tif.storeConfiguration(node);
            }
            for (QtyControl qtyControl : qtyControls) {
                qtyControl.storeConfiguration(node);
            }
            if (orderSetupPanel != null) {
                orderSetupPanel.storeConfiguration(node);
            }
        }
    }

    /**
     * One action per shown control that has a shortcut. The cancel-all buttons show their
     * shortcut only in the tooltip, so they give no hint.
     */
    public Collection<ShortcutAction> getShortcuts() {
        List<ShortcutAction> shortcuts = new ArrayList<>();
        for (ButtonKey key : keys) {
            JComponent component = buttonByKey.get(key);
            ShortcutId shortcutId = key.getShortcutId();
            if (shortcutId == null || !(component instanceof TradeAction)) {
                continue;
            }
            boolean withHint = !Arrays.asList(ButtonKey.WITH_SHORTCUT_TOOLTIP_ONLY).contains(key);
            shortcuts.add(new ShortcutAction() {
                @Override
                public ShortcutId getShortcutId() {
                    return shortcutId;
                }

                @Override
                public void onShortcut(ShortcutKey shortcutKey) {
                    ((TradeAction) component).tradeAction(shortcutKey);
                }

                @Override
                public ShortcutHint getShortcutHint() {
                    if (!withHint) {
                        return null;
                    }
                    return new ShortcutHint(component) {
                        @Override
                        protected Rectangle getRectangle() {
                            return component.getBounds();
                        }
                    };
                }
            });
        }
        return shortcuts;
    }

    private void showConfigurator() {
        ButtonKeyConfigurator configurator = UIName.set(new ButtonKeyConfigurator(cd, CUSTOMIZE, mode != Mode.BIG_BUTTONS) {
            private static final long serialVersionUID = 6153024839213406221L;

            @Override
            protected void onOkButton(String newConfig) {
                super.onOkButton(newConfig);
                setConfig(newConfig);
            }
        }, "TradeButtonsPanel.3");
        List<ButtonKey> configurable = new ArrayList<>(ButtonKey.VALUES);
        configurable.remove(ButtonKey.FIRST_LINE);
        configurable.remove(ButtonKey.SECOND_LINE);
        configurator.configure(config, ListConfigurator.write(configurable), defaultConfig, content);
    }

    private void setConfig(String config) {
        this.config = config;
        this.keys = ButtonKey.unpack(config);
        layoutControls();
    }

    private void layoutControls() {
        content.removeAll();
        if (mode == Mode.BIG_BUTTONS) {
            JPanel panel = UIName.set(new JPanel(new MigLayout("wrap 1, insets 0, gap 2, fillx, hidemode 3")), "TradeButtonsPanel.4");
            for (ButtonKey key : keys) {
                if (key != ButtonKey.FIRST_LINE && key != ButtonKey.SECOND_LINE && key != ButtonKey.ORDER_SETUP) {
                    panel.add(getControl(key), "growx");
                }
            }
            panel.add(customizeButton, "right");
            content.add(panel, BorderLayout.NORTH);
        } else {
            int secondLine = keys.indexOf(ButtonKey.SECOND_LINE);
            List<ButtonKey> firstKeys = secondLine < 0 ? keys : keys.subList(0, secondLine);
            List<ButtonKey> secondKeys = secondLine < 0 ? new ArrayList<>() : keys.subList(secondLine + 1, keys.size());
            JPanel lines = UIName.set(new JPanel(new BorderLayout()), "TradeButtonsPanel.5");
            JPanel first = createLine(firstKeys);
            first.add(customizeButton, "growx 0");
            lines.add(first, BorderLayout.NORTH);
            if (secondKeys.stream().anyMatch(key -> key != ButtonKey.ORDER_SETUP)) {
                lines.add(createLine(secondKeys), BorderLayout.SOUTH);
            }
            content.add(lines, BorderLayout.NORTH);
        }

        if (keys.contains(ButtonKey.ORDER_SETUP)) {
            OrderSetupPanel panel = (OrderSetupPanel) getControl(ButtonKey.ORDER_SETUP);
            // Controls shown on the lines are not repeated in the order setup panel.
            panel.setControlsVisibility(!keys.contains(ButtonKey.AUTO_SEND), !keys.contains(ButtonKey.TIF),
                !keys.contains(ButtonKey.QUANTITY) && !keys.contains(ButtonKey.QUANTITY_WITH_BUTTONS));
            content.add(panel, BorderLayout.CENTER);
        }
        Util.trueLayout(content);
    }

    private JPanel createLine(List<ButtonKey> lineKeys) {
        JPanel line = UIName.set(new JPanel(new MigLayout("insets 0, gap 2, fillx, hidemode 3")), "TradeButtonsPanel.6");
        for (ButtonKey key : lineKeys) {
            if (key != ButtonKey.FIRST_LINE && key != ButtonKey.ORDER_SETUP) {
                line.add(getControl(key), "growx");
            }
        }
        return line;
    }

    private JComponent getControl(ButtonKey key) {
        return buttonByKey.computeIfAbsent(key, this::createControl);
    }

    /**
     * Creates the controls that are not built with the order and cancel buttons.
     */
    private JComponent createControl(ButtonKey key) {
        switch (key) {
            case REVERSE_NOW:
            case REVERSE:
                return UIName.set(new ReversePositionButton(cd, key == ButtonKey.REVERSE_NOW, null), "TradeButtonsPanel.7");
            case FLAT_NOW:
            case FLAT:
                return UIName.set(new FlattenButton(cd, key == ButtonKey.FLAT_NOW, null), "TradeButtonsPanel.8");
            case AUTO_SEND:
                autoSend = UIName.set(new OrderSetupPanel.AutoSendCheckbox(cd), "TradeButtonsPanel.9");
                return autoSend;
            case QUANTITY:
            case QUANTITY_WITH_BUTTONS:
                QtyControl qtyControl = new QtyControl(cd, key == ButtonKey.QUANTITY
                    ? QtyControl.QtyControlType.NO_BUTTONS_WITH_CAPTION
                    : QtyControl.QtyControlType.HORIZONTAL_WITH_CAPTION);
                qtyControls.add(qtyControl);
                return UIName.set(new QtyWrapperPanel(cd, qtyControl), "TradeButtonsPanel.10");
            case TIF:
                tif = UIName.set(new OrderSetupPanel.TIFComboBox(cd), "TradeButtonsPanel.11");
                return OrderSetupPanel.createTifPanel(tif);
            case ORDER_SETUP:
                orderSetupPanel = UIName.set(new OrderSetupPanel(cd), "TradeButtonsPanel.12");
                return orderSetupPanel;
            case ORDER_TEMPLATE:
                return UIName.set(new OrderTemplateSelector(cd), "TradeButtonsPanel.13");
            case WORKING_ORDERS:
                return UIName.set(new WorkingOrdersLabel(cd), "TradeButtonsPanel.14");
            case POSITION:
                return UIName.set(new NetPosition(cd), "TradeButtonsPanel.15");
            default:
                // The order and cancel buttons exist from the start and line items have no control.
                throw new IllegalArgumentException("No control for " + key);
        }
    }

    /**
     * Shows how many orders on the current symbol can still be cancelled.
     */
    private static class WorkingOrdersLabel extends JLabel {
        private static final long serialVersionUID = -2310418745301938123L;

        WorkingOrdersLabel(ContextDescriptor cd) {
            InstrumentResolver resolver = new GuiInstrumentResolver(cd);
            Runnable update = () -> setText(String.format(WORKING_ORDERS_FORMAT_STRING,
                TradeButtonsOrderUtil.listAllCancellableOrders(cd, null, resolver::getInstrument).size()));
            new OrderAgent(cd).setUpdateListener(accountIds -> update.run());
            resolver.setListener(instrument -> update.run());
            cd.addListener(CurrentAccountProperty.KEY, key -> update.run());
            update.run();
        }
    }
}
