package com.ameritrade.jasom.margins.service.spanmargin;

public class SPANRiskArray {
}
