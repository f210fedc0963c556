package com.ameritrade.jasom.margins.service.calculator;

public class PNRResult {
}
