package com.torvolio.ecg.pdf.buildconfig;

/**
 * Declaration of all message keys.
 */
public class MessageKeys {

    /**
     * Tag prefix.
     */
    public static final String tagPrefix = "ogsc";

    /**
     * Key for the cancel parameter.
     */
    public static final String cancelKey = "cancel";

    /**
     * Key for the error code.
     */
    public static final String errorCodeKey = "errorCode";

    /**
     * Key for the error message.
     */
    public static final String errorMessageKey = "errorMessage";

    /**
     * Key for the deviceName param.
     */
    public static final String deviceNameKey = "deviceName";

    /**
     * Key for the version param.
     */
    public static final String versionKey = "version";

    /**
     * Key for the transferMode param.
     */
    public static final String transferModeKey = "transferMode";

    /**
     * Key for the param1 param.
     */
    public static final String param1Key = "param1";

    /**
     * Key for the param2 param.
     */
    public static final String param2Key = "param2";

    /**
     * Key for the wlpPointer param.
     */
    public static final String wlpPointerKey = "wlpPointer";

    /**
     * Key for the transferCount param.
     */
    public static final String transferCountKey = "transferCount";

    /**
     *  Error monitor and reporting related keys.
     */
    public static class ErrorKeys {

        /**
         * Monitor tag.
         */
        public static final String monitorTag = "monitor";


        /**
         * Key for the parityError param.
         */
        public static final String parityErrorKey = "parityError";


        /**
         * Key for the parityErrorBinary param.
         */
        public static final String parityErrorBinaryKey = "parityErrorBinary";

        /**
         * Key for the checkSumError param.
         */
        public static final String checkSumErrorKey = "checkSumError";

        /**
         * Key for the checkSumErrorBinary param.
         */
        public static final String checkSumErrorBinaryKey = "checkSumErrorBinary";
    }

   /**
    * Key/value parameter keys.
    */
    public static class ParamKeys {

        /**
         * Parameter tag.
         */
        public static final String paramTag = "param";

        /**
         * Key for the key param.
         */
        public static final String keyName = "key";

        /**
         * Key for the value param.
         */
        public static final String valueName = "value";
    }

}
