package java.lang;

import com.galrara.j2me.CharUtil;

/**
 * CLDC compatible Character class.
 */
public final class Character {

    /**
     * Constructor for the Character object
     *
     * @param aChar  The value for this Character
     */
    public Character(char aChar) {
        iChar = aChar;
    }

    /**
     * The char value of this Character object.
     *
     * @return   the char value
     */
    public char charValue() {
        return iChar;
    }

    /**
     * A hash code for this Character object, equal to the primitive char value
     * represented by this Character object.
     *
     * @return   the value of this Character object
     */
    public int hashCode() {
        return iChar;
    }

    /**
     * Compares this object to the specified object. The result is true if and
     * only the argument is not null and is a Character object that represents
     * the same char value as this object.
     *
     * @param aObj  the object to compare with this object
     * @return      true if the objects are the same, false otherwise
     */
    public boolean equals(Object aObj) {
        if (aObj == null || !(aObj instanceof Character)) {
            return false;
        }
        return iChar == ((Character)aObj).iChar;
    }

    /**
     * Returns a String object representing this Character's value.
     *
     * @return   a String representation of this object
     */
    public String toString() {
        return new String(new char[] {iChar});
    }

    /**
     * Determines if the specified character is a lowercase character.
     *
     * @param c character value to be tested
     * @return true if the character is lowercase letter; false otherwise
     */
    public static boolean isLowerCase(final char c)
    {
        if (c < 'a') {
            return false;
        }
        else if (c <= 'z') {
            return true;
        }
        return CharUtil.INSTANCE.isLowerCase(c);
    }

    /**
     *  Determines if the specified character is an uppercase character.
     *
     * @param c character to be checked
     * @return true if the character is upper case; false otherwise
     */
    public static boolean isUpperCase(final char c)
    {
        if (c < 'A')
            return false;
        else if (c <= 'Z')
            return true;
        return CharUtil.INSTANCE.isUpperCase(c);
    }

    /**
     * Determines if the specified character is a digit
     *
     * @param c character to be checked
     * @return true if the character is a digit; false otherwise
     */
    public static boolean isDigit(final char c)
    {
        if (c < '0')
            return false;
        else if (c <= '9')
            return true;
        return CharUtil.INSTANCE.isDigit(c);
    }

    /**
     * Converts the character argument to lowercase
     *
     * @param c character to be converted
     * @return lowercase version of the character
     */
    public static char toLowerCase(final char c)
    {
        if (c < 'A') {
            return c;
        }
        else if (c <= 'Z')
            return (char) (c + ('a' - 'A'));
        // Characters between 'Z' and 'z' are returned unchanged
        else if (c < 'z') {
            return c;
        }
        return CharUtil.INSTANCE.toLowerCase(c);
    }

    /**
     * Converts the character argument to uppercase
     *
     * @param c character to be converted
     * @return uppercase version of the character
     */
    public static char toUpperCase(final char c)
    {
        if (c < 'a')
            return c;
        else if (c <= 'z')
            return (char) (c - ('a' - 'A'));
        return CharUtil.INSTANCE.toUpperCase(c);
    }

    /**
     * Returns the character of the letter in the specified radix as
     * an integer
     *
     * @param c character to be converted to an integer
     * @param radix radix of the number system of the returned integer
     * @return the integer presentation of the character in the specified radix
     */
    public static int digit(char c, int radix)
    {
        if (radix < MIN_RADIX || radix > MAX_RADIX)
            return -1;

        if (radix == 10 && c >= '0' && c <= '9') {
            return c - '0';
        }
        else if (c >= 'A' && c <= 'Z' && c < 'A' + radix - 10) {
            return c - 'A' + 10;
        }
        else if (c >= 'a' && c <= 'z' && c < 'a' + radix - 10) {
            return c - 'a' + 10;
        }
        else {
            return CharUtil.INSTANCE.digit(c, radix);
        }
    }

    /**
     * The minimum radix available for conversion to and from strings
     */
    public static final int MIN_RADIX = 2;

    /**
     * The maximum radix available for conversion to and from strings
     */
    public static final int MAX_RADIX = 36;

    /**
     * The minimum value of the char data type
     */
    public static final char MIN_VALUE = '\u0000';

    /**
     * The maximum value of the char data type
     */
    public static final char MAX_VALUE = '\uFFFF';

    private char iChar;
}
