/*
 * Reads one JSON object into a PropertyProcessable bean through fastjson's lexer, field by field.
 * For each key the bean supplies the value type with getType and takes the parsed value with
 * apply. An "@type" key can hand the rest of the object to another deserializer, or be skipped
 * when it names a Map type. Input that does not start with a brace is accepted only as a
 * one-element array holding an object. The parser context saved at entry is restored in the
 * finally block, so nested parsing leaves the caller's context unchanged.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONLexerBase;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParseContext;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.parser.deserializer.PropertyProcessable;

import java.lang.reflect.Type;
import java.util.Map;

public class JavaBeanDeserializer implements ObjectDeserializer {
    /**
     * The bean type to instantiate, which must be a PropertyProcessable with a no-argument
     * constructor.
     */
    public final Class<PropertyProcessable> beanClass;

    public JavaBeanDeserializer(Class<PropertyProcessable> beanClass) {
        this.beanClass = beanClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        PropertyProcessable javaBean = null;
        try {
            // This needs an accessible no-arg constructor. Any failure here becomes a
            // JSONException.
            javaBean = beanClass.newInstance();
        } catch (Exception e) {
            throw new JSONException("craete instance error", e);
        }
        Object object = javaBean;
        // 不以 { 开头时，尝试按只含一个对象的数组解析
        if (parser.lexer.token() != JSONToken.LBRACE) {
            // The message is built before the array is parsed, so it reports the token that was
            // actually found in place of the opening brace.
            String errorMsg = "syntax error, expect {, actual " + parser.lexer.tokenName();
            if (fieldName instanceof String) {
                errorMsg += ", fieldName " + fieldName;
            }

            errorMsg += ", " + parser.lexer.info();

            JSONArray jsonArray = new JSONArray();
            parser.parseArray(jsonArray, fieldName);

            // Only a one-element array holding a JSONObject is accepted, and that JSONObject
            // itself is returned, not the bean.
            if (jsonArray.size() == 1) {
                Object value = jsonArray.get(0);
                if (value instanceof JSONObject) {
                    return (T) value;
                }
            }

            // Any other array, such as an empty one, two elements, or a non-object element, ends
            // in this error.
            throw new JSONException(errorMsg);
        }

        // Saved so that each field, and the exit path, can reset the parser to the enclosing
        // object's context.
        ParseContext context = parser.getContext();
        int i = 0;
        try {
            // The counter i counts the fields read; only the first field skips the context reset
            // below.
            for (; ; ++i) {
                parser.lexer.skipWhitespace();
                char ch = parser.lexer.getCurrent();

                // With this feature on, runs of stray commas such as {,,"a":1} are skipped before
                // the key is read.
                if (parser.lexer.isEnabled(Feature.AllowArbitraryCommas)) {
                    while (ch == ',') {
                        parser.lexer.next();
                        parser.lexer.skipWhitespace();
                        ch = parser.lexer.getCurrent();
                    }
                }

                String key;
                if (ch == '"') {
                    key = parser.lexer.scanSymbol(parser.symbolTable, '"');

                    parser.lexer.skipWhitespace();
                    ch = parser.lexer.getCurrent();

                    if (ch != ':') {
                        throw new JSONException("expect ':' at " + parser.lexer.pos());
                    }
                } else if (ch == '}') {
                    parser.lexer.next();
                    ((JSONLexerBase) parser.lexer).matchStat = 0;
                    parser.lexer.nextToken(JSONToken.COMMA);
                    return (T) object;
                } else if (ch == '\'') {
                    if (!parser.lexer.isEnabled(Feature.AllowSingleQuotes)) {
                        throw new JSONException("syntax error");
                    }

                    key = parser.lexer.scanSymbol(parser.symbolTable, '\'');
                    parser.lexer.skipWhitespace();
                    ch = parser.lexer.getCurrent();
                    if (ch != ':') {
                        throw new JSONException("expect ':' at " + parser.lexer.pos());
                    }
                } else {
                    if (!parser.lexer.isEnabled(Feature.AllowUnQuotedFieldNames)) {
                        throw new JSONException("syntax error");
                    }

                    // Unquoted names are read only when the feature allows them, as in {a:1}.
                    key = parser.lexer.scanSymbolUnQuoted(parser.symbolTable);
                    parser.lexer.skipWhitespace();
                    ch = parser.lexer.getCurrent();
                    if (ch != ':') {
                        throw new JSONException("expect ':' at " + parser.lexer.pos() + ", actual " + ch);
                    }
                }

                // Consumes the colon so the lexer sits on the first character of the value.
                parser.lexer.next();
                parser.lexer.skipWhitespace();

                ch = parser.lexer.getCurrent();
                ((JSONLexerBase) parser.lexer).matchStat = 0;
                Object value = null;
                // 遇到类型键时按其指定的类型反序列化
                if (key == JSON.DEFAULT_TYPE_KEY
                        && !parser.lexer.isEnabled(Feature.DisableSpecialKeyDetect)) {
                    // The type name is read as a double-quoted string, and checkAutoType resolves
                    // it to a class.
                    String typeName = parser.lexer.scanSymbol(parser.symbolTable, '"');
                    Class<?> clazz = parser.getConfig().checkAutoType(typeName, null);

                    ObjectDeserializer typeObjDeser = null;
                    if (clazz == null) {
                        throw new JSONException("type not match, " + typeName);
                    }
                    // For a Map type, the type key is dropped and parsing continues into the same
                    // bean. A closing brace right after it returns the bean as is.
                    if (Map.class.isAssignableFrom(clazz)) {
                        parser.lexer.nextToken(JSONToken.COMMA);
                        if (parser.lexer.token() == JSONToken.RBRACE) {
                            parser.lexer.nextToken(JSONToken.COMMA);
                            return (T) object;
                        }
                        continue;
                    } else {
                        // A named type must be the bean class or one of its subtypes; any other
                        // class is rejected.
                        if (!beanClass.isAssignableFrom(clazz)) {
                            throw new JSONException("type not match, " + typeName + " -> " + beanClass.getName());
                        }
                        typeObjDeser = parser.getConfig().getDeserializer(clazz);
                    }

                    // The lexer moves past the type name, and the TypeNameRedirect status tells
                    // the parser that the type was already read.
                    parser.lexer.nextToken(JSONToken.COMMA);
                    parser.setResolveStatus(DefaultJSONParser.TypeNameRedirect);

                    // The context is popped unless fieldName is an Integer, which is how an array
                    // element is identified.
                    if (context != null && !(fieldName instanceof Integer)) {
                        parser.popContext();
                    }

                    // The delegate's result replaces the bean, and the loop ends at once without
                    // reading further fields here.
                    object = typeObjDeser.deserialze(parser, clazz, fieldName);
                    break;
                }
                // Reads the value's first token so the null check and parseObject below see it.
                parser.lexer.nextToken();
                if (i != 0) {
                    parser.setContext(context);
                }

                // The bean decides the value type per key. For {"a":1,"b":null}, "a" is parsed as
                // getType("a") and applied, then "b" meets the NULL token and apply("b", null)
                // runs. The closing brace then ends the loop.
                Type fieldType = javaBean.getType(key);
                // On a null literal the value is skipped and stays null, but it is still passed to
                // setValue.
                if (parser.lexer.token() == JSONToken.NULL) {
                    parser.lexer.nextToken();
                } else {
                    value = parser.parseObject(fieldType, key);
                }

                javaBean.apply(key, value);
                // Records the value under its key in a child context, and the next line resets the
                // parser to the object's own context.
                parser.setContext(context, value, key);

                parser.setContext(context);

                int tok = parser.lexer.token();
                // The end of input and a closing bracket stop the loop without being consumed. A
                // closing brace is consumed first.
                if (tok == JSONToken.EOF || tok == JSONToken.RBRACKET) {
                    break;
                }

                if (tok == JSONToken.RBRACE) {
                    parser.lexer.nextToken();
                    break;
                }
            }
        } finally {
            parser.setContext(context);
        }

        return (T) object;
    }

    /**
     * The opening brace is the token this deserializer expects at the start of its input.
     */
    @Override
    public int getFastMatchToken() {
        return JSONToken.LBRACE;
    }
}
