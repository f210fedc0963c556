/*
 * Voice channel for history playback with a 50 ms prefetch and a 15 s buffer, converted to sample
 * counts (400 and 120000 at 8000 Hz). getInitialPosition returns the provider's position minus 50
 * ms.
 */
package com.fenvetro.tos.ui.user.centrals.chat.voice;

import com.fenvetro.media.voice.PositionProvider;
import com.fenvetro.media.voice.VoiceChannel;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.media.voice.VoiceFormat;

public class VoiceHistoryChannel extends VoiceChannel {
  private static final int PREFETCH_TIME = 50;
  private static final int BUFFER_TIME = 15000;
  private final PositionProvider pp;

  public VoiceHistoryChannel(VoiceFormat format, PositionProvider pp, int sampleRate) {
    super(format, sampleRate, PREFETCH_TIME * sampleRate / 1000, BUFFER_TIME * sampleRate / 1000);
    this.pp = pp;
  }

  protected long getInitialPosition(VoiceChunk chunk) {
    return pp.getPosition() - PREFETCH_TIME;
  }
}
