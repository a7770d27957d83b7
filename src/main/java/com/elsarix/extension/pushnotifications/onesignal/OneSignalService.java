/*
 * Handles each incoming push before display and has the library show it through an extender that
 * can swap in a custom sound. When the payload names a sound, the extender appends ".mp3" if the
 * name is not an existing asset and has no extension, exposes the asset through the content
 * provider, grants the system UI read access to that URI and clears the default-sound flag so the
 * custom sound plays instead. Returning true tells the library the notification was handled here,
 * so it does not display it a second time.
 */
package com.elsarix.extension.pushnotifications.onesignal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import com.elsarix.core.utils.Assets;
import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.extension.pushnotifications.content.FileProvider;
import com.elsarix.extension.pushnotifications.utils.Logger;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalService extends NotificationExtenderService
{    
    public static final String TAG = OneSignalService.class.getSimpleName();
    
    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult notification)
    {
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();        
        overrideSettings.extender = new NotificationCompat.Extender()
        {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) 
            {
                // Mutate the notification
                Context context = OneSignalService.this;
                
                if ( notification.payload.sound != null )
                {
                    if ( !Assets.exists( context, notification.payload.sound ) )
                    {
                        // Check extension
                        String extension = MimeTypeMap.getFileExtensionFromUrl( notification.payload.sound );
                        // Example: a missing asset "chime" has an empty extension and becomes
                        // "chime.mp3"; "chime.wav" is left unchanged.
                        if ( extension.length() == 0 )
                        {
                            // The payload is changed in place, so the log line and the provider
                            // lookup below both use the extended name.
                            notification.payload.sound += ".mp3";
                        }
                    }
                    Logger.d(TAG, "Trying sound: %s", notification.payload.sound);
                    
                    Uri sound = FileProviderUtils.copyAssetToProvider( context, FileProvider.authority(context), notification.payload.sound );
                    // When no URI comes back, the builder keeps its default sound.
                    if ( sound != null )
                    {
                        // Notification sounds are played by the system UI process, so it needs
                        // read access to the provider URI.
                        context.grantUriPermission("com.android.systemui", sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Building once reads the current defaults bitmask; clearing only
                        // DEFAULT_SOUND keeps flags such as vibrate or lights while stopping the
                        // default sound from overriding setSound.
                        int defaults = builder.build().defaults;
                        defaults &= ~Notification.DEFAULT_SOUND;
                        builder.setDefaults( defaults );
                        
                        builder.setSound( sound );
                    }
                }
                
                return builder;
            }
        };
        
        // displayNotification builds and posts the notification, invoking the extender above along
        // the way.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Logger.d(TAG, "Notification displayed with id: " + displayedResult.androidNotificationId);
        
        return true;
    }
    
    
}
