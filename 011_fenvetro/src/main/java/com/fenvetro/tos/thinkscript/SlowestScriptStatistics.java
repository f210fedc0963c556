/*
 * Keeps a per-key record of the slowest script evaluations and exposes it through management
 * operations that return plain text or an HTML report. A single shared instance is reached through
 * getInstance. register records timings into a concurrent map of per-key containers. Each
 * container keeps its entries in a set sorted by duration in nanoseconds, so the first entry is
 * the fastest and the last is the slowest. Once a key holds the cap, a new timing is kept only if
 * it is slower than the current fastest, which it then evicts. clear drops everything.
 */
package com.fenvetro.tos.thinkscript;

import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Note, this is only a utility class to get some statistics.
 */
public class SlowestScriptStatistics implements SlowestScriptStatisticsMBean {
    /**
     * Per-key cap on stored entries; once a key holds this many, a new timing is kept only by
     * evicting the fastest one.
     */
    private static final int MAX_SIZE = 100;
    private final static SlowestScriptStatistics INSTANCE = new SlowestScriptStatistics();
    /**
     * Maps each caller-supplied key to its own bounded, duration-ordered container; a container is
     * created on the first register call for its key.
     */
    private final Map<String, RegisteredData> formulaDataByKey = new ConcurrentHashMap<>();
    /**
     * Emitted once at the top of reportInHtml; showHide switches an element's display between none
     * and block, and the report's links call it with the generated block ids.
     */
    private static final String SCRIPT =
        "<script language=\"javascript\">\n"
        + "function hideBlock(id) {document.getElementById(id).style.display='none';}\n"
        + "function showBlock(id) {document.getElementById(id).style.display='block';}\n"
        + "function isHidden(id) {return document.getElementById(id).style.display=='none';}\n"
        + "function showHide(id) {if (isHidden(id)) {showBlock(id)} else {hideBlock(id)};}\n"
        + "</script>\n";
    /**
     * Prefix of the element ids that pair each report link with its hidden script block, e.g.
     * code_block_1, code_block_2.
     */
    private static final String BLOCK_PREFIX = "code_block_";

    private SlowestScriptStatistics() {

    }

    public static SlowestScriptStatistics getInstance() {
        return INSTANCE;
    }

    public void register(String key, String symbol, String script, long time) {
        register(key, symbol, script, time, TimeUnit.MILLISECONDS);
    }

    public void register(String key, String symbol, String script, long time, TimeUnit unit) {
        // computeIfAbsent creates the per-key container atomically, so two first registrations for
        // the same key end up in one instance.
        RegisteredData registeredData = formulaDataByKey.computeIfAbsent(key,
            s -> new RegisteredData());
        // Below the cap the entry is added, or it replaces an existing entry with the same text
        // ignoring case.
        if (registeredData.getSize() < MAX_SIZE) {
            FormulaData newData = new FormulaData(symbol, script, time, unit);
            registeredData.update(newData);
        } else {
            // Converted once here and passed to the five-argument constructor, so the comparison
            // and the new entry use the same nanosecond value.
            long nanos = unit.toNanos(time);
            FormulaData fastest = registeredData.getFastest();
            // Only a strictly slower timing displaces the fastest: with the fastest at 5 ms
            // (5,000,000 ns), a 3 ms or 5 ms timing is dropped, while a 7 ms timing evicts it.
            if (fastest.nanos < nanos) {
                FormulaData newData = new FormulaData(symbol, script, time, unit, nanos);
                // Evicting before adding keeps the count at the cap; the new entry then sorts into
                // place by its duration.
                registeredData.removeFastest();
                registeredData.update(newData);
            }
        }
    }

    @Override
    public String getSlowestByKey(String key) {
        RegisteredData currentData = formulaDataByKey.get(key);
        // A key with no container and a key whose container has a count of zero get the same
        // message.
        if (currentData == null || currentData.isEmpty()) {
            return "No scripts found for this key.";
        }
        FormulaData slowest = currentData.getSlowest();
        // The time is shown in the unit it was registered in, not in nanoseconds, e.g. "Formula={
        // XYZ;plot x = close; },time=250ms".
        return "Formula={ " + slowest.formula + " }," +
               "time=" + slowest.time + timeUnitToText(slowest.unit);
    }

    @Override
    public String getSizeForKey(String key) {
        RegisteredData currentData = formulaDataByKey.get(key);
        if (currentData == null || currentData.isEmpty()) {
            return "No scripts found for this key.";
        }
        return "Size for " + key + " = " + currentData.getSize();
    }

    /**
     * Maps a unit to its short suffix; HOURS and DAYS match no case and fall through to the empty
     * string.
     */
    private static String timeUnitToText(TimeUnit unit) {
        switch (unit) {
            case NANOSECONDS: return "ns";
            case MICROSECONDS: return "mics";
            case MILLISECONDS: return "ms";
            case SECONDS: return "s";
            case MINUTES: return "mins";
        }
        return "";
    }

