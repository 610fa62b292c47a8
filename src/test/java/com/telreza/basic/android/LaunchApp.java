package com.telreza.basic.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telreza.stub.BackendStub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host does: the backend stand-in (seeded from -Dstub.data=FILE), then the
 * manifest's launcher activity, or the one named by -Dlaunch=CLASS; runs the main looper, follows the
 * screens and runs the services it starts, saves a PNG of each screen under target/screenshots and
 * prints the activity it reached. The app's settings are kept in target/launch-data between runs, as a
 * device keeps them between starts (a first run shows the guide, later runs the splash and home).
 * Run: mvn -B -q test -Dtest=LaunchApp [-Dlaunch=CLASS] [-Dstub.data=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendStub stub = BackendStub.startForTests();
        try {
            // An empty value means starting the manifest's launcher activity.
            String name = System.getProperty("launch", "");
            Intent intent;
            if (name.isEmpty()) {
                intent = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                if (intent == null) {
                    throw new IllegalStateException("the manifest names no launcher activity: give -Dlaunch=CLASS");
                }
            } else {
                intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
            }
            File dir = new File("target/screenshots");
            dir.mkdirs();
            File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
            File kept = new File("target/launch-data/shared_prefs");
            // Restores the settings of the last run before the first screen reads them. On a first
            // run nothing is kept and copy does nothing.
            copy(kept, prefs);
            Activity activity = null;
            // Follows at most five screens and stops early when a screen starts none.
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, intent).setup().get();
                settle(activity);
                Intent service;
                // Robolectric only records started services, so each is created and started here,
                // then the screen is settled again so the service's results reach it.
                while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    Class<? extends Service> sc = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(sc, service).create().startCommand(0, 1);
                    settle(activity);
                }
                // The screen number in front keeps the files in the order they were reached.
                save(activity, new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Kept only when the run completes, so a failed run does not overwrite the settings of
            // the last good one.
            copy(prefs, kept);
            System.out.println("reached: " + activity.getClass().getName());
        } finally {
            stub.stop();
        }
    }

    private static void copy(File from, File to) throws Exception {
        // listFiles gives null when the directory does not exist yet.
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File f : files) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Idles the main looper in steps of 100 ms (3 s at most), with pauses so that the answers of
     * requests and the work of other threads arrive, until the screen starts the next one.
     */
    private static void settle(Activity activity) throws InterruptedException {
        // At most 30 steps of 100 ms of looper time (3 s), plus about 1.5 s of real sleep for
        // other threads.
        for (int step = 0; step < 30 && shadowOf(activity).peekNextStartedActivity() == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor not yet laid out has size 0, so 480 by 800 is used instead.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
