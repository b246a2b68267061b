/*
 * Reads and writes Long values for fastjson. Reading takes integer literals straight from the
 * lexer. A JSON object is parsed into an ordered map, and any other token goes through the generic
 * parse; either result is then cast to Long. The Long is wrapped in an AtomicLong when that type
 * was requested. Writing emits the number and may add an L suffix as a type hint.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.JSONObject;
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
import java.util.concurrent.atomic.AtomicLong;

public class LongCodec implements ObjectSerializer, ObjectDeserializer {
    public static LongCodec INSTANCE = new LongCodec();

    public LongCodec() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialze(final DefaultJSONParser parser, final Type clazz, final Object fieldName) {
        final JSONLexer lexer = parser.lexer;
        final int token = lexer.token();

        Long longObject = null;

        if (token == JSONToken.LITERAL_INT) {
            long longValue = lexer.longValue();

            lexer.nextToken(JSONToken.COMMA);

            longObject = longValue;
        } else if (token == JSONToken.LBRACE) {
            // The true argument keeps keys in insertion order; the whole object is then handed to
            // castToLong.
            JSONObject jsonObject = new JSONObject(16, true);
            parser.parseObject(jsonObject, null);
            longObject = TypeUtils.castToLong(jsonObject);
        } else {
            final Object value = parser.parse();
            longObject = TypeUtils.castToLong(value);
        }

        // A null result stays null even when AtomicLong was requested.
        if (longObject != null && clazz == AtomicLong.class) {
            return (T) new AtomicLong(longObject.longValue());
        }

        return (T) longObject;
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_INT;
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
        final SerializeWriter out =serializer.out;

        if (object == null) {
            out.writeNull(SerializerFeature.WriteNullNumberAsZero);
            return;
        }

        long value = (Long) object;
        out.writeLong(value);

        // A value inside int range, such as 42, is written as "42L" when class names are on and
        // the declared type is neither long nor Long, so it is not read back as an Integer. Wider
        // values need no suffix.
        if (out.isEnabled(SerializerFeature.WriteClassName) //
            && value <= Integer.MAX_VALUE //
            && value >= Integer.MIN_VALUE //
            && fieldType != Long.class
            && fieldType != Long.TYPE
        ) {
            out.write('L');
        }
    }
}
