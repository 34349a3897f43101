package gt.appija.bwcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import gt.appija.controls.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the phone's part for the tests: the launcher, the camera hardware, the camera surface, the
 * screens that the app starts, and a user's touches.
 */
public class Phone {

    /**
     * The NV21 frame size that frame() builds; its buffer needs 640 * 480 * 3 / 2 = 460800 bytes.
     */
    public static final int FRAME_WIDTH = 640;
    public static final int FRAME_HEIGHT = 480;

    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    /** Registers cameras with the device and grants the camera permission. */
    public Phone(int cameras) {
        // Camera ids run from 0 to cameras - 1. With 0 cameras the device has none.
        for (int i = 0; i < cameras; i++)
            ShadowCamera.addCameraInfo(i, new Camera.CameraInfo());
        // Granted here; a test that needs a denial revokes it after construction.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the app from the launcher and returns the intent that the splash opened. */
    public Intent launch() throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Intro.class.getName());
        Intro intro = start(Intro.class, main);
        Intent next = null;
        // The splash opens its next screen after setup, not during it. This polls up to 50 times,
        // 100 ms apart, so about 5 s.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(intro).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        // Closed and dropped from mScreens, so closeAll never meets it again.
        close(intro);
        return next;
    }

    /** Launches the app and brings up the live camera with its surface. */
    public LiveCameraView startCamera() throws InterruptedException {
        LiveCameraView live = start(LiveCameraView.class, launch());
        createSurface(live);
        return live;
    }

    /** Builds the screen an intent names and runs it up to resumed and visible. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so controller() and closeAll() can find it.
        mScreens.add(controller);
        return controller.get();
    }

    /** Opens the screen that the activity started last. */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The controller of a started screen, for the lifecycle steps the system takes. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        // Matched by identity, not by equals.
        for (ActivityController<?> controller : mScreens)
            if (controller.get() == activity)
                return (ActivityController<T>) controller;
        throw new AssertionError("not started here: " + activity);
    }

    /** Closes a screen as the system does after finish(). */
    public void close(Activity activity) {
        ActivityController<?> controller = controller(activity);
        // Steps in the system's order; mScreens keeps no closed controller.
        controller.pause().stop().destroy();
        mScreens.remove(controller);
    }

    /** Closes every screen still open, so the next test starts clean. */
    public void closeAll() {
        // Iterates over a copy, because close() removes from mScreens.
        for (ActivityController<?> controller : new ArrayList<>(mScreens))
            close(controller.get());
    }

    public static CameraView cameraView(LiveCameraView live) {
        FrameLayout frame = live.findViewById(R.id.camera_frame_layout);
        // The camera view is the frame's last child. With no children, getChildAt(-1) gives null.
        return (CameraView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** The host creates the camera view's surface. */
    public static void createSurface(LiveCameraView live) {
        CameraView view = cameraView(live);
        // Each callback gets surfaceCreated, then surfaceChanged with the view's current size, in
        // that order.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
        }
    }

    /** The camera device that the camera view opened. */
    public static Camera camera(LiveCameraView live) {
        // Null until the camera view has opened a camera.
        return ReflectionHelpers.getField(cameraView(live), "mCamera");
    }

    /** The camera delivers an NV21 frame: a grey ramp from 40 to 200, left to right. */
    public static void frame(LiveCameraView live) {
        byte[] nv21 = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        for (int i = 0; i < FRAME_WIDTH * FRAME_HEIGHT; i++)
            nv21[i] = (byte) (40 + 160 * (i % FRAME_WIDTH) / FRAME_WIDTH);
        // Both chroma planes at 128 carry no colour, so the frame is pure grey.
        Arrays.fill(nv21, FRAME_WIDTH * FRAME_HEIGHT, nv21.length, (byte) 128);
        shadowOf(camera(live)).invokePreviewCallback(nv21);
    }

    public static File mediaFolder() {
        return new File(Environment.getExternalStorageDirectory(), "BlackAndWhite");
    }

    public static File[] pictures() {
        File[] files = mediaFolder().listFiles();
        // Sorted by path so callers see a fixed order.
        Arrays.sort(files);
        return files;
    }

    /** The dialog on screen. */
    public static Dialog dialog() {
        // Idles first so that a dialog posted to the main looper is shown before the lookup.
        idle();
        // The latest dialog created, even if it is already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs whatever the click posted before the test looks again.
        idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger touches the screen: one event, or two fingers when x2 and y2 are given. */
    public static void touch(Activity activity, long downTime, int action, float... xy) {
        // One pointer per x, y pair; an odd trailing value is ignored.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta and button state 0, precision 1 in x and y, device, edge flags, source and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick horizontal swipe across the middle of the screen. */
    public static void fling(Activity activity, boolean toLeft) {
        // Six 40 px moves at y = 300: from 280 to 40, or from 40 to 280, 10 ms apart.
        float from = toLeft ? 280 : 40;
        float step = toLeft ? -40 : 40;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, from, 300);
        for (int i = 1; i <= 6; i++) {
            SystemClock.sleep(10);
            touch(activity, down, MotionEvent.ACTION_MOVE, from + i * step, 300);
        }
        touch(activity, down, MotionEvent.ACTION_UP, from + 6 * step, 300);
        idle();
    }

    /** Drags a vertical slider from its bottom to a share of its track, between the paddings. */
    public static void slide(View slider, float share) {
        long down = SystemClock.uptimeMillis();
        float x = slider.getWidth() / 2f;
        // The slider is turned upright, so its left and right paddings lie along its height. For
        // height 400, paddings 20 and share 0.75: bottom 380, y = 380 - 0.75 * 360 = 110.
        int bottom = slider.getHeight() - slider.getPaddingLeft();
        float y = bottom - share * (bottom - slider.getPaddingRight());
        // Down at the very bottom, one move to y, then up at y.
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, slider.getHeight(), 0);
        slider.dispatchTouchEvent(event);
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y, 0);
        slider.dispatchTouchEvent(event);
        event = MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0);
        slider.dispatchTouchEvent(event);
    }
}
