package org.da.expressionj.expr.parser;

/**
 * Stand-in for the expressionj library (no registry serves it): the text given to
 * EquationParser.parse is not an expression it can read.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
