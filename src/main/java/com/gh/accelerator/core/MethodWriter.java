package com.gh.accelerator.core;

/**
 * Writes the bytecode of one method and adds the constant pool entries it needs to the shared
 * symbol table. The constructor links each new writer onto the end of the table's method list.
 */
public class MethodWriter {

    /**
     * The next method writer (see {@link SymbolTable#lastMethod}). This field acts as a single
     * linked list of method writers.
     */
    public MethodWriter next;

    /** The symbol table of the class this method belongs to. */
    public final SymbolTable symbolTable;

    /** The access flags of this method. */
    public int access;

    /** The index in the constant pool of the name of this method. */
    public final int nameIndex;

    /** The index in the constant pool of the descriptor of this method. */
    public final int descriptorIndex;

    /**
     * The exceptions in this method. The first exceptionCount entries of this array contain the
     * constant pool indexes of the exceptions, or is null if exceptionCount is zero.
     */
    public int exceptionCount;
    public int[] exceptionIndexTable;

    /** The bytecode of this method. */
    public ByteVector code = new ByteVector();

    public int maxStack;

    public int maxLocals;



    public void visitFieldInsn(
        final int opcode, final String owner, final String name, final String descriptor) {

        // Add the Fieldref entry and its Class and NameAndType entries to the constant pool,
        // and get the corresponding item.
        symbolTable.lookupKey.set(9, owner, name, descriptor);
        // lookupKey is a single reusable key on the symbol table. It must be set right before
        // get(), and the new Item copies it before any other lookup changes it.
        Item fieldref = symbolTable.get(symbolTable.lookupKey);
        if (fieldref == null) {
            int classIndex = symbolTable.newClassItem(owner).index;
            int nameAndTypeIndex = symbolTable.newNameTypeItem(name, descriptor).index;
            ByteVector pool = symbolTable.pool;
            pool.put12(9, classIndex);
            pool.putShort(nameAndTypeIndex);
            // The entry's bytes are appended to the pool first, so the current poolIndex is its
            // index. The counter is then advanced for the next entry.
            fieldref = new Item(symbolTable.poolIndex++, symbolTable.lookupKey);
            symbolTable.put(fieldref);
        }
        // The instruction is the opcode followed by the two-byte constant pool index of the
        // Fieldref.
        code.put12(opcode, fieldref.index);
    }

    public void visitMethodInsn(
        final int opcode, final String owner, final String name, final String descriptor) {

        // Add the Methodref or InterfaceMethodref and its Class and NameAndType entries to the
        // constant pool, and get the corresponding item.
        boolean itf = opcode == 185; // invokeinterface
        int tag = itf ? 11 : 10;
        symbolTable.lookupKey.set(tag, owner, name, descriptor);
        Item methodref = symbolTable.get(symbolTable.lookupKey);
        if (methodref == null) {
            int classIndex = symbolTable.newClassItem(owner).index;
            int nameAndTypeIndex = symbolTable.newNameTypeItem(name, descriptor).index;
            ByteVector pool = symbolTable.pool;
            pool.put12(tag, classIndex);
            pool.putShort(nameAndTypeIndex);
            methodref = new Item(symbolTable.poolIndex++, symbolTable.lookupKey);
            symbolTable.put(methodref);
        }

        // intVal caches the size computed from the descriptor. Zero means it has not been computed
        // yet.
        int argSize = methodref.intVal;
        if (itf) {
            // The arguments and return sizes are computed once and cached in the item.
            if (argSize == 0) {
                argSize = TypeDescriptor.getArgumentsAndReturnSizes(descriptor);
                methodref.intVal = argSize;
            }
            code.put12(185, methodref.index);
            // invokeinterface carries two extra bytes: a count taken from argSize >> 2, then a
            // zero byte.
            code.put11(argSize >> 2, 0);
        } else {
            code.put12(opcode, methodref.index);
        }

    }



    public void visitIincInsn(int var, int increment) {
        // Generate the bytecode.
        // The non-wide iinc form holds the variable index and the increment as one byte each; larger
        // ones take the wide form, with two bytes each.
        if (var > 255 || increment > 127 || increment < -128) {
            code.putByte(196); // wide
            code.put12(132, var);
            code.putShort(increment);
        } else {
            code.putByte(132); // iinc
            code.put11(var, increment);
        }


    }


    public void  visitTypeInsn(final int opcode, final String type) {
        // Add the type to the constant pool in order to get its index.
        Item typeEntry = symbolTable.newClassItem(type);

        code.put12(opcode, typeEntry.index);
    }


    public void visitLdcInsn(final Object value) {
        // Add the 'value' to the constant pool.
        final Item constantEntry = symbolTable.newConstItem(value);
        final int constantIndex = constantEntry.index;


        // Constant pool tags 5 and 6 mark long and double entries. These need ldc2_w (20). Other
        // constants use ldc (18) when the index fits in one byte, otherwise ldc_w (19).
        if (constantEntry.type == 5 || constantEntry.type == 6) {
            // long and double constants are loaded with ldc2_w.
            code.put12(20, constantIndex);
        } else if (constantIndex < 256) {
            code.put11(18,constantIndex);
        } else {
            code.put12(19, constantIndex);
        }
    }



