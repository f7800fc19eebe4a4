/*
 * Receives the advertising ID and limit-ad-tracking flag from GoogleUtil.getAdvertisingId.
 */
package jp.zentaro.lib.base.google;

public interface OnGetAdIdListener {
	public void onGetAdId(String adId, boolean isLat);
}
