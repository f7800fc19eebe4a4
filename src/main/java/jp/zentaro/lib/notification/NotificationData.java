/*
 * Holds one notification's settings and turns them into a posted Android notification. The
 * constructors fill every field, leaving empty strings to mean "use the default", and derive a
 * broadcast action from the package name. The getters feed NotificationManager, which either posts
 * getNotification() at once or schedules a broadcast under the action name. getNotification()
 * resolves drawables, layouts and view ids by name at runtime, so the host app must ship a
 * "notification" layout with icon, title, time and text views plus an "app_icon" drawable.
 */
package jp.zentaro.lib.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.zentaro.lib.util.CommonUtil;
import jp.zentaro.lib.util.LogUtil;

public class NotificationData {
    //
    //****************************************************
    // field
    //****************************************************
    private int mNotifyId;

    /**
     * Requires a non-null context, since the constructor immediately reads its package name.
     */
    private Context mContext;
    private String mPackageName;
    /**
     * Empty means getNotification() fills it in from the application label.
     */
    private String mContentTitle;
    private String mContentText;
    private String mLargeIconName;
    /**
     * Fully qualified name resolved through CommonUtil; empty means the package's launch intent is
     * used.
     */
    private String mActivityName;
    private String mTickerText;
    private boolean mIsAutoCancel;
    private String mSmallIconName;
    /**
     * Flag for the tap PendingIntent; FLAG_UPDATE_CURRENT refreshes an existing matching
     * PendingIntent's extras instead of creating another.
     */
    private int mPendingFlag;
    /**
     * Delay in seconds; zero makes NotificationManager.send() post at once instead of scheduling.
     */
    private int mDelayTime;
    /**
     * Built as "<package>.ACTION_NOTIFICATION"; NotificationManager.cancel() rebuilds the same
     * string, so the two must stay in step.
     */
    private String mActionNotification;

    //
    //****************************************************
    // function
    //****************************************************
    public NotificationData(String pMessage, Context pContext) {
        this(0, pMessage, 0, pContext);
    }

    public NotificationData(int pNotifyId, String pMessage, Context pContext) {
        this(pNotifyId, pMessage, 0, pContext);
    }

    /**
     * Takes its context from the current Unity activity, so it fails if none is running.
     */
    public NotificationData(int pNotifyId, String pMessage, int pDelayTime) {
        this(pNotifyId, pMessage, pDelayTime, UnityPlayer.currentActivity);
    }

    public NotificationData(int pNotifyId, String pMessage, int pDelayTime, Context pContext) {
        mNotifyId = pNotifyId;

        mContext = pContext;
        mPackageName = mContext.getPackageName();

        mContentTitle = "";
        mContentText = pMessage;
        mLargeIconName = "";
        mActivityName = "";
        mTickerText = "";
        mIsAutoCancel = true;
        mSmallIconName = "";
        mPendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        mDelayTime = pDelayTime;
        mActionNotification = mPackageName + ".ACTION_NOTIFICATION";
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    /**
     * Multiplying by a long keeps large delays from overflowing int, e.g. 3600 seconds gives
     * 3,600,000 ms.
     */
    public long getDelayTimeMillis() {
        return mDelayTime * 1000L;
    }

    public String getMessage() {
        return mContentText;
    }

    public int getPendingFlag() {
        return mPendingFlag;
    }

    public String getActionName() {
        return mActionNotification;
    }

    public Context getContext() {
        return mContext;
    }

    //
    //****************************************************
    // function
    //****************************************************
    @SuppressLint("SimpleDateFormat")
    public Notification getNotification() {
        Resources resources = mContext.getResources();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        // largeIcon
        int iLargeIconId;
        // Both icon fallbacks look up "app_icon"; getIdentifier returns 0 when a name is not
        // found.
        if (mLargeIconName.isEmpty()) {
            iLargeIconId = resources.getIdentifier("app_icon", "drawable", mPackageName);
        } else {
            iLargeIconId = resources.getIdentifier(mLargeIconName, "drawable", mPackageName);
        }

        // ContentTitle
        if (mContentTitle.isEmpty()) {
            int labelRes = mContext.getApplicationInfo().labelRes;
            mContentTitle = mContext.getString(labelRes);
        }

        // intent
        Intent intent = null;
        if (mActivityName.isEmpty()) {
            PackageManager packageManager = mContext.getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(mPackageName);
        } else {
            intent = new Intent(mContext, CommonUtil.getClassFromName(mActivityName));
        }
        // Request code 0 means every notification from this class shares one tap PendingIntent,
        // updated in place by mPendingFlag.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, mPendingFlag);
        builder.setContentIntent(contentIntent);

        // isAutoCancel
        builder.setAutoCancel(mIsAutoCancel);

        // tickerText
        if (mTickerText.isEmpty()) {
            mTickerText = mContentText;
        }
        builder.setTicker(mTickerText);

        // smallIcon
        int iSmallIconId;
        if (mSmallIconName.isEmpty()) {
            iSmallIconId = resources.getIdentifier("app_icon", "drawable", mPackageName);
        } else {
            iSmallIconId = resources.getIdentifier(mSmallIconName, "drawable", mPackageName);
        }
        LogUtil.debug(iSmallIconId + "");
        builder.setSmallIcon(iSmallIconId);

        builder.setDefaults(Notification.DEFAULT_SOUND |
                Notification.DEFAULT_LIGHTS);

        // remote
        RemoteViews remoteViews = new RemoteViews(mPackageName, resources.getIdentifier("notification", "layout", mPackageName));
        remoteViews.setImageViewResource(resources.getIdentifier("icon", "id", mPackageName), iLargeIconId);
        remoteViews.setTextViewText(resources.getIdentifier("title", "id", mPackageName), mContentTitle);
        // Time stamp is taken when the notification is built, e.g. 14:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String date = formatter.format(calendar.getTime());
        remoteViews.setTextViewText(resources.getIdentifier("time", "id", mPackageName), date);
        {
            if(mContentText == null || !mContentText.isEmpty())
            {
                remoteViews.setViewVisibility(resources.getIdentifier("text", "id", mPackageName), View.VISIBLE);
            }

            remoteViews.setTextViewText(resources.getIdentifier("text", "id", mPackageName), mContentText);
        }
        // The custom RemoteViews replaces the standard content area, which is why title, time and
        // text are set on the views above.
        builder.setContent(remoteViews);

        return builder.build();
    }
}
