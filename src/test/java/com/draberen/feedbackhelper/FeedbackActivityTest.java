/*
 * Robolectric tests of FeedbackActivity under AppTestRunner, whose CLOUD host records each request
 * line and keeps uploaded feedback logs under integer ids. Each test opens the activity with an
 * intent carrying its settings extras and, where needed, shared image URIs. It types into the
 * description and email fields, clicks submit and waits for the activity to finish. The test then
 * scans ids 1 to 99 for an upload holding the report zip and reads its entries to check the text
 * and images.
 */
package com.draberen.feedbackhelper;

import static com.draberen.smarthome.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    /** Opened with the extras the profile's feedback row puts in. */
    private static FeedbackActivity open(Intent intent) {
        // setClass keeps the caller's action, type and stream extras, so the share cases arrive
        // with them.
        intent.setClass(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        intent.putExtra("theme_style", "light");
        intent.putExtra("app_name", "Smart Home");
        intent.putExtra("package_name", "com.draberen.smarthome");
        intent.putExtra("back_text", "Back");
        // setup drives the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static String sent(int tid) throws Exception {
        byte[] body = AppTestRunner.CLOUD.feedbackLog(tid);
        // ISO-8859-1 maps each byte to one char and back, so binary zip data survives the trip
        // through String. A null body means no log is stored under that id.
        return body == null ? null : new String(body, StandardCharsets.ISO_8859_1);
    }

    /** The entries, by name, of the zipped report within an upload. */
    private static Map<String, String> zipEntries(String upload) throws Exception {
        byte[] body = upload.getBytes(StandardCharsets.ISO_8859_1);
        // The string index is also a byte offset, because each char came from one byte. Bytes
        // before the zip signature are skipped.
        int zipAt = upload.indexOf("PK\3\4");
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, zipAt, body.length - zipAt))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // readAllBytes stops at the end of the current entry only, so each entry's content
                // is kept apart.
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
        return entries;
    }

    @Test
    public void reportWithTextEmailAndSharedImageIsSent() throws Exception {
        CloudHost cloud = AppTestRunner.CLOUD;
        // Each run gets a unique file name, which tells this test's upload apart from the others.
        File shot = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot));
        FeedbackActivity a = open(share);
        waitFor(() -> a.findViewById(R.id.et_problem_description) != null);
        assertEquals(2, ((GridView) a.findViewById(R.id.gd_problem_screen_shots)).getAdapter().getCount());
        // Submit starts disabled and becomes enabled once the fields below are filled.
        assertFalse(a.findViewById(R.id.feedback_submit).isEnabled());
        ((EditText) a.findViewById(R.id.et_problem_description)).setText("The fan is loud");
        ((EditText) a.findViewById(R.id.feedback_user_info_email)).setText("me@example.org");
        assertTrue(a.findViewById(R.id.feedback_submit).isEnabled());
        // Counts the requests made so far, so that only requests from this submit are checked.
        int before = cloud.requests.size();
        a.findViewById(R.id.feedback_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
        String report = null;
        // The test cannot know the log id, so it probes ids 1 to 99 for a body holding both the
        // Log-File part and this file's name.
        for (int tid = 1; tid < 100 && report == null; tid++) {
            String s = sent(tid);
            if (s != null && s.contains("Log-File") && s.contains(shot.getName())) {
                report = s;
            }
        }
        assertTrue(report != null);
        // the zipped report in the upload comes whole: its text and the screenshot's bytes
        Map<String, String> entries = zipEntries(report);
        // report.txt holds the description and then the email, each followed by a newline.
        assertEquals("The fan is loud\nme@example.org\n", entries.get("report.txt"));
        // The file's four bytes come back as four chars through ISO-8859-1, with byte 0x89
        // becoming char U+0089.
        assertEquals("\u0089PNG", entries.get(shot.getName()));
        assertTrue(cloud.requests.subList(before, cloud.requests.size()).contains("POST /v2/api/report"));
    }

    @Test
    public void noTextSendsNothingAndABadEmailIsRefused() throws Exception {
        CloudHost cloud = AppTestRunner.CLOUD;
        FeedbackActivity a = open(new Intent());
        int before = cloud.requests.size();
        // A click with an empty description must send nothing; the later request check covers both
        // clicks.
        a.findViewById(R.id.feedback_submit).performClick();
        ((EditText) a.findViewById(R.id.et_problem_description)).setText("Hello");
        ((EditText) a.findViewById(R.id.feedback_user_info_email)).setText("not an address");
        a.findViewById(R.id.feedback_submit).performClick();
        // The invalid-address toast is the latest one, which shows the second click was refused
        // because of the email.
        assertEquals(a.getString(R.string.feedback_email_invalid), ShadowToast.getTextOfLatestToast());
        // There is no event to wait for, so a short sleep gives any upload time to appear before
        // the negative check.
        Thread.sleep(300);
        assertFalse(cloud.requests.subList(before, cloud.requests.size()).contains("POST /v2/api/report"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void emailIsOptional() throws Exception {
        FeedbackActivity a = open(new Intent());
        ((EditText) a.findViewById(R.id.et_problem_description)).setText("No e-mail given");
        a.findViewById(R.id.feedback_submit).performClick();
        waitFor(a::isFinishing);
        // Reads mEmailText straight from the activity; with no email typed, it holds the empty
        // string.
        assertEquals("", a.mEmailText);
    }

    /** Two shared images with the same file name, from different folders, both go out in the report. */
    @Test
    public void imagesWithTheSameNameAreBothSent() throws Exception {
        ArrayList<Uri> shots = new ArrayList<>();
        for (String bytes : new String[]{"one", "two"}) {
            // Each file sits in its own new temp directory, so both can be named shot.png.
            File shot = new File(Files.createTempDirectory("shots").toFile(), "shot.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                out.write(bytes.getBytes(StandardCharsets.ISO_8859_1));
            }
            shots.add(Uri.fromFile(shot));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shots);
        FeedbackActivity a = open(share);
        ((EditText) a.findViewById(R.id.et_problem_description)).setText("Two screens");
        a.findViewById(R.id.feedback_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
        ArrayList<String> images = null;
        for (int tid = 1; tid < 100 && images == null; tid++) {
            String s = sent(tid);
            if (s == null || !s.contains("Log-File")) {
                continue;
            }
            Map<String, String> entries = zipEntries(s);
            // remove takes the text entry out and leaves only the images. "Two screens" with an
            // empty email line identifies this test's upload.
            if ("Two screens\n\n".equals(entries.remove("report.txt"))) {
                images = new ArrayList<>(entries.values());
            }
        }
        assertTrue(images != null);
        // Zip entry order is not checked, only that both contents arrive.
        images.sort(null);
        assertEquals(Arrays.asList("one", "two"), images);
    }
}
