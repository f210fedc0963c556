package com.fenvetro.tos.ui.seahorselaf.scheme.scale;

public interface FontSizeConverter {

    /**
     * Converts font size to float pixels
     */
    float convertFontSizeToFloatPixels(float fsize);

    /**
     * Math.round rounds halves up: 1.5 units at 13 pixels is 19.5, which becomes 20.
     */
    default int convertFontSizeToPixels(float fontSize) {
        return Math.round(convertFontSizeToFloatPixels(fontSize));
    }

    /**
     * Conversion from pixels to font size
     */
    float convertPixelsToFontSize(int pixels);

}
