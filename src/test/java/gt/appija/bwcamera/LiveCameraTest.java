/*
 * Drives the splash and the live camera screen through Robolectric, with Phone standing in for the
 * device, the launcher and the user's touches. Each test builds its own Phone with a set number of
 * cameras. Most tests then call startCamera, which runs the splash, opens the screen it names and
 * creates the camera surface, and closeApp tears every screen down afterwards. Preview checks feed
 * the grey-ramp frame from Phone.frame and read back the frame the camera view kept, so filters
 * and contrast are judged on real pixels. Dialogs, toasts, started intents and Session values are
 * read after the main looper has been idled.
 */
package gt.appija.bwcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.Session;
import gt.appija.controls.CameraView;

import java.io.File;

/**
 * Jobs 1 to 13: the splash and the live camera, run as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCameraTest {

    /**
     * Set by each test so that closeApp can close whatever screens that test opened.
     */
    private Phone phone;

    @After
    public void closeApp() {
        // Stays null when a test throws before it builds its Phone, and then there is nothing to
        // close.
        if (phone != null)
            phone.closeAll();
    }

    /** The frame that the preview shows now. */
    private static Bitmap shown(LiveCameraView live) {
        // Reads the camera view's private field by reflection, so a rename of mLastFrame in
        // CameraView breaks every preview check.
        return ReflectionHelpers.getField(Phone.cameraView(live), "mLastFrame");
    }

    /**
     * Measures contrast as the difference in the low byte (blue in an ARGB int) between the
     * rightmost and leftmost pixel of the middle row; Phone.frame's ramp brightens left to right,
     * so a higher contrast gives a larger value.
     */
    private static int spread(Bitmap bmp) {
        int y = bmp.getHeight() / 2;
        return (bmp.getPixel(bmp.getWidth() - 1, y) & 0xff) - (bmp.getPixel(0, y) & 0xff);
    }

    @Test
    public void splashCreatesTheFolderAndOpensTheCamera() throws Exception {
        phone = new Phone(1);
        Intent next = phone.launch();

        assertEquals(LiveCameraView.class.getName(), next.getComponent().getClassName());
        assertTrue(Phone.mediaFolder().isDirectory());
    }

    @Test
    public void filterButtonsChooseThePreviewFilter() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();
        assertTrue(live.findViewById(R.id.black_wite_filter).isSelected());

        int[] buttons = {R.id.black_wite_filter, R.id.sepia_filter, R.id.reddish_filter, R.id.greenish_filter,
                R.id.blueish_filter};
        // Runs from 4 down to 0 so that the first click leaves the preselected black-and-white
        // button and every click changes the selection.
        for (int mode = 4; mode >= 0; mode--) {
            Phone.click(live, buttons[mode]);
            // A new frame after each click makes the kept preview reflect the filter just chosen.
            Phone.frame(live);

            // The button's index in the array must equal the mode number that filterdetect
            // reports, so the array order matters.
            assertEquals(mode, CameraView.filterdetect(shown(live)));
            for (int i = 0; i < buttons.length; i++)
                assertEquals(i == mode, live.findViewById(buttons[i]).isSelected());
        }
    }

    @Test
    public void contrastSliderSpreadsThePreview() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();
        SeekBar contrast = live.findViewById(R.id.contrast_bar);
        // The slider starts at the camera view's own contrast, so the baseline below is taken at
        // that value.
        assertEquals(Phone.cameraView(live).getContrast(), contrast.getProgress());
        Phone.frame(live);
        int before = spread(shown(live));

        // A drag to 0.75 of the track ends at progress 75, which the next assert also checks
        // against a maximum of 100.
        Phone.slide(contrast, 0.75f);
        Phone.frame(live);

        assertEquals(75, contrast.getProgress());
        // Integer maths: a baseline spread of 100 requires more than 150 afterwards.
        assertTrue(spread(shown(live)) > before * 3 / 2);
    }

    @Test
    public void zoomSliderZoomsTheCamera() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();
        Camera camera = Phone.camera(live);
        // Zoom support and a maximum of 40 are set by hand, so the slider has a known range to map
        // onto.
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "40");
        camera.setParameters(parameters);

        Phone.slide(live.findViewById(R.id.zoom_bar), 0.5f);

        // Half of the track on a maximum of 40 gives zoom 20.
        assertEquals(20, camera.getParameters().getZoom());
    }

    @Test
    public void takePhotoSavesThePreviewAsShown() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();
        // Filter and contrast are set and a frame is fed first, so the saved photo can be checked
        // for what the preview showed.
        Phone.click(live, R.id.greenish_filter);
        Phone.slide(live.findViewById(R.id.contrast_bar), 0.75f);
        Phone.frame(live);

        Phone.click(live, R.id.take_photo);

        // Phone.pictures lists the media folder sorted, and this photo must be its only file.
        File[] pictures = Phone.pictures();
        assertEquals(1, pictures.length);
        Bitmap photo = BitmapFactory.decodeFile(pictures[0].getPath());
        // The photo's width and height are swapped against H.PHOTO_SIZE.
        assertEquals(H.PHOTO_SIZE.HEIGHT, photo.getWidth());
        assertEquals(H.PHOTO_SIZE.WIDTH, photo.getHeight());
        assertEquals(H.VIEW_MODE.GREENISH, CameraView.filterdetect(photo));
        // The latest dialog, shown while saving, must have been dismissed once the photo is
        // written.
        assertFalse(Phone.dialog().isShowing());
        assertEquals(live.getString(R.string.txt_image_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashButtonSwitchesTheFlash() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();
        ImageButton flash = live.findViewById(R.id.btn_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        Camera camera = Phone.camera(live);

        Phone.click(live, R.id.btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        Bitmap on = ((BitmapDrawable) flash.getDrawable()).getBitmap();
        // The icon is compared pixel by pixel with the active flash drawable.
        assertTrue(on.sameAs(BitmapFactory.decodeResource(live.getResources(), R.drawable.flash_button_active)));

        Phone.click(live, R.id.btn_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(flash.isSelected());
    }

    @Test
    public void switchCameraOpensTheNextOneAndWraps() throws Exception {
        // Two cameras, so switching goes 0 to 1 and then wraps back to 0.
        phone = new Phone(2);
        LiveCameraView live = phone.startCamera();
        ActivityController<LiveCameraView> screen = phone.controller(live);

        Phone.click(live, R.id.btn_switch_camera);
        // The screen is re-read from its controller after each switch, and its surface is created
        // again so the camera view opens the newly chosen camera.
        live = screen.get();
        Phone.createSurface(live);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Phone.click(live, R.id.btn_switch_camera);
        live = screen.get();
        Phone.createSurface(live);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void turningTheDeviceTurnsIconsAndCamera() throws Exception {
        // The accelerometer is registered before the screen starts, so the screen can find it when
        // it starts.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();

        // Gravity along the device's x axis: turned on its side.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());

        // Gravity along x puts the device on its side, where the camera's display orientation must
        // be 0.
        assertEquals(0, shadowOf(Phone.camera(live)).getDisplayOrientation());
        // Buttons and icons are paired by index.
        int[] buttons = {R.id.take_photo, R.id.btn_edit, R.id.btn_switch_camera, R.id.btn_flash};
        int[] icons = {R.drawable.photo_button, R.drawable.edit_button, R.drawable.rotate, R.drawable.flash_button};
        for (int i = 0; i < buttons.length; i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageButton) live.findViewById(buttons[i])).getDrawable()).getBitmap();
            Bitmap icon = BitmapFactory.decodeResource(live.getResources(), icons[i]);
            // Swapped width and height show that each icon has been turned a quarter turn.
            assertEquals(icon.getWidth(), shown.getHeight());
            assertEquals(icon.getHeight(), shown.getWidth());
        }
    }

    @Test
    public void noCameraSaysSoAndHidesTheTakeButton() throws Exception {
        // No cameras registered, so the screen must report that none is available.
        phone = new Phone(0);
        LiveCameraView live = phone.startCamera();

        Dialog dialog = Phone.dialog();
        assertEquals(live.getString(R.string.err_camera_not_available),
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.take_photo).getVisibility());
    }

    @Test
    public void grantingThePermissionStartsTheCamera() throws Exception {
        phone = new Phone(1);
        // Denied after the Phone constructor has granted it; the order matters, because the
        // constructor grants the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Started without startCamera, because before the answer there is no camera view whose
        // surface could be created.
        LiveCameraView live = phone.start(LiveCameraView.class, phone.launch());
        String[] asked = shadowOf(live).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        assertEquals("no camera before the answer", 0,
                ((FrameLayout) live.findViewById(R.id.camera_frame_layout)).getChildCount());

        // The system's permission dialog covers the screen while the user answers.
        phone.controller(live).pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answers as the system would: 0 is PackageManager.PERMISSION_GRANTED.
        live.onRequestPermissionsResult(1, asked, new int[]{0});
        phone.controller(live).resume();
        // The camera view exists only now, so its surface is created after the resume.
        Phone.createSurface(live);

        assertNotNull(Phone.camera(live));
        assertEquals(View.VISIBLE, live.findViewById(R.id.take_photo).getVisibility());
    }

    @Test
    public void firstBackAsksForARating() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();

        // On a first back press the app is not yet rated, so the rating dialog comes up.
        live.onBackPressed();
        Phone.click(Phone.dialog(), R.id.btn_yes);

        Intent market = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=gt.appija.bwcamera", market.getDataString());
        // Yes both opens the store page and finishes the screen.
        assertTrue(live.isFinishing());
        // The answer is stored in Session, so later starts remember it.
        assertTrue(Session.getBooleanValue(live, Session.IS_APP_RATED));
    }

    @Test
    public void backAfterRatingAsksToExitOnlyWhenOffline() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();
        live.onBackPressed();
        // Never finishes the screen without opening the store.
        Phone.click(Phone.dialog(), R.id.btn_never);
        assertTrue(live.isFinishing());
        assertNull(shadowOf(live).getNextStartedActivity());
        // Kept so the next back press can be shown to open no new dialog.
        Dialog rate = Phone.dialog();
        phone.close(live);

        // A second start in the same test reads the rating answer saved above.
        live = phone.startCamera();
        live.onBackPressed();
        // While online, back shows nothing new and does not finish.
        assertSame(rate, Phone.dialog());
        assertFalse(live.isFinishing());

        ConnectivityManager network = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, back asks to exit, and yes finishes.
        shadowOf(network).setActiveNetworkInfo(null);
        live.onBackPressed();
        Phone.click(Phone.dialog(), R.id.btn_yes);
        assertTrue(live.isFinishing());
    }

    @Test
    public void adFreeButtonOpensTheProApp() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();

        Phone.click(live, R.id.btn_ad_free);
        Phone.click(Phone.dialog(), R.id.btn_yes);

        // The ad-free offer opens the store page of the pro package.
        assertEquals("market://details?id=gt.appija.probwcamera",
                shadowOf(live).getNextStartedActivity().getDataString());
    }

    @Test
    public void editButtonResetsTheEditorAndOpensIt() throws Exception {
        phone = new Phone(1);
        LiveCameraView live = phone.startCamera();
        // Values other than the defaults, so the reset below can be seen.
        Session.setIntValue(live, Session.CURRENT_FILTER, 3);
        Session.setIntValue(live, Session.CURRENT_INDEX, 2);

        Phone.click(live, R.id.btn_edit);

        // The edit button resets the editor's filter to -1, its contrast to 50 and its index to 0
        // before opening it.
        assertEquals(-1, Session.getIntValue(live, Session.CURRENT_FILTER));
        assertEquals(50, Session.getIntValue(live, Session.CURRENT_CONTRAST));
        assertEquals(0, Session.getIntValue(live, Session.CURRENT_INDEX));
        assertEquals(EditPhotoView.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }
}
