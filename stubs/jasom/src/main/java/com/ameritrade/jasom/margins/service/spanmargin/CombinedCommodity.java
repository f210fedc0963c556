package com.ameritrade.jasom.margins.service.spanmargin;

public class CombinedCommodity {
}
