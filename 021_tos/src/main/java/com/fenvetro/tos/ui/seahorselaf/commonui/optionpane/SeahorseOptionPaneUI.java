/*
 * Swing UI delegate that builds and paints JOptionPane content from the look and feel's schemes
 * instead of UIManager defaults. installDefaults takes the minimum size and an empty border from
 * the size scheme, and the background and foreground from the color scheme. A CustomOptionPane may
 * supply its own scheme getters, and a plain pane falls back to the look and feel's defaults.
 * createMessageArea turns the message into a vertical stack of title and body components with the
 * icon on the leading side, and createButtonArea lays buttons out right-aligned in a single row.
 * When the colorSchemeGetter or sizeSchemeGetter property changes, the defaults are reinstalled
 * and both areas are rebuilt through reset.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.optionpane;

import com.fenvetro.tos.gui.widgets.TitledMessage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomOptionPane;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.OptionPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicOptionPaneUI;

public class SeahorseOptionPaneUI extends BasicOptionPaneUI implements LafAwareUI {

    // Default button texts used when the option pane supplies no options
    private static final String YES_BUTTON =
            LocalizerHook.getString_u("seahorselaf.commonui.optionpane.SeahorseOptionPaneUI.YesButton", "Yes");
    private static final String NO_BUTTON =
            LocalizerHook.getString_u("seahorselaf.commonui.optionpane.SeahorseOptionPaneUI.NoButton", "No");
    private static final String CANCEL_BUTTON =
            LocalizerHook.getString_u("seahorselaf.commonui.optionpane.SeahorseOptionPaneUI.CancelButton", "Cancel");
    private static final String OK_BUTTON =
            LocalizerHook.getString_u("seahorselaf.commonui.optionpane.SeahorseOptionPaneUI.OkButton", "OK");

    /**
     * One shared icon per message type, handed out by getIconForType; the alert icon uses scale
     * 3.3 while the other three use 3.
     */
    private static final Icon ALERT_ICON = new SeahorseSVGIcon(new SVGGetter("icon_alert", true), 3.3f, 3.3f);
    private static final Icon CLOSE_ICON = new SeahorseSVGIcon(new SVGGetter("icon_close", true), 3, 3);
    private static final Icon CONFIRMATION_ICON = new SeahorseSVGIcon(new SVGGetter("icon_confirmation", true), 3, 3);
    private static final Icon INFO_ICON = new SeahorseSVGIcon(new SVGGetter("icon_info", true), 3, 3);

    /**
     * Source of the size and color schemes, the font-size resolver and the properties tracker for
     * everything this delegate builds.
     */
    protected final SeahorseLookAndFeel laf;

    public SeahorseOptionPaneUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    /**
     * Swing factory hook: it looks up the look and feel for c through LAFUtil and binds a fresh
     * delegate to it.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseOptionPaneUI(laf);
    }

    /**
     * super.update is not called, so the default opaque fill is skipped; the background is drawn
     * by SeahorseDrawing on tuned graphics before the children are painted.
     */
    @Override
    public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent c) {
        // The tracker is installed after the basic install and removed before the basic uninstall,
        // so it wraps the base lifecycle in mirror order.
        super.installUI(c);
        laf.getPropertiesTracker().install(c);
    }

    @Override
    public void uninstallUI(JComponent c) {
        laf.getPropertiesTracker().uninstall(c);
        super.uninstallUI(c);
    }

    @Override
    protected void installDefaults() {
        // super is not called, so none of BasicOptionPaneUI's UIManager-based colors, border or
        // minimum size are installed; all of them come from the schemes.
        installSizeDefaults(optionPane);
        installColorDefaults(optionPane);
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        // The basic listener always runs first; only the two scheme properties add a reinstall and
        // rebuild, and every other property gets basic handling alone.
        PropertyChangeListener listener = super.createPropertyChangeListener();
        return evt -> {
            listener.propertyChange(evt);
            String prop = evt.getPropertyName();
            if ("colorSchemeGetter".equals(prop)) {
                applyColorScheme((JComponent) evt.getSource());
            } else if ("sizeSchemeGetter".equals(prop)) {
                applySizeScheme((JComponent) evt.getSource());
            }
        };
    }

    /**
     * Reinstalling the colors alone would leave the existing message labels with colors bound when
     * they were built, so reset rebuilds them.
     */
    protected void applyColorScheme(JComponent c) {
        installColorDefaults(c);
        reset();
    }

    protected void applySizeScheme(JComponent c) {
        installSizeDefaults(c);
        reset();
    }

    /**
     * The message and button areas capture gaps, offsets and colors when they are created.
     * Removing and recreating them through the basic component lifecycle picks up the new scheme,
     * and validate lays the pane out again.
     */
    protected void reset() {
        uninstallComponents();
        installComponents();
        optionPane.validate();
    }

    protected void installSizeDefaults(JComponent c) {
        // minimumSize is the BasicOptionPaneUI field that getMinimumOptionPaneSize returns, so the
        // scheme's minimum (converted to pixels) bounds the pane.
        minimumSize = createMinimumDimension(c);
        SeahorseUIUtil.installBorder(c, createBorder(c));
    }

    protected void installColorDefaults(JComponent c) {
        OptionPaneColorScheme colorScheme = resolveColorScheme(c);
        SeahorseUIUtil.installBackground(c, colorScheme.getBackgroundColor());
        SeahorseUIUtil.installForeground(c, colorScheme.getForegroundColor());
    }

    @Override
    protected Icon getIcon() {
        // This can run while no pane is attached and then yields no icon. An icon set on the pane
        // takes precedence over the one chosen by message type.
        if (optionPane == null) {
            return null;
        }
        Icon icon = optionPane.getIcon();
        if (icon == null) {
            icon = getIconForType(optionPane.getMessageType());
        }
        return icon;
    }

    @Override
    protected Icon getIconForType(int messageType) {
        // PLAIN_MESSAGE and any unknown type fall through to null, so addIcon adds no icon column.
        // Error messages use the close icon.
        switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
                return CLOSE_ICON;
            case JOptionPane.INFORMATION_MESSAGE:
                return INFO_ICON;
            case JOptionPane.WARNING_MESSAGE:
                return ALERT_ICON;
            case JOptionPane.QUESTION_MESSAGE:
                return CONFIRMATION_ICON;
        }
        return null;
    }

    /**
     * Scheme sizes are in font-size units, and the resolver converts each to pixels, so the
     * minimum grows with the font scale.
     */
    protected Dimension createMinimumDimension(JComponent c) {
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        OptionPaneSizeScheme sizeScheme = resolveSizeScheme(c);
        return new Dimension(
                fontSizeResolver.convertFontSizeToPixels(sizeScheme.getMinimalWidth()),
                fontSizeResolver.convertFontSizeToPixels(sizeScheme.getMinimalHeight())
        );
    }

    protected Border createBorder(JComponent c) {
        OptionPaneSizeScheme sizeScheme = resolveSizeScheme(c);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        int top = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getTopOffset());
        int left = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getLeftOffset());
        int bottom = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getBottomOffset());
        int right = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getRightOffset());
        // The border is a UIResource, which marks it as supplied by the look and feel rather than
        // by application code.
        return new BorderUIResource.EmptyBorderUIResource(top, left, bottom, right);
    }

    protected OptionPaneColorScheme resolveColorScheme(JComponent c) {
        ResourceGetter<? extends OptionPaneColorScheme> getter = null;
        // A CustomOptionPane's getter wins. A null getter or a plain JOptionPane falls back to the
        // look and feel's option pane scheme, which is read directly and not through a getter.
        if (c instanceof CustomOptionPane) {
            getter = ((CustomOptionPane) c).getColorSchemeGetter();
        }
        return getter != null ?
                LAFUtil.resolve(laf, getter) :
                laf.getColorScheme().getOptionPaneColorScheme();
    }

    protected OptionPaneSizeScheme resolveSizeScheme(JComponent c) {
        ResourceGetter<OptionPaneSizeScheme> sizeSchemeGetter = null;
        // This uses the same fallback as resolveColorScheme, but the default is the shared getter
        // from SeahorseOptionPaneDefaults, so both paths resolve through LAFUtil.
        if (c instanceof CustomOptionPane) {
            sizeSchemeGetter = ((CustomOptionPane) c).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = SeahorseOptionPaneDefaults.OPTION_PANE_SIZE_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    @Override
    protected Container createMessageArea() {
        // Layout: a BorderLayout panel with the message stack in the center and the optional icon
        // at LINE_START. The schemes are resolved from optionPane, and the gap between stacked
        // message parts is titleBodyGap in pixels.
        JPanel top = new JPanel();
        top.setLayout(new BorderLayout());

        // Create the message.
        Container center = new Box(BoxLayout.Y_AXIS);
        Object msgObject = getMessage();
        OptionPaneColorScheme optionColorScheme = resolveColorScheme(optionPane);
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        OptionPaneSizeScheme sizeScheme = resolveSizeScheme(optionPane);
        int gapPx = fontSizeResolver.convertFontSizeToPixels(sizeScheme.getTitleBodyGap());
        JComponent[] messageComponents = getComponents(msgObject, optionColorScheme);
        addMessageComponents(center, gapPx, messageComponents);
        top.add(center, BorderLayout.CENTER);

        addIcon(top);
        return top;
    }

    @Override
    protected Container createButtonArea() {
        // An empty top border of buttonsTextOffset pixels separates the buttons from the message,
        // and buttonsGap sets the horizontal spacing in ButtonAreaLayout.
        JPanel bottom = new JPanel();

        OptionPaneSizeScheme sizeScheme = resolveSizeScheme(optionPane);
        int buttonsOffset =
                laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getButtonsTextOffset());
        bottom.setBorder(BorderFactory.createEmptyBorder(buttonsOffset, 0, 0, 0));
        int gap = laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getButtonsGap());
        bottom.setLayout(new ButtonAreaLayout(gap));

        addButtonComponents(bottom, getButtons(), getInitialValueIndex());
        return bottom;
    }

    @Override
    protected void addIcon(Container top) {
        // The icon label sits at NORTH inside a wrapper, so it stays at the top when the message
        // is taller than the icon. The wrapper's right inset of iconTextGap pixels spaces it from
        // the text.
        Icon sideIcon = getIcon();
        if (sideIcon != null) {
            JLabel iconLabel = new JLabel(sideIcon);
            JPanel wrapper = new JPanel(new BorderLayout());
            FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
            int iconTextGap =
                    fontSizeResolver.convertFontSizeToPixels(resolveSizeScheme(optionPane).getIconTextGap());
            wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, iconTextGap));
            wrapper.add(iconLabel, BorderLayout.NORTH);
            top.add(wrapper, BorderLayout.LINE_START);
        }
    }

    @Override
    protected void addButtonComponents(Container container, Object[] buttons, int initialIndex) {
        // Options that are already Components are added as they are. An IconFontCharacter becomes
        // a cached icon button, an Icon becomes an icon button, and anything else becomes a text
        // button from toString. Only buttons created here get the basic action listener for their
        // index i and take part in width syncing. For example, options {"Save", icon, "Cancel"}
        // give a GreenButton "Save", a plain icon button and a plain "Cancel" button.
        if (buttons == null) {
            return;
        }

        List<JButton> created = new ArrayList<>(buttons.length);
        // The first text button becomes a GreenButton
        boolean firstJButton = true;
        for (int i = 0; i < buttons.length; i++) {
            Object button = buttons[i];
            Component component;
            if (button instanceof Component) {
                component = (Component) button;
            } else {
                JButton createdButton;
                if (button instanceof IconFontCharacter) {
                    createdButton = new JButton(SeahorseIconsCache.getIcon((IconFontCharacter) button));
                } else if (button instanceof Icon) {
                    createdButton = new JButton((Icon) button);
                } else {
                    // Only the first text button is green, wherever it falls among icon or
                    // component options.
                    if (firstJButton) {
                        createdButton = new GreenButton(button.toString());
                        firstJButton = false;
                    } else {
                        createdButton = new JButton(button.toString());
                    }
                }
                ActionListener buttonListener = createButtonActionListener(i);
                createdButton.addActionListener(buttonListener);
                created.add(createdButton);
                component = createdButton;
            }

            // The float autoboxes to a constraint object, which the FlowLayout-based
            // ButtonAreaLayout ignores; components keep their order of addition.
            container.add(component, (float) 0);
            // The initial value index comes from BasicOptionPaneUI; if it matches no option, no
            // component becomes the initial focus or default button.
            if (i == initialIndex) {
                configureInitialComponent(component);
            }

            // This runs after every addition, so by the end all created buttons share the widest
            // width. Because it only ever widens, the repeated passes do not undo each other.
            syncWidth(created);
        }
    }

    @Override
    protected Object[] getButtons() {
        // With no supplied options, localized defaults are chosen by option type, and
        // DEFAULT_OPTION or any unknown type gets a single OK. Supplied options are returned as
        // they are. With no pane the result is null, which addButtonComponents treats as no
        // buttons.
        if (optionPane != null) {
            Object[] suppliedOptions = optionPane.getOptions();
            if (suppliedOptions == null) {
                int type = optionPane.getOptionType();
                Object[] defaultOptions;
                if (type == JOptionPane.YES_NO_OPTION) {
                    defaultOptions = new Object[] {YES_BUTTON, NO_BUTTON};
                } else if (type == JOptionPane.YES_NO_CANCEL_OPTION) {
                    defaultOptions = new Object[] {YES_BUTTON, NO_BUTTON, CANCEL_BUTTON};
                } else if (type == JOptionPane.OK_CANCEL_OPTION) {
                    defaultOptions = new Object[] {OK_BUTTON, CANCEL_BUTTON};
                } else {
                    defaultOptions = new Object[] {OK_BUTTON};
                }
                return defaultOptions;
            }
            return suppliedOptions;
        }
        return null;
    }

    protected JComponent createTitleComponent(String text, OptionPaneColorScheme optionColorScheme) {
        // A bold, left-aligned label whose foreground is the title color. The fixed getter binds
        // it to the scheme resolved when the area was built, which is why scheme changes go
        // through reset.
        CustomLabel title = new CustomLabel(text);
        title.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        title.setHorizontalAlignment(SwingConstants.LEFT);
        ComponentColorScheme titleColorScheme = new LabelColorSchemeAdapter(optionColorScheme) {
            @Override
            public Color getForegroundColor() {
                return optionColorScheme.getTitleForegroundColor();
            }
        };
        title.setColorSchemeGetter(new FixedResourceGetter<>(titleColorScheme));
        return title;
    }

    protected JComponent createBodyComponent(String text, OptionPaneColorScheme optionColorScheme) {
        // A JTextArea does not render HTML, so HTML strings go to a plain JLabel. Other text goes
        // into a wrapping, read-only, unfocusable text area styled like a label with no border.
        if (BasicHTML.isHTMLString(text)) {
            return new JLabel(text);
        }

        CustomTextArea msg = new CustomTextArea(text);
        msg.setLineWrap(true);
        msg.setWrapStyleWord(true);
        msg.setEditable(false);
        msg.setFocusable(false);
        msg.setColorSchemeGetter(
                SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(new FixedResourceGetter<>(optionColorScheme))
        );
        msg.setBorder(BorderFactory.createEmptyBorder());
        return msg;
    }

    protected void addMessageComponents(Container container, int gapPx, JComponent... components) {
        // A strut is inserted only between components, never before the first or after the last:
        // three parts give c1, strut, c2, strut, c3. The Y-axis BoxLayout aligns children by
        // alignmentX, so every part is set to left alignment.
        boolean first = true;
        for (JComponent component : components) {
            if (!first) {
                container.add(Box.createVerticalStrut(gapPx));
            } else {
                first = false;
            }
            component.setAlignmentX(Component.LEFT_ALIGNMENT);
            container.add(component);
        }
    }

    protected JComponent[] getComponents(Object msgObject, OptionPaneColorScheme optionColorScheme) {
        JComponent[] messageComponents;
        // Flattens recursively. A TitledMessage yields a title and a body, an array yields its
        // elements' components in order, and anything else yields one component. For example,
        // {TitledMessage, "x"} gives a title, a body and a second body.
        if (msgObject instanceof TitledMessage) {
            TitledMessage msg = (TitledMessage) msgObject;
            messageComponents = new JComponent[] {
                    createTitleComponent(msg.getTitle(), optionColorScheme),
                    createBodyComponent(msg.getMessage(), optionColorScheme)
            };
        } else if (msgObject instanceof Object[]) {
            messageComponents = Arrays.stream((Object[]) msgObject)
                    .flatMap(o -> Arrays.stream(getComponents(o, optionColorScheme)))
                    .toArray(JComponent[]::new);
        } else {
            messageComponents = new JComponent[]{getComponent(msgObject, optionColorScheme)};
        }
        return messageComponents;
    }

    private JComponent getComponent(Object msgObject, OptionPaneColorScheme optionColorScheme) {
        // Caller-supplied components are used directly after LAFAwareUtil has had a chance to
        // update them for this look and feel. A null message becomes an empty body, and other
        // objects are shown by toString.
        if (msgObject instanceof JComponent) {
            LAFAwareUtil.updateIfNeeded(msgObject, laf);
            return (JComponent) msgObject;
        }

        String bodyText = msgObject == null ? "" : msgObject.toString();
        return createBodyComponent(bodyText, optionColorScheme);
    }

    private static void syncWidth(List<JButton> created) {
        // With fewer than two buttons nothing changes. Starting from Integer.MIN_VALUE lets any
        // real width become the maximum. Only narrower buttons get a fixed preferred size; for
        // example, widths 60 and 80 leave both at 80.
        if (created.size() > 1) {
            int maxWidth = Integer.MIN_VALUE;
            for (JButton b : created) {
                maxWidth = Math.max(maxWidth, b.getPreferredSize().width);
            }
            // now recalculate all sizes to match max width
            for (JButton b : created) {
                Dimension pref = b.getPreferredSize();
                if (pref.width < maxWidth) {
                    pref.width = maxWidth;
                    b.setPreferredSize(pref);
                }
            }
        }
    }

    private void configureInitialComponent(Component component) {
        if (component instanceof JButton) {
            JButton button = (JButton) component;

            // Make the button the root pane's default button once it is added to a hierarchy
            button.addHierarchyListener(e -> {
                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
                    JButton defaultButton = (JButton) e.getComponent();
                    JRootPane root = SwingUtilities.getRootPane(defaultButton);
                    if (root != null) {
                        root.setDefaultButton(defaultButton);
                    }
                }
            });
        }
        // initialFocusComponent is the BasicOptionPaneUI field used to request focus when the pane
        // is shown. Components that are not JButtons get focus but do not become the default
        // button.
        initialFocusComponent = component;
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

    /**
     * A single-row, right-aligned FlowLayout with no vertical gap.
     */
    private static class ButtonAreaLayout extends FlowLayout {

        public ButtonAreaLayout(int gap) {
            super(FlowLayout.RIGHT, gap, 0);
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // The width is the sum of the preferred widths plus (n-1) gaps plus the insets, and
            // the height is the tallest preferred height plus the insets. For example, two 80 px
            // buttons with an 8 px gap give 168 plus the insets.
            Dimension dimension = new Dimension(0, 0);

            // Calculate the width and height of the button area.
            for (Component current : parent.getComponents()) {
                Dimension pref = current.getPreferredSize();
                dimension.width += pref.width;
                if (pref.height > dimension.height) {
                    dimension.height = pref.height;
                }
            }
            dimension.width += (parent.getComponentCount() - 1) * getHgap();

            Insets insets = parent.getInsets();
            dimension.width += insets.left + insets.right;
            dimension.height += insets.top + insets.bottom;

            return dimension;
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Making the minimum equal to the preferred size stops containers from shrinking the
            // row below the full set of buttons.
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container target) {
            // Each visible component is sized to its preferred size. Zero-width ones are skipped
            // but still counted, and the walk stops at the first visible component that no longer
            // fits. x ends as the used width, and passing maxwidth - x lets moveComponents push
            // the row to the right edge. For example, an inner width of 300 with 80 px buttons and
            // an 8 px gap gives x = 168, so the row starts 132 px from the left inset.
            synchronized (target.getTreeLock()) {
                Insets insets = target.getInsets();
                int maxwidth = target.getWidth() - (insets.left + insets.right);
                int maxheight = target.getHeight() - (insets.top + insets.bottom);
                int x = 0;
                int y = 0;
                int end = 0;
                for (Component m : target.getComponents()) {
                    if (m.isVisible()) {
                        Dimension d = m.getPreferredSize();
                        m.setSize(d.width, d.height);
                        if (d.width == 0)
                            continue;
                        if (x + d.width > maxwidth) {
                            break;
                        }
                        // The gap is added only between components, never before the first one.
                        if (x > 0) {
                            x += getHgap();
                        }
                        x += d.width;
                    }
                    end++;
                }
                moveComponents(target, insets.left, insets.top, maxwidth - x, maxheight - y, 0, end);
                // Components that did not fit are given empty bounds, so they take no space and
                // are not shown.
                for (int i = end; i < target.getComponentCount(); i++) {
                    target.getComponent(i).setBounds(0, 0, 0, 0);
                }
            }
        }

        // Places the row right-aligned, centering each component vertically
        protected void moveComponents(Container target, int x, int y, int width, int height, int rowStart, int rowEnd) {
            // Shifting x by the leftover width right-aligns the row. Each visible component is
            // centered vertically, so a 30 px button in a 40 px area sits 5 px down. Invisible
            // components are skipped without advancing x.
            synchronized (target.getTreeLock()) {
                x += width;
                for (int i = rowStart; i < rowEnd; i++) {
                    Component m = target.getComponent(i);
                    if (m.isVisible()) {
                        m.setLocation(x, y + (height - m.getHeight()) / 2);
                        x += m.getWidth() + getHgap();
                    }
                }
            }
        }

    }
}
