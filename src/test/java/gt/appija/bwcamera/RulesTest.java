/*
 * Checks the helpers that the screens rely on. FileManager names, saves, lists, validates, renames
 * and copies pictures in the media folder. BaseActivity shows message, confirm and progress
 * dialogs, and Session stores typed settings. PictureItem tracks whether a picture has changed.
 * FileManager comes from getInstance and has its folder created first, and dialogs are read back
 * through Phone.dialog after the main looper is idled.
 */
package gt.appija.bwcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gt.appija.bwcamera.helper.H;
import gt.appija.bwcamera.helper.IClickDialog;
import gt.appija.bwcamera.helper.PictureItem;
import gt.appija.bwcamera.helper.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules that the jobs rest on: the media folder's files, the shared dialogs, the saved
 * settings and a picture's change tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The application context serves both FileManager and Session.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes sure the media folder exists before any file test writes to it.
     */
    private FileManager files() {
        FileManager files = FileManager.getInstance(context);
        files.createMediaFolder();
        return files;
    }

    @Test
    public void newPicturesGoToTheMediaFolderAndListNewestFirst() throws Exception {
        FileManager files = files();
        String name = files.getNewMediaFileName();
        // The name is the folder path plus BlackAndWhite_, exactly 17 digits and .jpg.
        assertTrue(name.matches(Phone.mediaFolder().getPath() + "/BlackAndWhite_[0-9]{17}\\.jpg"));

        // With a null target, saveToFile chooses the name itself and returns the file it wrote.
        File old = files.saveToFile(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), null);
        // Backdated by 60000 ms (one minute), so ordering by modification time puts this file last
        // without doubt.
        old.setLastModified(old.lastModified() - 60000);
        File fresh = files.saveToFile(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), files.addFolderToFile("/x.jpg"));
        // A file that is not a picture must be left out of the list, so two entries remain.
        new File(Phone.mediaFolder(), "notes.txt").createNewFile();

        List<PictureItem> photos = files.getPhotosList();
        assertEquals(2, photos.size());
        assertEquals(fresh, photos.get(0).getFileName());
        assertEquals(old, photos.get(1).getFileName());
        assertEquals(6, BitmapFactory.decodeFile(fresh.getPath()).getHeight());
        // A null bitmap gives null instead of a file.
        assertNull(files.saveToFile(null, null));
    }

    @Test
    public void fileNamesAreCheckedForCharactersAndClashes() throws Exception {
        FileManager files = files();
        new File(Phone.mediaFolder(), "taken.jpg").createNewFile();

        assertFalse(files.validateFile(""));
        assertFalse(files.validateFile("my photo"));
        assertEquals(context.getString(R.string.err_file_name_invalid), files.getLastErrorMessage());
        // A name without an extension clashes with taken.jpg, so it is checked as a .jpg; the same
        // stem with .png passes and clears the last error.
        assertFalse(files.validateFile("taken"));
        assertEquals(context.getString(R.string.err_file_exist), files.getLastErrorMessage());
        assertTrue(files.validateFile("taken.png"));
        assertEquals("", files.getLastErrorMessage());
    }

    @Test
    public void renameKeepsTheExtensionUnlessANewOneIsGiven() throws Exception {
        FileManager files = files();
        File picture = new File(Phone.mediaFolder(), "a.jpg");
        picture.createNewFile();

        // renameString swaps only the file name and uses the extension given.
        assertEquals(Phone.mediaFolder() + "/b.png", files.renameString(picture.getPath(), "b.png"));
        // Without an extension, renameFile keeps the old .jpg, moves the file and returns its new
        // path.
        File renamed = files.renameFile(picture, "b");
        assertEquals(new File(Phone.mediaFolder(), "b.jpg"), renamed);
        assertTrue(renamed.exists());
        assertFalse(picture.exists());

        File copy = files.copyFile(renamed, "c");
        assertTrue(copy.exists() && renamed.exists());
        // The source has already been moved away, so renaming it again gives null.
        assertNull(files.renameFile(picture, "d"));
    }

    @Test
    public void dialogsShowTheirTextAndIconAndAnswerOnlyYes() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        IClickDialog click = new IClickDialog() {
            @Override
            public void onYesClick() {
                answers.add("yes");
            }

            @Override
            public void onNoClick() {
                answers.add("no");
            }
        };

        activity.openMsgDialog("Careful", H.DIALOG_TYPE.WARNING);
        Dialog dialog = Phone.dialog();
        // A message without a title hides the header.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_header).getVisibility());
        assertEquals("Careful", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        Bitmap icon = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_image)).getDrawable()).getBitmap();
        assertTrue(icon.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ico_warning)));

        // Robolectric prepares a managed dialog only when it first creates it: a new screen.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.openMsgDialog("Title", "Done", H.DIALOG_TYPE.INFO, click);
        dialog = Phone.dialog();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.dialog_header)).getText().toString());
        // OK closes the dialog, and the click is recorded in answers.
        Phone.click(dialog, R.id.btn_ok);
        assertFalse(dialog.isShowing());

        activity.openConfirmDialog("Sure?", click);
        Phone.click(Phone.dialog(), R.id.btn_cancel);
        activity.openConfirmDialog("Sure?", click);
        Phone.click(Phone.dialog(), R.id.btn_yes);
        // OK and yes each recorded yes, while cancel recorded nothing, so no dialog here reports a
        // no.
        assertEquals(List.of("yes", "yes"), answers);

        // A task off the UI thread opens the progress, then a message before the progress shows.
        final BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Both calls come from a background thread; join and then idle let the main looper run
        // whatever they posted.
        Thread task = new Thread(() -> {
            screen.openDialog(H.DIALOG.PROCESSING);
            screen.openMsgDialog("Done", H.DIALOG_TYPE.INFO);
        });
        task.start();
        task.join();
        Phone.idle();
        Dialog progress = null;
        // Finds the progress dialog among all dialogs shown by its loading_progress view.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.loading_progress) != null)
                progress = shown;
        assertFalse(progress.isShowing());
        assertTrue(Phone.dialog().isShowing());
    }

    @Test
    public void settingsKeepEachTypeApartUntilCleared() {
        // One key used under three types; the assertions below read each value back separately.
        Session.setIntValue(context, "k", 7);
        Session.setBooleanValue(context, "k", true);
        Session.setStringValue(context, "k", "seven");

        assertEquals(7, Session.getIntValue(context, "k"));
        assertTrue(Session.getBooleanValue(context, "k"));
        assertEquals("seven", Session.getStringValue(context, "k"));
        // A missing key returns the default that is passed in.
        assertEquals(-1, Session.getIntValue(context, "other", -1));

        Session.clear(context);
        // After clear, int and boolean reads fall back to 0 and false.
        assertEquals(0, Session.getIntValue(context, "k"));
        assertFalse(Session.getBooleanValue(context, "k"));
    }

    @Test
    public void aPictureCountsAsChangedOnlyByItsLastStep() throws Exception {
        PictureItem item = new PictureItem();
        item.init(1, 50);
        assertFalse(item.isChanged());

        item.setFilter(2);
        assertTrue(item.isChanged());
        // Setting the same filter again clears the flag, so it follows the latest call and not a
        // comparison with the first values.
        item.setFilter(2);
        assertFalse(item.isChanged());
        item.setContrast(60);
        assertTrue(item.isChanged());

        File file = new File(context.getCacheDir(), "p.jpg");
        file.createNewFile();
        // An existing file is taken as the picture's file; a later init with a missing path keeps
        // that file and leaves the picture unchanged.
        item.init(0, 50, file.getPath());
        item.init(0, 50, "/missing.jpg");
        assertFalse(item.isChanged());
        assertEquals(file, item.getFileName());
    }
}
