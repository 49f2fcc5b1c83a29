package com.torvolio.ecg.pdf.buildconfig;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class OhqSysCommand {


    public final static int FLAG_SET = 1;
    public final static int FLAG_CLEAR = 0;
    public final static int FLAG_NONE = 0;
    public final static int FLAG_ENABLED = 1;
    public final static int FLAG_EXTENDED = 2;
    public final static int RETRY_LIMIT = 10;
    public final static int TIMEOUT_COUNT = 10;
    public final static int BUFFER_LIMIT = 10;
    public final static int MAX_PARAM_COUNT = 10;
    public final static char CMD_QUERY_STATUS = '0';
    public final static char CMD_QUERY_PARAM = '1';
    public final static char CMD_CONFIG = '3';
    public final static char CMD_WRITE_DATA = '4';
    public final static char CMD_TRANSACTION = '\u0011';
    public final static char CMD_PAIR_SETUP = ' ';
    public final static char CODE_ALT_A = '\u00b0';
    public final static char CODE_ALT_B = '\u00b1';
    public final static char CODE_ALT_C = '\u00b3';
    public final static char CODE_ALT_D = '\u00b4';
    public final static char CODE_ALT_E = '\u0091';
    public final static char RESULT_EXTENDED_MARKER = '\u00a0';
    public final static char RESULT_OK = '\0';
    public final static char RESULT_ILLEGAL_PARAMETER_ID = '\u0003';
    public final static char RESULT_OUT_OF_RANGE = '\u0004';
    public final static char RESULT_EQUIPMENT_FAULT = '\u0005';
    public final static char RESULT_STP_MODE = '\u0018';
    public final static char RESULT_BLE_START_NO_RECEIVE = '\u0019';
    public final static char RESULT_ILLEGAL_CRC = '\r';
    public final static char CMD_ERROR_CODE = '\u0010';
    public static final int PACKET_HEADER_SIZE = 4;


    public byte[] commandData = null;
    public byte[] resultData = null;
    public BluetoothHelper crcHelper = new BluetoothHelper();
    public final int packetKind;
    public final int packetSubKind;


    public int getCommandCode() {
        int _retval = 0;

        synchronized (this) {
            if (commandData != null) {
                _retval = (int) commandData[0];
                if (0 > _retval) {
                    _retval += 256;
                }
            }
        }

        return _retval;
    }

    public int getResultCode() {
        int _retval = 0;

        synchronized (this) {
            if (resultData != null) {
                _retval = (int) resultData[0];
                if (0 > _retval) {
                    _retval += 256;
                }
            }
        }

        return _retval;
    }

    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode verifyCRC(int crcSrc) {
        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode ret = ResponseResultFactory.create(0);

        synchronized (this) {
            if(commandData == null||resultData == null) {
                DebugLog.logWarn("", "", "verifyCRC", DebugLog.eLogKind.M, "commandData is null");
                ret = ResponseResultFactory.createError(11, "ResCommandPacketDataIsNULL OHQSysCommand.verifyCRC");
            }else {
                byte[] cmdCode = {0};
                System.arraycopy(commandData, 0, cmdCode, 0, 1);
                byte[] cmdSubCode = {0};
                System.arraycopy(commandData, 1, cmdSubCode, 0, 1);

                // Only a parameter command carries a CRC in its result (little-endian, offset 2)
                if((cmdCode[0] == CMD_QUERY_PARAM)
                        &&(cmdSubCode[0] == FLAG_ENABLED))
                {
                    byte[] crcDataRaw = {0, 0};
                    System.arraycopy(resultData, 2, crcDataRaw, 0, 2);
                    int crcRes = DataConvert.bytesToUnsignedInt16(crcDataRaw,
                                    DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);

                    if(crcSrc != crcRes)
                    {
                        DebugLog.logWarn("", "", "verifyCRC", DebugLog.eLogKind.M, "CRC Error");
                        ret = ResponseResultFactory.createError(24, "");
                    }
                }
            }
        }

        return ret;
    }



    public OhqSysCommand(int packetKind, int packetSubKind) {
        this.packetKind = packetKind;
        this.packetSubKind = packetSubKind;
    }


    public static synchronized byte[] createQueryCommand() {
        byte[] queryCmd = null;
        queryCmd = new byte[20];

        queryCmd[0] = CMD_QUERY_PARAM;

        return queryCmd;
    }

    public static synchronized byte[] createParamCommand(byte param, byte hour) {
        byte[] paramCmd = null;
        paramCmd = new byte[20];

        paramCmd[0] = CMD_QUERY_PARAM;
        paramCmd[1] = FLAG_ENABLED;
        paramCmd[2] = param;
        paramCmd[3] = hour;

        return paramCmd;
    }



    public static synchronized byte[] createResetCommand() {

        byte[] resetCmd = null;
        resetCmd = new byte[20];

        resetCmd[0] = CMD_QUERY_STATUS;

        return resetCmd;
    }



    public static synchronized byte[] createPairCommand() {
        byte[] data = null;
        data = new byte[20];

        data[0] = CMD_PAIR_SETUP;
        data[1] = FLAG_ENABLED;
        data[2] = FLAG_CLEAR;

        return data;
    }



    public static synchronized byte[] createConfigCommand(byte data) {
        byte[] cmdData = null;
        cmdData = new byte[20];
        cmdData[0] = CMD_CONFIG;
        cmdData[1] = data;

        return cmdData;
    }


    public static synchronized byte[] createSetBleValue(byte address, byte[] data) {
        byte[] dataOut = null;

        if ((data == null)
                || (16 < data.length)) {
            DebugLog.logWarn("", "", "createSetBleValue", DebugLog.eLogKind.M, "illegal argument");
        } else {
            byte dataSize = (byte) (data.length & 0x000000FF);
            dataOut = new byte[(3 + data.length)];
            dataOut[0] = CMD_WRITE_DATA;
            dataOut[1] = address;
            dataOut[2] = dataSize;
            System.arraycopy(data, (int) 0, dataOut, (int) 3, data.length);
        }

        return dataOut;
    }


    public static synchronized byte[] createTransactionCommand(final byte[] transactionNo) {
        byte[] outData = null;

        if ((transactionNo == null)
                || (4 != transactionNo.length)) {
            DebugLog.logWarn("", "", "createTransactionCommand", DebugLog.eLogKind.M, "illegal argument");
        } else {
            outData = new byte[20];
            outData[0] = CMD_TRANSACTION;
            System.arraycopy(transactionNo, (int) 0, outData, (int) 1, transactionNo.length);
        }

        return outData;
    }



    public byte[] getCommandData() {
        synchronized (this) {
            return commandData;
        }
    }


    public byte[] getCommandPayload() {
        byte[] _retval = null;

        synchronized (this) {
            // Payload follows the 3-byte header (command, address, size)
            int payloadSize = (int) (commandData.length - (PACKET_HEADER_SIZE - 1));
            _retval = new byte[payloadSize];
            System.arraycopy(commandData, (int) (PACKET_HEADER_SIZE - 1), _retval, (int) 0, payloadSize);
        }
        return _retval;
    }


    public byte[] getResultData() {
        synchronized (this) {
            return resultData;
        }
    }


    public jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode getResErrorInfo() {

        jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode res = ResponseResultFactory.createError(17, "InitialUnknownError OHQSysCommand.getResErrorInfo");

        synchronized (this) {
            if (resultData != null) {
                byte cmdCode = resultData[1];

                // Extended responses carry the result code one byte later
                int Code = getResultCode();
                if( Code== 0xA0) {
                    cmdCode = resultData[2];
                }
                switch (cmdCode) {
                    case RESULT_OK:
                        res = ResponseResultFactory.create(0);
                        break;

                    case RESULT_ILLEGAL_PARAMETER_ID:
                        res = ResponseResultFactory.createError(18, "ResultCodeIllegalParameterID OHQSysCommand.getResErrorInfo");
                        break;

                    case RESULT_OUT_OF_RANGE:
                        res = ResponseResultFactory.createError(19, "ResultCodeOutOfRangeData OHQSysCommand.getResErrorInfo");
                        break;

                    case RESULT_EQUIPMENT_FAULT:
                        res = ResponseResultFactory.createError(20, "ResultCodeEquipmentFault OHQSysCommand.getResErrorInfo");
                        break;

                    case RESULT_ILLEGAL_CRC:
                        res = ResponseResultFactory.createError(21, "ResultCodeIllegalCRCParameterID OHQSysCommand.getResErrorInfo");
                        break;

                    case RESULT_STP_MODE:
                        res = ResponseResultFactory.createError(22, "ResultCodeSTPMode OHQSysCommand.getResErrorInfo");
                        break;

                    case RESULT_BLE_START_NO_RECEIVE:
                        res = ResponseResultFactory.createError(23, "ResultCodeBLEAccessStartNoReceived OHQSysCommand.getResErrorInfo");
                        break;

                    default:
                        res = ResponseResultFactory.createError(17, "UnknownError OHQSysCommand.getResErrorInfo");

                        break;
                }
            }
        }

        return res;
    }



    public int getPacketSubKind() {
        return packetSubKind;
    }



    public int getPacketKind() {
        return packetKind;
    }


    public void setCommandData(byte[] commandData) {
        synchronized (this) {
            this.commandData = commandData;
        }
    }


    public void setResultData(byte[] resultData) {
        synchronized (this) {
            this.resultData = resultData;
        }
    }



}
