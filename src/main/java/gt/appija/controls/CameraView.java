package gt.appija.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import gt.appija.bwcamera.FileManager;
import gt.appija.bwcamera.LiveCameraView;
import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.ISurfaceStream;
import gt.appija.bwcamera.helper.ITakePhoto;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Live camera preview: opens the camera that {@link LiveCameraView#mCurrentCamera} names once its
 * surface exists, and draws every preview frame through the chosen filter and contrast. The
 * static filters are shared with the editor.
 *
 * @see gt.appija.bwcamera.LiveCameraView
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Slider position that leaves the picture as it is.
     */
    private static final int DEFAULT_CONTRAST = 50;
    /**
     * Steps of the zoom slider, mapped onto the camera's zoom range.
     */
    private static final int ZOOM_STEPS = 100;
    /**
     * Below this average tint a picture counts as black and white; a JPEG round trip leaves a
     * grey picture well under it.
     */
    private static final double TINT_THRESHOLD = 4;

    private Camera mCamera;
    private SurfaceTexture mPreviewTexture;
    private Camera.Size mPreviewSize;
    private ITakePhoto mOnPhotoTaken;
    private int mNumberOfCameras;
    private boolean mCameraExist = false;
    private int mViewMode = H.VIEW_MODE.BLACK_WITE;
    private int mContrast = DEFAULT_CONTRAST;
    private int mDegrees = 0;
    /**
     * The latest frame as the preview shows it, filtered but not yet turned.
     */
    private Bitmap mLastFrame;
    /**
     * FILTER_BITMAP_FLAG smooths the frame when it is stretched to the view.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Takes each frame as ARGB pixels, filters it and draws it.
     */
    private ISurfaceStream mSurfaceStream = new ISurfaceStream() {
        @Override
        public void onPreviewFrame(int[] data, int width, int height) {
            // Filtered before it is kept, so mLastFrame and any picture taken from it already
            // carry the filter. The contrast factor is worked out per frame, so a slider change
            // shows on the next frame.
            filter(data, mViewMode, getNativeContrast(mContrast));
            // A fresh bitmap per frame. takePicture uses whichever frame came last.
            mLastFrame = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);

            // lockCanvas gives null when the surface is not ready. The frame is then not drawn,
            // but it is still kept in mLastFrame.
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                // Turned only for drawing, and stretched over the whole view without keeping its
                // aspect. mLastFrame stays unturned, so a photo is turned once, after scaling.
                canvas.drawBitmap(turn(mLastFrame, mDegrees), null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    };

    public CameraView(Context context) {
        super(context);
        mNumberOfCameras = Camera.getNumberOfCameras();
        getHolder().addCallback(this);
    }

    public void setOnPhotoTaken(ITakePhoto onPhotoTaken) {
        mOnPhotoTaken = onPhotoTaken;
    }

    /**
     * @param viewMode - one of {@link H.VIEW_MODE}
     */
    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
    }

    /**
     * @param contrast - slider position, 0 to 100; 50 leaves the picture as it is
     */
    public void setContrast(int contrast) {
        mContrast = contrast;
    }

    public int getContrast() {
        return mContrast;
    }

    /**
     * @param progress - zoom slider position, 0 to 100
     */
    public void setZoom(int progress) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()) {
                // Multiplies before dividing so small ranges do not round to 0. With getMaxZoom
                // 30, slider 50 gives 50 * 30 / 100 = 15.
                parameters.setZoom(progress * parameters.getMaxZoom() / ZOOM_STEPS);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * Turns the preview and the pictures taken from now on.
     */
    public void setDegrees(int degrees) {
        // The drawn frames and saved photos follow mDegrees through turn(). setDisplayOrientation
        // only turns the camera's own output.
        mDegrees = degrees;
        if (mCamera != null)
            mCamera.setDisplayOrientation(degrees);
    }

    public boolean isCameraExist() {
        return mCameraExist;
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    public boolean isFlashExist() {
        if (mCamera == null)
            return false;
        // getSupportedFlashModes gives null for a camera without flash.
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    public void flashOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    }

    public void flashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        // Does nothing without an open camera that supports FLASH_MODE_ON.
        if (isFlashExist()) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Saves what the preview shows as a new picture, then tells the host.
     */
    public void takePicture() {
        if (mCamera == null)
            return;

        // The camera's JPEG bytes in data are not used; the shot only marks the moment to save
        // mLastFrame.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The latest filtered frame is the picture, sized and turned as it was shown.
                if (mLastFrame != null) {
                    // Scaled before turning, so PHOTO_SIZE is the size before the turn. A turn of
                    // 90 or 270 makes the saved photo HEIGHT wide and WIDTH tall.
                    Bitmap photo = Bitmap.createScaledBitmap(mLastFrame, H.PHOTO_SIZE.WIDTH, H.PHOTO_SIZE.HEIGHT, true);
                    FileManager.getInstance(getContext()).saveToFile(turn(photo, mDegrees), null);
                }
                // Taking a picture stops the preview.
                camera.startPreview();

                if (mOnPhotoTaken != null)
                    mOnPhotoTaken.onPhotoTaked();
            }
        });
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reset for each new surface. It stays false when there is no camera or Camera.open
        // throws, for instance while another app holds it.
        mCameraExist = false;
        if (mNumberOfCameras > 0) {
            try {
                // LiveCameraView.mCurrentCamera must be a camera index below getNumberOfCameras.
                mCamera = Camera.open(LiveCameraView.mCurrentCamera);
                mCameraExist = true;
            } catch (RuntimeException e) {
                H.logE("CameraView", "Camera can't be opened: " + e.getMessage());
            }
        }

        if (!mCameraExist) {
            if (mOnPhotoTaken != null)
                mOnPhotoTaken.onError(H.CAMERA.NO_CAMERA);
            return;
        }

        mCamera.setDisplayOrientation(mDegrees);
        // Read once per open. onPreviewFrame sizes every frame from it, so the preview size must
        // not change while the camera is open.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        try {
            // The camera's own output goes to a texture that nobody shows; this view draws the
            // filtered frames instead.
            mPreviewTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mPreviewTexture);
        } catch (IOException e) {
            H.logE("CameraView", "Preview texture: " + e.getMessage());
        }
        mCamera.startPreview();

        if (mOnPhotoTaken != null)
            mOnPhotoTaken.onCameraCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera goes with its surface. The next surfaceCreated opens it again.
        releaseCamera();
    }

    /**
     * Turns an NV21 preview frame into ARGB pixels and hands it on.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21 layout: width * height Y bytes, then V and U bytes taking turns at half resolution
        // both ways, so 3/2 of frameSize in all. A 640x480 frame has 307200 Y bytes followed by
        // 153600 VU bytes.
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        int frameSize = width * height;
        int[] argb = new int[frameSize];

        for (int row = 0; row < height; row++) {
            // One V and U pair serves two pixels in each of two rows.
            int uv = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                // The & 0xff turns the signed byte into 0 to 255.
                int y = data[row * width + col] & 0xff;
                // col & ~1 rounds down to the even column, so columns 4 and 5 share the bytes at
                // uv + 4 and uv + 5.
                int v = (data[uv + (col & ~1)] & 0xff) - 128;
                int u = (data[uv + (col & ~1) + 1] & 0xff) - 128;

                // Full-range JFIF YUV to RGB. The sums can leave 0 to 255, so each one is clamped.
                int r = y + (int) (1.402 * v);
                int g = y - (int) (0.344 * u + 0.714 * v);
                int b = y + (int) (1.772 * u);
                argb[row * width + col] = Color.rgb(clamp(r), clamp(g), clamp(b));
            }
        }

        mSurfaceStream.onPreviewFrame(argb, width, height);
    }

    /*
     * Filters. Each one turns the picture grey with the contrast, and the tints lay their colour
     * over it with their opacity.
     */

    /**
     * @param progress - contrast slider position, 0 to 100
     * @return factor for the filters: 50 gives 1, the picture as it is; 0 flattens it to middle
     * grey and 100 spreads it four times.
     */
    public static double getNativeContrast(int progress) {
        // Squared, so the slider bends: 25 gives 0.25 and 75 gives 2.25.
        return Math.pow(progress / 50.0, 2);
    }

    public static void toBalckWite(Bitmap bmp, double contrast) {
        filter(bmp, H.VIEW_MODE.BLACK_WITE, contrast);
    }

    public static void toSepia(Bitmap bmp, double contrast) {
        filter(bmp, H.VIEW_MODE.SEPIA, contrast);
    }

    public static void toReddish(Bitmap bmp, double contrast) {
        filter(bmp, H.VIEW_MODE.REDDISH, contrast);
    }

    public static void toGreenish(Bitmap bmp, double contrast) {
        filter(bmp, H.VIEW_MODE.GREENISH, contrast);
    }

    public static void toBlueish(Bitmap bmp, double contrast) {
        filter(bmp, H.VIEW_MODE.BLUEISH, contrast);
    }

    /**
     * Finds the filter that made a picture, also after a JPEG round trip.
     *
     * @return one of {@link H.VIEW_MODE}
     */
    public static int filterdetect(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // The average of how far each channel stands from the pixel's own mean is the tint.
        double[] tint = new double[3];
        for (int color : pixels) {
            double mean = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3.0;
            tint[0] += Color.red(color) - mean;
            tint[1] += Color.green(color) - mean;
            tint[2] += Color.blue(color) - mean;
        }
        for (int i = 0; i < 3; i++)
            tint[i] /= pixels.length;

        // Length of the mean tint, in 0 to 255 channel units.
        double length = Math.sqrt(tint[0] * tint[0] + tint[1] * tint[1] + tint[2] * tint[2]);
        if (length < TINT_THRESHOLD)
            return H.VIEW_MODE.BLACK_WITE;

        // The tint points the way of its filter's marker colour.
        int[] markers = {H.FILTER.SEPIA.MARKER, H.FILTER.REDDISH.MARKER, H.FILTER.GREENISH.MARKER,
                H.FILTER.BLUEISH.MARKER};
        int[] modes = {H.VIEW_MODE.SEPIA, H.VIEW_MODE.REDDISH, H.VIEW_MODE.GREENISH, H.VIEW_MODE.BLUEISH};
        int result = H.VIEW_MODE.BLACK_WITE;
        // A cosine lies in -1 to 1, so -2 lets the first marker set the result.
        double best = -2;
        for (int i = 0; i < markers.length; i++) {
            int marker = markers[i];
            // The marker is centred like the tint, so only its hue direction counts, not its
            // brightness.
            double mean = (Color.red(marker) + Color.green(marker) + Color.blue(marker)) / 3.0;
            double r = Color.red(marker) - mean;
            double g = Color.green(marker) - mean;
            double b = Color.blue(marker) - mean;
            // Cosine of the angle between tint and marker, so the closest direction wins. On a tie
            // the earlier marker stays, because the test is strict.
            double cosine = (tint[0] * r + tint[1] * g + tint[2] * b) / (length * Math.sqrt(r * r + g * g + b * b));
            if (cosine > best) {
                best = cosine;
                result = modes[i];
            }
        }
        return result;
    }

    /**
     * Filters a bitmap in place. Decoded bitmaps are immutable, so the filtered pixels go in
     * through a buffer, in the bitmap's own memory order.
     */
    private static void filter(Bitmap bmp, int viewMode, double contrast) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        filter(pixels, viewMode, contrast);

        // Uses bmp's config so the buffer has the same byte layout as bmp.
        Bitmap filtered = Bitmap.createBitmap(pixels, width, height, bmp.getConfig());
        ByteBuffer buffer = ByteBuffer.allocate(filtered.getByteCount());
        filtered.copyPixelsToBuffer(buffer);
        // copyPixelsToBuffer leaves the position at the end, and copyPixelsFromBuffer reads from
        // the position.
        buffer.rewind();
        bmp.copyPixelsFromBuffer(buffer);
    }

    private static void filter(int[] argb, int viewMode, double contrast) {
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            argb[i] = filterColor(Color.red(color), Color.green(color), Color.blue(color), viewMode, contrast);
        }
    }

    private static int filterColor(int red, int green, int blue, int viewMode, double contrast) {
        // Luma weights summing to 1, so white stays 255.
        double grey = 0.299 * red + 0.587 * green + 0.114 * blue;
        // Stretches around 128: with contrast 2, grey 160 becomes 192 and 96 becomes 64. The
        // result can leave 0 to 255, and every branch below clamps it.
        grey = (grey - 128) * contrast + 128;

        switch (viewMode) {
            case H.VIEW_MODE.SEPIA:
                return tint(grey, H.FILTER.SEPIA.RED, H.FILTER.SEPIA.GREEN, H.FILTER.SEPIA.BLUE, H.FILTER.SEPIA.OPACITY);
            case H.VIEW_MODE.REDDISH:
                return tint(grey, H.FILTER.REDDISH.RED, H.FILTER.REDDISH.GREEN, H.FILTER.REDDISH.BLUE, H.FILTER.REDDISH.OPACITY);
            case H.VIEW_MODE.GREENISH:
                return tint(grey, H.FILTER.GREENISH.RED, H.FILTER.GREENISH.GREEN, H.FILTER.GREENISH.BLUE, H.FILTER.GREENISH.OPACITY);
            case H.VIEW_MODE.BLUEISH:
                return tint(grey, H.FILTER.BLUEISH.RED, H.FILTER.BLUEISH.GREEN, H.FILTER.BLUEISH.BLUE, H.FILTER.BLUEISH.OPACITY);
            default:
                int value = clamp((int) Math.round(grey));
                return Color.rgb(value, value, value);
        }
    }

    /**
     * Lays a colour (channels 0 to 1) over a grey value with an opacity of 0 to 255.
     */
    private static int tint(double grey, double red, double green, double blue, double opacity) {
        // Opacity 0 keeps the grey and 255 gives the colour alone. Grey 200, channel 1.0 and
        // opacity 51 give alpha 0.2 and 200 * 0.8 + 255 * 0.2 = 211.
        double alpha = opacity / 255;
        // Grey is clamped before mixing, so a contrast beyond 0 to 255 cannot push the mix past
        // what the colour allows.
        grey = Math.min(255, Math.max(0, grey)) * (1 - alpha);
        return Color.rgb(
                clamp((int) Math.round(grey + Math.round(red * 255) * alpha)),
                clamp((int) Math.round(grey + Math.round(green * 255) * alpha)),
                clamp((int) Math.round(grey + Math.round(blue * 255) * alpha)));
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }

    private static Bitmap turn(Bitmap bmp, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A turn of 90 or 270 swaps width and height. The filter flag smooths the turned pixels.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
