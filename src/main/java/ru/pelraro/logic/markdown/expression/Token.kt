/*
 * Token kinds that the Lexer emits and that the parser and evaluators consume. They are grouped by
 * the marker interfaces LiteralToken, ComparisonOperator and LogicalOperator. Literal tokens start
 * with empty text that the Lexer fills in. Operator tokens carry fixed text that BooleanEvaluator
 * passes to ConditionResolver.check as the clause.
 */
package ru.pelraro.logic.markdown.expression

internal sealed class Token(var text: String) {
    class VariableToken : Token(""), LiteralToken
    class BoolToken : Token(""), LiteralToken
    class StringToken : Token(""), LiteralToken
    class NumberToken : Token(""), LiteralToken

    class EqualToken : Token("=="), ComparisonOperator
    class NotEqualToken : Token("!="), ComparisonOperator
    class GreaterToken : Token(">"), ComparisonOperator
    class LessToken : Token("<"), ComparisonOperator
    class GreaterEqualToken : Token(">="), ComparisonOperator
    class LessEqualToken : Token("<="), ComparisonOperator
    class MatchToken : Token("match"), ComparisonOperator

    class AndToken : Token("&&"), LogicalOperator
    class OrToken : Token("||"), LogicalOperator

    class OpenParenToken : Token("(")
    class CloseParenToken : Token(")")

    class EndToken : Token("")
}
