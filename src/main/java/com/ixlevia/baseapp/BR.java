/*
 * Fixed integer ids, one per bindable property name, numbered 0 to 11 with _all at 0; each number
 * is distinct, and code passing these ids depends on that staying so.
 */
package com.ixlevia.baseapp;

public class BR {
  public static final int _all = 0;

  public static final int algorithmResult = 1;

  public static final int canSubmit = 2;

  public static final int classifyResult = 3;

  public static final int deviceType = 4;

  public static final int isCard = 5;

  public static final int isFillSymptom = 6;

  public static final int leftTime = 7;

  public static final int normal = 8;

  public static final int viewModel = 9;

  public static final int viewmodel = 10;

  public static final int bindType = 11;
}
