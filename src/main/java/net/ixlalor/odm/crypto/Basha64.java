/*
 * Scrambles a text of lowercase letters and digits into a reversible form and restores it. encrypt
 * shifts each letter by an amount tied to its position and upper-cases about a third of the
 * letters at random. It then appends random filler whose length is the text's first digit,
 * prefixes random filler whose length is the last digit of that result, and may add up to two '='
 * signs. decrypt reads those two digits back to strip the filler, lower-cases the body and
 * searches for the shift each letter must undo. generateObscure supplies the filler, and
 * checkLastNumber finds the prefix length in both directions.
 */
package net.ixlalor.odm.crypto;

import java.util.Random;

public class Basha64 {
    private static final String TAG = Basha64.class.getSimpleName();

    /**
     * Indexes 0–25 hold lowercase letters and 26–51 their uppercase forms at the same offset, so
     * adding 26 upper-cases a letter; 52–61 are digits.
     */
    private static final char[] DICT_TEXT = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
    private static final char[] DICT_SYMBOL = "+/".toCharArray();

    /**
     * Returns length random characters, or an empty array when length is zero or negative; the
     * first is always an uppercase letter (seed % 26 + 26), and each later one is '+' when the
     * seed divides by 61, '/' when it divides by 47, and otherwise any dictionary character.
     */
    private static char[] generateObscure(int length) {
        Random ran = new Random(System.currentTimeMillis());
        char[] obs;
        int index = 0;
        int seed;

        if (0 < length) {
            obs = new char[length];

            do {
                seed = ran.nextInt(Integer.MAX_VALUE);

                if (0 == index) {
                    obs[index] = DICT_TEXT[seed % 26 + 26];
                } else if (0 == seed % 61) {
                    obs[index] = DICT_SYMBOL[0];
                } else if (0 == seed % 47) {
                    obs[index] = DICT_SYMBOL[1];
                } else {
                    obs[index] = DICT_TEXT[seed % 62];
                }
            } while (++index < length);
        } else {
            obs = new char[0];
        }

        return obs;
    }

    /**
     * Scans from the end for the last digit and returns its value, or 1 when the text holds no
     * digit; the array must be non-empty.
     */
    private static int checkLastNumber(char[] shaText) {
        int index = shaText.length - 1;
        do {
            if (Character.isDigit(shaText[index])) {
                return Character.getNumericValue(shaText[index]);
            }
        } while (--index >= 0);

        return 1;
    }

    public static String decrypt(char[] bashaText) {
        int length = bashaText.length;
        int index = 0;
        int sStart = 0;
        int charNum;
        int suffixSize;
        int paddingSize;
        int quotient;
        double testNum;

        // Up to two trailing '=' signs are excluded from the working length, matching the zero to
        // two that encrypt appends.
        if ('=' == bashaText[length - 1]) {
            length--;

            if ('=' == bashaText[length - 1]) {
                length--;
            }
        }

        // The last digit of the whole text is the length of the random prefix, so the body starts
        // at that index.
        index = checkLastNumber(bashaText);
        sStart = index;

        while (!Character.isDigit(bashaText[index])) {
            if (++index >= length) {
                break;
            }
        }

        // The first digit after the prefix is the first digit of the original text, which encrypt
        // used as the length of the appended filler.
        suffixSize = Character.getNumericValue(bashaText[index]);

        paddingSize = length - suffixSize;

        for (index = sStart; index < paddingSize; index++) {
            // Undoes the random upper-casing so every letter maps back into 0–25 before the shift
            // is reversed.
            bashaText[index] = Character.toLowerCase(bashaText[index]);
        }

        index = sStart;
        do {
            if (!Character.isDigit(bashaText[index])) {
                charNum = bashaText[index] - 97;
                quotient = 0;

                // Search for the quotient that undoes the position-dependent shift
                do {
                    // encrypt added i % (26 - c), which equals i - q(26 - c), so c = (e - i + 26q)
                    // / (q + 1); q is tried from 0 until a whole non-negative value appears, e.g.
                    // 'h' (7) at offset 5 gives 2, 'c', at q = 0.
                    testNum = (double) (charNum - (index - sStart) + quotient * 26) / (quotient + 1);

                    if ((0.0 == (testNum % 1.0) && 0.0 <= testNum)) {
                        bashaText[index] = DICT_TEXT[(int) testNum];
                        break;
                    }
                } while (++quotient > 0);
            }
        } while (++index < paddingSize);

        // Returns the body between the prefix and the appended filler; the '=' signs are already
        // outside length.
        return String.valueOf(bashaText, sStart, (length - sStart - suffixSize));
    }

    /**
     * shaText is modified in place and must be non-empty, since the loop reads index 0 before
     * checking the length.
     */
    public static String encrypt(char[] shaText) {
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();

        int index = 0;
        int charNum;
        // -1 marks that no digit has been seen yet; the first digit found becomes the filler
        // length, and digits are never shifted.
        int paddingSize = -1;
        int length = shaText.length;
        char[] pText = new char[0];

        do {
            if (0 > paddingSize) {
                if (Character.isDigit(shaText[index])) {
                    paddingSize = Character.getNumericValue(shaText[index]);
                } else {
                    charNum = shaText[index] - 97;
                    // The shift is the position modulo 26 minus the letter's index, which keeps
                    // the result below 26: 'c' (2) at index 5 becomes 2 + 5 % 24 = 7, 'h', or 'H'
                    // at index 33.
                    charNum += index % (26 - charNum);

                    if (0 == (rand.nextInt(Integer.MAX_VALUE) % 3)) {
                        shaText[index] = DICT_TEXT[charNum + 26];
                    } else {
                        shaText[index] = DICT_TEXT[charNum];
                    }
                }
            } else {
                if (!Character.isDigit(shaText[index])) {
                    charNum = shaText[index] - 97;
                    charNum += index % (26 - charNum);

                    if (0 == (rand.nextInt(Integer.MAX_VALUE) % 3)) {
                        shaText[index] = DICT_TEXT[charNum + 26];
                    } else {
                        shaText[index] = DICT_TEXT[charNum];
                    }
                }
            }
        } while (++index < length);

        if (0 < paddingSize) {
            pText = generateObscure(paddingSize);
        }

        sb.append(shaText);

        if (0 != pText.length) {
            sb.append(pText);
        }

        // The prefix length is the last digit of the text plus its filler, which decrypt finds
        // again with the same scan.
        paddingSize = checkLastNumber(sb.toString().toCharArray());

        pText = generateObscure(paddingSize);

        if (0 != pText.length) {
            sb.insert(0, pText);
        }

        // Appends zero, one or two '=' signs.
        index = rand.nextInt(Integer.MAX_VALUE) % 3;
        while (index-- > 0) {
            sb.append('=');
        }

        return sb.toString();
    }
}
