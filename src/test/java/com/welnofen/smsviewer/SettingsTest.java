/*
 * Checks the font screen, the Settings screen, the preference screens and the home-screen widget
 * under Robolectric. Setup loads the stub phone and creates an empty font file in the folder the
 * app scans; teardown deletes it. Tests toggle radio buttons, checkboxes and a list preference,
 * read the saved values back from SharedPreferences, then start the main screen or its New SMS
 * editor to see the choices take effect. Font identity is compared through ShadowTypeface family
 * names, and text size through the editor's dSize.
 */
package com.welnofen.smsviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.arab.lib.ArabicReshape;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Launcher;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** the folder the app takes its own fonts from */
	static final File FONTS = new File("/sdcard/mirsal/fonts");
	/**
	 * An empty file is enough for the font screen to list it and for the main screen to load a
	 * typeface whose family is this file's name.
	 */
	File font = new File(FONTS, "naskh.ttf");
	SharedPreferences prefs;

	@Before
	public void putAFontOnTheCard() throws Exception {
		Phone.load("stubs/phone.txt");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		FONTS.mkdirs();
		font.createNewFile();
	}

	@After
	public void removeIt() {
		font.delete();
	}

	/**
	 * ShadowTypeface records the font description a typeface was built from; for a font loaded
	 * from a file, its family name is the file's name, as the font test asserts.
	 */
	static String family(Typeface typeface) {
		return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
	}

	@Test
	public void fontSettingsListsTheFontsAndTheAppTakesTheChosenOne() throws Exception {
		// On this screen, font0 is the app's default, font1 is the built-in DejaVuSans-Bold, font2
		// is the file on the card with an Arabic sample, and font3 stays hidden.
		fontSettings fonts = Robolectric.buildActivity(fontSettings.class).setup().get();
		assertEquals("Default : KACST-ON", Screens.text(fonts, R.id.font0));
		assertEquals("DejaVuSans-Bold", Screens.text(fonts, R.id.font1));
		assertEquals("naskh.ttf :", Screens.text(fonts, R.id.font2));
		assertEquals(ArabicReshape.reshape("السلام عليكم"), Screens.text(fonts, R.id.font2Text));
		assertEquals(View.GONE, fonts.findViewById(R.id.font3).getVisibility());
		assertTrue(((RadioButton) fonts.findViewById(R.id.font0)).isChecked());
		((RadioButton) fonts.findViewById(R.id.font2)).setChecked(true);
		assertFalse(prefs.getBoolean("Mirsal_DefaultFont", true));
		assertEquals("naskh.ttf", prefs.getString("Mirsal_CurrentFont", ""));
		fontSettings again = Robolectric.buildActivity(fontSettings.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.font2)).isChecked());

		Screens.main();
		assertEquals(font.getName(), family(ArabicSmsViewer.tf));
		// With the chosen file gone, the main screen falls back to the asset fonts/default.ttf;
		// the families are compared because a new Typeface is built each time.
		font.delete(); // gone: the app falls back to its own font
		Screens.main();
		assertEquals(family(Typeface.createFromAsset(again.getAssets(), "fonts/default.ttf")), family(ArabicSmsViewer.tf));
		((RadioButton) again.findViewById(R.id.font1)).setChecked(true);
		// Choosing the built-in font stores its index as a string and turns DefaultFont back on.
		assertEquals("1", prefs.getString("Mirsal_WhichFont_Str", ""));
		assertTrue(prefs.getBoolean("Mirsal_DefaultFont", false));
	}

	@Test
	public void settingsShowsAndSavesForTheEditorAndReturns22() throws Exception {
		// The defaults shown: on-screen keyboard off, vibration and basic rendering on, option1
		// size and the default font.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.showkeyboardset)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.vibset)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.BasicRender)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.option1)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.font0)).isChecked());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.font1).getVisibility());
		((CheckBox) settings.findViewById(R.id.showkeyboardset)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.confsms)).setChecked(false);
		((RadioButton) settings.findViewById(R.id.option3)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.font1)).setChecked(true);
		Screens.back(settings);
		// Back after changes leaves result code 22 and applies the font at once; Back with nothing
		// changed leaves 33.
		assertEquals(22, shadowOf(settings).getResultCode());
		assertEquals(font.getName(), family(ArabicSmsViewer.tf));
		assertEquals("naskh.ttf", prefs.getString("Mirsal_CurrentFont", ""));
		assertFalse(prefs.getBoolean("Mirsal_ConfSMS", true));

		Settings untouched = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((CheckBox) untouched.findViewById(R.id.showkeyboardset)).isChecked());
		Screens.back(untouched);
		assertEquals(33, shadowOf(untouched).getResultCode());

		ArabicSmsViewer main = Screens.main();
		Screens.optionsMenu(main, "New SMS");
		sms_edit_5 editor = Screens.opened(main);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.btns_keyboard_layout).getVisibility());
		// option3 makes the new editor's body text size dSize + 10, and its keyboard row is shown
		// because the keyboard box was checked.
		assertEquals(editor.dSize + 10, ((EditText) editor.findViewById(R.id.body)).getTextSize(), 0.01);
	}

	/**
	 * For each top-level preference, its key, or when it has none, the short class name of the
	 * activity its intent starts, e.g. ".fontSettings". A keyless preference with no intent would
	 * throw.
	 */
	static List<String> keys(PreferenceActivity screen) {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++) {
			Preference p = screen.getPreferenceScreen().getPreference(i);
			keys.add(p.getKey() != null ? p.getKey() : p.getIntent().getComponent().getShortClassName());
		}
		return keys;
	}

	@Test
	public void thePreferenceScreensChangeWhatTheScreensDoAndOpenTheOthers() throws Exception {
		PreferencesFromXml screen = Robolectric.buildActivity(PreferencesFromXml.class).setup().get();
		List<String> read = Arrays.asList("Mirsal_Rend", "Mirsal_ConfSMS", "Mirsal_MarkAll", "Mirsal_Vib", "Mirsal_Show",
				"Mirsal_Autosave", "Mirsal_Hebrew", "Mirsal_Urdu", "Mirsal_Symb", "Mirsal_Size_List", "Mirsal_Size_Str", "Mirsal_theme");
		// The first twelve entries are the keys the editors read; the other two preference screens
		// list all of them too, in any order.
		assertEquals(read, keys(screen).subList(0, 12));
		assertEquals(Arrays.asList(".fontSettings", ".Popsettings", ".Settings"), keys(screen).subList(12, 15));
		assertTrue(keys(Robolectric.buildActivity(PreferencesFromXml4.class).setup().get()).containsAll(read));
		assertTrue(keys(Robolectric.buildActivity(PreferencesFromXmlmini.class).setup().get()).containsAll(read));
		for (int i = 12; i < 15; i++) {
			// Clicking rows 12 to 14 must start exactly the component each preference's intent
			// names.
			screen.getListView().performItemClick(null, i, i);
			assertEquals(screen.getPreferenceScreen().getPreference(i).getIntent().getComponent(),
					shadowOf(screen).getNextStartedActivity().getComponent());
		}
		((ListPreference) screen.findPreference("Mirsal_Size_Str")).setValue("2");
		// Size_Str "2" makes the new editor's body text size dSize + 5, next to +10 for option3 in
		// the Settings test.
		ArabicSmsViewer main = Screens.main();
		Screens.optionsMenu(main, "New SMS");
		sms_edit_5 editor = Screens.opened(main);
		assertEquals(editor.dSize + 5, ((EditText) editor.findViewById(R.id.body)).getTextSize(), 0.01);
	}

	@Test
	public void theWidgetGetsItsLayoutAndTextOnUpdate() {
		// Launcher stands in for the home screen; update asks the widget provider to refresh, and
		// shown keeps the RemoteViews it got for each component.
		Launcher home = Launcher.install(RuntimeEnvironment.getApplication());
		ComponentName widget = new ComponentName(RuntimeEnvironment.getApplication(), AppWidget.class);
		home.update(RuntimeEnvironment.getApplication(), widget);
		assertEquals(R.layout.widget, home.shown.get(widget).getLayoutId());
		// Applying the RemoteViews to a parent inflates the real layout, so the text can be read
		// as a user would see it.
		View shown = home.shown.get(widget).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertTrue(Screens.text(shown, R.id.widget_text).startsWith("I LOVE MAYSA"));
	}
}
