package com.ixtevik.ops2mp3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start (not a test): opens the manifest's launcher activity under Robolectric, on a device
 * whose storage permission is granted, with the stand-ins of stubs/ registered; prints what the
 * first screen shows and saves its picture as target/start.png. The files of the folder given as
 * -Dstorage=DIR are put on the device's storage first. README.md gives the command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String from = System.getProperty("storage");
        File[] files = from == null ? new File[0] : new File(from).listFiles();
        for (File file : files) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(storage, file.getName()).toPath());
            }
        }
        View screen = startApp().getWindow().getDecorView();
        idle(100);
        print(screen, "");
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof CompoundButton) {
            System.out.println(indent + (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println(indent + "(" + view.getResources().getResourceEntryName(view.getId()) + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
