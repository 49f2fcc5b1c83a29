/*
 * Maps device types between enum constants, int type codes and four-digit model strings, and picks
 * a sample rate for each type. valueOf(int) and getPatchType each convert in one direction, and
 * getDeviceName turns a model string into a constant name.
 */
package com.torvolio.ecgpatch.connector.utils;

public enum PatchType {
    NONE(-1),
    PATCH_P01(1),
    PATCH_P02(7),
    PATCH_P03(10),
    PATCH_P01M01(16),
    PATCH_P01M01_LONG(17),
    PATCH_P12(14);
    /**
     * This field is not final and setType can write it, so a change alters the shared constant for
     * the whole process.
     */
    private int type;

    PatchType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Unknown codes, including -1, map to NONE; this overloads the built-in valueOf(String) rather
     * than replacing it.
     */
    public static PatchType valueOf(int type) {
        PatchType patchType;
        switch (type) {
            case 1:
                patchType = PatchType.PATCH_P01;
                break;
            case 7:
                patchType = PatchType.PATCH_P02;
                break;
            case 14:
                patchType = PatchType.PATCH_P12;
                break;
            case 17:
                patchType = PatchType.PATCH_P01M01_LONG;
                break;
            case 16:
                patchType = PatchType.PATCH_P01M01;
                break;
            case 10:
                patchType = PatchType.PATCH_P03;
                break;
            default:
                patchType = PatchType.NONE;
                break;
        }
        return patchType;
    }

    /**
     * Unlisted strings, such as 0700, return PATCH_P01, and a null argument throws
     * NullPointerException from the string switch.
     */
    public static String getDeviceName(String patchModel) {
        switch (patchModel) {
            case "0300" :
                return "PATCH_P01";
            case "0400" :
                return "PATCH_P02";
            case "0500" :
                return "PATCH_P03";
            case "0310" :
                return "PATCH_P01M01";
            case "0600" :
                return "PATCH_P12";
            default:
                return "PATCH_P01";

        }
    }


    /**
     * Returns 250 for P01M01, P03 and P12; every other constant, including NONE and P01M01_LONG,
     * gets 256.
     */
    public static int getSmapleByPatchType(PatchType patchType) {
        switch (patchType) {
            case PATCH_P01M01:
            case PATCH_P03:
            case PATCH_P12:
                return 250;
            default: {
                return 256;
            }
        }
    }

    /**
     * PATCH_P01M01_LONG and NONE fall through to an empty string.
     */
    public static String getPatchType(PatchType patchType) {
        switch (patchType) {
            case PATCH_P01M01:
                return "0310";
            case PATCH_P02:
                return "0400";
            case PATCH_P03:
                return "0500";
            case PATCH_P01:
                return "0300";
            case PATCH_P12:
                return "0600";

        }
        return "";
    }
}
