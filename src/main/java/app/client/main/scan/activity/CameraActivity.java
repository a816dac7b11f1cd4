/*
 * Runs a camera preview screen that opens the shared camera once its preview surface exists,
 * drives frame decoding through a CaptureHandler, and offers a flash toggle and a gallery pick.
 * The camera is opened in one of two places: onResume opens it directly when surfaceReady is
 * already true, and otherwise surfaceCreated opens it after the holder callback fires. onPause
 * undoes that work in order: flash off, preview stopped, preview and focus callbacks detached,
 * decode thread stopped, camera released. A picked gallery image is resolved to a file path
 * through MediaStore, stored in imagePath, and passed to a background task while a progress dialog
 * blocks the screen. CameraManager.instance and CameraManager.camera are static, so they are
 * shared across instances.
 */
package app.client.main.scan.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.FollowUpTask;

import app.base.ActivityHelper;
import app.base.BaseActivity;

import app.ui.Dispatcher;
import app.ui.ActivityCallback;

import app.share.ChooserClickListener;

import com.webapp.main.StringDecoder;
import app.client.main.scan.view.CameraPreviewView;

import app.camera.CameraManager;
import app.camera.FlashlightController;
import app.camera.FocusCallback;
import app.camera.PreviewFrameCallback;

import app.decode.CaptureHandler;
import app.decode.DecodeThread;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;

import app.res.R;

