/*
 * Builds a live-audio panel: a placeholder with an animated logo above a stream combo box and
 * refresh and play/pause buttons. It binds to the AudioModel held in the context, or creates one,
 * and redraws through update whenever the model's state, the model itself or the global parameters
 * change. The play/pause button toggles playback, refresh reloads the stream list, and picking
 * another stream while playing restarts playback. Picking the custom item opens a URL dialog whose
 * text becomes that stream's URL.
 */
package com.fenvetro.tos.ui.user.gadgets.audio;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.OnAirMode;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderHelper;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Displays audio gadget.
 *
 */
public class AudioGadget extends AbstractGadget
    implements PropertyListener, AudioModelListener, TextDialog.TextDialogAction,
        ActionListener, ItemListener
{

    /**
     * Heights and gaps are in font-size units and become pixels through FontSizeResolver or the
     * Seahorse layouts and borders, so they follow the font scale.
     */
    private static final Logging log = Logging.getLogging(AudioGadget.class);
    private static final float MINIMUM_HEIGHT_FS = 2f;
    private static final float DEFAULT_HEIGHT_FS = 7f;
    private static final float GAP_FS = 0.3f;

    /**
     * Not final because propertyFired swaps it when the context's model changes; it is null only
     * until the constructor's first listener fire.
     */
    private AudioModel model;
    private final AudioPlaceholderComponent trail;
    private final AudioComboBox streamSelector = new AudioComboBox();
    private final JButton playStopButton;
    private final JButton refreshButton;

    private static final String CUSTOM_URL = LocalizerHook.getString_u("userbase.gadgets.audio.AudioGadget.CustomUrl",
        "Custom URL");

    public static final String DIALOG_TITLE = LocalizerHook.getString_u("userbase.gadgets.audio.AudioGadget.DialogTitle",
        "Type in URL for an MP3 audio stream:");

    public AudioGadget(ContextDescriptor cd) {
        super(cd, GadgetType.LIVE_AUDIO);

        JPanel content = UIName.set(new JPanel(new BorderLayout()), "AudioGadget.1");
        trail = UIName.set(new AudioPlaceholderComponent(), "AudioGadget.2");
        trail.getLogoComponent().setAnimationSequence(PlaceholderHelper.AUDIO_SEQUENCE);

        refreshButton = (JButton) UIName.set(new IconButton(IconFontCharacter.REFRESH), "AudioGadget.4");
        refreshButton.addActionListener(this);

        playStopButton = (JButton) UIName.set(new IconButton(), "AudioGadget.3");
        playStopButton.addActionListener(this);

        streamSelector.addItemListener(this);

        content.add(trail, BorderLayout.CENTER);
        JPanel controls = UIName.set(new JPanel(new SeahorseBorderLayout(GAP_FS, 0)), "AudioGadget.5");
        controls.setBorder(new SeahorseEmptyBorder(GAP_FS));
        controls.add(streamSelector, BorderLayout.CENTER);
        JPanel buttons = UIName.set(new JPanel(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT,
            true, GAP_FS, GAP_FS)), "AudioGadget.6");
        buttons.add(refreshButton);
        buttons.add(playStopButton);
        controls.add(buttons, BorderLayout.EAST);
        content.add(controls, BorderLayout.SOUTH);
        setContent(content);

        // NB: this will construct model if there's no global model, so they're all consistent
        cd.addAndFireListener(AudioModel.KEY, this);
        // Must come after the AudioModel registration: the immediate fire calls update, which
        // would fail on a null model.
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
    }

    public void modelStateChanged() {
        update();
    }

    public void playingError(String errorString) {
        log.error(errorString);
    }

    /**
     * Only selections count, so the deselect event for the previous stream is ignored; a stopped
     * player stays stopped when the stream changes.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        if (e.getSource() == streamSelector && model.isPlaying())
            model.play();
    }

    /**
     * The same button both starts and stops, choosing by the model's current state.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == playStopButton) {
            if (model.isPlaying())
                model.stop();
            else
                model.play();
        } else if (source == refreshButton)
            AudioModel.STREAMS_KEY.refresh(cd);
    }

    /**
     * Swapping models detaches this listener from the old one before attaching to the new, so only
     * the current model drives update.
     */
    public void propertyFired(PropertyKey<?> key) {
        if (key == AudioModel.KEY) {
            if (model != null) {
                model.removeAudioModelListener(this);
                // Gives the combo box an empty list so it stops showing the old model's streams
                // before the new list is set.
                streamSelector.setModel(new DefaultComboBoxModel<AudioModel.StreamInfo>());
            }
            model = AudioModel.KEY.getValue(cd);
            if (model == null) // NB: global models are created on demand
                model = new AudioModel(cd);
            model.addAudioModelListener(this);
            streamSelector.setModel(model.getStreamComboBoxModel());
            update();
        } else if (key == GlobalParametersProperty.KEY)
            update();
    }

    /**
     * Clearing the flag lets the pending setSelectedItem in AudioComboBox go on and select the
     * custom item; a running stream is restarted with the new URL.
     */
    public boolean applyText(String text, Component parent) {
        // FIXME update customItem in global model?
        streamSelector.ignoreCustom = false;
        model.getCustomStreamItem().setURL(text);
        if (model.isPlaying())
            model.play();
        return true;
    }

    private void update() {
        // FIXME flip animation depending on volume
        if (model.isPlaying())
            trail.getLogoComponent().startAnimation();
        else
            trail.getLogoComponent().stopAnimation();
        // The icon shows the next action: PAUSE while playing, PLAY while stopped.
        IconFontCharacter playStopChar = model.isPlaying() ? IconFontCharacter.PAUSE : IconFontCharacter.PLAY;
        playStopButton.setIcon(SeahorseIconsCache.getIcon(playStopChar, true));
        OnAirMode onAirMode = GlobalParametersProperty.getGlobalParameters(cd).getOnAirMode();
        // ON maps to true and OFF to false; any other mode passes null to the placeholder.
        if (onAirMode == OnAirMode.ON)
            trail.setOnAir(true);
        else if (onAirMode == OnAirMode.OFF)
            trail.setOnAir(false);
        else
            trail.setOnAir(null);
    }

    private void showCustomDialogWindow() {
        TextDialog dialog = new TextDialog(DetachedFrame.lookup(cd), CUSTOM_URL, DIALOG_TITLE, this, 5, false);
        dialog.setOkButtonText(Buttons.OKAY);
        // The dialog opens filled with the current custom URL so it can be edited rather than
        // retyped.
        dialog.setText(model.getCustomStreamItem().getURL());
        dialog.show(streamSelector);
    }

    /**
     * Catches selection of the custom item so a URL can be entered before the choice takes effect.
     */
    private class AudioComboBox extends JComboBox<AudioModel.StreamInfo> {
        private boolean ignoreCustom;

        @Override
        public void setSelectedItem(Object anObject) {
            // Example: the user picks the custom item, so the flag is set and the dialog opens. If
            // applyText runs before show returns, the flag is false and the item is selected.
            // Otherwise the method returns and the previous stream stays selected.
            if (model.getCustomStreamItem().equals(anObject)) {
                ignoreCustom = true;
                showCustomDialogWindow();
                if (ignoreCustom)
                    return;
            }
            super.setSelectedItem(anObject);
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension pref_size = super.getPreferredSize();
            // Width 1 keeps long stream names from widening the controls row; the border layout's
            // center still stretches the box to the width left over.
            return new Dimension(1, pref_size.height);
        }
    }

    @Override
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        // Only the height is limited; zero width lets the gadget shrink sideways freely.
        return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    @Override
    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        // Unlike the trader TV gadget there is no fixed pixel part; the default height depends
        // only on font size.
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }
}
