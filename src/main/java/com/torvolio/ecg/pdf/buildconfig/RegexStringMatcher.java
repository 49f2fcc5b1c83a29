package com.torvolio.ecg.pdf.buildconfig;

import java.util.regex.Pattern;

final class RegexStringMatcher implements StringMatcher {

  /**
   * The pattern is pre-compiled so it doesn't need to be compiled on each match.
   */
  private final Pattern pattern;

  /** Creates a new StringMatcher from the compilation of a specific RegExp pattern; */
  public RegexStringMatcher(String pattern) {
    this(Pattern.compile(pattern));
  }

  /** Creates a new StringMatcher from the compiled RegExp pattern. */
  public RegexStringMatcher(Pattern pattern) {
    // A null pattern is rejected up front, so matches never meets a null field.
    if (pattern == null) {
      throw new IllegalArgumentException("Null pattern");
    }
    this.pattern = pattern;
  }

  @Override
  public boolean matches(String text) {
    // The whole text must match: "ab" matches "ab" but not "xaby".
    return this.pattern.matcher(text).matches();
  }

}
