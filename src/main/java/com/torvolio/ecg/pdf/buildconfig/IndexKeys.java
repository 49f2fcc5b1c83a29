/*
 * Holds the string keys used to look up values by name, grouped by prefix: camelCase ogsc and wlp
 * settings, snake_case model and parameter sections, func_ command names, index_ and data_ layout
 * entries, support flags, user and setting info lists, and measurement record fields. Every field
 * is an interface constant and so implicitly public, static and final. Keys holding %d are
 * templates that the caller fills with an integer through String.format before a lookup; the
 * others are used exactly as written.
 */
package com.torvolio.ecg.pdf.buildconfig;

public interface IndexKeys {
    /**
     * These keys use camelCase, unlike most keys further down, so a lookup must match the exact
     * spelling kept here.
     */
    String OGSC_WL_COMMAND_SEND_RETRY_COUNT = "ogscWlCommandSendRetryCount";
    String OGSC_CONNECTION_CANCEL_DELAY_TIME = "ogscConnectionCancelDelayTime";
    String OGSC_EQUIPMENT_DEFINITION_INFO = "ogscEquipmentDefinitionInfo";
    String OGSC_EQUIPMENT_NAME = "ogscEquipmentName";
    String WLP_DEFINITION_FOLDER_PATH = "wlpDefinitionFolderPath";
    String OGSC_GA_CUSTOM_DIMENSION_INFO = "ogscGACustomDimensionInfo";
    String OGSC_FORCED_ALL_TRANSFER_FOR_DEBUG = "ogscForcedAllTransferForDebug";
    String OGSC_GET_VITAL_DATA_RETRY_MAX = "ogscGetVitalDataRetryMax";
    String OGSC_AUTHENTICATION_TIMEOUT = "ogscAuthenticationTimeout";
    /**
     * Template key: String.format(TIME_SETTING_DIFF, 3) yields time_setting_diff_3, while
     * TIME_SETTING_DIFF_INDEX_NO below has no placeholder and is used as written.
     */
    String TIME_SETTING_DIFF = "time_setting_diff_%d";
    String TIME_SETTING_DIFF_INDEX_NO = "time_setting_diff_Index_No";
    String MODEL = "model";
    String MEMORY_MAP = "memory_map";
    String OGSC_PARAMETER = "ogsc_parameter";
    String OHQ_PARAMETER = "ohq_parameter";
    String BLE_PARAMETER = "ble_parameter";
    /**
     * The func_ keys keep the upper-case command word inside the string, as in func_ENDOK_command,
     * so matching them is case-sensitive.
     */
    String FUNC_GET_PRODUCT_INDEX_COMMAND = "func_GETPRODUCTINDEX_command";
    String FUNC_READ_MEMORY_AREA_COMMAND = "func_READMEMORYAREA_command";
    String FUNC_WRITE_MEMORY_AREA_COMMAND = "func_WRITEMEMORYAREA_command";
    String FUNC_END_OK_COMMAND = "func_ENDOK_command";
    String FUNC_END_ERR_COMMAND = "func_ENDERR_command";
    String FUNC_SINGLE_TASK_COMMAND = "func_SINGLE_TASK_command";
    String FUNC_ACCESS_START_BLE_VALUE_COMMAND = "func_ACCESS_START_BLE_VALUE_command";
    String FUNC_GET_BLE_VALUE_COMMAND = "func_GET_BLE_VALUE_command";
    String FUNC_SET_BLE_VALUE_COMMAND = "func_SET_BLE_VALUE_command";
    String FUNC_ACCESS_END_BLE_VALUE_COMMAND = "func_ACCESS_END_BLE_VALUE_command";
    /**
     * The index_ keys split into single values without a placeholder and per-number templates with
     * %d; for example String.format(INDEX_DATA_POINTER_MIN, 2) gives index_2_data_pointer_min.
     */
    String INDEX_NUM_OF_DATATYPES = "index_num_of_datatypes";
    String INDEX_SETTING_INFO_NUM_OF_BLOCKS = "index_setting_info_num_of_blocks";
    String INDEX_SETTING_READ_ADDRESS = "index_setting_read_address";
    String INDEX_SETTING_WRITE_ADDRESS = "index_setting_write_address";
    String INDEX_SETTING_POINTER_UNSEND_SIZE = "index_setting_pointer_unsend_size";
    /**
     * In these two templates the number sits in the middle, so 1 gives
     * index_setting_info_block_1_size and index_setting_info_block_1_address_offset.
     */
    String INDEX_SETTING_INFO_BLOCK_SIZE = "index_setting_info_block_%d_size";
    String INDEX_SETTING_INFO_BLOCK_ADDRESS_OFFSET = "index_setting_info_block_%d_address_offset";
    String INDEX_DATA_NUM_OF_MEMORIES = "index_%d_data_num_of_memories";
    String INDEX_DATA_POINTER_MIN = "index_%d_data_pointer_min";
    String INDEX_DATA_POINTER_MAX = "index_%d_data_pointer_max";
    String INDEX_DATA_POINTER_BIT_LAYOUT = "index_%d_data_pointer_bit_layout";
    String INDEX_DATA_POINTER_BYTE_OFFSET = "index_%d_data_pointer_byte_offset";
    String INDEX_DATA_POINTER_BYTE_OFFSET_IN_READ = "index_%d_data_pointer_byte_offset_in_read";
    String INDEX_DATA_POINTER_LATEST_POS_CORRECTION = "index_%d_data_pointer_latest_pos_correction";
    String INDEX_DATA_POINTER_BYTE_OFFSET_IN_WRITE = "index_%d_data_pointer_byte_offset_in_write";
    String INDEX_NUM_OF_UNSEND_BIT_LAYOUT = "index_%d_num_of_unsend_bit_layout";
    String INDEX_NUM_OF_UNSEND_BYTE_OFFSET = "index_%d_num_of_unsend_byte_offset";
    String INDEX_NUM_OF_UNSEND_BYTE_OFFSET_IN_READ = "index_%d_num_of_unsend_byte_offset_in_read";
    String INDEX_NUM_OF_UNSEND_BYTE_OFFSET_IN_WRITE = "index_%d_num_of_unsend_byte_offset_in_write";
    String INDEX_NUM_OF_UNSEND_CLEAR_VALUE = "index_%d_num_of_unsend_clear_value";
    String INDEX_NUM_OF_UNSEND_UPDATE_EACH_TIME = "index_%d_num_of_unsend_update_each_time";
    String INDEX_SEQUENCE_NUMBER_BIT_LAYOUT = "index_%d_sequence_number_bit_layout";
    String INDEX_SEQUENCE_NUMBER_BYTE_OFFSET = "index_%d_sequence_number_byte_offset";
    String INDEX_SEQUENCE_NUMBER_BYTE_OFFSET_IN_READ = "index_%d_sequence_number_byte_offset_in_read";
    String INDEX_SEQUENCE_NUMBER_BYTE_OFFSET_IN_WRITE = "index_%d_sequence_number_byte_offset_in_write";
    /**
     * The data_ templates also take a number, e.g. data_0_size, while the two response size keys
     * below are single values.
     */
    String DATA_ADDRESS = "data_%d_address";
    String DATA_ADDRESS_STEP = "data_%d_address_step";
    String DATA_SIZE = "data_%d_size";
    String DATA_NUM_OF_UNSEND_KEY = "data_%d_num_of_unsend_key";
    String DATA_EXTENDED_COMMAND_SIZE = "data_%d_extended_command_size";
    String DATA_CHECK_PATTERN = "data_%d_check_pattern";
    String DATA_RESPONSE_HEADER_SIZE = "data_response_header_size";
    String DATA_RESPONSE_CHECK_SIZE = "data_response_check_size";
    String WORD_SIZE_IN_BYTES = "word_size_in_bytes";
    String ATTR = "attr";
    /**
     * ADJUST_UPDATE_TIME_SUPPORT mixes camelCase into its value, adjust_updateTime_support, unlike
     * the other flags here.
     */
    String WL_ID_SUPPORT = "wl_id_support";
    String FIRMWARE_UPDATE_SUPPORT = "firmware_update_support";
    String SPLIT_VITAL_BLOCK_SUPPORT = "split_vital_block_support";
    String KEEP_CONNECTION_SUPPORT = "keep_connection_support";
    String ADJUST_UPDATE_TIME_SUPPORT = "adjust_updateTime_support";
    String SINGLE_ACCESS_READ_FRAME_LENGTH = "single_access_read_frame_length";
    String SINGLE_ACCESS_WRITE_FRAME_LENGTH = "single_access_write_frame_length";
    /**
     * The value byteOrder is camelCase although its neighbours are snake_case.
     */
    String BYTE_ORDER = "byteOrder";
    String USER_INFO_LIST = "userInfoList";
    /**
     * Template key: String.format(USER_INFO, 1) gives userInfo1.
     */
    String USER_INFO = "userInfo%d";
    String USER_ID = "userID";
    String SETTING_INFO_LIST = "settingInfoList";
    String SETTING_INFO = "settingInfo%@";
    String INFO_ID = "infoID";
    String INFO_DATA = "data";
    String INFO_UNIT = "unit";
    String INFO_EXPONENT = "exponent";



