/*
 * Checks the settings screen's update flow against UpdateServer serving a temporary folder. A
 * served momona_servant_2.apk leads to a prompt and a download into download/ on external storage;
 * the download is opened for install when its signature matches the installed package's and
 * deleted when it does not. Cancelling the prompt downloads nothing, and a version-1 file or a
 * stopped server gives the no_update toast. checkUpdate and download wait on the main looper
 * because the answers come from network threads.
 */
package org.peldelia.momona.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.peldelia.momona.AndroidHost.idle;
import static org.peldelia.momona.AndroidHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.peldelia.momona.AndroidHost;
import org.peldelia.momona.view.activity.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.sorce.momona.R;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * The download is compared byte for byte with this, and archive info comes from the shadow
     * package manager, so the content only has to be recognisable.
     */
    private static final byte[] APK = "version 2 of the app".getBytes();

    private File served;
    private UpdateServer server;
    private MainActivity activity;
    private File downloaded;

    @Before
    public void startServerAndApp() throws Exception {
        served = Files.createTempDirectory("served").toFile();
        server = new UpdateServer(served);
        // External storage is marked mounted before the app starts, since the download is written
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The served file's name under download/ on external storage, where the test expects the
        // download.
        downloaded = new File(Environment.getExternalStorageDirectory(), "download/momona_servant_2.apk");
        activity = AndroidHost.openApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The installed app and the downloaded archive, as the package manager reads their signatures. */
    private void signatures(String installed, String archive) {
        // The installed package and the downloaded archive each get one signature; equal strings
        // mean the same signer, different strings mean another.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("org.sorce.momona").signatures =
                new Signature[] { new Signature(installed) };
        PackageInfo info = new PackageInfo();
        info.packageName = "org.sorce.momona";
        info.signatures = new Signature[] { new Signature(archive) };
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(downloaded.getAbsolutePath(), info);
    }

    /** Taps the settings screen's update button and waits for the answer: a prompt or a toast. */
    private AlertDialog checkUpdate() throws Exception {
        // Counting toasts before the click stops an older toast from ending the wait. The method
        // returns null when the answer was only a toast.
        final int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.update_button).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.shownToastCount() > toasts);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Confirms the prompt and waits until the download's progress dialog closes. */
    private void download(AlertDialog prompt) throws Exception {
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle lets the click's posted work show the progress dialog, so it is the latest
        // dialog captured.
        idle();
        final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog closing marks the end of the download and of the signature check
        // that follows.
        idleUntil(() -> !progress.isShowing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Files.write(new File(served, "momona_servant_2.apk").toPath(), APK);
        signatures("cafe", "cafe");
        download(checkUpdate());
        // The whole served file arrived, and an ACTION_VIEW intent with the package-archive type
        // points at it.
        assertArrayEquals(APK, Files.readAllBytes(downloaded.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(downloaded), install.getData());
    }

    @Test
    public void archiveSignedByAnotherIsDeletedNotInstalled() throws Exception {
        Files.write(new File(served, "momona_servant_2.apk").toPath(), APK);
        signatures("cafe", "beef");
        download(checkUpdate());
        // With mismatched signatures the archive is removed and no activity is started.
        assertFalse(downloaded.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelledPromptDownloadsNothing() throws Exception {
        Files.write(new File(served, "momona_servant_2.apk").toPath(), APK);
        checkUpdate().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The pause gives any download that did start time to write its file before the check.
        Thread.sleep(500);
        idle();
        assertFalse(downloaded.exists());
    }

    @Test
    public void noUpdateIsToldWhenNoneIsNewerOrTheServerIsDown() throws Exception {
        // Only a version-1 file is served, which gives no prompt, only the no_update toast.
        Files.write(new File(served, "momona_servant_1.apk").toPath(), APK);
        assertNull(checkUpdate());
        assertEquals(activity.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails, and the same toast appears. Resetting toasts
        // first makes the second check read its own toast.
        server.stop();
        ShadowToast.reset();
        assertNull(checkUpdate());
        assertEquals(activity.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
    }
}
