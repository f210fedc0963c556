package com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters;

public class IVolatilityCurveParameters {
}
