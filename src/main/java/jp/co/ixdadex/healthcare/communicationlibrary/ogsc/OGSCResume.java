/*
 * Keeps one user's onboarding resume state in an Android Bundle and converts it to and from a JSON
 * string. The Bundle holds "version", "userId" and an "info" bundle of "vitalDataIndex<id>"
 * sub-bundles, each with a "nextSequenceNo" int and a "sentSequenceNo" integer list. One
 * constructor starts from a user ID alone and another seeds nextSequenceNo from a previous
 * onboarding bundle; both reset state through initUserId. The third constructor parses JSON with
 * jsonToBundle and validates it with checkResumeInfo. setResumeInfo and getVitalData read "info"
 * without a null check, so they depend on one of these constructors having built it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.torvolio.ecg.pdf.buildconfig.BundleConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OGSC Resume情報表現クラス
 */
public class OGSCResume implements Serializable
{
    /**
     * オンボーディング再開情報初期バージョン
     */
    public static final Integer VERSION = 1;

    /**
     * メンバ変数
     * userId ：ユーザーID
     * resumeBundle ：オンボーディング再開情報
     * 　バンドル形式
     * 　　{"version"  :VERSION,
     * 　　 "userId"   :セットされたユーザーID,
     * 　　 "info"     :{"vitalDataIndex{ユーザーID}":{バンドル}[,...]}
     * 　　}
     *  　バンドル：ユーザーIDに対するオンボーディング再開情報
     *  　	{"sentSequenceNo":"データ送信済みSequenceNo情報", ;ArrayList
     *  　	 "nextSequenceNo":"次回に送る取得データに対するSn情報"} ;Integer
     * bundleWriters ：JSON値の型別Bundle書き込み処理
     */
    public static final HashMap bundleWriters = new HashMap();
    /**
     * Starts at 0 and is replaced either by initUserId or by the "userId" value of a parsed and
     * validated resume string.
     */
    public Integer userId = 0;
    /**
     * Replaced as a whole by initUserId or by the JSON constructor; setResumeInfo, getVitalData
     * and toString all read its "info" bundle.
     */
    public Bundle resumeBundle = new Bundle();
    /**
     * Written only by setVitalDataIndex and kept apart from resumeBundle, so toString never
     * includes it.
     */
    public Bundle vitalDataIndexes = new Bundle();
    public Bundle pendingBundle = new Bundle();

    static {
        // jsonToBundle picks a writer by the exact runtime class of each parsed JSON value, so a
        // number stored as Long or Double gets a Long or Double entry, not an int one.
        bundleWriters.put(Boolean.class,
                (BundleConverter.Writer) (bundle, name, value) -> bundle.putBoolean(name, (Boolean) value));
        bundleWriters.put(Integer.class,
                (BundleConverter.Writer) (bundle, name, value) -> bundle.putInt(name, (Integer) value));
        bundleWriters.put(Long.class,
                (BundleConverter.Writer) (bundle, name, value) -> bundle.putLong(name, (Long) value));
        bundleWriters.put(Double.class,
                (BundleConverter.Writer) (bundle, name, value) -> bundle.putDouble(name, (Double) value));
        bundleWriters.put(String.class,
                (BundleConverter.Writer) (bundle, name, value) -> bundle.putString(name, (String) value));
        // Only integer arrays are accepted, so a JSON "sentSequenceNo" of [3,4] becomes an
        // IntegerArrayList [3,4]; an array such as [3,"a"] throws JSONException at the first
        // non-Integer element.
        bundleWriters.put(JSONArray.class, (BundleConverter.Writer) (bundle, name, value) -> {
            final JSONArray array = (JSONArray) value;
            final int size = array.length();
            final ArrayList<Integer> ArrayInteger = new ArrayList<>();

            // jsonToBundle sends every empty array here because its object-array branch needs
            // length != 0, so [] is stored as an empty integer list.
            if(size == 0) {
                bundle.putIntegerArrayList(name, ArrayInteger);
                return;
            }

            for (int ii = 0; ii < size; ii++) {
                final Object data = array.get(ii);
                if(!(data instanceof Integer)){
                    throw new JSONException("Unexpected type in an array: " + data.getClass());
                }
                ArrayInteger.add((Integer)data);
            }
            bundle.putIntegerArrayList(name, ArrayInteger);
        });
    }

