/*
 * Turns a list of heat map messages into a byte array and back. The array holds a compact count
 * followed by each record's symbol, parent id, last, shares and price change. encodeRecord and
 * decodeRecord must keep this field order in step, because nothing in the stream labels the
 * fields.
 */
package com.fenvetro.tos.util;

import com.fenvetro.io.IOUtil;
import com.fenvetro.logging.Logging;
import com.fenvetro.util.CloseableUtil;
import com.fenvetro.util.WideDecimal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeatMapMessageIO {
	private static final Logging log = Logging.getLogging(HeatMapMessageIO.class);

	private HeatMapMessageIO() {
	}

	public static byte[] encode(List<HeatMapMessage> records) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// The count comes first so decode knows how many records to read.
			IOUtil.writeCompactInt(dos, records.size());
			for (HeatMapMessage record: records)
				encodeRecord(record, dos);
			return bos.toByteArray();
		} catch (IOException e) {
			log.warn("Error encoding heat map result", e);
		} finally {
			CloseableUtil.close(dos);
			CloseableUtil.close(bos);
		}
		// Reached only after an IOException; decode turns this empty array into an empty list.
		return new byte[0];
	}

	private static void encodeRecord(HeatMapMessage rec, DataOutput out) throws IOException {
		IOUtil.writeUTFString(out, rec.getSymbol());
		IOUtil.writeCompactInt(out, rec.getParentId());
		IOUtil.writeCompactLong(out, WideDecimal.composeWide(rec.getLast()));
		IOUtil.writeCompactLong(out, rec.getShares());
		IOUtil.writeCompactLong(out, WideDecimal.composeWide(rec.getPriceChange()));
	}

	public static List<HeatMapMessage> decode(byte[] data) {
		// Empty input yields an immutable empty list, while other input yields a mutable
		// ArrayList.
		if (data.length == 0)
			return Collections.emptyList();
		List<HeatMapMessage> result = new ArrayList<>();
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try {
			int count = IOUtil.readCompactInt(dis);
			for (int i = 0; i < count; i++)
				result.add(decodeRecord(dis));
		} catch (IOException e) {
			log.warn("Error decoding heat map result", e);
		} finally {
			CloseableUtil.close(dis);
			CloseableUtil.close(bis);
		}
		// After a read error, the records decoded so far are returned, so a truncated array gives
		// a shorter list rather than an exception.
		return result;
	}

	private static HeatMapMessage decodeRecord(DataInput in) throws IOException {
		String symbol = IOUtil.readUTFString(in);
		int parentId = IOUtil.readCompactInt(in);
		double last = WideDecimal.toDouble(IOUtil.readCompactLong(in));
		long shares = IOUtil.readCompactLong(in);
		double priceChange = WideDecimal.toDouble(IOUtil.readCompactLong(in));

		return new HeatMapMessage(symbol, parentId, last, shares, priceChange);
	}
}
