/*
 * Holds underlying snapshots and converts the list to and from a binary form. The form is a
 * CompactInt element count followed by each snapshot's own external form. toByteArray runs
 * writeExternal through an ObjectOutputStream over a byte buffer, and fromByteArray reads such
 * bytes into a new list through readExternal, so both sides rely on the same framing.
 */
package com.fenvetro.tos.snapshot;

import com.fenvetro.qd.util.CompactInt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

public class UnderlyingSnapshotList extends ArrayList<UnderlyingSnapshot> implements Externalizable {

	private static final long serialVersionUID = 8933203923389462067L;
	public static String SYMBOL = "UnderlyingSnapshot";

	public UnderlyingSnapshotList(int initialCapacity) {
		super(initialCapacity);
	}

	public UnderlyingSnapshotList() {
		super();
	}

	public UnderlyingSnapshotList(Collection<? extends UnderlyingSnapshot> c) {
		super(c);
	}

	@Override
	public synchronized void writeExternal(ObjectOutput oo) throws IOException {
		// The count goes first so readExternal knows how many records follow; a two-element list
		// writes 2, then two snapshot records.
		CompactInt.writeInt(oo, size());
		for (UnderlyingSnapshot uSnapshot : this) {
			uSnapshot.writeExternal(oo);
		}
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream objOs = null;
		try {
			objOs = new ObjectOutputStream(baos);
			writeExternal(objOs);
		} finally {
			// Closing before taking the buffer's bytes flushes any data the ObjectOutputStream
			// still holds in its block buffer.
			if (objOs != null)
				objOs.close();
		}
		return baos.toByteArray();
	}

	@Override
	public synchronized void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Clearing first makes reading replace the current contents instead of appending to them.
		clear();
		int size = CompactInt.readInt(in);
		for (int i = 0; i < size; i++) {
			// Each element starts as an empty instance that fills itself from the stream.
			UnderlyingSnapshot uSnapshot = new UnderlyingSnapshot();
			uSnapshot.readExternal(in);
			this.add(uSnapshot);
		}
	}

	public static UnderlyingSnapshotList fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
		UnderlyingSnapshotList sList = new UnderlyingSnapshotList();
		ObjectInputStream objIs = null;
		try {
			objIs = new ObjectInputStream(new ByteArrayInputStream(bytes));
			sList.readExternal(objIs);
		} finally {
			if (objIs != null)
				objIs.close();
		}
		return sList;
	}
}