    /**
     * 再開情報が正しいフォーマットか否かチェック
     *
     * @param info Bundle {再開情報}
     * @return boolean {true：フォーマットOK/false：フォーマットNG}
     */
    public final boolean checkResumeInfo(final Bundle info) {
        // 処理開始

        // バージョン情報取得
        Integer version = getIntegerOrNull(info, "version");
        // getIntegerOrNull returns null for a missing or non-int value, so both cases are
        // rejected; any version of 1 or higher passes.
        if(version == null || version < VERSION){
            DebugLog.logWarn("[OGSC]", "OGSCResume", "checkResumeInfo", DebugLog.eLogKind.M, "version is illegal.");
            return false;
        }

        // UserID情報取得
        Integer userId = getIntegerOrNull(info, "userId");
        // A user ID of 0 is valid; only a missing or negative one fails, which matches the rule in
        // initUserId.
        if(userId == null || userId < 0){
            DebugLog.logWarn("[OGSC]", "OGSCResume", "checkResumeInfo", DebugLog.eLogKind.M, "userId is illegal.");
            return false;
        }

        // infoデータ取得
        Bundle infoBundle = info.getBundle("info");
        if (infoBundle == null) {
            DebugLog.logWarn("[OGSC]", "OGSCResume", "checkResumeInfo", DebugLog.eLogKind.M, "info is null.");
            return false;
        }

        // infoデータ中のキー毎のループ
        for (String key : infoBundle.keySet()) {

            // Entries in "info" that are not bundles return null here and are ignored instead of
            // failing validation.
            Bundle bundle = infoBundle.getBundle(key);
            if (bundle == null) {
                // Bundleでないデータはチェック対象外としてスキップする
                continue;
            }

            // nextSequenceNo新送信シーケンス番号情報存在の有無
            if(bundle.containsKey("nextSequenceNo")){
                // nextSequenceNo取得
                Integer nextSequenceNo = getIntegerOrNull(bundle, "nextSequenceNo");
                // nextSequenceNo不正チェック
                if(nextSequenceNo == null || nextSequenceNo < 1) {
                    // nextSequenceNo may be absent, but if present it must be an int of at least
                    // 1; a number too large for int parses as Long, reads as null here, and is
                    // rejected.
                    DebugLog.logWarn("[OGSC]", "OGSCResume", "checkResumeInfo", DebugLog.eLogKind.M,
                            "nextSn is illegal.");
                    return false;
                }
            }

            // sentSequenceNo送信済みシーケンス番号情報存在の有無
            if(bundle.containsKey("sentSequenceNo")){
                // sentSequenceNo取得
                ArrayList<Integer> sentSequenceNo = bundle.getIntegerArrayList("sentSequenceNo");
                // sentSequenceNo不正チェック
                if(sentSequenceNo == null){
                    // getIntegerArrayList gives null when the stored value is not a list, for
                    // example a JSON string or single number, so a wrongly typed entry fails here.
                    DebugLog.logWarn("[OGSC]", "OGSCResume", "checkResumeInfo", DebugLog.eLogKind.M,
                            "sentSn type is illegal.");
                    return false;
                }
                // An empty list passes; each element must be at least 1, so [1,2] passes and [0]
                // or [-3] fails.
                for(int ii = 0; ii < sentSequenceNo.size(); ii++) {
                    Integer sentSn = sentSequenceNo.get(ii);
                    // element 0 or minus
                   if(sentSn == null || sentSn < 1) {
                       DebugLog.logWarn("[OGSC]", "OGSCResume", "checkResumeInfo", DebugLog.eLogKind.M,
                               "sentSn is illegal.");
                       return false;
                   }
                }
            }
        }

        // 処理終了
        return true;
    }

