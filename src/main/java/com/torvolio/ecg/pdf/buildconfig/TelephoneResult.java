/*
 * ZXing parsed result of type TEL that holds a phone number, its tel URI and a title, each stored
 * as given.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/** Represents a parsed result that involves a telephone number. */
public final class TelephoneResult extends ParsedResult {

  private final String number;
  private final String telURI;
  private final String title;

  public TelephoneResult(String number, String telURI, String title) {
    super(ParsedResultType.TEL);
    this.number = number;
    this.telURI = telURI;
    this.title = title;
  }

  /**
   * maybeAppend adds only non-null, non-empty values, with a newline between them. A number with a
   * title shows as two lines, and the URI never appears.
   */
  @Override
  public String getDisplayResult() {
    StringBuilder result = new StringBuilder(20);
    maybeAppend(number, result);
    maybeAppend(title, result);
    return result.toString();
  }

  public String getNumber() {
    return number;
  }

  public String getTelURI() {
    return telURI;
  }

  public String getTitle() {
    return title;
  }

}
