/*
 * Records the function calls found in a script as text spans and finds which call encloses a
 * cursor position. Each FunctionText holds one call: its name, the object it is called on, the
 * body, begin and end indexes, and one entry per parameter in six parallel lists. push files a
 * call into two sorted sets, one ordered by begin index and one by end index. findDeepestCall uses
 * both sets to pick the innermost enclosing call. A call's end index should be set before it is
 * pushed, because a TreeSet places an element by its comparator only when the element is inserted.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class was created to save the call tree of functions.
 * Any syntax error can break the safety of the information stored here.
 */
public class FunctionCallStack {
    private static final Logging log = Logging.getLogging(FunctionCallStack.class);

    static {
        // Debug output is switched off for this class, so the debug message in the FunctionText
        // constructor is skipped unless logging is enabled again.
        log.configureDebugEnabled(false);
    }

    /**
     * Orders calls by begin index alone, so in a set that uses it, two calls with the same begin
     * index count as one element and the second is not added.
     */
    private static final Comparator<FunctionText> BEGIN_COMPARATOR = new Comparator<FunctionText>() {
        @Override
        public int compare(FunctionText o1, FunctionText o2) {
            return o1.beginIndex - o2.beginIndex;
        }
    };

    /**
     * Orders calls by end index alone; as with begin order, a second call with an equal end index
     * is not added to a set that uses it.
     */
    private static final Comparator<FunctionText> END_COMPARATOR = new Comparator<FunctionText>() {
        @Override
        public int compare(FunctionText o1, FunctionText o2) {
            return o1.endIndex - o2.endIndex;
        }
    };

    /**
     * Starting value of every FunctionText's offset, kept as a string.
     */
    public static final String DEFAULT_OFFSET = "0";

    public static class FunctionText {
        private final String onObject;

        private final int beginIndex;

        private final String name;
        private final boolean isStudy;
        private final boolean withReference;
        /**
         * Not final so the end can be filled in after construction; the end-ordered set reads it
         * when the call is inserted.
         */
        private int endIndex;

        /**
         * These six lists run in parallel: each addParameter appends one entry to every list, so
         * index i refers to the same parameter in all of them.
         */
        private final List<String> values = new ArrayList<String>(1);
        private final List<String> names = new ArrayList<String>(1);
        private final List<Integer> parameterNameBeginOffsets = new ArrayList<Integer>(1);
        private final List<Integer> parameterNameEndOffsets = new ArrayList<Integer>(1);
        private final List<Integer> beginOffsets = new ArrayList<Integer>(1);
        private final List<Integer> endOffsets = new ArrayList<Integer>(1);

        private final String body;
        private String offset = DEFAULT_OFFSET;
        private String plotName;
        private int dotIndex;

        /**
         * Full constructor: runs the base constructor, then sets the end index, plot name and dot
         * index.
         */
        public FunctionText(String onObject, String name, String body, int beginIndex, boolean study, boolean withReference, int endIndex, String plotName, int dotIndex) {
            this(onObject, name, body, beginIndex, study, withReference);
            setEndIndex(endIndex);
            setPlotName(plotName);
            setDotIndex(dotIndex);
        }

        /**
         * Base constructor; the end index stays 0 and the offset stays DEFAULT_OFFSET until set.
         */
        protected FunctionText(String onObject, String name, String body, int beginIndex, boolean study, boolean withReference) {
            super();
            this.onObject = onObject;
            this.beginIndex = beginIndex;
            isStudy = study;
            this.name = name;
            this.withReference = withReference;
            this.body = body;
            if (log.debugEnabled())
                log.debug("init " + this);
        }

        /**
         * Copies the name, object, body, begin index, study and reference flags, and offset. It
         * does not copy the end index, plot name, dot index or parameters; copyParameters adds the
         * parameters.
         */
        public FunctionText(final FunctionText functionText) {
            this(functionText.onObject, functionText.name, functionText.body, functionText.beginIndex, functionText.isStudy, functionText.withReference);
            setOffset(functionText.getOffset());
        }

        /**
         * Appends the other call's parameters after any this call already holds, keeping the six
         * lists aligned.
         */
        public void copyParameters(FunctionText other) {
            parameterNameBeginOffsets.addAll(other.parameterNameBeginOffsets);
            parameterNameEndOffsets.addAll(other.parameterNameEndOffsets);
            beginOffsets.addAll(other.beginOffsets);
            endOffsets.addAll(other.endOffsets);
            values.addAll(other.values);
            names.addAll(other.names);
        }


        /**
         * Probe used only for set lookups in findDeepestCall. With cursor 7 it has begin 8 and end
         * 7: a headSet of begins before 8 gives begins at most 7, and a tailSet of ends from 7
         * gives ends of at least 7.
         */
        private FunctionText(int cursorOffset) {
            this(null, null, null, cursorOffset + 1, false, false);
            endIndex = cursorOffset;
        }

        /**
         * Records a parameter whose name position is unknown, storing -1 for both name offsets.
         */
        public void addParameter(String parameter, String value, int beginIndex, int endIndex) {
            addParameter(parameter, value, beginIndex, endIndex, -1, -1);
        }

        public void addParameter(String parameter, String value, int beginIndex, int endIndex, int parameterNameBeginOffset, int parameterNameEndOffset) {
            names.add(parameter);
            // The value is trimmed before storing, so it must not be null.
            values.add(value.trim());
            beginOffsets.add(beginIndex);
            endOffsets.add(endIndex);
            parameterNameBeginOffsets.add(parameterNameBeginOffset);
            parameterNameEndOffsets.add(parameterNameEndOffset);
        }

