/*
 * Opens the feedback screen through the settings screen's button, using the intent that button
 * started, and sends text to UpdateServer serving a temporary folder. The server stores accepted
 * feedback in feedback.txt. One test waits for the thanks toast and finish(); the other checks
 * that blank text is refused without a request.
 */
package org.peldelia.momona.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.peldelia.momona.AndroidHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.peldelia.momona.AndroidHost;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.sorce.momona.R;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private File served;
    private UpdateServer server;
    private FeedbackActivity feedback;

    @Before
    public void openFeedbackFromSettings() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        server = new UpdateServer(served);
        MainActivity activity = AndroidHost.openApp();
        activity.findViewById(R.id.feedback_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Building from the captured intent shows that the settings button starts this activity
        // and that the activity opens from that intent.
        feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void send(String text) {
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(text);
        feedback.findViewById(R.id.feedback_send).performClick();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        send("Lovely wallpaper & more");
        // The answer arrives from a network thread through the main looper, so the loop runs until
        // the handler finishes the activity.
        idleUntil(() -> feedback.isFinishing());
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // The ampersand arrives as part of the text, so the content went out as one encoded
        // parameter; the file holds it followed by a newline.
        assertEquals("Lovely wallpaper & more\n", new String(Files.readAllBytes(new File(served, "feedback.txt").toPath())));
    }

    @Test
    public void blankFeedbackIsNotSent() throws Exception {
        send("  ");
        // Waiting and idling first means the missing file shows that no request went out, not just
        // that none had arrived yet.
        Thread.sleep(500);
        AndroidHost.idle();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertFalse(new File(served, "feedback.txt").exists());
    }
}
