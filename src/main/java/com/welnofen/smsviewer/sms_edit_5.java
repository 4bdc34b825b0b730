/*
 * Runs one SMS screen that composes, edits a draft or shows a received message, chosen by the
 * integer "what" extra read in onCreate (1 reply to a fixed number, 2 forward a body, 3 read-only
 * view, 4 new, 6 reopen a draft). Text is typed on a 30-key on-screen keyboard whose layout the
 * shift key cycles. Keyboard insertions go through ArabicReshape so the field holds joined letter
 * forms, while unReshape recovers plain text for sending and storage. Recipients come from the
 * autocomplete field, the spinner or a multi-select dialog that fills frlist; SMSsender1/SMSsender
 * threads send them one at a time under semaphore sm and wait on fm until onRcv has counted a
 * result for every part. Draft, sent and outbox rows go through the sms content provider, and the
 * flags didsent, diddraft and didoutbox are summed into the result code on back.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arab.lib.ArabicCheck;
import com.arab.lib.ArabicReshape;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The TextWatcher methods implemented directly on this class serve the recipient field mEditTo;
 * the body has its own anonymous watcher.
 */
public class sms_edit_5 extends Activity implements TextWatcher {

	/**
	 * Menu item ids, offset from Menu.FIRST, matched again in onMenuItemSelected.
	 */
	private static final int Settings = Menu.FIRST;
	private static final int ShowKeb = Menu.FIRST + 1;
	/**
	 * Base layout, shown at shift_order 0. Each of the five layout arrays holds 30 entries, one
	 * per CharButtons index, and the loops index them 0..29.
	 */
	static final String allChars[] = { "\u0636", "\u0635", "\u0642", "\u0641",
			"\u063A", "\u0639", "\u0647", "\u062E", "\u062D", "\u062C",
			"\u0634", "\u0633", "\u064A", "\u0628", "\u0644", "\u0627",
			"\u062A","\u0646", "\u0645", "\u0643", "\u0638", "\u0637",
			"\u0630", "\u062F", "\u0632", "\u0631", "\u0648", "\u0629", "\u062B",
			"\u0640" };

	/**
	 * Layout at shift_order 1; shift_on[1] starts at 1 and is never changed, so this layout is
	 * always in the shift cycle.
	 */
	static final String allCharsWithShift[] = { "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "0", "!", "@", "\u064B", "\u064C", "\u064D",
			"\u064E", "\u064F", "\u0650", "\u0651", "\u0651", ".", "\u0623",
			"\u0625", "\u0622", "\u0621", "\u0649", "\u0624", "\u0626",
			"\u061F", "?" };
	
	/**
	 * Layout at shift_order 3, in the cycle only when the Mirsal_Symb preference is true.
	 */
	static final String allCharsWithShift3[] = { "1", "2", "3", "4", "5", "6",
		"7", "8", "9", "0", "!", "@", "$",
		"+", "-", "/", "\\", "\"", "*", "'", ":", ".",
		";", "[", "]", "(", ")", "=", "&",
		"_" };

	/**
	 * Layout at shift_order 2, in the cycle only when Mirsal_Urdu is true.
	 */
	static final String allCharsWithShift2[] = { "(", "\u0623", "\u0625", "\u0622",
		"\u0621", "\u0649", "\u0624", "\u0626",
		"+",")", "!", "@", "$", "\u0686", "\u0698",
		"\u06AF", "\u067E",
		"&",
		"*",
		"'",
		".", "\u0679", "\u0688", "\u0691", "\u06A9", "\u06D2", "\u069F", "\u06BA",
		"\u061F",
		"?" };
	
	/**
	 * Layout at shift_order 4, in the cycle only when Mirsal_Hebrew is true.
	 */
	static final String allCharsWithShift4[] = { "/", "\u05F3", "\u05E7", "\u05E8",
		"\u05D0",
		"\u05D8",
		"\u05D5",
		"\u05DF",
		"\u05DD", "\u05E4", "\u05E9", "\u05D3", "\u05D2",
		"\u05DB",
		"\u05E2",
		"\u05D9",
		"\u05D7",
		"\u05DC", "\u05DA", "\u05E3", "\u05D6", "\u05E1",
		"\u05D1", "\u05D4", "\u05E0",
		"\u05DE",
			"\u05E6",
			"\u05EA", "\u05E5",
		"."
		};
	
	/**
	 * Number of part results onRcv has counted for the current message, against the number of
	 * parts divideMessage produced (totalsms).
	 */
	int totalsent =0;
	int totalsms=0;
	String TO;
	/**
	 * Plain text of the last message handed to sendSms; onRcv writes it into the sent or outbox
	 * row, so it must be set before the send results arrive.
	 */
	String rawText;
	Vibrator vibrator;
	// shift_on marks which keyboard layouts the shift key cycles through
	int shift_order =0, shift_on[] = {1,1,0,0,0};

	/**
	 * sm is held by one sending thread for its whole recipient so messages go out one after
	 * another; fm is taken before sendSms and taken again afterwards, which blocks until onRcv or
	 * the failure path in sendSms gives the permit back. Both are fair, so waiting threads acquire
	 * in arrival order.
	 */
	Semaphore sm, fm, dm;

	/**
	 * howmany is the recipient count of a dialog send and howmanynow the number of recipients
	 * finished; the 3300 handler compares them to decide whether another progress dialog is
	 * needed.
	 */
	int howmany=0;
	int howmanynow =0;
	/**
	 * Labels of the entries checked in the contact dialog, in list order; read only when fromauto
	 * is false.
	 */
	List<CharSequence> frlist;
	/**
	 * Dialog items and their checked states, built from ArabicSmsViewer.contactEntries on the
	 * first open only (checkcheck) and then kept, so reopening the dialog shows earlier choices.
	 */
	CharSequence[] ss;
	boolean checks[];
	boolean checkcheck=false;
	/**
	 * pFrom, pName and pBody hold the viewed message in mode 3 for reply and forward; DraftMSGId
	 * is the provider _id of this screen's draft row.
	 */
	String pFrom, pName, pBody, DraftMSGId = "";
	/**
	 * Mode from the launching intent; stays 0 without extras, which matches no case of onCreate's
	 * switch.
	 */
	int what;
	Spinner numberList;
	String fr[] = {"6262725758", "162725758", "121321",
			"1","2","3",
			"4","5"
			};
	
	/**
	 * The 30 letter keys, in the same order as the layout arrays.
	 */
	Button[] CharButtons;
	TextView finalNumber;
	private AutoCompleteTextView mEditTo;

