/*
 * Handles push registration and incoming push messages. Register either starts registration, whose
 * result arrives later as a REGISTRATION intent in onReceive, or reports an already stored id at
 * once. Each outcome reaches the native side through runnables queued on the render thread. A
 * RECEIVE intent is first flattened to JSON, which also fills the m_ fields that OnMessageReceived
 * and Notify read, so those calls must follow it for the same message. Notify posts a system
 * notification whose tap opens the given activity class with that JSON as its message extra.
 */
package uxpp.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class UxPushReceiver extends BroadcastReceiver
{
    /**
     * Filled for each message by _IntentToJsonString; absent extras are replaced with empty text,
     * or with "0" for the badge.
     */
    String m_text;
    String m_badgeNumber;
    String m_soundName;
    String m_imageName;
    String m_data;
    String m_message;
    
    public static void Register(Context context, String senderId)
    {
    	UxLog.Write("UxPushReceiver.Register");
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        // With no stored id yet, registration runs asynchronously and its result comes back
        // through onReceive.
        if (registrationId.equals(""))
            GCMRegistrar.register(context, senderId);
        else
        {
            UxView.QueueEvent(new Runnable()
            {
                public void run()
                {
                    UxJni.HandlePushRegistered(registrationId);
                }
            });
        }
    }
    
    public static void Unregister(Context context)
    {
    	UxLog.Write("UxPushReceiver.Unregister");
    	GCMRegistrar.unregister(context);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
        {
            final String registrationId = intent.getStringExtra("registration_id");
            String errorId = intent.getStringExtra("error");
            String removedId = intent.getStringExtra("unregistered");

            // An error takes precedence over unregistration, which takes precedence over a new id.
            // An intent carrying none of the three extras reports nothing.
            if (errorId != null)
            {
                UxView.QueueEvent(new Runnable()
                {
                    public void run()
                    {
                        UxJni.HandlePushRegisterFailed();
                    }
                });
            }
            else if (removedId != null)
            {
                UxView.QueueEvent(new Runnable()
                {
                    public void run()
                    {
                        UxJni.HandlePushUnregistered();
                    }
                });
            }
            else if (registrationId != null)
            {
                UxView.QueueEvent(new Runnable()
                {
                    public void run()
                    {
                        UxJni.HandlePushRegistered(registrationId);
                    }
                });
            }
        }
        // Handle the message
        else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
        {
            final String message = _IntentToJsonString(intent);
            
            // When the native side is inited, it gets the JSON on the render thread, and if the
            // view is also resumed, nothing else happens. Otherwise, for example while the app is
            // paused, the hook below also runs, even when the message was already queued.
            if (UxView.GetInited() == true)
            {
                UxView.QueueEvent(new Runnable()
                {
                    public void run()
                    {
                        UxJni.HandlePushMessageReceived(message);
                    }

                });
                if (UxView.GetActivated() == true)
                    return;
            }
            
            // The badge text is parsed to an int here; an absent badge was set to "0", which gives
            // 0.
            OnMessageReceived(
                context,
                m_text,
                Integer.valueOf(m_badgeNumber),
                m_soundName,
                m_imageName,
                m_data);
        }
    }
    
    /**
     * Does nothing here. An override runs after the m_ fields of the current message are set, so
     * it can call Notify.
     */
    public void OnMessageReceived(Context context, String text, int badgeNumber, String soundName, String imageName, String data)
    {

    }
    
    public void Notify(Context context, Class<?> cls, int smallIcon, int notiId, String title)
    {
        // The message text serves as both the ticker and the content.
        Notify(context, cls, smallIcon, notiId, m_text, title, m_text);
    }
    
    public void Notify(Context context, Class<?> cls, int smallIcon, int notiId, String ticker, String title, String content)
    {
        int sound = 0;
        int ringerMode = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

        // Silent mode leaves the defaults at 0, so the notification makes no sound and does not
        // vibrate.
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
            sound = Notification.DEFAULT_SOUND;
        else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE)
            sound = Notification.DEFAULT_VIBRATE;

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);

        Intent intent = new Intent(context,cls);
        // With the same class, the same data and request code 0, FLAG_UPDATE_CURRENT reuses one
        // PendingIntent, so each new notification replaces its message extra with the latest one.
        intent.setData(Uri.parse("PUSH"));
        intent.putExtra("message",m_message);

        // 미리 정의해놓은 intent 를 pendingIntent 로 감싸야 한다. 그래야
        // 알림창을 눌러서 엑티비티를 실행시킬 수 있다.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        // 아이콘, 아이콘 아래 텍스트, 터치시 자동으로 삭제할 지 여부 설정
        .setSmallIcon(smallIcon)
        .setTicker(ticker)
        .setAutoCancel(true)
        .setNumber(Integer.valueOf(m_badgeNumber))
        .setDefaults(sound)
        .setStyle(bigTextStyle)
        .setContentIntent(pendingIntent)
        // 알림 생성 시간, 제목, 알림 설명
        .setWhen(System.currentTimeMillis())
        .setContentText(content)
        .setContentTitle(title);

        // Posting again with the same notiId replaces the earlier notification instead of adding
        // another.
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 알림 실행(등록) : 알림 아이디, Notification 객체 전달
        notiManager.notify(notiId, builder.build());
    }

    /**
     * Example: the extras text "hi" and data {"k":1} with no other extras give text "hi",
     * badge_number "0", empty sound_name and image_name, and data as a nested object {"k":1}. The
     * badge stays a string in the JSON.
     */
    private String _IntentToJsonString(Intent intent)
    {
        m_text = intent.getStringExtra("text");
        m_badgeNumber = intent.getStringExtra("badge_number");
        m_soundName = intent.getStringExtra("sound_name");
        m_imageName = intent.getStringExtra("image_name");
        m_data = intent.getStringExtra("data");

        if (m_text == null)         m_text = new String();
        if (m_badgeNumber == null)  m_badgeNumber = new String("0");
        if (m_soundName == null)    m_soundName = new String();
        if (m_imageName == null)    m_imageName = new String();
        if (m_data == null)         m_data = new String();

        // JSON 데이타로 변환
        JSONObject jsonObject = new JSONObject();
        // Data must be JSON object text. If it is absent or does not parse, the exception stops
        // the puts there, so the result holds the first four keys but no "data".
        try {
            jsonObject.put("text",         m_text);
            jsonObject.put("badge_number", m_badgeNumber);
            jsonObject.put("sound_name",   m_soundName);
            jsonObject.put("image_name",   m_imageName);
            jsonObject.put("data",         new JSONObject(m_data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept for Notify, which attaches it to the activity intent.
        m_message = jsonObject.toString();

        return m_message;
    }
}
