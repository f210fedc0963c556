package com.fenvetro.tos.ui.user.trefis.interactivechart.visual;

/**
 * Visual options for {@link AbstractInteractiveChartPreviewPanel} implementation.
 */
public interface InteractiveChartPreviewVisualScheme extends AbstractInteractiveChartVisualScheme {
}
