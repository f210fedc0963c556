package com.fenvetro.margining.impl.scenario;

public class TOSMLScenarioCalculationStrategy {
}
