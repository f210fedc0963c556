/*
 * Creates separate title and value renderers for the single and multi views.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

public interface BigNumberRendererFactory<T, V> {

    BigNumberRenderer<T> createSingleTitleRenderer();

    BigNumberRenderer<V> createSingleValueRenderer();

    BigNumberRenderer<T> createMultiTitleRenderer();

    BigNumberRenderer<V> createMultiValueRenderer();
}
