/*
 * Runs the preview's save, set and share actions on images from the local server. Permission
 * prompts are answered by hand through MainActivity.onRequestPermissionsResult, which passes the
 * answer on to the fragments. Results are read from the saved folder, the wallpaper manager's
 * shadow, the chooser intent the activity started and the snackbar text. The save and set tests
 * also check that an interstitial was asked for.
 */
package com.milalio.wallpaperronaldo;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.milalio.wallpaperronaldo.cons.Cons;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class PreviewActionsTest extends AppHarness {

    /**
     * Access is granted in the shadow application before the result is delivered, so a later
     * permission check by the app also sees it. The idle lets the fragment act on the answer.
     */
    void answerPermission(int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (result == PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    /**
     * A log under this tag appears only when MoPubInterstitial.load runs. showInterMoPub reaches
     * load because isReady returns false.
     */
    void assertInterstitialAsked() {
        assertFalse(ShadowLog.getLogsForTag("MoPubInterstitial").isEmpty());
    }

    @Test
    public void saveAsksAgainOnDenialAndSavesOnceGranted() throws InterruptedException {
        // Cell 1 shows wallpaper-2.jpg and is saved as Wallpaper-1.jpg, so the file name and
        // stubColour(2) are one apart.
        clickCell(R.id.rv_home, 1);
        click(R.id.fab_container);
        click(R.id.fab_sub1);
        assertInterstitialAsked();
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        answerPermission(PERMISSION_DENIED);
        // A denial must lead to a new request rather than leave the old one as the latest.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        File saved = new File(savedFolder, "Wallpaper-1.jpg");
        // Nothing is written while permission is denied.
        assertFalse(saved.exists());

        answerPermission(PERMISSION_GRANTED);
        // The save is written off the main thread, so the test polls for the file.
        waitFor(saved::exists);
        assertColour(stubColour(2), saved);
        assertEquals("Successfully Save the Wallpaper", snackbarText());
    }

    /**
     * Opens the set popup, taps one of its buttons and checks that the tap dismisses the popup.
     */
    void setWith(int button) throws InterruptedException {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(R.id.fab_sub2);
        // The popup shows only after asynchronous work, so the test polls until the latest popup
        // is a different one from before the click.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void setOffersHomeLockAndBothAndSetsThatScreen() throws InterruptedException {
        // The shadow keeps a separate bitmap for each wallpaper flag, so the home and lock screens
        // can be checked apart.
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(activity));
        clickCell(R.id.rv_home, 3);
        setWith(R.id.set_home);
        assertInterstitialAsked();
        assertColour(stubColour(4), wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Setting the home screen alone must leave the lock screen unset.
        assertNull(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals("Successfully Setting the Wallpaper", snackbarText());
        // Set from the same preview again, this time for the lock screen.
        setWith(R.id.set_lock);
        assertColour(stubColour(4), wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));

        click(R.id.ib_back);
        clickCell(R.id.rv_home, 5);
        // A third pick, of cell 5, sets both screens at once.
        setWith(R.id.set_home_lock);
        assertColour(stubColour(6), wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertColour(stubColour(6), wallpapers.getBitmap(WallpaperManager.FLAG_LOCK));
    }

    /**
     * Checks that the next started activity is a chooser wrapping a SEND intent for an image. The
     * image goes through temp/temp.jpg in the saved folder, and the stream's bytes must equal that
     * file's bytes.
     */
    void assertShared(int colour) throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this awesome wallpaper!!!"));
        File temp = new File(savedFolder, "temp/temp.jpg");
        waitFor(temp::exists);
        assertColour(colour, temp);
        // a file:// stream crashes the share on Android 7 and later; the receiver reads a content://
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(temp.toPath()), in.readAllBytes());
        }
        // Deleted so that the next share's waitFor waits for a newly written file rather than
        // finding this one.
        temp.delete();
    }

    @Test
    public void shareResumesOnGrantAndSharesRemoteAndSavedImages() throws Exception {
        clickCell(R.id.rv_home, 4);
        click(R.id.fab_container);
        click(R.id.fab_sub3);
        // Share asks for storage access, and a grant must let the share go on.
        answerPermission(PERMISSION_GRANTED);
        assertShared(stubColour(5));

        // This red is not the colour of any served wallpaper, so matching it shows that the saved
        // file was shared.
        int red = 0xffd01010;
        File saved = saveFile("Wallpaper-9.jpg", red);
        click(R.id.ib_back);
        click(R.id.navigation_saved);
        // The folder holds one file, so cell 0 is that file.
        clickCell(R.id.rv_saved, 0);
        assertEquals(saved.getPath(), Cons.SELECTED_WALLPAPER_SAVED);
        click(R.id.fab_container);
        click(R.id.fab_sub3);
        assertShared(red);
    }
}
