/*
 * Holds one immutable record tying a chat message id to an exported length, an archive id and a
 * chunk index, all four set only by the constructor.
 */
package com.fenvetro.tos.data.chat;

import java.io.Serializable;

public class ChatMessageExportInfo implements Serializable {

    private static final long serialVersionUID = -3771209953194524927L;

    private final int messageId;
    private final int exportedLength;
    private final String archiveId;
    private final int chunkIndex;

    /**
     * Arguments are stored without checks, so a null archiveId is kept and returned by
     * getArchiveId.
     */
    public ChatMessageExportInfo(int messageId, int exportedLength, String archiveId, int chunkIndex) {
        this.messageId = messageId;
        this.exportedLength = exportedLength;
        this.archiveId = archiveId;
        this.chunkIndex = chunkIndex;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getExportedLength() {
        return exportedLength;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }
}
