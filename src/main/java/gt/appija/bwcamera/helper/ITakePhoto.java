package gt.appija.bwcamera.helper;

/**
 * Callbacks from the camera view to its host screen.
 */
public interface ITakePhoto {
    /**
     * Called when new camera created by CameraView and we are switching to it
     */
    public void onCameraCreated();
    /**
     * Called when taked image and resized is finish but file is not saved
     */
    public void onPhotoTaked();
    /**
     * Called when the camera is switched
     */
    public void onSwitchCamera(boolean isPhotoSaved);
    /**
     * Called when have errors.
     *
     * @param camera - {@link H.CAMERA} value for set error string
     */
    public void onError(int camera);
}
