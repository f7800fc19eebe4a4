package jp.zentaro.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * アプリにsaveDataを保存するためのクラス
 *
 * Singleton
 */
public class PreferenceUtil {

    private static PreferenceUtil mInstance;

    private Context mContext;
    private SharedPreferences mPreference;

    private SharedPreferences.Editor mEditor;

    /**
     * コンストラクタ
     * @param context
     */
    public PreferenceUtil(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the passed
        // Activity.
        mContext = context.getApplicationContext();

        // The file name is built from the package name. GetPreferenceKey needs mContext, so this
        // must follow the assignment above.
        mPreference = mContext.getSharedPreferences(GetPreferenceKey(), Context.MODE_PRIVATE);
        mEditor = mPreference.edit();
    }

    /**
     * シングルトン用インスタンス取得メソッド
     * @param context
     * @return インスタンス
     */
    public static PreferenceUtil getInstance(Context context) {
        // Only the context of the first call is used; contexts passed later are ignored.
        if(mInstance == null) {
            mInstance = new PreferenceUtil(context);
        }
        return mInstance;
    }

    /**
     * One editor is created once and shared by all setters. Each setter commits synchronously
     * right after its put.
     */
    private SharedPreferences.Editor getEditor() {

        if (mEditor == null) {
            mEditor = mPreference.edit();
        }

        return mEditor;
    }

    /**
     * int値 セッター
     * @param key
     * @param value
     */
    public void setValue(String key, int value) {
        getEditor().putInt(key, value);
        getEditor().commit();
    }

    /**
     * long値 セッター
     * @param key
     * @param value
     */
    public void setValue(String key, long value) {
        getEditor().putLong(key, value);
        getEditor().commit();
    }

    /**
     * float値 セッター
     * @param key
     * @param value
     */
    public void setValue(String key, float value) {
        getEditor().putFloat(key, value);
        getEditor().commit();
    }

    /**
     * boolean値 セッター
     * @param key
     * @param value
     */
    public void setValue(String key, boolean value) {
        getEditor().putBoolean(key, value);
        getEditor().commit();
    }

    /**
     * String値 セッター
     * @param key
     * @param value
     */
    public void setValue(String key, String value) {

        // Only Strings are stored encrypted; the other types are stored as-is. If encryption
        // fails, str is null, and putString with null removes the key.
        String str = CryptUtil.encrypt(value);

        getEditor().putString(key, str);
        getEditor().commit();

    }

    /**
     * int値 ゲッター
     * @param key
     * @param defValue
     * @return 保存された値 or 初期値
     */
    public int getValue(String key, int defValue) {
        return mPreference.getInt(key, defValue);
    }

    /**
     * long値 ゲッター
     * @param key
     * @param defValue
     * @return 保存された値 or 初期値
     */
    public long getValue(String key, long defValue) {
        return mPreference.getLong(key, defValue);
    }

    /**
     * float値 ゲッター
     * @param key
     * @param defValue
     * @return 保存された値 or 初期値
     */
    public float getValue(String key, float defValue) {
        return mPreference.getFloat(key, defValue);
    }

    /**
     * boolean値 ゲッター
     * @param key
     * @param defValue
     * @return 保存された値 or 初期値
     */
    public boolean getValue(String key, boolean defValue) {
        return mPreference.getBoolean(key, defValue);
    }

    /**
     * String値 ゲッター
     * @param key
     * @param defValue
     * @return 保存された値 or 初期値
     */
    public String getValue(String key, String defValue) {

        // Reads with a null default so that "absent" can be told apart. A present value that fails
        // to decrypt returns null, not defValue.
        String value = mPreference.getString(key, null);
        // 初期値は暗号化されていないため、そのまま返す
        if (value == null) {
            return defValue;
        }
        return CryptUtil.decrypt(value);
    }

    /**
     * 指定されたkeyの値を削除
     * @param key
     */
    public boolean remove(String key) {
        // Uses mEditor directly. The constructor always sets it, so it is not null here.
        mEditor.remove(key);
        return mEditor.commit();
    }

    /**
     * 指定されたkeyが保存されているかチェック
     * @param key
     */
    public boolean containsKey(String key) {

        // True for a key stored with any type, including values written by the non-String setters.
        Map<String, ?> prefs = mPreference.getAll();

        return prefs.containsKey(key);
    }

    public String GetPreferenceKey() {
        return mContext.getPackageName() + ".SharedPreferenceKey";
    }

}
