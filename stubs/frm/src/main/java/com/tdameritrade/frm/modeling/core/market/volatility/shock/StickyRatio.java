package com.tdameritrade.frm.modeling.core.market.volatility.shock;

public class StickyRatio {
}
