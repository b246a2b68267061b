/*
 * Bridges a tree-style ValueSerializer and ObjectDeserializer to Gson's streaming reads and
 * writes. read parses the input into a JsonElement and hands it to the deserializer, and write
 * writes out the JsonElement that the serializer returns. Either direction without its callback
 * uses the adapter that gson.getDelegateAdapter finds past skipPast. That adapter is made on first
 * use and cached in delegate, which both directions share. The same AdapterBinding instance is
 * passed as the context argument to every serializer and deserializer call.
 */
package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;

/**
 * Adapts a tree-style adapter as a streaming TypeAdapter. Since the tree adapter
 * may be serialization-only or deserialization-only, this class has a facility to lookup a
 * delegate type adapter on demand.
 */
public final class TreeTypeAdapter<T> extends JsonTypeAdapter<T> {
   public final ValueSerializer<T> serializer;
   public final ObjectDeserializer<T> deserializer;
   public final Gson gson;
   public final TypeToken<T> typeToken;
   public final TypeAdapterFactory skipPast;
   public final TreeTypeAdapter<T>.AdapterBinding binding = new AdapterBinding();
   public TypeAdapter<T> delegate;

   public TreeTypeAdapter(ValueSerializer<T> serializer, ObjectDeserializer<T> deserializer, Gson gson, TypeToken<T> typeToken, TypeAdapterFactory skipPast) {
      this.serializer = serializer;
      this.deserializer = deserializer;
      this.gson = gson;
      this.typeToken = typeToken;
      this.skipPast = skipPast;
   }

   @Override
   public T read(JsonReader in) throws IOException {
      // Without a deserializer, reading falls back to the adapter that gson
      // creates for typeToken.
      if(this.deserializer == null) {
         TypeAdapter<T> tree = this.delegate;
         if(tree == null) {
            tree = this.gson.getDelegateAdapter(this.skipPast, this.typeToken);
            this.delegate = tree;
         }

         return tree.read(in);
      } else {
         JsonElement element;
         // isEmpty turns false once peek succeeds. This tells an empty document, which hits EOF at
         // peek, apart from input that ends partway through a value, which becomes a
         // JsonSyntaxException.
         boolean isEmpty = true;
         try {
            in.peek();
            isEmpty = false;
            element = TypeAdapters.JSON_ELEMENT.read(in);
         } catch (EOFException e) {
            // an empty document reads as a null element
            if (!isEmpty) {
               throw new JsonSyntaxException(e);
            }
            element = JsonNull.INSTANCE;
         } catch (SerializationIoException e) {
            throw new JsonSyntaxException(e);
         } catch (IOException e) {
            throw new JsonIOException(e);
         } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
         }

         // A JSON null, including an empty document, returns null without calling the
         // deserializer.
         return element.isJsonNull()?null:this.deserializer.deserialize(element, this.typeToken.getType(), this.binding);
      }
   }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if(this.serializer == null) {
            TypeAdapter<T> tree = this.delegate;
            if(tree == null) {
                tree = this.gson.getDelegateAdapter(this.skipPast, this.typeToken);
                this.delegate = tree;
            }

            tree.write(out, value);
        } else if(value == null) {
            out.nullValue();
        } else {
            JsonElement element = this.serializer.serialize(value, this.typeToken.getType(), this.binding);
            TypeAdapters.JSON_ELEMENT.write(out, element);
        }
    }

   public final class AdapterBinding implements DialogEvent, Marker {

   }
}
