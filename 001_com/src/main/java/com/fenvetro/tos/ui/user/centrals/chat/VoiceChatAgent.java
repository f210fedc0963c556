/*
 * Exposes one chat's voice controls while tracking whichever VoiceChatCentral is current for the
 * descriptor. propertyFired reacts to VoiceChatCentral.KEY by unregistering from the old central,
 * looking up the new one, registering, and fetching this chat's VoiceChat. While no central or
 * chat is attached, controls do nothing and queries return false, 0, 1, an empty list or null.
 * Control methods become VoiceChat.setState codes, and the package-private fire methods relay
 * central events to the single listener.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.voice.MediaConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides voice chat services for a particular chat
 */
public class VoiceChatAgent implements PropertyListener {
    private final ContextDescriptor cd;
    private final int chatId;

    private VoiceChatCentral vcc;
    private VoiceChat vc;

    private VoiceChatListener listener;

    /**
     * Speaking volume proxies the central's sound capturer; with no central, set is ignored and
     * both reads report 1.
     */
    public final VolumeControl speakVolume = new VolumeControl() {
        @Override
        public void set(double volume) {
            if (vcc != null) {
                vcc.voiceChatSoundCapturer.setVolume(volume);
            }
        }

        @Override
        public double get() {
            return vcc == null ? 1 : vcc.voiceChatSoundCapturer.getVolume();
        }

        @Override
        public double getVolumeBeforeMuting() {
            return vcc == null ? 1 : vcc.voiceChatSoundCapturer.getVolumeBeforeMuting();
        }

    };

    /**
     * Listening volume proxies the central's speaker wrapper with the same no-central defaults.
     */
    public final VolumeControl listenVolume = new VolumeControl() {
        @Override
        public void set(double volume) {
            if (vcc != null) {
                vcc.speakerWrapper.setVolume(volume);
            }
        }

        @Override
        public double get() {
            return vcc == null ? 1 : vcc.speakerWrapper.getVolume();
        }

        @Override
        public double getVolumeBeforeMuting() {
            return vcc == null ? 1 : vcc.speakerWrapper.getVolumeBeforeMuting();
        }

    };

    public VoiceChatAgent(ContextDescriptor cd, int chatId) {
        this.cd = cd;
        this.chatId = chatId;

        // Registering for VoiceChatCentral.KEY ties this agent to later central changes, which are
        // handled in propertyFired.
        cd.addAndFireListener(VoiceChatCentral.KEY, this);
    }

    public int getChatId() {
        return chatId;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // re-register with the current voice chat central
        if (key == VoiceChatCentral.KEY) {
            // vc is dropped together with the old central; if the new lookup returns null, the
            // agent stays detached.
            if (vcc != null) {
                vcc.unregisterAgent(this);
                vc = null;
            }
            vcc = VoiceChatCentral.lookup(cd);
            if (vcc != null) {
                vcc.registerAgent(this);
                vc = vcc.getVoiceChat(chatId);
            }
        }
    }

    public void setListener(VoiceChatListener listener) {
        this.listener = listener;
    }

    public void sampleStart() {
        if (vcc != null) {
            vcc.sampleStart();
        }
    }

    public void sampleStop() {
        if (vcc != null) {
            vcc.sampleStop();
        }
    }

    public boolean isSamplePlaying() {
        return vcc != null && vcc.isSamplePlaying();
    }

    public void off() {
        if (vc != null) {
            // off, listen and speak map to states 0, 1 and 2; speak also makes this the central's
            // speaking chat through VoiceChat.setState.
            vc.setState(0);
        }
    }

    public void listen() {
        if (vc != null) {
            vc.setState(1);
        }
    }

    public void speak() {
        if (vc != null) {
            vc.setState(2);
        }
    }

    public void setReading(boolean reading) {
        if (vc != null) {
            vc.setReading(reading);
        }
    }

