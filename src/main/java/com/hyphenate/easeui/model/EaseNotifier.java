/*
 * Builds one system notification per received message. The optional provider may supply the title,
 * icon, texts and launch intent, and each part it leaves null or 0 falls back to an app default.
 * init has to run before onNewMsg, since it sets the context and the manager and, on Android O and
 * later, creates the channel that the builder names. Every notification uses the same id, so each
 * message replaces the previous one, while the sender set and the message count keep growing.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Posts a notification for a received message. The title, icon, texts and launch intent come from
 * the info provider where it gives them; otherwise the app's name, the app's icon, a plain text and
 * the app's launch intent are used.
 */
public class EaseNotifier {
    private static final String CHANNEL_ID = "chat";
    /**
     * Serves as both the notification id and the PendingIntent request code.
     */
    private static final int NOTIFY_ID = 341;

    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    private Context appContext;
    private NotificationManager notificationManager;
    private EaseNotificationInfoProvider notificationInfoProvider;
    /**
     * Distinct sender ids seen by this notifier; nothing here clears the set or resets
     * notificationNum.
     */
    private final Set<String> fromUsers = new HashSet<>();
    private int notificationNum = 0;

    public void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; below that, NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    public synchronized void onNewMsg(EMMessage message) {
        fromUsers.add(message.getFrom());
        notificationNum++;
        // Read once into a local so that every value below comes from the same provider, even if
        // it is replaced meanwhile.
        EaseNotificationInfoProvider provider = notificationInfoProvider;
        String title = provider == null ? null : provider.getTitle(message);
        int smallIcon = provider == null ? 0 : provider.getSmallIcon(message);
        // For example, the third message overall, coming from two distinct senders, passes 2 and
        // 3.
        String latestText = provider == null ? null : provider.getLatestText(message, fromUsers.size(), notificationNum);
        String displayedText = provider == null ? null : provider.getDisplayedText(message);
        Intent launchIntent = provider == null ? null : provider.getLaunchIntent(message);
        if (latestText == null) {
            latestText = appContext.getString(R.string.chat_new_message);
        }
        // Without a provider intent, tapping the notification opens the app's own launch activity.
        if (launchIntent == null) {
            launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }
        // The request code never changes, so FLAG_UPDATE_CURRENT is what makes the pending intent
        // carry this message's launch intent instead of an earlier one's. Android 12 and later
        // require the mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(smallIcon != 0 ? smallIcon : appContext.getApplicationInfo().icon)
                .setContentTitle(title != null ? title : appContext.getString(R.string.app_name))
                .setContentText(latestText)
                .setTicker(displayedText != null ? displayedText : latestText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Reusing NOTIFY_ID replaces the earlier notification, so this class shows at most one
        // chat notification at a time.
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
}
