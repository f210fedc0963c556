/*
 * Holds one optional integer setting and converts it to and from java.util.Properties text. decode
 * never throws: null input, a missing key or a number that fails to parse all leave the id null,
 * and the last two are logged as errors. encode writes the key only when the id is set and returns
 * null if writing fails. equals and hashCode look only at the id, so decoding the output of encode
 * gives an object equal to the original.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.unicode.UnicodeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SymbolIconsParameters {

	private static final Logging log = Logging.getLogging(SymbolIconsParameters.class);
	public static final String PROPERTY_BLOCKED_SYMBOLS_LIST_ID = "blockedSymbolsListId";

	private Integer blockedSymbolsListId;

	public Integer getBlockedSymbolsListId() {
		return blockedSymbolsListId;
	}

	public void setBlockedSymbolsListId(Integer blockedSymbolsListId) {
		this.blockedSymbolsListId = blockedSymbolsListId;
	}

	public static SymbolIconsParameters decode(String s) {
		SymbolIconsParameters symbolIconsParameters = new SymbolIconsParameters();
		if (s != null)
			try {
				Properties props = new Properties();
				// getBytes uses the platform default charset, while Properties.load(InputStream)
				// reads the bytes as ISO-8859-1, so only ASCII-range text is guaranteed to read
				// back unchanged.
				props.load(new ByteArrayInputStream(s.getBytes()));
				String blockedSymbolsListStr = props.getProperty(PROPERTY_BLOCKED_SYMBOLS_LIST_ID);
				try {
					// "blockedSymbolsListId=42" gives 42. "blockedSymbolsListId=abc" throws
					// NumberFormatException, which is caught below, and the id stays null.
					symbolIconsParameters.blockedSymbolsListId =  blockedSymbolsListStr == null ? null : Integer.valueOf(Integer.parseInt(blockedSymbolsListStr));
				} catch (NumberFormatException nfe) {
					log.error("Unable to decode blockedSymbolsListId=" + blockedSymbolsListStr, nfe);
				}
			} catch (IOException e) {
				log.error("Error loading settings", e);
			}
		return symbolIconsParameters;
	}

	public static String encode(SymbolIconsParameters symbolIconsParameters) {
		try {
			Properties props = new Properties();
			if (symbolIconsParameters.blockedSymbolsListId != null) {
				props.setProperty(PROPERTY_BLOCKED_SYMBOLS_LIST_ID, String.valueOf(symbolIconsParameters.blockedSymbolsListId));
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
			// A null comments argument still makes store write a timestamp comment line, so the
			// encoded text differs between calls even for equal objects.
			props.store(bos, null);
			return UnicodeUtil.readUnicodeString(bos.toByteArray());
		} catch (IOException e) {
			log.error("Error saving settings", e);
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SymbolIconsParameters that = (SymbolIconsParameters) o;

		return blockedSymbolsListId != null ? blockedSymbolsListId.equals(that.blockedSymbolsListId) : that.blockedSymbolsListId == null;
	}

	@Override
	public int hashCode() {
		return blockedSymbolsListId != null ? blockedSymbolsListId.hashCode() : 0;
	}
}
