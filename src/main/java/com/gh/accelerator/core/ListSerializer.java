/*
 * Writes a java.util.List as a JSON array for fastjson. A null list goes to writeNull with
 * WriteNullListAsEmpty, and an empty list writes []. Otherwise elements are written one per
 * indented line under PrettyFormat, or compactly. Elements already in the reference table are
 * written as references, except in the compact path when the features mask disables circular
 * detection. Every other element goes to the serializer registered for its runtime class. The
 * list's context is pushed before writing and the parent context is restored in the finally block.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerialContext;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public final class ListSerializer implements ObjectSerializer {
    /**
     * One shared instance is enough because write keeps no state in fields.
     */
    public static final ListSerializer INSTANCE = new ListSerializer();

    @Override
    public final void write( JSONSerializer serializer
            , Object object
            , Object fieldName
            , Type fieldType
            , int features
    ) throws IOException {
        final boolean writeClassName = serializer.out.isEnabled(SerializerFeature.WriteClassName);
        final SerializeWriter writer = serializer.out;

        // The element type is resolved only when WriteClassName is on; otherwise null is passed to
        // every element serializer.
        Type elementType = writeClassName ? TypeUtils.getCollectionItemType(fieldType) : null;

        if (object == null) {
            writer.writeNull(SerializerFeature.WriteNullListAsEmpty);
            return;
        }

        List list = (List) object;

        if (list.size() == 0) {
            writer.write("[]");
            return;
        }

        SerialContext parentPath = serializer.getContext();
        // Pushes a context for this list so element writes can detect references back to it; the
        // finally block puts the parent context back even if an element throws.
        serializer.setContext(parentPath, object ,fieldName, 0);

        try {
            if (writer.isEnabled(SerializerFeature.PrettyFormat)) {
                writer.write('[');
                serializer.incrementIndent();

                int index = 0;
                // The running index is passed to each element serializer as its field name.
                for (Iterator it = list.iterator(); it.hasNext(); ++index) {
                    final Object o = it.next();
                    if (index != 0) {
                        writer.write(',');
                    }

                    serializer.println();
                    if (o != null) {
                        if (serializer.containsReference(o)) {
                            serializer.writeReference(o);
                        } else {
                            ObjectSerializer itemSerializer = serializer.getObjectWriter(o.getClass());
                            // Each element gets a fresh child context of the list before its
                            // serializer runs.
                            serializer.setContext(new SerialContext(parentPath, object, fieldName, 0, 0));
                            itemSerializer.write(serializer, o, index, elementType, 0);
                        }
                    } else {
                        writer.write("null");
                    }
                }

                // Outdents before the last newline so the closing bracket lines up with the
                // opening one.
                serializer.decrementIdent();
                serializer.println();
                writer.write(']');
            } else {
                writer.write('[');
                for (int index = 0, size = list.size(); index < size; index++) {
                    Object item = list.get(index);
                    if (index != 0) {
                        writer.write(',');
                    }

                    if (item == null) {
                        writer.write("null");
                    } else {
                        Class<?> clazz = item.getClass();
                        // Integer and Long elements are written directly, with no context push or
                        // reference check.
                        if (clazz == Integer.class) {
                            writer.writeInt((Integer) item);
                        } else if (clazz == Long.class) {
                            long longValue = (Long) item;

                            // With WriteClassName a Long gets an L suffix, for example 5 becomes
                            // 5L, marking it as a long.
                            if (writeClassName) {
                                writer.writeLong(longValue);
                                writer.write('L');
                            } else {
                                writer.writeLong(longValue);
                            }
                        } else {
                            // When the caller's features mask disables circular detection, the
                            // element is written at once with those same features, skipping
                            // context and reference lookup.
                            if ((SerializerFeature.DisableCircularReferenceDetect.mask & features) != 0) {
                                ObjectSerializer itemSerializer = serializer.getObjectWriter(item.getClass());
                                itemSerializer.write(serializer, item, index, elementType, features);
                                continue;
                            }

                            // The writer-level flag only decides whether a child context is
                            // pushed; the reference check below still runs either way.
                            if (!writer.isEnabled(SerializerFeature.DisableCircularReferenceDetect)) {
                                serializer.setContext(new SerialContext(parentPath, object, fieldName, 0, 0));
                            }

                            if (serializer.containsReference(item)) {
                                serializer.writeReference(item);
                            } else {
                                ObjectSerializer itemSerializer = serializer.getObjectWriter(item.getClass());
                                itemSerializer.write(serializer, item, index, elementType, 0);
                            }
                        }
                    }
                }

                writer.write(']');
            }
        } finally {
            serializer.setContext(parentPath);
        }
    }
}