	Button shift, space, Bspace, Enter, sendButton, sendVia, saveDraft ;
	Button sel_spin;
	SharedPreferences settings;
	EditText body, dateE;
	TextView tmp, letterLeft, dateV;
	Boolean vib, show, ConfSMS;
	CheckBox showBtnsKeyboard, vibbox;
	float dSize;
	int size;

	/**
	 * Set by the first failed part of the current message, so only one outbox row and one toast
	 * are produced per message and the sent row is skipped.
	 */
	boolean sms_error= false;
	/**
	 * True when TO comes from the text field or spinner (single send); false after the dialog's
	 * Ok, which makes the send button work through frlist.
	 */
	boolean fromauto = true;

	/**
	 * Body length and change start recorded in beforeTextChanged, so afterTextChanged can tell a
	 * one-character insertion and where it landed.
	 */
	int textsize = 0, textloc = 0;
	
	private ContactAddressAdapter_5 mAdapter;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);

		sm = new Semaphore(1, true);
		fm = new Semaphore(1, true);
		dm = new Semaphore(1, true);

		numberList = (Spinner) findViewById(R.id.number_list);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		mEditTo = (AutoCompleteTextView) findViewById(R.id.number);

		body = (EditText) findViewById(R.id.body);
		dateV = (TextView) findViewById(R.id.DateV1);
		dateE = (EditText) findViewById(R.id.DateE1);
		
		tmp = (TextView) findViewById(R.id.chnum);
		sendButton = (Button) findViewById(R.id.send_sms);
		showBtnsKeyboard = (CheckBox) findViewById(R.id.show_btn_keyboard);
		vibbox = (CheckBox) findViewById(R.id.vib);
		Bspace = (Button) findViewById(R.id.back_space);
		body.setTypeface(ArabicSmsViewer.tf);
		body.setGravity(Gravity.RIGHT);
		rawText = "";

		sendVia = (Button) findViewById(R.id.send_sms_via);
		saveDraft = (Button) findViewById(R.id.save_to_draft);
		sel_spin = (Button) findViewById(R.id.sel_spin);
		finalNumber = (TextView) findViewById(R.id.FinalNumber);
		letterLeft = (TextView) findViewById(R.id.letter_left);
		// Edits of the recipient field run this activity's afterTextChanged, which turns the field
		// text into TO.
		mEditTo.addTextChangedListener(this);

		// Read before any resize, so every later resize in onResume and onActivityResult starts
		// from the layout's size rather than an already grown one.
		dSize = body.getTextSize();
		setLetterLeft();

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		vib = settings.getBoolean("Mirsal_Vib", true);
		show = settings.getBoolean("Mirsal_Show", false);
		size = Integer.parseInt(settings.getString("Mirsal_Size_Str", "1"));
		ConfSMS = settings.getBoolean("Mirsal_ConfSMS", true);
		boolean heb = settings.getBoolean("Mirsal_Hebrew", false);
		boolean urd = settings.getBoolean("Mirsal_Urdu", false);
		boolean symb = settings.getBoolean("Mirsal_Symb", false);
		// Preferences switch layouts 2, 3 and 4 in or out of the shift cycle; layouts 0 and 1 stay
		// on.
		if(heb)shift_on[4]=1;
		else shift_on[4]=0;
		if(urd)shift_on[2]=1;
		else shift_on[2]=0;
		if(symb)shift_on[3]=1;
		else shift_on[3]=0;
		
		body.setMinHeight(90);
		showBtnsKeyboard.setChecked(show);
		vibbox.setChecked(vib);
		if (show == true) {
			View btns_layout = findViewById(R.id.btns_keyboard_layout);
			btns_layout.setVisibility(View.VISIBLE);
		}
		// The size preference adds 5 per step above 1, e.g. setting 3 gives dSize + 10.
		body.setTextSize(dSize + (size - 1) * 5);

		sel_spin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				final int sz = ArabicSmsViewer.contactEntries.size();
				// ss and checks are filled only on the first open; later opens reuse them.
				if (!checkcheck){
					checkcheck = true;
					ss = new CharSequence[sz];
					checks = new boolean[sz];
					for (int i = 0; i < sz; i++){
						ss[i] = ArabicSmsViewer.contactEntries.get(i);
						checks[i] = false;
					}
				}
				
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(
						sms_edit_5.this);
				alt_bld.setIcon(R.drawable.icon);
				alt_bld.setTitle("Select contacts");

				// The dialog writes check changes straight into checks; this listener only logs
				// the extracted number.
				alt_bld.setMultiChoiceItems(ss,checks, 
						new DialogInterface.OnMultiChoiceClickListener(){
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						String SS = extractNumber(""+ss[which]);
						Log.v("RRR", "s"+SS+"e");
					}
				});
				alt_bld.setPositiveButton("Ok", 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// Rebuilds frlist from the checked entries and shows their labels joined
						// by newlines, leaving TO at the last checked number; e.g. "A<1>" and
						// "B<2>" checked show "A<1>\nB<2>" and set TO to "2". With nothing checked
						// frlist ends empty and fromauto keeps its earlier value.
						frlist = new ArrayList<CharSequence>();

						String st = "";
						boolean bn = false;
						for (int i = 0; i < sz; i++)
							if (checks[i]) {
								if(bn) {
									st += "\n";
								}
								TO = extractNumber(""+ss[i]);
								bn = true;
								st += ss[i];
								frlist.add(""+ss[i]);
								fromauto = false;
								
							}
						finalNumber.setText("" + st + "");
					}
				});
				alt_bld.setNegativeButton("Clear", 
						new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// Back to single-recipient mode; TO "NONE" makes the send button and
						// send-via skip sending.
						fromauto = true;

						String st = "";
						for (int i = 0; i < sz; i++){
								
								checks[i] = false;
							}
							finalNumber.setText("" + st + "");
							TO = "NONE";
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.show();
			}
		});
		

		// Without extras none of the mode set-up below runs.
		Bundle extras = getIntent().getExtras();

		tmp.requestFocus();
		if (extras != null) {
			what = extras.getInt("what");
			// The view mode hides the keyboard controls itself, so only other modes follow the
			// Mirsal_Show preference here.
			if (what != 3) {
				View btns_layout = findViewById(R.id.btns_keyboard_layout);
				if (show == true) {
					btns_layout.setVisibility(View.VISIBLE);
					vibbox.setVisibility(View.VISIBLE);
				} else {
					btns_layout.setVisibility(View.GONE);
					vibbox.setVisibility(View.GONE);
				}
			}
			switch (what) {

			case 4:
			case 2:
			case 6:

				// Contact adapters are loaded elsewhere; if not ready, the progress dialog stays
				// up until readContactsThread's handler message sets the adapters and dismisses
				// it.
				if (ArabicSmsViewer.CursorRead == false) {
					mypd = ProgressDialog.show(this, "Loading contacts",
							"Please wait...", false);
					readContactsThread();
				} else {
					
					numberList.setAdapter(ArabicSmsViewer.contactSpinnerAdapter);
	   			    mEditTo.setAdapter(ArabicSmsViewer.contactDropDownAdapter);
					
				}
				// Copied to a final local so the anonymous listener can read the mode.
				final int cond = what;
				AdapterView.OnItemSelectedListener l = 
					new AdapterView.OnItemSelectedListener() {
			                // Setting an adapter makes the spinner report a selection without user
			                // action; that first call only clears TO (except when reopening a
			                // draft, mode 6, whose number must survive), and later calls copy the
			                // chosen contact into the recipient field, which sets TO through
			                // afterTextChanged.
			                public void onItemSelected(
			                        AdapterView parent, View v, int position, long id) {
			            
			                	// the first selection comes from the spinner being filled, not from the user
			                	if(FirstTime == 0) {
			                		if(cond < 6)
			                		TO = "NONE";
			                		FirstTime = 1;
			                	}
			                		
			                	else {
			                		mEditTo.setText(ArabicSmsViewer.contactSpinnerAdapter.getItem(position));
			                		draftchanged = true;
			                	}
			                }
			            
			                public void onNothingSelected(AdapterView parent) {
			                }
			            };
			            numberList.setOnItemSelectedListener(l);
			            
			            body.requestFocus();

				    // Forwarding: the body arrives unshaped, is reshaped for display, and rawText
				    // keeps the original.
				    if(what == 2 ) {
					String got_body = extras.getString("body");
					body.setText(ArabicReshape.reshape(got_body));
					setLetterLeft();
					rawText = got_body;
				    }
				    else if(what == 6) {
				        // Draft reopen: the recipient is shown as name<number> so extractNumber
				        // can pull the number back out, and isDraft with the id makes saves update
				        // this row instead of inserting a new one.
				        String got_body = extras.getString("body");
						body.setText(ArabicReshape.reshape(got_body));
						setLetterLeft();
						rawText = got_body;
						
				        String got_number = extras.getString("number");
				        String name = extras.getString("name");
				        mEditTo.setText(name + "<" + got_number + ">");
				       isDraft = true;
				       DraftMSGId = extras.getString("id");
				       TO = got_number;
				    }
				    break;
				    
				// Reply: recipient fixed from the extras, recipient pickers hidden.
				case 1:
					String got_number = extras.getString("number");
					String got_name = extras.getString("name");
					finalNumber.setText("" + got_number + " : " + got_name
							+ "");
					tmp.setText("To:");
					TO = got_number;
					numberList.setVisibility(View.GONE);
					mEditTo.setVisibility(View.GONE);
					sel_spin.setVisibility(View.GONE);
					body.requestFocus();
					break;

				// Read-only view of a received message; reply and forward open a new instance of
				// this screen for a result.
				case 3:
					dateV.setVisibility(View.VISIBLE);
					dateE.setVisibility(View.VISIBLE);
					
					saveDraft.setVisibility(View.GONE);
					tmp.setText("From:");

			        {View rpfw = findViewById(R.id.rf_l);
					rpfw.setVisibility(View.VISIBLE);}
					
				    {
				        Button RP, FR;
						RP = (Button)findViewById(R.id.rep_b);
				        RP.setOnClickListener(new View.OnClickListener() {
				            public void onClick(View view) {
				            	openNew();
				            }
				        });
				        FR = (Button)findViewById(R.id.for_b);
				        FR.setOnClickListener(new View.OnClickListener() {
				            public void onClick(View view) {
				            	openNewF();
				            }
				        });
				    }
				    
					got_number = extras.getString("number");
					pFrom = got_number;
					got_name = extras.getString("name");
					pName = got_name;
					String date = extras.getString("date");
					String got_body = extras.getString("body");
					pBody = got_body;
					settings = PreferenceManager.getDefaultSharedPreferences(this);
					boolean bRend = settings.getBoolean("Mirsal_Rend", true);
					
					
					// With Mirsal_Rend on, the reshaped text is cut at its Bidi run boundaries and
					// each run is followed by a newline, so a message Bidi splits into 3 runs is
					// shown as 3 lines.
					if (bRend) {
						// put each bidi run on its own line
						String MSG = ArabicReshape.reshape(got_body);
							Bidi BD = new Bidi(MSG, 
									Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
							
							// Run offsets index MSG, the same string given to Bidi, so the
							// substrings stay in range.
							int h = BD.getRunCount();
							String TMP = MSG;
							String fin = "";
							for (int N = 0; N < h; N++) {
								int s = BD.getRunStart(N);
								int e = BD.getRunLimit(N);
								String Z = TMP.substring(s,
										e);
								fin += Z+"\n";
							}
							
							body.setText(fin);
					} else {
						body.setText(ArabicReshape.reshape(got_body));
					}
					
					letterLeft.setVisibility(View.GONE);
					finalNumber.setText("" + got_number + " : " + got_name + "");
					dateE.setText(date);
					numberList.setVisibility(View.GONE);
					mEditTo.setVisibility(View.GONE);
			        showBtnsKeyboard.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					sendVia.setVisibility(View.GONE);
					sel_spin.setVisibility(View.GONE);
					break;

				}
		}

		// Shows or hides the keyboard and the vibration box together; this choice is not written
		// to preferences.
		showBtnsKeyboard
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						View btns_layout = findViewById(R.id.btns_keyboard_layout);
						if (isChecked == true) {
							btns_layout.setVisibility(View.VISIBLE);
							vibbox.setVisibility(View.VISIBLE);
						} else {
							btns_layout.setVisibility(View.GONE);
							vibbox.setVisibility(View.GONE);
						}
					}
				});

		// Vibration is saved to Mirsal_Vib at once, so onResume and onActivityResult read the new
		// value back.
		vibbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(sms_edit_5.this);
	    			SharedPreferences.Editor editor = settings.edit();
	    			editor.putBoolean("Mirsal_Vib", true);
	    			editor.commit();
	    			
					vib = true;
				} else {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(sms_edit_5.this);
	    			SharedPreferences.Editor editor = settings.edit();
	    			editor.putBoolean("Mirsal_Vib", false);
	    			editor.commit();
	    			
					vib = false;
				}
			}
		});

		// Ids a1..a7, b1..b7, c1..c7 and d1..d9 fill indexes 0..29 in the order of the layout
		// arrays.
		CharButtons = new Button[30];
		CharButtons[0] = (Button) findViewById(R.id.a1);
		CharButtons[1] = (Button) findViewById(R.id.a2);
		CharButtons[2] = (Button) findViewById(R.id.a3);
		CharButtons[3] = (Button) findViewById(R.id.a4);
		CharButtons[4] = (Button) findViewById(R.id.a5);
		CharButtons[5] = (Button) findViewById(R.id.a6);
		CharButtons[6] = (Button) findViewById(R.id.a7);
		CharButtons[7] = (Button) findViewById(R.id.b1);
		CharButtons[8] = (Button) findViewById(R.id.b2);
		CharButtons[9] = (Button) findViewById(R.id.b3);
		CharButtons[10] = (Button) findViewById(R.id.b4);
		CharButtons[11] = (Button) findViewById(R.id.b5);
		CharButtons[12] = (Button) findViewById(R.id.b6);
		CharButtons[13] = (Button) findViewById(R.id.b7);
		CharButtons[14] = (Button) findViewById(R.id.c1);
		CharButtons[15] = (Button) findViewById(R.id.c2);
		CharButtons[16] = (Button) findViewById(R.id.c3);
		CharButtons[17] = (Button) findViewById(R.id.c4);
		CharButtons[18] = (Button) findViewById(R.id.c5);
		CharButtons[19] = (Button) findViewById(R.id.c6);
		CharButtons[20] = (Button) findViewById(R.id.c7);
		CharButtons[21] = (Button) findViewById(R.id.d1);
		CharButtons[22] = (Button) findViewById(R.id.d2);
		CharButtons[23] = (Button) findViewById(R.id.d3);
		CharButtons[24] = (Button) findViewById(R.id.d4);
		CharButtons[25] = (Button) findViewById(R.id.d5);
		CharButtons[26] = (Button) findViewById(R.id.d6);
		CharButtons[27] = (Button) findViewById(R.id.d7);
		CharButtons[28] = (Button) findViewById(R.id.d8);
		CharButtons[29] = (Button) findViewById(R.id.d9);
        
		for (int j = 0; j < 30; j++) {
			CharButtons[j].setTypeface(ArabicSmsViewer.tf);
			CharButtons[j].setText(allChars[j]);
		}
		body.setTypeface(ArabicSmsViewer.tf);

		shift = (Button) findViewById(R.id.shift);
		shift.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (vib == true)
					vibrator.vibrate(40);
				// Steps to the next enabled layout, wrapping at 5; shift_on[0] and shift_on[1] are
				// always 1, so the loop ends. E.g. with only Hebrew enabled, presses go 0, 1, 4,
				// 0: from 1 the step hits 2 and 3, both off, then 4.
				shift_order = (shift_order + 1) % 5;
				while(shift_on[shift_order]!=1)
				   shift_order = (shift_order + 1) % 5;
				switch(shift_order){
				case 0:
					for (int j = 0; j < 30; j++) {
						CharButtons[j].setText(allChars[j]);
					}
					break;
				case 1:
					for (int j = 0; j < 30; j++) {
						CharButtons[j].setText(allCharsWithShift[j]);
					}
					break;
				case 2:
					for (int j = 0; j < 30; j++) {
						CharButtons[j].setText(allCharsWithShift2[j]);
					}
					break;
				case 3:
					for (int j = 0; j < 30; j++) {
						CharButtons[j].setText(allCharsWithShift3[j]);
					}
					break;
				case 4:
					for (int j = 0; j < 30; j++) {
						CharButtons[j].setText(allCharsWithShift4[j]);
					}
					break;
				default:
					break;
				}
			}

		});

		View.OnClickListener vl = new View.OnClickListener() {

			public void onClick(View v) {
				Button b = (Button) v;
				// flag = 1 tells the body watcher the coming setText comes from this keyboard, so
				// it decrements flag instead of processing the text.
				flag = 1;

				if (vib == true)
					vibrator.vibrate(40);

				String Str = "" + body.getText();
				int pos = body.getSelectionStart();
				// Inserts the first character of the button label; the space key shares this
				// listener, so its label's first character is what it types.
				char c = b.getText().charAt(0);
				// setText replaces the whole text, so the cursor index returned with the joined
				// text is restored right after.
				ArabicCheck m = ArabicReshape.InsertLetterAt(Str, pos, c);
				body.setText(m.getConnectedArabic());
				body.setSelection(m.getCursorIndex());
				draftchanged = true;
				
			}
		};
		for (int j = 0; j < 30; j++) {
			CharButtons[j].setOnClickListener(vl);
		}

		space = (Button) findViewById(R.id.space);
		space.setOnClickListener(vl);

		Bspace.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				flag = 1;

				if (vib == true)
					vibrator.vibrate(40);
				
				String Str = "" + body.getText();
				int pos = body.getSelectionStart();
				// Deletion also goes through ArabicReshape and the result's connected text
				// replaces the field; flag and cursor are handled as for a key press.
				ArabicCheck m = ArabicReshape.BackSpaceAt(Str, pos);
				body.setText(m.getConnectedArabic());
				body.setSelection(m.getCursorIndex());
				draftchanged = true;
				
			}
		});

		Enter = (Button) findViewById(R.id.return1);
		Enter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				flag = 1;

				if (vib == true)
					vibrator.vibrate(40);

				String Str = "" + body.getText();
				int pos = body.getSelectionStart();
				// A newline goes through the same insertion path as a letter.
				char c = '\n';
				ArabicCheck m = ArabicReshape.InsertLetterAt(Str, pos, c);
				body.setText(m.getConnectedArabic());
				body.setSelection(m.getCursorIndex());
				draftchanged = true;
				
			}
		});

		
		// Hands TO and the unshaped text to another SMS app through an smsto URI; nothing is
		// written to the provider or the result flags here.
		sendVia.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (TO == null)
					Toast.makeText(sms_edit_5.this, "Choose a number",
							Toast.LENGTH_SHORT).show();
				else if (body == null)
					Toast.makeText(sms_edit_5.this, "Write a message",
							Toast.LENGTH_SHORT).show();
				else {
					if(TO.compareTo("NONE")!=0){
					String S = "" + body.getText();
					// This local shadows the rawText field, which keeps its value.
					String rawText = ArabicReshape.unReshape(S);

					Intent sendIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("smsto:" + TO));
					sendIntent.putExtra("address", TO);
					sendIntent.putExtra("sms_body", rawText);
					startActivity(sendIntent);
					}
					else Toast.makeText(sms_edit_5.this, "Choose a number",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		saveDraft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// diddraft is set before the save is tried, so the result code reports a draft
				// even if a provider call throws.
				diddraft = true;
								
				try {
					// An existing draft row is updated by its _id; otherwise a new row goes into
					// the draft folder and its id is read back so later saves update that row.
					if (isDraft) {
						
			    	ContentResolver cr = getContentResolver();
				       
				    	  Uri url = Uri.parse("content://sms/");

				            ContentValues mEditValues = new ContentValues();

				            String rawText = ArabicReshape.unReshape(""
									+ body.getText());
				            
				            mEditValues.put("body", rawText);
				            mEditValues.put("address", TO);

				            cr.update(url, mEditValues, "_id=?", new String[] { DraftMSGId });
							Toast.makeText(sms_edit_5.this,
									"Message is saved", Toast.LENGTH_SHORT).show();
							draftchanged = false; 
						} else {
							ContentValues values = new ContentValues();

							values.put("address", TO);
							String rawText = ArabicReshape.unReshape(""
									+ body.getText());

							values.put("body", rawText);

							Uri U = getContentResolver().insert(
									Uri.parse("content://sms/draft"), values);
							Cursor c = getContentResolver().query(U, null, null,
									null, null);
							if (c.moveToFirst()) {
								// Column 0 of the inserted row is taken as the message id.
								long messageId = c.getLong(0);
								
								DraftMSGId = "" + messageId;
								
								isDraft = true;
							}
							c.close();
							
							Toast.makeText(sms_edit_5.this,
									"Message is saved", Toast.LENGTH_SHORT).show();
							draftchanged = false;
						}

					} catch (Exception e) {
					}
			}
		});
		
		// Every part of every send reports here through the SMS_SENT broadcast, and onRcv counts
		// the results; the receiver is unregistered in onDestroy.
		registerReceiver(sentReceiver = new BroadcastReceiver() {
			public void onReceive(Context arg0, Intent arg1) {
				onRcv(getResultCode());
			}
		}, new IntentFilter(
		"SMS_SENT"));
		
		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (TO == null)
					Toast.makeText(sms_edit_5.this, "Choose a number",
							Toast.LENGTH_SHORT).show();
				else if (body.getText().length() == 0)
					Toast.makeText(sms_edit_5.this, "write a message",
							Toast.LENGTH_SHORT).show();
				else {
					// A single recipient goes to SMSsender1, which shows the progress dialog on
					// this thread; with a dialog selection the first entry gets SMSsender1 and the
					// rest SMSsender threads, all queued on sm.
					if (fromauto){
						if(TO.compareTo("NONE")!=0)
							try {
								new SMSsender1(TO);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				    }
					else {

						// howmanynow counts finished recipients and is advanced by each sending
						// thread.
						howmany = frlist.size();
						howmanynow = 0;
						if (frlist.size() > 0){
							try {
								new SMSsender1(""+ frlist.get(0));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						for (int i = 1; i < frlist.size(); i++) {
							try {
								new SMSsender(""+ frlist.get(i));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		body.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			       	draftchanged = true;
					// flag above 0 means the change came from this screen's keyboard and is
					// already reshaped, so only system keyboard changes are processed.
					if (flag == 0) {

						body.getSelectionStart();

						rawText = "" + body.getText();
						// this model's keyboard delivers Latin letters, map them to Arabic ones
						if(Build.MODEL.compareTo("U20i") == 0) {

			   			    String bb = "" + body.getText();
							
								int size = body.getText().length();
							   
								// Only when exactly one character was added: e.g. body length 4
								// and a letter typed at index 2 give textsize 4, size 5, textloc
								// 2, so bb.charAt(2) is looked up in mapTextE.
								if(textsize == size -1) {
									char ch = bb.charAt(textloc);
			   			    	
			   			    	int k = EnglishArabicMap.mapTextE.lastIndexOf(ch);
			   			    	
			   			    	// A mapped character is swapped for the one at the same index of
			   			    	// mapTextA and inserted through InsertLetterAt; an unmapped one
			   			    	// leaves the text as typed but reshaped, with the cursor kept.
			   			    	if(k>=0) {
							   
			   			    	String SS = "";
							   
								   // SS is bb without the typed character: the part before textloc
								   // plus the part after it.
								   for(int i =0; i < textloc; i++)SS+= bb.charAt(i);  
								   char c = EnglishArabicMap.mapTextA.charAt(k);
								   for(int i =textloc+1; i < size; i++)SS+= bb.charAt(i);
								   ArabicCheck m = ArabicReshape.InsertLetterAt(SS, textloc, c);
								   draftchanged = true;
								   // The watcher is removed around setText so the replacement does
								   // not run this watcher again.
								   body.removeTextChangedListener(this);
								   body.setText(m.getConnectedArabic());
				   				   body.setSelection(m.getCursorIndex());
				   				   body.addTextChangedListener(this);
			   				   
			   			    	} else {
			   	        			body.removeTextChangedListener(this);
			   			    		int ps=body.getSelectionStart();
			   			    		body.setText(ArabicReshape.reshape(bb));
			   			    		body.setSelection(ps);

									body.addTextChangedListener(this);
			   			    	}
							   
								}
							// rawText here is the reshaped field text; sendSms overwrites it with
							// unReshape before sending.
							rawText = "" + body.getText();
						}
						
					} else
						flag--;

					setLetterLeft();

			}
			
 			// Records pre-change length and change start for the mapping above.
 			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
	    		textsize = s.length();
					textloc = start;
	    	}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					
			}
		});
	}
	/**
	 * Count of coming body changes made by this screen's keyboard; the body watcher skips and
	 * decrements while it is above 0.
	 */
	int flag = 0;
	/**
	 * didsent, diddraft and didoutbox add 10, 1 and 100 to the result code on back; draftchanged
	 * marks edits not yet saved and gates the autosave.
	 */
	boolean didsent = false, diddraft = false, draftchanged = false, didoutbox = false, progshow = false;

	/**
	 * Any edit of the recipient field returns to single-recipient mode and sets TO to the number
	 * between < and >, or to the whole text if there is none.
	 */
	public void afterTextChanged(Editable s) {
		draftchanged = true;
		fromauto = true;
		finalNumber.setText(extractNumber("" + mEditTo.getText()));
		TO = "" + finalNumber.getText();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	
	/**
	 * Reply: opens this screen in mode 1 for the viewed sender; its result code is merged in
	 * onActivityResult.
	 */
	void openNew() {
	    Intent i = new Intent(this, sms_edit_5.class);
	    i.putExtra("what", 1);
	    i.putExtra("number", pFrom);
	    i.putExtra("name", pName);
	    
	    startActivityForResult(i,1);
	}
	/**
	 * Forward: mode 2 with the viewed body and no recipient.
	 */
	void openNewF() {
	    Intent i = new Intent(this, sms_edit_5.class);
	    i.putExtra("what", 2);
	    i.putExtra("body", pBody);
	    startActivityForResult(i,2);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		      Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Child result codes are the sums built in onKeyDown or donedone, so each case sets the
		// matching flags and they carry into this screen's own result; e.g. 110 sets didoutbox and
		// didsent. 22 instead rereads the display settings.
		switch (resultCode) {
	    case 1: 
	    	
	    	diddraft = true;

	    	break;
	    case 10: 
	    	
	    	didsent = true;
	    	break;
	    case 11: 
	    	
	    	diddraft = true;
	    	didsent = true;

	    	break;
	    case 100: 
	    	
	    	didoutbox = true;
	    	break;
	    case 101: 
	    	
	    	didoutbox = true;
	    	diddraft = true;

	    	break;
	    case 110: 
	    	
	    	didoutbox = true;
	    	didsent = true;
	    	break;
	    case 111: 
	    	
	    	didoutbox = true;
	    	didsent = true;
	    	diddraft = true;

	    	break;
	    case 22: 
	    	
			body.setTypeface(ArabicSmsViewer.tf);
			vib = settings.getBoolean("Mirsal_Vib", true);
			show = settings.getBoolean("Mirsal_Show", false);
			size = Integer.parseInt(settings.getString("Mirsal_Size_Str", "1"));
			ConfSMS = settings.getBoolean("Mirsal_ConfSMS", true);
			body.setTextSize(dSize + (size - 1) * 5);
			vibbox.setChecked(vib);
			showBtnsKeyboard.setChecked(show);
			
			if (what != 3) {
				View btns_layout = findViewById(R.id.btns_keyboard_layout);
				if (show == true) {
					btns_layout.setVisibility(View.VISIBLE);
					vibbox.setVisibility(View.VISIBLE);
				} else {
					btns_layout.setVisibility(View.GONE);
					vibbox.setVisibility(View.GONE);
				}
			}
			
	    	break;

		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat: optionally autosaves, then finishes with the summed result code;
		// other keys go to the default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			boolean autosave = settings.getBoolean("Mirsal_Autosave", true);
			
			// on back, keep unsaved changes as a draft
			if(autosave && draftchanged){
				try {
				// Saves only if there is body text or a shown recipient, with the same
				// update-or-insert as the save button.
				if(body.getText().length()>0 || finalNumber.getText().length()>0){
						diddraft = true;
						    
									try {
										if (isDraft) {
											
								    	ContentResolver cr = getContentResolver();
									       
									    	  Uri url = Uri.parse("content://sms/");

									            ContentValues mEditValues = new ContentValues();

									            String rawText = ArabicReshape.unReshape(""
														+ body.getText());
									            
									            mEditValues.put("body", rawText);
									            mEditValues.put("address", TO);

									            cr.update(url, mEditValues, "_id=?", new String[] { DraftMSGId });
												Toast.makeText(this,
														"Message is saved", Toast.LENGTH_SHORT).show();
												draftchanged = false; 
											} else {
												ContentValues values = new ContentValues();

												values.put("address", TO);
												String rawText = ArabicReshape.unReshape(""
														+ body.getText());

												values.put("body", rawText);

												Uri U = getContentResolver().insert(
														Uri.parse("content://sms/draft"), values);
												Cursor c = getContentResolver().query(U, null, null,
														null, null);
												if (c.moveToFirst()) {
													long messageId = c.getLong(0);
													
													DraftMSGId = "" + messageId;
													
													isDraft = true;
												}
												c.close();
												
												Toast.makeText(this,
														"Message is saved", Toast.LENGTH_SHORT).show();
												draftchanged = false;
											}

										} catch (Exception e) {
									}
									
									}
					}catch(Exception xx){}
			}
			// E.g. a sent message and a saved draft give 10 + 1 = 11; an outbox failure plus a
			// draft gives 101.
			int res = 0;
			if(didsent) {res +=10;}
			if(diddraft) {res ++;}
			if(didoutbox) {res +=100;}
			setResult(res);
			sms_edit_5.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean isDefaultfont;
		String currentFont;
		int which_font;
		
		// Font settings go to FontRead on SDK 4 and later; the body and keys then take
		// ArabicSmsViewer.tf.
		isDefaultfont = settings.getBoolean("Mirsal_DefaultFont", true);
		currentFont = settings.getString("Mirsal_CurrentFont", "");
		which_font = Integer.valueOf(settings.getString("Mirsal_WhichFont_Str", "0"));
		
    	if(Integer.parseInt(Build.VERSION.SDK) >= 4)    {
    		FontRead fr = new FontRead();
    		fr.readFont(this, isDefaultfont, currentFont, which_font);
    	}
    	
		body.setTypeface(ArabicSmsViewer.tf);
		for (int j = 0; j < 30; j++) {
			CharButtons[j].setTypeface(ArabicSmsViewer.tf);
			
		}
		
		// Settings are reread so changes from the Settings screen apply on return; the shift_on
		// layout choices are read only in onCreate.
		vib = settings.getBoolean("Mirsal_Vib", true);
		show = settings.getBoolean("Mirsal_Show", false);
		size = Integer.parseInt(settings.getString("Mirsal_Size_Str", "1"));
		ConfSMS = settings.getBoolean("Mirsal_ConfSMS", true);
		body.setTextSize(dSize + (size - 1) * 5);
		vibbox.setChecked(vib);
		showBtnsKeyboard.setChecked(show);

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, Settings, 0, "Settings").setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, ShowKeb, 0, "Show Keyboard");
		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case Settings:

			final Intent i = new Intent(this, PreferencesFromXml.class);
			startActivity(i);

			return true;

		case ShowKeb:
			// Mode 3 keeps the keyboard hidden, even from the menu.
			if (what != 3) {
				showBtnsKeyboard.setChecked(true);
				showBtnsKeyboard.setVisibility(View.VISIBLE);
			}
			return true;

		}
		return super.onMenuItemSelected(featureId, item);
	}


	/**
	 * Returns the text between the first '<' and the first '>', e.g. "Ann<0501>" gives "0501".
	 * Text without '<', with '<' at index 0, or whose first '>' does not come after it is returned
	 * unchanged, so "<0501>" stays as is.
	 */
	String extractNumber(String S)
	{
		int start = S.indexOf('<');
		if(start>0 && start<S.length()){
			int end = S.indexOf('>');
			if(end>start)return S.substring(start+1,end);
		}
		//if not contains <...> then
		return S;
	}
	
	
	
	/**
	 * 0 until the spinner's automatic first selection has been consumed.
	 */
	int FirstTime = 0;
	/**
	 * Shared progress dialog: the contacts wait, SMSsender1 and the 3300 handler each replace or
	 * dismiss it.
	 */
	ProgressDialog mypd = null;
	int tt=0;
	
	/**
	 * Blocks the calling thread until ArabicSmsViewer.GThread ends; called from
	 * readContactsThread's thread, not the UI thread.
	 */
	public void readContacts(){
		try {
			ArabicSmsViewer.GThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();

		}
		
	}
	/**
	 * Waits on a background thread, then posts 1234 so the adapters are set and the dialog closed
	 * on the UI thread.
	 */
	void readContactsThread(){
		
		Thread GThread = new Thread() {
			public void run() {
				readContacts();
				Message message = new Message();
				message.what = 1234;
				myGUIUpdateHandler.sendMessage(message);
			}
		};
		GThread.start();

		
	}
	/**
	 * Created on the UI thread, so its messages run there: 1234 after contacts load, 3300 after
	 * each recipient finishes. On 3300, if dialog recipients remain (howmany > howmanynow) a
	 * dialog names the next one, frlist.get(howmanynow); otherwise a reply screen (mode 1)
	 * finishes through donedone.
	 */
	Handler myGUIUpdateHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1234:
	        	numberList.setAdapter(ArabicSmsViewer.contactSpinnerAdapter);
	   			mEditTo.setAdapter(ArabicSmsViewer.contactDropDownAdapter);
	   			mypd.dismiss();
	   			
	        	break;
	        case 3300:
	        	Log.v("Now ",""+"Firend "+howmanynow);
	        	if (mypd != null) mypd.dismiss();
	        	if(howmany>howmanynow && !fromauto)
	        		mypd = ProgressDialog.show(sms_edit_5.this, "Please wait...","Now Sending message to "+frlist.get(howmanynow), true);
	        	else if(what==1)
	        	    donedone();
	        	
	        	break; 
	        }
	        super.handleMessage(msg);
	    }
	};
