/*
 * Checks strings against password-strength rules. The checks cover which character classes appear,
 * whether all characters belong to one class, how many distinct characters there are, and whether
 * runs of equal, rising or falling characters occur. The run checks share two private scanners
 * that take an ESCharacterComparator, and the public methods differ only in the comparator they
 * pass. Character classes are ASCII only, and comparisons use UTF-16 char values.
 */
package com.mividex.util;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtil
{
    interface ESCharacterComparator
    {
        /**
         * Returns true when nextCharacter may follow preCharacter within a run.
         */
        boolean compare(char preCharacter, char nextCharacter);
    }

    private static boolean contains(String string, String pattern)
    {
        if (string == null)
        {
            return false;
        }

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(string);
        // find succeeds on any single matching character, so the "+" in the callers' patterns does
        // not change the result; null gives false.
        return m.find();
    }

    public static boolean containsDigits(String string)
    {
        return contains(string, "\\d+");
    }

    public static boolean containsLetters(String string)
    {
        return contains(string, "[a-zA-Z]+");
    }

    public static boolean containsLowerCase(String string)
    {
        return contains(string, "[a-z]+");
    }

    public static boolean containsSpecialCharacters(String string)
    {
        // Anything other than ASCII letters, digits and whitespace counts as special, including
        // non-ASCII letters such as "é".
        return contains(string, "[^a-z0-9A-Z\\s]+");
    }

    public static boolean containsUpperCase(String string)
    {
        return contains(string, "[A-Z]+");
    }

    public static int differentCharactersCount(String str)
    {
        if (str == null)
        {
            return 0;
        }

        // Counts distinct char values, so "aAb" gives 3 and an empty string gives 0.
        HashSet<Character> hashSet = new HashSet<>(str.length());

        for (int i = 0; i < str.length(); i++)
        {
            hashSet.add(str.charAt(i));
        }

        return hashSet.size();
    }

    public static boolean isAllDigits(String string)
    {
        if (string == null)
        {
            return false;
        }

        // An empty string fails every isAll check because each pattern needs at least one
        // character.
        return Pattern.matches("^\\d+$", string);
    }

    public static boolean isAllLetters(String string)
    {
        if (string == null)
        {
            return false;
        }

        return Pattern.matches("^[a-zA-Z]+$", string);
    }

    public static boolean isAllLowerCase(String string)
    {
        if (string == null)
        {
            return false;
        }

        return Pattern.matches("^[a-z]+$", string);
    }

    public static boolean isAllSpecialCharacters(String string)
    {
        if (string == null)
        {
            return false;
        }

        return Pattern.matches("^[^a-z0-9A-Z\\s]+$", string);
    }

    public static boolean isAllUpperCase(String string)
    {
        if (string == null)
        {
            return false;
        }

        return Pattern.matches("^[A-Z]+$", string);
    }

    public static boolean isPartiallyDecreasing(String string, int length)
    {
        return isPartiallyTransitional(string, length, new ESCharacterComparator()
        {
            @Override
            public boolean compare(char preCharacter, char nextCharacter)
            {
                // True when the next character is one code lower, e.g. 'c' followed by 'b'.
                return preCharacter == (char) (nextCharacter + 1);
            }
        });
    }

    public static boolean isPartiallyEquals(String string, int length)
    {
        return isPartiallyTransitional(string, length, new ESCharacterComparator()
        {
            @Override
            public boolean compare(char preCharacter, char nextCharacter)
            {
                return preCharacter == nextCharacter;
            }
        });
    }

    public static boolean isPartiallyIncreasing(String string, int length)
    {
        return isPartiallyTransitional(string, length, new ESCharacterComparator()
        {
            @Override
            public boolean compare(char preCharacter, char nextCharacter)
            {
                // True when the next character is one code higher, e.g. '1' followed by '2'.
                return preCharacter == (char) (nextCharacter - 1);
            }
        });
    }

    private static boolean isPartiallyTransitional(String string, int length, ESCharacterComparator characterComparator)
    {
        // length must be at least 2 for a match; with 0 or 1 the inner loop never runs and the
        // result is false.
        if (string == null || length > string.length() || string.length() < 2)
        {
            return false;
        }

        int count = 0;
        int criterion = length - 1;

        // Each start index i tests a window of length characters, and count tracks how many
        // adjacent pairs in it pass the comparator. For "a123x" with length 3 and the increasing
        // rule, i=1 passes '1'→'2' and '2'→'3', so count reaches 2 and the method returns true.
        for (int i = 0; i < string.length() - length + 1; i++)
        {
            for (int j = 0; j < criterion; j++)
            {
                if (!characterComparator.compare(string.charAt(i + j), string.charAt(i + j + 1)))
                {
                    break;
                }

                count++;

                if (count >= criterion)
                {
                    return true;
                }
            }

            count = 0;
        }

        return false;
    }

    /**
     * True when count characters starting at offset all equal the first one; a count of 1 or less
     * is always true.
     */
    private static boolean isStringEquals(String string, int offset, int count)
    {
        char firstCharacter = string.charAt(offset);
        int continuousCount = 1;

        for (int i = 1; i < count; i++)
        {
            if (firstCharacter != string.charAt(i + offset))
            {
                break;
            }

            continuousCount++;
        }

        if (continuousCount >= count)
        {
            return true;
        }

        return false;
    }

    public static int partiallySequenceDecreasingCount(String string, int length)
    {
        return partiallySequenceTransitionalCount(string, length, new ESCharacterComparator()
        {
            @Override
            public boolean compare(char preCharacter, char nextCharacter)
            {
                return preCharacter == (char) (nextCharacter + 1);
            }
        });
    }

    public static int partiallySequenceIncreasingCount(String string, int length)
    {
        return partiallySequenceTransitionalCount(string, length, new ESCharacterComparator()
        {
            @Override
            public boolean compare(char preCharacter, char nextCharacter)
            {
                return (char) (preCharacter + 1) == nextCharacter;
            }
        });
    }

    private static int partiallySequenceTransitionalCount(String string, int length, ESCharacterComparator characterComparator)
    {
        if(string == null || length > string.length() || string.length() <= 0)
        {
            return 0;
        }

        int sequenceCount = 0, count = 0;
        // Number of start indexes at which a full block of length characters still fits.
        int criterion = string.length() - length + 1;

        for (int i = 0; i < criterion; i++)
        {
            if (isStringEquals(string, i, length)) {
                // From a uniform block at i, steps one block at a time and counts each following
                // uniform block whose character passes the comparator against the previous block.
                // For "aabbcc" with length 2 and the increasing rule, i=0 counts "bb" and "cc", so
                // count is 2.
                for (int j = i + length; j < criterion; j += length) {
                    if (!isStringEquals(string, j, length)
                            || !characterComparator.compare(string.charAt(j - length), string.charAt(j))) {
                        break;
                    }

                    count++;
                }
            }

            if(count > sequenceCount)
            {
                sequenceCount = count;
            }

            count = 0;
        }

        // Adds one for the first block, so "aabbcc" gives 3; a string with no qualifying follow-on
        // block gives 0, not 1.
        if (sequenceCount > 0) {
            sequenceCount++;
        }

        return sequenceCount;
    }
}
