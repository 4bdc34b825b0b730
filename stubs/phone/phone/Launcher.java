/*
 * Stand-in for the home screen that hosts app widgets (the phone's "appwidget" service): asks a
 * provider to update its widgets and keeps the views each provider last gave.
 */
package phone;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

public class Launcher extends IAppWidgetService.Default {
	public final Map<ComponentName, RemoteViews> shown = new HashMap<ComponentName, RemoteViews>();
	private final Binder binder = new Binder();

	/** becomes the service behind the app's AppWidgetManager, which Robolectric leaves without one */
	public static Launcher install(Context context) {
		Launcher launcher = new Launcher();
		ReflectionHelpers.setField(AppWidgetManager.getInstance(context), "mService", launcher);
		return launcher;
	}

	@Override
	public void updateAppWidgetProvider(ComponentName provider, RemoteViews views) {
		shown.put(provider, views);
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	/** the APPWIDGET_UPDATE broadcast to a provider for one widget */
	public void update(Context context, ComponentName provider) {
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		ShadowLooper.idleMainLooper();
	}
}
