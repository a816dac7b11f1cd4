/*
 * Opens the QR scanner from MainActivity's search icon and checks both ways a code reaches it: a
 * camera preview frame and an image picked from the gallery. openScanner starts MainActivity, runs
 * its launch steps, clicks the icon and builds CameraActivity from the intent that was started. A
 * decoded code finishes the scanner and loads its text into whichever web view MainActivity built,
 * and pageUrl reads it from there. Decoding runs off the main thread, so waitFinish and pick pump
 * the main looper until the scanner finishes or its progress dialog closes. releaseCamera clears
 * CameraManager's static camera and instance between tests.
 */
package com.webapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.SurfaceView;

import app.camera.CameraManager;
import app.client.main.scan.activity.CameraActivity;
import app.decode.DecodeThread;
import app.res.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The QR scanner opened from the search icon; Robolectric's ShadowCamera stands in for the camera.
@RunWith(RobolectricTestRunner.class)
// Legacy graphics: native BitmapFactory needs java.io opened to Robolectric
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScannerTest {
    /**
     * The text encoded in every generated code, and the page URL expected after a successful
     * decode.
     */
    static final String TEXT = "http://127.0.0.1/scanned";
    MainActivity main;

    @After
    public void releaseCamera() {
        // Static state survives across tests; clearing it makes the next scanner open a fresh
        // camera.
        CameraManager.camera = null;
        CameraManager.instance = null;
    }

    // Starts the app, clicks the search icon and starts the scanner it asked for.
    ActivityController<CameraActivity> openScanner() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        // Drops activity starts made during launch, so the next one read is the scanner.
        shadowOf(main).clearNextStartedActivities();
        main.searchIcon.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // onResume asks for the audio service under a hidden name, which is "" here: serve it there
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setSystemService("", main.getSystemService(AudioManager.class));
        // Built from the intent MainActivity started, as the system would build it.
        return Robolectric.buildActivity(CameraActivity.class, started).setup();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Runs main-looper work until the scanner finishes, waiting for its background decoding.
    static void waitFinish(Activity activity) throws InterruptedException {
        // Allows up to 250 rounds of 20 ms, about five seconds.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String pageUrl() {
        // x5WebView is null when the system view was built, so the fallback covers both setups.
        return main.x5WebView != null ? main.x5WebView.getUrl() : main.nativeWebView.getUrl();
    }

    static BitMatrix qr(int side) throws Exception {
        // A square matrix of the given side in pixels, with set bits for the dark modules.
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, side, side);
    }

    @Test
    public void previewFrameIsDecodedAndLoaded() throws Exception {
        ActivityController<CameraActivity> controller = openScanner();
        CameraActivity scanner = controller.get();
        SurfaceView surface = scanner.findViewById(R.id.jxpl);
        // The test calls the surface callback directly; afterwards the camera is open and
        // previewing.
        scanner.surfaceCreated(surface.getHolder());
        Camera camera = CameraManager.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // Kept so the thread can still be checked after the scanner has paused.
        DecodeThread decodeThread = scanner.cameraHandler.decodeThread;

        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 holds w*h luminance bytes followed by w*h/2 chroma bytes. For example, 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // A uniform light value as the background of the whole frame.
        java.util.Arrays.fill(nv21, (byte) 0xF0);
        BitMatrix code = qr(Math.min(w, h));
        // Centres the code. With w 640 and h 480 the code side is 480, so left is (640-480)/2 = 80
        // and top is 0.
        int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Writes only into the luminance plane, the first w*h bytes, with dark modules
                    // at 0x10 and chroma left unchanged.
                    nv21[(top + y) * w + left + x] = 0x10;
                }
            }
        }
        // Delivers the frame the way the camera's preview callback would.
        shadowOf(camera).invokePreviewCallback(nv21);
        waitFinish(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(TEXT, pageUrl());

        // Pausing releases and clears the camera and ends the decode thread, which the join then
        // confirms.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(null, CameraManager.camera);
        decodeThread.join(2000);
        assertFalse(decodeThread.isAlive());
    }

    @Test
    public void flashTogglesAndCloseFinishes() {
        CameraActivity scanner = openScanner().get();
        // The first click turns the torch on and swaps the button's background drawable.
        scanner.flashButton.performClick();
        assertTrue(scanner.flashOn);
        assertEquals(R.drawable.gkpb, shadowOf(scanner.flashButton.getBackground()).getCreatedFromResId());
        // The torch mode name is a hidden string: it decodes to "" here
        assertEquals("", CameraManager.camera.getParameters().getFlashMode());
        scanner.flashButton.performClick();
        assertFalse(scanner.flashOn);
        assertEquals(R.drawable.a97r, shadowOf(scanner.flashButton.getBackground()).getCreatedFromResId());
        // The second click sets the flash mode back to off.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());

        // A click on galleryButton closes the scanner.
        scanner.galleryButton.performClick();
        assertTrue(scanner.isFinishing());
    }

    // The media store is a device part: this provider answers the path query for the picked image.
    public static class Media extends ContentProvider {
        /**
         * The path returned for every query; pick sets it before each pick.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The columns are whatever the query asked for, and the single row holds only the
            // path, so one column is expected.
            MatrixCursor cursor = new MatrixCursor(p);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // Picks an image (answer for request 100) and waits for the scanner's decoding.
    static void pick(CameraActivity scanner, BitMatrix code) throws Exception {
        // A 300x300 white image with black pixels wherever the code has a set bit; a null code
        // leaves it blank.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("pick", ".png");
        ImageIO.write(image, "png", file);
        Media.path = file.getPath();
        // labelView starts the picker for a result.
        scanner.labelView.performClick();
        Intent chooser = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // A media documents URI for image id 7. The scanner resolves it to a file path through the
        // provider registered under the media authority.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7");
        shadowOf(scanner).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The resolved path equals the file written above.
        assertEquals(file.getPath(), scanner.imagePath);
        // A progress dialog is shown while decoding runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pumps the looper for up to about five seconds until the dialog closes, then lets the
        // remaining posted work run.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(10);
    }

    @Test
    public void galleryPickDecodesImage() throws Exception {
        // Registers the stub under the media authority, so the scanner's path query reaches it.
        ShadowContentResolver.registerProviderInternal("media", new Media());
        CameraActivity scanner = openScanner().get();

        // A blank image leaves the scanner open and shows the no-code toast.
        pick(scanner, null);
        assertFalse(scanner.isFinishing());
        assertEquals("No code found", ShadowToast.getTextOfLatestToast());

        // A real code in the picked image finishes the scanner and loads its text.
        pick(scanner, qr(300));
        assertTrue(scanner.isFinishing());
        assertEquals(TEXT, pageUrl());
    }
}
