/*
 * Displays the futures rate text of a FeesVolumeMTDModel in a single label. The constructor
 * registers updateView as the model's listener and then calls it once. The label therefore shows
 * the current text immediately and is refreshed whenever the model invokes the listener.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FeesVolumeMTDPanel extends JPanel {
    private final JLabel futuresRate = UIName.set(new JLabel(), "FeesVolumeMTDPanel.1");
    private final FeesVolumeMTDModel model;

    public FeesVolumeMTDPanel() {
        this(new FeesVolumeMTDModel());
    }

    public FeesVolumeMTDPanel(FeesVolumeMTDModel model) {
        super(new BorderLayout());
        this.model = model;
        this.model.setListener(this::updateView);
        add(futuresRate, BorderLayout.CENTER);
        updateView();
    }


    private void updateView() {
        futuresRate.setText(model.getFuturesRateText());
    }

    public FeesVolumeMTDModel getModel() {
        return model;
    }

}
