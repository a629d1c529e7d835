package com.jalriren.app.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.jalriren.app.CommonApp;
import com.jalriren.app.R;
import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.ui.activity.MainActivity;
import com.jalriren.app.ui.activity.fragment.OralMessageFragment;
import com.jalriren.app.util.AlertPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Singleton that builds and posts the app's notifications. Each kind posts under a fixed ID, so a
 * new one replaces the previous one of that kind instead of stacking.
 */
public class NotificationHelper {

    private static final String ID_CHANNEL_ID = "com.jalriren.app.channel_id";
    private static final String ID_CHANNEL_RUNNING_ID = "com.jalriren.app.channel_id_running";
    private static final String ID_CHANNEL_SOS_ID = "com.jalriren.app.channel_id_sos";
    private static final String ID_CHANNEL_MESSAGE_ID = "com.jalriren.app.channel_id_message";
    private static final int MESSAGE_NOTIFICATION_ID = 2131689528;
    private static final int MESSAGE_NOTIFICATION_SOS_ID = 2131689529;
    private static final int CHAT_NOTIFICATION_ID = 2131689530;

    private static final String serviceLabel;
    private static final String messageLabel;
    private static NotificationHelper instance;
    private NotificationManager notificationManager;
    /**
     * Mirrors the count stored by ChatMessageDao. It is reloaded from there before each increment.
     */
    public static int unreadCount;

    static {
        // Labels are picked once, when the class loads, from the default locale. They are static
        // finals, so a later locale change has no effect on them.
        boolean isChinese = Locale.getDefault().getLanguage().contains("zh");
        serviceLabel = isChinese?"服务通知":"service";
        messageLabel = isChinese?"消息通知":"message";
        unreadCount=0;
    }


    /**
     * Deletes the channel only if one with this ID exists. Below API 26 there are no channels, so
     * this does nothing.
     */
    private void deleteChannel(String id){
        if (Build.VERSION.SDK_INT >= 26) {
            List<NotificationChannel> channels =  getNotificationManager().getNotificationChannels();
            if(channels != null && !channels.isEmpty()){
                for(NotificationChannel channel: channels ){
                    if(TextUtils.equals(channel.getId(), id)){
                        getNotificationManager().deleteNotificationChannel(id);
                    }
                }
            }
        }
    }

    /**
     * From API 26, sound and importance belong to the channel. Below that, they are set on the
     * builder. Sound is used only when isSound is true and soundId is nonzero. Once the system
     * creates a channel, creating it again with the same ID does not change its sound or
     * importance.
     */
    private void setupChannel(String id, String name, boolean isSound,int soundId, NotificationCompat.Builder b){
        boolean sound =isSound && soundId != 0;
        Uri soundUri = sound ? Uri.parse("android.resource://" + CommonApp.app.getPackageName() + "/" + soundId) : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the older generic channel each time a channel is set up.
            deleteDefaultChannel();
            NotificationChannel nc = new NotificationChannel(id, name, sound?NotificationManager.IMPORTANCE_HIGH:NotificationManager.IMPORTANCE_LOW);
            nc.enableLights(true);
            nc.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
            nc.setShowBadge(true);
            if(sound){
                nc.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            getNotificationManager().createNotificationChannel(nc);

        }else{
            if (sound) {
                b.setSound(soundUri);
                if (Build.VERSION.SDK_INT >= 16) {
                    b.setPriority(NotificationCompat.PRIORITY_HIGH);
                }
            }
            b.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        }
    }

    private void deleteDefaultChannel(){
        deleteChannel(ID_CHANNEL_ID);
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Ongoing service notification. It has no sound (isMessage is false and soundId is 0), is not
     * auto-cancelled, and opens MainActivity.
     */
    public Notification buildRunningNotification(Context context){
        Intent intent=new Intent(context, MainActivity.class);
        return buildNotification(context,ID_CHANNEL_RUNNING_ID,serviceLabel,context.getString(R.string.service_running_message)
                ,context.getString(R.string.service_title),context.getString(R.string.service_running_message),0,0,intent,false,false,0).build();
    }

    /**
     * A smallIcon or largeIcon of 0 falls back to app_push_tag. isMessage controls both the
     * message category and whether the channel gets a sound, so soundId has no effect when
     * isMessage is false.
     */
    public NotificationCompat.Builder buildNotification(Context context,String channelId,String channelName
            ,String tickerText,String contentTitle,String contentText,int smallIcon,int largeIcon,Intent notificationIntent,boolean autoCancel
            ,boolean isMessage,int soundId){
        NotificationCompat.Builder messageNotificationBuilder = new NotificationCompat.Builder(context,channelId);
        messageNotificationBuilder.setTicker(tickerText);
        messageNotificationBuilder.setContentTitle(contentTitle);
        messageNotificationBuilder.setContentText(contentText);
        messageNotificationBuilder.setAutoCancel(autoCancel);
        messageNotificationBuilder.setSmallIcon(smallIcon==0 ? R.drawable.app_push_tag :smallIcon);
        messageNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(CommonApp.app.getResources(),largeIcon==0?R.drawable.app_push_tag:largeIcon));
        // With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent for an equal
        // intent is cancelled and replaced. Its extras are therefore the latest ones.
        messageNotificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (isMessage&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            messageNotificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }
        setupChannel(channelId,channelName,isMessage,soundId,messageNotificationBuilder);
        return messageNotificationBuilder;
    }

