/*
 * Checks the package's Gson adapters and factories by registering them on a fresh Gson in each
 * test and running values through toJson and fromJson. gson(...) is the shared builder. It allows
 * NaN and infinities at the Gson level, so any refusal of them comes from an adapter. One
 * InstanceConstructors with an empty registry serves the collection and map factories and
 * construct(), which checks which empty instance each declared type receives.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public class GsonPiecesTest {

    /**
     * Value equality through equals and hashCode lets Pt work as a map key and be compared in the
     * construction checks; its only constructor takes arguments.
     */
    static class Pt {
        int x, y;
        Pt(int x, int y) { this.x = x; this.y = y; }
        @Override public boolean equals(Object o) { return o instanceof Pt && ((Pt) o).x == x && ((Pt) o).y == y; }
        @Override public int hashCode() { return x * 31 + y; }
    }

    /**
     * Gives Later a version mark of 2.0 for the exclusion test, where the excluder's version is
     * 1.0.
     */
    @DoubleField(2.0)
    static class Later { int v = 1; }

    final InstanceConstructors constructors = new InstanceConstructors(new HashMap<>());

    Gson gson(TypeAdapterFactory... factories) {
        GsonBuilder builder = new GsonBuilder().serializeSpecialFloatingPointValues();
        // Factories are registered in argument order.
        for (TypeAdapterFactory f : factories) builder.registerTypeAdapterFactory(f);
        return builder.create();
    }

    @Test
    public void collectionAndMapsRoundTrip() {
        Gson gson = gson(new CollectionTypeAdapterFactory(constructors), new MapTypeAdapterFactory(constructors, true));
        Type listType = new TypeToken<List<Integer>>() {}.getType();
        assertEquals("[1,2]", gson.toJson(Arrays.asList(1, 2), listType));
        assertEquals(Arrays.asList(1, 2), gson.fromJson("[1,2]", listType));

        Type simple = new TypeToken<Map<Integer, String>>() {}.getType();
        Map<Integer, String> map = new LinkedHashMap<>(Map.of(3, "c"));
        // Integer keys are written as JSON strings and read back as Integers.
        assertEquals("{\"3\":\"c\"}", gson.toJson(map, simple));
        assertEquals(map, gson.fromJson("{\"3\":\"c\"}", simple));

        Type complex = new TypeToken<Map<Pt, String>>() {}.getType();
        // Pt keys serialize to objects, so this map is expected as an array of [key, value] pairs
        // rather than a JSON object.
        String json = "[[{\"x\":1,\"y\":2},\"a\"]]";
        assertEquals(json, gson.toJson(Map.of(new Pt(1, 2), "a"), complex));
        assertEquals(Map.of(new Pt(1, 2), "a"), gson.fromJson(json, complex));

        assertNull(gson.fromJson("null", listType));
        assertNull(gson.fromJson("null", simple));
        // A repeated key is refused rather than overwriting the first value.
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("{\"3\":\"c\",\"3\":\"d\"}", simple));
    }

    @Test
    public void dateRoundTripsAndMalformedIsRefused() {
        Gson gson = gson(DateTypeAdapter.FACTORY);
        // The written form must parse back to the same instant.
        Date date = new Date(1_600_000_000_000L);
        assertEquals(date, gson.fromJson(gson.toJson(date), Date.class));
        // An ISO 8601 string ending in Z is read as UTC, so the epoch string gives new Date(0).
        assertEquals(new Date(0), gson.fromJson("\"1970-01-01T00:00:00Z\"", Date.class));
        assertNull(gson.fromJson("null", Date.class));
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"not a date\"", Date.class));
    }

    @Test
    public void numberAdapters() {
        Gson gson = gson(new SingleTypeFactory(Double.class, new DoubleTypeAdapter(null)),
                new SingleTypeFactory(Long.class, new NullableLongAdapter()),
                new SingleTypeFactory(AtomicLong.class, new AtomicLongAdapter(new NullableLongAdapter())),
                new SingleTypeFactory(AtomicLongArray.class, new LongArrayAdapter(new DoubleTypeAdapter(null))));
        assertEquals("1.5", gson.toJson(1.5));
        // The refusal comes from DoubleTypeAdapter itself, because the builder allows special
        // values.
        assertThrows(IllegalArgumentException.class, () -> gson.toJson(Double.NaN));

        // NullableLongAdapter writes longs as quoted strings and reads them back from strings.
        // AtomicLongAdapter wraps it, so AtomicLong takes the same quoted form.
        assertEquals("\"5\"", gson.toJson(5L));
        assertEquals(Long.valueOf(5), gson.fromJson("\"5\"", Long.class));
        assertNull(gson.fromJson("null", Long.class));

        assertEquals("\"7\"", gson.toJson(new AtomicLong(7)));
        assertEquals(7, gson.fromJson("\"7\"", AtomicLong.class).get());

        // The elements are written as plain JSON numbers, and reading gives an AtomicLongArray
        // whose toString is "[1, 2]".
        assertEquals("[1,2]", gson.toJson(new AtomicLongArray(new long[]{1, 2})));
        assertEquals("[1, 2]", gson.fromJson("[1,2]", AtomicLongArray.class).toString());
    }

    Gson treeGson(boolean withSerializer) {
        ValueSerializer<Pt> ser = (src, type, ctx) -> new JsonPrimitive(src.x + "," + src.y);
        ObjectDeserializer<Pt> de = (json, type, ctx) -> {
            String[] xy = json.getAsString().split(",");
            return new Pt(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        };
        return gson(new TypeAdapterFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                // Returning null for other types lets Gson keep searching. Passing the factory
                // itself lets the adapter look up a delegate past it.
                return type.getRawType() != Pt.class ? null : (TypeAdapter<T>) new TreeTypeAdapter<>(
                        withSerializer ? ser : null, de, gson, (TypeToken<Pt>) type, this);
            }
        });
    }

    @Test
    public void treeAdapterUsesTreesOrDelegate() {
        Gson gson = treeGson(true);
        assertEquals("\"1,2\"", gson.toJson(new Pt(1, 2)));
        assertEquals(new Pt(1, 2), gson.fromJson("\"1,2\"", Pt.class));
        // JSON null is expected back as null without reaching the deserializer, whose getAsString
        // would fail on it.
        assertNull(gson.fromJson("null", Pt.class));
        // With no serializer, writing falls back to the delegate, giving Gson's reflective field
        // output.
        assertEquals("{\"x\":1,\"y\":2}", treeGson(false).toJson(new Pt(1, 2)));
    }

    @Test
    public void excluderSkipsFilteredAndVersionedClasses() {
        Excluder excluder = new Excluder();
        // This strategy applies to serialization only: Pt is dropped when written but read
        // normally below.
        excluder.serializationStrategies = List.of(new TypeFilter() {
            @Override public boolean accept(FieldAttributes f) { return false; }
            @Override public boolean accept(Class<?> c) { return c == Pt.class; }
        });
        excluder.version = 1.0;
        Gson gson = gson(excluder);
        assertEquals("null", gson.toJson(new Pt(1, 2)));
        assertEquals(new Pt(1, 2), gson.fromJson("{\"x\":1,\"y\":2}", Pt.class));
        // Later is expected to be skipped both ways, since its mark of 2.0 is above the excluder's
        // 1.0.
        assertEquals("null", gson.toJson(new Later()));
        assertNull(gson.fromJson("{\"v\":1}", Later.class));
    }

    /**
     * Builds one instance through the constructor chosen for the type, without parsing any JSON.
     */
    Object construct(TypeToken<?> type) {
        return constructors.create(type).construct();
    }

    @Test
    public void instanceConstructorsMakeEmptyInstances() {
        assertEquals(ArrayList.class, construct(new TypeToken<List<String>>() {}).getClass());
        // Interface types are expected to map to concrete classes: SortedSet to TreeSet, Set to
        // LinkedHashSet and Queue to ArrayDeque.
        assertEquals(TreeSet.class, construct(new TypeToken<SortedSet<String>>() {}).getClass());
        assertEquals(LinkedHashSet.class, construct(new TypeToken<Set<String>>() {}).getClass());
        assertEquals(ArrayDeque.class, construct(new TypeToken<Queue<String>>() {}).getClass());
        assertEquals(EnumSet.noneOf(TimeUnit.class), construct(new TypeToken<EnumSet<TimeUnit>>() {}));
        // A map with String keys is expected as a LinkedTreeMap, while Pt keys give a
        // LinkedHashMap.
        assertEquals(LinkedTreeMap.class, construct(new TypeToken<Map<String, String>>() {}).getClass());
        assertEquals(LinkedHashMap.class, construct(new TypeToken<Map<Pt, String>>() {}).getClass());
        assertEquals(TreeMap.class, construct(new TypeToken<SortedMap<String, String>>() {}).getClass());
        assertEquals(ConcurrentHashMap.class, construct(new TypeToken<ConcurrentMap<String, String>>() {}).getClass());
        assertEquals(ConcurrentSkipListMap.class,
                construct(new TypeToken<ConcurrentNavigableMap<String, String>>() {}).getClass());
        // Pt has no no-arg constructor, yet an all-zero instance is expected. Later's own
        // initializer runs and leaves v = 1.
        assertEquals(new Pt(0, 0), construct(TypeToken.get(Pt.class)));
        assertEquals(1, ((Later) construct(TypeToken.get(Later.class))).v);

        Pt registered = new Pt(9, 9);
        // A registered creator is used, and its exact object is returned.
        InstanceConstructors custom = new InstanceConstructors(Map.of(Pt.class, type -> registered));
        assertSame(registered, custom.create(TypeToken.get(Pt.class)).construct());
    }
}
