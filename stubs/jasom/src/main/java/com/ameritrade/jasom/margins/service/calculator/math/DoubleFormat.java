package com.ameritrade.jasom.margins.service.calculator.math;

public class DoubleFormat {
}
