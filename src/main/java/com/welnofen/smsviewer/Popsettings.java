/*
 * Settings screen with three checkboxes (popup, notification, Arabic notification text), each
 * saved at once to the default shared preferences. The popup and notification boxes also switch
 * the SmsMessageReceiver component, keeping it enabled while at least one of them is checked and
 * disabling it when both are cleared. The Arabic box is only clickable while notifications are on.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class Popsettings extends Activity {

	boolean pop_enabled,service_enabled,notishows,noti_arab;
	SharedPreferences sPref;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupsettings);
		CheckBox enableCheckBox = (CheckBox) findViewById(R.id.enablepopup);
		final PackageManager pm = getPackageManager();
		// Names the receiver by its fully qualified class, so renaming the class or package breaks
		// the toggling silently.
		final ComponentName componentName = new ComponentName("com.welnofen.smsviewer", "com.welnofen.smsviewer.SmsMessageReceiver");
		sPref = PreferenceManager.getDefaultSharedPreferences(this);

		pop_enabled = sPref.getBoolean("Mirsal_Pop_Show",false);
		service_enabled = (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // Set before the listener is attached, so restoring the saved state does not trigger a
        // save or a component change.
        enableCheckBox.setChecked(pop_enabled);
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
            	pop_enabled = isChecked;
            	saveSettings();
            	// Equal flags after a change mean both are now off, so disable. Unequal flags with
            	// this box checked mean it just became the only one on, so enable. Unchecking
            	// while the other box is on leaves the receiver as it is.
            	if (pop_enabled == notishows) 
            	{
            	    
        					if (!isChecked) 
        					{
        						pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        					}	
        				}
                	else {
    					if (isChecked) 
    					{
    						pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    					}	
                	}
            }
        });

        // Loaded after the popup listener is attached; that listener only reads it on user taps,
        // which happen after onCreate returns.
        notishows = sPref.getBoolean("Mirsal_Notification_Show",false);
        noti_arab = sPref.getBoolean("Mirsal_Notification_Arab",false);
		CheckBox ns_cb = (CheckBox) findViewById(R.id.enablenot);
		final CheckBox nsarab_cb = (CheckBox) findViewById(R.id.showarabnot);
		ns_cb.setChecked(notishows);
		nsarab_cb.setChecked(noti_arab);
		nsarab_cb.setEnabled(notishows);

		
        ns_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                notishows = isChecked;
            	nsarab_cb.setEnabled(notishows);
            	saveSettings();
            	// Same rule as the popup box, e.g. turning notifications off while the popup is
            	// off disables the receiver.
            	if (pop_enabled == notishows) 
            	{
        					if (!isChecked) 
        					{
        						pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        					}	
        				}
                	else {
    					if (isChecked) 
    					{
    						pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    					}	
                	}
            }
        });
        nsarab_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                noti_arab = isChecked;
            	saveSettings();
            }
        });
	}
	
	/**
	 * Writes all three flags every time, so each listener must update its field before calling
	 * this. commit writes synchronously.
	 */
	void saveSettings()
	{
    	SharedPreferences.Editor ed;
        ed = sPref.edit();
        ed.putBoolean("Mirsal_Pop_Show",pop_enabled);
        ed.putBoolean("Mirsal_Notification_Show",notishows);
        ed.putBoolean("Mirsal_Notification_Arab", noti_arab);
        ed.commit();
	}
}
