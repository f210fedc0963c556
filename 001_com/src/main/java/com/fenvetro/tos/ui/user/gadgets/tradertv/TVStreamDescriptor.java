package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

/**
 * A description of a TV stream. Each stream has a display name
 * (shown to a user) and a unique identifier.
 */
public abstract class TVStreamDescriptor {
    private final String streamName;
    private final String guiName;
    private final Icon icon;
    /**
     * Mutable and set after construction. It plays no part in equality.
     */
    private String url;

    protected TVStreamDescriptor(@NonNls String streamName, String guiName, Icon icon) {
        this.streamName = streamName;
        this.guiName = guiName;
        this.icon = icon;
    }

    /**
     * Returns a stream's technical name.
     *
     * @return a stream's technical name
     */
    public final String getStreamName() {
        return streamName;
    }

    /**
     * Returns a stream's name intended to use on UI.
     *
     * @return a stream's name intended to use on UI
     */
    public final String getGuiName() {
        return guiName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns stream icon.
     *
     * @return a stream icon
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Whether user has permission to watch the stream.
     *
     * @return whether user has permission to watch the stream.
     */
    public abstract boolean userHasPermission(ContextDescriptor cd);

    /**
     * Equality uses streamName only. Descriptors of different subclasses with the same name are
     * equal, and guiName, icon and url are ignored. Restoring the combo box selection relies on
     * this.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TVStreamDescriptor)) return false;

        TVStreamDescriptor tvStreamDescriptor = (TVStreamDescriptor) o;

        return streamName != null ? streamName.equals(tvStreamDescriptor.streamName) : tvStreamDescriptor.streamName == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null name hashes to 0.
        return streamName != null ? streamName.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Combo boxes show this text as the item label.
        return this.guiName;
    }
}
