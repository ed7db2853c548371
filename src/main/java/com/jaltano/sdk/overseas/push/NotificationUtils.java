/*
 * Builds and posts local notifications for the host app, taking both icons from ApkInfo. On
 * Android 8.0 and later, the constructor registers one high-importance channel and both builders
 * target it; older versions set a priority on the builder instead. Plain messages use either a
 * caller-chosen id or a fixed id of 1. The download-progress notification always uses id 0, so a
 * repeated post with the same id replaces the earlier one. The system notification manager is
 * fetched once and cached.
 */
package com.jaltano.sdk.overseas.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.jaltano.sdk.overseas.common.device.ApkInfo;

public class NotificationUtils extends ContextWrapper {

    private static final String CHANNEL_NAME = "BN Notification";
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";
    /**
     * Shared by createNotificationChannel and both builders. On 8.0 and later, a builder given any
     * other id would target a channel that this class never creates.
     */
    public static final String CHANNEL_ID = "bn_game";

    public NotificationUtils(Context base) {
        super(base);
        //创建消息渠道是8.0 之后做的操作，8.0 之前都是直接创建消息
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    private android.app.NotificationManager mManager;

    /**
     * Caches the system NotificationManager on first use, so channel creation and every notify
     * call share one instance.
     */
    private android.app.NotificationManager getManager() {
        if (mManager == null) {
            mManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    //8.0 以上系统创建渠道
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        //参数：渠道ID,渠道名,优先级importance
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
        //锁屏界面上不显示这条通知
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        //指示此频道上发布的通知是否应显示在应用程序图标的通知点。默认为 true
        channel.canShowBadge();
        //使此频道的通知震动
        channel.enableVibration(true);
        //获取此频道的音频属性（返回值未使用）
        channel.getAudioAttributes();
        // Registering the same id again on a later construction does not add a second channel,
        // because the system keeps one channel per id.
        getManager().createNotificationChannel(channel);
    }

    @NonNull
    private NotificationCompat.Builder getNotification(String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //8.0及以上版本需指定渠道
            notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            //8.0以下不需要渠道
            notification = new NotificationCompat.Builder(getApplicationContext());
            // On 8.0 and later the channel's high importance governs how the notification is
            // displayed, so this priority only matters on older versions.
            notification.setPriority(Notification.PRIORITY_HIGH);
        }
        notification.setContentTitle(title);
        notification.setContentText(body);
        notification.setSmallIcon(ApkInfo.getAppIcon(getApplicationContext()));
        notification.setLargeIcon(ApkInfo.getAppIconBitmap(getApplicationContext()));
        // Only the default sound is requested here; on 8.0 and later, vibration comes from the
        // channel.
        notification.setDefaults(Notification.DEFAULT_SOUND);
        // Tapping the notification fires the pending intent and dismisses the notification.
        notification.setAutoCancel(true);
        notification.setContentIntent(pendingIntent);
        return notification;
    }

    /**
     * 给channel发送消息
     */
    public void sendNotification(String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder notification = getNotification(title, body, pendingIntent);
        // The fixed id 1 means each call replaces the previous notification sent this way.
        getManager().notify(1, notification.build());
    }

    /**
     * 给channel发送消息
     */
    public void sendNotification(int pushID, String title, String body, PendingIntent pendingIntent) {
        NotificationCompat.Builder notification = getNotification(title, body, pendingIntent);
        getManager().notify(pushID, notification.build());
    }

    public void sendNotificationProgress(String title, String body, int progress, PendingIntent pendingIntent) {
        NotificationCompat.Builder notification = getNotificationProgress(title, body, progress, pendingIntent);
        // The fixed id 0 keeps a single progress notification that is updated in place on each
        // call.
        getManager().notify(0, notification.build());
    }

    @NonNull
    private NotificationCompat.Builder getNotificationProgress(String title, String body, int progress, PendingIntent pendingIntent) {
        NotificationCompat.Builder notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //8.0及以上版本需指定渠道
            notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            //8.0以下不需要渠道
            notification = new NotificationCompat.Builder(getApplicationContext());
            notification.setPriority(Notification.PRIORITY_DEFAULT);
        }
        notification.setContentTitle(title);
        notification.setContentText(body);
        notification.setSmallIcon(ApkInfo.getAppIcon(getApplicationContext()));
        notification.setLargeIcon(ApkInfo.getAppIconBitmap(getApplicationContext()));
        // Only values from 1 to 99 show a bar: for example, progress 40 draws 40 of 100. A value
        // of 0, 100, or anything outside that range removes the bar and replaces the body with the
        // completion text.
        if (progress > 0 && progress < 100) {
            // 当 indeterminate 参数设置为 false 的时候，系统自动显示进度条并且每次调用该方法的时候都会刷新显示效果（进度会增加）
            notification.setProgress(100, progress, false);
        } else {
            // 如果进度为0 或者 进度为100的时候，直接去掉进度条
            notification.setProgress(0, 0, false);
            notification.setContentText("下载完成");
        }
        notification.setAutoCancel(true);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentIntent(pendingIntent);
        return notification;
    }
}
