package com.telreza.basic.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telreza.stub.BackendStub;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host does: the backend stand-in (seeded from -Dstub.data=FILE), then the
 * manifest's launcher activity, or the one named by -Dlaunch=CLASS; follows the screens it starts,
 * saves a PNG of each under target/screenshots and prints the activity it reached.
 * Run: mvn -B -q test -Dtest=LaunchApp [-Dlaunch=CLASS] [-Dstub.data=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendStub stub = BackendStub.startForTests();
        try {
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
            Activity activity = null;
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, intent).setup().get();
                settle(activity);
                save(activity, new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("reached: " + activity.getClass().getName());
        } finally {
            stub.stop();
        }
    }

    /**
     * Idles the main looper in steps of 100 ms (3 s at most), with pauses so that the answers of
     * requests and the work of other threads arrive, until the screen starts the next one.
     */
    private static void settle(Activity activity) throws InterruptedException {
        for (int step = 0; step < 30 && shadowOf(activity).peekNextStartedActivity() == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