    // Script text is shown inside HTML, so markup characters must not be interpreted
    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    public String reportInHtml() {
        StringBuilder report = new StringBuilder();
        report.append(SCRIPT).append('\n');
        // block ids must be unique across all keys
        int index = 1;
        // Keys come out in the map's iteration order, which follows neither registration order nor
        // any sort.
        for (Map.Entry<String, RegisteredData> dataByKey : formulaDataByKey.entrySet()) {
            report.append("<pre>").append(dataByKey.getKey()).append("</pre>");
            // Within a key the entries come from the sorted set, so they are listed fastest first.
            for (FormulaData data : dataByKey.getValue().formulas) {
                report.append("\n")
                    .append("<div><a href='#' onClick=\"showHide('")
                    .append(BLOCK_PREFIX)
                    .append(index)
                    .append("');return false;\">")
                    .append("show or hide script body")
                    .append("</a>")
                    .append("<div id='")
                    .append(BLOCK_PREFIX)
                    .append(index)
                    .append("' style='display:none'>");
                report.append("<br>");
                report.append("Formula:");
                report.append("<br>");
                // The escaped script body goes inside the hidden div, while the duration sits
                // outside it in the span that stays visible.
                report.append("<pre>").append(escapeHtml(data.formula)).append("</pre>").append("</div>")
                    .append("<span> ").append(data.time).append(timeUnitToText(data.unit)).append("</span>")
                    .append("</div>\n");
                // Numbering carries on across keys: with 3 entries under the first key, the second
                // key's first block is code_block_4.
                ++index;
            }
        }
        return report.toString();
    }

    /**
     * Per-key container holding a concurrent sorted set plus a separate counter, since
     * ConcurrentSkipListSet.size() walks the whole set.
     */
    private static class RegisteredData {
        private final NavigableSet<FormulaData> formulas = new ConcurrentSkipListSet<>();
        private final AtomicInteger size = new AtomicInteger(0);

        public boolean isEmpty() {
            return size.get() == 0;
        }

        public int getSize() {
            return size.get();
        }

        public void update(FormulaData newData) {
            // Any entry whose formula equals the new one ignoring case is removed first, so
            // re-registering a script updates its timing instead of adding a copy; the count grows
            // only when nothing was removed.
            if (!formulas.removeIf(currentData -> currentData.formula.equalsIgnoreCase(newData.formula))) {
                size.getAndIncrement();
            }
            formulas.add(newData);
        }

        public FormulaData getSlowest() {
            // last() and first() throw NoSuchElementException on an empty set; the callers here
            // reach them only after an emptiness or cap check.
            return formulas.last();
        }

        public FormulaData getFastest() {
            return formulas.first();
        }

        /**
         * Removes the head of the set, which is the shortest duration, and lowers the count to
         * match.
         */
        public void removeFastest() {
            formulas.pollFirst();
            size.getAndDecrement();
        }
    }

    /**
     * One timed script: the joined symbol and script text, plus the duration in its registered
     * unit and in nanoseconds.
     */
    private static class FormulaData implements Comparable<FormulaData> {
        private final String formula;
        private final long time;
        private final long nanos;
        private final TimeUnit unit;

        private FormulaData(String symbol, String script, long time, TimeUnit unit) {
            this(symbol, script, time, unit, unit.toNanos(time));
        }

        private FormulaData(String symbol, String script, long time, TimeUnit unit, long nanos) {
            // Symbol and script are joined with ';', so the same script under two symbols gives
            // two entries, e.g. "XYZ;plot x = close;".
            this.formula = symbol + ";" + script;
            this.time = time;
            this.unit = unit;
            this.nanos = nanos;
        }

        /**
         * Orders by nanoseconds and breaks ties with the case-sensitive formula text, so two
         * different scripts with equal durations both stay in the set.
         */
        @Override
        public int compareTo(FormulaData other) {
            int nanoCompare = Long.compare(nanos, other.nanos);
            if (nanoCompare == 0) {
                return formula.compareTo(other.formula);
            }
            return nanoCompare;
        }

        /**
         * Equality compares the registered time and unit rather than nanoseconds, so entries of 1
         * s and 1000 ms with the same formula are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FormulaData that = (FormulaData) o;

            if (time != that.time) return false;
            if (formula != null ? !formula.equals(that.formula) : that.formula != null) return false;
            return unit == that.unit;

        }

        @Override
        public int hashCode() {
            int result = formula != null ? formula.hashCode() : 0;
            result = 31 * result + (int) (time ^ (time >>> 32));
            result = 31 * result + (unit != null ? unit.hashCode() : 0);
            return result;
        }
    }

    /**
     * Drops every key together with its entries; later registrations start again from new, empty
     * containers.
     */
    @Override
    public void clear() {
        formulaDataByKey.clear();
    }
}
