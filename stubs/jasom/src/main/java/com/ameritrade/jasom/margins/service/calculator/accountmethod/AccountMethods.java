package com.ameritrade.jasom.margins.service.calculator.accountmethod;

public class AccountMethods {
}
