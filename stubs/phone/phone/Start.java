/*
 * The start: runs the app on the stand-in phone under Robolectric, as its user does. Fills the phone
 * from the file named by -Dphone.data, opens the launcher's activity, presses Go on the first-run
 * "Choose Settings" dialog and prints what each tab's list shows. Run: mvn test -Dtest=Start
 */
package phone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static final String[] TABS = { "inbox", "sent", "draft", "outbox" };

	@Test
	public void run() throws Exception {
		Phone.load(System.getProperty("phone.data", "stubs/phone.txt"));
		Activity app = launch();
		ShadowDialog.getLatestDialog().findViewById(id(app, "go_b")).performClick();
		idleUntil(() -> list(app, "outbox").getAdapter() != null);
		for (String tab : TABS) {
			ListAdapter rows = list(app, tab).getAdapter();
			System.out.println("== " + tab + " ==");
			for (int i = 0; i < rows.getCount() - 1; i++) // the last row is the "Loading more" footer
				System.out.println(String.join(" | ", row(app, tab, rows.getView(i, null, list(app, tab)))));
		}
	}

	/** the activity the launcher's intent for the app names, started */
	public static Activity launch() throws ClassNotFoundException {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, intent).setup().get();
	}

	/** what a tab's row shows: name, date, body */
	public static String[] row(Activity app, String tab, View row) {
		String[] shown = new String[3];
		String[] parts = { "name", "date", "body" };
		for (int i = 0; i < 3; i++)
			shown[i] = "" + ((TextView) row.findViewById(id(app, tab + "_sms_" + parts[i]))).getText();
		return shown;
	}

	public static ListView list(Activity app, String tab) {
		return (ListView) app.findViewById(id(app, tab));
	}

	static int id(Activity app, String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** runs the main looper until the app's background work has posted what makes done true */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper();
	}
}
