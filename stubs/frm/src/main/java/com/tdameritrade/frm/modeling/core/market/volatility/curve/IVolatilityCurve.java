package com.tdameritrade.frm.modeling.core.market.volatility.curve;

public class IVolatilityCurve {
}
