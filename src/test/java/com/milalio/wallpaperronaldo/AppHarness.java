/*
 * Base class for the app tests. Before each test it serves every request path from the matching
 * file under stubs/wallpapers, launches MainActivity and drains the main looper. The helpers click
 * views or grid cells and drain the looper again. waitFor polls for work that finishes off the
 * main thread, such as image loads and file writes. saveFile seeds the saved folder, and
 * assertColour compares colours with room for JPEG loss. After each test the server and Glide are
 * shut down, so the next test can bind the port again and gets a new Glide instance.
 */
package com.milalio.wallpaperronaldo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.milalio.wallpaperronaldo.cons.Cons;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as the app does, with the stub's wallpapers served on localhost:8000, the
 * port of the app's wallpaper links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    HttpServer server;
    MainActivity activity;
    File savedFolder;

    @Before
    public void launch() throws IOException {
        // A backlog of 0 lets the server use the system default queue length.
        server = HttpServer.create(new InetSocketAddress(8000), 0);
        server.createContext("/", exchange -> {
            // Paths.get joins the request path under the folder, so a request for /wallpaper-3.jpg
            // reads stubs/wallpapers/wallpaper-3.jpg.
            byte[] body = Files.readAllBytes(Paths.get("stubs/wallpapers", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This is the folder the app saves into and the saved grid lists; tests seed it and check
        // for files in it.
        savedFolder = new File(Environment.getExternalStorageDirectory(), Cons.IMAGE_LOC + Cons.IMAGE_LOC_NAME);
        // setup runs create, start and resume. The HomeFragment commit that onCreate posts is
        // applied only by the idle that follows.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stop() {
        server.stop(0);
        Glide.tearDown();
    }

    static void idle() {
        // Runs every task posted to the main looper, which includes fragment commits, back-stack
        // pops and Glide's results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 seconds. Each pass drains the looper so that posted results can land,
        // then sleeps 5 ms; the test fails with "timed out" once the deadline passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(5);
        }
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void clickCell(int gridId, int pos) {
        RecyclerView grid = activity.findViewById(gridId);
        // Only laid-out cells have a holder here, so pos must be a cell that is on screen.
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    String snackbarText() {
        // The Material snackbar's text view; a snackbar must be showing in the activity's window.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Writes a solid JPEG into the saved folder, as a save does.
     */
    File saveFile(String name, int colour) throws IOException {
        savedFolder.mkdirs();
        // A 16×16 solid colour that is written as JPEG at quality 90 comes back only close to that
        // colour, which is why assertColour has a tolerance.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(savedFolder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static int stubColour(int number) {
        // Samples pixel (4, 4) of the file the server sends, so stubColour(3) is the colour that a
        // link to wallpaper-3.jpg displays.
        return BitmapFactory.decodeFile("stubs/wallpapers/wallpaper-" + number + ".jpg").getPixel(4, 4);
    }

    static void assertColour(int expected, Bitmap bitmap) {
        // The centre pixel is used so the check still holds when the shown bitmap is scaled or
        // cropped.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts 0, 8 and 16 check blue, green and red, and alpha is ignored. Each channel must be
        // within 7. For example, 0xffd01010 against 0xffcc1414 differs by 4 in every channel, so
        // it passes.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                    Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
    }

    static void assertColour(int expected, File jpeg) {
        assertColour(expected, BitmapFactory.decodeFile(jpeg.getPath()));
    }
}
