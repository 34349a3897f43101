/*
 * Robolectric tests that drive the photo editor the way a user would: the camera screen starts
 * first and its edit button opens the editor. Each test makes its pictures with CameraView's own
 * static filters and saves them as JPEGs with staggered modification times, so it knows which
 * picture is newest. The checks read three things: the bitmap in view, the one selected filter
 * button, and the file on disk through CameraView.filterdetect. A new phone serves each test and
 * is closed after it.
 */
package gt.appija.bwcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import gt.appija.bwcamera.helper.H;
import gt.appija.controls.CameraView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Jobs 14 to 25: the editor, opened from the live camera's edit button.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * selectedFilter returns an index into this array, and the tests compare that index with
     * H.VIEW_MODE constants, so the order here must follow those constants' values. The filter
     * codes in picture use the same order.
     */
    private static final int[] FILTER_BUTTONS = {R.id.black_wite_filter, R.id.sepia_filter, R.id.reddish_filter,
            R.id.greenish_filter, R.id.blueish_filter};

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own phone.
     */
    private final Phone phone = new Phone(1);
    /**
     * Set by openEditor and kept, so a test can go back to the camera after closing the editor.
     */
    private LiveCameraView live;

    @After
    public void closeApp() {
        phone.closeAll();
    }

    /** A picture that the camera's filter made, width wide, saved minutes ago as the camera saves. */
    private static File picture(String name, int width, int filter, int minutesAgo) throws Exception {
        // All pictures are 100 pixels tall, so the width alone tells them apart when a test checks
        // which one is shown.
        Bitmap bmp = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < 100; y++)
                bmp.setPixel(x, y, Color.rgb(40 + x, 80, 200 - y));
        // Code 0 is black and white, 1 sepia, 2 reddish, 3 greenish; any other value gives
        // blueish.
        switch (filter) {
            // Contrast 1 is getNativeContrast(50), the slider's middle, which leaves the grey as
            // it is.
            case 0: CameraView.toBalckWite(bmp, 1); break;
            case 1: CameraView.toSepia(bmp, 1); break;
            case 2: CameraView.toReddish(bmp, 1); break;
            case 3: CameraView.toGreenish(bmp, 1); break;
            default: CameraView.toBlueish(bmp, 1); break;
        }
        File file = new File(Phone.mediaFolder(), name + ".jpg");
        FileOutputStream stream = new FileOutputStream(file);
        // filterdetect is written to recognise the filter after this lossy round trip.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
        // openEditor passes the argument index as minutesAgo, so three pictures are 0, 3 and 6
        // minutes old. The first one named is the newest.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }

    /** Another app's picker: its provider names a picture but has no file path column. */
    public static class OtherPicker extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only a display name column and no rows, so there is no file path to
            // read from it.
            return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        }

        @Override
        public String getType(Uri uri) {
            // Reports an image type, so the picked entry looks like a picture to whoever asks.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Launches the app, then makes the pictures and opens the editor with the edit button. */
    private EditPhotoView openEditor(Object... pictures) throws Exception {
        live = phone.startCamera();
        // Arguments come in triples of name, width and filter code. A count that is not a multiple
        // of three would cast or index past the end.
        for (int i = 0; i < pictures.length; i += 3)
            picture((String) pictures[i], (Integer) pictures[i + 1], (Integer) pictures[i + 2], i);
        // The editor is reached only through this button, so the pictures must exist before the
        // click.
        Phone.click(live, R.id.btn_edit);
        return phone.follow(live, EditPhotoView.class);
    }

    private static ImageView shownView(EditPhotoView editor) {
        // The ViewFlipper's current child is the ImageView of the picture in view; the cast fails
        // if it is anything else.
        return (ImageView) ((ViewFlipper) editor.findViewById(R.id.swipe_view)).getCurrentView();
    }

    private static Bitmap shown(EditPhotoView editor) {
        Phone.idle();
        // The cast assumes the editor sets a BitmapDrawable.
        return ((BitmapDrawable) shownView(editor).getDrawable()).getBitmap();
    }

    private static int selectedFilter(EditPhotoView editor) {
        // Stays -1 when no button is selected.
        int selected = -1;
        for (int i = 0; i < FILTER_BUTTONS.length; i++)
            if (editor.findViewById(FILTER_BUTTONS[i]).isSelected()) {
                // A second selected button fails the test here, before the index is overwritten.
                assertEquals("one filter button is selected", -1, selected);
                selected = i;
            }
        return selected;
    }

    private static int fileFilter(File file) {
        // Decodes from disk, so a filter that is only shown and not saved does not show up here.
        return CameraView.filterdetect(BitmapFactory.decodeFile(file.getPath()));
    }

    private static void typeFileName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.txt_file_name)).setText(name);
        // The rename and save-as dialogs both use this name field and this yes button.
        Phone.click(dialog, R.id.btn_yes);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Only the x scale is read; the zoom checks assume the picture scales the same on both
        // axes.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void browseStartsAtTheNewestAndWrapsBothWays() throws Exception {
        // c is newest, so the editor starts on width 140 with filter code 4, blueish.
        EditPhotoView editor = openEditor("c", 140, 4, "b", 130, 1, "a", 120, 0);
        assertEquals(140, shown(editor).getWidth());
        assertEquals(H.VIEW_MODE.BLUEISH, selectedFilter(editor));

        // A true fling goes to the next older picture, b: width 130, sepia.
        Phone.fling(editor, true);
        assertEquals(130, shown(editor).getWidth());
        assertEquals(H.VIEW_MODE.SEPIA, selectedFilter(editor));

        // From b, two false flings go to c and then wrap past the newest to the oldest, a.
        Phone.fling(editor, false);
        Phone.fling(editor, false);
        assertEquals(120, shown(editor).getWidth());
        assertEquals(H.VIEW_MODE.BLACK_WITE, selectedFilter(editor));

        // From the oldest, a, a true fling wraps round to the newest, c.
        Phone.fling(editor, true);
        assertEquals(140, shown(editor).getWidth());
    }

    @Test
    public void emptyFolderSaysSoAndClosesOnOk() throws Exception {
        EditPhotoView editor = openEditor();
        Dialog dialog = Phone.dialog();
        assertEquals(editor.getString(R.string.txt_gallery_empty),
                ((android.widget.TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());

        Phone.click(dialog, R.id.btn_ok);

        assertTrue(editor.isFinishing());
    }

    @Test
    public void pinchZoomsDragMovesAndDoubleTapFits() throws Exception {
        EditPhotoView editor = openEditor("a", 160, 0);
        ImageView view = shownView(editor);
        // The scale right after loading is the fitted scale that the double tap must bring back.
        float fit = scale(view);
        // Every event of one gesture shares the same down time.
        long down = SystemClock.uptimeMillis();

        Phone.touch(editor, down, MotionEvent.ACTION_DOWN, 110, 300);
        // The second finger goes down 100 pixels right of the first.
        Phone.touch(editor, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                110, 300, 210, 300);
        // The fingers are now 200 pixels apart instead of 100, so the pinch doubles the scale.
        Phone.touch(editor, down, MotionEvent.ACTION_MOVE, 60, 300, 260, 300);
        assertEquals(2 * fit, scale(view), 0.01);
        Phone.touch(editor, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                60, 300, 260, 300);
        Phone.touch(editor, down, MotionEvent.ACTION_UP, 60, 300);

        float[] before = new float[9];
        view.getImageMatrix().getValues(before);
        down = SystemClock.uptimeMillis();
        Phone.touch(editor, down, MotionEvent.ACTION_DOWN, 100, 300);
        // One finger moves by (30, 20), so the picture must move by the same amount.
        Phone.touch(editor, down, MotionEvent.ACTION_MOVE, 130, 320);
        float[] after = new float[9];
        view.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.01);
        Phone.touch(editor, down, MotionEvent.ACTION_UP, 130, 320);

        // Two short taps close together at the same point make a double tap, which returns to the
        // fitted scale.
        for (int tap = 0; tap < 2; tap++) {
            SystemClock.sleep(60);
            down = SystemClock.uptimeMillis();
            Phone.touch(editor, down, MotionEvent.ACTION_DOWN, 160, 300);
            SystemClock.sleep(60);
            Phone.touch(editor, down, MotionEvent.ACTION_UP, 160, 300);
        }
        assertEquals(fit, scale(view), 0.001);
    }

    @Test
    public void filterButtonShowsTheFilterWithoutSaving() throws Exception {
        EditPhotoView editor = openEditor("a", 160, 0);
        File file = Phone.pictures()[0];

        Phone.click(editor, R.id.reddish_filter);

        assertEquals(H.VIEW_MODE.REDDISH, CameraView.filterdetect(shown(editor)));
        assertEquals(H.VIEW_MODE.REDDISH, selectedFilter(editor));
        // The file on disk is still black and white, so choosing a filter alone writes nothing.
        assertEquals(H.VIEW_MODE.BLACK_WITE, fileFilter(file));
    }

    @Test
    public void contrastSliderShowsThePictureWithThatContrast() throws Exception {
        EditPhotoView editor = openEditor("a", 160, 0);
        // At row 50, x 150 and x 5 differ by 145 in red, which gives about 43 in grey at contrast
        // 1.
        int before = Color.red(shown(editor).getPixel(150, 50)) - Color.red(shown(editor).getPixel(5, 50));

        // If the bar runs 0 to 100, this sets position 75, and getNativeContrast gives (75/50)^2 =
        // 2.25. That spreads the 43 to about 97, well over the 3/2 the check asks for.
        Phone.slide(editor.findViewById(R.id.contrast_bar), 0.75f);

        Bitmap after = shown(editor);
        assertTrue(Color.red(after.getPixel(150, 50)) - Color.red(after.getPixel(5, 50)) > before * 3 / 2);
    }

    @Test
    public void saveWritesTheFilterIntoTheFile() throws Exception {
        EditPhotoView editor = openEditor("a", 160, 0);
        File file = Phone.pictures()[0];
        Phone.click(editor, R.id.sepia_filter);

        Phone.click(editor, R.id.btn_save);
        Phone.click(Phone.dialog(), R.id.btn_yes);

        assertEquals(H.VIEW_MODE.SEPIA, fileFilter(file));
    }

    @Test
    public void flingWithChangesAsksToSaveThenGoesOn() throws Exception {
        // b is newest and shown first; the greenish change belongs to b.
        EditPhotoView editor = openEditor("b", 130, 0, "a", 120, 0);
        Phone.click(editor, R.id.greenish_filter);

        Phone.fling(editor, true);
        // Yes saves b, and only then does the fling go on to a.
        Phone.click(Phone.dialog(), R.id.btn_yes);

        assertEquals(H.VIEW_MODE.GREENISH, fileFilter(new File(Phone.mediaFolder(), "b.jpg")));
        assertEquals(120, shown(editor).getWidth());
        assertEquals(editor.getString(R.string.txt_image_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveDialogSaveAsWritesANewFileAndCancelDropsTheChange() throws Exception {
        EditPhotoView editor = openEditor("b", 130, 0, "a", 120, 0);
        Phone.click(editor, R.id.blueish_filter);
        Phone.fling(editor, true);
        Phone.click(Phone.dialog(), R.id.btn_save_as);
        typeFileName(Phone.dialog(), "copy");

        assertEquals(H.VIEW_MODE.BLUEISH, fileFilter(new File(Phone.mediaFolder(), "copy.jpg")));
        // Save-as leaves the original file untouched.
        assertEquals(H.VIEW_MODE.BLACK_WITE, fileFilter(new File(Phone.mediaFolder(), "b.jpg")));
        assertFalse(editor.isFinishing());

        Phone.click(editor, R.id.sepia_filter);
        Phone.fling(editor, true);
        // Cancel drops the sepia change without saving. The folder still holds a, b and copy.
        Phone.click(Phone.dialog(), R.id.btn_cancel);
        assertEquals(3, Phone.pictures().length);
        for (File file : Phone.pictures())
            assertNotEquals(H.VIEW_MODE.SEPIA, fileFilter(file));
    }

    @Test
    public void renameKeepsTheDialogForABadOrTakenName() throws Exception {
        EditPhotoView editor = openEditor("b", 130, 0, "a", 120, 0);
        Phone.click(editor, R.id.btn_manage);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.menu_manage).getVisibility());
        Phone.click(editor, R.id.btn_rename);
        Dialog dialog = Phone.dialog();

        typeFileName(dialog, "bad name!");
        assertEquals(editor.getString(R.string.err_file_name_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // a already exists, so a free but valid name is needed to leave the dialog.
        typeFileName(dialog, "a");
        assertEquals(editor.getString(R.string.err_file_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        typeFileName(dialog, "holiday");
        assertFalse(dialog.isShowing());
        assertEquals(editor.getString(R.string.txt_image_renamed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Phone.mediaFolder(), "holiday.jpg").exists());
        // The shown picture, b as the newest, is the one renamed.
        assertFalse(new File(Phone.mediaFolder(), "b.jpg").exists());
    }

    @Test
    public void deleteShowsTheRemainingPictureAndClosesAfterTheLast() throws Exception {
        EditPhotoView editor = openEditor("c", 140, 0, "b", 130, 0, "a", 120, 0);
        // Deletion starts at the newest, c. The next shown picture is then b (130), and after that
        // a (120).
        int[] remaining = {130, 120};
        for (int left = 2; left >= 0; left--) {
            Phone.click(editor, R.id.btn_manage);
            Phone.click(editor, R.id.btn_delete);
            Phone.click(Phone.dialog(), R.id.btn_yes);

            assertEquals(left, Phone.pictures().length);
            // With no pictures left, only the closing is checked.
            if (left > 0)
                assertEquals(remaining[2 - left], shown(editor).getWidth());
        }
        assertTrue(editor.isFinishing());
    }

    @Test
    public void manageSaveAsShowsTheNewFileAtOnce() throws Exception {
        EditPhotoView editor = openEditor("a", 120, 0);
        Phone.click(editor, R.id.reddish_filter);

        Phone.click(editor, R.id.btn_manage);
        Phone.click(editor, R.id.btn_save_as);
        typeFileName(Phone.dialog(), "red");

        File copy = new File(Phone.mediaFolder(), "red.jpg");
        assertEquals(H.VIEW_MODE.REDDISH, fileFilter(copy));
        // The view shows the saved copy's filter straight away.
        assertEquals(H.VIEW_MODE.REDDISH, CameraView.filterdetect(shown(editor)));
        assertEquals(editor.getString(R.string.txt_image_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndSetAsHandOnAContentUri() throws Exception {
        EditPhotoView editor = openEditor("a", 120, 0);
        // The shared picture is given as a content URI from the app's file provider, not as a file
        // path.
        Uri expected = Uri.parse("content://gt.appija.bwcamera.fileprovider/pictures/a.jpg");

        Phone.click(editor, R.id.btn_share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(expected, share.getParcelableExtra(Intent.EXTRA_STREAM));

        Phone.click(editor, R.id.btn_set_as);
        Intent setAs = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(expected, setAs.getData());
    }

    @Test
    public void importMakesTheNewestPictureBlackAndWhite() throws Exception {
        EditPhotoView editor = openEditor("a", 120, 1);
        Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.rgb(200, 40, 40));
        File picked = new File(editor.getCacheDir(), "picked.png");
        FileOutputStream stream = new FileOutputStream(picked);
        big.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();

        Phone.click(editor, R.id.btn_import);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked PNG comes back as a file URI for the editor's result handler.
        shadowOf(editor).receiveResult(chooser, EditPhotoView.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(2, Phone.pictures().length);
        Bitmap shown = shown(editor);
        // 1600 by 1200 comes in with its longer side brought to 800.
        assertEquals(800, Math.max(shown.getWidth(), shown.getHeight()));
        // A plain red picture becomes black and white on import, whatever its colour.
        assertEquals(H.VIEW_MODE.BLACK_WITE, CameraView.filterdetect(shown));
        assertEquals(H.VIEW_MODE.BLACK_WITE, selectedFilter(editor));

        // A provider other than the media store has no file path to give: nothing is imported.
        Robolectric.setupContentProvider(OtherPicker.class, "other.picker");
        Uri other = Uri.parse("content://other.picker/picked.png");
        // Same request, but through OtherPicker's provider: the folder still holds only the two
        // pictures.
        shadowOf(editor).receiveResult(chooser, EditPhotoView.RESULT_OK, new Intent().setData(other));
        assertEquals(2, Phone.pictures().length);
    }

    @Test
    public void backClosesOrAsksToSaveFirst() throws Exception {
        EditPhotoView editor = openEditor("a", 120, 0);
        Phone.click(editor, R.id.sepia_filter);

        Phone.click(editor, R.id.btn_back_photo);
        // With an unsaved change, back asks first instead of closing.
        assertFalse(editor.isFinishing());
        Phone.click(Phone.dialog(), R.id.btn_yes);
        assertTrue(editor.isFinishing());
        assertEquals(H.VIEW_MODE.SEPIA, fileFilter(Phone.pictures()[0]));
    }

    @Test
    public void reopenedEditorShowsTheNewestPhoto() throws Exception {
        EditPhotoView editor = openEditor("a", 120, 0);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        phone.close(editor);

        Phone.click(live, R.id.sepia_filter);
        Phone.frame(live);
        // Taking a photo saves the latest filtered preview frame.
        Phone.click(live, R.id.take_photo);
        Phone.click(live, R.id.btn_edit);
        editor = phone.follow(live, EditPhotoView.class);

        // takePicture scales to H.PHOTO_SIZE and then turns the photo. This width matches only if
        // it was turned a quarter turn, which swaps the sides.
        assertEquals(H.PHOTO_SIZE.HEIGHT, shown(editor).getWidth());
        assertEquals(H.VIEW_MODE.SEPIA, selectedFilter(editor));
    }

    @Test
    public void interstitialErrorIsLogged() throws Exception {
        openEditor("a", 120, 0);

        // Only checks that something was logged under the ad tag while the editor opened.
        assertFalse(ShadowLog.getLogsForTag("ad").isEmpty());
    }
}
