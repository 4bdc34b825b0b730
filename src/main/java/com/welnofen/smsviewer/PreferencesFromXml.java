/*
 * Shows a settings screen whose entries come from the preferences XML resource, loaded when the
 * activity is created.
 */
package com.welnofen.smsviewer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesFromXml extends PreferenceActivity
{
		@Override
		  protected void onCreate(Bundle savedInstanceState) 
		{
		    // The superclass call must run first, because Android requires it to set up the
		    // activity before preferences are added.
		    super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.preferences);

		}

	
}
