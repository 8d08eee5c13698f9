/*
 * Turns a Firebase data message into a system notification. The data map must hold a
 * "notification" entry with JSON carrying title and body, and whichever other key is present picks
 * the screen a tap opens and its extras. The notification, and on Android O and later a new
 * channel, are then built under the static counter, which moves on only after a notification is
 * posted.
 */
package com.dralerel.Old.ETC;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dralerel.Old.Activities.MainActivity;
import com.dralerel.Old.Activities.Requests.ProjectDetailActivity;
import com.dralerel.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {


    /**
     * One count for the process: every notification gets its own id and channel, as in
     * my_chanel_0, my_chanel_1, also when the service is recreated between messages.
     */
    static int notifId = 0;
    HashMap<String, String> map;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);



        // Only the data payload is read; a message without a "notification" key produces no
        // notification at all.
        Map<String, String> params = remoteMessage.getData();
        if (params.containsKey("notification")) {
            try {
                // Unparseable JSON throws here and is caught below, so nothing is shown and
                // notifId stays unchanged.
                JSONObject object = new JSONObject(params.get("notification"));
                Intent intent ;

                // Keys are tested in this order and the first one present wins: a message with
                // both labor_accept_by_employer and webview opens ProjectDetailActivity, not the
                // popup. Each project branch passes that key's value as the id extra.
                if (params.containsKey("labor_accept_by_employer")) {
                    intent = new Intent(MyFireBaseMessagingService.this, ProjectDetailActivity.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("status", "11");
                    intent.putExtra("id", params.get("labor_accept_by_employer"));
                    intent.putExtra("isEngineer", "false");
                    // CLEAR_TOP removes activities above an existing ProjectDetailActivity in the
                    // task, so the tap lands on it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else if (params.containsKey("new_request_expert")) {
                    intent = new Intent(MyFireBaseMessagingService.this, ProjectDetailActivity.class);
                    intent.putExtra("mode", 2);
                    intent.putExtra("status", "0");
                    intent.putExtra("id", params.get("new_request_expert"));
                    intent.putExtra("isEngineer", "false");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (params.containsKey("expert_accept_by_employer")) {
                    intent = new Intent(MyFireBaseMessagingService.this, ProjectDetailActivity.class);
                    intent.putExtra("mode", 2);
                    intent.putExtra("status", "11");
                    intent.putExtra("id", params.get("expert_accept_by_employer"));
                    intent.putExtra("isEngineer", "false");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (params.containsKey("expert_accept_project")) {
                    intent = new Intent(MyFireBaseMessagingService.this, ProjectDetailActivity.class);
                    intent.putExtra("mode", 12);
                    intent.putExtra("status", "10");
                    intent.putExtra("id", params.get("expert_accept_project"));
                    intent.putExtra("isEngineer", "false");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (params.containsKey("labor_accept_project")) {
                    intent = new Intent(MyFireBaseMessagingService.this, ProjectDetailActivity.class);
                    intent.putExtra("isEngineer", "false");
                    intent.putExtra("mode", 10);
                    intent.putExtra("status", "10");
                    intent.putExtra("id", params.get("labor_accept_project"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (params.containsKey("labor_new_project")) {
                    // The value "00" is handled like the support popup at the end; any other value
                    // opens MainActivity with the new project flag and without
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    if (params.get("labor_new_project").equals("00")) {
                        intent = new Intent(MyFireBaseMessagingService.this, MainActivity.class);
                        intent.putExtra("ShowNotificationPopUp", true);
                        intent.putExtra("NotificationTitle", object.optString("title"));
                        intent.putExtra("NotificationBody", object.optString("body"));
                        intent.putExtra("NotifType", "support");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent = new Intent(MyFireBaseMessagingService.this, MainActivity.class);
                        intent.putExtra("afterNotification_Labor_new_project", true);
                        intent.putExtra("mode", 0);
                        Log.e("im here","here");
                    }
                } else if (params.containsKey("webview")) {
                    // The raw webview value travels as NotifMainValue beside the popup title and
                    // body.
                    intent = new Intent(MyFireBaseMessagingService.this, MainActivity.class);
                    intent.putExtra("ShowNotificationPopUp", true);
                    intent.putExtra("NotificationTitle", object.optString("title"));
                    intent.putExtra("NotificationBody", object.optString("body"));
                    intent.putExtra("NotifType", "webview");
                    intent.putExtra("NotifMainValue", params.get("webview"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    // A message with none of the keys above falls back to a support popup in
                    // MainActivity.
                    intent = new Intent(MyFireBaseMessagingService.this, MainActivity.class);
                    intent.putExtra("ShowNotificationPopUp", true);
                    intent.putExtra("NotificationTitle", object.optString("title"));
                    intent.putExtra("NotificationBody", object.optString("body"));
                    intent.putExtra("NotifType", "support");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // A fresh channel per notification: the third message since the process started
                // uses my_chanel_2 and id 2.
                String channelId = "my_chanel_" + notifId;
                // The notification id is the request code, so each notification keeps its own
                // PendingIntent and extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFireBaseMessagingService.this, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFireBaseMessagingService.this, channelId);
                // getString throws when title or body is missing, unlike the optString calls used
                // for the extras; the catch then drops the notification and notifId keeps its
                // value.
                builder.setContentTitle(object.getString("title"));
                builder.setContentText(object.getString("body"));
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.ic_notif_small);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setContentIntent(pendingIntent);
                builder.setPriority(4);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O a notification needs an existing channel, so one is created with
                // the title as its name and the body as its description; below O the first manager
                // is used and the channel id plays no part.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    CharSequence name = object.optString("title");
                    String description = object.optString("body");
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                    mChannel.setDescription(description);

                    notificationManager = getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(mChannel);

                }
                // The counter moves on only after notify, so the notify id, the PendingIntent
                // request code and the channel name all share one number.
                notificationManager.notify(notifId, builder.build());
                notifId++;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
