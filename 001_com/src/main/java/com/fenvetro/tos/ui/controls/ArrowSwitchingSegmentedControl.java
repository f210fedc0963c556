/*
 * Segmented control whose toggle buttons, supplied on creation, get left and right arrow bindings
 * that move both selection and focus to the neighbouring segment, wrapping at the ends. The
 * ContentFactory wraps the supplier: when the superclass asks it for buttons, it wires the arrow
 * keys and then hands the list to ExclusiveChoice.STRICT. The focus policy admits a segment button
 * only while it is selected, so Tab enters the group at the chosen segment and the arrows move
 * within it.
 */
package com.fenvetro.tos.ui.controls;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSegmentedControl;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentButton;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentedContentFactory;
import com.fenvetro.tos.ui.seahorselaf.util.ExclusiveChoice;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * SegmentedControl which can be switched via keyboard arrows 
 */
public class ArrowSwitchingSegmentedControl extends CustomSegmentedControl {

    private static final KeyStroke LEFT_ARROW_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0); 
    private static final KeyStroke RIGHT_ARROW_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);

    public ArrowSwitchingSegmentedControl(Supplier<List<? extends CustomToggleButton>> toggleFactory) {
        super(new ContentFactory(toggleFactory));
        // Marking the control as a policy provider makes the custom policy below govern traversal
        // among its children.
        setFocusTraversalPolicyProvider(true);
        setFocusTraversalPolicy(new FocusTraversalPolicy());
    }

    private static class ContentFactory implements SegmentedContentFactory {

        private final Supplier<List<? extends CustomToggleButton>> toggleFactory;

        public ContentFactory(Supplier<List<? extends CustomToggleButton>> toggleFactory) {
            this.toggleFactory = toggleFactory;
        }

        @Override
        public List<? extends SegmentButton> createButtons() {
            List<? extends CustomToggleButton> buttons = toggleFactory.get();
            addSelectionViaKeyboard(buttons);
            ExclusiveChoice.STRICT.install(buttons);
            return buttons;
        }

        private void addSelectionViaKeyboard(List<? extends CustomToggleButton> buttons) {
            // With fewer than two buttons there is no neighbour to switch to, so no bindings are
            // registered.
            if (buttons.size() < 2) {
                return;
            }
            for (int i = 0; i < buttons.size(); i++) {
                JToggleButton button = buttons.get(i);
                // Indices wrap around: with three buttons, button 0 gets prev (0-1+3)%3 = 2 and
                // next 1, and button 2 gets next (2+1)%3 = 0.
                JToggleButton prevButton = buttons.get((i - 1 + buttons.size()) % buttons.size());
                JToggleButton nextButton = buttons.get((i + 1) % buttons.size());
                button.registerKeyboardAction(e -> transferSelection(button, prevButton), LEFT_ARROW_KEY, JComponent.WHEN_FOCUSED);
                button.registerKeyboardAction(e -> transferSelection(button, nextButton), RIGHT_ARROW_KEY, JComponent.WHEN_FOCUSED);
            }
        }

        private void transferSelection(JToggleButton from, JToggleButton to) {
            // Only the selected button hands on selection; focus follows so the next arrow press
            // acts from the new segment.
            if (from.isSelected()) {
                to.setSelected(true);
                to.requestFocusInWindow();
            }
        }
    }

    private static class FocusTraversalPolicy extends LayoutFocusTraversalPolicy {

        @Override
        protected boolean accept(Component c) {
            if (c instanceof SegmentButton) {
                return super.accept(c) && ((JToggleButton) c).isSelected();
            } else {
                return super.accept(c);
            }
        }
    }
}
