/*
 * Builds the Swing dialogs and frames that host chart content, configured through chained with...
 * calls that store the title, task bar title, icon images and pin settings on this builder before
 * buildDialog or buildFrame runs. Dialogs are plain owned windows. Frames take one of two shapes:
 * when a pin listener was supplied, the frame gets a header strip holding a pin button; otherwise
 * the content goes straight into the content pane. The pin button's listener keeps the window's
 * always-on-top flag, the button icon and the pin listener in step. Because settings live in
 * fields, each build uses whatever values were set last.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.widgets.PinActionListener;
import com.fenvetro.toschart.widgets.WindowBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the window and adds a title to it.
 *
 * Using taskBarTitle for built frame's title
 */
public class TosChartWindowBuilder implements WindowBuilder {

    /**
     * Shown as the dialog title; in frames it is either the window title or, for header frames,
     * the header text.
     */
    private String title;
    /**
     * Used only by header frames, where it becomes the real window title, the one the task bar
     * shows.
     */
    private String taskBarTitle;

    @Override
    public WindowBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public WindowBuilder withTaskBarTitle(String taskBarTitle) {
        this.taskBarTitle = taskBarTitle;
        return this;
    }

    /**
     * Localized tooltip for the pin button, with an English fallback.
     */
    private static final String ALWAYS_ON_TOP = LocalizerHook.getString_u("userbase.techchart.laf.TosChartWindowBuilder.AlwaysOnTop", "Always on top");

    @Override
    public WindowBuilder withTitleBackgroundColor(Color backgroundColor) {
        return this;
    }

    private List<? extends Image> iconImages;

    @Override
    public WindowBuilder withIconImages(List<? extends Image> iconImages) {
        this.iconImages = iconImages;
        return this;
    }

    /**
     * A non-null pin listener is what switches buildFrame to the header frame with a pin button;
     * pinnedByDefault chooses the button's starting icon and always-on-top state.
     */
    private boolean pinnedByDefault;
    private PinActionListener pinListener;

    @Override
    public WindowBuilder withPinButton(boolean pinnedByDefault, PinActionListener pinListener) {
        this.pinListener = pinListener;
        this.pinnedByDefault = pinnedByDefault;
        return this;
    }

    @Override
    public JDialog buildDialog(Window owner, @NotNull JComponent content, BaseIconsLookAndFeel laf) {
        // The dialog gets its title at construction and disposes itself when closed.
        JDialog dialog = UIName.set(new JDialog(owner, title),"TosChartWindowBuilder.5");
        dialog.getContentPane().add(content);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setIconImages(iconImages);
        return dialog;
    }

    @Override
    public JFrame buildFrame(@NotNull JComponent content, BaseIconsLookAndFeel laf) {
        JFrame frame = createFrame(content);
        frame.setIconImages(iconImages);
        // For a header frame this overridden call sets only the header text, so the task bar title
        // already set in createFrameWithHeader stays in place.
        frame.setTitle(title);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Brings the frame in front of other windows every time it is shown, not only the first
        // time.
        frame.addComponentListener(
            new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    frame.toFront();
                }
            }
        );
        return frame;
    }

    private JFrame createFrame(JComponent content) {
        // Example: withPinButton(true, listener) yields a header frame that starts pinned; without
        // a withPinButton call the listener is null and a regular frame is built.
        boolean withHeader = pinListener != null;
        return withHeader ? createFrameWithHeader(content) : createRegularFrame(content);
    }

    private FrameWithHeader createFrameWithHeader(JComponent content) {
        FrameWithHeader frame = new FrameWithHeader(content);
        frame.setTaskBarTitle(taskBarTitle);
        // The pin panel receives the frame itself so that its button toggles this frame's
        // always-on-top state.
        frame.setHeaderContent(createPinPanel(frame));
        return frame;
    }

    @SuppressWarnings("AWTStaticVariableAccessedFromInstance")
    private static JFrame createRegularFrame(JComponent content) {
        JFrame frame = UIName.set(new JFrame(), "TosChartWindowBuilder.4");
        frame.getContentPane().add(content);
        return frame;
    }

    private DefaultTitlePanel createPinPanel(Window windowToPin) {
        DefaultTitlePanel pinPanel = UIName.set(new DefaultTitlePanel(), "TosChartWindowBuilder.3");
        pinPanel.addToTheRight(createPinButton(windowToPin));
        return pinPanel;
    }

    private AbstractButton createPinButton(Window windowToPin) {
        // The starting icon has to match the starting state: PIN when pinned by default, UNPIN
        // otherwise.
        IconFontCharacter defaultIcon = pinnedByDefault ? IconFontCharacter.PIN : IconFontCharacter.UNPIN;
        @SuppressWarnings("AWTStaticVariableAccessedFromInstance")
        AbstractButton button = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(defaultIcon)), "TosChartWindowBuilder.6");
        button.setToolTipText(ALWAYS_ON_TOP);
        button.addActionListener(new PinButtonActionListener(button, windowToPin, pinListener, pinnedByDefault));
        return button;
    }

    private static class PinButtonActionListener implements ActionListener {

        private final AbstractButton pinButton;
        private final Window windowToPin;
        private final PinActionListener pinListener;

        /**
         * Current pin state; it is flipped on every click and mirrored into the icon, the window
         * and the listener.
         */
        boolean isPinned;

        public PinButtonActionListener(AbstractButton pinButton,
            Window windowToPin, PinActionListener pinListener, boolean pinnedByDefault) {
            this.pinButton = pinButton;
            this.windowToPin = windowToPin;
            this.pinListener = pinListener;
            isPinned = pinnedByDefault;
            // Applies the starting state at once so the window matches the icon before the first
            // click; the pin listener is not told about this initial state.
            applyPinState(windowToPin);
        }

        private void applyPinState(Window windowToPin) {
            windowToPin.setAlwaysOnTop(isPinned);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Order on each click: flip the state, swap the icon, update the window, then notify
            // the listener with the new value. For example, a button that starts pinned leaves the
            // window unpinned after one click and calls onPin(false).
            isPinned = !isPinned;
            IconFontCharacter changedIcon = isPinned ? IconFontCharacter.PIN : IconFontCharacter.UNPIN;
            pinButton.setIcon(SeahorseIconsCache.getIcon(changedIcon));
            applyPinState(windowToPin);
            pinListener.onPin(isPinned);
        }
    }

    // Extends JFrame and puts StaticSection as header panel.
    private static class FrameWithHeader extends JFrame {

        private static final long serialVersionUID = -1169198143268049056L;

        /**
         * Header strip created along with the frame; setTitle and setHeaderContent write into it
         * instead of the window decoration.
         */
        private final StaticSection headerPanel = UIName.set(new StaticSection(), "TosChartWindowBuilder.1");

        public FrameWithHeader(JComponent content) throws HeadlessException {
            // The header sits above the chart content in a border layout, and the content fills
            // the centre.
            JPanel basePanel = UIName.set(new JPanel(new BorderLayout()), "TosChartWindowBuilder.2");
            basePanel.add(headerPanel, BorderLayout.NORTH);
            basePanel.add(content, BorderLayout.CENTER);
            getContentPane().add(basePanel);
        }

        @Override
        public void setTitle(String title) {
            headerPanel.setButtonText(title);
        }

        public void setTaskBarTitle(String taskBarTitle) {
            super.setTitle(taskBarTitle);
        }

        /**
         * The header component, here the pin panel, goes into the header's title slot.
         */
        public void setHeaderContent(JComponent component) {
            headerPanel.setTitle(component);
        }
    }
}
