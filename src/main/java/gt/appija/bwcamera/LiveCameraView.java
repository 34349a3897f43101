package gt.appija.bwcamera;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.IClickDialog;
import gt.appija.bwcamera.helper.ITakePhoto;
import gt.appija.bwcamera.helper.Session;
import gt.appija.controls.CameraView;
import gt.appija.controls.VerticalSeekBar;

import java.io.File;

/**
 * The live view where we can capture photo, edit button is located here for edit photo be
 * taken from gallery of choose to edit latest photo taken.
 * The other settings like zoom, contrast, camera effect, flash etc. are here.
 *
 * @see gt.appija.bwcamera.BaseActivity
 * @see gt.appija.bwcamera.EditPhotoView
 * @see gt.appija.controls.CameraView
 **/
public class LiveCameraView extends BaseActivity {
    /**
     * Request code shared by both permission requests below and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    /**
     * Static and public, so the chosen camera index outlives this instance; it is also written to
     * the saved state for recreation.
     */
    public static int
            mCurrentCamera;
    private static final String PLAY_STORE_FREE_VERSION = "market://details?id=gt.appija.bwcamera";
    private static final String PLAY_STORE_PRO_VERSION = "market://details?id=gt.appija.probwcamera";

    private static final int
            ORIENTATION_PORTRAIT_NORMAL = 1,
            ORIENTATION_PORTRAIT_INVERTED = 2,
            ORIENTATION_LANDSCAPE_NORMAL = 3,
            ORIENTATION_LANDSCAPE_INVERTED = 4;

    // control buttons
    private ImageButton
            mEditButton,
            mTakeButton,
            mFlashButton,
            mSwitchButton;

    private VerticalSeekBar zoombar, constrastbar;
    private CameraView mCameraView;
    private OrientationEventListener mOrientationEventListener;
    private boolean isCameraInit = false;
    /**
     * Set while the permission request waits for the user, so onResume does not open the camera
     * before the answer.
     */
    private boolean mAskingPermission = false;
    /**
     * mOrientation starts at -1, which matches none of the orientation constants, so the first
     * sensor reading always triggers changeRotation.
     */
    private int mCurrFilter, mFlashImageId,
            mCurrDegress, mOrientation = -1;
    private FrameLayout cameraFrameLayout;
    private String STATE_CAMERA = "STATE_CAMERA";

