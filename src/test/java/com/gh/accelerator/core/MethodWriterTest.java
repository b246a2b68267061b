/*
 * Drives MethodWriter against a shared SymbolTable and compares the raw bytecode and constant-pool
 * bytes it produces with hand-assembled arrays. Forward references are added against a Label and
 * patched when the label is resolved, so resolve must come after every addForwardRef that targets
 * it. Every writer built on one table appends itself to the table's chain of methods and reuses
 * pool entries already present.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;

public class MethodWriterTest {

    /**
     * Narrows each int to a byte, so values such as 0xff or 196 can be written as plain ints and
     * come out as their signed byte form.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * Copies only the written prefix, since the writer's buffer can be longer than the code it
     * holds.
     */
    private static byte[] code(MethodWriter writer) {
        return Arrays.copyOf(writer.code.data, writer.code.length);
    }

    @Test
    public void writesAMethodWithAForwardJump() {
        SymbolTable table = new SymbolTable();
        MethodWriter writer = new MethodWriter(table, 9, "f", "(I)V", new String[] {"java/io/IOException"});
        Label end = new Label();
        writer.visitVarInsn(21, 0);                                            // 0: iload_0
        // The branch sits at 1 and its label resolves at 15, so the patched offset is 15 - 1 = 14,
        // written as the bytes 0, 14.
        writer.addForwardRef(153, end);                                        // 1: ifeq end
        writer.visitFieldInsn(178, "java/lang/System", "out", "Ljava/io/PrintStream;"); // 4: getstatic
        writer.visitLdcInsn("hi");                                             // 7: ldc
        writer.visitMethodInsn(182, "java/io/PrintStream", "println", "(Ljava/lang/String;)V"); // 9
        writer.visitIincInsn(0, 5);                                            // 12: iinc 0 5
        writer.resolve(end);                                                   // 15: end
        // Local 300 does not fit one byte, so the writer emits wide (196), the opcode and a
        // two-byte index: 1, 44 is 1 * 256 + 44 = 300.
        writer.visitVarInsn(25, 300);                                          // 15: wide aload 300
        // This goto at 19 jumps back to 15, an offset of -4, written as 0xff 0xfc.
        writer.addForwardRef(167, end);                                        // 19: goto end
        writer.visitFieldInsn(178, "java/lang/System", "out", "Ljava/io/PrintStream;");
        writer.visitMethodInsn(185, "java/util/List", "get", "(I)Ljava/lang/Object;");
        writer.visitTypeInsn(192, "java/lang/String");
        // A long constant is written with opcode 20 and a two-byte index, and it takes pool slots
        // 27 and 28, so the next constant, int 2, gets slot 29 and the one-byte ldc (18).
        writer.visitLdcInsn(1L);
        writer.visitLdcInsn(2);
        // -200 in two bytes is 0xff38, so a negative increment also forces the wide form.
        writer.visitIincInsn(300, -200);                                       // wide iinc 300 -200

        // Pool: 1 "f", 2 "(I)V", 3-4 IOException, 5-6 System, 7-9 out:PrintStream, 10 Fieldref,
        // 11-12 "hi", 13-14 PrintStream, 15-17 println, 18 Methodref, 19-20 List, 21-23 get,
        // 24 InterfaceMethodref, 25-26 String, 27 long 1 (two slots), 29 int 2.
        assertArrayEquals(bytes(0x1a, 153, 0, 14, 178, 0, 10, 18, 12, 182, 0, 18, 132, 0, 5,
            196, 25, 1, 44, 167, 0xff, 0xfc, 178, 0, 10, 185, 0, 24, 2, 0, 192, 0, 26, 20, 0, 27, 18, 29,
            196, 132, 1, 44, 0xff, 0x38),
            code(writer));
        assertEquals(1, writer.nameIndex);
        assertEquals(2, writer.descriptorIndex);
        assertArrayEquals(new int[] {4}, writer.exceptionIndexTable);
        // The long's second slot counts: entries run to 29, so the next free index is 30.
        assertEquals(30, table.poolIndex);

        // Built on the same table, the second writer finds "f" already at 1 and adds no entry;
        // null exceptions give a count of 0.
        MethodWriter second = new MethodWriter(table, 1, "f", "()V", null);
        assertSame(writer, table.firstMethod);
        assertSame(second, writer.next);
        assertSame(second, table.lastMethod);
        assertEquals(1, second.nameIndex);
        assertEquals(0, second.exceptionCount);
    }

    @Test
    public void aNewDescriptorIsAddedBeforeItsNameAndTypeEntry() {
        SymbolTable table = new SymbolTable();
        new MethodWriter(table, 1, "f", "()V", null).visitFieldInsn(178, "A", "b", "I");
        // 3 "A", 4 Class 3, 5 "b", 6 "I", 7 NameAndType 5:6, 8 Fieldref 4:7 after 1 "f" and 2 "()V".
        byte[] pool = Arrays.copyOf(table.pool.data, table.pool.length);
        // Tags read 1 for Utf8, 7 for Class, 12 for NameAndType and 9 for Fieldref; Utf8 entries
        // carry a two-byte length before their bytes.
        assertArrayEquals(bytes(1, 0, 1, 'A', 7, 0, 3, 1, 0, 1, 'b', 1, 0, 1, 'I', 12, 0, 5, 0, 6, 9, 0, 4, 0, 7),
            Arrays.copyOfRange(pool, pool.length - 25, pool.length));
    }

    @Test
    public void patchesEveryPendingJumpAndRejectsTooFarBackward() {
        MethodWriter writer = new MethodWriter(new SymbolTable(), 1, "f", "()V", null);
        Label label = new Label();
        // Four gotos of three bytes each all wait on one label, which resolves at 12.
        for (int i = 0; i < 4; i++) {
            writer.addForwardRef(167, label);
        }
        writer.resolve(label);
        // Each pending jump is patched against its own position: 12 - 0 = 12, 12 - 3 = 9, 12 - 6 =
        // 6, 12 - 9 = 3.
        assertArrayEquals(bytes(167, 0, 12, 167, 0, 9, 167, 0, 6, 167, 0, 3), code(writer));

        // 11000 three-byte iinc instructions put the code at 12 + 33000 = 33012, so a jump back to
        // 12 needs -33000, below the -32768 a two-byte offset can hold.
        for (int i = 0; i < 11000; i++) {
            writer.visitIincInsn(1, 1);
        }
        assertThrows(UnsupportedOperationException.class, () -> writer.addForwardRef(167, label));
    }

    @Test
    public void invokeInterfaceCountsArgumentSlots() {
        MethodWriter writer = new MethodWriter(new SymbolTable(), 1, "f", "()V", null);
        // Argument slots are J 2, [J 1, String 1, [[Object 1 and D 2, that is 7, plus one for the
        // receiver gives the 8 read back from the count byte after the opcode and index.
        writer.visitMethodInsn(185, "I", "m", "(J[JLjava/lang/String;[[Ljava/lang/Object;D)J");
        assertEquals(8, writer.code.data[3]);
    }
}
