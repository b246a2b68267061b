package com.gh.accelerator.core;

import java.lang.reflect.Type;

/**
 * Parses a JSONP call such as cb(1,{"a":2}); into a JsonpArray whose function is "cb" and whose
 * values are [1, {"a":2}].
 */
public class JsonpDeserializer implements JsonDeserializer {

    @Override
    public int getFastMatchToken() {
        return 0;
    }

    @Override
    public <T> T deserialize(JsonParser parser, Type type, Object fieldName) {
        final JsonLexer lexer = (JsonLexer) parser.lexer;

        String function = lexer.readString(parser.fieldName);
        lexer.nextToken();

        int token = lexer.token;
        // Only one dotted segment is accepted. "obj.fn(...)" gives the function "obj.fn".
        if (token == JSONToken.DOT) {
            String method = lexer.readString(parser.fieldName);
            function = Strings.concat(function, ".") + method;

            lexer.nextToken();
            token = lexer.token;
        }

        final JsonpArray jsonpObject = new JsonpArray(function);

        if (token != JSONToken.LPAREN) {
            throw new JsonException("illegal jsonp : " + lexer.info());
        }

        // Each comma-separated argument is parsed in order. The loop stops at the first token
        // after a value that is not a comma.
        do {
            lexer.nextToken();
            Object value = parser.parseValue();
            jsonpObject.values.add(value);
            token = lexer.token;
        } while (token == JSONToken.COMMA);

        if (token != JSONToken.RPAREN) {
            throw new JsonException("illegal jsonp : " + lexer.info());
        }

        lexer.nextToken();

        // The trailing semicolon is optional and is consumed when present.
        if (lexer.token == JSONToken.SEMI) {
            lexer.nextToken();
        }

        return (T) jsonpObject;
    }
}
