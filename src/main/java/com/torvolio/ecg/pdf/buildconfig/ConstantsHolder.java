/*
 * Holds nine public int constants, CONST_A to CONST_I, in a class that can't be instantiated
 * because its only constructor is private.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ConstantsHolder {
   public static final int CONST_A = 4;
   public static final int CONST_B = 4;
   public static final int CONST_C = 38;
   public static final int CONST_D = 6;
   public static final int CONST_E = 16;
   public static final int CONST_F = 0;
   public static final int CONST_G = 3;
   public static final int CONST_H = 4;
   public static final int CONST_I = 6;

   private ConstantsHolder() {
   }
}
