package com.fenvetro.tos.qdext.scanner.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>LimitProcessor</code> limits elements between 0 and the provided limit. If the provided limit exceeds the size
 * of the provided collection of elements, the size is taken as a limit instead.
 */
public final class LimitProcessor implements ScanElementProcessor<ScanElement> {

    private final int limit;

    public LimitProcessor(int limit) {
        this.limit = limit;
    }

    /**
     * Parse the limit. If the provided value cannot be parsed to an int, <code>null</code> is returned.
     */
    static LimitProcessor parseLimit(String limit) {
        try {
            // For example, "abc" gives null and "-3" is accepted as is.
            return new LimitProcessor(Integer.parseInt(limit));
        } catch (NumberFormatException e) {
            return null;
        }
    }


    /**
     * Limits <code>elements</code> between 0 and the provided limit.
     * If the provided limit exceeds the size of the provided collection of elements,
     * the size is taken as a limit instead.
     */
    @Override
    public List<ScanElement> process(List<? extends ScanElement> elements) {
        // A negative limit clamps to 0 and gives an empty list. A limit of 10 on 3 elements
        // returns all 3. The copy keeps the result from being a view of the input.
        return new ArrayList<>(elements.subList(0, Math.min(Math.max(0, limit), elements.size())));
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public int hashCode() {
        // Depends only on limit, consistent with equals.
        return 629 + limit;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof LimitProcessor))
            return false;
        return limit == ((LimitProcessor) obj).limit;
    }

    @Override
    public String toString() {
        // Writes for example "LIMIT:5;", which the LIMIT parser reads back.
        return new StringBuilder(FormulaParser.MARKER_LIMIT).append(limit).append(FormulaParser.MARKER_SECTION_DELIMITER)
                .toString();
    }

}
