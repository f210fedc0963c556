package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.miginfocom.util.MigUtil;
import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;
import com.miginfocom.util.io.IOUtil;

import java.beans.DefaultPersistenceDelegate;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;

import org.jetbrains.annotations.NonNls;

/**
 * A simple implementation of AtRefRangeNumber that can be used to
 * specify that a side should always be at a "constant" position from the
 * start. An offset of 0px will indicate that the side should be aligned
 * at the start (like 'west' or 'n', in horizontal and vertical, respectively).
 * <p>
 * The constant is a font size number
 */
public class AtStartFs implements AtRefRangeNumber {

    static {
        // The XML encoder rebuilds this object by passing the "fsOffset" property, read through
        // getFsOffset, to the one-argument constructor. Renaming that getter breaks the saved
        // form.
        IOUtil.setDelegate(AtStartFs.class, new DefaultPersistenceDelegate(new String[]{"fsOffset"}));
    }

    /**
     * Transient, so default serialization skips the field. writeObject stores the object as XML
     * instead.
     */
    private final transient float fsOffset;

    public AtStartFs(float fsOffset) {
        this.fsOffset = fsOffset;
    }

    public float getFsOffset() {
        return fsOffset;
    }

    public final float getValue(float start, float end) {
        return getOffset() + start;
    }

    public final int getIntValue(float start, float end) {
        // Adding 0.5 before the truncating cast rounds non-negative sums to the nearest pixel,
        // e.g. 10.6 becomes 11 and 3.5 becomes 4.
        return (int) (getOffset() + start + 0.5f);
    }

    /**
     *
     * @return the offset that is used to calculate the positions
     */
    public final float getOffset() {
        // Converted from font-size units on every call using the current look and feel, so the
        // pixel position follows font size changes.
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(), fsOffset);
    }

    @NonNls
    public String toString()
    {
        return MigUtil.getSimpleClassName(getClass()) + " offset: " + getOffset();
    }

    /**
     * Returns true if the other object is an AtStartFs with the same font size offset.
     * @param o another object
     * @return true if the same values, else false
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AtStartFs)) return false;
        // Compares the raw font-size offset rather than pixels, so equality does not depend on the
        // current look and feel.
        return ((AtStartFs) o).fsOffset == fsOffset;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(fsOffset);
    }

    /**
     * Called when deserializing to resolve the object that was read from XML.
     *
     * @return The resolved object
     * @throws ObjectStreamException
     */
    private Object readResolve() throws ObjectStreamException {
        // The shell built by default deserialization has fsOffset 0 because the field is
        // transient. The object IOUtil associated with this shell in readObject is returned in its
        // place.
        return IOUtil.getSerializedObject(this);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        if(getClass() == AtStartFs.class) IOUtil.writeAsXML(out, this);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        IOUtil.setSerializedObject(this, IOUtil.readAsXML(in));
    }

    private static final long serialVersionUID = 1L;

}
