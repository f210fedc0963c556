// Stand-in for the chart engine (com.fenvetro.toschart): the footer builder that lays out the
// buttons in panels that its subclass makes.
package com.fenvetro.toschart.widgets.dialog;

import com.fenvetro.toschart.laf.DialogLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.widgets.DialogFooterBuilder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The reset button goes into the left panel; the right buttons and then the primary button go into
 * the right panel; both stand in the footer panel, left at WEST and right at EAST.
 */
public abstract class AbstractDialogFooterBuilder implements DialogFooterBuilder {
    protected final DialogLookAndFeel laf;
    protected final FontSizeConverter sizeConverter;

    private final List<JButton> rightButtons = new ArrayList<>();
    private JButton primaryButton;
    private JButton resetButton;

    protected AbstractDialogFooterBuilder(DialogLookAndFeel laf, FontSizeConverter sizeConverter) {
        this.laf = laf;
        this.sizeConverter = sizeConverter;
    }

    @Override
    public DialogFooterBuilder withPrimaryButton(JButton button) {
        primaryButton = button;
        return this;
    }

    @Override
    public DialogFooterBuilder withRightButtons(JButton... buttons) {
        rightButtons.addAll(Arrays.asList(buttons));
        return this;
    }

    @Override
    public DialogFooterBuilder withResetButton(JButton button) {
        resetButton = button;
        return this;
    }

    @Override
    public JPanel build() {
        JPanel left = createLeftPanel();
        if (resetButton != null) {
            left.add(resetButton);
        }
        JPanel right = createRightPanel();
        for (JButton button : rightButtons) {
            right.add(button);
        }
        if (primaryButton != null) {
            right.add(primaryButton);
        }
        JPanel footer = createFooterPanel();
        footer.add(left, BorderLayout.WEST);
        footer.add(right, BorderLayout.EAST);
        return footer;
    }

    /**
     * A panel that takes its two parts at {@link BorderLayout#WEST} and {@link BorderLayout#EAST}.
     */
    protected abstract JPanel createFooterPanel();

    protected abstract JPanel createRightPanel();

    protected abstract JPanel createLeftPanel();
}
