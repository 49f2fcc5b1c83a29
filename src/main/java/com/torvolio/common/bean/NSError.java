package com.torvolio.common.bean;

/**
 * Why a CarePatch measurement could not start: one of the NSCode errors.
 */
public class NSError {
    private final NSCode code;

    public NSError(NSCode code) {
        this.code = code;
    }

    public int getCode() {
        return code.getCode();
    }

    public String getDescription() {
        return code.getDescription();
    }

    @Override
    public String toString() {
        return "NSError{code=" + code.getCode() + ", description=" + code.getDescription() + "}";
    }
}
