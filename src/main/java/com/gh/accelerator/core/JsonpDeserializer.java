/*
 * Reads a JSONP call from a fastjson lexer and returns it as a JSONPObject. The call is a function
 * name, optionally with one dotted member, then a parenthesized, comma-separated list of values.
 * Each value is parsed with the parser's normal rules and appended in order, and a trailing
 * semicolon is consumed.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONPObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

/**
 * Parses a JSONP call such as cb(1,{"a":2}); into a JSONPObject whose function is "cb" and whose
 * values are [1, {"a":2}].
 */
public class JsonpDeserializer implements ObjectDeserializer {

    @Override
    public int getFastMatchToken() {
        return 0;
    }

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        final JSONLexer lexer = parser.lexer;

        String function = lexer.scanSymbolUnQuoted(parser.symbolTable);
        lexer.nextToken();

        int token = lexer.token();
        // Only one dot is joined, so a.b works; with a.b.c the token after b is another DOT, which
        // fails the LPAREN check and throws.
        if (token == JSONToken.DOT) {
            String method = lexer.scanSymbolUnQuoted(parser.symbolTable);
            function = function + "." + method;

            lexer.nextToken();
            token = lexer.token();
        }

        final JSONPObject jsonpObject = new JSONPObject(function);

        if (token != JSONToken.LPAREN) {
            throw new JSONException("illegal jsonp : " + lexer.info());
        }

        // Each pass first steps past the LPAREN or COMMA and then parses one value, so values are
        // added in source order.
        do {
            lexer.nextToken();
            Object value = parser.parse();
            jsonpObject.addParameter(value);
            token = lexer.token();
        } while (token == JSONToken.COMMA);

        if (token != JSONToken.RPAREN) {
            throw new JSONException("illegal jsonp : " + lexer.info());
        }

        lexer.nextToken();

        // The semicolon is optional; it is skipped only when present.
        if (lexer.token() == JSONToken.SEMI) {
            lexer.nextToken();
        }

        return (T) jsonpObject;
    }
}