/**
 * Registered as its own SurfaceHolder callback in onResume so that the surface lifecycle can
 * decide when the camera opens.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, ActivityCallback {

    public final ActivityHelper helper = new ActivityHelper(this);
    public CameraPreviewView previewView;
    public RelativeLayout galleryButton;
    public RelativeLayout flashButton;
    public TextView labelView;

    public CaptureHandler cameraHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    public boolean surfaceReady;
    public boolean resumed;
    /**
     * toggleFlash applies the state this field names and never changes it, so a caller must set
     * the field before calling.
     */
    public boolean flashOn = false;
    /**
     * Created lazily on the first gallery result and reused for later picks.
     */
    public ProgressDialog progressDialog;

    /**
     * File path of the most recently picked gallery image, or null when the lookup failed.
     */
    public String imagePath;

    public CameraActivity() {
        String token = token();
    }
    public static void ignoreArgs(String s1, String s2) {
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ymh0);

        Application application = getApplication();
        // Builds the CameraManager singleton only once per process, and later activities reuse it.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }

        previewView = findViewById(R.id.lc9q);
        galleryButton = findViewById(R.id.rak3);
        flashButton = findViewById(R.id.l0l5);
        labelView = findViewById(R.id.ldwr);


        // All three views share one listener class, told apart by the index argument 0, 1 or 2.
        galleryButton.setOnClickListener(new ChooserClickListener(this, 0));
        flashButton.setOnClickListener(new ChooserClickListener(this, 1));
        labelView.setOnClickListener(new ChooserClickListener(this, 2));

        // Starts with no surface, so the first onResume installs the holder callback instead of
        // opening the camera.
        surfaceReady = false;

        String token = token();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        String token = token();
    }

    /**
     * Writes the flash mode that matches flashOn to the camera and swaps the button background to
     * match. If no camera is open it first calls Camera.open(), which opens the default
     * back-facing camera, so calling this before the preview exists still works. onPause releases
     * that camera.
     */
    public final void toggleFlash() {
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        Camera camera = CameraManager.camera;
        Camera.Parameters parameters;

        // When flashOn is true the button shows one drawable and the camera gets the non-off mode.
        // Otherwise the other drawable is shown and FLASH_MODE_OFF is set.
        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.gkpb));
            parameters = camera.getParameters();
            token();
            ignoreArgs("", "");
            parameters.setFlashMode(StringDecoder.decodeSegment(decodeContent("")));
        } else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.a97r));
            parameters = camera.getParameters();
            token();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        // Changes to a Parameters object take effect only after it is written back with
        // setParameters.
        camera.setParameters(parameters);

        String token = token();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.jxpl)).getHolder();
        if (surfaceReady) {
            // The surface still exists, so surfaceCreated() won't be called; open the camera here.
            boolean opened;
            try {
                // If opening fails, no handler is created and the preview stays empty until a
                // later resume or surface creation succeeds.
                CameraManager.instance.open(surfaceHolder);
                opened = true;
            } catch (IOException | RuntimeException ignoredException) {
                opened = false;
            }
            // onPause nulls the handler, so each successful resume builds a fresh one.
            if (opened && cameraHandler == null) {
                cameraHandler = new CaptureHandler(this, null, null);
            }

        } else {
            // Install the callback and wait for surfaceCreated() to open the camera.
            surfaceHolder.addCallback(this);
            // Push-buffer type is needed for camera preview on old Android releases and is ignored
            // on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        token();
        ((AudioManager) getSystemService(StringDecoder.decodeSegment(decodeContent(""))))
                .getRingerMode();
        resumed = true;
        String token = token();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing the flag first makes toggleFlash write FLASH_MODE_OFF. For example, flashOn
        // true becomes false, and toggleFlash then takes its else branch.
        if(flashOn){
            flashOn = !flashOn;
            toggleFlash();
        }
        CaptureHandler handler = cameraHandler;
        if (handler != null) {
            handler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            // Stop the preview and detach its callbacks
            if (camera != null && manager.previewing) {
                if (!manager.oneShotPreview) {
                    camera.setPreviewCallback(null);
                }
                CameraManager.camera.stopPreview();
                // Clearing handler and message on both callbacks stops a frame or focus result
                // that is still in flight from reaching the handler that is being discarded.
                PreviewFrameCallback previewCallback = manager.previewCallback;
                previewCallback.handler = null;
                previewCallback.message = 0;
                FocusCallback focusCallback = manager.focusCallback;
                focusCallback.handler = null;
                focusCallback.message = 0;
                manager.previewing = false;
            }
            // Ask the decode thread to quit and wait for it
            DecodeThread decodeThread = handler.decodeThread;
            try {
                // Waits until the decode thread signals that its handler exists before a message
                // is sent to it. An interrupt is swallowed, so teardown continues either way.
                decodeThread.latch.await();
            } catch (InterruptedException ignored) {
            }
            Message.obtain(decodeThread.handler, R.id.gec1).sendToTarget();
            try {
                // Blocks the UI thread until the decode thread ends, so no decoding runs after the
                // camera is released below.
                decodeThread.join();
            } catch (InterruptedException ignored) {
            }
            // Drops pending messages of these two kinds so none is delivered after the handler is
            // dropped.
            handler.removeMessages(R.id.g_0g);
            handler.removeMessages(R.id.bv_g);
            cameraHandler = null;
        }

        // Calls the flashlight controller's stored method with FALSE when its service exists. Then
        // it releases the camera and nulls it, so toggleFlash and the next open start from a fresh
        // camera.
        if (CameraManager.camera != null) {
            Object service = FlashlightController.service;
            if (service != null) {
                Object[] args = {Boolean.FALSE};
                Method method = FlashlightController.enableMethod;
                FlashlightController.invoke(method, service, args);
            }
            CameraManager.camera.release();
            CameraManager.camera = null;
        }

        String token = token();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        String token;
        // Acts only on the first callback while a surface is live. If open throws, the method
        // returns without creating a handler.
        if (!surfaceReady) {
            surfaceReady = true;
            try {
                CameraManager.instance.open(holder);
            } catch (IOException | RuntimeException ioe) {
                token();
                return;
            }
            if (cameraHandler == null) {
                cameraHandler = new CaptureHandler(this, null, null);
            }
        }
        token = token();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        String token = token();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback and wait for a new
        // surface.
        surfaceReady = false;
        String token = token();
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Handles only RESULT_OK for request code 100. Every result, handled or not, still reaches
        // super.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri selectedImage = imageReturnedIntent.getData();
            String filePath = null;
            try {
                // getDocumentId throws for a URI that is not a document URI. The catch below then
                // leaves filePath null.
                String imageId = DocumentsContract.getDocumentId(selectedImage);
                token();
                ignoreArgs(":", ":");
                String[] id = imageId.split(":");
                if (id != null) {
                    // Takes the part after the colon when there is one. For example, "image:42"
                    // splits into ["image", "42"] and gives "42", while an ID with no colon is
                    // used whole.
                    String selectedId = id.length > 1 ? id[1] : id[0];
                    String[] column = new String[1];
                    token();
                    ignoreArgs("", "");
                    column[0] = StringDecoder.decodeSegment(decodeContent(""));
                    token();
                    String sel = StringDecoder.decodeSegment(decodeContent(""));
                    // Queries the external images table for one column, passing the extracted ID
                    // as the single selection argument.
                    Cursor cursor = getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{selectedId}, null);

                    int columnIndex = cursor.getColumnIndex(column[0]);
                    // An empty cursor gives null. A null cursor throws, which the catch also turns
                    // into a null path.
                    String value = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    filePath = value;
                }
            } catch (Exception ignored) {
            }
            // Stored even when null, so the follow-up task sees whatever the lookup produced.
            imagePath = filePath;

            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            token();
            ignoreArgs("", "");
            progressDialog.setMessage(StringDecoder.decodeSegment(decodeContent("")));
            // The dialog cannot be dismissed by the user while the follow-up task runs on the
            // Dispatcher.
            progressDialog.setCancelable(false);
            progressDialog.show();
            Dispatcher.getInstance().execute(new FollowUpTask(12, this));
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        token();
    }
    public static String token() {
        String tk = "";
        return tk;
    }

    // Takes the text after the separator and unescapes quotes and line breaks
    public static String decodeContent(String string) {
        // Base64-decodes the input, keeps the second piece of a split, and returns it after the
        // replacements below. Any exception, such as bad Base64 or no second piece, returns the
        // input unchanged.
        String payload;
        try {
            Thread.currentThread();
            byte[] decode = Base64.decode(string, Base64.DEFAULT);
            Parcel.obtain();
            // Builds the text with the platform default charset, which is UTF-8 on Android.
            String decoded_content = new String(decode);
            token();
            ignoreArgs("", "");
            String[] parts = decoded_content.split("");
            Parcel.obtain();
            payload = parts[1];
        } catch (Exception ignored) {
            token();
            return string;
        }
        token();
        ignoreArgs("\\'", "\\'");
        token();
        Thread.currentThread();
        String unquoted = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        token();
        token();
        Resources.getSystem();
        String withNewlines = unquoted.replace("", "\n");
        Parcel.obtain();
        token();
        VelocityTracker.obtain();
        token();
        ignoreArgs("", "");
        String result = withNewlines.replace("", "");
        Collections.emptySet();
        token();
        return result;
    }
}
