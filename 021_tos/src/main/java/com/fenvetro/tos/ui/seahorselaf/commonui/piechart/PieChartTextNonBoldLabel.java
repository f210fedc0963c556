/*
 * Shows the non-bold label in a read-only, centered text pane that can wrap onto several lines.
 * The text is trimmed with an ellipsis until it fits the panel's height inside its insets and no
 * single word is as wide as the panel; when trimmed, the full text becomes the tooltip. Trimming
 * is redone on each resize and each text change. Candidates are measured in a hidden twin pane, so
 * the visible pane is set only once per update.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.piechart;

import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.EllipsisTextTrimmer;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

class PieChartTextNonBoldLabel extends JPanel {
    private final ResourceGetter<ComponentColorScheme> colorScheme;
    private final MouseListener parentMouseListener;

    private final CustomTextPane label;
    // invisible copy of the label, used to measure candidate texts while trimming
    private final CustomTextPane labelTwin;

    /**
     * The full, untrimmed text; label holds the possibly trimmed copy.
     */
    private String text;

    public PieChartTextNonBoldLabel(ResourceGetter<ComponentColorScheme> colorScheme, MouseListener parentMouseListener) {
        this.colorScheme = colorScheme;
        this.parentMouseListener = parentMouseListener;

        label = createLabel();
        labelTwin = createLabel();

        setLayout(new BorderLayout());
        add(label, BorderLayout.SOUTH);
        // The bottom inset reduces the height available in maxLabelHeight.
        setBorder(new SeahorseEmptyBorder(0, 0, 0.2f, 0));

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLabelText();
            }
        });
    }

    private CustomTextPane createLabel() {
        CustomTextPane textPane = new CustomTextPane();
        textPane.setBorder(BorderFactory.createEmptyBorder());
        textPane.setEditable(false);
        textPane.setFocusable(false);
        textPane.setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(colorScheme));
        textPane.addMouseListener(parentMouseListener);
        center(textPane.getStyledDocument());
        return textPane;
    }

    private void center(StyledDocument doc) {
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
    }

    public void setText(String newText) {
        // Equal texts, including two nulls, skip the re-trim.
        if (Objects.equals(newText, text)) {
            return;
        }
        this.text = newText;
        updateLabelText();
    }

    private void updateLabelText() {
        String labelText = calcLabelText(text, getWidth(), maxLabelHeight());
        label.setText(labelText);
        // The tooltip carries the full text only when trimming changed it.
        label.setToolTipText(!Objects.equals(labelText, text) ? text : null);
        label.invalidate();
    }

    private int maxLabelHeight() {
        Insets insets = getInsets();
        return getHeight() - insets.bottom - insets.top;
    }

    private String calcLabelText(String text, int width, int maxHeight) {
        // Before the first layout the width is 0, so the label is empty until the resize listener
        // runs this again.
        if (text == null || width == 0 || maxHeight == 0) {
            return null;
        }

        // The twin gets the panel width and an effectively unbounded height, so its preferred
        // height reflects wrapping at that width.
        labelTwin.setSize(width, Short.MAX_VALUE);
        FontMetrics fontMetrics = labelTwin.getFontMetrics(labelTwin.getFont());
        // The trimmer calls this predicate with candidate strings; each call replaces labelTwin's
        // text. A candidate fits when its wrapped height is within maxHeight and every
        // space-separated word is strictly narrower than the width.
        EllipsisTextTrimmer trimmer = new EllipsisTextTrimmer(string -> {
            labelTwin.setText(string);
            return labelTwin.getPreferredSize().height <= maxHeight &&
                    Arrays.stream(string.split(" ")).allMatch(word -> fontMetrics.stringWidth(word) < width);
        });
        return trimmer.trim(text);
    }
}
