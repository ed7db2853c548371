/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to the push manager. A refreshed
 * token is stored in the FirebaseMessagManager singleton, so its getToken returns that value. An
 * incoming message with a notification payload that has both a title and a body becomes a local
 * notification through the same singleton. The other callbacks only log.
 */
package com.jaltano.sdk.overseas.push;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public class BN_FirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d("[BN_FirebaseMessagingService] 更新了 Token : " + token);
        // Overwrites any token that init fetched earlier, so the most recent refresh is the one
        // kept.
        FirebaseMessagManager.getInstance().setToken(token);

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null){
                Log.d("[BN_FirebaseMessagingService] 接收到 推送信息 Title : " + notification.getTitle()+" , Body : " + notification.getBody() + " , ChannelID : " + notification.getChannelId());
                // A message with no notification block, or with an empty title or body, is only
                // logged and is not shown.
                if (!TextUtils.isEmpty(notification.getTitle()) && !TextUtils.isEmpty(notification.getBody())){
                    FirebaseMessagManager.getInstance().sendNotification(getApplicationContext(),notification.getTitle(),notification.getBody());
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.d("[BN_FirebaseMessagingService] 在FCM服务器 删除了 挂起的 消息");
    }

    @Override
    public void onMessageSent(@NonNull String msgId) {
        super.onMessageSent(msgId);
        Log.d("[BN_FirebaseMessagingService] 上游消息已成功发送到GCM连接服务器时调用 msgId : " + msgId);
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception exception) {
        super.onSendError(msgId, exception);
        Log.d("[BN_FirebaseMessagingService] 发送上游消息时发生错误时调用");
    }
}
