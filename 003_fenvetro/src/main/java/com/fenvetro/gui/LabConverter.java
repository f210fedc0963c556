/*
 * Converts packed 0xRRGGBB colors to CIELAB and scores how different two colors look.
 * getLABComponents linearizes each sRGB channel, maps the channels through the sRGB-to-XYZ matrix,
 * divides by the D65 white point and applies the Lab companding. getDeltaE runs both colors
 * through it and combines the differences with CIE94 weights. No state is kept.
 */
package com.fenvetro.gui;

public class LabConverter {

	private LabConverter() {}

	public static float[] getLABComponents(int color) {
		// Shifting and masking with 0xFF drops any alpha byte. Channels come back on a 0..100
		// scale, which is why the white point divisors below are near 100.
		double gammaCorrectedR = getGammaCorrectedColorChannelValue(color >> 16 & 0xFF);
		double gammaCorrectedG = getGammaCorrectedColorChannelValue(color >> 8 & 0xFF);
		double gammaCorrectedB = getGammaCorrectedColorChannelValue(color & 0xFF);

		double x = gammaCorrectedR * 0.4124 + gammaCorrectedG * 0.3576 + gammaCorrectedB * 0.1805;
		double y = gammaCorrectedR * 0.2126 + gammaCorrectedG * 0.7152 + gammaCorrectedB * 0.0722;
		double z = gammaCorrectedR * 0.0193 + gammaCorrectedG * 0.1192 + gammaCorrectedB * 0.9505;

		double normalizedToWhiteX = x / 95.047;
		double normalizedToWhiteY = y / 100.0;
		double normalizedToWhiteZ = z / 108.883;

		normalizedToWhiteX = empiricXYZComponentCorrection(normalizedToWhiteX);
		normalizedToWhiteY = empiricXYZComponentCorrection(normalizedToWhiteY);
		normalizedToWhiteZ = empiricXYZComponentCorrection(normalizedToWhiteZ);

		// Example: white 0xFFFFFF gives 100 per channel, so x = 95.05 and y = 100. All normalized
		// values are about 1, and so are their cube roots, so the result is roughly {100, 0, 0}.
		float lightness = (float)(116 * normalizedToWhiteY) - 16;
		float a = 500 * (float)(normalizedToWhiteX - normalizedToWhiteY);
		float b = 200 * (float)(normalizedToWhiteY - normalizedToWhiteZ);
		return new float[] {lightness, a, b};
	}

	private static double empiricXYZComponentCorrection(double componentRGB) {
		// Below the 0.008856 threshold a linear segment replaces the cube root; the 16/116 offset
		// joins the two branches.
		if (componentRGB > 0.008856) {
			componentRGB = Math.pow(componentRGB, 1d / 3);
		} else {
			componentRGB = (7.787 * componentRGB) + 16.0 / 116;
		}
		return componentRGB;
	}

	private static double getGammaCorrectedColorChannelValue(int componentRGB) {
		int maxRGBComponentValue = 255;
		double gammaValue = 2.4;

		double normalizedValue = (double)componentRGB / (double)maxRGBComponentValue;
		if (normalizedValue > 0.04045) {
			normalizedValue = Math.pow((normalizedValue + 0.055) / 1.055, gammaValue);
		} else {
			normalizedValue = normalizedValue / 12.92;
		}

		return normalizedValue * 100;
	}

	public static double getDeltaE(int color1, int color2) {
		float[] cursorColorComponents = getLABComponents(color1);
		float[] bgColorComponents = getLABComponents(color2);
		int lightnessIndex = 0;
		int aIndex = 1;
		int bIndex = 2;

		float lightness2 = cursorColorComponents[lightnessIndex];
		float lightness1 = bgColorComponents[lightnessIndex];
		float a2 = cursorColorComponents[aIndex];
		float a1 = bgColorComponents[aIndex];
		float b2 = cursorColorComponents[bIndex];
		float b1 = bgColorComponents[bIndex];

		float deltaL = lightness2 - lightness1;
		float deltaA = a2 - a1;
		float deltaB = b2 - b1;

		double c1 = Math.sqrt(a1 * a1 + b1 * b1);
		double c2 = Math.sqrt(a2 * a2 + b2 * b2);
		double deltaC = c2 - c1;
		double deltaHSqt = deltaA * deltaA + deltaB * deltaB - deltaC * deltaC;

		// Both weights use the chroma of color2 only, so swapping the arguments can change the
		// result.
		double sc = 1.0 + 0.045 * c1;
		double sh = 1.0 + 0.015 * c1;

		double deltaE = Math.sqrt(deltaL * deltaL +
				deltaC * deltaC / (sc * sc) + deltaHSqt / (sh * sh));

		return deltaE;
	}
}
