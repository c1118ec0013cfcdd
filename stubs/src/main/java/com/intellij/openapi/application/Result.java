package com.intellij.openapi.application;

/** Stand-in for the IDE host's Result: what a write command hands back; the code sets none. */
public class Result<T> {
}
