/*
 * Fills the inherited langTable of an iText IndicLigaturizer with named character constants, so
 * the base ligaturizer can handle that script.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.itextpdf.text.pdf.languages.IndicLigaturizer;

public class CharTable extends IndicLigaturizer {
    public static final char VOWEL_SIGN_AA         = (char) 0xABE;
    public static final char VOWEL_SIGN_I          = (char) 0xABF;
    public static final char VOWEL_SIGN_E          = (char) 0xAc7;
    public static final char VOWEL_SIGN_AI         = (char) 0xAc8;
    public static final char VOWEL_SIGN_VOCALIC_L  = (char) 0xAe2;
    public static final char VOWEL_SIGN_VOCALIC_LL = (char) 0xAe3;

    public static final char LETTER_A = (char) 0xA85;
    public static final char LETTER_AU = (char) 0xA94;
    public static final char LETTER_KA = (char) 0xA95;
    public static final char LETTER_HA = (char) 0xAb9;

    public static final char SIGN_VIRAMA = (char) 0xACD;
    public CharTable(){
        // The base ligaturizer reads langTable by fixed positions, so the order here decides which
        // role each character fills. Reordering the entries changes the ligature results.
        langTable = new char[] {
                VOWEL_SIGN_AA,
                VOWEL_SIGN_I,
                VOWEL_SIGN_E,
                VOWEL_SIGN_AI,
                VOWEL_SIGN_VOCALIC_L,
                VOWEL_SIGN_VOCALIC_LL,
                LETTER_A,
                LETTER_AU,
                LETTER_KA,
                LETTER_HA,
                SIGN_VIRAMA
        };
    }
}
