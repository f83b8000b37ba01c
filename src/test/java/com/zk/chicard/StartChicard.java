/*
 * Starts the app's launcher activity under Robolectric against the local server and saves a
 * picture of its screen. The static block starts the server when the class loads, so the base URL
 * is set before the application code runs. The test finds the launcher through the package
 * manager, as a home screen would, builds the activity, runs posted work, then measures, lays out
 * and draws the window into a 720x1280 bitmap that is written as a PNG.
 */
package com.zk.chicard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zk.chicard.stub.ChicardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, with Robolectric as the host: the server replacement on
 * 127.0.0.1, then the manifest's launcher activity, whose screen is saved to target/chicard-start.png.
 * Run it with: mvn test -Dtest=StartChicard -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartChicard {

	static {
		// start also sets the chicard.server property, which the app's code can read.
		System.out.println("Server replacement at " + ChicardServer.start());
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so the activity started is whichever one the
		// manifest marks as launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the activity through create, start and resume, as Android does on launch.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Work posted during start-up, such as server answers, is run before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// The window is measured and laid out at exactly 720x1280, so the drawing has a fixed size
		// whatever size the window had.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/chicard-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(launcher.getSimpleName() + " started; its screen is in " + png.getAbsolutePath());
	}
}
