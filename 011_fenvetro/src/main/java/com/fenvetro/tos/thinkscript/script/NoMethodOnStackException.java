package com.fenvetro.tos.thinkscript.script;

/**
 * Thrown when a method is requested from an empty method stack.
 * TODO change this to removing the actions leading to this.
 */
public class NoMethodOnStackException extends RuntimeException {

}
