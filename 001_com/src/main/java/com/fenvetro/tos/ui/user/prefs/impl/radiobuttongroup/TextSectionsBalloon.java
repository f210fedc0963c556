/*
 * Builds a balloon tip whose content is a vertically flowing panel. The panel holds a title,
 * followed by a header and a body for each section, in the order given. A vertical strut separates
 * each section from the one before it. The panel and the section bodies are made non-opaque.
 */
package com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The {@code TextSectionsBalloon} is used to represent
 * the balloon with a title followed by sections,
 * each made of a header and a body.
 *
 */
public class TextSectionsBalloon extends InfoBalloonTip {
    private static final long serialVersionUID = -1L;
    /**
     * Gap size passed to createVerticalStrut between consecutive sections.
     */
    private static final float HAP_FS = 0.2f;

    public TextSectionsBalloon(String uiName, String title, Section ...sections) {
        JPanel panel = UIName.set(new JPanel(new VerticalFlowLayout()), uiName);
        panel.add(HintUtil.createHintTitle(title));
        // The strut goes only between sections. For example, three sections give two struts, and
        // with zero sections the panel holds just the title.
        boolean isFirst = true;
        for (Section s : sections) {
            if (!isFirst) {
                panel.add(SeahorseBox.createVerticalStrut(HAP_FS));
            }
            panel.add(HintUtil.createHintTitle(s.header));
            JComponent body = HintUtil.createHintBody(s.body);
            // Together with the panel's setOpaque(false), this stops the body and panel from
            // painting their own backgrounds.
            body.setOpaque(false);
            panel.add(body);
            isFirst = false;
        }
        panel.setOpaque(false);
        add(panel);
    }


    /**
     * The fields are package-private and final, and the constructor reads them directly. A header
     * may be empty, as the callers' note sections show.
     */
    public static class Section {
        final String header;
        final String body;

        public Section(String header, String body) {
            this.header = header;
            this.body = body;
        }
    }
}
