/*
 * Routes one chat's incoming voice chunks and closed captions to an external MediaConsumer when
 * one is set, and otherwise to the chunk processor and captions popup, gated by state, recording,
 * reading and hidden users. The integer state selects live or history mode, and setState swaps the
 * processor's channel factory whenever that mode flips. readSamples is the pull side: it drains
 * mixed audio, feeds the optional recording file, and posts level and history-progress updates
 * through Threads.invokeLater. State, the file writer and the external consumer are written under
 * one lock, so readSamples can copy them as a consistent snapshot.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.media.voice.VoiceChannelFactory;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.media.voice.VoiceChunkProcessor;
import com.fenvetro.media.voice.VoiceDataSource;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.s2t.data.ClosedCaptions;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.voice.MediaConsumer;
import com.fenvetro.tos.ui.user.centrals.chat.voice.SoundCapturer;
import com.fenvetro.tos.ui.user.centrals.chat.voice.VoiceFileWriter;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Voice/data sample acquisition and playback for ONE chat
 */
class VoiceChat implements VoiceDataSource, ChatListener {
    // states: 0 = off, 1 = listen, 2 = speak, 16 = history stopped, 17 = history playing
    private static boolean isHistoryState(int state) {
        // Bit 0x10 marks the history states, so 16 and 17 are history and 0, 1 and 2 are not.
        return (state & 0x10) > 0;
    }

    /**
     * Only off (0) and history stopped (16) are silent; listen, speak and history playing are
     * audible.
     */
    static boolean isAudibleState(int state) {
        return state != 0 && state != 16;
    }

    private final VoiceChunkProcessor processor = new VoiceChunkProcessor(48000);
    private final ContextDescriptor cd;
    private final ChatAgent ca;
    private final ChatCentral cc;
    private final VoiceHistoryPlayer player;
    private final VoiceChatCentral vcc;
    private final ClosedCaptionsPopup closedCaptionsProcessor;
    private final int chatId;
    /**
     * Guards writes of state, fileWriter and externalConsumer so readers can copy them together.
     */
    private final Object lock = new Object();

    private int state = 0;
    private boolean reading;
    private volatile MediaConsumer externalConsumer = null;
    private VoiceFileWriter fileWriter;
    private boolean disabled;
    /**
     * Scratch buffer for mixing microphone samples into the recording; readSamples grows it on
     * demand and reuses it.
     */
    private int[] micMix = new int[800];

    VoiceChat(ContextDescriptor cd, int chatId) {
        // The descriptor is copied so close can detach this chat's own copy; the lookups below use
        // the caller's descriptor.
        this.cd = new ContextDescriptor(cd);
        ca = new ChatMessageAgent(this.cd, chatId);
        ca.setListener(this);
        cc = ChatCentral.lookup(cd);
        vcc = VoiceChatCentral.lookup(cd);
        this.chatId = chatId;
        player = new VoiceHistoryPlayer(cd, chatId, processor);
        checkDisabled();
        vcc.notifyVoiceStateChanged(chatId);
        closedCaptionsProcessor = new ClosedCaptionsPopup(cd);
        processor.open();
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        // Entering any audible state first calls vcc.shutUp(); then either this chat becomes the
        // speaking chat or, when leaving state 2, the central is told speaking stopped.
        if (state != 0 && state != 16) {
            vcc.shutUp();
        }
        if (state == 2) {
            vcc.setSpeakingChatId(chatId);
        } else if (this.state == 2) {
            vcc.notifyStoppedSpeaking();
        }
        // Crossing between live and history (e.g. 1 to 17) resets the processor and points its
        // channel factory at the player or back to the default; staying on the same side but going
        // silent only flushes buffered audio.
        if (isHistoryState(state) ^ isHistoryState(this.state)) {
            processor.reset();
            if (isHistoryState(state)) {
                processor.setVoiceChannelFactory(player);
            } else {
                processor.setVoiceChannelFactory(VoiceChannelFactory.DEFAULT);
            }
        } else if (!isAudibleState(state)) {
            processor.flush();
        }
        if (state == 17 && !player.isInitialized()) {
            // cannot start playing before minPosition is fetched
            state = 16;
        }
        // Both a direct 16 and a 17 downgraded above reach this branch, which calls player.init
        // and rewinds playback.
        if (state == 16) {
            player.init();
            player.resetPlayback();
        }
        synchronized (lock) {
            this.state = state;
        }
        vcc.notifyVoiceStateChanged(chatId);
    }

    void setReading(boolean reading) {
        this.reading = reading;
        closedCaptionsProcessor.setReading(reading);
        vcc.notifyVoiceStateChanged(chatId);
    }

    void record(String filename) {
        // Any active recording is closed first, so a new name switches files and null just stops
        // recording.
        if (fileWriter != null) {
            fileWriter.close();
            synchronized (lock) {
                fileWriter = null;
            }
        }
        if (filename != null) {
            synchronized (lock) {
                // The writer takes the processor's sample rate and is published before open, so
                // readSamples may already see it.
                fileWriter = new VoiceFileWriter(filename, processor.getSampleRate());
            }
            fileWriter.open();
        }
        vcc.notifyVoiceStateChanged(chatId);
    }

    void process(VoiceChunk chunk) {
        MediaConsumer consumer;
        synchronized (lock) {
            // The consumer is copied once so the null check and the call use the same reference.
            consumer = externalConsumer;
        }
        if (consumer != null) {
            consumer.process(chunk);
        } else if ((isRecording() || isListening()) && !isHidden(chunk.getUserId())) {
            processor.process(chunk);
        }
    }

