/*
 * Builds the icon buttons and menu items shown in a layout's title bar. Each public factory picks
 * an icon and a tooltip, then passes an action to createButton or createDropDownButton, and both
 * of those finish in setupButton. The reset button and the reset menu item both go through reset,
 * which asks for confirmation before it touches the Resettable. The expand button collects panels
 * with fetchDropDownPanels and then toggles them all together. The pin button keeps its icon in
 * step with a Boolean property through a listener on the context descriptor.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.Expandable;
import com.fenvetro.tos.gui.widgets.ExpandableProxyPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.oeditor.PasteOrderActionListener;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.pictures.TakePictureManager;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class TitlePanel {
    /**
     * These texts are computed once, during class initialization, from a localizer key and the
     * English text passed with it.
     */
    private static final String DETACH_ACTION_NAME = LocalizerHook.getString_u("userbase.util.TitlePanel.DetachActionName", "Detach");
    private static final String DETACH_TOOLTIP = LocalizerHook.getString_u("userbase.util.TitlePanel.DetachTooltip", "Detach this layout in a separate window");
    private static final String RESET_ACTION_NAME = LocalizerHook.getString_u("userbase.util.TitlePanel.ResetActionName", "Reset");
    private static final String EXPAND_TOOLTIP = LocalizerHook.getString_u("userbase.util.TitlePanel.ExpandTooltip", "Expand all dropdown panels");
    private static final String ALWAYS_ON_TOP = LocalizerHook.getString_u("userbase.util.TitlePanel.AlwaysOnTop", "Always on top");
    private static final String PRINT_EXPORT_TOOLTIP = LocalizerHook.getString_u("userbase.util.TitlePanel.PrintExportTooltip", "Export or print this layout");
    private static final String PASTE_ORDER_FROM_CLIPBOARD = LocalizerHook.getString_u("userbase.util.TitlePanel.PasteOrderFromClipboard", "Paste order from clipboard");
    private static final String REFRESH = LocalizerHook.getString_u("userbase.util.TitlePanel.Refresh", "Refresh");

    public static final String CONFIGURE_BUTTON_TOOLTIP = LocalizerHook.getString_u("userbase.util.TitlePanel.ConfigureButtonTooltip", "Configure sections");

    private static final String RESET_CONFIRMATION_DIALOG = LocalizerHook.getString_u("userbase.util.TitlePanel.ResetConfirmationDialog",
        "This will reset the page to the system default, any unsaved adjustments will be lost. Are you sure you want to proceed?");
    private static final String CONFIRM = LocalizerHook.getString_u("userbase.util.TitlePanel.Confirm", "Confirm");

    /**
     * The class holds only static factories and is never instantiated.
     */
    private TitlePanel() {}

    /**
     * This does the same setup as createButton, but returns the concrete FlatDropDownButton type
     * so createCustomizationButton can hand it back as one.
     */
    private static FlatDropDownButton createDropDownButton(IconFontCharacter iconChar, String tooltip, ActionListener l) {
        FlatDropDownButton button = UIName.set(new FlatDropDownButton(SeahorseIconsCache.getIcon(iconChar)), "TitlePanel.2");
        return setupButton(button, tooltip, l);
    }

    private static AbstractButton createButton(IconFontCharacter iconChar, String tooltip, ActionListener l) {
        AbstractButton button = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(iconChar)), "TitlePanel.1");
        return setupButton(button, tooltip, l);
    }

    /**
     * The method is generic in the button type, so callers get back the exact subclass they passed
     * in. The listener is added rather than replaced, so a second call on the same button would
     * make both listeners run.
     */
    private static <T extends AbstractButton> T setupButton(T button, String tooltip, ActionListener l) {
        button.setToolTipText(tooltip);
        button.addActionListener(l);
        return button;
    }

    public static JComponent createResetButton(Resettable resettable) {
        // The clicked button is the event source. It is used as the dialog owner, so the
        // confirmation dialog belongs to the window that holds the button.
        return createButton(IconFontCharacter.RESET, Buttons.RESET, e -> reset((Component) e.getSource(), resettable));
    }

    public static JComponent createExpandLabel(Container container) {
        return createButton(IconFontCharacter.EXPAND_ALL, EXPAND_TOOLTIP, e -> togglePanelsExpanded(container));
    }

    /**
     * The supplier is called on every click, so the toggle works on whatever list is current at
     * that moment instead of a list fixed at creation.
     */
    public static JComponent createExpandLabel(@NotNull Supplier<List<? extends Expandable>> panelsSupplier) {
        return createButton(IconFontCharacter.EXPAND_ALL, EXPAND_TOOLTIP, e -> togglePanelsExpanded(panelsSupplier.get()));
    }

    /**
     * Panels are collected at click time, so panels added, hidden or disabled since the button was
     * made are taken into account.
     */
    private static void togglePanelsExpanded(Container container) {
        List<Expandable> suitableExpandables = new ArrayList<>();
        fetchDropDownPanels(container, suitableExpandables);
        togglePanelsExpanded(suitableExpandables);
    }

    /**
     * If every panel is already expanded, all of them are collapsed; otherwise all of them are
     * expanded. For example, with three panels where one is collapsed, a click expands all three,
     * and the next click collapses all three. An empty list changes nothing.
     */
    private static void togglePanelsExpanded(@NotNull List<? extends Expandable> suitableExpandables) {
        boolean allOpened = true;
        for (Expandable expandable : suitableExpandables) {
            if (!expandable.isExpanded()) {
                allOpened = false;
                break;
            }
        }

        for (Expandable expandable : suitableExpandables) {
            // StaticSection panels still take part in the all-expanded check above; only the
            // change of state is skipped for them.
            if (!(expandable instanceof StaticSection)) { // static section cannot change its state
                expandable.setExpanded(!allOpened);
            }
        }
    }

    /**
     * Recursively search for child {@link Expandable}s
     */
    public static void fetchDropDownPanels(Container parent, List<Expandable> suitableExpandables) {
        Component[] components = parent.getComponents();

        for (Component component : components) {

            // A hidden or disabled component is skipped together with its whole subtree, because
            // continue also bypasses the recursive call below.
            if (!component.isVisible() || !component.isEnabled()) {
                continue;
            }

            // Privacy marker panels and proxy panels are not collected themselves, but their
            // children are still searched by the recursion below.
            if (component instanceof Expandable && !(component instanceof PrivacySupportPanelMarker) && !(component instanceof ExpandableProxyPanel)) {
                suitableExpandables.add((Expandable) component);
            }

            // The search is depth-first, so each panel is added to the list before its nested
            // panels.
            if (component instanceof Container) {
                fetchDropDownPanels((Container) component, suitableExpandables);
            }
        }
    }

    public static AbstractButton createDetachLabel(ContextDescriptor cd, DetachableComponent detachableComponent) {
        // Each button gets its own DetachActionListener, built from the given descriptor and
        // component.
        return createButton(IconFontCharacter.DETACH, DETACH_TOOLTIP, new DetachActionListener(cd, detachableComponent));
    }

    public static JComponent createPinLabel(ContextDescriptor cd) {
        return createPinLabel(cd, DetachedFrame.ALWAYS_ON_TOP_KEY, null);
    }

    public static JComponent createPinLabel(ContextDescriptor cd, PropertyKey<Boolean> key) {
        return createPinLabel(cd, key, null);
    }

    /**
     * Creates pin label
     *
     * @param cd         normal context descriptor
     * @param key        class or object key to store and listen for alwaysOnTop
     * @param contextKey object context key that allows key to fetch descriptor from target by that key
     */
    public static JComponent createPinLabel(ContextDescriptor cd, PropertyKey<Boolean> key, PropertyKey<ContextDescriptor> contextKey) {
        // With a context key, the pin state is read from and written to the descriptor that
        // contextKey yields from cd. That descriptor is resolved again on every click and every
        // event, instead of cd being used directly.
        if (contextKey != null) {
            cd.bind(contextKey);
        }
        // A click flips the Boolean stored under key in the currently resolved context. The icon
        // is not changed here; only the listener below changes it.
        AbstractButton button = createButton(IconFontCharacter.UNPIN, ALWAYS_ON_TOP, e -> {
            ContextDescriptor context = contextKey != null ? contextKey.getValue(cd) : cd;
            key.setValue(context, !key.getValue(context));
        });
        //noinspection Convert2Lambda
        cd.addAndFireListener(contextKey != null ? contextKey : key, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> k) {
                if (k == key) {
                    Boolean mode = key.getValue(contextKey != null ? contextKey.getValue(cd) : cd);
                    // True shows PIN and false shows UNPIN, which matches the UNPIN icon the
                    // button starts with.
                    IconFontCharacter icon = mode ? IconFontCharacter.PIN : IconFontCharacter.UNPIN;
                    button.setIcon(SeahorseIconsCache.getIcon(icon));
                } else if (k == contextKey) {
                    ContextDescriptor context = contextKey.getValue(cd);
                    // If no descriptor resolves, no listener is attached and the icon stays as it
                    // was.
                    if (context != null) {
                        context.addAndFireListener(key, this);
                    }
                }
            }
        });
        return button;
    }

    public static JComponent createPrintExportLabel(ContextDescriptor cd, Component component, Exportable exportable) {
        return createPrintExportLabel(new PrintExport(cd, component, exportable));
    }

    public static JComponent createTakePictureButton(ContextDescriptor cd, Component component, String keySuffix) {
        // The take-picture title, in sentence case, serves as the tooltip; the descriptor,
        // component and key suffix are passed through to showFrame unchanged.
        return createButton(IconFontCharacter.SCREENSHOT, Utils.getSentenceCase(TakePictureManager.TITLE),
            e -> TakePictureManager.showFrame(cd, component, keySuffix));
    }

    public static JMenuItem createDetachMenuItem(ContextDescriptor cd, DetachableComponent detachableComponent) {
        return createDetachMenuItem(new DetachActionListener(cd, detachableComponent));
    }

    /**
     * The listener is wrapped in an AbstractAction so the menu item carries the localized Detach
     * name and the detach icon. The event is forwarded unchanged.
     */
    public static JMenuItem createDetachMenuItem(@NotNull DetachActionListener detachActionListener) {
        return UIName.set(new JMenuItem(new AbstractAction(DETACH_ACTION_NAME, TosIconFactory.getDetachIcon()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                detachActionListener.actionPerformed(e);
            }
        }), "TitlePanel.5");
    }
    public static JMenuItem createDetachMenuItemGeneric(ActionListener actionListener) {
        // This works like createDetachMenuItem, but accepts any ActionListener.
        return UIName.set(new JMenuItem(new AbstractAction(DETACH_ACTION_NAME, TosIconFactory.getDetachIcon()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionListener.actionPerformed(e);
            }
        }), "TitlePanel.3");
    }

    public static JMenuItem createResetMenuItem(Resettable resettable, Component owner) {
        // Unlike the reset button, this uses the given owner component as the dialog owner, not
        // the event source.
        AbstractAction resetAction = new AbstractAction(RESET_ACTION_NAME) {
            @Override
            public void actionPerformed(ActionEvent e) {
                reset(owner, resettable);
            }
        };
        return UIName.set(new JMenuItem(resetAction), "TitlePanel.4");
    }

    public static JComponent createPasteOrderButton(ContextDescriptor cd, JComponent component) {
        return createButton(IconFontCharacter.PASTE, PASTE_ORDER_FROM_CLIPBOARD, new PasteOrderActionListener(cd, component));
    }

    public static AbstractButton createRefreshButton(ActionListener listener) {
        return createButton(IconFontCharacter.REFRESH, REFRESH, listener);
    }

    public static AbstractButton createAddButton(String tooltip, ActionListener listener) {
        return createButton(IconFontCharacter.PLUS, tooltip, listener);
    }

    private static JComponent createPrintExportLabel(ActionListener listener) {
        return createButton(IconFontCharacter.PRINT, PRINT_EXPORT_TOOLTIP, listener);
    }

    public static FlatDropDownButton createCustomizationButton(ContextDescriptor cd, String tooltip) {
        // Each click inverts the customization-mode flag stored on cd.
        return createDropDownButton(IconFontCharacter.SETTINGS, tooltip,
            e -> Util.CUSTOMIZATION_MODE_KEY.setValue(cd, !Util.CUSTOMIZATION_MODE_KEY.getValue(cd)));
    }

    private static void reset(Component owner, Resettable resettable) {
        // The dialog is shown over the window that contains owner. Only a YES answer resets; any
        // other answer leaves the layout as it is.
        if (Dialogs.showConfirm(SwingUtilities.windowForComponent(owner),
            RESET_CONFIRMATION_DIALOG, CONFIRM, JOptionPane.YES_OPTION) == JOptionPane.YES_OPTION) {

            resettable.reset();
        }
    }
}
