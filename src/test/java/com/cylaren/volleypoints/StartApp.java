package com.cylaren.volleypoints;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does here: MainActivity launched under Robolectric on a phone
 * sized display. Saves the screen to target/screen.png and prints the names and scores on it.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] ids = {R.id.textView_team1_name, R.id.textView_team1_digit1, R.id.textView_team2_name, R.id.textView_team2_digit1};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(((TextView) activity.findViewById(id)).getText()).append(' ');
        }
        System.out.println("Scoreboard: " + shown.toString().trim() + " (screen saved to target/screen.png)");
    }
}
