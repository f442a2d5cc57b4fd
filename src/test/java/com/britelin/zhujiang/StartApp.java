package com.britelin.zhujiang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.britelin.zhujiang.mvp.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): boots the app in Robolectric, its host here, against the server's stand-in, and
 * prints what MainActivity shows; writes target/start-screen.png. Not part of the default test run (its name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        // Waits until the screen shows any text, then idles so posted work and layout finish
        // before the text is printed and the view drawn.
        waitFor(() -> screenText(main).length() > 0);
        idle();
        System.out.println("SCREEN: " + screenText(main));

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view not yet laid out has zero width
        // or height, which createBitmap refuses.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property screenshot.dir picks the folder; without it the file goes to target.
        File png = new File(System.getProperty("screenshot.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
