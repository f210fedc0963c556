/*
 * Captures microphone samples for voice chat and turns them into voice chunks sent through the
 * context's VoiceChatCentral. The Microphone built in the constructor delivers samples to
 * writeSamples. writeSamples drops them unless speaking is allowed and a chat id is known;
 * otherwise it builds a server-timestamped chunk and queues sending and level reporting with
 * Threads.invokeLater. setActive registers this capturer under KEY and listens on KEY and
 * VoiceChatCentral.KEY, and propertyFired deactivates it when another capturer or central takes
 * over. Volume lives on the microphone and is persisted through Preferences.
 */
package com.fenvetro.tos.ui.user.centrals.chat.voice;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.media.voice.VoiceDataTarget;
import com.fenvetro.media.voice.VoiceFormat;
import com.fenvetro.media.voice.dev.Microphone;
import com.fenvetro.media.voice.dev.MicrophonesManager;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.centrals.chat.AbstractControlWithVolume;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatCentral;
import com.fenvetro.tos.ui.user.chat.voice.VoiceChunkFactory;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.io.IOException;

public class SoundCapturer extends AbstractControlWithVolume implements VoiceDataTarget, Microphone.Listener, PropertyListener {

  public interface Listener {
    void soundCapturingLevelUpdated(int speakingChatId, int soundLevel);
    void soundCapturerStateChanged();
  }

  private static final Logging log = Logging.getLogging(SoundCapturer.class);
  static { log.configureDebugEnabled(true); }

  /**
   * These preference nodes hold the current recording volume and the volume saved before muting;
   * both default to 1.0.
   */
  private static final Node<Double> VOLUME_KEY = Node.ofDouble("RECORDING_VOLUME", 1d);
  private static final Node<Double> LAST_VOLUME_KEY = Node.ofDouble("RECORDING_LAST_VOLUME_BEFORE_MUTED", 1d);

  /**
   * Read once from the disable.sound system property. When it is true, setActive returns at once
   * and the capturer never activates.
   */
  private static final boolean SOUND_DISABLED = Boolean.getBoolean("disable.sound");

  public static final PropertyKey<SoundCapturer> KEY = new PropertyKey<SoundCapturer>(SoundCapturer.class);

  private final ContextDescriptor cd;

  /**
   * A non-zero chatId fixes the target chat. Zero makes writeSamples use the central's current
   * speaking chat.
   */
  private final int chatId;
  private final VoiceFormat voiceFormat;

  private final Microphone microphone;
  private final VoiceChunkFactory chunkFactory;

  private final VoiceChatCentral vcc;
  private Listener listener;

  private boolean active;

  private boolean captioned;

  /**
   * Declared volatile so a change made on one thread is seen by writeSamples whichever thread
   * calls it.
   */
  private volatile boolean disabled;

  public SoundCapturer(ContextDescriptor cd, int chatId, VoiceFormat voiceFormat, int bufferLength) {
    this.cd = cd;
    this.chatId = chatId;
    this.voiceFormat = voiceFormat;
    // The microphone receives this object as its data target, so captured samples arrive in
    // writeSamples.
    microphone = new Microphone(this, voiceFormat.getSampleRate(), bufferLength);
    microphone.setListener(this);
    chunkFactory = new VoiceChunkFactory(voiceFormat);

    // The central is looked up once here; propertyFired compares it with the current lookup to
    // notice that it has been replaced.
    vcc = VoiceChatCentral.lookup(cd);
  }

