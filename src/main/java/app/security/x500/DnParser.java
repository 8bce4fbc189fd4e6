/*
 * Extracts every value of one attribute type from a certificate subject or issuer name, working on
 * its RFC 2253 string form. findValues drives a hand-written cursor parser: readAttributeType
 * reads each type, then a reader picked by the value's first character (quoted, hex, empty or
 * plain) reads the value, and the escape and hex helpers decode backslash sequences. All readers
 * share the pos, mark and end cursors and rewrite the chars array in place, so findValues resets
 * them and takes a fresh copy of the name before each parse. Malformed input raises
 * IllegalStateException.
 */
package app.security.x500;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class DnParser {
    public final String dn;
    /**
     * Working copy of dn; unescaped values are written back over it, so it is rebuilt on every
     * findValues call.
     */
    public char[] chars;
    public int pos;
    public int mark;
    /**
     * Exclusive end of the current token; in readValue and readQuotedString it is also the write
     * cursor for decoded characters, which stays at or behind pos because an escape consumes at
     * least two characters and writes one.
     */
    public int end;
    /**
     * Value of end before the latest run of spaces in readValue, used to drop spaces that finish a
     * value.
     */
    public int trailingSpace;
    public final int length;

    public DnParser(X500Principal principal) {
        this.dn = principal.getName("RFC2253");
        this.length = this.dn.length();
    }

    /**
     * Returns the values of attributeType, matched case-insensitively, in the order they appear:
     * "CN=a,O=x,CN=b" with "cn" gives [a, b]. An immutable empty list comes back when nothing
     * matches or the name holds only spaces; an ArrayList is made only on the first match.
     */
    public List<String> findValues(String attributeType) {
        this.pos = 0;
        this.mark = 0;
        this.end = 0;
        this.trailingSpace = 0;
        // Fresh copy, since an earlier call may have overwritten the array while unescaping.
        this.chars = this.dn.toCharArray();
        List<String> result = Collections.emptyList();
        String readAttributeType = this.readAttributeType();
        if (readAttributeType == null) {
            return result;
        }
        while(true) {
            while(this.pos < this.length) {
                char c = this.chars[this.pos];
                String value;
                // The value's first character picks its reader; a separator right after '=' means
                // an empty value.
                switch (c) {
                    case '"':
                        value = this.readQuotedString();
                        break;
                    case '#':
                        value = this.readHexString();
                        break;
                    case '+':
                    case ',':
                    case ';':
                        value = "";
                        break;
                    default:
                        value = this.readValue();
                }

                if (attributeType.equalsIgnoreCase(readAttributeType)) {
                    if (result.isEmpty()) {
                        result = new ArrayList<>();
                    }

                    result.add(value);
                }

                if (this.pos >= this.length) {
                    break;
                }

                // Readers stop on a separator without consuming it, so anything else here means
                // the value was followed by stray text.
                c = this.chars[this.pos];
                if (c != ',' && c != ';' && c != '+') {
                    throw new IllegalStateException("Malformed DN: " + this.dn);
                }

                ++this.pos;
                // RDN parts joined by '+' are handled like separate RDNs. A separator with nothing
                // after it, as in a trailing comma, is malformed.
                readAttributeType = this.readAttributeType();
                if (readAttributeType == null) {
                    throw new IllegalStateException("Malformed DN: " + this.dn);
                }
            }

            return result;
        }
    }

    /**
     * Skips leading spaces and returns the type before '=', leaving pos on the first non-space
     * character of the value; returns null only when nothing but spaces remains. Spaces around '='
     * are allowed, and reaching the end before '=' throws.
     */
    public final String readAttributeType() {
        while(this.pos < this.length && this.chars[this.pos] == ' ') {
            ++this.pos;
        }

        if (this.pos == this.length) {
            return null;
        } else {
            this.mark = this.pos;
            ++this.pos;

            while(this.pos < this.length) {
                char c = this.chars[this.pos];
                if (c == '=' || c == ' ') {
                    break;
                }

                ++this.pos;
            }

            if (this.pos >= this.length) {
                throw new IllegalStateException("Unexpected end of DN: " + this.dn);
            }

            this.end = this.pos;
            if (this.chars[this.pos] == ' ') {
                while(this.pos < this.length && this.chars[this.pos] == ' ') {
                    ++this.pos;
                }

                if (this.chars[this.pos] != '=' || this.pos == this.length) {
                    throw new IllegalStateException("Unexpected end of DN: " + this.dn);
                }
            }

            ++this.pos;

            while(this.pos < this.length && this.chars[this.pos] == ' ') {
                ++this.pos;
            }

            if (this.end - this.mark > 4 && this.chars[this.mark + 3] == '.') {
                // strip an "OID." prefix
                char c = this.chars[this.mark];
                if (c == 'O' || c == 'o') {
                    c = this.chars[this.mark + 1];
                    if (c == 'I' || c == 'i') {
                        c = this.chars[this.mark + 2];
                        if (c == 'D' || c == 'd') {
                            this.mark += 4;
                        }
                    }
                }
            }

            return new String(this.chars, this.mark, this.end - this.mark);
        }
    }

    /**
     * Reads an unquoted value up to a separator or the end, decoding escapes in place and leaving
     * pos on the separator. Inner spaces are kept and spaces ending the value are dropped, so "a b
     * ," yields "a b".
     */
    public final String readValue() {
        this.end = this.mark = this.pos;

        char c;
        while(true) {
            while(this.pos < this.length) {
                c = this.chars[this.pos];
                switch (c) {
                    case ' ':
                        this.trailingSpace = this.end;
                        ++this.pos;
                        this.chars[this.end++] = ' ';

                        boolean trailing;
                        for(trailing = true; this.pos < this.length && this.chars[this.pos] == ' '; ++this.pos) {
                            this.chars[this.end++] = ' ';
                        }

                        // The run is trailing when the name ends or a separator follows; otherwise
                        // scanning goes on with the spaces already copied.
                        trailing = this.pos == this.length || (c = this.chars[this.pos]) == ',' || c == '+' || c == ';';
                        if (trailing) {
                            return new String(this.chars, this.mark, this.trailingSpace - this.mark);
                        }
                        break;
                    case '"':
                    case '#':
                    default:
                        this.chars[this.end++] = c;
                        ++this.pos;
                        break;
                    case '+':
                    case ',':
                    case ';':
                        return new String(this.chars, this.mark, this.end - this.mark);
                    case '\\':
                        // readEscapedChar leaves pos on the last character of the escape, so this
                        // increment moves past it.
                        this.chars[this.end++] = this.readEscapedChar();
                        ++this.pos;
                }
            }

            return new String(this.chars, this.mark, this.end - this.mark);
        }
    }

    /**
     * Reads the text between double quotes, unescaping in place, then skips spaces after the
     * closing quote so pos lands on a separator or the end. The quotes are left out of the result;
     * a missing closing quote throws.
     */
    public final String readQuotedString() {
        ++this.pos;
        this.mark = this.pos;

        for(this.end = this.pos; this.pos != this.length; ++this.pos) {
            char c = this.chars[this.pos];
            if (c == '"') {
                ++this.pos;

                while(this.pos < this.length && this.chars[this.pos] == ' ') {
                    ++this.pos;
                }

                return new String(this.chars, this.mark, this.end - this.mark);
            }

            if (c == '\\') {
                this.chars[this.end++] = this.readEscapedChar();
            } else {
                this.chars[this.end++] = c;
            }
        }

        throw new IllegalStateException("Unexpected end of DN: " + this.dn);
    }

    /**
     * Called with pos on the backslash. One of the listed special characters is returned as is,
     * with pos on it; anything else starts a hex escape of one or more UTF-8 bytes, so "\41" gives
     * 'A'. A backslash at the very end throws.
     */
    public final char readEscapedChar() {
        ++this.pos;
        if (this.pos == this.length) {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        } else {
            char c = this.chars[this.pos];
            switch (c) {
                case ' ':
                case '"':
                case '#':
                case '%':
                case '*':
                case '+':
                case ',':
                case ';':
                case '<':
                case '=':
                case '>':
                case '\\':
                case '_':
                    return c;
                default:
                    return this.readHexUtf8Char();
            }
        }
    }

    /**
     * Returns a '#' value as written, '#' included, with A-F lowercased in place: "#0403AB" gives
     * "#0403ab". It stops at a space (skipping any spaces that follow), a separator or the end.
     */
    public final String readHexString() {
        // The '#' plus at least four more characters must remain.
        if (this.pos + 4 >= this.length) {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        } else {
            this.mark = this.pos++;

            scan:
            while(true) {
                if (this.pos == this.length) {
                    this.end = this.pos;
                    break;
                }

                char c = this.chars[this.pos];
                switch (c) {
                    case ' ':
                        this.end = this.pos;
                        ++this.pos;

                        while(this.pos < this.length && this.chars[this.pos] == ' ') {
                            ++this.pos;
                        }
                        break scan;
                    case '+':
                    case ',':
                    case ';':
                        this.end = this.pos;
                        break scan;
                    default:
                        if (c >= 'A' && c <= 'F') {
                            c = (char)(c + 32);
                            this.chars[this.pos] = c;
                        }

                        ++this.pos;
                }
            }

            int byteLen = this.end - this.mark;
            // byteLen counts the '#', so an odd length of at least 5 means an even number of hex
            // digits, at least four; "#0403ab" has byteLen 7 and three pairs.
            if (byteLen >= 5 && (byteLen & 1) != 0) {
                int count = byteLen / 2;
                byte[] hexBytes = new byte[count];
                int j = this.mark + 1;

                // validates the hex digits; the decoded bytes are not used
                for(int i = 0; i < count; ++i) {
                    hexBytes[i] = (byte)this.readHexPair(j);
                    j += 2;
                }

                return new String(this.chars, this.mark, byteLen);
            }

            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        }
    }

    /**
     * Decodes the hex digits at p and p+1, either case, into 0..255 by subtracting the code of
     * '0', of 'a' minus 10 or of 'A' minus 10; "a9" gives 10 << 4 | 9 = 169. A missing second
     * digit or a non-hex character throws.
     */
    public final int readHexPair(int p) {
        int p1 = p + 1;
        if (p1 >= this.length) {
            throw new IllegalStateException("Malformed DN: " + this.dn);
        } else {
            char b1;
            char b2;
            if ((b1 = this.chars[p]) >= '0' && b1 <= '9') {
                b1 -= 48;
            } else if (b1 >= 'a' && b1 <= 'f') {
                b1 = (char)(b1 - 87);
            } else {
                if (b1 < 'A' || b1 > 'F') {
                    throw new IllegalStateException("Malformed DN: " + this.dn);
                }

                b1 = (char)(b1 - 55);
            }

            if ((b2 = this.chars[p1]) >= '0' && b2 <= '9') {
                b2 -= 48;
            } else if (b2 >= 'a' && b2 <= 'f') {
                b2 = (char)(b2 - 87);
            } else {
                if (b2 < 'A' || b2 > 'F') {
                    throw new IllegalStateException("Malformed DN: " + this.dn);
                }

                b2 = (char)(b2 - 55);
            }

            return b1 << 4 | b2;
        }
    }

    /**
     * Decodes a UTF-8 sequence written as backslash-escaped hex pairs, entered with pos on the
     * first digit and left with pos on the last digit of the final pair. Lead bytes 0xC0..0xDF,
     * 0xE0..0xEF and 0xF0..0xF7 take one, two or three continuation pairs, each after a backslash
     * and of the form 10xxxxxx; any other lead byte or a bad continuation gives '?'.
     */
    public final char readHexUtf8Char() {
        int b0 = this.readHexPair(this.pos);
        ++this.pos;
        if (b0 < 128) {
            return (char)b0;
        } else if (b0 >= 192 && b0 <= 247) {
            int mask;
            int count;
            if (b0 <= 223) {
                count = 1;
                mask = 31;
            } else if (b0 <= 239) {
                count = 2;
                mask = 15;
            } else {
                count = 3;
                mask = 7;
            }

            int res = b0 & mask;

            for(int i = 0; i < count; ++i) {
                if (++this.pos == this.length || this.chars[this.pos] != '\\') {
                    return '?';
                }

                ++this.pos;
                b0 = this.readHexPair(this.pos);
                ++this.pos;
                if ((b0 & 192) != 128) {
                    return '?';
                }

                // For "\C3\A9": 0xC3 & 31 = 3, then (3 << 6) + (0xA9 & 63) = 192 + 41 = 233, which
                // is 'é'.
                res = (res << 6) + (b0 & 63);
            }

            return (char)res;
        } else {
            return '?';
        }
    }
}
