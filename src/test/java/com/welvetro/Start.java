/*
 * Launches the app through AppTest.launch and prints each listed ATM's position, name, address and
 * rating. It then waits for the first row's image and saves the drawn window to target/start.png.
 */
package com.welvetro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.welvetro.Models.ListModel;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity at Times Square against the Places stand-in; prints the rows, saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ListView list = AppTest.launch();
        for (int i = 0; i < list.getCount(); i++) {
            ListModel atm = (ListModel) list.getItemAtPosition(i);
            System.out.println((i + 1) + ". " + atm.getName() + ", " + atm.getAdd() + ", rating " + atm.getRating());
        }
        AppTest.idleUntil(() -> AppTest.color(list.getChildAt(0)) == AppTest.ICON);
        // An extra second of looper time lets pending layout and image work settle before drawing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = list.getRootView();
        // The bitmap takes the root view's laid-out size; NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ must already exist or FileOutputStream throws; PNG is lossless, so the quality
        // of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
