// Stand-in for the chart engine (com.fenvetro.toschart): a profile value of a Monkey Bars preview.
package com.fenvetro.toschart.preview.monkeybars;

public class PreviewChartProfileValue {
}
