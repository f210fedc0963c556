package com.ameritrade.jasom.margins.service.riskbasedmargin;

public class RiskArray {
}