    /**
     * Resets the stored unread count as well as cancelling everything. Any exception is printed
     * and swallowed.
     */
    public void clearNotifications() {
        try {
            getNotificationManager().cancel(MESSAGE_NOTIFICATION_SOS_ID);
            getNotificationManager().cancel(CHAT_NOTIFICATION_ID);
            clearMessageCount();
            getNotificationManager().cancelAll();
        } catch (Exception e) {
           e.printStackTrace();
        }


    }


    public void showServiceNotification(Context context, Class<?> intentClass,String tickerText,String contentTitle,String contentText,boolean sound){
        // SOS is detected only by exact match of the ticker text with tickertext_sos. tickerText
        // must not be null.
        boolean isSos=tickerText.equals(context.getString(R.string.tickertext_sos));
        String channelId=isSos?ID_CHANNEL_SOS_ID:ID_CHANNEL_MESSAGE_ID;
        Intent intent;
        // True when intentClass is OralMessageFragment or one of its supertypes. A fragment cannot
        // be an Intent target, so MainActivity is opened with the "oral" extra.
        if (intentClass.isAssignableFrom(OralMessageFragment.class)) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("oral","oral");
        } else {
            intent = new Intent(context, intentClass);
        }
        int soundId=isSos? R.raw.sos:R.raw.jalriren;
        NotificationCompat.Builder b= buildNotification(context,channelId,messageLabel,tickerText,contentTitle,contentText,0,0,intent,true,false,soundId);
        if(sound) {
            // The audible alert goes through AlertPlayer, separately from any channel sound.
            AlertPlayer.getInstance().alert(context, soundId, true);
        }
        int notificationId;
        // SOS uses its own ID, so an ordinary message never overwrites it.
        if(isSos){
            notificationId=MESSAGE_NOTIFICATION_SOS_ID;
            getNotificationManager().notify(notificationId,b.build());
        }else{
            notificationId=MESSAGE_NOTIFICATION_ID;
            ChatMessageDao messageDao = ChatMessageDao.getInstance(context);
            // The count is read from storage, incremented and saved back. contentText needs at
            // least three characters. For example, "ab?cd" with a stored count of 4 is shown as
            // "ab5cd".
            unreadCount = messageDao.getMsgCount();
            // replaces the third character of the text with the incremented count
            String msg = contentText.substring(0, 2) + ++unreadCount + contentText.substring(3);
            messageDao.saveMsgCount(unreadCount);
            b.setContentText(msg);
            getNotificationManager().notify(notificationId,b.build());
        }


    }

    /**
     * Cancels the counted message notification and resets the stored count to match.
     */
    public void clearMessageCount(){
        getNotificationManager().cancel(MESSAGE_NOTIFICATION_ID);
        ChatMessageDao.getInstance(CommonApp.app).resetMsgCount();
    }


    /**
     * Chat notification. soundId 0 keeps the channel silent, so any sound comes only from
     * AlertPlayer. All chats share CHAT_NOTIFICATION_ID, so the newest replaces the last.
     */
    public void showMessageNotification(Context context, Class<?> intentClass,String tickerText,String contentTitle,String contentText,boolean sound){
        String channelId=ID_CHANNEL_MESSAGE_ID;
        Intent intent;
        if (intentClass.isAssignableFrom(OralMessageFragment.class)) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("oral","oral");
        } else {
            intent = new Intent(context, intentClass);
        }
        NotificationCompat.Builder b= buildNotification(context,channelId,messageLabel,tickerText,contentTitle,contentText,0,0,intent,true,false,0);
        if(sound) {
            AlertPlayer.getInstance().alert(context, R.raw.jalriren, true);
        }
        getNotificationManager().notify(CHAT_NOTIFICATION_ID,b.build());
    }

    /**
     * Fetched lazily from the application context and then reused.
     */
    public NotificationManager getNotificationManager() {
        if(notificationManager==null){
            notificationManager = (NotificationManager) CommonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
