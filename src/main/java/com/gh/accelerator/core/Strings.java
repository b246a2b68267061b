package com.gh.accelerator.core;

public class Strings {

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String start, Object end) {
        return start + end;
    }
}