    public void setExternalPlayer(MediaConsumer player) {
        // Swapping the external player goes through Utils.checkEventDispatchThread first.
        Utils.checkEventDispatchThread();
        if (vc != null) {
            vc.setExternalConsumer(player);
        }
    }

    public boolean isListening() {
        return vc != null && vc.isListening();
    }

    public boolean isSpeaking() {
        return vc != null && vc.isSpeaking();
    }

    public boolean isDisabled() {
        return vc != null && vc.isDisabled();
    }

    public boolean isExternalPlayer() {
        return vc != null && vc.isExternalConsumerSet();
    }

    /*
     * History mode:
     *  - history:start plays recorded sound, advancing the position
     *  - history:stop stops playback
     */

    public void historyStart() {
        if (vc != null) {
            // Requests state 17; VoiceChat stores 16 instead while the history player is not
            // initialized.
            vc.setState(17);
        }
    }

    public void historyStop() {
        if (vc != null) {
            vc.setState(16);
        }
    }

    public void setHistoryPosition(long newPosition) {
        if (vc != null) {
            // Positions are delegated to the chat's history player, and the position getters
            // report 0 without a chat.
            vc.getPlayer().setPosition(newPosition);
        }
    }

    public long getHistoryPosition() {
        return vc == null ? 0 : vc.getPlayer().getPosition();
    }

    public long getMinHistoryPosition() {
        return vc == null ? 0 : vc.getPlayer().getMinPosition();
    }

    public long getMaxHistoryPosition() {
        return vc == null ? 0 : vc.getPlayer().getMaxPosition();
    }

    public boolean isHistoryPlaying() {
        return vc != null && vc.isHistoryPlaying();
    }

    public boolean isHistorySkipping() {
        return vc != null && vc.getPlayer().isSkipping();
    }

    // DEBUG API
    public String getDebugText() {
        // Returns the multi-line dump built by VoiceChat.toString.
        return vc.toString();
    }

    public List<String> getSpeakingUsers() {
        // Returns an empty list when detached or when nobody is speaking; otherwise each id is
        // mapped to a nickname in the processor's order.
        if (vc == null || vc.getSpeakingUserIds().isEmpty()) {
            return Collections.emptyList();
        }
        List<String> nicknames = new ArrayList<>();
        List<Integer> ids = vc.getSpeakingUserIds();
        for (int i = 0; i < ids.size(); i++) {
            nicknames.add(getUserNickname(ids.get(i)));
        }
        return nicknames;
    }

    public String getUserNickname(int userId) {
        return vcc == null ? null : vcc.getUserNickname(chatId, userId);
    }

    public void setHistoryMode(boolean historyMode) {
        if (vc != null) {
            // Entering history mode selects stopped playback (16); leaving it turns voice off (0)
            // rather than restoring the earlier live state.
            vc.setState(historyMode ? 16 : 0);
        }
    }

    public boolean isHistoryMode() {
        return vc != null && vc.isHistoryMode();
    }

    public void record(String filename) {
        // A null filename stops recording; a name starts a new file, closing any current one.
        if (vc != null) {
            vc.record(filename);
        }
    }

    void fireVoiceStateChanged() {
        // The fire methods do nothing until setListener has supplied a listener, and only one
        // listener is held.
        if (listener != null) {
            listener.voiceStateChanged();
        }
    }

    void fireListenLevelUpdated(int level) {
        if (listener != null) {
            listener.listenLevelUpdated(level);
        }
    }

    void fireSpeakLevelUpdated(int level) {
        if (listener != null) {
            listener.speakLevelUpdated(level);
        }
    }

    public String getListenStatusMessage() {
        // Status messages come from the central and are null while detached.
        return vcc == null ? null : vcc.getListenStatusMessage();
    }

    public String getSpeakStatusMessage() {
        return vcc == null ? null : vcc.getSpeakStatusMessage();
    }

    /**
     * Volume interface shared by the speak and listen controls above.
     */
    public interface VolumeControl {
        void set(double volume);

        double get();

        double getVolumeBeforeMuting();
    }

}