    /**
     * Seekbar callback handle zoom setting
     **/
    private SeekBar.OnSeekBarChangeListener mZoomBarCallback = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // change zoom scale
            mCameraView.setZoom(progress);
        }
    };

    /**
     * Seekbar callback handle contrast during preview
     **/
    private SeekBar.OnSeekBarChangeListener mContrastBarCallBack = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // change contrast scale
            mCameraView.setContrast(progress);
        }
    };

    private ITakePhoto mOnTakePhoto = new ITakePhoto() {

        @Override
        public void onPhotoTaked() {

            // close picture saving dialog
            closeDialog();

            // show confirmation msg
            showToast(getString(R.string.txt_image_saved));
        }

        @Override
        public void onSwitchCamera(boolean flag) {
            if (mFlashButton != null) {
                // The flash button is shown only when the flag is set and the current camera has a
                // flash. It is made invisible rather than gone, so the layout keeps its space.
                if (flag && mCameraView.isFlashExist()) {
                    mFlashButton.setVisibility(View.VISIBLE);
                } else {
                    mFlashButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onError(int type) {
            // camera not available, hide control and show message.
            if (type == H.CAMERA.NO_CAMERA) {
                // Only NO_CAMERA is handled, and the capture button is hidden only when no
                // camera exists at all.
                if (!mCameraView.isCameraExist()) {
                    mTakeButton.setVisibility(View.GONE);
                    openMsgDialog(getString(R.string.err_camera_not_available), H.DIALOG_TYPE.ERROR);
                }
            }
        }

        @Override
        public void onCameraCreated() {
            // Unlike onSwitchCamera, a missing flash removes the button from the layout here.
            if (mCameraView.isFlashExist()) {
                mFlashButton.setVisibility(View.VISIBLE);
            } else {
                mFlashButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The camera index is restored from saved state so that recreate() after a camera switch
        // reopens the newly chosen camera; a fresh launch always starts at camera 0.
        if (savedInstanceState != null)
            mCurrentCamera = savedInstanceState.getInt(STATE_CAMERA);
        else
            mCurrentCamera = 0;
        setContentView(R.layout.main);

        // keep the placeholder SurfaceView below the media overlay
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.fakeCameraView);
        // The placeholder stays under the media overlay, while the camera preview added in
        // initCamera sets the overlay flag so it draws above it.
        surfaceView.setZOrderMediaOverlay(false);

        // init the zoom controll
        zoombar = (VerticalSeekBar) findViewById(R.id.zoom_bar);
        zoombar.setOnSeekBarChangeListener(mZoomBarCallback);
        zoombar.setProgress(0);

        // init the contrast controll
        constrastbar = (VerticalSeekBar) findViewById(R.id.contrast_bar);
        constrastbar.setOnSeekBarChangeListener(mContrastBarCallBack);

        // set default button state
        findViewById(R.id.btn_flash).setSelected(false);
        mCurrFilter = R.id.black_wite_filter;
        findViewById(R.id.black_wite_filter).setSelected(true);
        // mCurrFilter already equals this id, so switchFilter changes nothing here; the selection
        // is set on the line above instead.
        switchFilter(mCurrFilter);
        mCurrDegress = 0;
        mFlashImageId = R.drawable.flash_button;

        mTakeButton = (ImageButton) findViewById(R.id.take_photo);
        mEditButton = (ImageButton) findViewById(R.id.btn_edit);
        mSwitchButton = (ImageButton) findViewById(R.id.btn_switch_camera);
        mFlashButton = (ImageButton) findViewById(R.id.btn_flash);


        // hide the ad button
        if (getResources().getBoolean(R.bool.is_pro)) {
            findViewById(R.id.ad_block).setVisibility(View.GONE);
            findViewById(R.id.btn_ad_free).setVisibility(View.GONE);

            // set margin to bottom
            LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filter_bar);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) filterLayout.getLayoutParams();
            // The bottom margin is set only in the pro build, where the ad block above is hidden.
            rp.bottomMargin = 45;
            filterLayout.setLayoutParams(rp);
        }

        // API 23 to 29 asks for camera and storage at runtime, above 29 only camera, and below 23
        // permissions come with the install, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 29) {
            String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean hasPermissions = true;
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                }
            }
            // If anything is missing, the camera starts later from onRequestPermissionsResult, and
            // only when every permission was granted.
            if (!hasPermissions) {
                mAskingPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CAMERA);
            } else {
                initCamera();
            }
        } else if (Build.VERSION.SDK_INT > 29) {
            String[] PERMISSIONS = {Manifest.permission.CAMERA};
            boolean hasPermissions = true;
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                }
            }
            if (!hasPermissions) {
                mAskingPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                initCamera();
            }
        } else {
            initCamera();
        }
    }

    private void galleryAddPic(String currentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                mAskingPermission = false;
                // An empty result array, as when the request is cancelled, counts as denied, and
                // so does any single refusal; then the camera is not created here.
                boolean granted = false;
                if (grantResults.length > 0) {
                    granted = true;
                    for (int r: grantResults){
                        if (r != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                    }
                }
                if (granted) {
                    initCamera();
                }
                break;
        }
    }

    /**
     * Builds a new preview each time because onPause removes and releases the previous one.
     * isCameraInit stops onResume from building a second one after onCreate has already done so.
     */
    void initCamera(){
        cameraFrameLayout = (FrameLayout) findViewById(R.id.camera_frame_layout);
        mCameraView = new CameraView(this);

        mCameraView.setZOrderMediaOverlay(true);
        mCameraView.setOnPhotoTaken(mOnTakePhoto);
        mCameraView.setViewMode(H.VIEW_MODE.BLACK_WITE);

        // set default camera rotation, it will change if device rotated.
        mCameraView.setDegrees(90);

        // add the camera preview to the frame layout
        cameraFrameLayout.addView(mCameraView);

        // The contrast bar takes its starting position from the camera view rather than from a
        // fixed value.
        constrastbar.setProgress(mCameraView.getContrast());

        isCameraInit = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera index is stored before super so it is in the bundle that onCreate reads after
        // recreate().
        outState.putInt(STATE_CAMERA, mCurrentCamera);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        final LayoutInflater inflater = getLayoutInflater();
        switch (id) {

            // show app rating dialog
            case H.DIALOG.APP_RATE:
                View layout = inflater.inflate(R.layout.dialog_app_rate, null);

                // set onclick listener
                Button btn_yes = (Button) layout.findViewById(R.id.btn_yes);
                btn_yes.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // set flag to we already rate the apps, so this dialog won't be show again
                                Session.setBooleanValue(LiveCameraView.this, Session.IS_APP_RATED, true);

                                // check if pro version

                                if (getResources().getBoolean(R.bool.is_pro)) {
                                    openAppOnMarket(PLAY_STORE_PRO_VERSION);
                                } else {
                                    openAppOnMarket(PLAY_STORE_FREE_VERSION);
                                }

                                finish();
                            }
                        });

                Button btn_later = (Button) layout.findViewById(R.id.btn_later);
                btn_later.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                finish();
                            }
                        });

                Button btn_never = (Button) layout.findViewById(R.id.btn_never);
                btn_never.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // set flag to we already rate the apps, so this dialog won't be show again
                                Session.setBooleanValue(LiveCameraView.this, Session.IS_APP_RATED, true);
                                finish();
                            }
                        });

                int theme = R.style.CameffDialog;
                dialog = new Dialog(this, theme);
                dialog.setContentView(layout);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // create a camera if not exist, once the permission request has its answer; after a refusal
        // the camera's open fails and the screen says that the camera is not available
        if (!isCameraInit && !mAskingPermission) {
            initCamera();
        }

        // check if any orientation event available so we can track the changes
        if (mOrientationEventListener == null) {

            // create the event listener
            mOrientationEventListener =
                    new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

                        @Override
                        public void onOrientationChanged(int orientation) {
                            int tempOrientation = mOrientation;
                            // Device angle ranges: 315 to 45 is portrait, 225 to 315 landscape,
                            // 135 to 225 inverted portrait, the rest inverted landscape. An
                            // unknown reading of -1 is below 45 and so counts as portrait.
                            if (orientation >= 315 || orientation < 45) {
                                if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                                    mOrientation = ORIENTATION_PORTRAIT_NORMAL;
                                }
                            }

                            // when the degress is in 225-315 range, we mark it as landscape normal
                            else if (orientation >= 225 && orientation < 315) {
                                if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                                    mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
                                }
                            }

                            // when the degress is in 135-225 range, we mark it as portrait inverted
                            else if (orientation >= 135 && orientation < 225) {
                                if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                                    mOrientation = ORIENTATION_PORTRAIT_INVERTED;
                                }
                            } else {
                                if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                                    mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
                                }
                            }

                            // we change the camera and button rotation when the orientation is changed
                            if (tempOrientation != mOrientation) {
                                changeRotation(mOrientation, tempOrientation);
                            }
                        }
                    };
        }

        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        // we will release the camera so other app can use it
        if (mCameraView != null) {
            mCameraView.releaseCamera();
            cameraFrameLayout.removeView(mCameraView);
        }

        mOrientationEventListener.disable();

        // Cleared so onResume rebuilds the camera that was released above.
        isCameraInit = false;
    }

    /**
     * In every case the button rotation plus the camera rotation equals 90 modulo 360. For
     * example, landscape gives buttons 90 and camera 0, and inverted portrait gives 180 and 270.
     * The "last" argument is not read.
     */
    private void changeRotation(int current, int last) {
        switch (current) {

            // portrait, camera 90d
            case ORIENTATION_PORTRAIT_NORMAL:
                mCurrDegress = 0;
                mCameraView.setDegrees(90);
                break;

            // landscape, camera 0d
            case ORIENTATION_LANDSCAPE_NORMAL:
                mCurrDegress = 90;
                mCameraView.setDegrees(0);
                break;

            // inverted portrait, camera 270d
            case ORIENTATION_PORTRAIT_INVERTED:
                mCurrDegress = 180;
                mCameraView.setDegrees(270);
                break;

            // inverted landscape, camera 180d
            case ORIENTATION_LANDSCAPE_INVERTED:
                mCurrDegress = 270;
                mCameraView.setDegrees(180);
                break;
        }

        // set the control buttons orientation
        mTakeButton.setImageDrawable(getRotatedImage(R.drawable.photo_button, mCurrDegress));
        mEditButton.setImageDrawable(getRotatedImage(R.drawable.edit_button, mCurrDegress));
        mSwitchButton.setImageDrawable(getRotatedImage(R.drawable.rotate, mCurrDegress));
        // The flash icon uses mFlashImageId so its on or off look survives a rotation.
        mFlashButton.setImageDrawable(getRotatedImage(mFlashImageId, mCurrDegress));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The rating dialog is shown until the rated flag is set. After that, the exit
        // confirmation appears only in the pro build or when offline; otherwise this method does
        // nothing.
        if (Session.getBooleanValue(this, Session.IS_APP_RATED)) {
            if (getResources().getBoolean(R.bool.is_pro) || !H.isOnline(this)) {
                openConfirmDialog(getString(R.string.txt_exit_app), new IClickDialog() {

                    @Override
                    public void onYesClick() {
                        finish();
                    }

                    @Override
                    public void onNoClick() {

                    }
                });
            }
        } else {
            openDialog(H.DIALOG.APP_RATE);
        }
    }

    /**
     * handle button click action
     *
     * @param v selected button
     */
    public void onActionClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.black_wite_filter:
                // The view mode numbers are not in button order: black and white is 0, sepia 1,
                // reddish 2, greenish 3, blueish 4.
                mCameraView.setViewMode(H.VIEW_MODE.BLACK_WITE);
                switchFilter(R.id.black_wite_filter);
                break;
            case R.id.reddish_filter:
                mCameraView.setViewMode(H.VIEW_MODE.REDDISH);
                switchFilter(R.id.reddish_filter);
                break;

            case R.id.greenish_filter:
                mCameraView.setViewMode(H.VIEW_MODE.GREENISH);
                switchFilter(R.id.greenish_filter);
                break;

            case R.id.blueish_filter:
                mCameraView.setViewMode(H.VIEW_MODE.BLUEISH);
                switchFilter(R.id.blueish_filter);
                break;

            case R.id.sepia_filter:
                mCameraView.setViewMode(H.VIEW_MODE.SEPIA);
                switchFilter(R.id.sepia_filter);
                break;

            case R.id.btn_switch_camera:

                // get total camera
                int numberOfCameras = mCameraView.getNumberOfCameras();

                // set the camera id
                mCurrentCamera = (++mCurrentCamera) % numberOfCameras;
                // re-launch the activity so we can create new preview from another camera
                zoombar.setProgress(0);

                recreate();
                break;

            case R.id.btn_ad_free:
                openConfirmDialog(getString(R.string.txt_get_ad_free), new IClickDialog() {

                    @Override
                    public void onYesClick() {
                        openAppOnMarket(PLAY_STORE_PRO_VERSION);
                    }

                    @Override
                    public void onNoClick() {

                    }
                });
                break;

            case R.id.take_photo:
                // display saving dialog
                openDialog(H.DIALOG.PROCESSING);

                // save the photo
                mCameraView.takePicture();
                break;

            case R.id.btn_edit:

                // reset contrast and filter status
                Session.setIntValue(this, Session.CURRENT_FILTER, -1);
                Session.setIntValue(this, Session.CURRENT_CONTRAST, EditPhotoView.DEFAULT_CONTRAST);
                Session.setIntValue(this, Session.CURRENT_INDEX, 0);

                intent = new Intent(this, EditPhotoView.class);
                startActivity(intent);
                break;

            case R.id.btn_flash:
                // The button's selected state holds the flash setting; each click flips it and
                // sends the matching command to the camera.
                if (v.isSelected()) {
                    v.setSelected(false);
                    mFlashImageId = R.drawable.flash_button;
                    mCameraView.flashOff();
                } else {
                    v.setSelected(true);
                    mFlashImageId = R.drawable.flash_button_active;
                    mCameraView.flashOn();
                }

                // set button image
                mFlashButton.setImageDrawable(getRotatedImage(mFlashImageId, mCurrDegress));
                break;
        }
    }

    /**
     * Change the menu icon state when the filter is changed
     *
     * @param button
     */
    private void switchFilter(int button) {
        // check if the clicked button is active button
        if (button != mCurrFilter) {

            // set the old unused button to not active
            findViewById(mCurrFilter).setSelected(false);

            // set new button to active
            findViewById(button).setSelected(true);

            // set the current menu button filter
            mCurrFilter = button;
        }
    }

    /**
     * open the application play store
     */
    private void openAppOnMarket(String appUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appUrl));
        startActivity(i);
    }

    /**
     * Return the drawable rotated image
     *
     * @param imageId, degress
     * @return rotated image degress
     */
    private Drawable getRotatedImage(int imageId, int degress) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageId);

        Matrix matrix = new Matrix();
        matrix.postRotate(degress);

        // A new bitmap is decoded and rotated on every call. The last argument turns on filtering
        // so angled results are smoothed.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return new BitmapDrawable(bmp);
    }
}
