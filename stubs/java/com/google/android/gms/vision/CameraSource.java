// Stand-in for Play services' CameraSource: the camera is a device that isn't here, so it shows
// nothing and only keeps whether it runs; it needs the CAMERA permission like the real one.
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private final Context mContext;
    private boolean mRunning;

    private CameraSource(Context context) {
        mContext = context;
    }

    public void start(SurfaceHolder holder) throws IOException {
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Camera permission not granted");
        }
        mRunning = true;
    }

    public void stop() {
        mRunning = false;
    }

    public void release() {
        stop();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context, Detector<?> detector) {
            // The detector is not kept, so no camera frames ever reach it; runs feed it through
            // Detector.detect instead.
            mContext = context;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(mContext);
        }
    }
}
