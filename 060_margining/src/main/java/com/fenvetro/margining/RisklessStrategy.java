package com.fenvetro.margining;

public class RisklessStrategy {
}
