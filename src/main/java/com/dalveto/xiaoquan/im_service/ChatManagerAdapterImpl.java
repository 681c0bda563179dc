/*
 * Decides how an incoming chat message alerts the user. shouldShowNotification first filters by
 * the global switch and the per-conversation setting, with an @-mention bypassing the latter. It
 * then checks whether the app process is in the foreground: in the background it posts a
 * status-bar notification, in the foreground it only vibrates and/or plays the notification sound.
 * Each path is throttled to one alert per two seconds by its own static timestamp. Notifications
 * reuse one id per conversation, so a newer message replaces the older one.
 */
package com.dalveto.xiaoquan.im_service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.ChatManagerAdapter;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_messagehelp.MessageHelp;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChatManagerAdapterImpl implements ChatManagerAdapter {

  private Context context;
  private int notificationId;
  /**
   * Maps a conversation id to the notification id assigned on its first notification. Ids count up
   * from notificationId.
   */
  private HashMap<String, Integer> notificationIds;
  private MessageHelp messageHelp;
  /**
   * Static, so the two-second throttles are shared by every instance in the process.
   */
  private static long backgroundLastNotifyTime = 0;
  private static long foreLastNotifyTime = 0;
  private static final long NOTIFY_PERIOD = 2000; // 2 seconds

  public ChatManagerAdapterImpl(Context context) {
    this.context = context;
    this.messageHelp = new MessageHelp();
    resetNotification();
  }

  /**
   * Restarts ids at 1 and forgets earlier mappings. The next conversation to notify therefore
   * reuses id 1 and replaces whatever notification holds it.
   */
  public void resetNotification() {
    notificationId = 1;
    notificationIds = new HashMap<String, Integer>();
  }

  /**
   * 当前应用是否处于后台
   */

  public boolean isBackground(Context context) {
    // Only the entry whose process name equals the package name is inspected, and the loop stops
    // at it either way. With no such entry or a null list the result stays false, so the app
    // counts as foreground.
    boolean result = false;
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    if (appProcesses != null) {
      Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
      while (iterator.hasNext()) {
        ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
        if (appProcess.processName.equals(context.getPackageName())) {
          if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            result = true;
            break;
          } else {
            break;
          }
        }
      }
    }

    return result;
  }

  @Override
  public void shouldShowNotification(Context context, String selfId, AVIMConversation conversation, IMMsg msg) {
    // Passes when message notifications are on and either getConvMsgNotify returns false for this
    // conversation or the message mentions the current user.
    if(User.isNotifyMsg()&&(!DatabaseManager.getInstance().getConvMsgNotify(conversation.getConversationId())||msg.isAtMe())) {
      if (isBackground(context)) {

        showMessageNotification(context, conversation, msg);

      } else {
        // Foreground throttle. With a last alert at t=10000, a message at 11500 (difference 1500)
        // is skipped, while one at 12000 (difference 2000) alerts and sets the time to 12000.
        if (System.currentTimeMillis() - foreLastNotifyTime >= NOTIFY_PERIOD) {
          foreLastNotifyTime = System.currentTimeMillis();
          if (User.isNotifyVibrate()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern of a 100 ms delay then a 500 ms vibration; repeat index -1 plays it once.
            long[] pattern = {100, 500};
            vibrator.vibrate(pattern, -1);
          }
          if (User.isNotifyRingtone()) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            ringtone.play();
          }
        }
      }
    }
  }

  /**
   * 显示推送通知
   */
  private void showMessageNotification(Context context, AVIMConversation conv, IMMsg msg) {
    // Background throttle with its own timestamp, so a recent foreground alert does not suppress a
    // background notification.
    if (System.currentTimeMillis() - backgroundLastNotifyTime < NOTIFY_PERIOD) {
      return;
    }
    backgroundLastNotifyTime = System.currentTimeMillis();
    //声明Notification.Builder
    Notification.Builder builder = new Notification.Builder(context);
    //设置图标
    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.hub_launcher));
    builder.setSmallIcon(context.getApplicationInfo().icon);
    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    //设置intent
    builder.setContentIntent(pendingIntent);

    // The "type" attribute may be absent. A missing value is treated as 0 (group) for the outline
    // and leaves the title as the app name.
    Object tmpType = conv.getAttribute("type");      //用于判断是否是群聊
    String nickname = (String) msg.getAttr("nickname");//用户昵称
    String content;
    if(User.isNotifyDetail()) {
      content = MessageHelp.outlineOfMsg(msg.type, tmpType==null?0:(int)tmpType, nickname, msg.text);
    }else {
      // Without detail mode the text never contains message content. An @-mention names space chat
      // or group chat, and anything else gets a generic line.
      if(msg.isAtMe()){
        if (tmpType!=null&&(int)tmpType==Constant.CONVERSATION_TYPE_SPACE){
          content = "有人在圈聊中@了你";
        }else {
          content = "有人在群聊中@了你";
        }
      }else{
        content = "你收到了一条新消息";
      }
    }
    builder.setContentText(content);
    builder.setTicker(content);
    String title = context.getString(R.string.app_name);
    // Space and group chats take the conversation name, and any other type takes the sender
    // nickname. Empty values keep the app name.
    if (tmpType!=null) {
      if ((int)tmpType == Constant.CONVERSATION_TYPE_SPACE || (int)tmpType == Constant.CONVERSATION_TYPE_GROUP){
        if (!TextUtils.isEmpty(conv.getName())){
          title = conv.getName();
        }
      }else{
        if (!TextUtils.isEmpty(nickname)) {
          title = nickname;
        }
      }
    }

    builder.setContentTitle(title);
    // Uses the throttle timestamp just set, so the shown time is when this notification was built.
    builder.setWhen(backgroundLastNotifyTime);

    Notification notification = builder.build();
    // Auto-cancel removes the notification when it is tapped. Sound and vibration defaults follow
    // the same user switches as the foreground path.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    if (User.isNotifyRingtone()) {
      notification.defaults |= Notification.DEFAULT_SOUND;
    }
    if (User.isNotifyVibrate()) {
      notification.defaults |= Notification.DEFAULT_VIBRATE;
    }
    //发送该通知
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    //每个会话使用固定的通知ID
    Integer notificationId = notificationIds.get(conv.getConversationId());
    // The first notification for a conversation takes the next free id. Later ones reuse it,
    // replacing the previous notification for that conversation.
    if (notificationId == null) {
      notificationId = this.notificationId;
      notificationIds.put(conv.getConversationId(), notificationId);
      this.notificationId++;
    }
    notificationManager.notify(notificationId, notification);
  }

  /**
   * 取消所有的通知
   */
  public void cancelAllNotification(){

    // Uses the constructor's context, not a per-call one, and does nothing when it is null.
    if (context != null){
      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      notificationManager.cancelAll();
    }

  }
}
