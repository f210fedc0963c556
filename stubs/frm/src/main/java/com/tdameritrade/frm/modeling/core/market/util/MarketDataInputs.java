package com.tdameritrade.frm.modeling.core.market.util;

public class MarketDataInputs {
}