  /**
   * Return <code>chatId</code>, that is used by this capturer.
   * @return <code>chatId</code>.
   */
  public int getChatId() {
    return chatId;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public double getVolume() {
    return microphone.getVolume();
  }

  protected void changeVolume(double volume) {
    microphone.setVolume(volume);
  }

  protected void fireVolumeBeforeMutingChanged() {
    // A change to the volume saved before muting is reported to the listener as a general state
    // change.
    microphoneStateChanged();
  }

  public void loadConfiguration(Preferences prefs) {
    setVolume(prefs.get(VOLUME_KEY));
    setVolumeBeforeMuting(prefs.get(LAST_VOLUME_KEY));
  }

  public void storeConfiguration(Preferences prefs) {
    prefs.put(VOLUME_KEY, getVolume());
    prefs.put(LAST_VOLUME_KEY, getVolumeBeforeMuting());
  }

  public void setActive(boolean active) {
    if (SOUND_DISABLED) return;

    // A repeated call with the current state returns early, so listeners are never registered
    // twice.
    if (active == this.active) {
      return;
    }
    this.active = active;
    if (!active) {
      MicrophonesManager.INSTANCE.deactivateMicrophone(microphone);
      cd.removeListener(KEY, this);
      cd.removeListener(VoiceChatCentral.KEY, this);
      vcc.soundCapturerStopped(this);
      if (listener != null) {
        listener.soundCapturerStateChanged();
      }
    } else {
      MicrophonesManager.INSTANCE.activateMicrophone(microphone);
      // Setting KEY fires its listeners, so a previously active capturer sees a different value
      // and deactivates itself. This capturer adds its own listener only afterwards.
      KEY.setValue(cd, this);
      cd.addListener(KEY, this);
      cd.addListener(VoiceChatCentral.KEY, this);
    }
  }

  public void setCaptioned(boolean captioned) {
    this.captioned = captioned;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public boolean isOpen() {
    return microphone.isOpen();
  }

  public boolean isStarted() {
    return microphone.isStarted();
  }

  public int writeSamples(final int[] samples, final int off, final int len) throws IOException {
    // For example, a capturer with chatId 0 while the central's speaking chat is 42 sends to chat
    // 42. If there is no speaking chat (0), the samples are dropped and 0 is returned.
    final int speakingChatId = chatId != 0 ? chatId : vcc.getSpeakingChatId();
    if (vcc.isSpeakingDisabled() || speakingChatId == 0) {
      return 0;
    }

    if (disabled) {
      return 0;
    }

    vcc.samplesCaptured(samples, off, len, voiceFormat.getSampleRate());
    final int level = getLevel(samples, off, len);
    // The factory is stamped with server time before the chunk is built from it.
    chunkFactory.setTime(ServerTime.getServerTime(cd));

    final VoiceChunk chunk = createVoiceChunk(samples, off, len, speakingChatId);
    // Sending and listener notification run later on the Threads queue. len is returned
    // immediately to report all samples as consumed.
    Threads.invokeLater(new Runnable() {
      @Override public void run() {
        if (chunk != null) {
          vcc.sendChunk(chunk);
        }
        if (listener != null) {
          listener.soundCapturingLevelUpdated(speakingChatId, level);
        }
      }
    });
    return len;
  }

  private VoiceChunk createVoiceChunk(int[] samples, int off, int len, int speakingChatId) {
    VoiceChunk chunk = chunkFactory.getVoiceChunk(samples, off, len, vcc.getUserId(), speakingChatId);
    // In captioned mode the plain chunk is converted with VoiceChunk.toCaptioned before it is
    // sent.
    return !captioned ? chunk : VoiceChunk.toCaptioned(chunk);
  }

  /**
   * Returns the peak absolute value over samples[off, off+len). For example, {3, -7, 5} gives 7,
   * and an empty range gives 0.
   */
  private static int getLevel(int[] samples, int off, int len) {
    int level = 0;
    for (int i = off; i < off + len; i++) {
      int abs;
      if ((abs = Math.abs(samples[i])) > level) {
        level = abs;
      }
    }
    return level;
  }

  public void propertyFired(PropertyKey<?> key) {
    // Because && binds tighter than ||, this deactivates when KEY now holds another capturer, or
    // when VoiceChatCentral.KEY resolves to a different central instance.
    if (key == KEY && KEY.getValue(cd) != this || key == VoiceChatCentral.KEY && VoiceChatCentral.lookup(cd) != vcc) {
      setActive(false);
    }
  }

  public void microphoneStateChanged() {
    if (listener != null) listener.soundCapturerStateChanged();
  }
}
