/*
 * Splits an expression string into Tokens on demand, one per nextToken call, with the parser
 * driving the calls. The state is the position index and the character at it, which is null past
 * the end. advance always moves both together.
 */
package ru.pelraro.logic.markdown.expression

import ru.pelraro.logic.markdown.variable.VariableFormatException

internal class Lexer(private val source: String) {
    /**
     * Starts before the first character, so the init block's advance(1) lands on index 0, or on
     * null when the source is empty.
     */
    private var position = -1
    private var current: Char? = null

    init {
        advance(1)
    }

    fun nextToken(): Token {
        while (current != null && current!!.isWhitespace()) {
            advance(1)
        }
        // Past the end, each call returns a new EndToken, because advance keeps current null.
        if (current == null) {
            return Token.EndToken()
        }
        return when {
            current == '$' -> {
                // Skips the dollar sign and the next character without checking that it is {, then
                // collects up to the closing brace. For example, ${count} yields a VariableToken
                // with text count.
                advance(2)
                val str = buildString {
                    while (current != null) {
                        if (current == '}') {
                            break
                        }
                        append(current)
                        advance(1)
                    }
                }
                if (current != null && current == '}') {
                    advance(1)
                    Token.VariableToken().apply { text = str }
                } else {
                    throw VariableFormatException("Except '}' at pos $position")
                }
            }
            current == '\'' -> {
                // Quoted strings have no escapes and end at the next single quote, so 'a b' gives
                // the text a b. Without a closing quote, the rest of the source becomes the text.
                advance(1)
                val str = buildString {
                    while (current != null) {
                        if (current == '\'') {
                            break
                        }
                        append(current)
                        advance(1)
                    }
                }
                advance(1)
                Token.StringToken().apply { text = str }
            }
            current!!.isLetter() -> {
                val str = buildString {
                    while (current != null) {
                        if (!current!!.isLetter()) {
                            break
                        }
                        append(current)
                        advance(1)
                    }
                }
                // Letter runs other than true and false are rejected. The reported position is
                // where the word began, since position now sits just past it.
                if (str in listOf("true", "false")) {
                    Token.BoolToken().apply { text = str }
                } else {
                    throw VariableFormatException("Unknown keyword $str at pos ${position - str.length}")
                }
            }
            current!!.isDigit() -> {
                var number = 0
                while (current != null) {
                    if (!current!!.isDigit()) {
                        break
                    }
                    // Digits accumulate into an Int, so 042 yields the text 42 and leading zeros
                    // are lost. A minus sign is not lexed and reaches the illegal-character
                    // branch.
                    number = number * 10 + (current!! - '0')
                    advance(1)
                }
                Token.NumberToken().apply { text = number.toString() }
            }
            current == '>' -> {
                if (peekNext() == '=') {
                    advance(2)
                    Token.GreaterEqualToken()
                } else {
                    advance(1)
                    Token.GreaterToken()
                }
            }
            current == '<' -> {
                if (peekNext() == '=') {
                    advance(2)
                    Token.LessEqualToken()
                } else {
                    advance(1)
                    Token.LessToken()
                }
            }
            // A single =, !, & or | has no branch of its own and ends in the illegal-character
            // error.
            current == '=' && peekNext() == '=' -> {
                advance(2)
                Token.EqualToken()
            }
            current == '!' && peekNext() == '=' -> {
                advance(2)
                Token.NotEqualToken()
            }
            current == '&' && peekNext() == '&' -> {
                advance(2)
                Token.AndToken()
            }
            current == '|' && peekNext() == '|' -> {
                advance(2)
                Token.OrToken()
            }
            current == '(' -> {
                advance(1)
                Token.OpenParenToken()
            }
            current == ')' -> {
                advance(1)
                Token.CloseParenToken()
            }
            current == '~' -> {
                // A tilde becomes a MatchToken, whose text is match.
                advance(1)
                Token.MatchToken()
            }
            else -> throw VariableFormatException("Illegal character $current at pos $position")
        }
    }

    private fun advance(count: Int) {
        position += count
        current = if (position >= source.length) null else source[position]
    }

    /**
     * Looks one character past current, which separates two-character operators such as >= from >.
     */
    private fun peekNext(): Char {
        return source[position + 1]
    }
}
