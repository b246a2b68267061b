/*
 * Declares an empty class with no fields, methods or declared constructors.
 */
package com.gh.accelerator.core;

public class Placeholder2 {
}
