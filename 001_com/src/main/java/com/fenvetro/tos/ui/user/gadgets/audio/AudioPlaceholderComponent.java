/*
 * Placeholder for the audio gadget: an icon beside a panel that shows a fixed title label over a
 * status label. setOnAir is the only way the status label changes, and it is set to the on-air
 * text, the off-air text, or cleared.
 */
package com.fenvetro.tos.ui.user.gadgets.audio;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.BasePlaceholderComponent;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderLabel;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class AudioPlaceholderComponent extends BasePlaceholderComponent<PlaceholderIcon, AudioPlaceholderComponent.AudioInfoPanel> {

    protected AudioPlaceholderComponent() {
        super(UIName.set(new PlaceholderIcon(), "AudioPlaceholderComponent.1"),
                new AudioInfoPanel());
    }

    /**
     * Compares by identity, so only the Boolean.TRUE and Boolean.FALSE instances match, such as
     * those from autoboxing or Boolean.valueOf. Null, or any other instance, clears the label.
     */
    public void setOnAir(Boolean onAir) {
        String text;
        if (Boolean.TRUE == onAir) {
            text = ON_AIR;
        } else if (Boolean.FALSE == onAir) {
            text = OFF_AIR;
        } else {
            text = null;
        }

        getTextComponent().getLabel().setText(text);
    }

    /**
     * Stacks the title and the status label vertically. Only the status label is exposed, so
     * setOnAir can change it.
     */
    static class AudioInfoPanel extends JPanel {
        private final JLabel label = UIName.set(new PlaceholderLabel(), "AudioPlaceholderComponent.3");

        public AudioInfoPanel() {
            super(new VerticalFlowLayout());
            add(UIName.set(new PlaceholderLabel(WTOS), "AudioPlaceholderComponent.2"));
            add(label);
        }

        public JLabel getLabel() {
            return label;
        }
    }

    /**
     * The localized strings fall back to the given defaults when no translation is found.
     */
    private static final String WTOS =
        LocalizerHook.getString_u("userbase.gadgets.audio.AudioPlaceholderComponent.Wtos", "WTOS");

    private static final String ON_AIR = LocalizerHook.getString_u("userbase.gadgets.audio.AudioPlaceholderComponent.OnAir", "ON AIR");

    private static final String OFF_AIR = LocalizerHook.getString_u("userbase.gadgets.audio.AudioPlaceholderComponent.OffAir", "OFF AIR");
}
