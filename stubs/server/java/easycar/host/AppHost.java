// Stand-in for a device starting the app: the README's start command runs this under Robolectric. It starts the
// server stand-in, points the app at it, launches the launcher activity and follows each activity the app starts,
// writing a PNG of each screen to target/screens and printing the texts it shows, until the app waits for the user.
package easycar.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renratro.easy_car.car_owner.tools.PreferenceSave;

import easycar.server.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
	/** How long a screen is given to settle (its requests answered) before it is shown. */
	private static final long SETTLE_MILLIS = 2000;

	@Test
	public void run() throws IOException {
		Server server = Server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		if (Boolean.getBoolean("easycar.firstLaunchUsed")) {
			PreferenceSave.markAsUsed(RuntimeEnvironment.getApplication());
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		int screen = 0;
		Activity activity = Host.start(Host.launcherIntent());
		while (activity != null) {
			Host.runFor(SETTLE_MILLIS);
			String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
			File png = new File(dir, name + ".png");
			draw(activity.getWindow().getDecorView(), png);
			System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : "") + " -> " + png);
			printTexts(activity.getWindow().getDecorView(), "   ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("   dialog:");
				printTexts(dialog.getWindow().getDecorView(), "     ");
			}
			// The latest toast is kept until the run ends, so one toast prints under every later
			// screen, where a device shows it only briefly.
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			}
			activity = Host.next(activity);
		}
		System.out.println("== the app waits for the user");
		server.stop();
	}

	private static void draw(View root, File png) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