    void process(ClosedCaptions captions) {
        MediaConsumer consumer;
        synchronized (lock) {
            consumer = externalConsumer;
        }
        if (consumer != null) {
            consumer.process(captions);
        } else if (reading && !isHidden(captions.getUserId())) {
            closedCaptionsProcessor.process(captions);
        }
    }

    void setExternalConsumer(MediaConsumer consumer) {
        // Installing a consumer flushes audio already queued in the processor; passing null leaves
        // the processor as it is.
        if (consumer != null) {
            processor.flush();
        }
        synchronized (lock) {
            externalConsumer = consumer;
        }
        vcc.notifyVoiceStateChanged(chatId);
    }

    boolean isExternalConsumerSet() {
        return externalConsumer != null;
    }

    private boolean isHidden(int userId) {
        return cc.isChatUserHidden(chatId, userId);
    }

    boolean isHistoryMode() {
        return isHistoryState(state);
    }

    boolean isHistoryPlaying() {
        return state == 17;
    }

    boolean isSpeaking() {
        return state == 2;
    }

    boolean isListening() {
        return state == 1 || state == 2;
    }

    boolean isReading() {
        return reading;
    }

    boolean isRecording() {
        return fileWriter != null;
    }

    boolean isDisabled() {
        return disabled;
    }

    @Override
    public void chatChanged(int chatId) {
        if (chatId == this.chatId) {
            checkDisabled();
        }
    }

    /**
     * Checks microphone availability
     */
    void checkDisabled() {
        boolean oldDisabled = disabled;
        // Any non-null result from the SPEAK permission check counts as disabled.
        disabled = cc.checkChatPermission(chatId, ChatAccess.SPEAK) != null;
        // if currently speaking in this chat, notify the central
        if (isSpeaking()) {
            vcc.setSpeakDisabled(disabled);
        }
        if (disabled != oldDisabled) {
            vcc.notifyVoiceStateChanged(chatId);
        }
    }

    List<Integer> getSpeakingUserIds() {
        return processor.getSpeakingUserIds();
    }

    void close() {
        // Undoes the constructor's setup: detaches the descriptor copy, closes the processor and
        // ends any recording.
        cd.detachFromParent();
        processor.close();
        if (fileWriter != null) {
            fileWriter.close();
            synchronized (lock) {
                fileWriter = null;
            }
        }
        vcc.notifyVoiceStateChanged(chatId);
    }

    /**
     * Returns history player associated with this chat
     */
    VoiceHistoryPlayer getPlayer() {
        return player;
    }

    public int readSamples(int[] samples, int off, int len) throws IOException {
        // Chat audio is read first; state and fileWriter are then snapshotted under the lock for
        // the rest of the call.
        int read = processor.readSamples(samples, off, len);
        int state;
        VoiceFileWriter fileWriter;
        synchronized (lock) {
            state = this.state;
            fileWriter = this.fileWriter;
        }
        // --- the following code is executed only when recording ---
        if (fileWriter != null) {
            // if recording SND includes my SPEAK sound
            SoundCapturer soundCapturer = SoundCapturer.KEY.getValue(cd);
            boolean capturingInThisChat = soundCapturer != null && soundCapturer.getChatId() == chatId;
            // When this chat is speaking, or the current SoundCapturer belongs to it, the
            // recording mixes in the microphone: micMix receives len mic samples and each chat
            // sample is added to it.
            if (state == 2 || capturingInThisChat) {
                // The buffer at least doubles: 800 grows to 1600 for len 1000, and to 3000 for len
                // 3000.
                if (micMix.length < len) {
                    // adjust temporal buffer size
                    micMix = new int[Math.max(2 * micMix.length, len)];
                }
                vcc.getMicBuffer().read(micMix, 0, len); // input array can be used partially
                for (int i = 0; i < len; i++) {
                    // "+off", because input array samples[] can be used partially
                    int sample = samples[i + off];
                    micMix[i] += sample;
                }
                fileWriter.writeSamples(micMix, 0, len);
            } else {
                fileWriter.writeSamples(samples, off, len);
            }
        }
        // The peak absolute sample over the requested range becomes the listen level; for example,
        // samples -300, 120 and 50 give 300.
        int max = 0;
        for (int i = off; i < off + len; i++) {
            int abs = Math.abs(samples[i]);
            if (abs > max) {
                max = abs;
            }
        }
        int level = max;
        // The posted task uses this call's snapshot of state and level.
        Threads.invokeLater(() -> {
            if (chatId != -1) {
                vcc.notifyListenLevelUpdated(chatId, level);
            }
            if (state == 17) {
                // Converts the sample count to milliseconds at 48000 per second to advance history
                // playback; for example, len 960 gives 20.
                player.processChunks(len * 1000 / 48000);
            }
        });
        return read;
    }

    @Override
    public String toString() {
        @NonNls
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 160; i++) {
            sb.append('=');
        }
        sb.append('\n');
        sb.append("ROOM #").append(chatId);
        switch (state) {
            case 0:
                sb.append("  CHAT:OFF   ");
                break;
            case 1:
                sb.append("  CHAT:LISTEN");
                break;
            case 2:
                sb.append("  CHAT:SPEAK ");
                break;
            case 16:
                sb.append("  HISTORY:STOP");
                break;
            case 17:
                sb.append("  HISTORY:START");
                break;
            default:
                break;
        }
        sb.append('\n');
        sb.append(player).append('\n');
        sb.append(processor).append('\n');
        return sb.toString();
    }

}
