/*
 * Gives the media player a new RemoteAssistMediaStream for the same context and chat each time a
 * stream is requested, so playback always reads live screen-show data.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.media.MediaSource;
import com.fenvetro.media.MediaStream;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.IOException;

public class RemoteAssistMediaSource implements MediaSource {
	private final ContextDescriptor cd;
	private final int chatId;
	
	public RemoteAssistMediaSource(ContextDescriptor cd, int chatId) {
		this.cd = cd;
		this.chatId = chatId;
	}
	
	@Override
	public MediaStream createStream() throws IOException {
		return new RemoteAssistMediaStream(cd, chatId);
	}

}
