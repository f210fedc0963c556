/*
 * Read-only list of seminar references, sized in font-relative units. It starts by showing a
 * loading label; setReferences then fills the rows and shows either the scroll pane or the
 * no-references message. lookAndFeelUpdated converts the width and the height cap to pixels, and
 * getPreferredSize uses those values.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.chat.seminar.panel.ViewReferencePanel;
import com.fenvetro.tos.ui.user.util.text.Constants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReferencesViewPanel extends JPanel implements LAFAware {
    private static final Logging log = Logging.getLogging(ReferencesViewPanel.class);
    private static final String NO_REFERENCES_MESSAGE =
            LocalizerHook.getString_u("userbase.chat.seminar.ReferencesViewPanel.NoReferencesMessage",
                    "The seminar doesn't have any references");
    /**
     * Sizes in font-size units, converted to pixels on each look-and-feel update.
     */
    private static final float WIDTH_FS = 20f;
    private static final float MAX_HEIGHT_FS = 15f;
    static {
        log.configureDebugEnabled(false);
    }
    private final JPanel referencesPanel;
    private final JScrollPane referencesScrollPane;
    private final JLabel noReferencesLabel = UIName.set(new JLabel(Constants.LOADING), "ReferencesViewPanel.4");
    /**
     * Both stay 0 until lookAndFeelUpdated runs.
     */
    private int width;
    private int maxHeight;

    public ReferencesViewPanel() {
        super(new BorderLayout());
        referencesPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0f)), "ReferencesViewPanel.3");
        referencesScrollPane = UIName.set(new JScrollPane(referencesPanel,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                "ReferencesViewPanel.1");
        referencesScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        add(referencesScrollPane, BorderLayout.CENTER);
        add(noReferencesLabel, BorderLayout.NORTH);
        // Until setReferences runs, only the loading label is shown.
        noReferencesLabel.setVisible(true);
        referencesScrollPane.setVisible(false);
        LAFAwareUtil.updateToSeahorseIfNeeded(this);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        width = fontSizeResolver.convertFontSizeToPixels(WIDTH_FS);
        maxHeight = fontSizeResolver.convertFontSizeToPixels(MAX_HEIGHT_FS);
    }

    public void setReferences(List<SeminarReference> references) {
        referencesPanel.removeAll();
        for (SeminarReference reference : references) {
            referencesPanel.add(UIName.set(new ViewReferencePanel(reference), "ReferencesViewPanel.2"));
        }
        // The label leaves the loading text on the first call whatever the list size, but it is
        // visible only when the list is empty.
        noReferencesLabel.setText(NO_REFERENCES_MESSAGE);
        boolean noReferences = references.isEmpty();
        noReferencesLabel.setVisible(noReferences);
        referencesScrollPane.setVisible(!noReferences);
    }

    @Override
    public Dimension getPreferredSize() {
        // The width is fixed whatever the content. The height follows whichever of label or list
        // is visible, capped at maxHeight, so with a 300 px cap a 500 px list gets 300 px and
        // scrolls.
        return new Dimension(width, Math.min(maxHeight, noReferencesLabel.isVisible() ?
                noReferencesLabel.getPreferredSize().height : referencesPanel.getPreferredSize().height));
    }
}
