/*
 * Receives voice chat media: audio chunks and closed captions, through overloaded process methods.
 */
package com.fenvetro.tos.ui.user.centrals.chat.voice;

import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.tos.s2t.data.ClosedCaptions;

public interface MediaConsumer {
  void process(VoiceChunk chunk);
  void process(ClosedCaptions captions);
}
