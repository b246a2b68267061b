/*
 * Exercises the package's fastjson codecs by registering them in a private ParserConfig and
 * SerializeConfig and running values through JSON's static methods. PARSER maps BigDecimal, Long,
 * AtomicLong, AtomicReference, JSONPObject and the two bean types to this package's deserializers.
 * WRITER does the same for writing, so any call given one of them uses these codecs instead of
 * fastjson's built-ins. A few tests drive a codec directly with a hand-built JSONSerializer or
 * DefaultJSONParser, to check exact error messages and the serializer context after a failure.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.PropertyProcessable;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerialContext;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.junit.Test;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class FastjsonCodecsTest {

    /**
     * Receives every parsed property through apply instead of through fields. getType makes "n"
     * arrive as an Integer and any other name as a String, which is how the string "7" becomes the
     * number 7 below.
     */
    public static class Bean implements PropertyProcessable {
        final Map<String, Object> values = new HashMap<>();

        public Type getType(String name) {
            return "n".equals(name) ? Integer.class : String.class;
        }

        public void apply(String name, Object value) {
            values.put(name, value);
        }
    }

    public static class SubBean extends Bean {
        public int n;
    }

    /**
     * Built once and shared by every test; the double-brace subclass registers the codecs in its
     * initializer, and the raw cast on Bean is why warnings are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final ParserConfig PARSER = new ParserConfig() {{
        putDeserializer(BigDecimal.class, BigDecimalCodec.INSTANCE);
        putDeserializer(Long.class, LongCodec.INSTANCE);
        putDeserializer(AtomicLong.class, LongCodec.INSTANCE);
        putDeserializer(AtomicReference.class, ReferenceDeserializer.instance);
        putDeserializer(JSONPObject.class, new JsonpDeserializer());
        putDeserializer(Bean.class, new JavaBeanDeserializer((Class) Bean.class));
        // Fully qualified so that fastjson's JavaBeanDeserializer is chosen over the class of the
        // same name in this package.
        putDeserializer(SubBean.class, new com.alibaba.fastjson.parser.deserializer.JavaBeanDeserializer(this, SubBean.class));
        // Admits "@type" values under this package prefix, which the SubBean case in
        // propertyProcessableBean depends on.
        addAccept("com.gh.accelerator.core.");
    }};

    private static final SerializeConfig WRITER = new SerializeConfig() {{
        put(BigDecimal.class, BigDecimalCodec.INSTANCE);
        put(Long.class, LongCodec.INSTANCE);
        put(ArrayList.class, ListSerializer.INSTANCE);
        // The same ReferenceDeserializer instance also acts as the writer for both reference
        // types.
        put(AtomicReference.class, ReferenceDeserializer.instance);
        put(WeakReference.class, ReferenceDeserializer.instance);
    }};

    /**
     * Generic so that call sites get the parsed value without a cast; T is inferred at each use.
     */
    private static <T> T parse(String json, Type type) {
        return JSON.parseObject(json, type, PARSER);
    }

    @Test
    public void bigDecimalAndLongBothWays() {
        assertEquals(new BigDecimal("1.50"), parse("1.50", BigDecimal.class));
        // A quoted number is accepted and converted, so "12" gives the same BigDecimal as a bare
        // 12.
        assertEquals(new BigDecimal("12"), parse("\"12\"", BigDecimal.class));
        assertEquals(Long.valueOf(42), parse("42", Long.class));
        assertEquals(5L, ((AtomicLong) parse("\"5\"", AtomicLong.class)).get());

        // With WriteClassName, a whole-number BigDecimal is expected with a trailing dot, which
        // marks it as a decimal rather than an integer.
        assertEquals("5.", JSON.toJSONString(new BigDecimal("5"), WRITER, SerializerFeature.WriteClassName));
        assertEquals("1E+3", JSON.toJSONString(new BigDecimal("1E3"), WRITER));
        assertEquals("1000", JSON.toJSONString(new BigDecimal("1E3"), WRITER, SerializerFeature.WriteBigDecimalAsPlain));
        // The "L" suffix is expected on 42, which fits an int, but not on 1L << 40 =
        // 1099511627776, which lies beyond Integer.MAX_VALUE.
        assertEquals("42L", JSON.toJSONString(42L, WRITER, SerializerFeature.WriteClassName));
        assertEquals("1099511627776", JSON.toJSONString(1L << 40, WRITER, SerializerFeature.WriteClassName));
    }

    @Test
    public void listWithPrettyFormatAndCircularReference() {
        Map<String, Object> shared = Collections.singletonMap("a", 1);
        // shared sits at indexes 2 and 3, and the list then holds itself at index 4. The repeat is
        // expected as {"$ref":"$[2]"}, the path of its first occurrence, and the self-reference as
        // {"$ref":"@"}.
        List<Object> list = new ArrayList<>(Arrays.asList(7L, null, shared, shared));
        list.add(list);
        assertEquals("[7,null,{\"a\":1},{\"$ref\":\"$[2]\"},{\"$ref\":\"@\"}]", JSON.toJSONString(list, WRITER));
        // Pretty format indents nested values with tabs, but the reference objects stay on one
        // line.
        assertEquals("[\n\t7,\n\tnull,\n\t{\n\t\t\"a\":1\n\t},\n\t{\"$ref\":\"$[2]\"},\n\t{\"$ref\":\"@\"}\n]",
            JSON.toJSONString(list, WRITER, SerializerFeature.PrettyFormat));
        assertEquals("[]", JSON.toJSONString(new ArrayList<>(), WRITER));
    }

    @Test
    public void listRestoresThePathWhenAnItemFails() {
        SerializeConfig config = new SerializeConfig();
        // Every plain Object fails to serialize, so the single item below makes ListSerializer
        // throw partway through the write.
        config.put(Object.class, (serializer, object, fieldName, fieldType, features) -> {
            throw new IOException("item");
        });
        JSONSerializer serializer = new JSONSerializer(config);
        SerialContext root = new SerialContext(null, null, null, 0, 0);
        serializer.setContext(root);
        List<Object> list = new ArrayList<>(Collections.singletonList(new Object()));
        assertThrows(IOException.class, () -> ListSerializer.INSTANCE.write(serializer, list, null, null, 0));
        // ListSerializer must put back the context it replaced even when an item throws, leaving
        // the serializer where it was before the call.
        assertSame(root, serializer.getContext());
    }

    @Test
    public void references() {
        // The type argument Long tells the reference deserializer what to parse inside, so "3"
        // becomes a Long.
        Type type = new ParameterizedTypeImpl(new Type[] {Long.class}, null, AtomicReference.class);
        assertEquals(Long.valueOf(3), ((AtomicReference<?>) parse("3", type)).get());
        assertEquals("\"v\"", JSON.toJSONString(new AtomicReference<>("v"), WRITER));
        assertEquals("null", JSON.toJSONString(new WeakReference<>(null), WRITER));

        Type list = new ParameterizedTypeImpl(new Type[] {Long.class}, null, List.class);
        // A parameterized type whose raw class is not a reference type, here List, is refused.
        assertThrows(UnsupportedOperationException.class,
            () -> ReferenceDeserializer.instance.deserialze(new DefaultJSONParser("3", PARSER), list, null));
    }

    @Test
    public void jsonpCall() {
        // The dotted function name is kept whole, and the arguments are parsed as ordinary JSON
        // values, the object becoming a JSONObject.
        JSONPObject call = parse("cb.fn(1,{\"a\":2});", JSONPObject.class);
        assertEquals("cb.fn", call.getFunction());
        assertEquals(Arrays.asList(1, JSON.parseObject("{\"a\":2}")), call.getParameters());

        // A call without parentheses, and one whose argument list reaches ";" unclosed, are both
        // expected to fail with an "illegal jsonp" message.
        for (String bad : new String[] {"cb[1]", "cb(1;"}) {
            JSONException e = assertThrows(JSONException.class, () -> parse(bad, JSONPObject.class));
            assertTrue(e.getMessage(), e.getMessage().startsWith("illegal jsonp"));
        }
    }

    @Test
    public void propertyProcessableBean() {
        Bean bean = parse("{\"n\":\"7\",\"s\":null,\"t\":\"x\"}", Bean.class);
        assertEquals(7, bean.values.get("n"));
        // A null value still reaches apply, so the key is present with null rather than absent.
        assertTrue(bean.values.containsKey("s") && bean.values.get("s") == null);
        assertEquals("x", bean.values.get("t"));

        Bean sub = parse("{\"@type\":\"" + SubBean.class.getName() + "\",\"n\":1}", Bean.class);
        assertEquals(SubBean.class, sub.getClass());
        assertEquals(1, ((SubBean) sub).n);
        // An "@type" naming java.util.HashMap still yields a Bean whose apply received "n".
        assertEquals(1, ((Bean) parse("{\"@type\":\"java.util.HashMap\",\"n\":1}", Bean.class)).values.get("n"));
        // Through JSON.parseObject, an array holding one object is expected back as that object in
        // a JSONObject. Compare the "[1]" case in propertyProcessableBeanErrors, which goes
        // through DefaultJSONParser.
        assertEquals(new JSONObject().fluentPut("n", 1), parse("[{\"n\":1}]", Bean.class));
    }

    @Test
    public void propertyProcessableBeanErrors() {
        String[][] cases = {
            {"[1]", "syntax error, expect {, actual ["},
            {"{'n':1}", "syntax error"},
            {"{\"@type\":\"java.lang.String\"}", "type not match, java.lang.String -> "},
        };
        for (String[] c : cases) {
            // Features 0 leaves out fastjson's default parser features, single-quote support among
            // them; the second case expects a syntax error on single quotes.
            DefaultJSONParser parser = new DefaultJSONParser(c[0], PARSER, 0);
            JSONException e = assertThrows(JSONException.class, () -> parser.parseObject(Bean.class));
            assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
        }
    }

    @Test
    public void filtersAppliedBySerializer() {
        // The filter doubles every Integer value. JSONObject(true) keeps insertion order, which
        // fixes "a" before "b" in the expected text.
        ValueFilter doubling = (context, object, name, value) -> value instanceof Integer ? (Integer) value * 2 : value;
        assertEquals("{\"a\":2,\"b\":\"x\"}", JSON.toJSONString(new JSONObject(true).fluentPut("a", 1).fluentPut("b", "x"), doubling));

        // The override writes through the thread-local serializer and then replaces the separator
        // with ';'.
        ThreadLocalSerializer after = new ThreadLocalSerializer() {
            @Override
            public void writeValue(Object value) {
                serializerLocal.get().write(value);
                separatorChar.set(';');
            }
        };
        JSONSerializer serializer = new JSONSerializer();
        // writeWithSeparator is expected to return the separator as writeValue left it, not the
        // ',' passed in, and to write nothing but the value.
        assertEquals(';', after.writeWithSeparator(serializer, 7, ','));
        assertEquals("7", serializer.toString());
        // After the call the thread-local serializer must be cleared, so the thread keeps no
        // reference to it.
        assertNull(ThreadLocalSerializer.serializerLocal.get());
    }
}