    /**
     * 頭に"vitalDataIndex"をつけて管理しているkeyのBundleに対して、
     * その中のvalueのセットを行う。
     * @param userId {処理対象のUserID}
     * @param key {こちらが管理しているkey}
     * @param object {Valueに対してセットしたいオブジェクトデータ}
     *
     */
    public final void setResumeInfo(int userId, String key, Object object) {
        // 処理開始

        // こちらから渡されたobjectがnullか否か
        if (object == null) {
            // A null value is logged and ignored, leaving the stored state unchanged.
            DebugLog.logError("[OGSC]", "OGSCResume", "setResumeInfo", DebugLog.eLogKind.M, "argument is null.");
            return;
        }

        // 再開情報BundleよりInfoBundleを取得する
        Bundle InfoBundle = resumeBundle.getBundle("info");
        // キー: "vitalDataIndex{userId}"
        String vitalDataIndexKey = String.format(Locale.US, "vitalDataIndex%d", userId);
        // The key joins the prefix with the decimal ID, so user 7 reads "vitalDataIndex7".
        Bundle vitalDataIndexBundle = InfoBundle.getBundle(vitalDataIndexKey);

        // 存在しない場合は新規作成
        if(vitalDataIndexBundle == null)
        {
            // A newly created sub-bundle is not yet inside "info"; the putBundle after the type
            // checks attaches it. For an existing sub-bundle that put just writes it back.
            vitalDataIndexBundle = new Bundle();
        }

        // objectのオブジェクトチェック
        if (Bundle.class.equals(object.getClass())) {
            // vitalDataIndexBundleにBundleをセット
            vitalDataIndexBundle.putBundle(key, (Bundle) object);
        }
        else if(Integer.class.equals(object.getClass())) {
            // vitalDataIndexBundleにIntegerをセット
            vitalDataIndexBundle.putInt(key, (int)object);
        } else {
            // Any value that is neither a Bundle nor an Integer is stored as an integer list;
            // resetSentSequenceNo uses this path, and an object that is not an ArrayList throws
            // ClassCastException at this cast.
            vitalDataIndexBundle.putIntegerArrayList(key, (ArrayList)object);
        }

        // "info"に"vitalDataIndex{userId}"セット
        InfoBundle.putBundle(vitalDataIndexKey, vitalDataIndexBundle);

        // 処理終了
    }

    /**
     * コンストラクタ
     *
     * @param userId int [IN] UserID
     */
    public OGSCResume(final int userId) {
        // 処理開始

        // bundle情報の初期化を行う。
        boolean result = initUserId(userId);
        // initUserId rejects negative IDs, and that refusal becomes an IllegalArgumentException
        // here.
        if(!result) {
            throw new IllegalArgumentException("userId = " + userId);
        }

        // 処理終了
    }


    /**
     * コンストラクタ
     *
     * @param preOnboardingInfo Bundle [IN] 引数で渡されたonboarding再開情報
     *　データはユーザーID単位で格納されている
     *   {"{ユーザーID１}":{"{4113の16進表記}":{"data":{数値文字列}}}},
     *   {"{ユーザーID２}":{"{4113の16進表記}":{"data":{数値文字列}}}},
     *   ・・・
     * @param userId int [IN] UserID
     */
    public OGSCResume(@NonNull final Bundle preOnboardingInfo, final int userId) {
        // 処理開始

        boolean result = initUserId(userId);
        // Like the single-argument constructor, this starts from an empty "info" bundle before any
        // optional seeding.
        if(!result) {
            throw new IllegalArgumentException("userId = " + userId);
        }

        // The outer bundle is keyed by the decimal user ID string, so user 7 is looked up under
        // "7".
        String convert_userId = String.valueOf(userId);
        if (!preOnboardingInfo.containsKey(convert_userId)) {
            return;
        }

        // ユーザーデータを取得する
        Bundle userResumeInfo = preOnboardingInfo.getBundle(convert_userId);
        if(userResumeInfo == null) {
            return;
        }

        // The inner key is 4113 formatted in lowercase hex, giving "1011".
        String convert = String.format(Locale.US, "%x", 4113);

        Bundle bundle = userResumeInfo.getBundle(convert);
        if(bundle == null) {
            return;
        }
        // The sequence number is stored as text, so it is read as a String and parsed below.
        String m_resume_bundle = bundle.getString("data");


        // 前回送信成功分と次回送信用を設定する
        int sequenceNo =0;
        // If the stored text is "41", nextSequenceNo becomes 42. A missing or null "data" string,
        // a non-numeric string or a negative value returns early, leaving an empty but valid
        // resume instead of throwing.
        try{
            // 数値変換失敗時の例外が来るため補足
            sequenceNo = Integer.parseInt(m_resume_bundle);
            // Zero is accepted and yields nextSequenceNo 1, the smallest value checkResumeInfo
            // allows.
            if(sequenceNo <0) {
                return;
            }
        }catch( NumberFormatException e ) {
            return;
        }

        // 引数から取得し、セットする。
        setResumeInfo(userId, "nextSequenceNo", (Integer)(++sequenceNo));

        // 処理終了
    }


