/*
 * Shows content with a stack of dismissable warning strips above it. Which messages have been
 * hidden is kept as a set of message strings in a property bound to the context descriptor.
 * Clicking Hide shrinks a strip with a timer, adds its message to that set and hides the strip.
 * Every change to the set closes the matching strips and shows or hides the whole stack.
 * configure() and storeConfiguration() load and save the set through a preferences node as a
 * separated string list.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelWithWarnings extends JPanel {
    private static final String HIDE = LocalizerHook.getString_u("userbase.widgets.PanelWithWarnings.Hide", "Hide");

    /**
     * shallFire always returns true, so listeners run even when closePanel() mutates the set and
     * stores the same instance again.
     */
    private static final PropertyKey<Set<String>> ALREADY_SHOWN = new PropertyKey<Set<String>>() {
        @Override
        protected boolean shallFire(Set<String> oldValue, Set<String> newValue) {
            return true;
        }
    };

    private static final String SEPARATOR = ";;";
    /**
     * The hidden messages are stored as one string, with ";;" separating the entries.
     */
    private static final Node<List<String>> WARNINGS_SHOWN = Node.list(Node.ofString("WARNINGS_SHOWN"), SEPARATOR);
    private static final ResourceGetter<BalloonTipColorScheme> MESSAGE_COLOR_SCHEME_GETTER = HelpBalloonTip.COLOR_SCHEME_GETTER;

    private final ContextDescriptor cd;
    /**
     * Keyed by message text, so a repeated message keeps only its last panel here, although every
     * panel is added to the stack.
     */
    private final Map<String, WarningPanel> warnings;
    private final JPanel warningsPanel;

    public PanelWithWarnings(ContextDescriptor cd, Component content, String... messages) {
        super(new BorderLayout());
        this.cd = cd;

        cd.bind(ALREADY_SHOWN);
        this.add(content, BorderLayout.CENTER);
        warningsPanel = UIName.set(new JPanel(new VerticalFlowLayout(FlowLayout.LEFT)), "PanelWithWarnings.3");
        warnings = new HashMap<>();

        for (String message : messages) {
            WarningPanel panel = new WarningPanel(message);
            warningsPanel.add(panel);
            warnings.put(message, panel);
        }

        warningsPanel.setBorder(new SeahorseEmptyBorder(0.5f, 0, 0.5f, 0));
        add(warningsPanel, BorderLayout.NORTH);

        // Fires on every set of ALREADY_SHOWN, including the one from configure(), so messages
        // saved as hidden are closed as soon as the preferences are applied.
        cd.addListener(ALREADY_SHOWN, key -> {
            // Messages that belong to no panel of this instance are skipped.
            for (String message : ALREADY_SHOWN.getValue(cd)) {
                if (warnings.containsKey(message)) warnings.get(message).close();
            }

            updateWarningsPanel();
            Util.trueRepaint(warningsPanel);
        });
        // Applies the initial visibility, because the listener only reacts to later changes.
        updateWarningsPanel();
    }

    private void updateWarningsPanel() {
        warningsPanel.setVisible(hasWarningsToShow());
    }

    /**
     * The stack is shown only when some message is not yet in the hidden set. An empty panel never
     * shows, and an unset property counts as nothing hidden.
     */
    private boolean hasWarningsToShow() {
        if (warnings.isEmpty()) return false;

        Set<String> alreadyShown = ALREADY_SHOWN.getValue(cd);
        if (alreadyShown == null) return true;

        for (String message : warnings.keySet()) {
            if (!alreadyShown.contains(message)) return true;
        }

        return false;
    }

    public void configure(Preferences node) {
        // Copied into a new HashSet so that closePanel() can add to it.
        ALREADY_SHOWN.setValue(cd, new HashSet<>(node.get(WARNINGS_SHOWN)));
    }

    public void storeConfiguration(Preferences node) {
        Set<String> value = ALREADY_SHOWN.getValue(cd);
        // An unset property is saved as an empty list instead of failing.
        node.put(WARNINGS_SHOWN, new ArrayList<>(value != null ? value : Collections.<String>emptyList()));
    }

    private class WarningPanel extends CustomPanel {

        private final String message;
        /**
         * Once true, the preferred height comes from the height field and no longer from the
         * layout, and further Hide clicks are ignored.
         */
        private boolean closed;
        /**
         * Pixels remaining in the collapse animation, starting from the panel's height at the
         * moment Hide is clicked.
         */
        private int height;

        private Timer timer;

        private WarningPanel(String message) {
            super(new SeahorseFlowLayout(0, 0.5f, 0.2f));
            this.message = message;

            JLabel messageLabel = UIName.set(new JLabel(message), "PanelWithWarnings.2");
            add(messageLabel);

            JButton close = UIName.set(new JButton(HIDE), "PanelWithWarnings.1");
            add(close);
            close.addActionListener(e -> {
                // Repeated clicks during the animation would otherwise start more timers.
                if (closed) return;
                closed = true;
                height = getHeight();

                // A timer with zero delay shrinks the panel by 10 px per tick. Example: a 40 px
                // strip goes through 30, 20 and 10, and reaches 0 on the fourth tick, which calls
                // closePanel().
                this.timer = Threads.createTimer(0, e1 -> {
                    height -= 10;

                    if (height <= 0) closePanel();
                    Util.trueRepaint(this);
                });
                this.timer.start();
            });

            // Background and foreground are borrowed from the balloon tip colour scheme and
            // resolved lazily through suppliers, one variant for dark and one for bright look and
            // feel.
            setColorSchemeGetter(new ResourceGetter<ComponentColorScheme>() {
                @Override
                public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new ComponentColorSchemeImpl(
                            () -> MESSAGE_COLOR_SCHEME_GETTER.getDarkResource(laf).getPopupBackground(),
                            () -> MESSAGE_COLOR_SCHEME_GETTER.getDarkResource(laf).getContentForeground()
                    );
                }

                @Override
                public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new ComponentColorSchemeImpl(
                            () -> MESSAGE_COLOR_SCHEME_GETTER.getBrightResource(laf).getPopupBackground(),
                            () -> {
                                return MESSAGE_COLOR_SCHEME_GETTER.getBrightResource(laf).getContentForeground();
                            }
                    );
                }
            });
            setBorder(new SeahorseLineBorder(0.1f, new ResourceGetter<Color>() {
                @Override
                public Color getDarkResource(SeahorseLookAndFeel laf) {
                    return MESSAGE_COLOR_SCHEME_GETTER.getDarkResource(laf).getPopupBorderColor();
                }

                @Override
                public Color getBrightResource(SeahorseLookAndFeel laf) {
                    return MESSAGE_COLOR_SCHEME_GETTER.getBrightResource(laf).getPopupBorderColor();
                }
            }));
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension dimension = super.getPreferredSize();
            if (!closed) return dimension;
            // Only the height shrinks during the animation, and the width stays at what the layout
            // wants.
            return new Dimension(dimension.width, height);
        }

        private void closePanel() {
            // The timer is stopped first so that no further tick calls closePanel() again.
            timer.stop();

            Set<String> shown = ALREADY_SHOWN.getValue(cd);
            if (shown == null) shown = new HashSet<>();

            // The message is recorded in the shared set so that other instances bound to the same
            // context close it too, and so that it is saved by storeConfiguration().
            shown.add(message);
            ALREADY_SHOWN.setValue(cd, shown);

            setVisible(false);
        }

        public void close() {
            // Called for messages that are already hidden: the panel collapses to zero preferred
            // height at once, with no animation and without touching the set.
            closed = true;
            height = 0;
        }
    }
}