    /**
     * Visits a local variable instruction. A local variable instruction is an instruction that loads
     * or stores the value of a local variable.
     *
     * @param opcode the opcode of the local variable instruction to be visited.
     * @param var the operand of the instruction to be visited. This operand is the index of a local
     *     variable.
     */
    public void visitVarInsn(final int opcode, final int var) {
        // ret (169) has no short form. For loads 21..25 the short form is 26 + 4*(opcode-21) +
        // var, and for stores 54..58 it is 59 + 4*(opcode-54) + var. Example: aload (25) with var
        // 2 gives 26 + 16 + 2 = 44, which is aload_2.
        if (var < 4 && opcode != 169) {
            // Use the compact xload_n / xstore_n form.
            int optimizedOpcode =
                (opcode < 54 ? ((opcode - 21) << 2) + 26 : ((opcode - 54) << 2) + 59) + var;
            code.putByte(optimizedOpcode);
        } else if (var >= 256) {
            // Bytecode = wide opcode (1 byte) + opcode (1 byte) + arg (2 bytes).
            code.putByte(196);
            // The wide prefix makes the variable index two bytes, which allows indexes of 256 and
            // above.
            code.put12(opcode, var);
        } else {
            // Bytecode = opcode (1 byte) + arg (1 byte).
            code.put11(opcode, var);
        }
    }

    /**
     * Writes a jump opcode and a two-byte offset to a label. Status bit 0x2 marks a label whose
     * position is known. A backward jump farther than Short.MIN_VALUE bytes cannot be encoded in
     * two bytes and is rejected.
     */
    public void addForwardRef( final int opcode,  final Label forwardReference) {
        if ((forwardReference.status & 0x2) != 0
            && forwardReference.position  - code.length < Short.MIN_VALUE) {
            throw new UnsupportedOperationException();
        }
        code.putByte(opcode);
        final int sourceOffset = code.length;
        final int opcodeOffset = sourceOffset - 1;
        int reference;

        if ((forwardReference.status & 0x2) == 0) {
            // The label is not resolved yet: remember where the offset must be patched.
            if (forwardReference.references == null) {
                // Each pending jump stores two ints, so the array grows in steps of 6 (three
                // jumps).
                forwardReference.references = new int[6];
            }
            if (forwardReference.referenceCount >= forwardReference.references.length) {
                int[] a = new int[forwardReference.references.length + 6];
                System.arraycopy(forwardReference.references, 0, a, 0, forwardReference.references.length);
                forwardReference.references = a;
            }

            // The pair is stored in this order: the opcode's position, then the position of the
            // two offset bytes that resolve() will overwrite.
            forwardReference.references[forwardReference.referenceCount++] = opcodeOffset;
            forwardReference.references[forwardReference.referenceCount++]= sourceOffset;
            // The -1 is a placeholder. resolve() replaces it with the real offset.
            reference = -1 ;
        } else {
            // Jump offsets are relative to the jump opcode's own position, not to the offset
            // bytes.
            reference = forwardReference.position - opcodeOffset;
        }
        code.putShort(reference);
    }

    /**
     * Binds the label to the current end of the code and patches every jump recorded so far. Each
     * patch writes label - opcodePosition big-endian into the recorded slot. Example: an opcode at
     * 10 and a label at 30 give bytes 0x00 0x14 at 11 and 12.
     */
    public void resolve( final Label forwardRef) {

        final int label = code.length;
        final byte[] data = code.data;

        // Once this bit is set, later addForwardRef calls compute the offset directly instead of
        // recording a patch.
        forwardRef.status |= 0x2;
        int parent = 0;
        forwardRef.position = label;
        while (parent < forwardRef.referenceCount) {
            int sourceOffset = forwardRef.references[parent++];
            int referenceHandle = forwardRef.references[parent++];
            final int offset = label - sourceOffset;
            data[referenceHandle++] = (byte) (offset >>> 8);
            data[referenceHandle] = (byte) offset;

        }
    }

    public MethodWriter(
        final SymbolTable symbolTable,
        final int access,
        final String name,
        final String descriptor,
        final String[] exceptions) {
        // Append this method writer to the linked list of the symbol table.
        this.symbolTable = symbolTable;
        // A null firstMethod means the list is empty. Otherwise lastMethod is the current tail and
        // must be non-null.
        if (symbolTable.firstMethod== null) {
            symbolTable.firstMethod = this;
        } else {
            symbolTable.lastMethod.next = this;
        }
        symbolTable.lastMethod = this;
        this.access=access;
        // Put the method's name in the constant pool.
        nameIndex = symbolTable.newUTF8(name);
        // Put the descriptor in the constant pool.
        descriptorIndex = symbolTable.newUTF8(descriptor);
        // A null or empty exceptions array leaves exceptionCount at 0 and exceptionIndexTable
        // null.
        if (exceptions != null && exceptions.length > 0) {
            exceptionCount = exceptions.length;
            exceptionIndexTable = new int[exceptionCount];
            for (int i = 0; i < exceptionCount; ++i) {
                exceptionIndexTable[i] = symbolTable.newClassItem(exceptions[i]).index;
            }
        }

    }
}