    /**
     * コンストラクタ
     *
     * @param resumeInfo String {前回保持したResume情報}
     */
    public OGSCResume(final String resumeInfo) {
        // 処理開始

        // resumeInfo nullチェック
        if (resumeInfo == null) {
            // A null string is logged and turned into an exception, so this constructor never
            // produces an instance without a parsed bundle.
            DebugLog.logErrorAuto("[OGSC]", "OGSCResume", DebugLog.eLogKind.M, "argument is null.");
            throw new IllegalArgumentException("argument is illegal.");
        }

        // 再開情報をBundleに変換
        Bundle resumeBundle = null;
        // Parse errors are only printed, so resumeBundle stays null and the null check below turns
        // the failure into IllegalArgumentException.
        try {
            resumeBundle = jsonToBundle(new JSONObject(resumeInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (resumeBundle == null) {
            DebugLog.logErrorAuto("[OGSC]", "OGSCResume", DebugLog.eLogKind.M, "resumeInfo is null.");
            throw new IllegalArgumentException("resumeInfo is nothing.");
        }

        // 再開情報のフォーマットチェック
        if (!checkResumeInfo(resumeBundle)) {
            // A string that parses but has a bad version, user ID or sequence entries is rejected
            // here, before any field is assigned.
            throw new IllegalArgumentException("resumeInfo is illegal.");
        }

        // メンバ変数に代入
        this.resumeBundle = resumeBundle;
        // This constructor does not call initUserId; the field takes the already validated,
        // non-negative "userId" from the parsed bundle.
        this.userId = resumeBundle.getInt("userId");

        // 処理終了
    }

    /**
     * OGSCResumeのリスト内にuserIdの重複があるか確認する
     *
     * @param resumeList ArrayList<OGSCResume> {重複チェックの対象となるResumeのリスト}
     * @return Boolean {重複あり:true/重複無しまたはリストがnull:false}
     */
    public static Boolean hasDuplicateUserId(ArrayList<OGSCResume> resumeList) {
        // 処理開始

        // nullチェック
        if (resumeList == null) {
            // A null list counts as having no duplicates.
            return false;
        }

        // 評価済みリストを用意する
        ArrayList<OGSCResume> evaluatedList = new ArrayList<>();

        // Each entry is compared with every earlier entry, so the first repeated ID returns true
        // at once; an empty list returns false.
        for (OGSCResume resume : resumeList) {
            // 重複有無チェック
            for (OGSCResume evalueatedResume: evaluatedList) {
                // getUserId returns primitive ints, so this compares the ID values themselves.
                if (evalueatedResume.getUserId() == resume.getUserId()) {
                    return true;
                }
            }
            // 評価済みリストに無事追加
            evaluatedList.add(resume);
        }

        // 処理終了
        return false;
    }

    /**
     * JSONObjectをBundleに変換
     *
     * @param object JSONObject
     * @return Bundle {バンドル形式}
     * @throws JSONException JSON関係のエラー
     */
    public final Bundle jsonToBundle(@NonNull final JSONObject object) throws JSONException {
        // 引数チェック
        // 上位で事前にnullチェックするため、ここではチェック不要

        final Bundle bundle = new Bundle();
        // Works recursively: each JSON object becomes a Bundle with the same keys, and nested
        // objects go through this method again.
        for (final Iterator<String> it = object.keys(); it.hasNext();) {
            final String key = it.next();
            final Object data = object.get(key);
            // JSON null values are skipped, so the key is simply absent from the Bundle and later
            // reads treat it as missing.
            if (data == null || data == JSONObject.NULL) {
                continue;
            }

            if (data instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) data));
            } else if (data instanceof JSONArray && ((JSONArray) data).length() != 0
                    && ((JSONArray) data).get(0) instanceof JSONObject) {
                // The first element decides that the array holds objects; such arrays become a
                // list of Bundles, and any later element that is not an object throws.
                final JSONArray jsonArray = (JSONArray) data;
                final int size = jsonArray.length();
                final ArrayList<Bundle> parcelableArray = new ArrayList<>();
                for (int ii = 0; ii < size; ii++) {
                    final Object data2 = jsonArray.get(ii);
                    if (data2 instanceof JSONObject) {
                        parcelableArray.add(jsonToBundle((JSONObject) data2));
                    }
                    else {
                        throw new JSONException("Unsupported JSONArray type: " + data.getClass());
                    }
                }
                bundle.putParcelableArrayList(key, parcelableArray);
            } else {
                // Values that are neither objects nor object arrays go to the bundleWriters table;
                // a class with no writer throws, which makes the whole parse fail.
                final BundleConverter.Writer writer = (BundleConverter.Writer) bundleWriters.get(data.getClass());
                if (writer == null) {
                    throw new JSONException("Unsupported type: " + data.getClass());
                } else {
                    writer.write(bundle, key, data);
                }
            }
        }
        return bundle;
    }

