/*
 * Lets the user view and change the SMS viewer's preferences (vibration, keyboard, autosave,
 * rendering, SMS confirmation, text size and font) on one screen. onCreate reads every value from
 * the default SharedPreferences into fields, lists .ttf files from a folder on external storage as
 * font choices, checks the matching widgets and then attaches listeners. Each listener updates one
 * field and calls saveSettings, which writes all the fields back at once. On Back, the result code
 * shows whether anything was saved, and the chosen typeface is loaded into ArabicSmsViewer.tf
 * before the activity finishes.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.arab.lib.ArabicReshape;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class Settings extends Activity {
	/**
	 * Working copies of the stored preferences: onCreate loads them, listeners change them and
	 * saveSettings persists them.
	 */
	boolean vib, show, autosave, Rend, ConfSMS, isDefaultfont;
	int size;
	/**
	 * Index 0 is the built-in default font, and indices 1 to 8 are filled from font files found on
	 * disk.
	 */
	RadioButton[] fontRadios= new RadioButton[9];
	/**
	 * Maps a font radio button's view id to the .ttf file name it stands for, so the font listener
	 * can turn a checkedId into a file name.
	 */
	HashMap<Integer, String> allfonts;
	String currentFont;
	/**
	 * save turns true on the first saveSettings call and decides the result code sent back on
	 * Back.
	 */
	boolean save=false, typefaceChange=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.settings);
			final RadioButton sizeOption1=(RadioButton)findViewById(R.id.option1);
			final RadioButton sizeOption2=(RadioButton)findViewById(R.id.option2);
			final RadioButton sizeOption3=(RadioButton)findViewById(R.id.option3);
			final Button applyButton=(Button)findViewById(R.id.aplset);
			final CheckBox showKeyboardCheck=(CheckBox)findViewById(R.id.showkeyboardset);
			final CheckBox vibCheck =(CheckBox)findViewById(R.id.vibset);
			final CheckBox autosaveCheck=(CheckBox)findViewById(R.id.autosave);
			final CheckBox basicRenderCheck=(CheckBox)findViewById(R.id.BasicRender);
			final CheckBox confSmsCheck=(CheckBox)findViewById(R.id.confsms);
			fontRadios[0]=(RadioButton)findViewById(R.id.font0);
			fontRadios[1]=(RadioButton)findViewById(R.id.font1);
			fontRadios[2]=(RadioButton)findViewById(R.id.font2);
			fontRadios[3]=(RadioButton)findViewById(R.id.font3);
			fontRadios[4]=(RadioButton)findViewById(R.id.font4);
			fontRadios[5]=(RadioButton)findViewById(R.id.font5);
			fontRadios[6]=(RadioButton)findViewById(R.id.font6);
			fontRadios[7]=(RadioButton)findViewById(R.id.font7);
			fontRadios[8]=(RadioButton)findViewById(R.id.font8);
			final RadioGroup mRadioGroup=(RadioGroup)findViewById(R.id.group1);
			final RadioGroup fontRadioGroup=(RadioGroup)findViewById(R.id.group2);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			vib= settings.getBoolean("Mirsal_Vib",true);
			show= settings.getBoolean("Mirsal_Show",false);
			autosave =settings.getBoolean("Mirsal_Autosave",true);
			// The size is stored as a string, which is why saveSettings writes size+"". The
			// default "1" gives the smallest option.
			size=Integer.parseInt(settings.getString("Mirsal_Size_Str","1"));
			Rend=settings.getBoolean("Mirsal_Rend",true);
			ConfSMS=settings.getBoolean("Mirsal_ConfSMS",true);
			isDefaultfont=settings.getBoolean("Mirsal_DefaultFont",true);
			currentFont=settings.getString("Mirsal_CurrentFont", "");
			// The fonts directory is created when absent, so an empty folder is ready for the user
			// to fill.
			File dir=new File("/sdcard/mirsal/fonts");
	    	if(dir.exists())
	    		Log.v("File", "Fole is exist");
	    	else{
	    		dir.mkdirs();
	    		Log.v("File", "Dir is created");
	    	}
	    	FilenameFilter filter = new FilenameFilter() {
	    		   public boolean accept(File dir, String name) {
	    		     return (name.endsWith(".ttf"));
	    		   }
	    	};
			// File.list returns null when the path is not a readable directory, which the checks
			// below allow for.
			String[] list=dir.list(filter);
			// only the first 8 fonts get a radio button
			final int count= ( list==null)? 0: Math.min(list.length, 8);
			allfonts=new HashMap<Integer, String>();
			final String text = ArabicReshape.reshape("السلام عليكم");
			// Each used button shows the sample phrase in its own typeface, while the file name is
			// kept in allfonts under the button's id.
			for(int i=0;list!=null&&i<list.length;i++){
				if(i<8){
					allfonts.put(fontRadios[i+1].getId(), list[i]);
					fontRadios[i+1].setText(list[i]);
					fontRadios[i+1].setVisibility(View.VISIBLE);
					Typeface tf=Typeface.createFromFile("/sdcard/mirsal/fonts/"+list[i]);
					fontRadios[i+1].setTypeface(tf);
					fontRadios[i+1].setText(text);
				}
			}
			// Widget states are restored before any listener is attached, so restoring them
			// neither saves nor sets save.
			if(isDefaultfont)
				fontRadios[0].setChecked(true);
			else{
				// Matches the stored file name against each filled button. When nothing matches,
				// for example because the file was removed, no font button is checked.
				for(int i=0;i<count;i++){
					String curName=allfonts.get(fontRadios[i+1].getId());
					Log.v("state", curName+"  curr"+currentFont);
					if(currentFont.compareTo(curName)==0)
						fontRadios[i+1].setChecked(true);
				}
			}
			
			showKeyboardCheck.setChecked(show);
			vibCheck.setChecked(vib);
			autosaveCheck.setChecked(autosave);
			basicRenderCheck.setChecked(Rend);
			confSmsCheck.setChecked(ConfSMS);
			// A stored value outside 1 to 3 checks the first option, the same as size 1.
			switch(size){
				case 1:
					sizeOption1.setChecked(true);
					sizeOption2.setChecked(false);
					sizeOption3.setChecked(false);	
				break;
				case 2:
					sizeOption1.setChecked(false);
					sizeOption2.setChecked(true);
					sizeOption3.setChecked(false);	
				break;
				case 3:
					sizeOption1.setChecked(false);
					sizeOption2.setChecked(false);
					sizeOption3.setChecked(true);	
				break;
				default:
					sizeOption1.setChecked(true);
					sizeOption2.setChecked(false);
					sizeOption3.setChecked(false);
			}
			// The apply button only saves again, because every change below is already saved as it
			// happens.
			final View.OnClickListener mListener= new View.OnClickListener() {	
				public void onClick(View v) {
					saveSettings();	
				}
			};
			
			// Each checkbox listener copies its new state into its field and saves the full set of
			// preferences.
			showKeyboardCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			          if(isChecked){
			        	  show=true;
			        	  saveSettings();	
			          }
			          else{
			        	  show=false;
			        	  saveSettings();	
			          }
			    }
			});
			
			vibCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			          if(isChecked){
			        	  vib=true;
			        	  saveSettings();	
			          }
			          else{
			        	  vib=false;
			        	  saveSettings();
			          }
			    }
			});
			
			autosaveCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			          if(isChecked){
			        	  autosave=true;
			        	  saveSettings();	
			          }
			          else{
			        	  autosave=false;
			        	  saveSettings();	
			          }
			    }
			});
			
			basicRenderCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			          if(isChecked){
			        	  Rend=true;
			        	  saveSettings();	
			          }
			          else{
			        	  Rend=false;
			        	  saveSettings();	
			          }
			    }
			});
			
			
			confSmsCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			          if(isChecked){
			        	  ConfSMS=true;
			        	  saveSettings();	
			          }
			          else{
			        	  ConfSMS=false;
			        	  saveSettings();	
			          }
			    }
			});

			
			// Choosing the default font leaves currentFont untouched, so the last file name is
			// still stored alongside isDefaultfont=true.
			fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					//get selected radio button from radioGroup
					switch(checkedId){
						case R.id.font0:
		                	isDefaultfont=true;
		                	saveSettings();
							break;
						case R.id.font1:
		                case R.id.font2:
		                case R.id.font3:
		                case R.id.font4:
		                case R.id.font5:
		                case R.id.font6:
		                case R.id.font7:
		                case R.id.font8:
		                	// Only buttons filled in onCreate are visible, so checkedId here has
		                	// an entry in allfonts.
		                	currentFont=allfonts.get(checkedId);
		                	Log.v("Font", currentFont);
		                	isDefaultfont=false;	
		                	saveSettings();	
		                	break;
						default:
							break;
					}
				}
			});
			
			
			// An unrecognised id falls back to size 1, and any change is saved right after the
			// switch.
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					//get selected radio button from radioGroup
					switch(checkedId){
						case R.id.option1:
		                	size=1;
		                	break;
						case R.id.option2:
		                	size=2;
		                	break;
						case R.id.option3:
		                	size=3;
		                	break;
						default:	
							size=1;
							break;
					}
					saveSettings();
				}
			});
			applyButton.setOnClickListener(mListener);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 acts only on the first Back event, so holding the key does not run
        // this block again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if(save){
        		// Result 22 means at least one setting was saved during this visit, and 33 below
        		// means none was.
        		setResult(22);
        		// The static typeface is replaced before finish(). The bundled DejaVuSans-Bold
        		// asset serves for the default choice, and also when the chosen file no longer
        		// exists.
        		if(isDefaultfont)
            		ArabicSmsViewer.tf=Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans-Bold.ttf");
        		else{
        			File file=new File("/sdcard/mirsal/fonts/"+currentFont);
        			if(file.exists())
        				ArabicSmsViewer.tf=Typeface.createFromFile("/sdcard/mirsal/fonts/"+currentFont);
        			else  	
        				ArabicSmsViewer.tf=Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans-Bold.ttf");
        		}
        	}
        	else
        		setResult(33);
        	finish();
            return true;
        }
        // Keys other than a first Back press keep their normal handling.
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * Writes all eight preferences from the fields whichever one changed, so every field must hold
	 * a valid value before any listener fires.
	 */
	void saveSettings(){
		save=true;
		SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor= pref.edit();
		editor.putBoolean("Mirsal_Vib",vib);
		editor.putBoolean("Mirsal_Show",show);
		editor.putBoolean("Mirsal_Autosave",autosave);
		editor.putString("Mirsal_Size_Str",size+"");
		editor.putBoolean("Mirsal_Rend", Rend);
		editor.putBoolean("Mirsal_ConfSMS", ConfSMS);
		editor.putBoolean("Mirsal_DefaultFont", isDefaultfont);
		editor.putString("Mirsal_CurrentFont", currentFont);
		// commit() writes synchronously, so the values are on disk before the Back handler reads
		// save.
		editor.commit();
	}
}
