/*
 * Static helpers: one applies the light or dark platform theme chosen in preferences, the other
 * reports the current message part and the characters left in it.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.arab.lib.ArabicReshape;

public class utl 
{
	 public static void applySharedTheme(Activity act)
	    {
	        String current = PreferenceManager.getDefaultSharedPreferences(act).getString("Mirsal_theme", "1");
	        // Any stored value but "1" gives the dark theme, and an unset preference counts as
	        // "1".
	        if(current.compareTo("1")==0)
	        {
	        	act.setTheme(android.R.style.Theme_Light);
	        }
	        else
	            act.setTheme(android.R.style.Theme_Black);
	    }
	 public static String calculateLeft( String st)
	    {          
	        String r = ArabicReshape.unReshape(st); 
	        int c = r.length();
	        int m=1;
	        
	        // The first part holds 70 characters and the second 64, so 100 characters returns
	        // 2/34.
	        if(c<=70)
	        {
	            int left =70- c;
	            
	            return m+"/"+left;
	        }
	        c -= 70;
	        m++; 
	        if(c<=64)
	        {
	            int left =64- c;
	            
	            return m+"/"+left;
	        }
	        c -= 64;
	        m++;
	        
	        // every further part holds 67 characters
	        m += (c - 1) / 67;
	        // For 150 characters, 16 spill into part 3, so this returns 3/51.
	        int left = 66 - (c - 1) % 67;
	        return m+"/"+left; 
	    }
}