        public void setDotIndex(int dotIndex) {
            this.dotIndex = dotIndex;
        }

        public void setPlotName(String plotName) {
            this.plotName = plotName;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public boolean isStudy() {
            return isStudy;
        }

        public int getBeginIndex() {
            return beginIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        /**
         * Returns the live list rather than a copy, so a caller's edits change this call's
         * parameters; the same holds for the three getters below.
         */
        public List<String> takeParameterValues() {
            return values;
        }

        public List<String> takeParameterNames() {
            return names;
        }

        public List<Integer> takeParameterBegins() {
            return beginOffsets;
        }

        public List<Integer> takeParameterEnds() {
            return endOffsets;
        }

        /**
         * Compares the span, flags, dot index, texts and parameter lists. It ignores the offset
         * string and the parameter name offsets. The sorted sets in this class use their
         * comparators instead of this method.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FunctionText that = (FunctionText) o;

            if (beginIndex != that.beginIndex) return false;
            if (dotIndex != that.dotIndex) return false;
            if (endIndex != that.endIndex) return false;
            if (isStudy != that.isStudy) return false;
            if (withReference != that.withReference) return false;
            if (beginOffsets != null ? !beginOffsets.equals(that.beginOffsets) : that.beginOffsets != null)
                return false;
            if (body != null ? !body.equals(that.body) : that.body != null) return false;
            if (endOffsets != null ? !endOffsets.equals(that.endOffsets) : that.endOffsets != null) return false;
            if (onObject != null ? !onObject.equals(that.onObject) : that.onObject != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (names != null ? !names.equals(that.names) : that.names != null) return false;
            if (plotName != null ? !plotName.equals(that.plotName) : that.plotName != null) return false;
            return values != null ? values.equals(that.values) : that.values == null;
        }

        /**
         * Hashes the same fields that equals compares, so equal calls get equal hashes.
         */
        @Override
        public int hashCode() {
            int result = beginIndex;
            result = 31 * result + (onObject != null ? onObject.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (isStudy ? 1 : 0);
            result = 31 * result + (withReference ? 1 : 0);
            result = 31 * result + endIndex;
            result = 31 * result + (values != null ? values.hashCode() : 0);
            result = 31 * result + (names != null ? names.hashCode() : 0);
            result = 31 * result + (beginOffsets != null ? beginOffsets.hashCode() : 0);
            result = 31 * result + (endOffsets != null ? endOffsets.hashCode() : 0);
            result = 31 * result + (body != null ? body.hashCode() : 0);
            result = 31 * result + (plotName != null ? plotName.hashCode() : 0);
            result = 31 * result + dotIndex;
            return result;
        }

        public String getOnObject() {
            return onObject;
        }

        public String getName() {
            return name;
        }

        public String getBody() {
            return body;
        }

        public String getPlotName() {
            return plotName;
        }

        public boolean isWithReference() {
            return withReference;
        }

        public int getDotIndex() {
            return dotIndex;
        }

        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "FunctionText{" +
                    "beginIndex=" + beginIndex +
                    ", name='" + name + '\'' +
                    ", isStudy=" + isStudy +
                    ", withReference=" + withReference +
                    ", endIndex=" + endIndex +
                    ", values=" + values +
                    ", names=" + names +
                    ", beginOffsets=" + beginOffsets +
                    ", endOffsets=" + endOffsets +
                    ", body='" + body + '\'' +
                    ", offset='" + offset + '\'' +
                    ", plotName='" + plotName + '\'' +
                    ", dotIndex=" + dotIndex +
                    '}';
        }
    }

    /**
     * Calls ordered by begin index; findDeepestCall reads a head view of it.
     */
    private final SortedSet<FunctionText> starts = new TreeSet<FunctionText>(BEGIN_COMPARATOR);

    /**
     * Calls ordered by end index; findDeepestCall reads a tail view of it.
     */
    private final SortedSet<FunctionText> ends = new TreeSet<FunctionText>(END_COMPARATOR);

    private final String scriptBody;

    public FunctionCallStack(String scriptBody) {
        this.scriptBody = scriptBody;
    }

    /**
     * Files the call in both orderings. If another call already has the same begin or end index,
     * that set keeps the earlier call.
     */
    public void push(FunctionText functionText) {
        starts.add(functionText);
        ends.add(functionText);
    }

    /**
     * finds the innermost function call containing given position
     *
     * @param position cursor offset in script
     * @return function containing given position, or null if there is none
     */
    public FunctionText findDeepestCall(int position) {
        FunctionText caret = new FunctionText(position);
        // Calls that begin at or before the position.
        SortedSet<FunctionText> openedCalls = starts.headSet(caret);
        // Calls that end at or after the position.
        SortedSet<FunctionText> closedCalls = ends.tailSet(caret);
        // The candidates are copied into a set ordered by end, so the first survivor is the one
        // that closes soonest.
        SortedSet<FunctionText> closedCallsKeys = new TreeSet<FunctionText>(END_COMPARATOR);
        closedCallsKeys.addAll(closedCalls);
        // retainAll asks the begin-ordered view whether it contains each candidate, and that check
        // matches by begin index. For calls A at 0 to 20 and B at 5 to 10 with position 7, both A
        // and B remain, and B comes first because it ends at 10.
        closedCallsKeys.retainAll(openedCalls);
        // The first element, the enclosing call with the smallest end, is the innermost. With no
        // enclosing call the set is empty and the result is null.
        Iterator<FunctionText> iterator = closedCallsKeys.iterator();
        if (iterator.hasNext())
            return iterator.next();
        else
            return null;
    }

    public String getScriptBody() {
        return scriptBody;
    }
}
