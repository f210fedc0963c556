package com.fenvetro.tos.util;

import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Futures data.
 */
class Futures {

	private static final Indexer<String, Entry> ENTRY_ROOT_INDEXER =
		new Indexer<String, Entry>() {
			@Override
			public String getObjectKey(Entry value) {
				return value.rootWithNamespace;
			}
		};

	// IndexedSet of Futures entries by root symbol with namespace
	static final IndexedSet<String, Entry> FUTURES =
		new IndexedSet<String, Entry>(ENTRY_ROOT_INDEXER);

	// Default namespaces for stand-alone futures mappings.
	// For these mappings symbol namespace is resolved by symbol root only.
	// There may be several mappings with the same root, first one wins.
	private static final Map<String, Entry> FUTURES_DEFAULT_NAMESPACE = new HashMap<>();

	// EMPTY entry with empty root and namespace, used in getDefaultNamespace()
	private static final Entry EMPTY_NAMESPACE_ENTRY = new Entry("", "", "", "", 0.0);

	static {
		// File order is kept so that the first entry per bare root wins in
		// FUTURES_DEFAULT_NAMESPACE. A key repeated in the file keeps only its last value.
		Map<String, String> props = new LinkedHashMap<>();
		// Read futures properties from file
		try (BufferedReader br = new BufferedReader(
				new InputStreamReader(Futures.class.getResourceAsStream("futures.properties")))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (!isEmptyLine(line) && !isCommentLine(line)) {
					// Splits at the first '=' only, so values may contain '='. Lines without '='
					// are skipped.
					String[] keyValue = line.split("=", 2);
					if (keyValue.length == 1) {
						continue;
					}
					props.put(keyValue[0].trim(), keyValue[1].trim());
				}
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		// Parse properties
		for (Map.Entry<String, String> entry : props.entrySet()) {
			String root = "/" + BasicSymbolUtil.dropNamespace(entry.getKey());
			String rootNamespace = SymbolUtil.getNamespace(entry.getKey());
			// A value is read from the right: the ticksize after the last '+', then the suffix
			// after the last '~', then comma-separated time and alternative names. For example
			// "X,Y~Z+0.25" gives ticksize 0.25, suffix "Z", time "X" and alternative root "/Y".
			// Without '+' the ticksize stays 0.01.
			String desc = entry.getValue();
			// Initialize default parameter and read/remove comment (if any)
			String time = null;
			String suffix = null;
			double ticksize = 0.01;
			int comment_pos = desc.indexOf('#');
			if (comment_pos > 0)
				desc = desc.substring(0, comment_pos).trim();
			// Try to read ticksize (if any)
			int ticksize_pos = desc.lastIndexOf('+');
			if (ticksize_pos >= 0) {
				ticksize = Double.parseDouble(desc.substring(ticksize_pos + 1));
				desc = desc.substring(0, ticksize_pos);
			}
			// Try to read suffix (if any)
			int suffix_pos = desc.lastIndexOf('~');
			if (suffix_pos >= 0) {
				suffix = desc.substring(suffix_pos + 1).intern();
				desc = desc.substring(0, suffix_pos);
			}
			// Split rest of parts by comma
			StringTokenizer st = new StringTokenizer(desc, ",");
			// An empty value leaves no token, so nextToken throws and class initialization fails.
			time = st.nextToken().intern(); // first part must be time -- parse it
			// Add multi-spec definitions
			int open_brace_pos = root.indexOf('[');
			// A bracketed root expands into one entry per character inside the brackets, all with
			// the same time, suffix and ticksize. For example "/AB[CD]E" yields "/ABCE" and
			// "/ABDE".
			if (open_brace_pos >= 0) {
				if (st.hasMoreTokens())
					throw new IllegalArgumentException("Alternative names are not supported in multi-specification");
				int close_brace_pos = root.indexOf(']');
				if (close_brace_pos <= open_brace_pos)
					throw new IllegalArgumentException("Missing ']' in multi-specification");
				for (int i = open_brace_pos + 1; i < close_brace_pos; i++) {
					String root0WithNamespace = root.substring(0, open_brace_pos) + root.charAt(i) +
						root.substring(close_brace_pos + 1);
					String root0 = BasicSymbolUtil.dropNamespace(root0WithNamespace);
					add(new Entry(root0, rootNamespace, time, suffix, ticksize));
				}
				continue;
			}
			add(new Entry(root, rootNamespace, time, suffix, ticksize));
			// Add all alternative names
			while (st.hasMoreTokens()) {
				String alt_name = "/" + st.nextToken();
				// Alternative names share the root's namespace, time, suffix and ticksize.
				add(new Entry(alt_name, rootNamespace, time, suffix, ticksize));
			}
		}
	}

	static class Entry {
		final String root;
		final String namespace;
		final String rootWithNamespace; // merged root and namespace fields
		final String time;
		final String suffix;
		final double ticksize;

		private Entry(String root, String namespace, String time, String suffix, double ticksize) {
			this.root = root;
			this.namespace = namespace;
			this.rootWithNamespace = SymbolUtil.appendNamespace(root, namespace);
			this.time = time;
			this.suffix = suffix;
			this.ticksize = ticksize;
		}

		@Override public String toString() {
			return suffix == null ? rootWithNamespace : rootWithNamespace + "~" + suffix;
		}
	}

	/**
	 * Returns namespace for the given root from root namespace mapping
	 * or returns default namespace if there is no such mapping.
	 */
	static String getValidNamespaceOrDefault(String root) {
		if (FUTURES.containsKey(root)) {
			return FUTURES.getByKey(root).namespace;
		} else {
			String rootNoNs = BasicSymbolUtil.dropNamespace(root);
			return getDefaultNamespace(rootNoNs);
		}
	}

	/**
	 *  Returns default namespace defined only by root without namespace.
	 *  This method must be used when there is no mapping for (root, namespace) in {@link #FUTURES} map.
	 */
	static String getDefaultNamespace(String root) {
		// Roots with no entry resolve to the empty namespace of EMPTY_NAMESPACE_ENTRY.
		return FUTURES_DEFAULT_NAMESPACE.getOrDefault(root, EMPTY_NAMESPACE_ENTRY).namespace;
	}

	/**
	 * A repeated root-with-namespace fails class initialization. For the default-namespace map,
	 * each bare root keeps the first entry added.
	 */
	private static void add(Entry e) {
		if (!FUTURES.add(e)) {
			throw new ExceptionInInitializerError("Duplicate futures root in futures.properties: " + e);
		}
		FUTURES_DEFAULT_NAMESPACE.putIfAbsent(e.root, e);
	}

	private static boolean isEmptyLine(String line) {
		return line.trim().isEmpty();
	}

	/**
	 * Only spaces may precede '#', so a line indented with a tab is not treated as a comment.
	 */
	private static boolean isCommentLine(String line) {
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) != ' ') {
				return line.charAt(i) == '#';
			}
		}
		return false;
	}
}
