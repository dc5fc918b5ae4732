/*
 * Runs a sales-tax calculator screen. Keypad presses build a number, and each change recomputes
 * tax and total from the current rate. The raw number lives in a hidden holder view that every
 * calculation parses, while a second field shows it with grouping and at most two decimals.
 * Arithmetic keys keep a pending left operand and operator code, and resolve() folds in the next
 * number, so 2 + 3 + shows 5. Tax rates come from three named slots in the default preferences and
 * are picked through a dialog; the rate, last value and memory go to a private store on pause and
 * stop, and loadPrefs reads them back on create and on resume.
 */
package com.ixlemex.salestaxcalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class SalesTaxCalc extends ActionBarActivity {

	// Constants	
	
    public static final String taxCalcPrefs = "";

	// Declarations
	
	private double value1 = 0;
	/**
	 * value1, declared just above, is the left operand of the pending operation; this is the right
	 * one, read from the holder just before resolve() runs.
	 */
	private double value2 = 0;
	/**
	 * Last result of resolve(); it keeps its old value when operand is 0, since no case of that
	 * switch then assigns it.
	 */
	private double answer = 0;
	/**
	 * Running memory sum; memShow reloads it from the mem field text before use, so that field and
	 * this value must stay in step.
	 */
	private double memory = 0;
	private double subTotalValue = 0;
	

	/**
	 * Current rate as a fraction, the slot percent divided by 100, so 8.25 % is 0.0825; being
	 * static, it outlives a recreated activity.
	 */
	private static double taxpercent = 0;

    private String num;
    private String taxRateLabel;
    private String subTotalString;
    private String lastValue;


    /**
     * True while an operator waits for its right operand; together with clearDisplay being false
     * it tells the next operator or = key to call resolve() first.
     */
    private boolean operation = false;
	private boolean mcFlag;
	/**
	 * When true, the next digit starts a new number instead of appending; operators, results,
	 * discounts and memory actions set it.
	 */
	private boolean clearDisplay = false;
	private boolean firstRun = false;	
	private static boolean showInfo;
    /**
     * Read by the static roundIt to choose flooring over nearest-cent rounding; loaded from the
     * rounding_option preference.
     */
    private static boolean roundDown;
	private boolean haptic;
	
	/**
	 * Haptic pulse length in milliseconds: 35 with haptic on, 0 with it off.
	 */
	private long vibrateTime;
	
	private int buttonColor;
	private int cuanto;
	private int selection;
	/**
	 * Pending operator code used by resolve(): 1 add, 2 subtract, 3 multiply, 4 divide, 0 none.
	 */
	private int operand;
	private int selectIndex = 0;
	
	 private int textColor, backColor;
	 
	 /**
	  * When true, the end of calculate skips reformatting the subtotal field once and resets the
	  * flag; the "s" key sets it because that branch has just formatted the field itself.
	  */
	 private static boolean totToSub = true;
	 
	/**
	 * The order matters. Index 22 must stay setTaxButton for loadTaxValue, and textColor() paints
	 * every entry.
	 */
	private Integer[] buttonsID = { R.id.num0, R.id.num1, R.id.num2, R.id.num3,
	R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.discountBtn,
	R.id.taxMinus, R.id.clear, R.id.back, R.id.numDiv, R.id.numMult, R.id.numMin,
	R.id.numPlus, R.id.numEqual, R.id.numDot, R.id.MPlus, R.id.MR, R.id.setTaxButton };

    private AdView mAdView;

	private static TextView taxLabel;
	private static TextView taxPercentLabel;
    private static TextView totalAmount;
    /**
     * Hidden copy of the current number as a raw string such as "12." or "1234.5"; every
     * calculation parses this view, never the formatted subTotal field.
     */
    private static TextView subTotHolder;
    
    /**
     * Name of the selected slot, shown on the tax button and saved on pause and stop.
     */
    private static String labelInTaxButton;

    /**
     * Formatted view of the holder value; the three fields below show tax, total and the memory
     * text.
     */
    private EditText subTotal;	
    private EditText tax;
    private EditText total;
    private EditText mem;
	
    private Vibrator myVib;
    
    /**
     * Static values shared by the activity's methods and instances: slot names, percents and their
     * " %" texts, the color indexes, a rounding flag, and taxRateOption, where 0 means none chosen
     * yet, 1 to 3 a slot and 4 the settings entry.
     */
    public static class globalVars {
    	public static boolean roundDown;
    	public static String tax1Label;
    	public static Double tax1Value;
    	public static String tax1ValueText;
    	public static String tax2Label;
    	public static Double tax2Value;
    	public static String tax2ValueText;
    	public static String tax3Label;
    	public static Double tax3Value;
    	public static String tax3ValueText;
    	public static String tempValue;
    	/**
    	 * Indexes into the 17-entry color tables in backColor and textColor; parsed from string
    	 * preferences, defaulting to 0 and 1.
    	 */
    	public static int selectedBack;
    	public static int selectedText;
    	public static int taxRateOption;
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_tax_calc);

		// initControls must run first, because loadPrefs writes into the holder, subtotal, memory
		// and label views that initControls looks up.
		initControls();
		loadPrefs();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
		
		// The restored value stays on screen, but the first digit typed starts a new number.
		clearDisplay = true;
		// Colors are applied after loadPrefs, which fills in both index values.
		backColor(globalVars.selectedBack);
		textColor(globalVars.selectedText);
	}
	
	/**
	 * Loads the three slot names and percents from the default preferences. An empty string or a
	 * lone "." counts as 0, and each percent gets a display text through roundIt, so "8.25" gives
	 * 8.25 and "8.25 %".
	 */
	private void readLabels() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		globalVars.tax1Label = prefs.getString("menu_tax1_name", "Tax 1");
		String temp = prefs.getString("menu_tax1_value", "0"); 
		if (temp.equals(null) || (temp.equals("") || temp.equals("."))) {
    		 temp = "0";
    	 }
		// Any other non-numeric text makes Double.valueOf throw NumberFormatException out of this
		// method.
		globalVars.tax1Value = Double.valueOf(temp);
		globalVars.tax1ValueText = Double.toString(roundIt(globalVars.tax1Value)) + " %";		

		 globalVars.tax2Label = prefs.getString("menu_tax2_name", "Tax 2");
		 temp = prefs.getString("menu_tax2_value", "0"); 
		 if (temp.equals(null) || (temp.equals("") || temp.equals("."))) {
    		 temp = "0";
    	 }
		 globalVars.tax2Value = Double.valueOf(temp);
 		globalVars.tax2ValueText = Double.toString(roundIt(globalVars.tax2Value)) + " %";					 

		 globalVars.tax3Label = prefs.getString("menu_tax3_name", "Tax 3"); 
		 temp = prefs.getString("menu_tax3_value", "0");
		 if (temp.equals(null) || (temp.equals("") || temp.equals("."))) {
    		 temp = "0";
    	 }
		 globalVars.tax3Value = Double.valueOf(temp);
		globalVars.tax3ValueText = Double.toString(roundIt(globalVars.tax3Value)) + " %";		
		
		
	}

	// Initialize controls and their click listeners
	
	private void initControls() {
		// Each key is bound to a one-character code for calculate. Digits and "." edit the number;
		// "+", "-", "x", "/" and "=" drive the pending operation; "c" clears; "b" deletes one
		// character; "t" takes tax out of the value; "s" moves the total into the subtotal. The
		// discount, memory and tax buttons call their own methods.
		Button num0 = (Button) findViewById(R.id.num0);
		Button num1 = (Button) findViewById(R.id.num1);
		Button num2 = (Button) findViewById(R.id.num2);
		Button num3 = (Button) findViewById(R.id.num3);
		Button num4 = (Button) findViewById(R.id.num4);
		Button num5 = (Button) findViewById(R.id.num5);
		Button num6 = (Button) findViewById(R.id.num6);
		Button num7 = (Button) findViewById(R.id.num7);
		Button num8 = (Button) findViewById(R.id.num8);
		Button num9 = (Button) findViewById(R.id.num9);
		Button numDot = (Button) findViewById(R.id.numDot);

		Button numEqual = (Button) findViewById(R.id.numEqual);

		Button numPlus = (Button) findViewById(R.id.numPlus);
		Button numMin = (Button) findViewById(R.id.numMin);
		Button numMult = (Button) findViewById(R.id.numMult);
		Button numDiv = (Button) findViewById(R.id.numDiv);
		
		Button numClear = (Button) findViewById(R.id.clear);
		
		Button numTaxMinus = (Button) findViewById(R.id.taxMinus);
		Button numDiscount = (Button) findViewById(R.id.discountBtn);
		Button numBack = (Button) findViewById(R.id.back);
		
		Button memPlus = (Button) findViewById(R.id.MPlus);
		Button memRecall = (Button) findViewById(R.id.MR);
		
		Button setTaxButton = (Button) findViewById(R.id.setTaxButton);
		
		
		subTotal = (EditText) findViewById(R.id.subTotal);
		tax = (EditText) findViewById(R.id.tax);
		total = (EditText) findViewById(R.id.total);
		mem = (EditText) findViewById(R.id.mem);
		

		// taxPercentLabel takes the view with id taxLabel, and loadTaxValue writes the rate text
		// there.
		taxLabel = (TextView) findViewById(R.id.taxText);
		taxPercentLabel = (TextView) findViewById(R.id.taxLabel);
		totalAmount = (TextView) findViewById(R.id.totalAmount);
        subTotHolder = (TextView) findViewById(R.id.subTotValueHolder);   
	
		
		// Every key handler uses this for the haptic pulse, whose length comes from loadPrefs.
		myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		
		num0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("0");
			}
		});

		num1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("1");
			}
		});
		num2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("2");
			}
		});

		num3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("3");

			}
		});

		num4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("4");
			}

		});
		num5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("5");
			}
		});
		num6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("6");
			}

		});

		num7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("7");
			}
		});
		num8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("8");
			}
		});
		num9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("9");
			}

		});

		numDot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			calculate(".");
			}
		});
		
		numEqual.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("=");
			}
		});
		
		numPlus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("+");
			}
		});
		
		numMin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("-");
			}
		});
		
		numMult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("x");
			}
		});
		
		numDiv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("/");
			}
		});
		
		numClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("c");
			}
		});
		
		numTaxMinus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("t");
			}
		});
		
		numDiscount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				discount();
			}
		});

		numBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("b");
			}
		});		
		
		memPlus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				memAdd();
			}
		});
		
		memRecall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				memShow();
			}
		});

		
		// The tax button goes through support(), which may show a dialog before the rate list.
		setTaxButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				support();
			}
		});

	
		// A tap on the total field sends "s", which turns the taxed total into the new subtotal.
		total.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calculate("s");
			}
		});

		
		
	}

	/**
	 * Restores saved state and settings and repaints the tax figures. onCreate and onResume both
	 * call it, so on a launch it runs twice.
	 */
	public void loadPrefs() {

		SharedPreferences settings = getSharedPreferences(taxCalcPrefs, MODE_PRIVATE);
		// taxRate holds a fraction here, as written by onPause and onStop; loadTaxValue below
		// replaces it whenever the option is 1 to 3.
		taxpercent = Double.parseDouble(settings.getString("taxRate", "0"));
		globalVars.taxRateOption = settings.getInt("taxRateOption", 0);
		// lastValue is the raw holder text saved on pause; empty or "." becomes "0" so that
		// formatOutput and calcTax can parse it.
		lastValue = settings.getString("lastValue", "0");
		 if (lastValue.equals("") || lastValue.equals("."))
		 {
			 lastValue = "0";
		 }
		subTotHolder.setText(lastValue);
		subTotal.setText(formatOutput(lastValue));
		calcTax();
		// The mem field gets the stored text unchanged, since memShow parses that field back into
		// memory.
		memory = Double.parseDouble(settings.getString("memory", "0"));				 
		mem.setText(settings.getString("memory", "0"));

		
	 Integer versionInfo = settings.getInt("version", 0);
	 	// A stored version below 30 shows the release notes once; showWhatsNew commits 30, so the
	 	// second loadPrefs of a launch does not show them again.
	 	if (versionInfo < 30) {
	 		showWhatsNew();
	 	}
	 	
		SharedPreferences.Editor editor = settings.edit();
		editor.commit();
		
		// Option 0 means no rate was ever chosen. The rate dialog opens and slot 1 becomes current
		// at 0 %. Option 1 is committed at once, so the loadPrefs call from onResume takes the
		// readLabels path.
		if (globalVars.taxRateOption == 0) {
			setTaxPercent();
			globalVars.taxRateOption = 1;
			globalVars.tax1Value = 0.0;
			editor.putInt("taxRateOption",1);
			editor.commit();
			firstRun = true;
		}
		else {
			readLabels();
		}
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		roundDown = prefs.getBoolean("rounding_option",false);
		showInfo = prefs.getBoolean("show_settings", true);
		haptic = prefs.getBoolean("haptic", true);
		// With haptic on, each pulse lasts 35 ms; with it off, the length is 0.
		if (haptic) {
			vibrateTime = 35;
		}
		else {
			vibrateTime = 0;
		}
		
		// loadTaxValue turns the chosen slot percent into taxpercent, then calcTax refreshes tax
		// and total with it.
		loadTaxValue();
		calcTax();
		// Color indexes are stored as strings in the default preferences and pick entries 0 to 16
		// in backColor and textColor.
		globalVars.selectedBack = Integer.valueOf(prefs.getString("menu_back_color", "0"));
		
		globalVars.selectedText = Integer.valueOf(prefs.getString("menu_text_color", "1"));

	}
	
	
	
	
	private void moreApps() {
		Intent moreapps = new Intent(getBaseContext(), Moreapps.class);
		startActivity(moreapps);

	}

	/**
	 * Opens SettingsActivity; on return, onResume calls loadPrefs, which rereads the slots edited
	 * there.
	 */
	private void settings() {
		Intent settings = new Intent(getBaseContext(), SettingsActivity.class);
		startActivity(settings);
	}
	
	/**
	 * Shows the release notes with an OK button and a More Apps button, then records version 30 in
	 * the private store so loadPrefs stops showing them.
	 */
	private void showWhatsNew () {
	
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Release Notes");
		alert.setIcon(R.drawable.sales_tax_icon_lr);
		
		
		String msg = "Version 2.0\n\nNew interface\nFormatted Number Display\nHaptic Feedback Option\nBug fixes";
		
		alert.setMessage(msg);
		alert.setPositiveButton("OK",

		new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
	
			}

		});
		
		
		alert.setNegativeButton("More Apps",
				  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					moreApps();
		           }
		    });
		
		// show() does not wait for the user, so the version is written as soon as the dialog
		// appears.
		alert.show();

		// Record that the dialog was shown
		SharedPreferences settings = getSharedPreferences(taxCalcPrefs, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version",30);
		editor.commit();		



		
	};
	
	
	
	/**
	 * Paints the main layout with the color at index selectedBack. The table has 17 entries, with
	 * grey at both 0 and 7, so an index outside 0 to 16 throws ArrayIndexOutOfBoundsException.
	 */
	public void backColor(int selectedBack){
	
		// background colors
		
		int redColor = getResources().getColor(R.color.red);
		int whiteColor = getResources().getColor(R.color.white);
		int blueColor = getResources().getColor(R.color.blue);
		int greenColor = getResources().getColor(R.color.green);
		int blackColor = getResources().getColor(R.color.black);	
		int greyColor = getResources().getColor(R.color.grey);
		int orangeColor = getResources().getColor(R.color.orange);
		int pinkColor = getResources().getColor(R.color.pink);
		int purpleColor = getResources().getColor(R.color.purple);		
		int goldColor = getResources().getColor(R.color.gold);
		int cyanColor = getResources().getColor(R.color.cyan);
		int yellowColor = getResources().getColor(R.color.yellow);
		int violetColor = getResources().getColor(R.color.violet);	
		int tanColor = getResources().getColor(R.color.tan);
		int chocoColor = getResources().getColor(R.color.chocolate);
        int transparent = getResources().getColor(R.color.white_transparent);
		


		 
		 Integer[] backColors = {
			 
				 greyColor,	 
				 blackColor,
				 blueColor,
				 chocoColor,
				 cyanColor,
				 goldColor,
				 greenColor,
				 greyColor,				 
				 orangeColor,
				 pinkColor,
				 purpleColor,
				 redColor,				 
				 tanColor,
				 transparent,
				 violetColor,
				 whiteColor,
				 yellowColor,
		};
	
		
		View myLayout = findViewById(R.id.mainLayout);
			myLayout.setBackgroundColor(backColors[selectedBack]);
			backColor = selectIndex;
			
			
	}
	
	/**
	 * Applies one of 17 text colors to every button in buttonsID and to the labels and fields.
	 * Entries 0 and 1 are both black, and entry 11 is red, which is why the operator highlight
	 * switches to white text on that choice.
	 */
	private void textColor(Integer selectionValue){
		

		
		// text colors
		
		int redColor = getResources().getColor(R.color.red);
		int whiteColor = getResources().getColor(R.color.white);
		int blueColor = getResources().getColor(R.color.blue);
		int greenColor = getResources().getColor(R.color.green);
		int blackColor = getResources().getColor(R.color.black);	
		int greyColor = getResources().getColor(R.color.grey);
		int orangeColor = getResources().getColor(R.color.orange);
		int pinkColor = getResources().getColor(R.color.pink);
		int purpleColor = getResources().getColor(R.color.purple);		
		int goldColor = getResources().getColor(R.color.gold);
		int cyanColor = getResources().getColor(R.color.cyan);
		int yellowColor = getResources().getColor(R.color.yellow);
		int violetColor = getResources().getColor(R.color.violet);	
		int tanColor = getResources().getColor(R.color.tan);
		int chocoColor = getResources().getColor(R.color.chocolate);
		int transparent = getResources().getColor(R.color.white_transparent);
	

			
			
		Integer[] textColors = new Integer[17];
			textColors[0] = blackColor;
			textColors[1] = blackColor;
			textColors[2] = blueColor;
			textColors[3] = chocoColor;
			textColors[4] = cyanColor;
			textColors[5] = goldColor;
			textColors[6] = greenColor;
			textColors[7] = greyColor;				 
			textColors[8] = orangeColor;
			textColors[9] = pinkColor;
			textColors[10] = purpleColor;
			textColors[11] = redColor;				 
			textColors[12] = tanColor;
			textColors[13] = transparent;
			textColors[14] = violetColor;
			textColors[15] = whiteColor;
			textColors[16] = yellowColor;
			
			// This walks the whole buttonsID list, so a new key must be added there to follow the
			// text color.
			for (int i=0;i<buttonsID.length;i++) {
		
				Button tempButton = (Button) findViewById(buttonsID[i]);
				tempButton.setTextColor(textColors[selectionValue]);
			}				
		   taxLabel.setTextColor(textColors[selectionValue]);
		   total.setTextColor(textColors[selectionValue]);
		   taxPercentLabel.setTextColor(textColors[selectionValue]);
		   subTotal.setTextColor(textColors[selectionValue]);
		   tax.setTextColor(textColors[selectionValue]);
		   totalAmount.setTextColor(textColors[selectionValue]);

			
			

	}
	
	/**
	 * Removes an operator highlight by repainting all colors and dropping the shadow on the four
	 * operator keys; each operator press calls it first, so only the latest operator stands out.
	 */
	private void clearKeys() {
		Button numPlus = (Button) findViewById(R.id.numPlus);
		Button numMin = (Button) findViewById(R.id.numMin);
		Button numMult = (Button) findViewById(R.id.numMult);
		Button numDiv = (Button) findViewById(R.id.numDiv);

		backColor(globalVars.selectedBack);
		textColor(globalVars.selectedText);


		numPlus.setShadowLayer(0,0,0,0);
		numMin.setShadowLayer(0,0,0,0);
		numMult.setShadowLayer(0,0,0,0);
		numDiv.setShadowLayer(0,0,0,0);
	}
	
	

	/**
	 * Applies one key code to the holder and displays, then rebuilds the subtotal field from the
	 * holder. Example with 2 on screen: "+" stores value1 = 2 and operand 1; "3" starts a new
	 * number; a second "+" finds operation set and clearDisplay false, so resolve() shows 5 and
	 * value1 becomes 5.
	 */
	private void calculate(String value) {
		myVib.vibrate(vibrateTime);
		num = subTotHolder.getText().toString();
		// setMR vibrates again and resets the memory key to MR, so any key press after a recall
		// turns MC back into MR.
		setMR();
		// A lone "0" with no left operand is replaced rather than extended, so typing 7 gives "7",
		// not "07".
		if (num.equals("0") && value1 == 0) {
			clearDisplay = true;
			num = "";
		}
		
		if (clearDisplay) {
			num = "";
			
		}
		else {
			num = subTotHolder.getText().toString();
		}
		
		 // Each digit appends to num, which is empty after clearDisplay, and recomputes tax and
		 // total at once.
		 if (value.equals("1")) {
			subTotHolder.setText(num + "1");
			subTotal.setText(num + "1");
			calcTax();
			clearDisplay = false;
		}
		 else if (value.equals("2")) {
				subTotHolder.setText(num + "2");
				subTotal.setText(num + "2");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("3")) {
				subTotHolder.setText(num + "3");
				subTotal.setText(num + "3");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("4")) {
				subTotHolder.setText(num + "4");
				subTotal.setText(num+ "4");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("5")) {
				subTotHolder.setText(num + "5");
				subTotal.setText(num + "5");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("6")) {
				subTotHolder.setText(num + "6");
				subTotal.setText(num + "6");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("7")) {
				subTotHolder.setText(num + "7");
				subTotal.setText(num + "7");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("8")) {
				subTotHolder.setText(num + "8");
				subTotal.setText(num + "8");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("9")) {
				subTotHolder.setText(num + "9");
				subTotal.setText(num + "9");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals("0")) {
				subTotHolder.setText(num + "0");
				subTotal.setText(num + "0");
				calcTax();
				clearDisplay = false;
		}
		 else if (value.equals(".")) {
			 // A second dot is refused after a scan of num; tax is not recomputed, since the value
			 // is unchanged or only a lone dot.
			 boolean exit = false;
			 for(int i=0;i<num.length();i++) {
				 if (num.charAt(i) == '.') {
						exit = true;
				 }
			 }
			 if (!exit) {
				subTotHolder.setText(num + ".");
				subTotal.setText(num + ".");
				clearDisplay = false;				 
			 }
			 
		}
		else if (value.equals("t")) {
			// Treats the holder as a tax-inclusive amount and splits it: at rate 0.08, a holder of
			// 108 gives subtotal 100 and tax 8, with total 108. A lone "." is first turned into
			// "0" so that it parses as 0.
			if (num.equals(".")) {
				subTotHolder.setText("0");
				subTotal.setText("0");
			}
			double tot = Double.parseDouble(subTotHolder.getText().toString());
			double subTot = tot / (1 + taxpercent);
			double taxAmt = tot - subTot;
			taxAmt = SalesTaxCalc.roundIt(taxAmt);
			subTot = SalesTaxCalc.roundIt(subTot);			
			tot = SalesTaxCalc.roundIt(tot);

			
			subTotHolder.setText(Double.toString(subTot));
			subTotal.setText(formatOutput(Double.toString(subTot)));
			tax.setText(formatOutput(Double.toString(taxAmt)));
			total.setText(formatOutput(Double.toString(tot)));
			clearDisplay = true;
			
		}
		 else if (value.equals("s")) {
			 // Moves the taxed amount into the subtotal: 100 at rate 0.08 becomes 108.0. The tax
			 // and total fields are blanked until the next recompute, and totToSub makes the
			 // shared tail below skip one reformat.
			 if (num.equals(".")) {
				 subTotHolder.setText("0");
			 }
			 Double tempTotal = Double.valueOf(subTotHolder.getText().toString());
			 tempTotal = roundIt(tempTotal * (1+taxpercent));
			 String tempString = Double.toString(tempTotal);
			 subTotal.setText(formatOutput(tempString));
			 subTotHolder.setText(Double.toString(tempTotal));
			 tax.setText("");
			 total.setText("");
			 clearDisplay = true;
			 totToSub = true;
		 }			 
		else if (value.equals("c")) {
			// Clears the pending operation and all fields; with the holder at "0" and value1 at 0,
			// the check at the top then makes the next digit replace the zero.
			value1 = 0;
			value2 = 0;
			answer = 0;
			operation = false;
			operand = 0;
			subTotHolder.setText("0");
			subTotal.setText("0");
			tax.setText("0");
			total.setText("0");
			clearKeys();
		}
		else if (value.equals("b")) {
			// Backspace rereads the holder, so it edits the shown number even when clearDisplay is
			// set. A single character, or a sign and one digit, becomes "0" rather than empty.
			num = subTotHolder.getText().toString();
	   	 		if (num.length() == 1 || (num.length() == 2 && num.startsWith("-"))) {
	   	 			num = "0";
	   	 		} 
		   	 	else {
		   	 		// Dropping the last character can leave a trailing dot, as when "2.5" becomes
		   	 		// "2.", which calcTax still parses as 2.
		   	 		num = num.substring(0, num.length() - 1);
		   	 	}

			subTotHolder.setText(num);
			subTotal.setText(num);
			calcTax();
			clearDisplay = false;
		}
		else if (value.equals("+")) {
			clearKeys();
			Button numPlus = (Button) findViewById(R.id.numPlus);
			// Text color choice 11 is red, so the pressed operator shows white text with a red
			// glow; otherwise it turns red with a yellow glow.
			if (globalVars.selectedText == 11) {
				numPlus.setTextColor(Color.WHITE);
				numPlus.setShadowLayer(10, 1, 1, Color.RED);
	
			}
			else {
				numPlus.setShadowLayer(10, 1, 1, Color.YELLOW);				
				numPlus.setTextColor(Color.RED);


			}
			// A lone "." counts as 0 before it is parsed as an operand.
			if (num.equals(".")) {
				subTotHolder.setText("0");
				subTotal.setText("0");
			};
			// Only a number typed since the last operator completes the pending one. Two operators
			// in a row just replace the operator, since clearDisplay is still set.
			if (operation && !clearDisplay) {
				value2 = Double.parseDouble(subTotHolder.getText().toString());

				resolve();
			}	
			// value1 takes either the number just typed or the result that resolve() wrote into
			// the holder.
			value1 = Double.parseDouble(subTotHolder.getText().toString());
			operand = 1;
			operation = true;
			clearDisplay = true;
		}
		else if (value.equals("-")) {
			clearKeys();
			Button numMin = (Button) findViewById(R.id.numMin);
			if (globalVars.selectedText == 11) {
				numMin.setTextColor(Color.WHITE);
				numMin.setShadowLayer(10, 1, 1, Color.RED);
			}
			else {
				numMin.setShadowLayer(10, 1, 1, Color.YELLOW);
				numMin.setTextColor(Color.RED);

			}
			
			if (num.equals(".")) {
				subTotHolder.setText("0");
				subTotal.setText("0");
			};

			if (operation && !clearDisplay) {
				value2 = Double.parseDouble(subTotHolder.getText().toString());
				resolve();
			}	
			value1 = Double.parseDouble(subTotHolder.getText().toString());
			operand = 2;
			operation = true;
			clearDisplay = true;
		}
		else if (value.equals("x")) {
			clearKeys();
			Button numMult = (Button) findViewById(R.id.numMult);
			if (globalVars.selectedText == 11) {
				numMult.setTextColor(Color.WHITE);
				numMult.setShadowLayer(10, 1, 1, Color.RED);
			}
			else {
				numMult.setShadowLayer(10, 1, 1, Color.YELLOW);
				numMult.setTextColor(Color.RED);

			}

			if (num.equals(".")) {
				subTotHolder.setText("0");
				subTotal.setText("0");
			};

			if (operation && !clearDisplay) {
				value2 = Double.parseDouble(subTotHolder.getText().toString());

				resolve();
			}	
			value1 = Double.parseDouble(subTotHolder.getText().toString());
			operand = 3;
			operation = true;
			clearDisplay = true;
		}
		else if (value.equals("/")) {
			clearKeys();
			Button numDiv = (Button) findViewById(R.id.numDiv);
			
			if (globalVars.selectedText == 11) {
				numDiv.setTextColor(Color.WHITE);
				numDiv.setShadowLayer(10, 1, 1, Color.RED);
			}
			else {
				numDiv.setShadowLayer(10, 1, 1, Color.YELLOW);
				numDiv.setTextColor(Color.RED);

			}
			if (num.equals(".")) {
				subTotHolder.setText("0");
				subTotal.setText("0");
			};

			if (operation && !clearDisplay) {
				value2 = Double.parseDouble(subTotHolder.getText().toString());
				resolve();
			}	
			value1 = Double.parseDouble(subTotHolder.getText().toString());
			operand = 4;
			operation = true;
			clearDisplay = true;
		}
		else if (value.equals("=")) {
			clearKeys();
			if (num.equals(".")) {
				subTotHolder.setText("0");
				subTotal.setText("0");
			};
			// = resolves like the operators but then clears operand and operation, so the next
			// operator has nothing pending.
			if (operation && !clearDisplay) {
				value2 = Double.parseDouble(subTotHolder.getText().toString());

				resolve();
			}	
			value1 = Double.parseDouble(subTotHolder.getText().toString());
			operand = 0;
			operation = false;
			clearDisplay = true;
		}
		// Shared tail: unless the "s" branch just ran, the subtotal field is rebuilt from the
		// holder, so a holder of "1234.5" shows "1,234.5". formatOutput cannot parse a lone ".",
		// so that case shows "0." directly. totToSub also starts true, so the first key handled
		// after the class loads skips this step too.
		if (totToSub) {
			totToSub = false;
		}
		else {
			String tempString = subTotHolder.getText().toString();
			if (tempString.equals(".")) {
				subTotal.setText("0.");
				
			} else {
			
				subTotal.setText(formatOutput(tempString));
			}
		}
	}
	
	/**
	 * Formats a parsable number string with grouping separators and at most two decimals, dropping
	 * trailing zeros and a trailing dot: "1234.5" gives "1,234.5", "12.0" gives "12" and "1."
	 * gives "1". A parse failure throws NumberFormatException, so callers first replace a lone
	 * ".".
	 */
	private String formatOutput(String valueString) {
		Double temp = Double.parseDouble(valueString);
		DecimalFormat myFormatter = new DecimalFormat("#,###,###,###.##");
		return myFormatter.format(temp);
	}
	
	/**
	 * Maps taxRateOption to the current slot. Options 1 to 3 set the button label, the rate text
	 * and taxpercent as the percent over 100, so 8.25 becomes 0.0825. Option 4 opens settings and
	 * leaves rate and label as they were.
	 */
	private void loadTaxValue() {
		
		
		switch (globalVars.taxRateOption) {
			
		case 1:
			labelInTaxButton = globalVars.tax1Label;
		    taxPercentLabel.setText(globalVars.tax1ValueText);
			taxpercent = globalVars.tax1Value / 100;
			break;
		case 2:
			labelInTaxButton = globalVars.tax2Label;
		    taxPercentLabel.setText(globalVars.tax2ValueText);
			taxpercent = globalVars.tax2Value / 100;
			break;
		case 3:
			labelInTaxButton = globalVars.tax3Label;
		    taxPercentLabel.setText(globalVars.tax3ValueText);
			taxpercent = globalVars.tax3Value / 100;
			break;
		case 4:
			settings();
			break;

			
		}

		// The button shows labelInTaxButton even when no case assigned it, so it keeps the last
		// slot name.
		Button tempButton = (Button) findViewById(buttonsID[22]);
		tempButton.setText(labelInTaxButton);
	}
	

	
	
	/**
	 * Lists the three slots as "name: percent" plus a settings entry; picking item i sets
	 * taxRateOption to i + 1, reloads the rate and clears the calculator.
	 */
	private void chooseTaxValue() {

		myVib.vibrate(vibrateTime);
        String[] availOptions = new String[] {globalVars.tax1Label + ": " + globalVars.tax1ValueText, 
        															globalVars.tax2Label + ": " + globalVars.tax2ValueText,
        															globalVars.tax3Label + ": " + globalVars.tax3ValueText, 
        															getString(R.string.set_tax_options)};
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        
        builder.setTitle(R.string.select_option);
        
        
        builder.setItems(availOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	globalVars.taxRateOption = item + 1;
        		loadTaxValue();		
            	calculate("c");
        		SharedPreferences settings = getSharedPreferences(taxCalcPrefs, MODE_PRIVATE);
        		SharedPreferences.Editor editor = settings.edit();
          		// The settings entry (item 3, option 4) is not saved, so the stored option stays
          		// on the last real slot, and loadPrefs in onResume returns to it after settings
          		// close.
          		if (item != 3) {
          			editor.putInt("taxRateOption", globalVars.taxRateOption);  
          		};
        		editor.commit();							
            	
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
		
	}
	
	
	
	/**
	 * Asks for slot 1's rate in percent on first launch. The root of the inflated dialog_decimals
	 * layout is cast to TextView, so that root must be a text view.
	 */
	private void setTaxPercent() {
		 final View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_decimals, null);
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 alert.setTitle(R.string.enter_rate);
		 alert.setMessage(R.string.enter_rate_msg);
		// Set an EditText view to get user input 
		 alert.setView(textEntryView);
		 alert.setPositiveButton(R.string.button_ok,
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
			 
			 try {

				String value = ((TextView) textEntryView).getText().toString();
				
         		 // A lone "." is rewritten to "0" in the entry so it parses as 0 %.
         		 if (value.equals(".")) {
         			 ((TextView) textEntryView).setText("0");
         		 }		
				 
	             // An input of 7.5 gives taxpercent 0.075; a failed parse shows an error dialog
	             // and keeps the previous taxpercent, which the lines below still store.
	             taxpercent = Double.parseDouble(((TextView)textEntryView).getText().toString()) / 100;
	         } catch (NumberFormatException e) {
	             new AlertDialog.Builder(SalesTaxCalc.this)
	             .setTitle("Error")
	             .setMessage("Please enter a valid number.")
	             .setPositiveButton("OK", null)
	             .show();
					

	         }
			 
			 // Converts back to a percent for the label, so 0.075 gives "7.5 %".
			 String taxLabeltxt = Double.toString(roundIt(taxpercent * 100)) + " %";
			 taxPercentLabel.setText(taxLabeltxt);


		   	 // The rate goes into the default preferences as slot 1's percent, the store that
		   	 // readLabels reads, and is mirrored into globalVars.
		   	 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		   	 SharedPreferences.Editor editor = settings.edit();
             String tempString = Double.toString(taxpercent * 100);
             editor.putInt("taxRateOption", 1);
             editor.putString("menu_tax1_value", tempString);
             editor.putString("taxRate", tempString);
	   		 editor.commit();
             globalVars.tax1Value = taxpercent * 100;
             globalVars.tax1ValueText = taxLabeltxt;
			

		 }
		 });

		 alert.setNegativeButton(R.string.button_cancel,
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		// Canceled.
		 }
		 });
		 // show() returns at once, so the fields below are zeroed before the user answers the
		 // dialog.
		 alert.show();
		 subTotHolder.setText("0");
		 subTotal.setText("0");
		 tax.setText("0");
		 total.setText("0");
		 clearDisplay = true;
		 
		 		 
		
	}
	
	/**
	 * Offers preset discounts from the discounts array, where item i means (i + 1) × 5 percent.
	 * Item 2 on a holder of 200 gives 15 %, savings of 30 and a new subtotal of 170; tax is then
	 * recomputed and a toast shows the discount.
	 */
	private void discount() {
		myVib.vibrate(vibrateTime);	
		setMR();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String selDisc = (String) getText(R.string.selDisc);
		builder.setTitle(selDisc);
	    builder.setItems(R.array.discounts, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int item) {
	        	   selectIndex = item + 1;
	        	   double discPerc = selectIndex * 5;
	        	   // A lone "." is treated as 0.
	        	   if (subTotHolder.getText().toString().equals(".")) {
	        		   subTotHolder.setText("0");
	        	   }
	        	   double value = Double.parseDouble((subTotHolder.getText().toString()));
	        	   double savings = value * (discPerc / 100);
	        	   value = value * (1 - discPerc/100);
	        	   subTotHolder.setText(Double.toString(roundIt(value)));
	        	   subTotal.setText(formatOutput(Double.toString(roundIt(value))));
	        	   calcTax();
	     		  showDiscount(discPerc,savings);
	   		 clearDisplay = true;
	               
	           }
	    });  
	    
		AlertDialog alert = builder.create();
		alert.show();
		
		
	}
	
	/**
	 * Works like discount but with a typed percent: 12.5 on 80 saves 10 and leaves 70. The percent
	 * and the holder are both parsed inside the try, so if either fails, the error dialog shows
	 * and nothing changes.
	 */
	private void customDiscount() {
		 final View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_decimals, null);
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 alert.setTitle(R.string.custom_discount_title);
		 alert.setMessage(R.string.custom_disc_msg);
		// Set an EditText view to get user input 
		 alert.setView(textEntryView);
		 alert.setPositiveButton(R.string.button_ok,
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
			 
			 
			try {
				String value = ((TextView) textEntryView).getText().toString();
          		 if (value.equals(".")) {
          			 ((TextView) textEntryView).setText("0");
          		 }
          		 
          		 
	        	   double discPerc = Double.parseDouble(((TextView) textEntryView).getText().toString());			    
	        	   double value2 = Double.parseDouble(subTotHolder.getText().toString());
	        	   double savings = value2 * (discPerc / 100);
	        	   value2 = value2 * (1 - discPerc/100);
	        	   subTotHolder.setText(Double.toString(roundIt(value2)));
	        	   subTotal.setText(formatOutput(Double.toString(roundIt(value2))));
	        	   calcTax();
	     		   showDiscount(discPerc, savings);
	     		   clearDisplay = true;
	         
					
			} catch (NumberFormatException e) {
		             new AlertDialog.Builder(SalesTaxCalc.this)
		             .setTitle("Error")
		             .setMessage("Please enter a valid number.")
		             .setPositiveButton("OK", null)
		             .show();				}
			
	        
		 }
		 });

		 alert.setNegativeButton(R.string.button_cancel,
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		// Canceled.
		 }
		 });
		 alert.show();
	}
	
	/**
	 * Toasts the percent and the rounded savings; formatOutput drops the ".0" that Double.toString
	 * adds, so 15.0 shows as 15.
	 */
	private void showDiscount(double discPerc, double savings) {

		String discString = Double.toString(discPerc);
		String saveString = Double.toString(roundIt(savings));
		
		String appliedDisc = getString(R.string.appliedDisc);
		String saveTxt = (String) getText(R.string.savings);
		
		
		Toast.makeText(SalesTaxCalc.this, appliedDisc+"  "+formatOutput(discString)+"%\n\n"+saveTxt+" "+formatOutput(saveString),Toast.LENGTH_LONG ).show();
		
	}	
	
	
	/**
	 * Adds the holder value to memory and reports both the amount added and the new sum. Example:
	 * memory 10 plus a holder of 2.5 gives 12.5 in the mem field, which memShow later parses.
	 */
	private void memAdd() {
		myVib.vibrate(vibrateTime);		
		if (subTotHolder.getText().toString().equals(".")) {
			subTotHolder.setText("0");
			subTotal.setText("0");
		}
		double addToMem = Double.parseDouble((subTotHolder.getText().toString()));
		memory += addToMem;
		String tempString = Double.toString(addToMem);
		
		String addMem = getString(R.string.addMem);
		String totMem = getString(R.string.totMem);
		String tempTotalMem = Double.toString(memory);
		
		Toast.makeText(SalesTaxCalc.this, formatOutput(tempString)+"  "+addMem+"\n\n"+totMem+" "+formatOutput(tempTotalMem),Toast.LENGTH_LONG).show();
		Button memRecall = (Button) findViewById(R.id.MR);
		CharSequence recall = memRecall.getText();
		String checkRecall = recall.toString();
		checkRecall.equals("MR");
		tempString = Double.toString(memory);			
		mem.setText(tempString);
		// The next digit then starts a new number instead of extending the one just stored.
		clearDisplay = true;

	}
	
	/**
	 * Vibrates and sets the memory key back to MR; calculate and discount call it, so any key
	 * press between two memory presses re-arms recall.
	 */
	private void setMR() {
		myVib.vibrate(vibrateTime);		
		Button memRecall = (Button) findViewById(R.id.MR);
			memRecall.setText("MR");

	}
	
	
	/**
	 * A press with MR showing recalls memory: the value, rounded to cents, goes into the holder,
	 * tax is recomputed and the key becomes MC. A press with MC still showing erases memory and
	 * clears the calculator through calculate("c").
	 */
	private void memShow() {
		myVib.vibrate(vibrateTime);
		// memory is reloaded from the mem field text, so what that field shows is what gets
		// recalled.
		memory = Double.parseDouble(mem.getText().toString());    		
		Button memRecall = (Button) findViewById(R.id.MR);
		String showMem = getString(R.string.showMem);
		String clearMem = getString(R.string.eraseMem);
		String compareRecall = memRecall.getText().toString();
			if (compareRecall.equals("MR")) {
				mcFlag = true;
			} else {
				mcFlag = false;
			}
		
		if (mcFlag) {
				subTotHolder.setText(Double.toString(roundIt(memory)));
				subTotal.setText(formatOutput(Double.toString(roundIt(memory))));
	        	calcTax();
			memRecall.setText("MC");
			Toast.makeText(SalesTaxCalc.this,showMem,Toast.LENGTH_SHORT).show();
			clearDisplay = true;
		} else {
			memory = 0;
			mem.setText("0");
			calculate("c");
			memRecall.setText("MR");
			Toast.makeText(SalesTaxCalc.this, clearMem ,Toast.LENGTH_SHORT).show();
			clearDisplay = true;
		}
	}
	
	/**
	 * Counts tax-button presses in the private store, starting from 1 when unset. From a fresh
	 * store, the 20th press reaches 21 and shows a dialog whose second button opens a market
	 * details page; the count then restarts at 0. The rate list opens afterwards in every case.
	 */
	private void support() {
		
		SharedPreferences settings = getSharedPreferences(taxCalcPrefs, MODE_PRIVATE);
		cuanto = settings.getInt("cuanto", 1);
		cuanto++;
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putInt("cuanto",cuanto);
		 editor.commit();
		 if (cuanto > 20) {
			 AlertDialog.Builder alert = new AlertDialog.Builder(this);			 
			 alert.setIcon(R.drawable.sales_tax_icon_lr);			 			 
			 String text = (String) getText(R.string.demo);		
			 alert.setMessage("Please support the developer. \nGet full version?");
			 alert.setPositiveButton(R.string.thankyou,
			 new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
			 	}
			 });
			 
			 alert.setNegativeButton(R.string.getfull,			
					 new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 	final String appPackageName = "com.ixlemex.salestax";
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));			
							startActivity(intent);
					 	
						
						 	}
					 });		
			 alert.show();
			 // The reset reuses the editor from above, and this commit writes 0 over the count
			 // stored earlier.
			 editor.putInt("cuanto",0);
			 editor.commit();
		} 
		 chooseTaxValue();
		
	}
	
	//*********  Utility functions *****************
	public static Double roundIt(double taxAmt) {
        // Rounds to cents: 1.239 becomes 123.9, then 124 and 1.24 with nearest rounding, or 123
        // and 1.23 when roundDown is set. Math.round rounds halves up, and roundDown stays false
        // until loadPrefs reads the preference.
        taxAmt *= 100;
        // A product such as 1.15 * 100 lands a hair under the whole cent (114.99999999999999),
        // so a few units in the last place are added before the floor.
        if (SalesTaxCalc.roundDown)
        	taxAmt = Math.floor(taxAmt + 4 * Math.ulp(taxAmt));
        else
        	taxAmt = Math.round(taxAmt);
        

        taxAmt = taxAmt / 100;

        return taxAmt;
    }
	
	  /**
	   * Applies operand to value1 and value2, writes the rounded result unformatted into both the
	   * holder and the subtotal, and recomputes tax; calculate's tail then formats the subtotal.
	   * Division by zero yields Infinity or NaN, as double arithmetic does, and throws nothing.
	   */
	  public double resolve() {
		  	
			switch (operand) {
			case 1:
				answer = value1 + value2;
				break;
			case 2:
				answer = value1 - value2;
				break;
			case 3:
				answer = value1 * value2;
				break;
			case 4:
				answer = value1 / value2;
				break;
			} // end of switch

			subTotHolder.setText(Double.toString(roundIt(answer)));
			subTotal.setText(Double.toString(roundIt(answer)));
			calcTax();
			// operation stays true here; the calling branch then sets it for its own key.
			operation = true;
			return answer;
		} // End of resolve() method

	// *******************************************	

	public void calcTax() {
		
		if (subTotHolder.getText().toString()  == "") {
			subTotHolder.setText("0");
			subTotal.setText("0");
		}
		// Tax is the holder times taxpercent, rounded to cents, and the total is the rounded sum:
		// 19.99 at 0.0825 gives tax 1.649175, shown as 1.65, and a total of 21.64.
		double taxAmt;
		
		try {
			taxAmt = (Double.parseDouble(subTotHolder.getText().toString()) * taxpercent);
		}
		catch (NumberFormatException nfe) {
			// A lone "." left by backspace counts as 0, and the rate stays.
			tax.setText("0");
			total.setText("0");
			return;
		}

        // round to two decimals
		taxAmt = roundIt(taxAmt);
		
		// This pattern also drops trailing zeros, so a tax of 2.0 shows as "2".
		DecimalFormat myFormatter = new DecimalFormat("#,###,###.##");
		tax.setText(myFormatter.format(taxAmt));
		
        double tot = Double.parseDouble(subTotHolder.getText().toString());
        tot = roundIt(tot + taxAmt);

        total.setText(myFormatter.format(tot));
		

	}
	

	/**
	 * Opens viewhtml with the page name passed in the "file" extra.
	 */
	public void help() {
		Intent showHtml = new Intent(getBaseContext(),viewhtml.class);
		showHtml.putExtra("file", "taxCalc.html");
		startActivity(showHtml);
		
	}
	
	/**
	 * Shows the about dialog, with the version text followed by the about text; its second button
	 * reopens the release notes, which writes version 30 again.
	 */
	public void sendMsgToUser() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.about_title);
		alert.setIcon(R.drawable.sales_tax_icon_lr);
		String msg = (String) getText(R.string.about);
		String version = (String) getText(R.string.version);
		alert.setMessage(version + msg);
		alert.setPositiveButton(R.string.button_ok,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
		});
		alert.setNegativeButton("What's New",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showWhatsNew();
			                    }
			    });
		
		alert.show();
	}
	
	

	/**
	 * Saves state for loadPrefs: taxpercent as a fraction string such as "0.0825", the raw holder
	 * text as lastValue, and memory, along with the tax button label and the two color fields.
	 */
	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
		SharedPreferences settings = getSharedPreferences(taxCalcPrefs, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("taxButtonLabel", labelInTaxButton);
		
		editor.putInt("menu_text_color", textColor);
		editor.putInt("menu_back_color", backColor);
		
        String tempString = Double.toString(taxpercent);
		editor.putString("taxRate", tempString);
		editor.putString("taxRateLabel", taxRateLabel);

		tempString = subTotHolder.getText().toString();
		editor.putString("lastValue", tempString);
		
		editor.putString("memory", Double.toString(memory));
	 
		editor.commit();
	}
	
	
	/**
	 * Writes the same keys as onPause, so state is saved again when the activity stops.
	 */
	@Override
	protected void onStop() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onStop();
		SharedPreferences settings = getSharedPreferences(taxCalcPrefs, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("taxButtonLabel", labelInTaxButton);
		
		editor.putInt("menu_text_color", textColor);
		editor.putInt("menu_back_color", backColor);
		
        String tempString = Double.toString(taxpercent);
		editor.putString("taxRate", tempString);
		editor.putString("taxRateLabel", taxRateLabel);

		tempString = subTotHolder.getText().toString();
		editor.putString("lastValue", tempString);
		
		editor.putString("memory", Double.toString(memory));
	 
		editor.commit();
	}

	@Override
	protected void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
		super.onResume();
		// loadPrefs rereads the slots and settings, which picks up edits made in SettingsActivity;
		// the color calls below follow because loadPrefs only reloads the indexes.
		loadPrefs();
		loadTaxValue();
		textColor(globalVars.selectedText);
		backColor(globalVars.selectedBack);
		// With show_settings on, each resume toasts all three slots and the current one.
		if (showInfo){
			Toast.makeText(SalesTaxCalc.this, "Tax 1:  " + globalVars.tax1Label + "="+ globalVars.tax1ValueText + "\nTax 2:  "+ globalVars.tax2Label + "="+ globalVars.tax2ValueText + "\nTax 3:  " + globalVars.tax3Label + "="+ globalVars.tax3ValueText + "\n\n" + getString(R.string.current_selection) + " "+ labelInTaxButton,Toast.LENGTH_LONG).show();
		}
	}
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sales_tax_calc, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items map to custom discount, settings, more apps, about and help; an unknown id
		// returns false, so the item counts as not handled.
		myVib.vibrate(vibrateTime);		
	    // Handle item selection
	    switch (item.getItemId()) {	                    
	        case R.id.custom_discount_menu:
	        	customDiscount();
	            return true;
	        case R.id.settings_menu:
	        	settings();
	        	return true;
	        case R.id.more_apps_menu:
				moreApps();
	        	return true;
	        case R.id.about_menu:
	        	sendMsgToUser();
	        	return true;
	        case R.id.help_menu:
	        	help();
	        	return true;
	        default:
	            return false;
	    }

		
		
	}


	
		
	
}
