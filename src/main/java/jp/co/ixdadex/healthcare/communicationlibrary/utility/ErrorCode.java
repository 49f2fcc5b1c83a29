/*
 * Holds a numeric error code with an optional message and an optional parent error, forming a
 * chain that toString prints and getDepth counts. Each constructor and setter that takes a code
 * passes it through normalizeCode, which here returns it unchanged. The parent link is read and
 * written under the object's own lock, while code, message and context are plain public fields.
 * validate, setCallback and sendBigQuery do no real work here: validate returns false, setCallback
 * is empty and sendBigQuery only logs a message.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torvolio.ecg.pdf.buildconfig.BleRequest;
import com.torvolio.ecg.pdf.buildconfig.CharacteristicIds;

import java.util.ArrayList;
import java.util.Locale;

public class ErrorCode
{
    public static String TAG = "ErrorInfo";

    public Context context;

    // エラーコード
    public long code = 0;
    // メッセージ
    public String message = null;
    // 親エラー
    public ErrorCode parent = null;
    public static ArrayList<Long> pendingIds = new ArrayList<>();

    public long normalizeCode(long code) {
        return code;
    }

    public ErrorCode()
    {
        code = 0;
        message = null;
    }

    public ErrorCode(long code )
    {
        this.code = normalizeCode(code);
        message = null;
    }

    public ErrorCode(long code, String message )
    {
        this.code = normalizeCode(code);
        this.message = message;
    }

    public ErrorCode(long code, int mask )
    {
        this.code = normalizeCode(CharacteristicIds.combine(code,mask));
        message = null;
    }

    public ErrorCode(long code, int mask, String message )
    {
        this.code = normalizeCode(CharacteristicIds.combine(code,mask));
        this.message = message;
    }

    public long getCode() {
        LogUtils.logQuiet( TAG, DebugLog.eLogKind.SE, this );
        return code;
    }
    public String getMessage() {
        LogUtils.logQuiet( TAG, DebugLog.eLogKind.SE, this );
        return message;
    }

    public ErrorCode getParent() {
        synchronized (this) {
            return parent;
        }
    }

    /**
     * Counts parent links recursively, so an error with no parent is 0, its child is 1 and a
     * grandchild is 2.
     */
    public int getDepth() {
        synchronized (this) {
            if (parent == null) {
                return 0;
            }
            return parent.getDepth()+1;
        }
    }

    /**
     * Returns an empty string when no context was set or when the lookup throws.
     */
    public String getPackageName() {
        LogUtils.logQuiet( ErrorCode.TAG, DebugLog.eLogKind.S );
        String name = "";
        if (context != null) {
            try {
                name = context.getApplicationInfo().packageName;
            } catch (Exception e) {
            }
        }
        LogUtils.logQuiet( ErrorCode.TAG, DebugLog.eLogKind.E );
        return name;
    }

    public boolean isZero() {
        LogUtils.logQuiet( TAG, DebugLog.eLogKind.S );
        // Only the low 32 bits count, so a code of 0x100000000 makes isZero return true even
        // though code is not 0.
        boolean zero = ( (code & 0xffffffffL) == 0 );
        LogUtils.logQuiet( TAG, DebugLog.eLogKind.E, zero );
        return zero;
    }

    public void setContext( Context context ) {
        this.context = context;
    }
    public void setCode( long code )
    {
        LogUtils.logQuiet( TAG, DebugLog.eLogKind.SE );
        this.code = normalizeCode(code);
    }

    public void orCode( long code, int mask )
    {
        LogUtils.logQuiet( TAG, DebugLog.eLogKind.SE );
        // The mask is ORed into the given code, which replaces the previous code instead of adding
        // to it.
        this.code = normalizeCode(code | mask);
    }

    public void setCodeAndMessage( long code,  String message ) {
        setCode(code);
        this.message = message;
    }

    public void setMessage(  String message ) {
        this.message = message;
    }
    public void setParent( ErrorCode parent ) {
        synchronized (this) {
            this.parent = parent;
        }
    }

    public boolean validate( String module, String clazz, String fileLocate, int line ) {
        return false;
    }

    public void setCallback( BleRequest error, String funcName ) {
    }

    public void sendBigQuery( String module, String clazz, String fileLocate, String info, String headerMsg )
    {
        LogUtils.logPairMessage( TAG, "sendBigQuery", DebugLog.eLogKind.M, "not support" ) ;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the code as 16 hex digits, then the message in quotes if it is non-empty, then "
        // < " and the parent's own string, so a chain reads like 0x0000000000000005 "x" <
        // 0x0000000000000001.
        String result = String.format(Locale.US, "0x%016X", code );
        if( message != null && message.length() > 0 ) {
            result += " \"" + message + "\"";
        }
        synchronized (this) {
            if (parent != null) {
                result += " < " + parent;
            }
        }
        return result;
    }
}
