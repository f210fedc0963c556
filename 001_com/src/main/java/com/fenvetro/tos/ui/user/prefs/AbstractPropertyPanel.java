/*
 * Builds a preferences panel whose content is rebuilt from scratch whenever the look and feel
 * changes. update() clears the panel, adds a fresh content panel with a GroupLayout at the north,
 * wraps that layout and the current font size resolver in a fill helper, and passes it to the
 * subclass's addContent. The constructor builds no content, so nothing shows until update runs.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public abstract class AbstractPropertyPanel extends JPanel implements LAFAware {
    protected GroupLayout layout;
    protected PreferencesPanelLayoutFillHelper fillHelper;

    protected AbstractPropertyPanel() {
        super(new BorderLayout());
    }

    protected void update() {
        // Dropping the previous content panel keeps repeated updates from stacking panels.
        removeAll();

        createPanel();

        // Must follow createPanel, since it reads the layout field that createPanel has just
        // replaced.
        fillHelper = createUserPropertyFillHelper(LAFUtil.getCurrent(this).getFontSizeResolver(), layout);

        addContent(fillHelper);

        repaint();
    }

    /** Creates panel that takes user property GUI */
    private void createPanel() {
        JPanel content = UIName.set(new JPanel(null), "AbstractPropertyPanel.1");
        layout = new GroupLayout(content);
        content.setLayout(layout);
        add(content, BorderLayout.NORTH);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        update();
    }

    /**
     * Subclasses may override this to supply their own fill helper.
     */
    protected PreferencesPanelLayoutFillHelper createUserPropertyFillHelper(FontSizeResolver fsResolver,
        GroupLayout layout)
    {
        return new PreferencesPanelLayoutFillHelper(fsResolver, layout);
    }

    protected abstract void addContent(PreferencesPanelLayoutFillHelper fillHelper);
}
