/*
 * Recursive-descent parser that pulls tokens from the Lexer one at a time and builds a tree of
 * BinaryNode and LeafNode. parseOr takes logical operators, parseAnd takes comparisons, and
 * parsePrimary takes operands or parenthesised groups. currentToken is the only state and holds
 * one token of lookahead.
 */
package ru.pelraro.logic.markdown.expression

/**
 * Expression → Comparison (("&&" | "||") Comparison)*
 * Comparison → Operand (("==" | "!=" | ">" | "<" | ">=" | "<=" | "~") Operand)*
 * Operand → VARIABLE | NUMBER | STRING | BOOLEAN | "(" Expression ")"
 */
internal class ExpressionParser(private val lexer: Lexer) {
    /**
     * Read in the constructor, so a lexing error in the first token throws when the parser is
     * created.
     */
    private var currentToken: Token = lexer.nextToken()

    fun parse(): Node {
        return parseOr()
    }

    private fun parseOr(): Node {
        var node = parseAnd()
        // Both && and || are LogicalOperator, so they share one precedence and group left to
        // right: a || b && c becomes (a || b) && c.
        while (currentToken is LogicalOperator) {
            val operator = currentToken
            consume(currentToken)
            val binaryNode = BinaryNode(node, parseAnd(), operator)
            node = binaryNode
        }
        return node
    }

    private fun parseAnd(): Node {
        var node: Node = parsePrimary()
        while (currentToken is ComparisonOperator) {
            val operator = currentToken
            consume(currentToken)
            val binaryNode = BinaryNode(node, parsePrimary(), operator)
            node = binaryNode
        }
        return node
    }

    private fun parsePrimary(): Node {
        return when (currentToken) {
            is LiteralToken -> {
                val node = LeafNode(currentToken)
                consume(currentToken)
                node
            }

            is Token.OpenParenToken -> {
                consume(Token.OpenParenToken())
                val node = parseOr()
                // A missing ) makes consume fail through require.
                consume(Token.CloseParenToken())
                node
            }

            else -> {
                error("wrong type $currentToken")
            }
        }
    }

    private fun consume(token: Token) {
        // Only the token class is compared, so a newly built instance can stand for the expected
        // kind.
        require(currentToken::class == token::class) { "wrong token ${token::class}" }
        currentToken = lexer.nextToken()
    }
}
