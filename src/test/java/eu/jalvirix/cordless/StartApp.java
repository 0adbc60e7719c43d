package eu.jalvirix.cordless;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import phone.ContactsStandIn;

import standin.StationServer;

/**
 * The start command (README "Start"), not a test: starts the stand-ins of stubs/standin (the
 * station first), gives the phone its contacts provider (phone.ContactsStandIn), runs the app from
 * the manifest's launcher through its own start sequence (the user's step on the station: Accept),
 * prints the screen it reaches and saves it as target/start-screen.png (native graphics, as every
 * run: src/test/resources/robolectric.properties).
 */
@RunWith(SandboxRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StationServer.start();
		System.out.println("stand-in started: StationServer");
		File[] files = new File(System.getProperty("standin.dir", "stubs/standin")).listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().replace(".java", "");
			if (f.getName().endsWith("Server.java") && !name.equals("StationServer")) {
				try {
					Class.forName("standin." + name).getMethod("start").invoke(null);
					System.out.println("stand-in started: " + name);
				} catch (ReflectiveOperationException e) {
					System.out.println("stand-in not started: " + name + ": " + e.getCause());
				}
			}
		}
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		System.out.println("stand-in registered: ContactsStandIn");
		AppDriver.trace = step -> System.out.println("step: " + step);
		Activity screen = AppDriver.startPaired();
		System.out.println("screen: " + screen.getClass().getName());
		System.out.println("action-bar title: " + AppDriver.actionBarTitle(screen));
		System.out.println("visible texts: " + AppDriver.visibleTexts(screen));

		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
		AppDriver.quit();
	}
}
