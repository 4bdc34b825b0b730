/*
 * Refreshes the home-screen widget: each update builds a RemoteViews from the widget layout and
 * fills its text view with a fixed text. It then pushes the result to every instance of this
 * provider.
 */
package com.welnofen.smsviewer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.RemoteViews;
import android.widget.TextView;

public class AppWidget extends AppWidgetProvider {
  public void onUpdate(Context ctxt, AppWidgetManager mgr,int[] appWidgetIds) {
    // Updating by ComponentName rather than by the passed ids applies the same views to all placed
    // instances.
    ComponentName me=new ComponentName(ctxt, AppWidget.class);

    RemoteViews updateViews = new RemoteViews("com.welnofen.smsviewer", R.layout.widget);
    TextView tv = new TextView(ctxt);
    Typeface tf = Typeface.createFromAsset(ctxt.getAssets(), "fonts/default.ttf");
    tv.setTypeface(tf);
    tv.setText("I LOVE MAYSA\u00d8\u00b3\u00d9\u201e\u00d8\u00a7\u00d9\u2026");
    // Only the CharSequence crosses into the RemoteViews, so the TextView and its typeface stay
    // local to this method.
    updateViews.setTextViewText(R.id.widget_text, tv.getText());
    mgr.updateAppWidget(me, updateViews);
  }
}