    /**
     * Integer switch null function
     *
     * @param bundle Bundle
     * @param key　Bundleのキー
     * @return　Bundleに登録した値。正しく読み込めなかった場合はnull
     */
    public final Integer getIntegerOrNull(final @NonNull Bundle bundle, final @NonNull String key) {
        // Integer.MIN_VALUE serves as the default, so a missing key, a value that is not an int,
        // and a stored MIN_VALUE all come back as null.
        final int value = bundle.getInt(key, Integer.MIN_VALUE);
        return value == Integer.MIN_VALUE ? null : value;
    }

    /**
     * データを取得する
     * @param userId userId格納bundleデータ識別用キー
     * @param key データを格納しているBundleに対して取得キー
     *
     * @return 格納されているデータ（Integer/ArrayList/Bundle）。
     *         データがない場合はnullを返す。
     */
    public final Object getVitalData(int userId , String key) {
        // 処理開始

        // bundleGet
        Object retData = null;
        // "info" is assumed present, which both construction paths guarantee.
        Bundle infoBundle = resumeBundle.getBundle("info");
        Bundle bundle = infoBundle.getBundle(String.format(Locale.US, "vitalDataIndex%d", userId));
        if (bundle == null) {
        } else {
            // The value's runtime class decides the getter. Integers come back boxed and
            // ArrayLists come back as integer lists. Anything else is read with getBundle, which
            // returns null for a value that is not a Bundle, such as a Long.
            Object objectValue = bundle.get(key);
            if (objectValue != null) {
                // オブジェクトデータ毎に処理を変える
                if(Integer.class.equals(objectValue.getClass())) {
                    retData = bundle.getInt(key);
                } else if(ArrayList.class.equals(objectValue.getClass())) {
                    retData = bundle.getIntegerArrayList(key);
                } else {
                    retData = bundle.getBundle(key);
                }
            }
        }

        // 処理終了
        return retData;
    }

    /**
     * vitalDataIndexesに対してのセットを行うメソッド。
     * メンバとして保持している頭にvitalDataIndexつけたUserID単位のデータに対して
     * setのみを行う。
     * @param userId {処理対象のIndexKey}
     * @param index {Indexとして登録するint値}
     *
     */
    public final void setVitalDataIndex(int userId, int index) {
        // 処理開始

        //int型としてVitalDataIndexに対して
        vitalDataIndexes.putInt(String.format(Locale.US, "vitalDataIndex%d", userId), index);

        // 処理終了
    }


    /**
     * 送信済みsequenceNoリストをリセットする
     * @param userId 初期化対象とするSequenceNoのuserID
     */
    public final void resetSentSequenceNo(Integer userId){

        // 空の送信済シーケンス番号リスト
        ArrayList<Integer> reservedSnArray = new ArrayList<>();

        // 引数で指定されたユーザーIDに対する再開情報をリセットする
        setResumeInfo(userId,"sentSequenceNo", reservedSnArray);
    }

    /**
     * resumeBundle Infoを取得するための該当ユーザーIDを取得する
     */
    public int getUserId() {
        // Returns the field, which can differ from resumeBundle's "userId" if the public field is
        // changed directly.
        return userId;
    }

