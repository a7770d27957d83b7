/*
 * Builds the extras the service reads, json_payload and a timestamp in seconds, starts
 * OneSignalService under Robolectric, and checks the posted notifications and the provider folder.
 * AsyncTask work runs inline, and the main looper is idled, so that everything the service queued
 * is done before the notification manager is read.
 */
package com.elsarix.extension.pushnotifications.onesignal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elsarix.core.utils.FileProviderUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Job: a push naming a sound, handed to the service as OneSignal's SDK hands it on a device. The
 * test assets hold alert.mp3.
 */
@RunWith(RobolectricTestRunner.class)
public class OneSignalServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service copies a found sound into this folder under the files folder; it doesn't exist
     * until a copy is made.
     */
    private final File folder = new File(app.getFilesDir(), FileProviderUtils.FOLDER);

    private List<Notification> push(String sound) throws Exception
    {
        // The id under custom varies with the sound, so the two tests push different ids.
        JSONObject payload = new JSONObject()
                .put("title", "Title")
                .put("alert", "Text")
                .put("custom", new JSONObject().put("i", "push-" + sound).toString())
                .put("sound", sound);
        Intent intent = new Intent(app, OneSignalService.class)
                .putExtra("json_payload", payload.toString())
                .putExtra("timestamp", System.currentTimeMillis() / 1000);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(OneSignalService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aBareSoundNameIsCopiedFromTheAssetsAsMp3AndTheNotificationPosted() throws Exception
    {
        // The bare name alert ends up as alert.mp3, both in the assets and in the provider folder.
        List<Notification> posted = push("alert");

        assertEquals(1, posted.size());
        assertEquals("Title", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A single read of up to 64 bytes; only the bytes actually read are compared with the
        // copy.
        byte[] asset = new byte[64];
        try (InputStream input = app.getAssets().open("alert.mp3"))
        {
            int length = input.read(asset);
            assertArrayEquals(Arrays.copyOf(asset, length), Files.readAllBytes(new File(folder, "alert.mp3").toPath()));
        }
    }

    @Test
    public void aSoundMissingFromTheAssetsCopiesNothingAndStillPosts() throws Exception
    {
        List<Notification> posted = push("missing");

        assertEquals(1, posted.size());
        // When the asset is absent, not even the folder is created, yet one notification is still
        // posted.
        assertFalse(folder.exists());
    }
}
