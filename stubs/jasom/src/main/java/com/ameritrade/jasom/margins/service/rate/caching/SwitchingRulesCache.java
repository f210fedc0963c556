package com.ameritrade.jasom.margins.service.rate.caching;

public class SwitchingRulesCache {
}
