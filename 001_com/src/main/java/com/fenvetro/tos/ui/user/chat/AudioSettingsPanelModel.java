/*
 * Holds the on/off state of the listen (sample playback) and speak toggles of an audio settings
 * panel, drives a VoiceChatAgent to match, and reports each state change to a Listener. Each
 * toggle calls the agent first and then flips its flag through a setter, which notifies the
 * Listener only when the value really changes. Volumes move between slider positions and agent
 * values through SLIDER_SCALE.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatListener;

public class AudioSettingsPanelModel {
    static final int SLIDER_SCALE = 100;
    static final int AUDIO_GRAPH_CAPACITY = 1600;
    /**
     * Highest slider position, 300, which matches an agent volume of 3.0.
     */
    static final int MAX_VOLUME_POSITION = 3 * SLIDER_SCALE;
    static final float GRAPH_HEIGHT_FS = 9;
    static final float SLIDER_TO_GRAPH_GAP_FS = 2;

    private final VoiceChatAgent agent;
    private final Listener listener;
    /**
     * Both flags start true, so the first toggle of each stops the matching agent activity instead
     * of starting it.
     */
    private boolean listenSelected = true;
    private boolean speakSelected = true;

    public AudioSettingsPanelModel(ContextDescriptor cd, VoiceChatListener voiceChatListener, Listener listener) {
        // Builds its own agent for the context; the other constructor takes an agent supplied by
        // the caller.
        this(cd, voiceChatListener, listener, new VoiceChatAgent(cd, -1));
    }

    public AudioSettingsPanelModel(ContextDescriptor cd, VoiceChatListener voiceChatListener, Listener listener,
        VoiceChatAgent agent)
    {
        this.agent = agent;
        // The voice chat listener is registered on the agent and not kept by the model.
        this.agent.setListener(voiceChatListener);
        this.listener = listener;
    }

    /**
     * Converts a volume value coming from {@link com.fenvetro.tos.ui.user.centrals.chat.VoiceChatAgent}
     * to a slider position.
     * @param originalVolume - value of the volume
     * @return position of the slider to reflect original volume, capped at {@link #MAX_VOLUME_POSITION}
     */
    public static int getScaledVolume(double originalVolume) {
        // The cast truncates toward zero, so 1.257 gives 125 and 3.7 gives 370, which is capped to
        // 300; no lower bound is applied, so a negative volume stays negative.
        int adjustedVolume = (int)(originalVolume * SLIDER_SCALE);
        if (adjustedVolume > MAX_VOLUME_POSITION) {
            adjustedVolume = MAX_VOLUME_POSITION;
        }
        return adjustedVolume;
    }

    /**
     * Stops speaking and sample playback on the agent, then clears both flags; the Listener is
     * told only about flags that were still true.
     */
    public void leaveSettings() {
        agent.off();
        agent.sampleStop();
        setListenSelected(false);
        setSpeakSelected(false);
    }

    public void toggleSample() {
        if (listenSelected) {
            agent.sampleStop();
        } else {
            agent.sampleStart();
        }
        // The flag is flipped after the agent call, so the Listener sees the new state once the
        // agent has been switched.
        setListenSelected(!listenSelected);
    }

    public void toggleSpeaking() {
        if (speakSelected) {
            agent.off();
        } else {
            agent.speak();
        }
        setSpeakSelected(!speakSelected);
    }

    public boolean getListenSelected() {
        return listenSelected;
    }

    public void setListenSelected(boolean selected) {
        // Returning early on an unchanged value keeps repeated calls, such as leaveSettings after
        // a toggle, from notifying the Listener twice.
        if (selected == listenSelected) {
            return;
        }
        listenSelected = selected;
        listener.selectListen(selected);
    }

    public boolean getSpeakSelected() {
        return speakSelected;
    }

    public void setSpeakSelected(boolean selected) {
        if (selected == speakSelected) {
            return;
        }
        speakSelected = selected;
        listener.selectSpeak(selected);
    }

    public double getListenVolume() {
        // Returns the agent's unscaled value, not a slider position; getScaledVolume converts it.
        return agent.listenVolume.get();
    }

    public void setListenVolume(double volume) {
        // Turns a slider position into an agent value, so 150 becomes 1.5.
        this.agent.listenVolume.set(volume / AudioSettingsPanelModel.SLIDER_SCALE);
    }

    public double getSpeakVolume() {
        return agent.speakVolume.get();
    }

    public void setSpeakVolume(double volume) {
        this.agent.speakVolume.set(volume / AudioSettingsPanelModel.SLIDER_SCALE);
    }

    // delegate methods
    public boolean isSamplePlaying() {
        return agent.isSamplePlaying();
    }

    public String getListenStatusMessage() {
        return agent.getListenStatusMessage();
    }

    public boolean isSpeaking() {
        return agent.isSpeaking();
    }

    public String getSpeakStatusMessage() {
        return agent.getSpeakStatusMessage();
    }

    public interface Listener {
        void selectSpeak(boolean selected);

        void selectListen(boolean selected);
    }
}
