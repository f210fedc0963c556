package com.ameritrade.jasom.margins.service.domain;

public class Order {
}
