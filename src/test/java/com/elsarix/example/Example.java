/*
 * Drives the extensions by hand from system properties under Robolectric and prints what each step
 * produced. The PDF flow goes from the context's open function to OpenPDFActivity and its chooser.
 * The push flow builds the intent extras OneSignalService reads, then lists the posted
 * notifications and the files copied for the provider. The download flow runs DownloadTask and
 * blocks on its result. Each flow builds its own objects, so they share nothing but Robolectric's
 * application and its files folder.
 */
package com.elsarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.extension.pdfreader.PDFReaderContext;
import com.elsarix.extension.pdfreader.PDFReaderExtension;
import com.elsarix.extension.pdfreader.pdfview.activities.OpenPDFActivity;
import com.elsarix.extension.pdfreader.pdfview.tasks.DownloadTask;
import com.elsarix.extension.pushnotifications.onesignal.OneSignalService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * The README's start command: plays the hosts' part (the AIR runtime, Android, OneSignal's SDK)
 * under Robolectric, on input from the command line, and prints what happens. Not a test.
 * -Dpdf=PATH -Didentifier=N opens a PDF (runs also when no part is named; no path gives the
 * error event), -Dsound=NAME hands a push to OneSignalService, -Durl=URL -Dout=PATH -Dcache=POLICY
 * downloads a file.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        String pdf = System.getProperty("pdf"), sound = System.getProperty("sound"), url = System.getProperty("url");
        // Example: with no properties at all this opens a null path with identifier -1; with only
        // -Dsound set, just push runs; with -Dpdf and -Durl both set, the PDF flow runs first and
        // the download after.
        if (pdf != null || (sound == null && url == null)) openPDF(pdf, Integer.getInteger("identifier", -1));
        if (sound != null) push(sound);
        if (url != null) download(url, System.getProperty("out"), System.getProperty("cache", "never"));
    }


    private static void openPDF(String path, int identifier)
    {
        PDFReaderExtension extension = new PDFReaderExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        // The host activity is handed to the context because the open function both builds its
        // Intent from it and starts it with it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        context.setActivity(host);

        context.getFunctions().get(PDFReaderContext.OPEN_PDF).call(context,
                new FREObject[] { FREObject.newObject(path), FREObject.newObject(identifier) });
        // Robolectric records the start instead of launching anything, so the recorded Intent is
        // taken and OpenPDFActivity is built and set up from it to run its own start.
        Intent started = shadowOf(host).getNextStartedActivity();
        OpenPDFActivity activity = Robolectric.buildActivity(OpenPDFActivity.class, started).setup().get();

        // Null when the activity started nothing for a result, as with no path; then only its own
        // events are printed.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        if (chooser != null && Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()))
        {
            Intent view = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("chooser: " + view.getAction() + " " + view.getData() + " flags=0x" + Integer.toHexString(view.getFlags()));
            // Handing back a result plays the viewer closing, which lets the activity report the
            // hidden event and finish.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        }
        // Clears the static context that createContext set in PDFReaderExtension.
        extension.dispose();
    }


    private static void push(String sound) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The id under custom gets System.nanoTime so that each run pushes a different id.
        JSONObject payload = new JSONObject()
                .put("title", "Example")
                .put("alert", "A push naming the sound " + sound)
                .put("custom", new JSONObject().put("i", "example-" + System.nanoTime()).toString())
                .put("sound", sound);
        Intent intent = new Intent(app, OneSignalService.class)
                .putExtra("json_payload", payload.toString())
                .putExtra("timestamp", System.currentTimeMillis() / 1000);
        // AsyncTask work runs on the calling thread, so the service's background work is done once
        // startCommand returns, and idling the main looper then flushes what it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(OneSignalService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
        {
            System.out.println("notification: title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " channel=" + n.getChannelId()
                    + " sound=" + n.sound + " defaults=" + n.defaults);
        }
        // listFiles gives null when the provider folder was never created, which is what happens
        // when the named sound is not in the assets.
        File[] copies = new File(app.getFilesDir(), FileProviderUtils.FOLDER).listFiles();
        if (copies == null || copies.length == 0) System.out.println("copied: nothing");
        else for (File copy : copies)
        {
            // Each copy's URI uses the push extension's own authority, the package name plus its
            // suffix.
            String authority = com.elsarix.extension.pushnotifications.content.FileProvider.authority(app);
            System.out.println("copied: " + copy + " (" + copy.length() + " bytes) as " + FileProvider.getUriForFile(app, authority, copy));
        }
    }


    private static void download(String url, String out, String cache) throws Exception
    {
        // How a caller runs the task: execute with URL, destination path and cache policy.
        String result = new DownloadTask().execute(url, out, cache).get();
        // The size is printed as 0 without an out path; File.length also gives 0 when nothing was
        // written there.
        System.out.println("download: result=" + result + " file=" + out + " (" + (out == null ? 0 : new File(out).length()) + " bytes)");
    }
}
