package com.alveno.blemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alveno.blemanager.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android starts it, with Robolectric as the host: the launcher activity goes
 * through its life cycle, the host's prompts are answered as a user who taps Allow, and the screen
 * is written to a PNG file. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Launcher {

	/** Ends the app that the test started. */
	@After
	public void endApp() {
		AppDriver.end();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = AppDriver.start();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("launcher.png", "app/target/screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app's screen is in " + file);
	}
}
