package com.gh.accelerator.core;

/**
 * Formats a duration in minutes by a pattern: m stands for the whole minutes, s for the seconds
 * left over as the decimal fraction of a minute (the digits after "0."); other characters are
 * kept. Example: 90000 ms with "m.s" gives "1.5", 120000 ms gives "2.0".
 */
public class DurationFormat {

    public static String format(long millis, String pattern) {
        long seconds = millis / 1000;
        StringBuilder builder = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == 'm') {
                builder.append(seconds / 60);
            } else if (c == 's') {
                builder.append(String.valueOf(seconds % 60 / 60.0).substring(2));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
