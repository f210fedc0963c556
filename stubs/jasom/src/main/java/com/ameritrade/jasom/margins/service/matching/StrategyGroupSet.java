package com.ameritrade.jasom.margins.service.matching;

public class StrategyGroupSet {
}
