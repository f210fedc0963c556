// Stands in for com.tdameritrade.frm...parameters.VSAParameters of the outside volatility
// modelling library, which no registry serves: written from the client's calls.
package com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters;

/**
 * A set of VSA smile parameters.
 */
public class VSAParameters implements IVSAParameters {
    private final double smileBase;
    private final double smileDelta1;
    private final double smileDelta2;

    private VSAParameters(double smileBase, double smileDelta1, double smileDelta2) {
        this.smileBase = smileBase;
        this.smileDelta1 = smileDelta1;
        this.smileDelta2 = smileDelta2;
    }

    @Override
    public double getSmileBase() {
        return smileBase;
    }

    @Override
    public double getSmileDelta1() {
        return smileDelta1;
    }

    @Override
    public double getSmileDelta2() {
        return smileDelta2;
    }

    public static class VSAParametersBuilder {
        private double smileBase = Double.NaN;
        private double smileDelta1 = Double.NaN;
        private double smileDelta2 = Double.NaN;

        public VSAParametersBuilder setSmileBase(double smileBase) {
            this.smileBase = smileBase;
            return this;
        }

        public VSAParametersBuilder setSmileDelta1(double smileDelta1) {
            this.smileDelta1 = smileDelta1;
            return this;
        }

        public VSAParametersBuilder setSmileDelta2(double smileDelta2) {
            this.smileDelta2 = smileDelta2;
            return this;
        }

        /**
         * @throws IllegalArgumentException when a parameter is not a number
         */
        public IVSAParameters buildVSAParameters() {
            if (Double.isNaN(smileBase) || Double.isNaN(smileDelta1) || Double.isNaN(smileDelta2))
                throw new IllegalArgumentException("Invalid VSA parameters: base=" + smileBase + ", delta1=" +
                    smileDelta1 + ", delta2=" + smileDelta2);
            return new VSAParameters(smileBase, smileDelta1, smileDelta2);
        }
    }
}
