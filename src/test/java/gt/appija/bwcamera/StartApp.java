/*
 * Runs the app as the launcher would and reports what comes up, asserting nothing. It waits up to
 * about five seconds for the splash to start the next screen. It then brings up the live camera
 * with a surface and one grey-ramp frame. Both screens are drawn into PNG files under target, and
 * a line is printed for each.
 */
package gt.appija.bwcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, with Robolectric as the phone: `mvn -q test -Dtest=StartApp`.
 * Prints each screen that comes up and writes a picture of it to target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone(1);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intro intro = Robolectric.buildActivity(Intro.class, launcher).setup().get();
        show(intro);

        Intent next = null;
        // Polls up to 50 times at 100 ms, about five seconds, for the splash to start a screen.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(intro).getNextStartedActivity();
        }
        // If the splash opened nothing, next is null and this line throws, ending the run.
        System.out.println("Splash finished: " + intro.isFinishing() + ", it opened " + next.getComponent().getClassName());

        LiveCameraView live = phone.start(LiveCameraView.class, next);
        Phone.createSurface(live);
        // One frame is fed, so the preview has a picture before the screen is drawn.
        Phone.frame(live);
        show(live);
        phone.closeAll();
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Sized from the decor view, which setup has already laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path, resolved against the working directory that the build runs in.
        File file = new File("target", "screen-" + screen.getClass().getSimpleName() + ".png");
        FileOutputStream stream = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screen up: " + screen.getClass().getName() + " (" + file + ")");
    }
}
