/*
 * A package-private StringField subtype that passes its tag and value to the parent, and whose
 * parse override never completes normally.
 */
package com.torvolio.ecg.pdf.buildconfig;

final class UnsupportedStringField extends StringField {
    UnsupportedStringField(String tag, String value) {
        super(tag, value);
    }

    @Override
    protected final Object parse(String subTag) {
        NullChecks.check(null);
        String detail = (String) this.value;
        throw null;
    }
}
