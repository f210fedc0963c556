/*
 * Renders diagnostic HTML for calculation entities into StringBuilders. A detail page starts with
 * createBootStrapJQueryHeader, then takes either appendEntityBodyInformation or
 * appendEntityNotExistMessage, and ends with appendPageFooter, which closes the body and html tags
 * the header opened. The detail body walks one DataSnapshot: entity rows, then a summary row and a
 * bar-by-bar table for each time machine, then the script text and a text dump of its results.
 * createEntitiesListPage stands alone and returns a complete page with one row per entity, linking
 * each key through a caller-supplied LinkGenerator.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils.jmx;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.tos.backend.scriptcalculator.scheduler.node.CalculationEntity;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataRepositoryDumpUtils;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataRepositorySnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.DataSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.MiRecordDataSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.PlotResultSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.ScriptAndDataSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.ScriptResultSnapshot;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.ScriptResultSnapshotDumpUtils;
import com.fenvetro.tos.thinkscript.runtime.data.snapshot.SerializableMiRecordSnapshot;
import com.fenvetro.qd.util.TimeFormat;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ScriptCalcJMXUtils {

    /**
     * Holds only static helpers, so the private constructor blocks instances.
     */
    private ScriptCalcJMXUtils() {
    }

    /**
     * Takes one snapshot from the entity, and every row below reads from it. A null snapshot
     * produces only a message naming the key, which is the only use of key. Otherwise a two-column
     * table is built: entity rows, then a summary and data table per time machine, then the script
     * and its result dump.
     */
    public static void appendEntityBodyInformation(String key, StringBuilder b, CalculationEntity scriptEntity) {
        DataSnapshot s = scriptEntity.createSnapshot();
        if (s == null) {
            b.append("<div class=\"jumbotron\"><p>Snapshot for key <q>").append(escapeHtml(key)).append("</q> is empty. Entity is closed.</p></div>");
        } else {
            b.append("<table class=\"table\">\n");
            appendRow(b, "Internal ID", scriptEntity.getId());
            appendRow(b, "Subscription Key", escapeHtml(scriptEntity.getKey()));
            appendRow(b, "Complexity", scriptEntity.getComplexity());
            appendRow(b, "Primary symbol", s.getSymbol());
            appendRow(b, "Primary period", s.getPeriod().getName());
            appendRow(b, "Last minute count", scriptEntity.getLastMinuteRecalculationCount());
            appendRow(b, "Calculation attempts", s.getCalculationAttempts());
            appendRow(b, "Data update attempts", s.getDataUpdateAttempts());
            // A null manual begin date becomes a placeholder text instead of the word null.
            appendRow(b, "Chart query date", s.getManualBeginDate() == null ? "not defined, or not arrived yet" : s.getManualBeginDate());
            final ScriptAndDataSnapshot scriptAndDataSnapshot = s.getDataAndCalculationSnapshot();
            final ScriptResultSnapshot scriptResultSnapshot = scriptAndDataSnapshot.getScript();
            final DataRepositorySnapshot data = scriptAndDataSnapshot.getData();
            final ChartRange range = data.getRange();
            final List<SerializableMiRecordSnapshot> timeMachines = data.getData();
            appendRow(b, "Chart range", range == null ? "not defined" : range);
            for (SerializableMiRecordSnapshot machine : timeMachines) {
                // A machine counts as primary only when both its symbol and its aggregation period
                // match the repository's primary pair.
                final boolean isPrimary = machine.getSymbol().equals(data.getPrimarySymbol()) &&
                        machine.getAggregationPeriod().equals(data.getPrimaryPeriod());
                final MiRecordDataSnapshot dataSnapshot = machine.getDataSnapshot();
                final List<MIRecord> dd = dataSnapshot.getData();
                final int size = dd.size();
                // With no records, only the total is shown, because the lines below index into the
                // record list.
                final boolean hasData = size > 0;
                // Bars before this count are history. For example, with 500 records and 300
                // historical bars there are 200 chart bars, the '0' bar is record 300 and the last
                // bar is record 499.
                final int historicalBarsCount = dataSnapshot.getHistoricalBarsCount();
                appendRow(b,
                        (isPrimary ? "Primary " : "") + "Time machine for symbol: <strong>" + machine.getSymbol() +
                                "</strong> period: <strong>" + machine.getAggregationPeriod() + "</strong>",
                        "<div class=\"container\">" +
                                "<dl class=\"dl-horizontal\"><dt style=\"width: 40%\">Total data amount</dt><dd>" + size + "</dd></dl>" +
                                ((hasData) ?
                                        "<dl class=\"dl-horizontal\"><dt>Historical bars count</dt><dd>" + historicalBarsCount + "</dd></dl>" +
                                                "<dl class=\"dl-horizontal\"><dt>Chart bars amount</dt><dd>" + (size - historicalBarsCount) + "</dd></dl>" +
                                                "<dl class=\"dl-horizontal\"><dt>First bar with data</dt><dd>" + new Date(dd.get(0).getTime()) +
                                                "</dd></dl>" +
                                                "<dl class=\"dl-horizontal\"><dt>Time at '0' bar</dt><dd>" + new Date(dd.get(historicalBarsCount).getTime()) +
                                                "</dd></dl>" +
                                                "<dl class=\"dl-horizontal\"><dt>Time at last bar</dt><dd>" + new Date(dd.get(size - 1).getTime()) +
                                                "</dd></dl>"
                                        : "") +
                                "</div>");
                b.append("<tr><th>Data:</th></tr><tr><td colspan=\"2\">");
                // Only the primary machine gets plot columns; the others pass an empty map, so
                // they show just record fields.
                appendMiRecordData(dataSnapshot, isPrimary ? scriptResultSnapshot.getPlots() : Collections.emptyMap(), b);
                b.append("</td></tr>");
            }
            // The script source is escaped so its angle brackets and quotes display literally
            // inside the pre block.
            b.append("<tr><th>Script body:</th></tr><tr><td colspan=\"2\"><code><pre>").append(escapeHtml(s.getScript())).append("</pre></code></td></tr>");
            appendScriptDataSnapshot(scriptResultSnapshot, b);
            b.append("</table>\n");
        }
    }

    /**
     * Opens html and body without closing them, so appendPageFooter must be called on the same
     * builder after the content.
     */
    public static StringBuilder createBootStrapJQueryHeader() {
        return new StringBuilder(
                "<html>" +
                        "<script src='http://codeorigin.jquery.com/jquery-2.0.3.min.js'></script>" +
                        "<script src='http://netdna.bootstrapcdn.com/bootstrap/3.0.2/js/bootstrap.min.js'></script>" +
                        "<link rel='stylesheet' type='text/css' href='http://netdna.bootstrapcdn.com/bootstrap/3.0.2/css/bootstrap.min.css'/>" +
                        "<body>"
        );
    }

    /**
     * Title and value are appended as given, so callers pass text already fit for HTML. A null
     * value is appended as a null String, which StringBuilder writes as "null".
     */
    private static void appendRow(StringBuilder b, String title, Object value) {
        b.append("<tr><td style=\"width: 40%\">").append(title).append("</td>")
                .append("<td>").append(value == null ? null : value.toString()).append("</td></tr>\n");
    }

    public static void appendEntityNotExistMessage(String key, StringBuilder b) {
        b.append("<div class=\"jumbotron\"><p>Key <q>").append(escapeHtml(key)).append("</q> not found</p></div>");
    }

    /**
     * Turns any value into text with String.valueOf, so null yields "null", and replaces the five
     * HTML-special characters with entities. For example, a<b"c becomes a&lt;b&quot;c.
     */
    private static String escapeHtml(Object value) {
        final String s = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the same builder, so the call can be chained.
     */
    public static StringBuilder appendPageFooter(StringBuilder b) {
        return b.append("</body></html>");
    }

    /**
     * Unlike the detail page, this one carries its own head and closing tags, so the header and
     * footer helpers are not used with it. Rows follow the collection's iteration order. Only the
     * link, key and script are escaped, and the remaining cells are appended through their string
     * forms.
     */
    public static StringBuilder createEntitiesListPage(Collection<CalculationEntity> entities, LinkGenerator linkGenerator) {
        final StringBuilder b = new StringBuilder(
            "<html>" +
                "<script src='http://codeorigin.jquery.com/jquery-2.0.3.min.js'></script>" +
                "<script src='http://netdna.bootstrapcdn.com/bootstrap/3.0.2/js/bootstrap.min.js'></script>" +
                "<link rel='stylesheet' type='text/css' href='http://netdna.bootstrapcdn.com/bootstrap/3.0.2/css/bootstrap.min.css'/>" +
            "<body><table class=\"table\"><thead><tr>" +
            "<th>Internal ID</th><th>Key</th><th>script text</th><th>current state</th>" +
            "<th>total time in recalculation</th><th>recalculation attempts</th><th>current result</th>" +
            "</tr></thead><tbody>\n"
        );
        for (CalculationEntity entity : entities) {
            b.append("<tr>");
            b.append("<td>").append(entity.getId()).append("</td>");
            b.append("<td>").append("<a href=\"").append(escapeHtml(linkGenerator.generateEntityLink(entity))).append("\">").append(escapeHtml(entity.getKey())).append("</a>").append("</td>");
            b.append("<td>").append(escapeHtml(entity.getScript())).append("</td>");
            b.append("<td>").append(entity.currentState()).append("</td>");
            b.append("<td>").append(entity.totalTimeInRecalculation()).append("</td>");
            b.append("<td>").append(entity.recalculationAttempts()).append("</td>");
            b.append("<td>").append(entity.currentResult()).append("</td>");
            b.append("</tr>\n");
        }
        b.append("</tbody></table></body></html>");
        return b;
    }

    private static void appendMiRecordData(MiRecordDataSnapshot dataSnapshot, Map<String, PlotResultSnapshot> mappedPlots, StringBuilder b) {
        // A LinkedHashMap keeps insertion order, so the header cells and each row's cells come out
        // in the same column order.
        final Map<String, Function<MIRecord, String>> fieldsMap = new LinkedHashMap<>();
        fieldsMap.put("Time", (Function<MIRecord, String>) miRecord -> TimeFormat.DEFAULT.withTimeZone().format(miRecord.getTime()));
        fieldsMap.put("Open", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getOpen()));
        fieldsMap.put("High", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getHigh()));
        fieldsMap.put("Low", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getLow()));
        fieldsMap.put("Close", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getClose()));
        fieldsMap.put("Volume", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getVolume()));
        fieldsMap.put("OpenInt", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getOpenInt()));
        fieldsMap.put("ImpVol", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getImpVol()));
        fieldsMap.put("VWAP", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getVWAP()));
        fieldsMap.put("Count", (Function<MIRecord, String>) miRecord -> Double.toString(miRecord.getCount()));
        fieldsMap.put("EventFlags", (Function<MIRecord, String>) miRecord -> EventFlag.formatEventFlags(miRecord.getEventFlags()));
        b.append("<table class=\"table\">\n");
        b.append("<tr>");
        b.append("<th>Index</th>");
        fieldsMap.keySet().forEach(s -> b.append("<th>").append(s).append("</th>"));
        // Plot columns come from iterating the same map twice: keys for the header here, and
        // values for the cells in each row.
        mappedPlots.keySet().forEach(s -> b.append("<th>").append(s).append("</th>"));
        b.append("</tr>");
        int index = 0;
        final int historicalBarsCount = dataSnapshot.getHistoricalBarsCount();
        for (MIRecord record : dataSnapshot.getData()) {
            // Rows before historicalBarsCount are marked "(p)" in the Index column.
            boolean isPast = index < historicalBarsCount;
            b.append("<tr>");
            b.append("<td>").append(index).append(isPast ? " (p)</td>" : "</td>");
            fieldsMap.values().forEach(func -> b.append("<td>").append(func.apply(record)).append("</td>"));
            for (PlotResultSnapshot plot : mappedPlots.values()) {
                final double[] data = plot.getData();
                // Maps a record row to a position in the plot's data array. With 300 historical
                // bars and a first visible index of 5, row 300 gives -5 and prints pastOff, while
                // row 305 gives 0 and prints data[0] labelled [5].
                final int shiftedIndex = index - (historicalBarsCount + plot.getFirstVisibleIndex());
                if (shiftedIndex < 0) {
                    b.append("<td>pastOff</td>");
                } else {
                    // The bracketed label equals index minus historicalBarsCount, which is the bar
                    // number counted from the '0' bar.
                    b.append("<td>").append("[").append(shiftedIndex + plot.getFirstVisibleIndex()).append("] ").append(DataRepositoryDumpUtils.TICK_FORMAT.format(data[shiftedIndex])).append("</td>");
                }
            }
            b.append("</tr>");
            index++;
        }
        b.append("</table>");
    }

    private static void appendScriptDataSnapshot(ScriptResultSnapshot scriptResultSnapshot, StringBuilder b) {
        b.append("<tr><th>Script Data:</th></tr><tr><td colspan=\"2\"><pre>");
        // The dump is written to an in-memory byte buffer and then decoded as text for the page.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ScriptResultSnapshotDumpUtils.dumpToOutputStream(baos, scriptResultSnapshot);
        String result;
        try {
            result = baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the buffer is decoded with the platform default
            // charset instead.
            result = baos.toString();
        }
        b.append(result);
        b.append("</pre></td></tr>");
    }

    /**
     * Supplies the href for each entity's key in the list page, and its result is escaped before
     * it is inserted.
     */
    public interface LinkGenerator {
        String generateEntityLink(CalculationEntity entity);
    }

}
