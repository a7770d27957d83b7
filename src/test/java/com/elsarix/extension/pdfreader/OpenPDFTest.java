/*
 * Checks the open flow end to end: the context function must start OpenPDFActivity with the path
 * and identifier, and the activity must copy the file into the provider folder, offer it through a
 * chooser and dispatch its status events in order. Each test swaps System.out for a buffer before
 * the extension starts, so every dispatched event, printed as code then level, can be read back.
 * The swap is undone only after the extension is disposed.
 */
package com.elsarix.extension.pdfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FileProviderUtils;
import com.elsarix.extension.pdfreader.pdfview.activities.OpenPDFActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: the ActionScript side's open function, through OpenPDFActivity, to a viewer app. The
 * runtime stand-in prints each status event; the test reads them from System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPDFTest
{
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private PDFReaderExtension extension;
    private Activity host;

    @Before
    public void startExtension()
    {
        stdout = System.out;
        // Autoflush makes each println reach the buffer at once, before events() reads it.
        System.setOut(new PrintStream(printed, true));
        extension = new PDFReaderExtension();
        extension.initialize();
        extension.createContext("");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The static context that createContext set gets the host that the open function starts
        // from.
        PDFReaderExtension.context.setActivity(host);
    }

    @After
    public void stopExtension()
    {
        extension.dispose();
        System.setOut(stdout);
    }

    private OpenPDFActivity open(String path, int identifier)
    {
        FREContext context = PDFReaderExtension.context;
        context.getFunctions().get(PDFReaderContext.OPEN_PDF).call(context,
                new FREObject[] { FREObject.newObject(path), FREObject.newObject(identifier) });
        // The function started from host, so host's recorded Intent is the one to check and then
        // replay.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(OpenPDFActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra(OpenPDFActivity.EXTRA_FILEPATH));
        // A default of 0 means a dropped identifier fails this check for any identifier but 0.
        assertEquals(identifier, started.getIntExtra(OpenPDFActivity.EXTRA_IDENTIFIER, 0));
        return Robolectric.buildActivity(OpenPDFActivity.class, started).setup().get();
    }

    private List<String> events()
    {
        List<String> events = new ArrayList<>();
        // Only lines starting with pdfview: count, so other printed output doesn't disturb the
        // lists compared below.
        for (String line : printed.toString().split("\n")) if (line.startsWith("pdfview:")) events.add(line);
        return events;
    }

    @Test
    public void opensTheFileInAViewerThroughTheProviderAndReportsShownThenHidden() throws Exception
    {
        File pdf = temp.newFile("report.pdf");
        byte[] bytes = "%PDF-1.4 example".getBytes("US-ASCII");
        Files.write(pdf.toPath(), bytes);

        OpenPDFActivity activity = open(pdf.getPath(), 7);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent view = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer Intent carries exactly the read-permission flag, so the viewer can read the
        // content URI but gets no other grant.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        Uri uri = view.getData();
        // The authority is the package name plus .pdfreader.fileprovider, as the pdfreader
        // FileProvider.authority builds it, and the file keeps its own name.
        assertEquals("content://com.elsarix.extension.pdfreader.pdfreader.fileprovider/shared/" + pdf.getName(), uri.toString());
        File copy = new File(new File(activity.getFilesDir(), FileProviderUtils.FOLDER), pdf.getName());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        // shown is dispatched as soon as the chooser is started, before any result comes back.
        assertEquals(Arrays.asList("pdfview:shown {\"identifier\":7}"), events());

        // Cancelling the chooser still counts as the viewer closing: hidden follows with the same
        // identifier and the activity finishes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("pdfview:shown {\"identifier\":7}", "pdfview:hidden {\"identifier\":7}"), events());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPathReportsTheLoadErrorAndFinishes()
    {
        OpenPDFActivity activity = open(null, 3);

        // With a null path nothing is started, the only event is the load error with code 1004,
        // and the activity finishes anyway.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("pdfview:load:error {\"identifier\":3,\"code\":1004,\"message\":\"Invalid file path\"}"), events());
        assertTrue(activity.isFinishing());
    }
}
