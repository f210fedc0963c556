package com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters;

public class VSAParameters {
}
