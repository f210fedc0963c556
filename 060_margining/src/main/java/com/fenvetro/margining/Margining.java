package com.fenvetro.margining;

public class Margining {
}
