/*
 * Represents a chat's live screen show as an endless media stream: each loader request builds and
 * starts a new LiveScreenShowMediaLoader, and the player is told to sync frames as the data
 * arrives.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.media.MediaLoader;
import com.fenvetro.media.MediaStream;
import com.fenvetro.media.StreamPlaybackParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.IOException;

class RemoteAssistMediaStream implements MediaStream {
	/**
	 * One parameters object is shared by every stream instance.
	 */
	private static final StreamPlaybackParameters PLAYBACK_PARAMETERS = StreamPlaybackParameters.createSyncAsDataArrivesParameters();
	
	private final ContextDescriptor cd;
	private final int chatId;

	RemoteAssistMediaStream(ContextDescriptor cd, int chatId) {
		this.cd = cd;
		this.chatId = chatId;
	}

	@Override
	public MediaLoader createLoader(long pos) throws IOException {
		LiveScreenShowMediaLoader loader = new LiveScreenShowMediaLoader(cd, chatId, false);
		loader.start();
		return loader;
	}

	@Override
	public long getLength() {
		//infinite stream
		return -1;
	}

	@Override
	public void close() {
	}

	@Override
	public StreamPlaybackParameters getParameters() {
		return PLAYBACK_PARAMETERS;
	}

}
