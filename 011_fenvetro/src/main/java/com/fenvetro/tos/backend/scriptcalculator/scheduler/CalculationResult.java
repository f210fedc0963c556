/*
 * Models the outcome of one script calculation as one of five kinds and writes it into a
 * ScriptCalculatorRecord through a record cursor. The static factories check their arguments for
 * null and build small immutable subclasses. Every subclass extends NotSupportedResult, which
 * supplies the version, derives hasError and isText from resultType, and throws
 * UnsupportedOperationException from any accessor the kind does not override. equals, hashCode and
 * toString switch on resultType and compare only the parts that kind carries, never the version.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.ScriptCalculatorRecord;
import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.awt.Color;

public abstract class CalculationResult {
    /**
     * Shared record descriptor used by every publish call to set fields on the cursor.
     */
    public static final ScriptCalculatorRecord SCRIPT_CALCULATOR_RECORD = ScriptCalculatorRecord.getInstance();

    public abstract boolean hasError();

    public abstract boolean isText();

    public abstract Type resultType();

    public abstract boolean isEmpty();

    public abstract double value();

    public abstract String text();

    public abstract CustomColor backgroundColor();

    public abstract CustomColor foregroundColor();

    public abstract void publish(RecordCursor cursor);

    public abstract long getVersion();

    /**
     * errorResult and terminationResult build the same ErrorResult class and differ only in the
     * stored Type, which equals later compares.
     */
    public static CalculationResult errorResult(String errorText, long version) {
        if (errorText == null)
            throw new NullPointerException("errorText parameter can't be null");

        return new ErrorResult(errorText, Type.ERROR, version);
    }

    public static CalculationResult terminationResult(String errorText, long version) {
        if (errorText == null)
            throw new NullPointerException("errorText parameter can't be null");

        return new ErrorResult(errorText, Type.TERMINATION, version);
    }

    /**
     * Parameters come background first, while publishColorPart takes the foreground first.
     */
    public static CalculationResult textResult(String text, CustomColor background, CustomColor foreground, long version) {
        if (text == null)
            throw new NullPointerException("Text parameter can't be null");
        if (foreground == null)
            throw new NullPointerException("Foreground parameter can't be null");
        if (background == null)
            throw new NullPointerException("Background parameter can't be null");

        return new TextResult(text, background, foreground, version);
    }

    /**
     * Any double is accepted, including NaN and infinities.
     */
    public static CalculationResult valueResult(double value, CustomColor background, CustomColor foreground, long version) {
        if (foreground == null)
            throw new NullPointerException("Foreground parameter can't be null");
        if (background == null)
            throw new NullPointerException("Background parameter can't be null");

        return new DoubleResult(value, background, foreground, version);
    }

    /**
     * Empty results carry no value, text or colors; asking one for them, or calling publish on it,
     * throws UnsupportedOperationException, so callers check isEmpty first.
     */
    public static CalculationResult emptyResult(long version) {
        return new EmptyResult(version);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an ErrorResult never equals a TextResult. Error and
        // termination share a class, so the per-type checks below still separate them:
        // errorResult("x", 1) and terminationResult("x", 2) are unequal.
        if (o == null || o.getClass() != getClass()) return false;

        CalculationResult that = (CalculationResult) o;

        switch (resultType()) {
            case ERROR:
                return that.resultType() == Type.ERROR && that.text().equals(text());
            case TERMINATION:
                return that.resultType() == Type.TERMINATION && that.text().equals(text());
            case TEXT:
                return that.resultType() == Type.TEXT &&
                    that.text().equals(text()) &&
                    that.backgroundColor().equals(backgroundColor()) &&
                    that.foregroundColor().equals(foregroundColor());
            case DOUBLE:
                // Double.compare treats two NaN values as equal and treats 0.0 and -0.0 as
                // different, unlike ==.
                return that.resultType() == Type.DOUBLE &&
                    Double.compare(that.value(), value()) == 0 &&
                    that.backgroundColor().equals(backgroundColor()) &&
                    that.foregroundColor().equals(foregroundColor());
            // Any two empty results are equal whatever their versions.
            case EMPTY:
                return that.resultType() == Type.EMPTY;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public int hashCode() {

        // Mixes the enum hash with the same fields that equals compares, multiplying by 31 between
        // steps, so equal results get equal hashes.
        int result = resultType().hashCode();
        switch (resultType()) {
            case ERROR:
            case TERMINATION:
                result = 31 * result + text().hashCode();
                break;
            case TEXT:
                result = 31 * result + text().hashCode();
                result = 31 * result + backgroundColor().hashCode();
                result = 31 * result + foregroundColor().hashCode();
                break;
            case DOUBLE:
                long temp = Double.doubleToLongBits(value());
                // Folds the 64-bit pattern to 32 bits the way Double.hashCode does; for 1.0 the
                // bits are 0x3FF0000000000000, and high XOR low gives 0x3FF00000.
                result = 31 * result + (int) (temp ^ (temp >>> 32));
                result = 31 * result + backgroundColor().hashCode();
                result = 31 * result + foregroundColor().hashCode();
                break;
            case EMPTY:
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return result;
    }

    @Override
    public String toString() {
        switch (resultType()) {
            case ERROR:
                return "Error result with message: " + text();
            case TERMINATION:
                // The stored text is not shown for terminations.
                return "Script entity was terminated due to timeout";
            case TEXT:
                return "Text result [" + text() + "], foreground " + foregroundColor() + ", background " +
                    backgroundColor();
            case DOUBLE:
                return "Double result " + value() + ", foreground " + foregroundColor() + ", background " +
                    backgroundColor();
            case EMPTY:
                return "Empty result";
            default:
                throw new UnsupportedOperationException();
        }
    }

    public enum Type {EMPTY, TERMINATION, ERROR, TEXT, DOUBLE}

    /**
     * Backs both ERROR and TERMINATION results; the type passed in picks which one.
     */
    private static class ErrorResult extends NotSupportedResult {
        private final String errorText;
        private final Type type;

        public ErrorResult(String errorText, Type type, long version) {
            super(version);
            this.errorText = errorText;
            this.type = type;
        }

        @Override
        public String text() {
            return errorText;
        }

        @Override
        public void publish(RecordCursor cursor) {
            SCRIPT_CALCULATOR_RECORD.setScriptCalculator(cursor, Double.NaN);
            SCRIPT_CALCULATOR_RECORD.setText(cursor, errorText);
            // Error results always publish a red foreground on the default background, since they
            // store no colors of their own.
            publishColorPart(cursor, CustomColor.RED, CustomColor.DEFAULT_BACKGROUND);
        }

        @Override
        public Type resultType() {
            return type;
        }
    }

    /**
     * Base of every concrete result. resultType throws here, so a subclass that did not override
     * it would also make hasError, isText, equals, hashCode and toString throw.
     */
    private static class NotSupportedResult extends CalculationResult {
        /**
         * Returned through getVersion but left out of equality and hashing.
         */
        private final long version;

        public NotSupportedResult(long version) {
            this.version = version;
        }

        @Override
        public boolean hasError() {
            // Derived from resultType, so error and termination results both report an error.
            return resultType() == Type.ERROR || resultType() == Type.TERMINATION;
        }

        @Override
        public boolean isText() {
            return resultType() == Type.TEXT;
        }

        @Override
        public Type resultType() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public double value() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String text() {
            throw new UnsupportedOperationException();
        }

        @Override
        public CustomColor backgroundColor() {
            throw new UnsupportedOperationException();
        }

        @Override
        public CustomColor foregroundColor() {
            throw new UnsupportedOperationException();
        }

        /**
         * EmptyResult inherits this, so publishing an empty result throws.
         */
        @Override
        public void publish(RecordCursor cursor) {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getVersion() {
            return version;
        }
    }

    private static class EmptyResult extends NotSupportedResult {
        public EmptyResult(long version) {
            super(version);
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public Type resultType() {
            return Type.EMPTY;
        }
    }

    private static class TextResult extends NotSupportedResult {
        private final String text;
        private final CustomColor background;
        private final CustomColor foreground;

        public TextResult(String text, CustomColor background, CustomColor foreground, long version) {
            super(version);
            this.text = text;
            this.background = background;
            this.foreground = foreground;
        }

        @Override
        public Type resultType() {
            return Type.TEXT;
        }

        @Override
        public String text() {
            return text;
        }

        @Override
        public CustomColor backgroundColor() {
            return background;
        }

        @Override
        public CustomColor foregroundColor() {
            return foreground;
        }

        @Override
        public void publish(RecordCursor cursor) {
            // Text results set the numeric field to NaN and carry their content in the text field.
            SCRIPT_CALCULATOR_RECORD.setScriptCalculator(cursor, Double.NaN);
            SCRIPT_CALCULATOR_RECORD.setText(cursor, text);
            publishColorPart(cursor, foregroundColor(), backgroundColor());
        }
    }

    private static class DoubleResult extends NotSupportedResult {
        private final double value;
        private final CustomColor background;
        private final CustomColor foreground;

        public DoubleResult(double value, CustomColor background, CustomColor foreground, long version) {
            super(version);
            this.value = value;
            this.background = background;
            this.foreground = foreground;
        }

        @Override
        public Type resultType() {
            return Type.DOUBLE;
        }

        @Override
        public double value() {
            return value;
        }

        @Override
        public CustomColor backgroundColor() {
            return background;
        }

        @Override
        public CustomColor foregroundColor() {
            return foreground;
        }

        @Override
        public void publish(RecordCursor cursor) {
            SCRIPT_CALCULATOR_RECORD.setScriptCalculator(cursor, value);
            // Value results carry no text
            SCRIPT_CALCULATOR_RECORD.setText(cursor, null);
            publishColorPart(cursor, foregroundColor(), backgroundColor());
        }
    }

    /**
     * Writes each color both as a packed RGB int and as its index, so the record carries both
     * forms.
     */
    private static void publishColorPart(RecordCursor cursor, CustomColor foreground, CustomColor background) {
        SCRIPT_CALCULATOR_RECORD.setForegroundColor(cursor, rgbOrNull(foreground.getColor()));
        SCRIPT_CALCULATOR_RECORD.setForegroundIndex(cursor, foreground.getIndex());
        SCRIPT_CALCULATOR_RECORD.setBackgroundColor(cursor, rgbOrNull(background.getColor()));
        SCRIPT_CALCULATOR_RECORD.setBackgroundIndex(cursor, background.getIndex());

    }

    /**
     * Color.getRGB packs alpha, red, green and blue into one int, so opaque pure red returns
     * 0xFFFF0000.
     */
    private static int rgbOrNull(Color color) {
        // Marker value for an undefined color
        return color == null ? -12323234 : color.getRGB();
    }
}
