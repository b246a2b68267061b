package com.gh.accelerator.core;

/**
 * A position in a method's bytecode that jumps can target before it is known. Until the position
 * is resolved (status bit 0x2), references holds a pair per jump: the jump opcode's offset and the
 * offset of its two offset bytes.
 */
public class Label {

    public int status;

    public int position;

    public int[] references;

    public int referenceCount;
}
