/*
 * Lets the user pick the font for Arabic text from two fonts bundled in assets and up to seven
 * .ttf files in /sdcard/mirsal/fonts. onCreate binds nine radio buttons with preview labels, fills
 * slots 2 to 8 from the directory listing, and restores the checked button from default shared
 * preferences. It then installs a listener that writes each change back through saveSettings.
 * Three keys describe the choice: a default-font flag, an index saying which bundled font, and the
 * file name of an SD-card font.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.arab.lib.ArabicReshape;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class fontSettings extends Activity {
	boolean typefaceChange = false;
	boolean isDefaultfont;
	int which_font = 1;
	RadioGroup fontRadioGroup;
	SharedPreferences settings;
	String currentFont;
	/**
	 * Maps radio-button view ids to font file names, and only for slots 2 to 8 that were actually
	 * filled.
	 */
	HashMap<Integer, String> allfonts;
	/**
	 * Nine slots: 0 and 1 are the bundled fonts, 2 to 8 hold external files.
	 */
	RadioButton radioButtons[] = new RadioButton[9];
	TextView[] ftext = new TextView[9];
	RadioGroup mRadioGroup;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.font_settings);
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		radioButtons[0] = (RadioButton) findViewById(R.id.font0);
		radioButtons[1] = (RadioButton) findViewById(R.id.font1);
		radioButtons[2] = (RadioButton) findViewById(R.id.font2);
		radioButtons[3] = (RadioButton) findViewById(R.id.font3);
		radioButtons[4] = (RadioButton) findViewById(R.id.font4);
		radioButtons[5] = (RadioButton) findViewById(R.id.font5);
		radioButtons[6] = (RadioButton) findViewById(R.id.font6);
		radioButtons[7] = (RadioButton) findViewById(R.id.font7);
		radioButtons[8] = (RadioButton) findViewById(R.id.font8);

		ftext[0] = (TextView) findViewById(R.id.font0Text);
		ftext[1] = (TextView) findViewById(R.id.font1Text);
		ftext[2] = (TextView) findViewById(R.id.font2Text);
		ftext[3] = (TextView) findViewById(R.id.font3Text);
		ftext[4] = (TextView) findViewById(R.id.font4Text);
		ftext[5] = (TextView) findViewById(R.id.font5Text);
		ftext[6] = (TextView) findViewById(R.id.font6Text);
		ftext[7] = (TextView) findViewById(R.id.font7Text);
		ftext[8] = (TextView) findViewById(R.id.font8Text);

		((TextView) findViewById(R.id.changeFontText))
				.setText("\nTo change the font, add new fonts (ttf) files to your SD card at\n/mirsal/fonts/\nand the select the font form here:");
		fontRadioGroup = ((RadioGroup) findViewById(R.id.fontgroup));
		isDefaultfont = settings.getBoolean("Mirsal_DefaultFont", true);
		currentFont = settings.getString("Mirsal_CurrentFont", "");
		// The index is stored as a string and parsed with Integer.valueOf; the default "0"
		// overwrites the field's initial 1 and selects slot 0.
		which_font = Integer.valueOf(settings.getString("Mirsal_WhichFont_Str",
				"0"));
		File f = new File("/sdcard/mirsal/fonts");
		if (f.exists())
			Log.v("File", "Fole is exist");
		else {
			f.mkdirs();
			Log.v("File", "Dir is created");
		}

		// list returns null if the path is not a readable directory, which is why the loop below
		// checks ls for null.
		String[] ls = f.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".ttf");
			}
		});
		allfonts = new HashMap<Integer, String>();
		// Every preview label shows this same reshaped greeting so the fonts can be compared.
		String salam = ArabicReshape.reshape("السلام عليكم");
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/default.ttf");

		Typeface tf1 = Typeface.createFromAsset(this.getAssets(),
				"fonts/kacst.ttf");

		// Slot 0 renders with kacst.ttf and slot 1 with default.ttf, the asset font the message
		// dialog uses.
		ftext[0].setTypeface(tf1);
		radioButtons[0].setText("Default : KACST-ON");
		ftext[0].setText(salam);

		ftext[1].setTypeface(tf);
		radioButtons[1].setText("DejaVuSans-Bold");
		ftext[1].setText(salam);
		ftext[1].setVisibility(View.VISIBLE);
		radioButtons[1].setVisibility(View.VISIBLE);

		int i = 0;
		int fontCount = 0;
		// At most seven files are shown. For example, with ten .ttf files only the first seven in
		// listing order fill slots 2 to 8, and fontCount ends at 7.
		for (; ls != null && i < ls.length && i < 7; i++) {
			allfonts.put(radioButtons[i + 2].getId(), ls[i]);
			radioButtons[i + 2].setVisibility(View.VISIBLE);
			fontCount++;
			Typeface tf2 = Typeface.createFromFile("/sdcard/mirsal/fonts/"
					+ ls[i]);
			radioButtons[i + 2].setTypeface(tf2);
			radioButtons[i + 2].setText(ls[i] + " :");
			ftext[i + 2].setText(salam);
			ftext[i + 2].setTypeface(tf2);
			ftext[i + 2].setVisibility(View.VISIBLE);
		}

		if (isDefaultfont) {

			// Any saved index other than 0 checks slot 1.
			if (which_font == 0)
				radioButtons[0].setChecked(true);
			else
				radioButtons[1].setChecked(true);
		}
		else {

			// If the saved file name is not among the listed fonts, no button ends up checked.
			for (int j = 0; j < fontCount; j++) {
				String Str = allfonts
						.get(radioButtons[j + 2].getId());
				Log.v("state", Str + "  curr" + currentFont);
				if (currentFont.compareTo(Str) == 0)
					radioButtons[j + 2].setChecked(true);
			}
		}
		// The listener is attached after the saved state is restored, so the setChecked calls
		// above do not trigger saveSettings.
		fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.font0: // font0
					// Picking a bundled font leaves currentFont unchanged, so the last external
					// file name is still saved.
					isDefaultfont = true;
					which_font = 0;
					saveSettings();
					break;
				case R.id.font1: // font1
					isDefaultfont = true;
					which_font = 1;
					saveSettings();

					break;
				case R.id.font2: // font2
				case R.id.font3: // font3
				case R.id.font4: // font4
				case R.id.font5: // font5
				case R.id.font6: // font6
				case R.id.font7: // font7
				case R.id.font8: // font8

					// Picking an external font leaves which_font unchanged and takes the file name
					// from the map filled above.
					currentFont = allfonts.get(checkedId);
					Log.v("Font", currentFont);
					isDefaultfont = false;
					saveSettings();

					break;

				default:

					break;
				}
			}
		});

	}

	/**
	 * Writes all three keys on every change, and commit writes them synchronously.
	 */
	void saveSettings() {
		SharedPreferences.Editor e = settings.edit();
		e.putString("Mirsal_WhichFont_Str", which_font + "");
		e.putBoolean("Mirsal_DefaultFont", isDefaultfont);
		e.putString("Mirsal_CurrentFont", currentFont);
		e.commit();
	}

}
