// Stand-in for the chart engine (com.fenvetro.toschart): the look of the Fibonacci quality panel of
// the pattern search,
// whose icons are resources beside a class.
package com.fenvetro.toschart.patterns.laf;

public class DefaultFibonacciQualityPanelLaf {
    private final String iconsPath;
    private final Class<?> resourceClass;

    /**
     * @param iconsPath     the resource folder of the icons
     * @param resourceClass the class the folder is found beside
     */
    public DefaultFibonacciQualityPanelLaf(String iconsPath, Class<?> resourceClass) {
        this.iconsPath = iconsPath;
        this.resourceClass = resourceClass;
    }
}
