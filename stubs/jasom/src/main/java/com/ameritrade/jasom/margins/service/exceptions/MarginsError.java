package com.ameritrade.jasom.margins.service.exceptions;

public class MarginsError {
}
