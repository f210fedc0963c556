/*
 * Lays out one warning message, with a warning font icon on the left and a text area filling the
 * rest of the width. `setText` replaces the whole message. The icon is pinned to the top of its
 * column, so it lines up with the first line of text even when the text wraps over several lines.
 */
package com.fenvetro.suit.ui.schwab;

import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.controls.SchwabSuitLabel;
import com.fenvetro.suit.ui.controls.SchwabSuitTextArea;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.FontIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class UpdateWarnIconPanel extends JPanel {
    private final SchwabUIScheme uiScheme;

    private final JTextArea textArea;

    public UpdateWarnIconPanel() {
        super(new BorderLayout());
        setOpaque(false);

        this.uiScheme = SchwabUIScheme.getInstance();
        this.textArea = createTextArea();

        // `initLayout` adds `textArea` to the panel, so the field must be assigned first.
        initLayout(); // Must be invoked after all initialization!
    }

    private void initLayout() {
        // In `BorderLayout` the icon column keeps its preferred width in `WEST`, and the text area
        // in `CENTER` takes all remaining width.
        add(createIconPanel(), BorderLayout.WEST);
        add(textArea, BorderLayout.CENTER);
    }

    // --------------------- Local initialization ---------------------

    private JPanel createIconPanel() {
        JPanel panel = ControlsUtil.createPanel(new BorderLayout());

        int rightMargin = uiScheme.getFSinPixels(Spacing.MEDIUM.fs());
        // The right margin of `Spacing.MEDIUM` is the only space between the icon and the message
        // text.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, rightMargin));

        // `WEST` stretches this panel to the full height of the text. Placing the label in `NORTH`
        // keeps the icon at the top instead of letting it stretch over every line.
        panel.add(createIconLabel(), BorderLayout.NORTH);

        return panel;
    }

    private JLabel createIconLabel() {
        JLabel iconLabel = new SchwabSuitLabel(SchwabSuitLabel.Type.ICON_WARN);
        iconLabel.setIcon(new FontIcon(IconFontCharacter.SCHWAB_LOGIN_WARN, uiScheme.getIconFont()));
        return iconLabel;
    }

    // --------------------- Local initialization ---------------------

    // --------------------- Factory methods ---------------------

    private static JTextArea createTextArea() {
        SchwabSuitTextArea textArea = new SchwabSuitTextArea();
        textArea.setMultilineLabelStyle(true);
        return textArea;
    }
    // --------------------- Factory methods ---------------------

    // --------------------- Public setters ---------------------

    public void setText(String messageText) {
        // Replaces any earlier message entirely rather than appending to it.
        textArea.setText(messageText);
    }
    // --------------------- Public setters ---------------------
}