    String SERIAL_ID = "serialId";
    String COMMUNICATION_START_TIME = "communicationStartTime";
    String START_DATE = "startDate";
    String END_DATE = "endDate";
    String SEQUENCE_NO = "sequenceNo";
    String MEASUREMENT = "measurement";
    String MEASUREMENTS = "measurements";
    /**
     * MEASUREMENT_EXPONENT and MEASUREMENT_UNIT hold the same strings as INFO_EXPONENT and
     * INFO_UNIT above, so in one map either constant addresses the same entry.
     */
    String MEASUREMENT_EXPONENT = "exponent";
    String MEASUREMENT_UNIT = "unit";


    /**
     * Keys of the divided data section, camelCase like the record keys above.
     */
    String META_DATA = "metaData";
    String OFFSET_START_DATE = "offsetStartDate";
    String DIVIDED_INTERVAL = "dividedInterval";
    String DIVIDED_DATA = "dividedData";
    String REPRESENT_MEASUREMENT = "representMeasurement";
    String DIVIDED_DETAILS = "dividedDetails";
    String TIME_SLOT = "timeSlot";
    String TIME_OFFSET = "timeOffset";
    String TIME_LENGTH = "timeLength";

    String DETAIL_MEASUREMENT = "detailMeasurement";
    String TOTAL_NO = "totalNo";
    String ORDINAL_NO = "ordinalNo";

}
