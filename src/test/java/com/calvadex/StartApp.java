/*
 * Starts whichever activity the package's launcher intent names and gives it about three seconds
 * to load. It then renders the window into a PNG and prints every visible text. The decor view is
 * measured and laid out at its current size before drawing so the bitmap matches the window, and
 * the native graphics mode makes that drawing produce real pixels.
 */
package com.calvadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (not part of the test run): launches the manifest's launcher activity in
 * Robolectric against the replacement servers, lets it load, saves a screenshot to
 * target/screens/ and prints the screen's texts. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public AppTestSupport app = new AppTestSupport();

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calvadex");
		// The launcher class is looked up by name, so the runner follows the manifest rather than
		// a fixed activity.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			// waitFor is called with an always-true condition between 100 ms sleeps, repeated
			// until three seconds have passed.
			AppTestSupport.waitFor(() -> true);
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/screens/" + screen.getSimpleName() + ".png");
		// Creates target/screens when it does not yet exist.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screen " + screen.getName() + ", screenshot " + out.getAbsolutePath());
		printTexts(root);
	}

	/**
	 * Walks the view tree depth first and prints, in layout order and indented by two spaces, each
	 * shown TextView whose text is not empty.
	 */
	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