/**
 * Finishes with 10, the sent code that onActivityResult reads.
 */
void donedone(){
	
	setResult(10);
	sms_edit_5.this.finish();

}
	
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Smaller minimum body height outside portrait.
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
	    {
	        body.setMinHeight(90);
	    } else{
	        body.setMinHeight(20);
	    }
	}

    /**
     * Runs on a sending thread while it holds sm and one fm permit. An empty body is sent as one
     * space; the text is unshaped, split by divideMessage and sent with one SMS_SENT PendingIntent
     * per part. totalsms, totalsent and sms_error are reset first so onRcv counts only this
     * message's parts; after the hand-off a reopened draft row is deleted and isDraft cleared.
     */
    synchronized void sendSms(String to){
		TO = extractNumber(to);
		if(TO.compareTo("NONE")!=0){
			SmsManager smsManager = SmsManager.getDefault();
			
			Log.v("ss","No ="+TO+"   body="+body.getText());
			
			String S = "" + body.getText();
			
			if(S.length()==0)
				S=" ";
			rawText = ArabicReshape.unReshape(S);
			Log.v("sRRRR","No ="+TO+"   body="+S);
			
			try{
				ArrayList<String> messages = smsManager.divideMessage(rawText);
				ArrayList<PendingIntent> listOfIntents = new ArrayList<PendingIntent>();
				Intent sentIntent = new Intent("SMS_SENT");
				int i;
				
				totalsms = messages.size();
			    totalsent =0;
			    sms_error= false;
				
			    for(i=0;i<messages.size();i++){
						// getBroadcast with the same request code and intent returns the same
						// PendingIntent each time, so part results cannot be told apart and onRcv
						// only counts them.
						PendingIntent pi = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
						listOfIntents.add(pi);
			    }
					
				smsManager.sendMultipartTextMessage(TO, null, messages, listOfIntents, null);
				Log.v("ffff","No ="+TO+"   body="+body.getText());
				draftchanged = false;
				if(isDraft==true){
        			diddraft = true;
	        		getContentResolver().delete(Uri.parse("content://sms/"), "_id=?", new String[] { DraftMSGId });
	        		isDraft=false;
	        		draftchanged = false;
				}
			
			}catch (Exception e) {
				Log.v("ll", "" + e.getMessage());
				fm.release(); // no answer comes: let the sending thread go on
			}
		}
    }
    
 /**
  * Counts one part result per call. The message is written to sent only when every part returned
  * OK; the first failure stores one outbox row and sets didoutbox, later failures only count. E.g.
  * 3 parts answering OK, NO_SERVICE, OK: totalsent reaches 3, sms_error is true, one outbox row,
  * no sent row, fm released.
  */
 void onRcv(int co){
	 Log.v("CODE", "totalSMS= "+totalsms+"  totalsent="+totalsent+" CODE= "+co);
	 if(totalsent >= totalsms) return; // no send of this screen waits for an answer
	 switch (co)    {    
     case Activity.RESULT_OK:    
        
        totalsent++;
  // Last part OK with no earlier failure.
  if(totalsent==totalsms && !sms_error){
   	  Log.v("Sent number", "totalSMS= "+totalsms+"  totalsent="+totalsent);
   	  didsent=true;
   	  
     Toast.makeText(getBaseContext(), "Message is sent", Toast.LENGTH_SHORT).show();

           ContentValues values = new ContentValues();
           values.put("address", TO);
           values.put("body", rawText);
			getContentResolver().insert(
					Uri.parse("content://sms/sent"),
					values);
     
  }
             
     
  break;    
     case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
      if (!sms_error) {
     	sms_error = true;
     	didoutbox = true;
   	Toast toast = Toast.makeText(getBaseContext(),
			"Sending message Failed, Message stored in the outbox",
			Toast.LENGTH_SHORT);
		toast.show();
		
		ContentValues values = new ContentValues();
		values.put("address", TO);
		values.put("body", rawText);
		getContentResolver().insert(
				Uri.parse("content://sms/outbox"),
				values);
 	    totalsent++;
     }else totalsent++;
  break;    
     case SmsManager.RESULT_ERROR_NO_SERVICE:
      if (!sms_error) {
     	sms_error = true;
     	didoutbox = true;
         Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();    
         
			ContentValues values = new ContentValues();
			values.put("address", TO);
			values.put("body", rawText);
			getContentResolver().insert(
					Uri.parse("content://sms/outbox"),
					values);
	        totalsent++;
      } else totalsent++;
  break;    
     case SmsManager.RESULT_ERROR_NULL_PDU: 
      if (!sms_error) {
     	sms_error = true;
     	didoutbox = true;
         Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();    
         
			ContentValues values = new ContentValues();
			values.put("address", TO);
			values.put("body", rawText);
			getContentResolver().insert(
					Uri.parse("content://sms/outbox"),
					values);
	        totalsent++;
      }else totalsent++;
  break; 
     case SmsManager.RESULT_ERROR_RADIO_OFF: 
      if (!sms_error) {
     	sms_error = true;
     	didoutbox = true;
         Toast.makeText(getBaseContext(), "Radio off. Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();    
         
			ContentValues values = new ContentValues();
			values.put("address", TO);
			values.put("body", rawText);
			getContentResolver().insert(
					Uri.parse("content://sms/outbox"),
					values);
	        totalsent++;
      }else totalsent++;
  break; 
     // The recursive call does its own counting and release check, so this call returns without
     // repeating them.
     default: 
		Log.v("NONE RCV", "this is the "+co); 
		onRcv(SmsManager.RESULT_ERROR_GENERIC_FAILURE); // any other answer is a failure too
  return;    
}
// all parts reported: let the sending thread go on
if(totalsent == totalsms){
		fm.release();
		Log.v("LOCK Inside",""+TO+" FM LOCK is released");
	}


 } 
    /**
     * True while this screen has a provider draft row (DraftMSGId); selects update over insert and
     * makes sendSms delete the row.
     */
    boolean isDraft = false;
    int posraw=0;
    BroadcastReceiver sentReceiver;

	@Override
	protected void onDestroy() {
		unregisterReceiver(sentReceiver);
		super.onDestroy();
	}

    /**
     * Shows utl.calculateLeft's result for the current body text; called after each body change.
     */
    void setLetterLeft(){
    	String st = ""+body.getText();
    	letterLeft.setText(utl.calculateLeft(st));
    	
    }

	/**
	 * Thread for the second and later dialog recipients: it starts at construction and takes sm
	 * inside run, so it waits behind the recipient being sent.
	 */
	class SMSsender implements Runnable {
	
		Thread runner;
		
		String Num;
		public SMSsender() {}
		public SMSsender(String Number) throws InterruptedException {
			runner = new Thread(this, Number); // (1) Create a new thread.
			Num = Number;
			runner.start(); // (2) Start the thread.
		}
	
		/**
		 * After sendSms the second fm.acquire waits for onRcv to give back the permit taken above,
		 * that is until every part of this message has reported; only then is the recipient
		 * counted, the handler told and sm released for the next thread.
		 */
		public void run() {
			Log.v("LOCK",""+Num+" Trying to Aquire SM lock");
			try {
				sm.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.v("LOCK",""+Num+" SM LOCK is quired");
			
			Log.v("LOCK",""+Num+" Trying to Aquire FM lock");
			try {
				fm.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.v("LOCK",""+Num+" FM LOCK is quired");
			
			sendSms(Num);
					
    	    Message message = new Message();
            message.what = 3300;
        	Log.v("LOCK After",""+Num+" Trying to Aquire FM lock");
			try {
				fm.acquire();
			} catch (InterruptedException e) {}
			Log.v("LOCK After",""+Num+" FM LOCK is quired");
			
        	howmanynow++;
            myGUIUpdateHandler.sendMessage(message);

			sm.release();
			Log.v("LOCK After",""+Num+" SM LOCK is released");

			fm.release();
			Log.v("LOCK After",""+Num+" FM LOCK is released");
		}
	}

	/**
	 * Sender for the single or first recipient; its constructor runs on the UI thread and shows
	 * the progress dialog when ConfSMS is on before the thread starts.
	 */
	class SMSsender1 implements Runnable {
		
		Thread runner;
		boolean waiting;
		
		String Num;
		public SMSsender1() {}
		public SMSsender1(String Number) throws InterruptedException {
			runner = new Thread(this, Number); // (1) Create a new thread.
			Num = Number;
			if(ConfSMS){
			Log.v("Progress",""+Num+" Progress");
			mypd = ProgressDialog.show(sms_edit_5.this, "Please wait...","Sending message to " + Number, true);
			}
			
			Log.v("LOCK11",""+Num+" Trying to Aquire SM lock");
				waiting = !sm.tryAcquire(); // an earlier send holds it: the sending thread waits, not the screen
			Log.v("LOCK11",""+Num+" SM LOCK is quired");
			
			runner.start(); // (2) Start the thread.
		}
	
		/**
		 * Same fm handshake as SMSsender.run: take the permit, send, then block until onRcv
		 * returns it.
		 */
		public void run() {
			if (waiting)
				try {
					sm.acquire();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			Log.v("LOCK",""+Num+" Trying to Aquire FM lock");
			try {
				fm.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.v("LOCK",""+Num+" FM LOCK is quired");
			
			sendSms(Num);
					
    	    Message message = new Message();
            message.what = 3300;
        	Log.v("LOCK After",""+Num+" Trying to Aquire FM lock");
			try {
				fm.acquire();
			} catch (InterruptedException e) {}
			Log.v("LOCK After",""+Num+" FM LOCK is quired");
			
        	howmanynow++;
            myGUIUpdateHandler.sendMessage(message);

			sm.release();
			Log.v("LOCK After",""+Num+" SM LOCK is released");

			fm.release();
			Log.v("LOCK After",""+Num+" FM LOCK is released");
		}
	}
	
}
