package com.gh.accelerator.core;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Builds a new beanClass instance from a JSON object, field by field, using the bean's own
 * getFieldType and setValue. A type key in the input can hand the rest of the object to another
 * deserializer.
 */
public class JavaBeanDeserializer implements JsonDeserializer {
    public final Class<JavaBean> beanClass;

    public JavaBeanDeserializer(Class<JavaBean> beanClass) {
        this.beanClass = beanClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialize(JsonParser parser, Type type, Object fieldName) {
        JavaBean javaBean = null;
        try {
            // This needs an accessible no-arg constructor. Any failure here becomes a
            // JsonException.
            javaBean = beanClass.newInstance();
        } catch (Exception e) {
            throw new JsonException("craete instance error");
        }
        // The result is the bean unless a type key hands off, in which case that deserializer's
        // result replaces it.
        Object object = javaBean;
        // 不以 { 开头时，尝试按只含一个对象的数组解析
        if (((JsonLexerBase) parser.lexer).token != 12) {
            // The message is built before parseArray, so it reports the token and location where
            // the '{' was expected.
            String errorMsg = "syntax error, expect {, actual " + ((JsonLexerBase) parser.lexer).tokenName();
            if (fieldName instanceof String) {
                errorMsg += ", fieldName " + fieldName;
            }

            errorMsg += ", " + parser.lexer.location();

            JsonArray jsonArray = new JsonArray();
            parser.parseArray(jsonArray, fieldName);

            // Only a one-element array holding a JsonObject is accepted, and that JsonObject
            // itself is returned, not the bean.
            if (jsonArray.size() == 1) {
                Object value = jsonArray.get(0);
                if (value instanceof JsonObject) {
                    return (T) value;
                }
            }

            throw new JsonException(errorMsg);
        }

        // The parent context is kept so each field can be reset to it and so the finally block can
        // restore it.
        ParseContext context = parser.context;
        int i = 0;
        try {
            for (; ; ++i) {
                ((JsonLexerBase) parser.lexer).skipWhitespace();
                char ch = ((JsonLexerBase) parser.lexer).ch;

                // With AllowArbitraryCommas, any run of commas before a key is skipped, e.g.
                // {,,"a":1}.
                if (((JsonLexerBase) parser.lexer).isEnabled(Feature.AllowArbitraryCommas)) {
                    while (ch == ',') {
                        parser.lexer.next();
                        ((JsonLexerBase) parser.lexer).skipWhitespace();
                        ch = ((JsonLexerBase) parser.lexer).ch;
                    }
                }

                String key;
                // Double-quoted keys are always allowed. Single-quoted and unquoted keys each need
                // their feature. Every key must be followed by ':'.
                if (ch == '"') {
                    key = ((JsonLexerBase) parser.lexer).scanString(parser.buffer, '"');

                    ((JsonLexerBase) parser.lexer).skipWhitespace();
                    ch = ((JsonLexerBase) parser.lexer).ch;

                    if (ch != ':') {
                        throw new JsonException("expect ':' at " + ((JsonLexerBase) parser.lexer).pos);
                    }
                } else if (ch == '}') {
                    // A closing brace where a key was expected ends the object, which covers {}
                    // and a trailing comma.
                    parser.lexer.next();
                    ((JsonLexerBase) parser.lexer).matchStat = 0;
                    ((JsonLexerBase) parser.lexer).nextToken(16);
                    return (T) object;
                } else if (ch == '\'') {
                    if (!((JsonLexerBase) parser.lexer).isEnabled(Feature.AllowSingleQuotes)) {
                        throw new JsonException("syntax error");
                    }

                    key = ((JsonLexerBase) parser.lexer).scanString(parser.buffer, '\'');
                    ((JsonLexerBase) parser.lexer).skipWhitespace();
                    ch = ((JsonLexerBase) parser.lexer).ch;
                    if (ch != ':') {
                        throw new JsonException("expect ':' at " + ((JsonLexerBase) parser.lexer).pos);
                    }
                } else {
                    if (!((JsonLexerBase) parser.lexer).isEnabled(Feature.AllowUnQuotedFieldNames)) {
                        throw new JsonException("syntax error");
                    }

                    key = ((JsonLexerBase) parser.lexer).scanFieldName(parser.buffer);
                    ((JsonLexerBase) parser.lexer).skipWhitespace();
                    ch = ((JsonLexerBase) parser.lexer).ch;
                    if (ch != ':') {
                        throw new JsonException("expect ':' at " + ((JsonLexerBase) parser.lexer).pos + ", actual " + ch);
                    }
                }

                // Steps past ':' to the start of the value.
                parser.lexer.next();
                ((JsonLexerBase) parser.lexer).skipWhitespace();

                ch = ((JsonLexerBase) parser.lexer).ch;
                ((JsonLexerBase) parser.lexer).matchStat = 0;
                Object value = null;
                // 遇到类型键时按其指定的类型反序列化
                if (key == Json.typeKey
                        && !((JsonLexerBase) parser.lexer).isEnabled(Feature.DisableSpecialKeyDetect)) {
                    // The type key is matched by reference, not equals. Its value is read as a
                    // double-quoted string and resolved through the config; an unknown name
                    // throws.
                    String typeName = ((JsonLexerBase) parser.lexer).scanString(parser.buffer, '"');
                    Class<?> clazz = parser.config.loadClass(typeName, (Class<?>) null);

                    JsonDeserializer typeObjDeser = null;
                    if (clazz == null) {
                        throw new JsonException("type not match, " + typeName);
                    }
                    // For a Map type, the type key is dropped and parsing continues into the same
                    // bean. Token 13 right after it returns the bean as is.
                    if (Map.class.isAssignableFrom(clazz)) {
                        ((JsonLexerBase) parser.lexer).nextToken(16);
                        if (((JsonLexerBase) parser.lexer).token == 13) {
                            ((JsonLexerBase) parser.lexer).nextToken(16);
                            return (T) object;
                        }
                        continue;
                    } else {
                        // Any other type must be beanClass or a subclass. The rest of the object
                        // is read by that class's deserializer.
                        if (!beanClass.isAssignableFrom(clazz)) {
                            throw new JsonException("type not match, " + typeName + " -> " + beanClass.getName());
                        }
                        typeObjDeser = parser.config.getDeserializer((Type) clazz);
                    }

                    ((JsonLexerBase) parser.lexer).nextToken(16);
                    parser.state = 2;

                    // The context is popped only when one exists and fieldName is not an Integer.
                    if (context != null && !(fieldName instanceof Integer)) {
                        parser.popContext();
                    }

                    object = (Map<?, ?>) typeObjDeser.deserialize(parser, clazz, fieldName);
                    break;
                }
                ((JsonLexerBase) parser.lexer).nextToken();
                // From the second field on, the context is reset to the parent before the value is
                // parsed.
                if (i != 0) {
                    parser.setContext(context);
                }

                Type fieldType = javaBean.getFieldType(key);
                // On token 8 the value is skipped and stays null, but it is still passed to
                // setValue.
                if (((JsonLexerBase) parser.lexer).token == 8) {
                    ((JsonLexerBase) parser.lexer).nextToken();
                } else {
                    value = parser.parseType(fieldType, (Object) key);
                }

                javaBean.setValue(key, value);
                // Registers this value's context, then restores the parent so the next field is a
                // sibling.
                parser.setContext(context, value, key);

                parser.setContext(context);

                int tok = ((JsonLexerBase) parser.lexer).token;
                // Tokens 20 and 15 stop the loop without being consumed. Token 13 is consumed
                // first.
                if (tok == 20 || tok == 15) {
                    break;
                }

                if (tok == 13) {
                    ((JsonLexerBase) parser.lexer).nextToken();
                    break;
                }
            }
        } finally {
            // Restores the parent context even when a field throws.
            parser.setContext(context);
        }

        return (T) object;
    }

    @Override
    public int getFastMatchToken() {
        return 12;
    }
}
