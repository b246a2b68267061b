/*
 * Parses a JVM method descriptor in one pass over its characters, counting the parameter slots as
 * it goes.
 */
package com.gh.accelerator.core;

/**
 * Sizes taken from a method descriptor.
 */
public class TypeDescriptor {

    /**
     * Returns the size of the arguments, plus one for 'this', shifted left by 2, ORed with the size
     * of the return value. long and double take 2 slots, void 0, anything else 1. Example:
     * "(IJLjava/lang/String;)D" gives (1 + 1 + 2 + 1) << 2 | 2 = 22.
     */
    public static int getArgumentsAndReturnSizes(final String descriptor) {
        // The count starts at 1 for the implicit this, and offset 1 skips the '('.
        int argumentsSize = 1;
        int offset = 1;
        char c = descriptor.charAt(offset);
        while (c != ')') {
            // Only a leading J or D counts 2. An array such as "[J" enters the other branch and
            // counts 1, as any reference does.
            if (c == 'J' || c == 'D') {
                argumentsSize += 2;
                offset++;
            } else {
                while (descriptor.charAt(offset) == '[') {
                    offset++;
                }
                if (descriptor.charAt(offset++) == 'L') {
                    // Jumps past the ';' that ends a class name.
                    offset = descriptor.indexOf(';', offset) + 1;
                }
                argumentsSize += 1;
            }
            c = descriptor.charAt(offset);
        }
        // The character after ')' starts the return type, and an array return gives 1. A
        // descriptor without ')' runs off the end and throws StringIndexOutOfBoundsException.
        c = descriptor.charAt(offset + 1);
        return argumentsSize << 2 | (c == 'V' ? 0 : c == 'J' || c == 'D' ? 2 : 1);
    }
}
