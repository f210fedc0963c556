package com.fenvetro.margining.impl.span;

public class TOSMLSpanCalculationStrategy {
}
