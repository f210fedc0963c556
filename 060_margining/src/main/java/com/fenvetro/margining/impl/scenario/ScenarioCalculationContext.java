package com.fenvetro.margining.impl.scenario;

public interface ScenarioCalculationContext {
}
