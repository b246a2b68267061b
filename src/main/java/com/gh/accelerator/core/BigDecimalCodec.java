/*
 * Reads and writes BigDecimal values for fastjson and keeps no state of its own, so the shared
 * INSTANCE can serve every call. Reading takes integer and float literals straight from the lexer
 * as decimals and sends any other token through the generic parse and a cast. Writing emits plain
 * or exponent text according to the writer's features and may add a trailing dot as a type hint.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;

public class BigDecimalCodec implements ObjectSerializer, ObjectDeserializer {
    public final static BigDecimalCodec INSTANCE = new BigDecimalCodec();

    public BigDecimalCodec() {
    }


    /**
     * Returns null when the parsed value is JSON null. After a literal, the lexer is advanced
     * expecting a comma, the usual next token inside an object or array.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialze(final DefaultJSONParser parser, final Type clazz, final Object fieldName) {
        final JSONLexer lexer = parser.lexer;
        BigDecimal decimalValue = null;
        final int token = lexer.token();

        // Integer and float literals are read straight from the lexer. Any other token goes
        // through the generic parse and a cast.
        if (token == JSONToken.LITERAL_INT) {
            decimalValue = lexer.decimalValue();
            lexer.nextToken(JSONToken.COMMA);
        } else if (token == JSONToken.LITERAL_FLOAT) {
            decimalValue = lexer.decimalValue();
            lexer.nextToken(JSONToken.COMMA);
        } else {
            final Object value = parser.parse();
            if (value == null) {
                return null;
            }

            decimalValue = TypeUtils.castToBigDecimal(value);
        }

        return (T) decimalValue;
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_INT;
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
        final SerializeWriter out =serializer.out;

        if (object == null) {
            // The writer's WriteNullNumberAsZero feature decides whether null is written as null
            // or as 0.
            out.writeNull(SerializerFeature.WriteNullNumberAsZero);
            return;
        }

        BigDecimal val = (BigDecimal) object;

        // toString may use exponent form: BigDecimal 1E+3 prints as 1E+3 by default but as 1000 in
        // plain mode.
        if (out.isEnabled(SerializerFeature.WriteBigDecimalAsPlain)) {
            String outText = val.toPlainString();
            out.write(outText);
        } else {
            String outText = val.toString();
            out.write(outText);
        }
        // When class names are written and the declared type is not BigDecimal, a scale-0 value
        // gets a dot: 5 becomes "5.", so it reads back as a float literal rather than an integer.
        if (out.isEnabled(SerializerFeature.WriteClassName) //
            && fieldType != BigDecimal.class //
            && val.scale() == 0
        ) {
            out.write('.');
        }
    }

}