    /**
     * ユーザーIDを設定し、再開情報を初期化する
     * @param initUserId　セットするユーザーID
     * @return boolean {true:設定OK/false:引数不正}
     */
    public final boolean initUserId(int initUserId)
    {
        // A negative ID is rejected before any state changes, so a failed call leaves the old
        // userId and resumeBundle in place.
        if(initUserId < 0) {
            DebugLog.logError("[OGSC]", "OGSCResume", "initUserId", DebugLog.eLogKind.M, "argument is illegal.");
            return false;
        }

        userId = initUserId;

        // A fresh bundle replaces the old one, so every earlier entry under "info" is discarded.
        resumeBundle = new Bundle();
        // バージョン情報セット
        resumeBundle.putInt("version", VERSION);
        // UserID情報セット
        resumeBundle.putInt("userId", userId);
        // infoデータセット
        resumeBundle.putBundle("info", new Bundle());

        return true;
    }


    /**
     * オンボーディング再開情報取得
     *
     * @return String {再開情報のJSON文字列}
     */
    @Override
    @NonNull
    public String toString() {
        // 処理開始

        // resumeBundleがnullの場合は空文字列を返す
        if(resumeBundle == null){
            // A null bundle, possible because the field is public, returns an empty string instead
            // of JSON.
            return "";
        }

        // bundleGet
        Bundle infoBundle = resumeBundle.getBundle("info");

        // The "info" object is built by hand, and only the two sequence keys of each sub-bundle
        // are written out.
        StringBuilder userInfoStrBuilder = new StringBuilder();

        userInfoStrBuilder.append("{");
        // Bundleの要素が存在する場合は処理する
        if (infoBundle != null) {
            int userIdLoopCount = 0;
            for (String key : infoBundle.keySet()) {
                Bundle bundle = infoBundle.getBundle(key);
                // The first non-bundle entry stops the loop, so it and every entry after it in
                // keySet order are left out.
                if(bundle== null){
                    // Bundleでないデータがあれば以降の出力を打ち切る
                    break;
                }

                // UserID毎にカンマ区切りを入れる
                if (userIdLoopCount != 0) {
                    userInfoStrBuilder.append(", ");
                }

                // UserID文字列をセットする
                userInfoStrBuilder.append("\"" + key + "\"");
                userInfoStrBuilder.append(":{");


                int dataIdCount = 0;
                for (String dataKey : bundle.keySet()) {
                    // Other keys, such as Bundle values stored through setResumeInfo, are skipped
                    // and do not survive a round trip through this string.
                    if (!dataKey.equals("nextSequenceNo") && !dataKey.equals("sentSequenceNo")) {
                        continue;
                    }
                    // データキー毎にカンマ区切りを入れる
                    if (dataIdCount != 0) {
                        userInfoStrBuilder.append(", ");
                    }
                    if (dataKey.equals("nextSequenceNo")) {
                        userInfoStrBuilder.append("\"" + dataKey + "\"");
                        userInfoStrBuilder.append(":");
                        // getInt returns 0 when the value is not an int, so a wrongly typed entry
                        // would print as 0.
                        userInfoStrBuilder.append(bundle.getInt(dataKey));
                    } else if (dataKey.equals("sentSequenceNo")) {
                        userInfoStrBuilder.append("\"" + dataKey + "\"");
                        userInfoStrBuilder.append(":");
                        // ArrayList's text form, such as "[3, 4]", is also a valid JSON array, so
                        // the string parses back through the JSONArray writer; an empty list
                        // prints "[]".
                        userInfoStrBuilder.append(bundle.getIntegerArrayList(dataKey));
                    }
                    dataIdCount++;
                }
                userInfoStrBuilder.append("}");
                userIdLoopCount++;
            }
        }
        userInfoStrBuilder.append("}");
        // For user 7 the result has the form
        // {"version":1,"userId":7,"info":{"vitalDataIndex7":{"nextSequenceNo":42,
        // "sentSequenceNo":[3, 4]}}}, the input the String constructor expects.
        String userInfoStr = "{" +
                "\"version\":" + resumeBundle.getInt("version") + "," +
                "\"userId\":" + resumeBundle.getInt("userId") + "," +
                "\"info\":" + userInfoStrBuilder.toString() +
                "}";


        // 処理終了
        return userInfoStr;
    }
}
