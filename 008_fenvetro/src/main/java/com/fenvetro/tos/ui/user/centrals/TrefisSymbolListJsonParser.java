package com.fenvetro.tos.ui.user.centrals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Static helper that fetches the symbol list JSON over a URL connection and turns it into a
 * ticker-to-name map.
 */
public class TrefisSymbolListJsonParser {

	private static final int SOCKET_TIMEOUT = 60000;
	
	@NonNls
	private static final String CHARSET = "UTF-8";

	private static final float HASHTABLE_LOAD_FACTOR = 0.75f;

	@NonNls
	private static final String COMPANIES = "companies";
	@NonNls
	private static final String TICKER = "ticker";
	@NonNls
	private static final String NAME = "name";

	private TrefisSymbolListJsonParser() {}
	
	/**
	 * Loads and parses list of trefis-supported symbols and their company names.
	 * @param url The URL corresponding to resource, where list of trefis-supported symbols and their company names can be found.
	 * @return Map from the trefis-supported symbols to their company names 
	 */
	public static Map<String, String> loadSymbolList(URL url) throws IOException {
		// Returns null if the top level is not an object or "companies" is not an array. An empty
		// array gives an empty map, not null. Entries without a string ticker and a string name
		// are skipped. For a repeated ticker, the last entry wins.
		InputStream inputStream = openStream(url);
		try  {
			Object jsonObj = JSONValue.parse(getJsonText(inputStream));
			if (!(jsonObj instanceof JSONObject))
				return null;
			
			Object companiesObj = ((JSONObject)jsonObj).get(COMPANIES);
			if (!(companiesObj instanceof JSONArray))
				return null;
				
			JSONArray companiesArray = (JSONArray) companiesObj;
			// Capacity is the expected number of entries divided by the load factor, so the map does not need to grow.
			final int initialCapacity = (int)Math.ceil(companiesArray.size() / HASHTABLE_LOAD_FACTOR);
			Map<String, String> result = new HashMap<String, String>(initialCapacity, HASHTABLE_LOAD_FACTOR);
			
			for (Object company : companiesArray) {
				if (company instanceof JSONObject) {
					Object symbol = ((JSONObject) company).get(TICKER);
					Object name = ((JSONObject) company).get(NAME);
					if (symbol instanceof String && name instanceof String)
						result.put((String) symbol, (String) name);
				}
			}
			return result;
		} finally {
			// The stream is closed whether parsing succeeds, returns null or throws.
			closeStream(inputStream);
		}
	}
	
	private static InputStream openStream(URL url) throws IOException {
		 URLConnection conn = url.openConnection();
		 // Both timeouts are in milliseconds: 60 s to connect and 60 s between reads.
		 conn.setConnectTimeout(SOCKET_TIMEOUT);
		 conn.setReadTimeout(SOCKET_TIMEOUT);
		 return conn.getInputStream();
	}

	private static void closeStream(InputStream stream) throws IOException {
		if (stream != null) {
			stream.close();
		}
	}
	
    private static String getJsonText(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, CHARSET));
        StringBuilder text = new StringBuilder();
        String line;
        // readLine drops line breaks, so lines are joined with nothing between them. This keeps
        // JSON valid, since a JSON string cannot hold a raw line break.
        while((line=bufferedReader.readLine()) != null) {  
           text.append(line);
        }
        return text.toString();
    }
    
}
