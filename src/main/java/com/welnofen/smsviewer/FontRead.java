/*
 * Chooses the typeface kept in the shared static ArabicSmsViewer.tf. With the default font flag
 * set, a which of 1 picks default.ttf from the assets and any other value picks kacst.ttf.
 * Otherwise it loads the named file from the external font folder, falling back to the asset
 * default.ttf when that file is missing or loading throws.
 */
package com.welnofen.smsviewer;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class FontRead 
{
	FontRead()
	{
	}

	public void readFont(Context ct,boolean isDefaultfont,String currentFont,int which)
	 {
		if(isDefaultfont == true)
		{
       		if(which==1)  
       			ArabicSmsViewer.tf = Typeface.createFromAsset(ct.getAssets(), "fonts/default.ttf");
       		else 
       			ArabicSmsViewer.tf = Typeface.createFromAsset(ct.getAssets(), "fonts/kacst.ttf");
		}  
		else
		{
			try 
			{
				File f = new File("/sdcard/mirsal/fonts/"+currentFont);
				if (f.exists())
				{	
					ArabicSmsViewer.tf = Typeface.createFromFile("/sdcard/mirsal/fonts/"+currentFont);
				}else
				{
					ArabicSmsViewer.tf = Typeface.createFromAsset(ct.getAssets(), "fonts/default.ttf");   
				}
			}
			catch (Exception e) 
			{
				readFont4(ct);
			}

		}	
	 }
	public void readFont4(Context ct)
	{
		ArabicSmsViewer.tf = Typeface.createFromAsset(ct.getAssets(), "fonts/default.ttf");   

	}
}
