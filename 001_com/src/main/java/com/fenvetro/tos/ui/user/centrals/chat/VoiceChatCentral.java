/*
 * Routes voice audio for a client's chat rooms. Incoming voice chunks and closed captions from a
 * message agent go to per-chat VoiceChat objects, which are sources of a master mixer; the speaker
 * pulls mixed audio through readSamples. Captured microphone audio is resampled into micBuffer,
 * and outgoing chunks are queued in VoiceChunkSender, which keeps at most one send request
 * outstanding. Chats are created and removed as agents register and unregister. State changes open
 * or close the speaker and schedule a deferred topic resubscription on the event thread. The chats
 * map is guarded by synchronizing on it, and the user and speaking chat ids are held in atomics.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.DroppingBuffer;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.media.voice.VoiceDataSource;
import com.fenvetro.media.voice.VoiceFormat;
import com.fenvetro.media.voice.VoiceMixer;
import com.fenvetro.media.voice.codec.UpsamplingWrapper;
import com.fenvetro.media.voice.codec.VoiceCodecException;
import com.fenvetro.media.voice.codec.VoiceCodecFactory;
import com.fenvetro.media.voice.codec.VoiceDecoder;
import com.fenvetro.media.voice.dev.Speaker;
import com.fenvetro.media.voice.processing.ButterworthLowPassFilter;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chat.ChatUtil;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.CustomMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.s2t.data.ClosedCaptions;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.OverallVolume;
import com.fenvetro.tos.ui.user.centrals.Central;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.chat.voice.SoundCapturer;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.StopStreamsProperty;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.util.IntHashSet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class VoiceChatCentral implements VoiceDataSource, Speaker.Listener,
    PropertyListener, MessageListener, RequestListener<Request>, Central<VoiceChatAgent>,
    VoiceChatCentralBase, SoundCapturer.Listener, Configurable
{
    /**
     * Read once at class load from the system property "disable.sound". When it is true,
     * manageAudioResources never opens the speaker, while capture and messaging still run.
     */
    private static final boolean SOUND_DISABLED = Boolean.getBoolean("disable.sound");

    /**
     * Per-context key under which the constructor publishes this instance; lookup reads it back.
     */
    public static final PropertyKey<VoiceChatCentral> KEY = new PropertyKey<VoiceChatCentral>(
        VoiceChatCentral.class, false);

    private static final VoiceFormat VOICE_CHAT_RECORDING_FORMAT = VoiceFormat.SPEEX_Q5_WB_16K;
    private static final int VOICE_CHAT_RECORDING_BUFFER_LENGTH = 100;

    /**
     * Rate the speaker plays at and the rate micBuffer holds. samplesCaptured converts capture
     * rates to it, and the clip decoder upsamples to it.
     */
    static final int PLAYBACK_SAMPLE_RATE = 48000;

    private static final VoiceFormat CLIP_FORMAT = VoiceFormat.SPEEX_Q5_WB_16K;
    /**
     * Encoded bytes fed to the clip decoder per decode call; the last call takes whatever is left.
     */
    private static final int CLIP_DECODER_CHUNK_SIZE = 42;

    /**
     * Age limit in milliseconds, measured against server time. Queued outgoing chunks older than
     * this are dropped before sending.
     */
    private static final long DROP_OLD_CHUNKS_THRESHOLD = 60000L;

    public static final String SKIPPING_SILENCE = LocalizerHook.getString_u(
        "userbase.centrals.chat.VoiceChatCentral.SkippingSilence", "Skipping silence...");

    /**
     * Pseudo chat id for the settings sample. Being negative, resubscribe never subscribes topics
     * for it, and VoiceChunkSender discards chunks carrying it.
     */
    public static final int CHAT_ID_SETTINGS = -1;

    private static final String MESSAGE_INIT = LocalizerHook.getString_u(
        "userbase.centrals.chat.VoiceChatCentral.MessageInit", "Initializing");
    private static final String MESSAGE_NA = Numeric.N_A;

    public static VoiceChatCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    @NonNls
    private static final Logging log = Logging.getLogging(VoiceChatCentral.class);

    private final ContextDescriptor cd;

    private final DroppingBuffer micBuffer = new DroppingBuffer(9600, false);
    private final VoiceChunkSender chunkSender;

    private final VoiceMixer masterMixer = new VoiceMixer();

    @NonNls
    private final VoiceClip sampleClip = new VoiceClip("sounds/voicechat_sample.spx");
    /**
     * Chat id to VoiceChat. Every access synchronizes on this map, because it is read from the
     * speaker callback and message handlers as well as from the event thread.
     */
    private final Map<Integer, VoiceChat> chats = new HashMap<Integer, VoiceChat>();
    /**
     * Copy-on-write, so the notify loops can iterate while agents register or unregister.
     */
    private final Set<VoiceChatAgent> agents = new CopyOnWriteArraySet<VoiceChatAgent>();
    /**
     * User id to nickname. An empty string marks a lookup already sent, so each user is requested
     * at most once.
     */
    private final Map<Integer, String> nicknameCache = new HashMap<Integer, String>();

    private final AtomicInteger userId = new AtomicInteger();
    /**
     * Chat currently transmitting, or 0 for none. leave clears it only if it still names the chat
     * being left.
     */
    private final AtomicInteger speakingChatId = new AtomicInteger();
    private final AtomicBoolean speakDisabled = new AtomicBoolean();

    final SoundCapturer voiceChatSoundCapturer;

    final Speaker speaker;
    final SpeakerVolumeWrapper speakerWrapper;
    /**
     * Holds the last two blocks handed to the speaker, oldest first, and is shifted on each
     * readSamples. With 9600 slots this needs len of at most 4800.
     */
    private final int[] speakerSamples = new int[9600];

    private final MessageAgent messageAgent;
    /**
     * Rooms whose topics were last given to the message agent. It is reset to empty on reconnect
     * so the next resubscribe resends them.
     */
    private Set<Integer> subscribedRooms = Collections.emptySet();

    /**
     * Timer with a 3000 ms delay that calls manageAudioResources.
     */
    private final Timer initializer = Threads.createTimer(3000,
        new ActionListener()
    {
        public void actionPerformed(ActionEvent e) {
            manageAudioResources();
        }
    });

    /**
     * Last runnable queued by resubscribeLater. Earlier ones that run after being replaced do
     * nothing.
     */
    private Runnable lastResubscriber;


    @SuppressWarnings("ForLoopReplaceableByForEach")
    public VoiceChatCentral(ContextDescriptor cd) {
        Utils.checkEventDispatchThread();
        this.cd = cd;

        cd.bind(KEY);
        cd.bind(SoundCapturer.KEY);

        // Publishes the instance before listeners are added. addAndFireListener fires
        // CurrentUserProperty at once, so userId is set during construction.
        KEY.setValue(cd, this);
        cd.addAndFireListener(CurrentUserProperty.KEY, this);
        cd.addListener(ConnectionStatus.KEY, this);
        cd.addListener(StopStreamsProperty.KEY, this);
        cd.addListener(SoundCapturer.KEY, this);
        cd.addListener(OverallVolume.VOLUME_KEY, this);

        // Records in Speex wideband at 16 kHz and reports back through the SoundCapturer.Listener
        // methods of this object.
        voiceChatSoundCapturer = new SoundCapturer(
            cd, 0, VOICE_CHAT_RECORDING_FORMAT, VOICE_CHAT_RECORDING_BUFFER_LENGTH);
        voiceChatSoundCapturer.setListener(this);

        // The speaker pulls audio from this object's readSamples at 48000 Hz.
        speaker = new Speaker(this, PLAYBACK_SAMPLE_RATE, 100);
        speakerWrapper = new SpeakerVolumeWrapper(speaker, this);
        initializer.start();

        chunkSender = new VoiceChunkSender(cd);
        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);

        // In debug logging only, lists every format Java Sound reports for capture (target) and
        // playback (source) lines.
        if (log.debugEnabled()) {
            @NonNls
            StringBuilder sb = new StringBuilder();
            sb.append("Available formats for TargetDataLine: \n");

            appendFormats(AudioSystem.getTargetLineInfo(new Line.Info(TargetDataLine.class)), sb);

            sb.append("Available formats for SourceDataLine: \n");
            appendFormats(AudioSystem.getSourceLineInfo(new Line.Info(SourceDataLine.class)), sb);

            log.debug(sb.toString());
        }
    }

    private static void appendFormats(Line.Info[] infos, StringBuilder sb) {
        for (int i = 0; i < infos.length; i++) {
            // Each Line.Info is cast to DataLine.Info, whose getFormats lists the formats that
            // line supports.
            for (AudioFormat f : ((DataLine.Info)infos[i]).getFormats()) {
                sb.append("    ").append(f).append("\n");
            }
        }
    }

    public void propertyFired(@SuppressWarnings("TypeParameterHidesVisibleType") PropertyKey<?> key) {
        if (key == ConnectionStatus.KEY) {
            // On each change to CONNECTED, the recorded subscription is forgotten, so the deferred
            // resubscribe sends the full topic list even if the rooms are unchanged.
            if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
                subscribedRooms = Collections.emptySet();
                resubscribeLater();
            }
        } else
        if (key == CurrentUserProperty.KEY) {
            userId.set(CurrentUserProperty.KEY.getUserId(cd));
        } else
        if (key == StopStreamsProperty.KEY) {
            // When streams are stopped, the sample clip stops and each chat is set to state 16 if
            // in history mode, otherwise 0.
            if (StopStreamsProperty.KEY.isStopping(cd)) {
                sampleStop();

                synchronized (chats) {
                    for (VoiceChat chat : chats.values()) {
                        chat.setState(chat.isHistoryMode() ? 16 : 0);
                    }
                }
            }
        } else
        if (key == SoundCapturer.KEY) {
            // Another capturer now holds the shared key, so the chat that was speaking through
            // this one is put into state 1.
            if (SoundCapturer.KEY.getValue(cd) != voiceChatSoundCapturer) {
                int chatId = getSpeakingChatId();
                if (chatId != 0) {
                    VoiceChat speakingChat;
                    synchronized (chats) {
                        speakingChat = chats.get(chatId);
                    }
                    if (speakingChat != null) {
                        speakingChat.setState(1);
                    }
                }
            }
        } else
        if (key == OverallVolume.VOLUME_KEY) {
            Integer overallVolume = OverallVolume.VOLUME_KEY.getValue(cd);
            if (overallVolume != null) {
                // Scales the overall volume by 3/100: 50 gives 1.5 and 100 gives 3.0.
                speaker.setVolume(3d * overallVolume / 100);
            }
        }
    }

    public void messageReceived(MessageBase message) {
        if (message instanceof CustomMessage) {
            CustomMessage cm = (CustomMessage)message;
            if (cm.getMessage() instanceof VoiceChunk) {
                VoiceChunk chunk = (VoiceChunk)cm.getMessage();

                VoiceChat chat = retrieveVoiceChat(chunk.getChatId());
                if (chat == null) {
                    return;
                }

                int userId = chunk.getUserId();

                // Chunks from this user or from user 0 are dropped, unless the chat has an
                // external consumer; then every chunk reaches it.
                if (!chat.isExternalConsumerSet() && (userId == this.userId.get() || userId == 0)) {
                    return;
                }

                chat.process(chunk);
            } else
            if (cm.getMessage() instanceof ClosedCaptions) {
                ClosedCaptions captions = (ClosedCaptions)cm.getMessage();
                VoiceChat chat = retrieveVoiceChat(captions.getChatId());

                if (chat != null) {
                    chat.process(captions);
                }
            }
            // ignore other messages
        }
    }

    /**
     * Looks up the chat under the map lock. For an unknown id it logs a warning and returns null,
     * so callers drop the message.
     */
    private VoiceChat retrieveVoiceChat(int chatId) {
            VoiceChat chat;
            synchronized (chats) {
                chat = chats.get(chatId);
            }

            if (chat != null) {
                return chat;
            } else {
                log.warn("Unexpected chunk destination detected: " + chatId);
                return null;
            }
    }

    public void loadConfiguration(Preferences prefs) {
        speakerWrapper.loadConfiguration(prefs);
        voiceChatSoundCapturer.loadConfiguration(prefs);
    }

    public void storeConfiguration(Preferences prefs) {
        speakerWrapper.storeConfiguration(prefs);
        voiceChatSoundCapturer.storeConfiguration(prefs);
    }

    @SuppressWarnings("AssignmentToForLoopParameter")
    public int readSamples(int[] samples, int off, int len) throws IOException {
        int read = masterMixer.readSamples(samples, off, len);

        synchronized (speakerSamples) {
            // Moves the previous block from [len, 2len) down to [0, len), then copies the new
            // block into [len, 2len).
            System.arraycopy(speakerSamples, len, speakerSamples, 0, len);
            System.arraycopy(samples, off, speakerSamples, len, len);
        }

        return read;
    }

    /**
     * True if any chat is in an audible state or the sample clip is playing; manageAudioResources
     * uses this to decide whether the speaker stays open.
     */
    private boolean isAudible() {
        synchronized (chats) {
            for (VoiceChat chat : chats.values()) {
                if (VoiceChat.isAudibleState(chat.getState())) {
                    return true;
                }
            }
        }

        return isSamplePlaying();
    }

    /**
     * Collects the positive ids of chats that listen, record, read or have an external consumer,
     * so 0 and the settings id never appear. Only when the set differs from the last one sent does
     * the agent get two topics per room, voice and captions: rooms {5, 9} give four topics.
     */
    private void resubscribe() {
        Set<Integer> subscribedRooms = new HashSet<Integer>();

        synchronized (chats) {
            for (Map.Entry<Integer, VoiceChat> entry : chats.entrySet()) {
                VoiceChat chat = entry.getValue();
                if (chat.isListening() || chat.isRecording() || chat.isReading() || chat.isExternalConsumerSet()) {
                    int chatId = entry.getKey();
                    if (chatId > 0) {
                        subscribedRooms.add(chatId);
                    }
                }
            }
        }

        if (!subscribedRooms.equals(this.subscribedRooms)) {
            log.info("Subscribing to rooms: " + subscribedRooms);

            List<String> subscription = new ArrayList<String>();
            for (int chatId : subscribedRooms) {
                subscription.add(ChatUtil.getVoiceChatTopic(chatId));
                subscription.add(ChatUtil.getClosedCaptionsTopic(chatId));
            }

            messageAgent.setSubscription(subscription);
            this.subscribedRooms = subscribedRooms;
        }
    }

    /**
     * Defers resubscribe to the event thread. A burst of calls collapses into one run, because
     * only the last queued runnable passes the identity check.
     */
    void resubscribeLater() {
        Threads.invokeLater(lastResubscriber = new Runnable() {
            public void run() {
                if (this == lastResubscriber) {
                    resubscribe();
                }
            }
        });
    }

    /**
     * Agents share chats. Registering creates the chat if absent, and unregistering leaves it only
     * when no remaining agent has the same chat id.
     */
    public void registerAgent(VoiceChatAgent agent) {
        agents.add(agent);
        enter(agent.getChatId());
    }

    public void unregisterAgent(VoiceChatAgent agent) {
        agents.remove(agent);

        for (VoiceChatAgent a : agents) {
            if (a.getChatId() == agent.getChatId()) {
                return;
            }
        }

        leave(agent.getChatId());
    }

    /**
     * Id 0 is ignored. A new chat is added to the map and to the master mixer under one lock, so
     * the two stay in step.
     */
    private void enter(int chatId) {
        if (chatId == 0) {
            return;
        }

        synchronized (chats) {
            if (!chats.containsKey(chatId)) {
                VoiceChat chat = new VoiceChat(cd, chatId);
                chats.put(chatId, chat);
                masterMixer.addSource(chat);
            }
        }
    }

    /**
     * Leaving the settings id also stops the sample. The chat is closed, then removed from both
     * the map and the mixer.
     */
    private void leave(int chatId) {
        if (chatId == 0) {
            return;
        }

        if (chatId == CHAT_ID_SETTINGS) {
            sampleStop();
        }

        speakingChatId.compareAndSet(chatId, 0);

        synchronized (chats) {
            VoiceChat chat = chats.get(chatId);
            if (chat != null) {
                chat.close();
                chats.remove(chatId);
                masterMixer.removeSource(chat);
            }
        }
    }

    VoiceChat getVoiceChat(int chatId) {
        synchronized (chats) {
            return chats.get(chatId);
        }
    }

    /**
     * Other streams are stopped before the clip starts. The settings agents are then notified,
     * which also reopens the speaker when audio is audible.
     */
    void sampleStart() {
        StopStreamsProperty.KEY.stop(cd);
        sampleClip.start();
        notifyVoiceStateChanged(CHAT_ID_SETTINGS);
    }

    void sampleStop() {
        sampleClip.stop();
        notifyVoiceStateChanged(CHAT_ID_SETTINGS);
    }

    void shutUp() {
        StopStreamsProperty.KEY.stop(cd);
    }

    public void settingsReset() {
        sampleStop();
        leave(CHAT_ID_SETTINGS);
    }

    boolean isSamplePlaying() {
        return sampleClip.isStarted();
    }

    @Nullable
    public String getUserNickname(int chatId, int userId) {
        String nickname;

        if (userId == 0) {
            VoiceChat chat = getVoiceChat(chatId);
            if (chat.isHistoryPlaying() && chat.getPlayer().isSkipping()) {
                return SKIPPING_SILENCE;
            }

            return null;
        }

        ChatCentral cc = ChatCentral.lookup(cd);
        if (cc != null && (nickname = cc.getUserNicknameIfAvailable(userId)) != null) {
            return nickname;
        }

        String cachedNickname = nicknameCache.get(userId);
        if (cachedNickname == null) {
            nicknameCache.put(userId, "");

            Request request = new Request(this, cd, ChatDescriptor.GET_CHAT_USERS_DETAILS,
                new Object[] { new IntHashSet(Collections.singleton(userId)) });
            request.setListener(this);
            request.send();
        }

        return cachedNickname;
    }

    /**
     * On error the empty placeholder stays in the cache, so that user is not requested again. On
     * success every returned user's nickname replaces its entry.
     */
    public void requestCompleted(Request request) {
        if (request.checkError()) {
            log.error("Error processing " + request, request.getError());
            return;
        }

        if (request.getMethod() == ChatDescriptor.GET_CHAT_USERS_DETAILS) {
            Collection<ChatUserDetails> chatUsers = (Collection<ChatUserDetails>)request.getResult();
            for (ChatUserDetails chatUserDetails : chatUsers) {
                nicknameCache.put(chatUserDetails.getUserId(), chatUserDetails.getNickname());
            }
        }
    }

    DroppingBuffer getMicBuffer() {
        return micBuffer;
    }

    /**
     * Marks the chat as transmitting and activates the capturer; notifyStoppedSpeaking undoes
     * both.
     */
    void setSpeakingChatId(int chatId) {
        speakingChatId.set(chatId);
        voiceChatSoundCapturer.setActive(true);
    }

    void notifyStoppedSpeaking() {
        speakingChatId.set(0);
        voiceChatSoundCapturer.setActive(false);
    }

    void setSpeakDisabled(boolean disabled) {
        speakDisabled.set(disabled);
    }

    /**
     * Called by the timer and by each notifyVoiceStateChanged. The speaker is open exactly while
     * something is audible and sound is not disabled.
     */
    void manageAudioResources() {
        if (isAudible() && !SOUND_DISABLED) {
            speaker.open();
        } else {
            speaker.close();
        }
    }

    /**
     * N/A while the speaker is closed, "Initializing" while it is open but not started, and null
     * once it runs. getSpeakStatusMessage applies the same rule to the capturer.
     */
    public String getListenStatusMessage() {
        if (!speaker.isOpen()) {
            return MESSAGE_NA;
        } else
        if (!speaker.isStarted()) {
            return MESSAGE_INIT;
        } else {
            return null;
        }
    }

    public String getSpeakStatusMessage() {
        if (!voiceChatSoundCapturer.isOpen()) {
            return MESSAGE_NA;
        } else
        if (!voiceChatSoundCapturer.isStarted()) {
            return MESSAGE_INIT;
        } else {
            return null;
        }
    }

    /**
     * Only agents of the chat currently speaking are told of capturer state changes.
     */
    public void soundCapturerStateChanged() {
        for (VoiceChatAgent agent : agents) {
            if (agent.getChatId() == speakingChatId.get()) {
                agent.fireVoiceStateChanged();
            }
        }
    }

    public void soundCapturingLevelUpdated(int chatId, int level) {
        for (VoiceChatAgent agent : agents) {
            if (agent.getChatId() == chatId) {
                agent.fireSpeakLevelUpdated(level);
            }
        }
    }

    public void speakerStateChanged() {
        for (VoiceChatAgent agent : agents) {
            agent.fireVoiceStateChanged();
        }
    }

    void notifyVoiceStateChanged(int chatId) {
        // The speaker is opened or closed first, so agents notified next see its new state; the
        // resubscription is scheduled last.
        manageAudioResources();

        for (VoiceChatAgent agent : agents) {
            if (agent.getChatId() == chatId) {
                agent.fireVoiceStateChanged();
            }
        }

        resubscribeLater();
    }

    void notifyListenLevelUpdated(final int chatId, final int level) {
        for (VoiceChatAgent agent : agents) {
            if (agent.getChatId() == chatId) {
                agent.fireListenLevelUpdated(level);
            }
        }
    }

    public void sendChunk(VoiceChunk chunk) {
        chunkSender.sendChunk(chunk);
    }

    @SuppressWarnings({"ForLoopReplaceableByForEach","AssignmentToForLoopParameter"})
    public void samplesCaptured(int[] samples, int off, int len, int sampleRate) {
        if (sampleRate == PLAYBACK_SAMPLE_RATE) {
            micBuffer.write(samples, off, len);
        } else if (sampleRate % PLAYBACK_SAMPLE_RATE == 0) { // downsampling
            int factor = sampleRate / PLAYBACK_SAMPLE_RATE;
            int[] micSamples = new int[len / factor];
            int pos = off;

            // Low-pass at 24000 Hz, with every input passing through it so each kept sample
            // reflects the skipped ones. The filter is new per call, so its state restarts each
            // block, and the last len % factor inputs are never read.
            ButterworthLowPassFilter downsampler = new ButterworthLowPassFilter(sampleRate, PLAYBACK_SAMPLE_RATE / 2d);
            for (int i = 0; i < micSamples.length; i++) {
                for (int j = 0; j < factor - 1; j++) {
                    downsampler.process(samples[pos++]);
                }

                micSamples[i] = (int)downsampler.process(samples[pos++]);
            }

            micBuffer.write(micSamples, 0, micSamples.length);
        } else if (PLAYBACK_SAMPLE_RATE % sampleRate == 0) { // upsampling
            int factor = PLAYBACK_SAMPLE_RATE / sampleRate;
            int[] micSamples = new int[len * factor];
            int totalSamples = 0;

            // Cutoff is half the capture rate, computed with integer division.
            ButterworthLowPassFilter upsampler = new ButterworthLowPassFilter(PLAYBACK_SAMPLE_RATE, sampleRate / 2);
            for (int i = 0; i < len; i++) {
                for (int j = 0; j < factor; j++) {
                    micSamples[totalSamples++] = (int)upsampler.process(samples[i + off]);
                }
            }

            micBuffer.write(micSamples, 0, micSamples.length);
        } else {
            @NonNls
            String msg = "Can't resample: microphone buffer sample rate is %d, capturing sample rate is %d";
            log.warn(String.format(msg, PLAYBACK_SAMPLE_RATE, sampleRate));
        }
    }

    public int getUserId() {
        return userId.get();
    }

    public int getSpeakingChatId() {
        return speakingChatId.get();
    }

    public boolean isSpeakingDisabled() {
        return speakDisabled.get();
    }

    public void soundCapturerStopped(SoundCapturer soundCapturer) {
        SoundCapturer currentCapturer = SoundCapturer.KEY.getValue(cd);
        if (currentCapturer == soundCapturer) {
            SoundCapturer.KEY.setValue(cd, null);
        }
    }

    /**
     * Decoded in full on start, then looped through the master mixer until stop.
     */
    private class VoiceClip implements VoiceDataSource {
        private final String path;
        private int[] clipSamples;
        private int clipPtr;
        private boolean started;

        VoiceClip(String path) {
            this.path = path;
        }

        /**
         * If decoding fails, the error is logged, and the clip is neither marked started nor added
         * to the mixer.
         */
        public void start() {
            try {
                loadClip();
                started = true;
                masterMixer.addSource(this);
            } catch (VoiceCodecException e) {
                log.error(e.getMessage(), e);
            }
        }

        /**
         * Frees the decoded samples, so the next start decodes the resource again.
         */
        public void stop() {
            started = false;
            masterMixer.removeSource(this);
            clipSamples = null;
            clipPtr = 0;
        }

        public boolean isStarted() {
            return started;
        }

        public int readSamples(int[] samples, int off, int len) throws IOException {
            // Copies up to len samples from the current position and wraps to the start once the
            // end is reached. With 100 samples left and len 480, only 100 are copied, the rest of
            // the range keeps what the caller passed, the pointer returns to 0, and len is still
            // returned.
            int toRead = Math.min(len, clipSamples.length - clipPtr);
            System.arraycopy(clipSamples, clipPtr, samples, off, toRead);
            clipPtr += toRead;
            if (clipPtr >= clipSamples.length) {
                clipPtr = 0;
            }

            // The peak is taken over the whole requested range and posted to the event thread for
            // the settings agents.
            int max = 0;
            for (int i = off; i < off + len; i++) {
                if (Math.abs(samples[i]) > max) {
                    max = Math.abs(samples[i]);
                }
            }

            // report the peak level on the event thread
            final int level = max;
            Threads.invokeLater(new Runnable() {
                public void run() {
                    notifyListenLevelUpdated(CHAT_ID_SETTINGS, level);
                }
            });

            return len;
        }

        /**
         * Reads the resource bytes and decodes them in 42-byte slices. The decoder is wrapped to
         * upsample from the clip rate to 48000 Hz, and the decoded parts are joined into one
         * array.
         */
        private void loadClip() throws VoiceCodecException {
            byte[] clip = TosIconFactory.makeBytes(VoiceChatCentral.class, path);

            VoiceDecoder decoder = VoiceCodecFactory.createDecoder(CLIP_FORMAT);
            decoder = new UpsamplingWrapper(decoder, CLIP_FORMAT.getSampleRate(), PLAYBACK_SAMPLE_RATE);

            int pos = 0;
            int totalSamples = 0;
            List<int[]> clipParts = new ArrayList<int[]>();
            while (pos < clip.length) {
                int size = Math.min(CLIP_DECODER_CHUNK_SIZE, clip.length - pos);
                decoder.decode(clip, pos, size);
                pos += size;
                int[] clipPart = new int[decoder.getDecodedSamplesNumber()];
                decoder.getDecodedSamples(clipPart, 0);

                clipParts.add(clipPart);
                totalSamples += clipPart.length;
            }

            clipSamples = new int[totalSamples];
            int clipPos = 0;
            for (int[] clipPart : clipParts) {
                System.arraycopy(clipPart, 0, clipSamples, clipPos, clipPart.length);
                clipPos += clipPart.length;
            }

            clipPtr = 0;
        }
    }

    /**
     * Queues outgoing chunks and keeps at most one SEND_VOICE_CHUNK request in flight. Chunks
     * arriving meanwhile wait in pendingChunks and are sent, after pruning, when the response
     * arrives.
     */
    private static class VoiceChunkSender implements RequestListener<Request> {
        private final ContextDescriptor cd;
        private final Map<Integer, List<VoiceChunk>> chunkMap = new HashMap<Integer, List<VoiceChunk>>();
        private final List<VoiceChunk> pendingChunks = new ArrayList<VoiceChunk>();
        private final VoiceChunk.Aggregator aggregator = new VoiceChunk.Aggregator();
        private boolean requestPending;
        /**
         * Time of the last request sent with the final flag false.
         */
        private long lastLog; // used to limit amount of logging

        VoiceChunkSender(ContextDescriptor cd) {
            this.cd = cd;
        }

        public void requestCompleted(Request request) {
            // The pending flag is cleared first. On error, queued chunks stay and wait for the
            // next sendChunk.
            requestPending = false;

            if (request.checkError()) {
                log.error("Error processing " + request, request.getError());
                return;
            }

            if (!pendingChunks.isEmpty()) {
                dropOldChunks();
                sendPendingChunks();
            }
        }

        /**
         * pendingChunks is in arrival order. The leading run older than server time minus 60000 ms
         * is removed, and the scan stops at the first newer chunk. With ages 70 s, 65 s and 10 s,
         * i is 2, the 10 s chunk moves to index 0, and two entries are removed from the end.
         */
        private void dropOldChunks() {
            long time = ServerTime.getServerTime(cd) - DROP_OLD_CHUNKS_THRESHOLD;

            int i = 0;
            while (i < pendingChunks.size() && pendingChunks.get(i).getTime() < time) {
                i++;
            }

            if (i == pendingChunks.size()) {
                pendingChunks.clear();
            } else if (i > 0) {
                for (int j = i; j < pendingChunks.size(); j++) {
                    pendingChunks.set(j - i, pendingChunks.get(j));
                }

                for (int j = 0; j < i; j++) {
                    pendingChunks.remove(pendingChunks.size() - 1);
                }
            }
        }

        void sendChunk(VoiceChunk chunk) {
            // Settings chunks are never sent. Each other chunk is queued and old ones pruned, and
            // the queue is sent at once only if no request is outstanding.
            if (chunk.getChatId() == CHAT_ID_SETTINGS) {
                return;
            }

            pendingChunks.add(chunk);

            dropOldChunks();

            if (!requestPending) {
                sendPendingChunks();
            }
        }

        /**
         * Groups queued chunks by chat id into chunkMap lists, which are reused across calls and
         * cleared after use. Each nonempty list is aggregated, and everything goes out in one
         * request.
         */
        private void sendPendingChunks() {
            long time = System.currentTimeMillis();

            for (VoiceChunk chunk : pendingChunks) {
                List<VoiceChunk> list = chunkMap.get(chunk.getChatId());
                if (list == null) {
                    chunkMap.put(chunk.getChatId(), list = new ArrayList<VoiceChunk>());
                }
                list.add(chunk);
            }

            List<VoiceChunk> sendedList = new ArrayList<VoiceChunk>();
            for (List<VoiceChunk> list : chunkMap.values()) {
                if (list.isEmpty()) {
                    continue;
                }

                sendedList.addAll(aggregator.aggregateVoice(list));
                list.clear();
            }

            if (sendedList.isEmpty()) {
                return;
            }

            // The final flag is true within 10 s of lastLog. lastLog moves to now only after more
            // than 10 s, so the flag is false at most once per such window: with lastLog 0, a send
            // at 12 s gives false and sets lastLog to 12 s, and one at 15 s gives true.
            Request request = new Request(this, cd, ChatDescriptor.SEND_VOICE_CHUNK,
                new Object[] { sendedList }, true, time - lastLog <= 10 * 1000);
            request.setListener(this);
            request.send();

            lastLog = time - lastLog > 10 * 1000 ? time : lastLog;

            // The queue is cleared only after the request is sent, and requestPending then holds
            // back further sends until requestCompleted.
            pendingChunks.clear();
            requestPending = true;
        }
    }
}
