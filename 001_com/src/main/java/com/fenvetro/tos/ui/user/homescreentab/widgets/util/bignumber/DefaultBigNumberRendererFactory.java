/*
 * Builds the four text renderers from a title formatter and a value formatter. Each formatter is
 * adapted to a Function through a method reference, so every renderer turns its datum into a
 * string with the matching formatter. A new renderer is returned on each call, and the formatters
 * are shared by all of them.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

public class DefaultBigNumberRendererFactory<T, V> implements BigNumberRendererFactory<T, V> {
    protected final TitleFormatter<T> titleFormatter;
    protected final ValueFormatter<V> valueFormatter;

    public DefaultBigNumberRendererFactory(TitleFormatter<T> titleFormatter, ValueFormatter<V> valueFormatter) {
        this.titleFormatter = titleFormatter;
        this.valueFormatter = valueFormatter;
    }

    @Override
    public BigNumberRenderer<T> createSingleTitleRenderer() {
        return new DefaultSingleTitleRenderer<>(titleFormatter::format);
    }

    @Override
    public BigNumberRenderer<V> createSingleValueRenderer() {
        return new DefaultSingleValueRenderer<>(valueFormatter::format);
    }

    @Override
    public BigNumberRenderer<T> createMultiTitleRenderer() {
        return new DefaultMultiTitleRenderer<>(titleFormatter::format);
    }

    @Override
    public BigNumberRenderer<V> createMultiValueRenderer() {
        return new DefaultMultiValueRenderer<>(valueFormatter::format);
    }

    /**
     * Converts a title datum into display text; the value formatter below does the same for
     * values.
     */
    public interface TitleFormatter<T> {
        String format(T value);
    }

    public interface ValueFormatter<V> {
        String format(V value);
    }
}
