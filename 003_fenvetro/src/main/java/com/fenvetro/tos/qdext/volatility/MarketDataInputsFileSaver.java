/*
 * Collects MarketDataInputs in groups keyed by a file name built from each option series, then
 * writes each one to a path made from a template. add accepts inputs only when the template is
 * non-blank and holds the {file_name} placeholder. The map is the shared state: add fills it and
 * saveToDisk reads it. saveToDisk puts the group name, plus a numeric suffix for the second and
 * later entries, into the placeholder. The map is never cleared here, so each further saveToDisk
 * call writes the same inputs again.
 */
package com.fenvetro.tos.qdext.volatility;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.util.Timing;
import com.tdameritrade.frm.modeling.core.market.util.MarketDataInputs;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Saves market data inputs into disk.
 */
public class MarketDataInputsFileSaver {
    private static final Logging log = Logging.getLogging(MarketDataInputsFileSaver.class);

    private static final String FILE_NAME_PLACE_HOLDER = "{file_name}";
    private static final String FILE_NAME_ILLEGAL_CHAR_REPLACEMENT = "_";
    private static final String FILE_NAME_DELIMITER = ".";

    /**
     * Keyed by buildFileName output; each LinkedList keeps the order of add calls, which fixes
     * which entry gets which counter suffix.
     */
    private final Map<String, List<MarketDataInputs>> marketDataInputs = new HashMap<>();
    private final String filePathTemplate;
    private final boolean isDefined;

    public MarketDataInputsFileSaver(String filePathTemplate) {
        this.filePathTemplate = filePathTemplate;
        // saveToDisk does not check this flag, but add never fills the map when it is false, so
        // nothing gets written.
        isDefined = StringUtils.isNotBlank(filePathTemplate) && filePathTemplate.contains(FILE_NAME_PLACE_HOLDER);
    }

    /**
     * Performs market data inputs saving into disk.
     */
    public void saveToDisk() {
        for (Map.Entry<String, List<MarketDataInputs>> entry: marketDataInputs.entrySet()) {
            // The counter restarts for every key, so suffixes are numbered within one series
            // group.
            int counter = 1;
            for (MarketDataInputs mdi: entry.getValue()) {
                // Example: template "/out/{file_name}.bin" and key "ABC.X" give "/out/ABC.X.bin"
                // for the first entry and "/out/ABC.X.2.bin" for the second.
                String filePath = filePathTemplate.replace(FILE_NAME_PLACE_HOLDER, generateFileName(entry.getKey(), counter));
                try {
                    mdi.saveToDisk(filePath);
                    counter++;
                } catch (Throwable e) {
                    log.error("Error saving MarketDataInputs to disk to " + filePath, e);
                    // One failure stops the whole save, skipping the rest of this group and every
                    // group not yet visited.
                    return;
                }
            }
        }
    }

    public boolean isDefined() {
        return isDefined;
    }

    public String generateFileName(String fileName, int counter) {
        // A counter of 1 or less returns the name unchanged, so only the second and later files
        // get ".2", ".3" and so on.
        if (counter <= 1) {
            return fileName;
        } else {
            return fileName + FILE_NAME_DELIMITER + counter;
        }
    }

    public void add(MarketDataInputs mdi, OptionSeriesMonthData osmd) {
        if (!isDefined || mdi == null || osmd == null) {
            return;
        }
        marketDataInputs.computeIfAbsent(buildFileName(osmd), k -> new LinkedList<>()).add(mdi);
    }

    /**
     * Joins the cleaned underlying, expiration date, style code, rounded DV and SPC, and
     * mini/European flags with dots, so series differing in any of these land in separate groups.
     */
    public static String buildFileName(OptionSeriesMonthData osmd) {
        StringBuilder sb = new StringBuilder();
        sb.append(cleanUpForFileName(osmd.getUnderlyingSymbol()))
                .append(FILE_NAME_DELIMITER).append(formatDayIdForFileName(osmd.getExpirationDayId()))
                .append(FILE_NAME_DELIMITER).append(ExpirationStyle.notNull(osmd.getExpirationStyle()).getCode())
                .append(FILE_NAME_DELIMITER).append("DV").append(TosMath.round3(osmd.getDV()))
                .append(FILE_NAME_DELIMITER).append("SPC").append(TosMath.round3(osmd.getSPC()))
                .append(FILE_NAME_DELIMITER).append("M").append(osmd.isMini() ? "1" : "0").append("E").append(osmd.isEuropean() ? "1" : "0");
        String additionalUnderlyings = osmd.getAdditionalUnderlyings();
        if (StringUtils.isNotBlank(additionalUnderlyings)) {
            // Only the length of the additional-underlyings text is appended, not its content.
            sb.append(FILE_NAME_DELIMITER).append("AU" + additionalUnderlyings.length());
        }
        return sb.toString();
    }

    private static String cleanUpForFileName(String originalFileName) {
        // Any character other than a letter, digit, underscore, dot, comma or hyphen becomes "_",
        // e.g. "BRK/B" becomes "BRK_B".
        return originalFileName.replaceAll("[^a-zA-Z0-9_.,\\-]", FILE_NAME_ILLEGAL_CHAR_REPLACEMENT);
    }

    private static String formatDayIdForFileName(int dayId) {
        // The day id is turned into a local calendar day and written as its year_month_day_number
        // integer.
        return Integer.toString(Timing.LOCAL.getById(dayId).year_month_day_number);
    }
}
