/*
 * The camera starts only once its preview surface exists and camera permission is held.
 * surfaceCreated and a granted permission result both call startCamera, which returns early
 * otherwise. Text blocks from the recognizer are matched against the pattern off the main thread,
 * and the first match is posted to the main thread as the activity's result. The camera is stopped
 * together with its surface, and it is released along with the recognizer in onDestroy.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads text through the camera until a piece of it matches the "regexPattern" extra, and returns
 * that piece as the extra "result". Back or a refused camera permission returns RESULT_CANCELED.
 */
public class OCRActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String LOG_TAG = "JotiOCR";
    private static final int REQUEST_CAMERA = 1;

    /**
     * Package-private, so tests in this package can feed detections to it directly.
     */
    TextRecognizer mTextRecognizer;
    private CameraSource mCameraSource;
    private SurfaceView mCameraView;
    private Pattern mPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);

        // Compiled once. find looks anywhere inside a block, and group returns only the matched
        // part, not the whole block.
        mPattern = Pattern.compile(getIntent().getStringExtra("regexPattern"));

        mTextRecognizer = new TextRecognizer.Builder(this).build();
        mTextRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                SparseArray<TextBlock> items = detections.getDetectedItems();
                // Blocks are tried in order, and the first one that matches ends the loop.
                for (int i = 0; i < items.size(); i++) {
                    Matcher matcher = mPattern.matcher(items.valueAt(i).getValue());
                    if (matcher.find()) {
                        returnResult(matcher.group());
                        return;
                    }
                }
            }
        });

        mCameraSource = new CameraSource.Builder(this, mTextRecognizer)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();

        mCameraView = findViewById(R.id.camera_preview);
        mCameraView.getHolder().addCallback(this);

        // Without permission, the camera waits for onRequestPermissionsResult to start it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * Detections arrive off the main thread; only the first match is returned.
     */
    private void returnResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The recognizer keeps sending detections after the first match, so several
                // results can be posted; once finish has been called, the later ones are dropped
                // here.
                if (isFinishing()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("result", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void startCamera() {
        // surfaceCreated can come before the permission answer; this check makes that call do
        // nothing and leaves the start to the granted result.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Needs the surface to exist; on IOException the activity stays open with no preview
            // and no detections.
            mCameraSource.start(mCameraView.getHolder());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not start the camera", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as refused.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated starts the camera again if the surface comes back.
        mCameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraSource.release();
        mTextRecognizer.release();
    }
}
