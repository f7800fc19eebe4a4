package jp.zentaro.lib.util;

/**
 * 汎用ユーティリティクラス
 */
public class CommonUtil {
    /**
     * クラス名からクラスを取得する
     * @param className 完全修飾クラス名
     * @return クラス, 見つからない場合 null
     */
    public static Class<?> getClassFromName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtil.error(e.getMessage());
            return null;
        }
    }
}
