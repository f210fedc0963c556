package com.fenvetro.margining.kit;

public class MarginingDissectionFactory {
}
