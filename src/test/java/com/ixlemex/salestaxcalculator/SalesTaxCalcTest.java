/*
 * Drives SalesTaxCalc under Robolectric by clicking its views, menu items and dialog buttons, then
 * checks the text, toasts, dialogs and intents that result. The helpers seed preferences, launch
 * the activity, turn a string of key characters into button clicks, and idle the main looper after
 * each action so that posted work runs before any assert. Most tests go through start, which seeds
 * the preferences of an earlier run; the first-start tests use launch alone. The controller and
 * calc fields belong to the latest launch, and a relaunch replaces both.
 */
package com.ixlemex.salestaxcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SalesTaxCalcTest {

	/**
	 * Parallel to KEY_IDS: the character at index i presses the button at index i, so "x"
	 * multiplies, "c" clears and "b" is backspace; any other character gives index -1 and throws.
	 */
	private static final String KEYS = "0123456789.+-x/=cb";
	private static final int[] KEY_IDS = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
			R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.numDot, R.id.numPlus,
			R.id.numMin, R.id.numMult, R.id.numDiv, R.id.numEqual, R.id.clear, R.id.back };

	/**
	 * Kept so that tests can drive the lifecycle later, with pause, stop and resume.
	 */
	private ActivityController<SalesTaxCalc> controller;
	private SalesTaxCalc calc;

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The default preference store, which SettingsActivity writes; it is separate from the
	 * taxCalcPrefs file seeded in start.
	 */
	private SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts the calculator as after its first start, with tax 1 at the given percent. */
	private void start(String rate) {
		// commit, not apply, so the values are on disk before launch reads them; mode 0 is
		// MODE_PRIVATE.
		app().getSharedPreferences(SalesTaxCalc.taxCalcPrefs, 0).edit()
				.putInt("version", 30).putInt("taxRateOption", 1).commit();
		// Stored as a string, the way an EditTextPreference keeps it.
		settings().edit().putString("menu_tax1_value", rate).commit();
		launch();
	}

	private void launch() {
		// setup runs create, start, postCreate, resume and makes the window visible, so the keypad
		// can be clicked at once.
		controller = Robolectric.buildActivity(SalesTaxCalc.class).setup();
		calc = controller.get();
	}

	private void press(int id) {
		calc.findViewById(id).performClick();
		// Runs anything the click posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(String keys) {
		for (char key : keys.toCharArray()) {
			press(KEY_IDS[KEYS.indexOf(key)]);
		}
	}

	private void menu(int id) {
		shadowOf(calc).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) calc.findViewById(id)).getText().toString();
	}

	private void assertScreen(String subTotal, String tax, String total) {
		assertEquals(subTotal, text(R.id.subTotal));
		assertEquals(tax, text(R.id.tax));
		assertEquals(total, text(R.id.total));
	}

	private AlertDialog dialog() {
		// pick, enter and message all act on the most recent dialog, so each must follow the
		// action that opened it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the decimal entry dialog that is open, and answers OK. */
	private void enter(String value) {
		AlertDialog entry = dialog();
		((EditText) shadowOf(entry).getView()).setText(value);
		click(entry, DialogInterface.BUTTON_POSITIVE);
	}

	private String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private Intent nextStarted() {
		return shadowOf(calc).getNextStartedActivity();
	}

	@Test
	public void firstStartAsksForTheRateAndUsesIt() {
		launch();
		// On a fresh start the release notes are the first dialog shown.
		assertEquals("Release Notes", shadowOf(ShadowDialog.getShownDialogs().get(0)).getTitle());
		enter("8.25");
		assertEquals("8.25 %", text(R.id.taxLabel));
		type("100");
		// 8.25 % of 100 is 8.25, so the total is 108.25.
		assertScreen("100", "8.25", "108.25");

		// Tax 1 holds the entered percent, as it does after a restart.
		press(R.id.setTaxButton);
		assertEquals("Tax 1: 8.25 %", shadowOf(dialog()).getItems()[0]);
		pick(0);
		type("100");
		assertScreen("100", "8.25", "108.25");
		assertEquals("8.25 %", text(R.id.taxLabel));
	}

	@Test
	public void firstStartRejectsAnEmptyRate() {
		launch();
		enter("");
		assertEquals("Please enter a valid number.", message());
	}

	@Test
	public void keypadEditsTheAmountWithLiveTax() {
		start("10");
		// The second dot is ignored: 12.5 at 10 % gives 1.25 tax and 13.75 total.
		type("12.5.");
		assertScreen("12.5", "1.25", "13.75");
		// Each key press vibrates for 35 ms with the default settings.
		assertEquals(35, shadowOf((Vibrator) calc.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		type("b");
		assertEquals("12.", text(R.id.subTotValueHolder));
		type("bbb");
		// Three more backspaces remove "12." entirely and the screen falls back to 0.
		assertScreen("0", "0", "0");
		type("7c");
		assertScreen("0", "0", "0");
		// A lone dot left by backspace counts as 0, and the rate stays.
		type(".5b");
		assertScreen("0.", "0", "0");
		type("5");
		assertScreen("0.5", "0.05", "0.55");
		// Backspace takes a negative result down to 0, not to a lone sign.
		type("c2-7=bbb");
		assertScreen("0", "0", "0");
	}

	@Test
	public void operationsChain() {
		start("0");
		// Pressing + after 2+3 shows the running result, 5.
		type("2+3+");
		assertEquals("5", text(R.id.subTotal));
		type("4=");
		assertEquals("9", text(R.id.subTotal));
		type("10/4=");
		assertEquals("2.5", text(R.id.subTotal));
		// Operations apply left to right, (7 - 2) x 3 = 15, not 7 - 6.
		type("7-2x3=");
		assertEquals("15", text(R.id.subTotal));
	}

	@Test
	public void taxMinusSplitsATotal() {
		start("8.25");
		type("108.25");
		press(R.id.taxMinus);
		// 108.25 / 1.0825 = 100, so the entry is split into subtotal 100 and tax 8.25.
		assertScreen("100", "8.25", "108.25");
	}

	@Test
	public void tapOnTotalMovesItIntoTheSubtotal() {
		start("8.25");
		type("100");
		press(R.id.total);
		assertEquals("108.25", text(R.id.subTotal));
		// A lone dot counts as 0 when the total is moved.
		type("c.");
		press(R.id.total);
		assertEquals("0", text(R.id.subTotal));
	}

	@Test
	public void listDiscountTakesItsPercentOff() {
		start("0");
		type("80");
		press(R.id.discountBtn);
		// Item 3 of the ten takes 20 % off: 80 becomes 64 and the toast ends with the 16 saved.
		assertEquals(10, shadowOf(dialog()).getItems().length);
		pick(3);
		assertEquals("64", text(R.id.subTotal));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 16"));
		type("c.");
		press(R.id.discountBtn);
		pick(3);
		assertEquals("0", text(R.id.subTotal));
	}

	@Test
	public void customDiscountTakesTheEnteredPercentOff() {
		start("0");
		type("200");
		menu(R.id.custom_discount_menu);
		enter("12.5");
		// 200 less 12.5 % is 175.
		assertEquals("175", text(R.id.subTotal));
		menu(R.id.custom_discount_menu);
		enter("");
		assertEquals("Please enter a valid number.", message());
	}

	@Test
	public void memoryAddsAndRecalls() {
		start("0");
		type("50");
		press(R.id.MPlus);
		type("25");
		press(R.id.MPlus);
		// M+ on a lone dot adds nothing, so memory stays 50 + 25 = 75.
		type(".");
		press(R.id.MPlus);
		type("c");
		press(R.id.MR);
		assertEquals("75", text(R.id.subTotal));
		// After a recall the button reads MC, so its next press clears memory.
		assertEquals("MC", text(R.id.MR));
	}

	@Test
	public void memoryClearEmptiesMemory() {
		start("0");
		type("50");
		press(R.id.MPlus);
		press(R.id.MR);
		press(R.id.MR);
		assertEquals("Memory cleared", ShadowToast.getTextOfLatestToast());
		press(R.id.MR);
		assertEquals("0", text(R.id.subTotal));
	}

	@Test
	public void taxButtonChoosesATax() {
		// Written before start so the calculator reads it on launch; "5" shows as 5.0 and the
		// unset tax 3 as 0.0.
		settings().edit().putString("menu_tax2_value", "5").commit();
		start("8.25");
		press(R.id.setTaxButton);
		CharSequence[] items = shadowOf(dialog()).getItems();
		assertEquals("Tax 2: 5.0 %", items[1]);
		assertEquals("Tax 3: 0.0 %", items[2]);
		assertEquals("Set tax options", items[3]);
		pick(1);
		assertEquals("Tax 2", text(R.id.setTaxButton));
		assertEquals("5.0 %", text(R.id.taxLabel));
		type("100");
		assertScreen("100", "5", "105");
	}

	@Test
	public void stateComesBackAfterAStop() {
		start("8.25");
		type("40");
		press(R.id.MPlus);
		type("100");
		// Stopping saves the entry and memory; the new activity from launch must read them back.
		controller.pause().stop();
		launch();
		assertScreen("100", "8.25", "108.25");
		press(R.id.MR);
		assertEquals("40", text(R.id.subTotal));
	}

	@Test
	public void aboutShowsTheVersionAndReleaseNotes() {
		start("0");
		menu(R.id.about_menu);
		assertEquals("About", shadowOf(dialog()).getTitle());
		assertTrue(message().startsWith("Version 2.0"));
		// The About dialog's negative button opens the release notes.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Release Notes", shadowOf(dialog()).getTitle());
	}

	@Test
	public void supportPromptShowsOnTheTwentiethTaxPressAndOpensTheFullVersion() {
		start("0");
		// Each press opens the tax chooser; the first nineteen must not bring the support prompt.
		for (int i = 0; i < 19; i++) {
			press(R.id.setTaxButton);
		}
		assertNull(supportPrompt());
		press(R.id.setTaxButton);
		click(supportPrompt(), DialogInterface.BUTTON_NEGATIVE);
		// The prompt's negative button opens the store page of the full version.
		assertEquals("market://details?id=com.ixlemex.salestax", nextStarted().getDataString());
	}

	private AlertDialog supportPrompt() {
		// All shown dialogs are scanned because each tax chooser also counts as shown; only one
		// still showing with the support message counts.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) shown).getMessage()).startsWith("Please support")) {
				return (AlertDialog) shown;
			}
		}
		return null;
	}

	@Test
	public void settingsOpenFromTheMenuAndTheTaxChooser() {
		start("0");
		menu(R.id.settings_menu);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		press(R.id.setTaxButton);
		// Item 3 of the chooser, "Set tax options", opens the settings screen.
		pick(3);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Built directly so each preference key can be checked; the key is the assert message, so
		// a failure names the missing one.
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (String key : new String[] { "menu_tax1_name", "menu_tax1_value", "menu_tax2_name",
				"menu_tax2_value", "menu_tax3_name", "menu_tax3_value", "rounding_option",
				"show_settings", "haptic", "menu_back_color", "menu_text_color" }) {
			assertNotNull(key, screen.findPreference(key));
		}
	}

	@Test
	public void settingsTakeEffectWhenTheCalculatorComesBack() {
		start("0");
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((EditTextPreference) screen.findPreference("menu_tax2_name")).setText("City");
		((EditTextPreference) screen.findPreference("menu_tax2_value")).setText("10");
		((CheckBoxPreference) screen.findPreference("rounding_option")).setChecked(true);
		((ListPreference) screen.findPreference("menu_text_color")).setValue("2");
		((ListPreference) screen.findPreference("menu_back_color")).setValue("6");
		// Pausing and resuming makes the calculator read the preferences again.
		controller.pause().resume();

		// The toast lists each tax with its name and value, here two spaces before the name.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Tax 2:  City=10.0 %"));
		// By these asserts, text color value "2" is blue and back color value "6" is green.
		int blue = calc.getResources().getColor(R.color.blue);
		assertEquals(blue, ((Button) calc.findViewById(R.id.num7)).getCurrentTextColor());
		assertEquals(blue, ((TextView) calc.findViewById(R.id.total)).getCurrentTextColor());
		assertEquals(calc.getResources().getColor(R.color.green),
				((ColorDrawable) calc.findViewById(R.id.mainLayout).getBackground()).getColor());

		press(R.id.setTaxButton);
		pick(1);
		assertEquals("City", text(R.id.setTaxButton));
		type("100");
		assertScreen("100", "10", "110");
		// 10 % of 1.25 is 0.125: rounded down, the half cent goes.
		type("c1.25");
		// 10 % of 1.25 is 0.125; rounding down gives 0.12 and a total of 1.37.
		assertScreen("1.25", "0.12", "1.37");
		// Whole cents stay whole, though 1.32 * 100 is a hair under 132 in floating point.
		type("c1.2");
		// 10 % of 1.2 is 0.12 and the total 1.32 must not drop to 1.31.
		assertScreen("1.2", "0.12", "1.32");
	}

	@Test
	public void helpShowsItsPage() throws Exception {
		start("0");
		menu(R.id.help_menu);
		Intent help = nextStarted();
		assertEquals(viewhtml.class.getName(), help.getComponent().getClassName());
		viewhtml page = Robolectric.buildActivity(viewhtml.class, help).setup().get();
		// viewhtml sets the WebView as its content view, so it is the first child of the content
		// frame.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/taxCalc.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if the help page is absent, so the URL points at a real file.
		page.getAssets().open("taxCalc.html").close();
	}

	@Test
	public void moreAppsOpensTheStoreList() {
		launch();
		// The release notes' negative button also starts Moreapps.
		click((AlertDialog) ShadowDialog.getShownDialogs().get(0), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Moreapps.class.getName(), nextStarted().getComponent().getClassName());
		menu(R.id.more_apps_menu);
		Intent more = nextStarted();
		assertEquals(Moreapps.class.getName(), more.getComponent().getClassName());

		// Moreapps fires the store search and finishes inside onCreate, so both show right after
		// setup.
		ActivityController<Moreapps> store = Robolectric.buildActivity(Moreapps.class, more).setup();
		assertEquals("market://search?q=pub:ixlemex", shadowOf(store.get()).getNextStartedActivity().getDataString());
		assertTrue(store.get().isFinishing());
	}
}
