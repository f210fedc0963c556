/*
 * Fading panel that shows who else is typing in one chat and hides itself when nobody is. Its
 * model calls updateText whenever the text changes; updateText copies the text into the label and
 * sets visibility from whether the text is null. The model is built before the label, and its
 * constructor already fires the callback once, so updateText ignores calls made before the label
 * exists and the constructor calls it again after layout.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.controls.panel.FadingPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Displays short info about current entity typing status: who is typing right now.
 * If nobody is typing - the component is hidden.
 */
public class TypingStatusComponent extends FadingPanel {
    private static final float INSET_LEFT = 0.6f;
    private static final float INSET_BOTTOM = 0.2f;
    private static final float FADING_LENGTH = 0.5f;

    private static final ResourceGetter<ComponentColorScheme> TEXT_COLOR = new SimpleForegroundLabelResourceGetter(
        ColorKey.D_126,
        ColorKey.B_208
    );

    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_COLOR = new SimpleBackgroundPanelResourceGetter(
        ColorKey.D_114,
        ColorKey.B_201
    );

    private final TypingStatusComponentModel model;

    private JLabel label;

    public TypingStatusComponent(ContextDescriptor cd, int chatId) {
        // The fading length constant is passed to FadingPanel together with 1.
        super(1, FADING_LENGTH);
        model = new TypingStatusComponentModel(cd, chatId, this::updateText);
        createLayout();
        // Catches up on any text the model produced while the label was still null.
        updateText();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        setBorder(new SeahorseEmptyBorder(0.5f, INSET_LEFT, INSET_BOTTOM, 0.0f));
        setColorSchemeGetter(BACKGROUND_COLOR);
        label = createLabel();
        add(label, BorderLayout.CENTER);
    }

    private void updateText() {
        if (label == null) { // If model is ready before view component is initialized
            return;
        }
        // Null text hides the panel; the label still receives the null.
        setVisible(model.getText() != null);
        label.setText(model.getText());
    }

    private JLabel createLabel() {
        CustomLabel label = new CustomLabel();
        label.setColorSchemeGetter(TEXT_COLOR);
        return label;
    }
}
