/*
 * Parses text that starts with "smtp:" or "SMTP:" into a ParsedUrl with one recipient and an
 * optional subject and body; any other prefix, including mixed case, returns null.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class SmtpUrlHandler extends UriParser {
  @Override
  public ParsedUrl parse(UriRequest request) {
    String rawResult = UriParser.getRawText(request);
    if (!rawResult.startsWith("smtp:") && !rawResult.startsWith("SMTP:")) {
      return null;
    }
    String emailString = rawResult.substring(5);
    String subject = null;
    String body = null;
    // Splits on the first colon for the subject and again for the body, so "smtp:x:Hi:A:B" gives
    // recipient "x", subject "Hi" and body "A:B".
    int queryStart = emailString.indexOf(':');
    if (queryStart >= 0) {
      subject = emailString.substring(queryStart + 1);
      emailString = emailString.substring(0, queryStart);
      int bodyStart = subject.indexOf(':');
      if (bodyStart >= 0) {
        body = subject.substring(bodyStart + 1);
        subject = subject.substring(0, bodyStart);
      }
    }
    return new ParsedUrl(new String[] {emailString}, null, null, subject, body);
  }
}
