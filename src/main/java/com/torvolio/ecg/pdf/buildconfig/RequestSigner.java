/*
 * Builds a key from the MD5 of "Android", a serial, a dotted version and a request time, then
 * encrypts or decrypts with CryptoHelper. The static request time is fixed on first use, so all
 * keys and toRequestParams share one reqt. The reqv parameter is the v of the last cryptData call
 * that got a key, so cryptData must run first.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class RequestSigner {
    static String requestTime;
    static int mode;

    public static RequestSigner getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        public static final RequestSigner INSTANCE = new RequestSigner();
    }


    /**
     * The string is reversed when changes is odd, and every even index is kept when v1 is odd; the
     * result is then cut or padded to 16. For example, with no reversal and an odd v1,
     * 0123456789ABCDEFGHIJ gives 02468ACEGI, which is padded with J, I, H, G, F and E to
     * 02468ACEGIJIHGFE.
     */
    private static String deriveKey(String raw, int changes, int v1) {
        try {
            if (raw != null) {
                raw = changes % 2 != 0 ? new StringBuilder(raw).reverse().toString() : raw;
                StringBuffer keyBuffer = new StringBuffer();
                if (v1 % 2 != 0) {
                    for (int i = 0; i < raw.length(); i = i + 2) {
                        keyBuffer.append(raw.charAt(i));
                    }
                } else {
                    // characters at odd positions; an odd length runs past the end and yields null
                    for (int i = 0; i < raw.length(); i++) {
                        i++;
                        keyBuffer.append(raw.charAt(i));
                    }
                }
                if (keyBuffer.length() < 16) {
                    // Padding stops before index 0, so a raw too short to reach 16 leaves a
                    // shorter key.
                    for (int i = raw.length() - 1; i > 0; i--) {
                        keyBuffer.append(raw.charAt(i));
                        if (keyBuffer.length() == 16) {
                            raw = keyBuffer.toString();
                            break;
                        }
                    }
                    raw = String.valueOf(keyBuffer);
                } else {
                    raw = keyBuffer.substring(0, 16);
                }
                return raw;
            } else
                return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The last two dotted parts steer deriveKey: 1.2.3 gives v1 = 3 and v2 = 2. Two or fewer parts
     * give an empty key, and a non-numeric part throws and makes the result null.
     */
    private static String buildSignature(String osStr, String sn, String vCode, String issuance) {
        try {
            String rawData = osStr + sn + vCode + issuance;
            MessageDigest md5Instance = MessageDigest.getInstance("MD5");
            byte[] digest = md5Instance.digest(rawData.getBytes("utf-8"));
            String encriptHex = CryptoHelper.toHex(digest);
            byte[] dBytes = encriptHex.getBytes();
            String key = DigestEncoder.encode(dBytes);
            String vPath = vCode;
            String[] split = vPath.split("\\.");
            if (split.length > 2) {
                int v1 = Integer.parseInt(split[split.length - 1]);
                int v2 = Integer.parseInt(split[split.length - 2]);
                key = deriveKey(key, v2, v1);
            } else {
                key = "";
            }
            return key;
        } catch (Throwable e) {
            return null;
        }
    }

    private String getRequestTime() {
        if (requestTime == null) {
            requestTime = String.valueOf(System.currentTimeMillis());
        }
        return requestTime;
    }

    public String cryptData(String sN, String vCode, String message, int v) {
        String result = null;
        try {
            String key = buildSignature("Android", sN, vCode, getRequestTime());
            if (key != null) {
                // Set before the v check, so a v other than 1 or 2 is still sent as reqv while the
                // result stays null.
                mode = v;
                if (v == 1) {
                    result = CryptoHelper.encrypt(message, key);
                }
                if (v == 2) {
                    result = CryptoHelper.decrypt(key, message);
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }


    public Map<String, String> toRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("reqt", getRequestTime());
        params.put("reqv", String.valueOf(mode));
        return params;
    }

}
