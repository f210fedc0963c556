/*
 * Serializable value describing one revision of a chart script: the owning script's id, the
 * revision's own id, an optional tag, its creation time and its code length. Equality and hashing
 * cover all five fields, and tag may be null.
 */
package com.fenvetro.tos.thinkscript;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DTO which contains information about particular revision of Chart script.
 */
public class ChartScriptRevisionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String scriptUuid;
    private final String uuid;
    private final String tag;
    private final long creationTime;
    private final int codeLength;

    /**
     * @param scriptUuid   uuid of the corresponding chart script
     * @param uuid         unique id of this revision
     * @param tag          tag of this revision
     * @param creationTime timestamp when this revision was created
     * @param codeLength   length of script code within this revision
     */
    public ChartScriptRevisionInfo(@NotNull String scriptUuid, @NotNull String uuid, @Nullable String tag,
                                   long creationTime, int codeLength) {
        this.scriptUuid = scriptUuid;
        this.uuid = uuid;
        this.tag = tag;
        this.creationTime = creationTime;
        this.codeLength = codeLength;
    }

    @NotNull
    public String getScriptUuid() {
        return scriptUuid;
    }

    @NotNull
    public String getUuid() {
        return uuid;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    /**
     * An empty tag counts as no tag here, yet equals still tells an empty tag from a null one.
     */
    public boolean hasTag() {
        return tag != null && !tag.isEmpty();
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getCodeLength() {
        return codeLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChartScriptRevisionInfo that = (ChartScriptRevisionInfo) o;

        if (creationTime != that.creationTime) return false;
        if (codeLength != that.codeLength) return false;
        if (!scriptUuid.equals(that.scriptUuid)) return false;
        if (!uuid.equals(that.uuid)) return false;
        // tag is the only field compared null-safely; the two ids are declared non-null.
        return tag != null ? tag.equals(that.tag) : that.tag == null;
    }

    @Override
    public int hashCode() {
        int result = scriptUuid.hashCode();
        result = 31 * result + uuid.hashCode();
        // A null tag hashes as 0, which matches equals treating two null tags as equal.
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        // Folds the 64-bit time into an int by XORing its high and low halves, the same mix
        // Long.hashCode uses. For example, 0x100000005 gives 5 ^ 1 = 4.
        result = 31 * result + (int) (creationTime ^ (creationTime >>> 32));
        result = 31 * result + codeLength;
        return result;
    }

    @Override
    public String toString() {
        return "ChartScriptRevisionInfo{" +
                "scriptUuid='" + scriptUuid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", tag='" + tag + '\'' +
                ", creationTime=" + creationTime +
                ", codeLength=" + codeLength +
                '}';
    }
}
