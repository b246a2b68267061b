/*
 * Plain mutable holder for one key string and one value string.
 */
package com.gh.accelerator.core;

public class StringPair {

    public String key;
    public String value;

}
