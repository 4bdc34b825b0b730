/*
 * Runs one screen for writing, editing and viewing SMS text, with the mode picked by the integer
 * extra "what". Mode 1 writes to a fixed number. Modes 2, 4 and 6 take the recipient from a
 * contact spinner or a typed address; 2 and 6 also preload a body, and 6 reopens a stored draft
 * row. Mode 3 shows a received message with reply and forward buttons, which restart this same
 * class in modes 1 and 2. Text enters the body through a twelve-key on-screen pad with multi-tap
 * timing, per-key character dialogs and four cycling layouts, and every edit goes through
 * ArabicReshape, so the field holds shaped glyphs while send, sendVia and the draft save convert
 * back with unReshape. The flags didsent, diddraft and didoutbox are packed into the result code
 * as 10, 1 and 100 when the screen closes, and onActivityResult unpacks a child screen's code the
 * same way.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.provider.Contacts;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arab.lib.ArabicCheck;
import com.arab.lib.ArabicReshape;

import java.sql.Date;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Implements TextWatcher for the address field mEditTo only; the body field gets its own anonymous
 * watcher at the end of onCreate.
 */
public class sms_edit_mini extends Activity implements TextWatcher {
	/**
	 * Options menu item ids. Menu.FIRST is 1, so the three ids are 1, 2 and 3, all distinct, and
	 * onMenuItemSelected matches on them.
	 */
	private static final int Settings = Menu.FIRST;
	private static final int SEND=2;
	private static final int SENDVIA=3;
	TextView letterLeft;
       
        /**
         * Recipient used by send, sendVia and the draft save. It is set directly in modes 1 and 6,
         * re-derived by the address watcher, and set to "NONE" on the spinner's first callback in
         * modes 2 and 4; null or "NONE" makes send and sendVia return without doing anything.
         */
        String TO;
        EditText dateE;
        /**
         * Current keypad layout, 0 to 3, advanced by switchthem: 0 Arabic, 1 lowercase Latin, 2
         * uppercase Latin, 3 digits.
         */
        int switchface=0;
        TextView dateV;
        EditText body;
        /**
         * Scratch slots filled while a character dialog is wired up; the largest dialog uses all
         * 30. The click listeners read the clicked view, not these slots, so a later dialog
         * overwriting them leaves earlier dialogs working.
         */
        TextView [] TV= new TextView[30];
        TextView finalNumber;
        /**
         * textsize and textloc hold the body length and the start index of the change, captured by
         * the body watcher's beforeTextChanged. afterTextChanged compares them with the new length
         * to detect a one-character insertion.
         */
        int textsize=0;
        int textloc=0;

    			/**
    			 * Supplies address suggestions to mEditTo.
    			 */
    			private ContactAddressAdapter mAdapter;

        
    			private AutoCompleteTextView mEditTo;

        /**
         * Time of the previous keypad tap in milliseconds; vl subtracts it from the current time
         * to choose between cycling the same key and starting a new character.
         */
        long currentTime;
        /**
         * View id of the previously tapped multi-tap key, 0 before any tap.
         */
        int pastB=0;

        View btns_layout;
		/**
		 * Offset into the tapped key's string. It is reset to 0 on a new key or after a pause over
		 * 650 ms and incremented on each quick repeat, with getCharForKeypad wrapping it.
		 */
		int  curKey=0;
        /**
         * Mode from the "what" extra; stays 0 when the intent carries no extras, and then none of
         * the mode branches run.
         */
        int what;
        Vibrator vibrator;
        SharedPreferences settings;
        /**
         * Copies of preferences, read in onCreate and onResume and re-read on result code 22.
         * ConfSMS shows a progress dialog while sending, vib buzzes 40 ms per key tap, size scales
         * the body text, and show sets keypad visibility on result 22.
         */
        Boolean ConfSMS;
        Boolean vib;
        int size;
        Boolean show;
        Button shift;
        View.OnClickListener vl;
        TextView tmp;
        /**
         * Progress dialog shown while the contact list loads on the worker thread;
         * myGUIUpdateHandler dismisses it.
         */
        ProgressDialog mypd=null;
        /**
         * Shown during send only when ConfSMS is true; the receiver and the catch block dismiss it
         * under the same condition.
         */
        ProgressDialog myProgressDialog;
        /**
         * Body text size taken once in onCreate before any scaling, so every later rescale starts
         * from the layout's own size instead of compounding.
         */
        float dSize;
        /**
         * Created while the activity is constructed on the UI thread, so messages that
         * readContactsThread's worker posts here are handled on the UI thread, where views may be
         * touched.
         */
        Handler myGUIUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                     switch (msg.what) {  
                     // 1234 is the worker's completion signal: attach the now-filled shared
                     // contact adapter to the spinner and close the loading dialog.
                     case 1234: 
                 		numberList.setAdapter(ArabicSmsViewer.contactSpinnerAdapter);
                 		  mypd.dismiss();
		                   break;
                     default: break;  
                  }  
                  super.handleMessage(msg);
            }
       };      

    	/**
    	 * 0 until the spinner has delivered its first selection; that first callback is not copied
    	 * into mEditTo.
    	 */
    	int FirstTime=0;

    	/**
    	 * Provider _id of the draft row being edited, taken from the "id" extra in mode 6 or from
    	 * the row inserted by the first autosave; isDraft says whether it holds a row.
    	 */
    	String DraftMSGId="";
       	boolean isDraft=false;	

   /**
    * Sender number, name and body of the message shown in mode 3, handed to openNew for a reply
    * and openNewF for a forward.
    */
   String pFrom;
    String pName;
    String pBody;
    /**
     * Contact spinner, hidden in modes 1 and 3 and opened through the sel_spin button.
     */
    Spinner numberList;
	int posraw=0;
	final static String[] allChars={
			"ض", "ص", "ق", "ف", "غ", "ع", "ه", "خ", "ح", "ج", "ش", "س", "ي","ب","ل","ا", "ت","ن", "م","ك","ظ", "ط","ذ","د","ز","ر","و","ة","ث","ـ"};

    final String dialogTitle = "--        Choose          --";
    /**
     * Each layout array has 12 entries indexed like CharButtons: 0 is the top-left key, 1 to 8 the
     * letter keys, 10 the bottom middle key. Entries 9 and 11 are put into the keypad map too, but
     * those two buttons have their own listeners, which never read it.
     */
    final static String[] keypadStringsE={".؟ـ!",
		"ABC",
		"DEF",
		"GHI",
		"JKL",
		"MNO",
		"PQRS",
		"TUV",
		"WXYZ",
		"*+"," \n","@#"};

    /**
     * Arabic layout, active at start; multi-tap order within a key follows the string, so a third
     * quick tap on a key gives its third character.
     */
    final static String[] keypadStringsA={".؟ـ!",
		"بتةث",
		"اأآإءىؤئ",
		"سشصض",
		"دذرز",
		"جحخ",
		"نهوي",
		"فقكلم",
		"طظعغ",
		"*+"," \n","@#"};

    /**
     * Digit layout: each key holds one character, so taps within 650 ms replace the digit with
     * itself rather than adding another.
     */
    final static String[] keypadStringsN={ "1",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9",
		"*+","0","@#"};


    /**
     * Lowercase Latin layout, selected by switchs.
     */
    final static String[] keypadStringsS={".؟ـ!",
		"abc",
		"def",
		"ghi",
		"jkl",
		"mno",
		"pqrs",
		"tuv",
		"wxyz",
		"*+"," \n","@#"};
    
	/**
	 * Layout in force; every switch method replaces it and rebuilds keypad from it.
	 */
	String [] keypadStrings;
	/**
	 * Button id to the current layout's key string, rebuilt on every layout switch.
	 */
	HashMap<Integer,String> keypad;
	/**
	 * Button id to key index 0 to 11, fixed for the life of the activity and used as the dialog id
	 * for showDialog.
	 */
	HashMap<Integer,Integer> keypadnumber;
    /**
     * Set from the extra body in modes 2 and 6, and refreshed by the body watcher on edits not
     * flagged as keypad input.
     */
    String rawText;
	Button sel_spin;
    final static String[] allCharsWithShift={
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"9",
			"0",
			"!",
			"@",
			"$",
			"چ",
			"ژ",
			"گ",
			"پ",
			"&",
			"*","'",
			".","أ","إ","آ","ء","ى","ؤ","ئ","؟","?"};
    
    /**
     * The 12 keypad buttons row by row, kp11 to kp43.
     */
    ImageButton [] CharButtons;
 

    /**
     * Builds the screen, loads preferences, configures the views for the requested mode and wires
     * the keypad. The body watcher is attached last, so the setText calls the mode branches make
     * on the body do not run it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.sms_mini);
        
        numberList=(Spinner)findViewById(R.id.number_list);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	mEditTo=(AutoCompleteTextView)findViewById(R.id.number);
               body=(EditText)findViewById(R.id.body);
      	    dateV=(TextView)findViewById(R.id.DateV1);
        dateE=(EditText)findViewById(R.id.DateE1);
        tmp=(TextView)findViewById(R.id.chnum);
        letterLeft=(TextView)findViewById(R.id.letter_left);
        // Shared typeface from ArabicSmsViewer; onResume sets it again after calling FontRead.
        body.setTypeface(ArabicSmsViewer.tf);
        body.setGravity(Gravity.RIGHT);
	    rawText="";
	    // Arabic layout to match switchfaces's start value of 0.
	    keypadStrings=keypadStringsA;

	    // With focus turned off, the keypad handlers below edit the body's text and cursor
	    // directly.
	    body.setFocusable(false);
              setLetterLeft();
              sel_spin = (Button) findViewById(R.id.sel_spin);        
              finalNumber = (TextView) findViewById(R.id.FinalNumber);


        mAdapter = new ContactAddressAdapter(this);
        mEditTo.setAdapter(mAdapter);
        // The activity itself watches the address field, so each change recomputes finalNumber and
        // TO in afterTextChanged below.
        mEditTo.addTextChangedListener(this);
	    
          dSize=body.getTextSize();
	    	settings =  PreferenceManager.getDefaultSharedPreferences(this);
	    	vib=settings.getBoolean("Mirsal_Vib", true);
	    	show=settings.getBoolean("Mirsal_Show", false);
	    	size= Integer.parseInt(settings.getString("Mirsal_Size_Str", "1"));
	    	ConfSMS=settings.getBoolean("Mirsal_ConfSMS", true);
	 	   body.setMinHeight(90);
 	   btns_layout=(View)findViewById(R.id.btns_keyboard_layout);
 	   btns_layout.setVisibility(View.VISIBLE);
 	   // Each size step above "1" adds 5 to the layout size; for example "3" gives dSize+10.
 	   body.setTextSize(dSize+5*(size-1));
	    
	 
 	   
        // Tapping sel_spin opens the spinner's choice list.
        sel_spin.setOnClickListener(new View.OnClickListener()    {  public void onClick(View v)    {
        	numberList.performClick();
        }    });
    	Bundle extras = getIntent().getExtras();
        tmp.requestFocus(); 
    	// Without extras no mode branch runs, leaving the recipient controls as the layout defines
    	// them.
    	if(extras !=null)
		{
			what=extras.getInt("what");
			if(what!=3)
			{
			   btns_layout.setVisibility(View.VISIBLE);

			}
			int cond=what;
			switch(what)
			{
			
			// Mode 1: the recipient comes from the extras, so the spinner, address box and spinner
			// button are hidden and TO is set directly.
			case 1:
			{

				String got_number=extras.getString("number");
				String got_name=extras.getString("name");
		    	    finalNumber.setText(got_number+" : "+got_name);
		    	    tmp.setText("To:");
		    	    TO=got_number;
		    	    	  numberList.setVisibility(View.GONE);
		    	    mEditTo.setVisibility(View.GONE);
		    	    	  sel_spin.setVisibility(View.GONE);
		    	    	  body.requestFocus();
				break;
			}
			case 2:
				case 4:
				// Modes 2, 4 and 6 let the user choose the recipient. The contact list is loaded
				// once and shared through ArabicSmsViewer's static fields.
				case 6:// edit

					// On the first load, show a progress dialog and read contacts on a worker, and
					// myGUIUpdateHandler attaches the adapter when it finishes; later screens find
					// CursorRead set and attach the adapter at once.
					if(!ArabicSmsViewer.CursorRead)
		         {
					    mypd= mypd.show(this, "Loading contacts", "Please wait...", false);
				      readContactsThread();
		         }
		         else
		         {
		        	numberList.setAdapter(ArabicSmsViewer.contactSpinnerAdapter);
			      
		         }     
                        
                      finalNumber.setInputType(InputType.TYPE_NULL);
                       OnItemSelectedListener l =new OnItemSelectedListener()
                       {
				public void onItemSelected(AdapterView parent, View v, int position, 
							   long id) {
                        	   
				    // Keeps the shared cursor on the selected row.
				    ArabicSmsViewer.managedCursor.moveToPosition(position);
                                    if( FirstTime == 0)
					 {
                                                  // The first callback only sets the "NONE" sentinel
                                                  // in modes 2 and 4, so send refuses until a
                                                  // recipient is picked or typed; mode 6 keeps the
                                                  // draft's number.
                                                  if(cond<6) 
				               {
                                    		     TO="NONE";
						     
					            }
						FirstTime=1;
					 }
                                    else
                                    {
                                    	// Later picks copy the "name<number>" entry into mEditTo,
                                    	// whose watcher then extracts the number into finalNumber
                                    	// and TO.
                                    	mEditTo.setText(ArabicSmsViewer.contactSpinnerAdapter.getItem(position));

                                    	draftchanged=true;
                                             }
                                      
                                      
                            } 
			    public void onNothingSelected(AdapterView parent) {
                                       
			    }

                       };

                    numberList.setOnItemSelectedListener(l);
                    
			
                		body.requestFocus();

				// Mode 2, which openNewF uses to forward, preloads the body shaped for display
				// while rawText keeps the unshaped source.
				if(what ==2 )
				{

				String got_body=extras.getString("body");
	     	    body.setText(ArabicReshape.reshape(got_body));
                    		setLetterLeft();

                    		rawText=got_body;
				}
				else if(what == 6)
				{
					
				// Mode 6 reopens a stored draft: the body, the recipient in the same name<number>
				// form the spinner uses, and the row id that a later save updates or a send
				// deletes.
				String got_body=extras.getString("body");
				body.setText(ArabicReshape.reshape(got_body));
					rawText=got_body;
			    String got_number=extras.getString("number");
			    String  name=extras.getString("name");
				mEditTo.setText(name+"<"+got_number+">");
			    isDraft=true;
			    DraftMSGId=extras.getString("id");
			    TO=got_number;
                    setLetterLeft();

				}



				break;
			// Mode 3 shows a received message: the date fields and the reply/forward row appear,
			// while the remaining-letter counter and recipient controls are hidden.
			case 3:
			{

			    dateV.setVisibility(View.VISIBLE);
			    dateE.setVisibility(View.VISIBLE);
			    tmp.setText("From:");

  	        View rpfw=findViewById(R.id.rf_l);
		    rpfw.setVisibility(View.VISIBLE);
                    letterLeft.setVisibility(View.GONE);

	   // Reply opens a new screen in mode 1 addressed to the sender; forward opens mode 2 carrying
	   // the body.
	   Button RP = (Button) findViewById(R.id.rep_b);        
	           RP.setOnClickListener(new View.OnClickListener()
	                   {  public void onClick(View v)    {
	                    openNew();    
	                   } 
	           });  
	            Button FR = (Button) findViewById(R.id.for_b);        
	           FR.setOnClickListener(new View.OnClickListener()
	                   {  public void onClick(View v)    {
	                    openNewF();    
	                   } 
	           });  
	           
	           
	         
	           finalNumber.setInputType(InputType.TYPE_NULL);
	           String got_number=extras.getString("number");
			   pFrom=got_number;
			    String  got_name=extras.getString("name");
		         pName=got_name;
		       String   date=extras.getString("date");
			        
			     String got_body=extras.getString("body");
				   pBody=got_body;
				     settings = PreferenceManager.getDefaultSharedPreferences(this);
				    	// With Mirsal_Rend on, the shaped text is split into bidirectional runs,
				    	// with right-to-left as the default paragraph direction, and each run goes
				    	// on its own line ending in a newline. For example, Arabic text with one
				    	// Latin word in the middle yields three lines.
				    	boolean re=settings.getBoolean("Mirsal_Rend",true) ;
				    	if(re)
				    	{
				    		 String MSG=ArabicReshape.reshape(got_body);

      	      Bidi BD=new Bidi(MSG,Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
      	      int h=BD.getRunCount();
      	    	String TMP=MSG;
      	      String fin="";
      	      for(int N=0;N<h;N++)
      	      {
      	    	  int s=BD.getRunStart(N);
      	    	  int e=BD.getRunLimit(N);
      	    	  String Z= TMP.substring(s, e);
      	    	  fin+=Z+"\n";
      	    		  
      	      }
    	     	    body.setText(fin);
				    	}
	      	      
				    	else
				    	{
				    		body.setText(ArabicReshape.reshape(got_body));		

				    	}
					   finalNumber.setText(got_number+" : "+got_name);
	        	  dateE.setText(date);
	    	       
	    	    	  numberList.setVisibility(View.GONE);
	    	    mEditTo.setVisibility(View.GONE);
	    	    	  sel_spin.setVisibility(View.GONE);
	         

	        
				break;
			}

			}
		}

        // Stored row by row, so index i lines up with entry i of every layout array.
        CharButtons=new ImageButton[12];
        CharButtons[0]=(ImageButton)findViewById(R.id.kp11);
        CharButtons[1]=(ImageButton)findViewById(R.id.kp12);
        CharButtons[2]=(ImageButton)findViewById(R.id.kp13);
        CharButtons[3]=(ImageButton)findViewById(R.id.kp21);
        CharButtons[4]=(ImageButton)findViewById(R.id.kp22);
        CharButtons[5]=(ImageButton)findViewById(R.id.kp23);
        CharButtons[6]=(ImageButton)findViewById(R.id.kp31);
        CharButtons[7]=(ImageButton)findViewById(R.id.kp32);
        CharButtons[8]=(ImageButton)findViewById(R.id.kp33);
        CharButtons[9]=(ImageButton)findViewById(R.id.kp41);
        CharButtons[10]=(ImageButton)findViewById(R.id.kp42);
        CharButtons[11]=(ImageButton)findViewById(R.id.kp43);
          keypad=new HashMap<Integer, String>();
          keypadnumber=new  HashMap<Integer,Integer> ();
          // Both maps are keyed by view id, so a shared listener can recover its key from the
          // clicked view alone.
          for(int iii=0;iii<12;iii++)
          {
        	  keypad.put(CharButtons[iii].getId(),keypadStrings[iii]);
        	  keypadnumber.put(CharButtons[iii].getId(),iii);

          }
              body.setTypeface(ArabicSmsViewer.tf);

         // Multi-tap handler shared by keys 1 to 8 and key 10, and by key 0 in the digit layout.
         // The same key pressed again within 650 ms advances curKey and replaces the character
         // just inserted; otherwise a new character from offset 0 goes in at the cursor. Example
         // on "ABC": three quick taps give A, then B over A, then C over B, and a tap after a
         // pause over 650 ms adds a new A.
         vl=new  View.OnClickListener() {  
	                      public void onClick(View v) 
	                      {  //click on number button
	                    	  ImageButton b=(ImageButton)v;
	                    		String S=keypad.get(b.getId());
	   	                    	 long oldTime=currentTime;
	                		     currentTime=System.currentTimeMillis();
	                		     long diffTime=currentTime-oldTime;
	                    		// Marks the coming setText calls as keypad input; the body watcher
	                    		// then only counts flag down instead of treating the change as
	                    		// typed text.
	                    		flag=1;  
	                    		if(vib)
    	                        	vibrator.vibrate(40);
        	         String Str=body.getText()+"";
             		String s="";
             		char c;	int pos=body.getSelectionStart();

             		// Only a repeat of the same button can cycle; a different key always starts a
             		// new character, however quickly it follows.
             		if(pastB==b.getId())
             		{
             			if(diffTime>650)
             			{

        		int k=0;
        		curKey=k;
        		
        		 c=getCharForKeypad(S,curKey);
             		ArabicCheck m =ArabicReshape.InsertLetterAt(Str,pos,c);
          			body.setText(m.getConnectedArabic());
           	 		body.setSelection(m.getCursorIndex());
           	 		draftchanged=true;

             			}
             			else
             			{
             				// curKey is not bounded here, because getCharForKeypad wraps it with a
             				// modulo.
             				curKey++;

             				c=getCharForKeypad(S,curKey);

             				// remove the old
             				ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);

        	       			body.setText(m.getConnectedArabic());
        	   	  	 		body.setSelection(m.getCursorIndex());

        	   	  	 		// The cursor is read again after the backspace so that the insert
        	   	  	 		// lands where the removal left it.
        	   	  	 		pos=body.getSelectionStart();

             				m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
          			body.setText(m.getConnectedArabic());
           	 		body.setSelection(m.getCursorIndex());
           	 		 s=body.getText()+"";
           	 		draftchanged=true;

             			}
             		}
             		else
             		{

        		int k=0;
        		curKey=k;
        		
        		 c=getCharForKeypad(S,curKey);
             		ArabicCheck m =ArabicReshape.InsertLetterAt(Str,pos,c);
          			body.setText(m.getConnectedArabic());
           	 		body.setSelection(m.getCursorIndex());
           	 		draftchanged=true;

             		}
             		
             		// Remembered for the next tap's repeat test.
             		pastB=b.getId();
                                                             
                       } 			    
        };

        
        // Keys 1 to 8 and key 10 use multi-tap; keys 0, 9 and 11 get their own listeners below.
        for(int j=1;j<9;j++)       
        	 CharButtons[j].setOnClickListener(vl);
        	
        

        CharButtons[10].setOnClickListener(vl);
        // Key 11 is backspace: the character before the cursor is removed through BackSpaceAt, and
        // its result text and cursor index are applied.
        CharButtons[11].setOnClickListener( new View.OnClickListener() {  
            public void onClick(View v) {  //click on number button
                    flag=1;
              	        if(vib)
      	                	vibrator.vibrate(40);
              	String Str=body.getText()+"";
        		int pos=body.getSelectionStart();
	     		ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
  			body.setText(m.getConnectedArabic());
   	        	body.setSelection(m.getCursorIndex());
    	        draftchanged=true;

            }  
          });  

	        // Key 0 opens the character dialog with id 0, built from layout key1pad; switchN and
	        // switchA swap this listener.
	        CharButtons[0].setOnClickListener(new   View.OnClickListener() {  
	            public void onClick(View v) {  //click on number button
	          	  ImageButton b=(ImageButton)v;
	          		int k=keypadnumber.get(b.getId());
	          		showDialog(k);
	             }  
	           });  

	        // Key 9 cycles the keypad layout.
	        CharButtons[9].setOnClickListener(new   View.OnClickListener() {  
	            public void onClick(View v) {  //click on number button
	            	switchthem();
	             }  
	           });  

	        // A long press on keys 1 to 8 opens the character dialog with id k, built in
	        // onCreateDialog from layout key(k+1)pad; returning false leaves the event unconsumed.
	        OnLongClickListener lp=
		  		 new OnLongClickListener() 
		  		 {
	    	        public boolean onLongClick(View v) 
	    	        { 
	    	        
	           		   ImageButton b=(ImageButton)v;
	                    	int k=keypadnumber.get(b.getId());
	                   	showDialog(k);

	    	        	 return false;
	 			    }  
		 	      };
	 	   	
	        for(int ll=1;ll<9;ll++)       
		         CharButtons[ll].setOnLongClickListener(lp);
		
	   	     
                   
                // Body watcher. Keypad and dialog handlers set flag before editing, so for their
                // changes this watcher only decrements it; any other edit refreshes rawText and,
                // on the U20ii model, runs the Latin-to-Arabic mapping. The counter is refreshed
                // in both cases.
                body.addTextChangedListener(new TextWatcher()
                {
                        public void afterTextChanged (Editable s)
                        {
                        	draftchanged=true;

                                  if(flag==0)
                                {
                                   body.getSelectionStart();
		                          rawText=body.getText()+"";
	              			// on this model, typed Latin letters are mapped to Arabic ones
	              			if(Build.MODEL.compareTo("U20ii")==0)
	    		        {
	              	  			
	              			 String bb=body.getText()+""; 
	              			int size=body.getText().length();
	              			// Only a growth of exactly one character is mapped; for example, a
	              			// length of 4 before and 5 after with the change starting at textloc 2
	              			// puts the new character at index 2.
	              			if(textsize==size-1)
	              			{
	              				
	              			char ch=bb.charAt(textloc);
	              			// The character's position in mapTextE selects the letter at the same
	              			// position in mapTextA; lastIndexOf means the last match wins if a
	              			// character appears twice.
	              			int k=EnglishArabicMap.mapTextE.lastIndexOf(ch);

	              			if(k>=0)
	              			{
	              				// SS is the text without the new character; the mapped letter is
	              				// then inserted at the same index with reshaping.
	              				String SS="";
	              				for(int i=0;i<textloc;i++)
	              					SS+=bb.charAt(i);
	              				
	            	  			char c=EnglishArabicMap.mapTextA.charAt(k);
	              				for(int i=textloc+1;i<size;i++)
	              					SS+=bb.charAt(i);// copy the others		      
	              		    	  ArabicCheck m =ArabicReshape.InsertLetterAt(SS,textloc,c);
	              		    	  draftchanged=true;

	     	          			// The watcher detaches itself around its own setText so that
	     	          			// change does not run it again.
	     	          			body.removeTextChangedListener(this);
	         	        	body.setText(m.getConnectedArabic());
	        	        	body.setSelection(m.getCursorIndex());
	                            body.addTextChangedListener(this);

	
	              			}
	              			else
	              			{

		          				// A character with no mapping: reshape the whole text and put the
		          				// cursor back at its old index.
		          				body.removeTextChangedListener(this);
		            			
		        	            	int ps=body.getSelectionStart();

		          	        	body.setText(ArabicReshape.reshape(bb));
		        	      
			        	        body.setSelection(ps);

		                            body.addTextChangedListener(this);

	              			}
		        	       
	              			}
		                          rawText =body.getText()+"";
	                          
	    					
	    		        }
	    		        
	            		} 
	    		        
	    			else
	    		        
	    			
	    			{flag--;}

	              		setLetterLeft();

                }
                   
               
                         // Runs before each body change, so textsize and textloc describe the
                         // state just before the edit that afterTextChanged then sees.
                         public void beforeTextChanged (CharSequence s, int start, int count, int after)
                        {

              				textsize=s.length();
              				textloc=start;
              			
                       }
                    public void onTextChanged (CharSequence s, int start, int before, int count)
              	  {
                    	                  	
     }
              });
	    	     
        
    }

    /**
     * Address watcher. Any change, typed or copied from the spinner, marks the draft changed and
     * re-derives the number: "Name<5551234>" sets finalNumber and TO to "5551234", and plain typed
     * digits pass through unchanged. The setText on mEditTo in mode 6 of onCreate already runs
     * this.
     */
    public void afterTextChanged(Editable s) 
    {
    	draftchanged=true;
        finalNumber.setText(extractNumber(""+mEditTo.getText()));
	TO=""+finalNumber.getText();
    }


    public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

    }


    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }


    
	  /**
	   * Reply: starts this class in mode 1 addressed to the sender shown. onActivityResult reads
	   * only the result code, not the request code 1.
	   */
	  void openNew()
	   {       
	       Intent i = new Intent(sms_edit_mini.this, sms_edit_mini.class);        
	       i.putExtra("what", 1);
	         i.putExtra("number", pFrom);
	        i.putExtra("name", pName);
	       startActivityForResult(i, 1);
	   }  
	  /**
	   * Forward: starts mode 2 with the shown body and no recipient, so one is picked from the
	   * spinner or typed there.
	   */
	  void openNewF()
	   {       
	       Intent i = new Intent(sms_edit_mini.this, sms_edit_mini.class);        
	         i.putExtra("what", 2);
		 i.putExtra("body", pBody);
	        startActivityForResult(i, 2);
	   }  

	  /**
	   * Hands the unshaped text to the system messaging app's compose screen through an smsto: URI
	   * and the sms_body extra; nothing is stored or flagged here, and any draft row is left as it
	   * is.
	   */
	  void sendVia()
	   {   
		  // The same guard as send: with no recipient, or the spinner sentinel, nothing happens.
		  if(TO==null || TO.compareTo("NONE")==0)
			{return;
			}
		  String S=""+body.getText();
			  String rawText=ArabicReshape.unReshape(S);
	 Intent sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("smsto:"+TO));
	          sendIntent.putExtra("sms_body",rawText);
		      sendIntent.setClassName("com.android.mms","com.android.mms.ui.ComposeMessageActivity");
				    startActivity(sendIntent);

	   } 

	  
	  /**
	   * Sends the body as a multipart SMS to TO. A receiver registered for SMS_SENT reports one
	   * outcome, then files the text in the sent or outbox table and sets the matching flag. A
	   * draft row being edited is deleted once the send has been handed to SmsManager; any
	   * exception undoes the setup.
	   */
	  void send() {
		  if(TO==null || TO.compareTo("NONE")==0)
			{return;
			}
    	        // The progress dialog appears only when the confirmation preference is on; every
    	        // dismiss repeats this check.
    	        if(ConfSMS)
	          	myProgressDialog = ProgressDialog.show(this,
                    "Please wait...", "Sending message", true);
		  String S=""+body.getText();
			  // The field holds shaped glyphs; unReshape gives the text that is sent and stored.
			  String rawText=ArabicReshape.unReshape(S);
		  BroadcastReceiver sentReceiver = null;
    	try{


    	
        SmsManager smsManager = SmsManager.getDefault();
       
        // divideMessage splits text too long for one SMS into parts; one sent intent per part lets
        // the receiver count the replies.
        ArrayList<String> parts = smsManager.divideMessage(rawText);
	    ArrayList<PendingIntent> listOfIntents=new ArrayList<PendingIntent>();

	    for(int i=0;i<parts.size();i++)
	    {
            // Every part uses the SMS_SENT action that the receiver below filters on.
            Intent sentIntent=new Intent("SMS_SENT");
 PendingIntent pi=PendingIntent.getBroadcast(this,0, sentIntent,0);
            listOfIntents.add(pi);  
	    }
            //---when the SMS has been sent---
            registerReceiver(sentReceiver = new BroadcastReceiver(){
                    // Starts at the part count, and each callback counts it down.
                    int left = parts.size();

                    @Override
                    public void onReceive(Context arg0, Intent arg1) {
                    	// one answer a message: its first failed part, else its last part
                    	if (--left > 0 && getResultCode() == Activity.RESULT_OK) return;
                    	// The receiver removes itself as soon as it has decided, so a send
                    	// produces one toast and one stored row.
                    	unregisterReceiver(this);
                    	if(ConfSMS)
                    		myProgressDialog.dismiss();
                            switch (getResultCode())
                            {
                                    case Activity.RESULT_OK:
                                    	didsent=true;
                                            Toast.makeText(getBaseContext(), "Message is sent", 
                                                            Toast.LENGTH_SHORT).show();
                                			// On success, TO and the unshaped text go into the
                                			// sent table.
                                			ContentValues values = new ContentValues();
                					

                					values.put("address", TO);		                				            
                					values.put("body",rawText);

                					getContentResolver().insert(Uri.parse("content://sms/sent"), values);		                				

                                    	// In mode 1, a reply, a successful send closes the screen
                                    	// with result 10.
                                    	if(what==1)
                            			{
                            	 			donedone();				

                            			}
                                            break;
                                    // Unlisted result codes fall through to the generic-failure
                                    // handling, which stores the text in the outbox.
                                    default:
                                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    	didoutbox=true;
                                            Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", 
                                                            Toast.LENGTH_SHORT).show();
                                			ContentValues values2 = new ContentValues();
                					

                					values2.put("address", TO);
                				            
                					values2.put("body",rawText);

                					getContentResolver().insert(Uri.parse("content://sms/outbox"), values2);					                				
                                            break;
                                              
			// Radio off, no service and null PDU also store the message in the outbox and set
			// didoutbox, each with its own toast.
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			    didoutbox=true;
			    Toast.makeText(getBaseContext(),
                            "Radio off. Sending message Failed, Message stored in the outbox",
                            Toast.LENGTH_SHORT).show();
		ContentValues values3 = new ContentValues();


		values3.put("address", TO);
	            
		values3.put("body",rawText);

		getContentResolver().insert(Uri.parse("content://sms/outbox"), values3);					                				
    break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                            	didoutbox=true;
                                Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", 
                                                Toast.LENGTH_SHORT).show();
			ContentValues values4 = new ContentValues();


			values4.put("address", TO);
		            
			values4.put("body",rawText);

			getContentResolver().insert(Uri.parse("content://sms/outbox"), values4);					                				
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                            	didoutbox=true;
                                Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", 
                                                Toast.LENGTH_SHORT).show();
			ContentValues values5 = new ContentValues();


			values5.put("address", TO);
		            
			values5.put("body",rawText);

			getContentResolver().insert(Uri.parse("content://sms/outbox"), values5);					                				
                                break;
                            
                    }
            }
            }, new IntentFilter("SMS_SENT")); 
				 // No delivery-report intents are passed, so results arrive only through the sent
				 // intents.
				 smsManager.sendMultipartTextMessage(TO,null,parts,listOfIntents,null);
	   	        // Once the send is handed off, back no longer autosaves; a loaded draft row is
	   	        // deleted by id and reported through diddraft.
	   	        draftchanged=false;

            if(isDraft)
			{
			// remove from draft
				diddraft=true;
				getContentResolver().delete(Uri.parse("content://sms/"), "_id=?", new String[]{String.valueOf(DraftMSGId)});
			isDraft=false;
               
			
			  draftchanged=false;
			}
				 
            

    	}
	catch(Exception ee){
		// Undo what was set up before the failure: the receiver if it was registered, and the
		// progress dialog.
		if(sentReceiver!=null)
			unregisterReceiver(sentReceiver);
		if(ConfSMS)
			myProgressDialog.dismiss();
		Toast.makeText(getBaseContext(), "Sending message Failed", Toast.LENGTH_SHORT).show();
	}

    }


	  	  
    
    
	/**
	 * Outcome flags packed by onKeyDown into the result code: sent adds 10, a draft saved or
	 * deleted adds 1, an outbox store adds 100.
	 */
	boolean didsent=false;
    boolean diddraft=false;
    /**
     * True once the address or body changed since the last save or send; back autosaves only while
     * it is true.
     */
    boolean draftchanged=false;
    boolean didoutbox=false;
	  /**
	   * Unpacks a child screen's result code into the flags, so outcomes from a reply or forward
	   * screen are passed on upward; for example, 110 sets didsent and didoutbox. The switch is on
	   * resultCode, not requestCode.
	   */
	  @Override
	  protected void onActivityResult(int requestCode,
	    int resultCode, Intent intent) {
		  super.onActivityResult(requestCode, resultCode, intent);

	 switch(resultCode)
	 {
		
	 case 1: // back edit
		 	diddraft=true;

		 break;
	
	 case 10: // back 
		 didsent=true;
		 
		 break;
		 
	 case 11: // back
		 didsent=true;
		 diddraft=true;
		 break;

	 case 100: // out box
		 didoutbox=true;
		 break;
	 

	 case 101: //outbox & draft
		 didoutbox=true;
		 diddraft=true;
		 break;

	 case 110: // back   send and outbox
		 didoutbox=true;
		 didsent=true;
		 break;
		 
	 case 111: // back    #11 & #100
		 didoutbox=true;
		 didsent=true;
		 diddraft=true;
		 break;
		 
         // 22 re-reads the preferences and reapplies the typeface and size and, outside mode 3,
         // keypad visibility.
         case 22:

        	    	body.setTypeface(ArabicSmsViewer.tf);
       	    	vib=settings.getBoolean("Mirsal_Vib", true);
       	    	show=settings.getBoolean("Mirsal_Show", false);
     	    	size= Integer.parseInt(settings.getString("Mirsal_Size_Str", "1"));
     	    		ConfSMS=settings.getBoolean("Mirsal_ConfSMS", true);
     	    	
        body.setTextSize(dSize+5*(size-1));
        if(what!=3){    	   
        View btns_layout=(View)findViewById(R.id.btns_keyboard_layout);
        if(show)
        	btns_layout.setVisibility(View.VISIBLE);
        else
        	btns_layout.setVisibility(View.GONE);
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
    
    /**
     * Back, on its first press and not on auto-repeat, saves a draft if autosave is on and
     * something changed, then finishes with the packed result code; every other key goes to the
     * default handling.
     */
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		
		{	
				boolean autosave=settings.getBoolean("Mirsal_Autosave", true);

	  if(autosave&&draftchanged)
      {
	    	
				// Any exception during the save is ignored, and the screen still closes with its
				// result code.
				try
				{
					// A draft is saved only if the body or the number display has text.
					if((body.getText().length()>0)||(finalNumber.getText().length()>0))
					{
	        diddraft=true;

	      			if(isDraft)
	      			{
		                	
                                          ContentResolver cr= getContentResolver();
                                        	 Uri url =Uri.parse("content://sms/");
                                              ContentValues mEditValues = new ContentValues(); 
    							String   rawText=ArabicReshape.unReshape(""+body.getText());

                    						    mEditValues.put("body", rawText); 
                    						    mEditValues.put("address", TO); 
                    						    	
                    						    cr.update(url,mEditValues,"_id=?", new String[]{String.valueOf(DraftMSGId)});
                                              
                    				
                    				Toast.makeText(this, "Message is saved", 
                                            Toast.LENGTH_SHORT).show();  

                               	draftchanged=false;
		               
 
	      			}
	      			else
	      			{
		                	
				ContentValues values = new ContentValues();
							 

							values.put("address", TO);		                				            
							String   rawText=ArabicReshape.unReshape(""+body.getText());
							values.put("body",rawText);
							Uri U=getContentResolver().insert(Uri.parse("content://sms/draft"), values);
                    
               	     	// The new row is read through the URI the insert returned, and column 0 is
               	     	// taken as its id.
               	     	Cursor c = getContentResolver().query(U,null,null,null,null);
           	    			if (c.moveToFirst()) {
           	   				 long messageId = c.getLong(0);
           	   				 DraftMSGId=messageId+"";
           	   					isDraft=true;;

           	    			}
           	    			c.close();

                    				
                    				Toast.makeText(this, "Message is saved", 
                                            Toast.LENGTH_SHORT).show();  


  draftchanged=false;

		               

      			}

					}
				}
				catch(Exception et)
				{}
				
    
      }
		    // Example: a message sent and then a draft saved on back gives 10 + 1 = 11; an outbox
		    // store alone gives 100.
		    int res=0;
	      if(didsent)
	    	  res+=10;
	      if(diddraft)
	    	  res++;
	      if(didoutbox)
	    	  res+=100;
	      setResult(res);
		    finish(); 

		
			return true; 
		} 
		
		return super.onKeyDown(keyCode, event); 
    }

    /**
     * Runs after onCreate and on every return to the screen. It reloads the font through FontRead
     * when the platform level is 4 or more, then reapplies the typeface, the preferences and a
     * text size computed from dSize.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	 boolean isDefaultfont=settings.getBoolean("Mirsal_DefaultFont",true);
    	 String currentFont=settings.getString("Mirsal_CurrentFont","");
    	 // The font index is stored as a string preference and parsed here.
    	 int which_font=Integer.valueOf(settings.getString("Mirsal_WhichFont_Str","0"));
            if(Integer.parseInt(Build.VERSION.SDK) >= 4)
            {//OS level >= 1.6
          	  FontRead fr=new FontRead();
          	  fr.readFont(this,isDefaultfont,currentFont,which_font);
            }
            
            
              body.setTypeface(ArabicSmsViewer.tf);
    		 vib=settings.getBoolean("Mirsal_Vib", true);
    		show=settings.getBoolean("Mirsal_Show", false);
    	size= Integer.parseInt(settings.getString("Mirsal_Size_Str", "1"));
    		ConfSMS=settings.getBoolean("Mirsal_ConfSMS", true);

    		

         body.setTextSize(dSize+5*(size-1));
    }

    /**
     * Adds Settings with the system preferences icon, then Send and Send By System.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = super.onCreateOptionsMenu(menu);
	    MenuItem I=menu.add(0, Settings, 0, "Settings");
	    I.setIcon(android.R.drawable.ic_menu_preferences);
	    menu.add(0, SEND, 0, "Send");
	    menu.add(0, SENDVIA, 0, "Send By System");
	    return result;
	  }
    /* Handles item selections */
	  public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // Settings opens the preference screen with startActivity, so no result comes back; its
	    // changes take effect in onResume.
	    switch (item.getItemId()) {
	    case Settings:
	    Intent i = new Intent(this, PreferencesFromXmlmini.class);
            startActivity(i);
            return true;  
	    case SEND:
			// send removes the draft
            send();             
	        return true;  
	        
	    case SENDVIA:
		sendVia();             
	            
		return true;
	    
	    }
	    return super.onMenuItemSelected(featureId, item);
	  }
    
    /**
     * Returns the text between '<' and '>' when both are present in that order, e.g.
     * "Name<5551234>" gives "5551234"; otherwise the input is returned unchanged.
     */
    String extractNumber( String S)
    {
    	int start=S.indexOf('<');
    	String res=S;
    	// A '<' at index 0 is not taken as a bracket, so "<5551234>" comes back whole.
    	if((start>0) && (start<S.length()))
    	{
    		int end=S.indexOf('>');
    		if(end>start)
    		{
    			res=S.substring(start+1, end);
    		}
    		
    	}
    	return res;
    }
    /**
     * Runs on the worker from readContactsThread. It queries the name and number of every contact,
     * sorted by name, and keeps the cursor in the shared static field the spinner listener moves.
     * It fills the shared adapter with "name<number>" entries, the form extractNumber parses,
     * skipping contacts with no name or no number, and does nothing once CursorRead is set.
     */
    public void readContacts()
    {            
              


        //Which columns from the user's contact database we are interested in obtaining
     

    String[] projection =new String[]{ Contacts.People.NAME, Contacts.People.NUMBER};
	if(!ArabicSmsViewer.CursorRead)
        {
	        ArabicSmsViewer.managedCursor = getContentResolver().query(Contacts.People.CONTENT_URI,projection, null, null,"name ASC");
	
		ArabicSmsViewer.contactSpinnerAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item );
		ArabicSmsViewer.contactSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Ensure that the cursor points to the first contact
		if (ArabicSmsViewer.managedCursor.moveToFirst())
		{
		    int nameFieldColumnIndex = ArabicSmsViewer.managedCursor.getColumnIndex(Contacts.PeopleColumns.NAME);
		    int numberFieldColumnIndex = ArabicSmsViewer.managedCursor.getColumnIndex(Contacts.People.NUMBER);
		
		  String name,phoneNumber;
	  		int total=ArabicSmsViewer.managedCursor.getColumnCount();
			int count=0;
		    // Read the contacts
		    do
		    {
		        name = ArabicSmsViewer.managedCursor.getString(nameFieldColumnIndex);
		        phoneNumber = ArabicSmsViewer.managedCursor.getString(numberFieldColumnIndex);
		       if(name!=null && phoneNumber!=null)
			        	ArabicSmsViewer.contactSpinnerAdapter.add(name+"<"+phoneNumber+">");
		  mypd.setProgress((count*10000)/total);
		  count++;
		        
		    } while (ArabicSmsViewer.managedCursor.moveToNext());

		    
		} // end if moveToFirst
        }

    } 
    
/**
 * The worker reads contacts, marks the shared list as loaded, then posts 1234 so the UI-thread
 * handler attaches the adapter and closes the dialog.
 */
void readContactsThread() {
      Thread GThread = new Thread() {  
        public void run() {

     
                  readContacts();               
              ArabicSmsViewer.CursorRead=true;
                               Message message = new Message();
                               message.what = 1234;  
                            myGUIUpdateHandler.sendMessage(message);
            }
        };
       GThread.start();
    }

/**
 * Portrait gives the body a minimum height of 90; other orientations use 20 to leave room for the
 * keypad.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT)
    { 
    	   body.setMinHeight(90);

    }
    else
    	{
    	   body.setMinHeight(20);

    	}
}
	 

/**
 * Wraps k around the key's string, e.g. "ABC" with k=4 gives 4 % 3 = 1, which is 'B'.
 */
char getCharForKeypad(String S, int k)
{
	return S.charAt(k%S.length());
	
}

	/**
	 * Pending handler edits for the body watcher to skip: each handler sets it to 1 before
	 * editing, and the watcher decrements it on the next change.
	 */
	int flag=0;
	Timer TT;
	int old_im;
	Date DD;
	/**
	 * Builds the character picker for key id 0 to 8 on showDialog's first request for that id.
	 * Each layout key(id+1)pad lists the choices as text views, and a tap types the view's first
	 * character and closes the picker: dialog 0 inserts at the cursor, while dialogs 1 to 8
	 * replace the character before the cursor.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {                    
     
	 Dialog dialog=null;
        // Ids are shifted by one, so key 0 selects case 1 and a long press on key k selects case
        // k+1.
        switch(id+1)
        { 
       case 1:
       {
dialog= new Dialog(this); 
        dialog.setContentView(R.layout.key1pad); 
        
        TV[0]=(TextView)dialog.findViewById(R.id.key1pad0);
        TV[1]=(TextView)dialog.findViewById(R.id.key1pad1);
        TV[2]=(TextView)dialog.findViewById(R.id.key1pad2);
        TV[3]=(TextView)dialog.findViewById(R.id.key1pad3);
        TV[4]=(TextView)dialog.findViewById(R.id.key1pad4);
        TV[5]=(TextView)dialog.findViewById(R.id.key1pad5);
        TV[6]=(TextView)dialog.findViewById(R.id.key1pad6);
        TV[7]=(TextView)dialog.findViewById(R.id.key1pad7);
        TV[8]=(TextView)dialog.findViewById(R.id.key1pad8);
        TV[9]=(TextView)dialog.findViewById(R.id.key1pad9);
        TV[10]=(TextView)dialog.findViewById(R.id.key1pad10);
        TV[11]=(TextView)dialog.findViewById(R.id.key1pad11);
        TV[12]=(TextView)dialog.findViewById(R.id.key1pad12);
        TV[13]=(TextView)dialog.findViewById(R.id.key1pad13);
        TV[14]=(TextView)dialog.findViewById(R.id.key1pad14);
        TV[15]=(TextView)dialog.findViewById(R.id.key1pad15);
        TV[16]=(TextView)dialog.findViewById(R.id.key1pad16);
        TV[17]=(TextView)dialog.findViewById(R.id.key1pad17);
        TV[18]=(TextView)dialog.findViewById(R.id.key1pad18);
        TV[19]=(TextView)dialog.findViewById(R.id.key1pad19);                                           
        TV[20]=(TextView)dialog.findViewById(R.id.key1pad20);
        TV[21]=(TextView)dialog.findViewById(R.id.key1pad21);
        TV[22]=(TextView)dialog.findViewById(R.id.key1pad22);
        TV[23]=(TextView)dialog.findViewById(R.id.key1pad23);
        TV[24]=(TextView)dialog.findViewById(R.id.key1pad24);
        TV[25]=(TextView)dialog.findViewById(R.id.key1pad25);
        TV[26]=(TextView)dialog.findViewById(R.id.key1pad26);
        TV[27]=(TextView)dialog.findViewById(R.id.key1pad27);
        TV[28]=(TextView)dialog.findViewById(R.id.key1pad28);
        TV[29]=(TextView)dialog.findViewById(R.id.key1pad29);
        dialog.setTitle(dialogTitle);
        // Kept final so the listener can close this dialog after a pick.
        final Dialog dialog1=dialog;
        
	        // Dialog 0 inserts: the chosen character goes in at the cursor with reshaping, nothing
	        // is removed.
	        OnClickListener l=new OnClickListener(){

			public void onClick(View view) {
				TextView b=(TextView)view;
				   flag=1;
					if(vib)

					   vibrator.vibrate(40);  			

				  String Str=body.getText()+"";
	               	int pos=body.getSelectionStart();
	        		char c;
	                c=(b.getText()+"").charAt(0);	             		   
	         		ArabicCheck m =ArabicReshape.InsertLetterAt(Str,pos,c);
	      			body.setText(m.getConnectedArabic());
	       	 		body.setSelection(m.getCursorIndex());
	       	 	draftchanged=true;

	   			dialog1.dismiss();				
				
			}
	        } ;

	        
	        // This layout fills all 30 slots.
	        for(int ii=0;ii<30;ii++) 
	        {
	 
	         TV[ii].setTypeface(ArabicSmsViewer.tf);
	         TV[ii].setOnClickListener(l);             
	       	  
	        }

              break ;
       }
// Dialogs for the long-pressed letter keys replace the character before the cursor: a backspace,
// then an insert at the new cursor. For example, text ending in 'a' at the cursor becomes text
// ending in 'c' when 'c' is chosen.
case 2: 
{
        dialog= new Dialog(this);
        dialog.setContentView(R.layout.key2pad); 
        TV[0]=(TextView)dialog.findViewById(R.id.key2pad0);
        TV[1]=(TextView)dialog.findViewById(R.id.key2pad1);
        TV[2]=(TextView)dialog.findViewById(R.id.key2pad2);
        TV[3]=(TextView)dialog.findViewById(R.id.key2pad3);
        TV[4]=(TextView)dialog.findViewById(R.id.key2pad4);
        TV[5]=(TextView)dialog.findViewById(R.id.key2pad5);
        TV[6]=(TextView)dialog.findViewById(R.id.key2pad6);
        TV[7]=(TextView)dialog.findViewById(R.id.key2pad7);
        TV[8]=(TextView)dialog.findViewById(R.id.key2pad8);
        TV[9]=(TextView)dialog.findViewById(R.id.key2pad9);
        TV[10]=(TextView)dialog.findViewById(R.id.key2pad10);
        
        final Dialog dialog1=dialog;
 
	        OnClickListener l=new OnClickListener(){

			public void onClick(View view) {
				TextView b=(TextView)view;
				   flag=1;
					if(vib)

					   vibrator.vibrate(40);  			

				  String Str=body.getText()+"";
	               	int pos=body.getSelectionStart();
	        		char c;
	                c=(b.getText()+"").charAt(0);	             		   
	                ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			body.setText(m.getConnectedArabic());
	    	  		body.setSelection(m.getCursorIndex());
									
			    			// The cursor is re-read after the backspace so the insert lands where
			    			// the removal left it.
			    			pos=body.getSelectionStart();

				m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	      			body.setText(m.getConnectedArabic());
	       	 		body.setSelection(m.getCursorIndex());
	       	 	draftchanged=true;

	   			dialog1.dismiss();				
				
			}
	        } ;

	        
	        // Loops over exactly the slots filled above; the counts per case are 11, 14, 11, 11,
	        // 10, 13, 12 and 13 for cases 2 to 9.
	        for(int ii=0;ii<11;ii++) 
	        {
	         TV[ii].setTypeface(ArabicSmsViewer.tf);
	         TV[ii].setOnClickListener(l);             
	       	  
	        }

        dialog.setTitle(dialogTitle);

              break ;
}
case 3:
{    dialog= new Dialog(this); 
    // Case 3 follows the same replace steps with layout key3pad and 14 choices.
    dialog.setContentView(R.layout.key3pad); 
    TV[0]=(TextView)dialog.findViewById(R.id.key3pad0);
    TV[1]=(TextView)dialog.findViewById(R.id.key3pad1);
    TV[2]=(TextView)dialog.findViewById(R.id.key3pad2);
    TV[3]=(TextView)dialog.findViewById(R.id.key3pad3);
    TV[4]=(TextView)dialog.findViewById(R.id.key3pad4);
    TV[5]=(TextView)dialog.findViewById(R.id.key3pad5);
    TV[6]=(TextView)dialog.findViewById(R.id.key3pad6);
    TV[7]=(TextView)dialog.findViewById(R.id.key3pad7);
    TV[8]=(TextView)dialog.findViewById(R.id.key3pad8);
    TV[9]=(TextView)dialog.findViewById(R.id.key3pad9);
    TV[10]=(TextView)dialog.findViewById(R.id.key3pad10);
    TV[11]=(TextView)dialog.findViewById(R.id.key3pad11);
    TV[12]=(TextView)dialog.findViewById(R.id.key3pad12);
    TV[13]=(TextView)dialog.findViewById(R.id.key3pad13);
    
   
dialog.setTitle(dialogTitle);
final Dialog dialog1=dialog;

    OnClickListener l=new OnClickListener(){

		public void onClick(View view) {
			TextView b=(TextView)view;
			 flag=1;
				if(vib)

				   vibrator.vibrate(40);  			
			  String Str=body.getText()+"";
	        	   int pos=body.getSelectionStart();
	     		char c;
	             c=(b.getText()+"").charAt(0);	             		   
	              ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			
				body.setText(m.getConnectedArabic());
	    	  		body.setSelection(m.getCursorIndex());
								
					pos=body.getSelectionStart();

		m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	  			body.setText(m.getConnectedArabic());
	   	 		body.setSelection(m.getCursorIndex());
	   	 	draftchanged=true;

  			dialog1.dismiss();				
			
		}
    } ;
        
    for(int ii=0;ii<14;ii++) 
    {
    
     TV[ii].setTypeface(ArabicSmsViewer.tf);
     TV[ii].setOnClickListener(l);          
   	  
    }

              break ;
}
case 4:
{ dialog= new Dialog(this);
        // Case 4 uses layout key4pad with 11 choices.
        dialog.setContentView(R.layout.key4pad); 
        TV[0]=(TextView)dialog.findViewById(R.id.key4pad0);
        TV[1]=(TextView)dialog.findViewById(R.id.key4pad1);
        TV[2]=(TextView)dialog.findViewById(R.id.key4pad2);
        TV[3]=(TextView)dialog.findViewById(R.id.key4pad3);
        TV[4]=(TextView)dialog.findViewById(R.id.key4pad4);
        TV[5]=(TextView)dialog.findViewById(R.id.key4pad5);
        TV[6]=(TextView)dialog.findViewById(R.id.key4pad6);
        TV[7]=(TextView)dialog.findViewById(R.id.key4pad7);
        TV[8]=(TextView)dialog.findViewById(R.id.key4pad8);
        TV[9]=(TextView)dialog.findViewById(R.id.key4pad9);
        TV[10]=(TextView)dialog.findViewById(R.id.key4pad10);
        
        final Dialog dialog1=dialog;

	        OnClickListener l=new OnClickListener(){

			public void onClick(View view) {
				TextView b=(TextView)view;
					flag=1;
				if(vib)

				   vibrator.vibrate(40);  			
	 String Str=body.getText()+"";
	        	   int pos=body.getSelectionStart();
	     		char c; 
	             c=(b.getText()+"").charAt(0);	             		   
	              ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			
				body.setText(m.getConnectedArabic());
	    	  		body.setSelection(m.getCursorIndex());
								
					pos=body.getSelectionStart();

		m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	  			body.setText(m.getConnectedArabic());
	   	 		body.setSelection(m.getCursorIndex());
	   	 	draftchanged=true;

  			dialog1.dismiss();				
				
			}
	        } ;

	        
	        for(int ii=0;ii<11;ii++) 
	        {
		         TV[ii].setTypeface(ArabicSmsViewer.tf);

	         TV[ii].setOnClickListener(l);             
	       	  
	        }
	        dialog.setTitle(dialogTitle);

              break ;
}
              case 5:
              {    dialog= new Dialog(this);
              // Case 5 uses layout key5pad with 11 choices.
              dialog.setContentView(R.layout.key5pad); 
              TV[0]=(TextView)dialog.findViewById(R.id.key5pad0);
              TV[1]=(TextView)dialog.findViewById(R.id.key5pad1);
              TV[2]=(TextView)dialog.findViewById(R.id.key5pad2);
              TV[3]=(TextView)dialog.findViewById(R.id.key5pad3);
              TV[4]=(TextView)dialog.findViewById(R.id.key5pad4);
              TV[5]=(TextView)dialog.findViewById(R.id.key5pad5);
              TV[6]=(TextView)dialog.findViewById(R.id.key5pad6);
              TV[7]=(TextView)dialog.findViewById(R.id.key5pad7);
              TV[8]=(TextView)dialog.findViewById(R.id.key5pad8);
              TV[9]=(TextView)dialog.findViewById(R.id.key5pad9);
              TV[10]=(TextView)dialog.findViewById(R.id.key5pad10);
              
              final Dialog dialog1=dialog;

	      OnClickListener l=new OnClickListener(){

		public void onClick(View view) {
			TextView b=(TextView)view;
				flag=1;
			if(vib)

				vibrator.vibrate(40);  			
	 String Str=body.getText()+"";
	        	int pos=body.getSelectionStart();
	     	char c; 
	        c=(b.getText()+"").charAt(0);	             		   
	              ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			
		body.setText(m.getConnectedArabic());
	    	  	body.setSelection(m.getCursorIndex());
								
			pos=body.getSelectionStart();

	     m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	  			body.setText(m.getConnectedArabic());
	   	 	body.setSelection(m.getCursorIndex());
	   	 	draftchanged=true;

  			dialog1.dismiss();				
				
		}
	    } ;

	        
	        for(int ii=0;ii<11;ii++) 
	        {

	        	TV[ii].setTypeface(ArabicSmsViewer.tf);

	         TV[ii].setOnClickListener(l);             
	       	  
	        }
		        dialog.setTitle(dialogTitle);

              break ;
              }
              case 6:
              {    dialog= new Dialog(this);
              // Case 6 uses layout key6pad with 10 choices.
              dialog.setContentView(R.layout.key6pad); 
              TV[0]=(TextView)dialog.findViewById(R.id.key6pad0);
              TV[1]=(TextView)dialog.findViewById(R.id.key6pad1);
              TV[2]=(TextView)dialog.findViewById(R.id.key6pad2);
              TV[3]=(TextView)dialog.findViewById(R.id.key6pad3);
              TV[4]=(TextView)dialog.findViewById(R.id.key6pad4);
              TV[5]=(TextView)dialog.findViewById(R.id.key6pad5);
              TV[6]=(TextView)dialog.findViewById(R.id.key6pad6);
              TV[7]=(TextView)dialog.findViewById(R.id.key6pad7);
              TV[8]=(TextView)dialog.findViewById(R.id.key6pad8);
              TV[9]=(TextView)dialog.findViewById(R.id.key6pad9);
        
              final Dialog dialog1=dialog;

	      OnClickListener l=new OnClickListener(){

		public void onClick(View view) {
			TextView b=(TextView)view;
				flag=1;
			if(vib)

				vibrator.vibrate(40);  			
	 String Str=body.getText()+"";
	        	int pos=body.getSelectionStart();
	     	char c; 
	        c=(b.getText()+"").charAt(0);	             		   
	              ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			
		body.setText(m.getConnectedArabic());
	    	  	body.setSelection(m.getCursorIndex());
								
			pos=body.getSelectionStart();

	     m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	  			body.setText(m.getConnectedArabic());
	   	 	body.setSelection(m.getCursorIndex());
	   	 	draftchanged=true;

  			dialog1.dismiss();				
				
		}
	    } ;

	        
	        for(int ii=0;ii<10;ii++) 
	        {

	        	TV[ii].setTypeface(ArabicSmsViewer.tf);

	         TV[ii].setOnClickListener(l);             
	       	  
	        }
		        dialog.setTitle(dialogTitle);

              break ;
              }
              case 7:
              {    dialog= new Dialog(this);
              // Case 7 uses layout key7pad with 13 choices.
              dialog.setContentView(R.layout.key7pad); 
              TV[0]=(TextView)dialog.findViewById(R.id.key7pad0);
              TV[1]=(TextView)dialog.findViewById(R.id.key7pad1);
              TV[2]=(TextView)dialog.findViewById(R.id.key7pad2);
              TV[3]=(TextView)dialog.findViewById(R.id.key7pad3);
              TV[4]=(TextView)dialog.findViewById(R.id.key7pad4);
              TV[5]=(TextView)dialog.findViewById(R.id.key7pad5);
              TV[6]=(TextView)dialog.findViewById(R.id.key7pad6);
              TV[7]=(TextView)dialog.findViewById(R.id.key7pad7);
              TV[8]=(TextView)dialog.findViewById(R.id.key7pad8);
              TV[9]=(TextView)dialog.findViewById(R.id.key7pad9);
              TV[10]=(TextView)dialog.findViewById(R.id.key7pad10);
              TV[11]=(TextView)dialog.findViewById(R.id.key7pad11);
              TV[12]=(TextView)dialog.findViewById(R.id.key7pad12);

       
              final Dialog dialog1=dialog;

	      OnClickListener l=new OnClickListener(){

		public void onClick(View view) {
			TextView b=(TextView)view;
				flag=1;
			if(vib)

				vibrator.vibrate(40);  			
	 String Str=body.getText()+"";
	        	int pos=body.getSelectionStart();
	     	char c; 
	        c=(b.getText()+"").charAt(0);	             		   
	              ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			
		body.setText(m.getConnectedArabic());
	    	  	body.setSelection(m.getCursorIndex());
								
			pos=body.getSelectionStart();

	     m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	  			body.setText(m.getConnectedArabic());
	   	 	body.setSelection(m.getCursorIndex());
	   	 	draftchanged=true;

  			dialog1.dismiss();				
				
		}
	    } ;

	        
	        for(int ii=0;ii<13;ii++) 
	        {

	        	TV[ii].setTypeface(ArabicSmsViewer.tf);

	         TV[ii].setOnClickListener(l);             
	       	  
	        }
		        dialog.setTitle(dialogTitle);

              break ;
              }
              case 8:
              {    dialog= new Dialog(this);
              // Case 8 uses layout key8pad with 12 choices.
              dialog.setContentView(R.layout.key8pad); 
              TV[0]=(TextView)dialog.findViewById(R.id.key8pad0);
              TV[1]=(TextView)dialog.findViewById(R.id.key8pad1);
              TV[2]=(TextView)dialog.findViewById(R.id.key8pad2);
              TV[3]=(TextView)dialog.findViewById(R.id.key8pad3);
              TV[4]=(TextView)dialog.findViewById(R.id.key8pad4);
              TV[5]=(TextView)dialog.findViewById(R.id.key8pad5);
              TV[6]=(TextView)dialog.findViewById(R.id.key8pad6);
              TV[7]=(TextView)dialog.findViewById(R.id.key8pad7);
              TV[8]=(TextView)dialog.findViewById(R.id.key8pad8);
              TV[9]=(TextView)dialog.findViewById(R.id.key8pad9);
              TV[10]=(TextView)dialog.findViewById(R.id.key8pad10);
              TV[11]=(TextView)dialog.findViewById(R.id.key8pad11);
              

        
              final Dialog dialog1=dialog;

	      OnClickListener l=new OnClickListener(){

		public void onClick(View view) {
				TextView b=(TextView)view;
				 flag=1;
				if(vib)

					vibrator.vibrate(40);  			
			 String Str=body.getText()+"";
	        	int pos=body.getSelectionStart();
	     	char c; 
	        c=(b.getText()+"").charAt(0);	             		   
	              ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			
		body.setText(m.getConnectedArabic());
	    	  	body.setSelection(m.getCursorIndex());
								
			pos=body.getSelectionStart();

	     m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	  			body.setText(m.getConnectedArabic());
	   	 	body.setSelection(m.getCursorIndex());
	   	 	draftchanged=true;

  			dialog1.dismiss();				
				
			}
	    } ;

	        
	        for(int ii=0;ii<12;ii++) 
	        {

	        	TV[ii].setTypeface(ArabicSmsViewer.tf);

	         TV[ii].setOnClickListener(l);             
	       	  
	        }
		        dialog.setTitle(dialogTitle);

              break ;
              }
              case 9:
              { dialog= new Dialog(this);
              // Case 9 uses layout key9pad with 13 choices.
              dialog.setContentView(R.layout.key9pad); 
              TV[0]=(TextView)dialog.findViewById(R.id.key9pad0);
              TV[1]=(TextView)dialog.findViewById(R.id.key9pad1);
              TV[2]=(TextView)dialog.findViewById(R.id.key9pad2);
              TV[3]=(TextView)dialog.findViewById(R.id.key9pad3);
              TV[4]=(TextView)dialog.findViewById(R.id.key9pad4);
              TV[5]=(TextView)dialog.findViewById(R.id.key9pad5);
              TV[6]=(TextView)dialog.findViewById(R.id.key9pad6);
              TV[7]=(TextView)dialog.findViewById(R.id.key9pad7);
              TV[8]=(TextView)dialog.findViewById(R.id.key9pad8);
              TV[9]=(TextView)dialog.findViewById(R.id.key9pad9);
              TV[10]=(TextView)dialog.findViewById(R.id.key9pad10);
              TV[11]=(TextView)dialog.findViewById(R.id.key9pad11);
              TV[12]=(TextView)dialog.findViewById(R.id.key9pad12);
              

        
              final Dialog dialog1=dialog;

	      OnClickListener l=new OnClickListener(){

		public void onClick(View view) {
				TextView b=(TextView)view;
				flag=1;
				if(vib)

					vibrator.vibrate(40);  			
			String Str=body.getText()+"";
	        	int pos=body.getSelectionStart();
	     	char c; 
	        c=(b.getText()+"").charAt(0);	             		   
	              ArabicCheck m =ArabicReshape.BackSpaceAt(Str,pos);
	   			
		body.setText(m.getConnectedArabic());
	    	  	body.setSelection(m.getCursorIndex());
								
			pos=body.getSelectionStart();

	     m =ArabicReshape.InsertLetterAt(body.getText()+"",pos,c);
	  			body.setText(m.getConnectedArabic());
	   	 	body.setSelection(m.getCursorIndex());
	   	 draftchanged=true;

  			dialog1.dismiss();				
				
			}
	    } ;

	        
	        for(int ii=0;ii<13;ii++) 
	        {

	        	TV[ii].setTypeface(ArabicSmsViewer.tf);

	         TV[ii].setOnClickListener(l);             
	       	  
	        }
        
		        dialog.setTitle(dialogTitle);

              break ;
              }
   
        }


     // An id outside 0 to 8 matches no case and returns null.
     return dialog;
    }                  
    
	/**
	 * Cycles 0, 1, 2, 3 and back to 0: lowercase, uppercase, digits, then Arabic again. Each
	 * switch replaces keypadStrings, the button images and the keypad map, while keypadnumber
	 * stays as it is.
	 */
	void switchthem()
	{
	          switchface=(switchface+1)% 4;

	          switch(switchface)
	          {
	          case 3:
	        	  switchN();
	        	  break;
	          case 2:
	        	  switchE();
	        	  break;
	          case 1:
	        	  switchs();
	        	  break;

	          	          case 0:
	        	  switchA();
	        	  break;
	          }

	}  
	

	/**
	 * Uppercase layout. Key 0 keeps the listener it already had, which in this cycle is the dialog
	 * listener set for Arabic.
	 */
	void switchE()
	{
	          
				keypadStrings=keypadStringsE;
				CharButtons[0].setImageResource(R.drawable.p1);
				CharButtons[1].setImageResource(R.drawable.p2ec);
				CharButtons[2].setImageResource(R.drawable.p3ec);
				CharButtons[3].setImageResource(R.drawable.p4ec);
				CharButtons[4].setImageResource(R.drawable.p5ec);
				CharButtons[5].setImageResource(R.drawable.p6ec);
				CharButtons[6].setImageResource(R.drawable.p7ec);
				CharButtons[7].setImageResource(R.drawable.p8ec);
				CharButtons[8].setImageResource(R.drawable.p9ec);
				  // The map is rebuilt rather than updated, so no string from the previous layout
				  // remains.
				  keypad=new HashMap<Integer, String>();
		          for(int iii=0;iii<12;iii++)
						  keypad.put(CharButtons[iii].getId(),keypadStrings[iii]);

	}
	                    

	/**
	 * Key 0 switches to the multi-tap listener so it types "1"; key 10 shows the digit image and
	 * types "0".
	 */
	void switchN()
	{
	          
				keypadStrings=keypadStringsN;
				CharButtons[0].setOnClickListener(vl);
				CharButtons[0].setImageResource(R.drawable.p1n);
				CharButtons[1].setImageResource(R.drawable.p2n);
				CharButtons[2].setImageResource(R.drawable.p3n);
				CharButtons[3].setImageResource(R.drawable.p4n);
				CharButtons[4].setImageResource(R.drawable.p5n);
				CharButtons[5].setImageResource(R.drawable.p6n);
				CharButtons[6].setImageResource(R.drawable.p7n);
				CharButtons[7].setImageResource(R.drawable.p8n);
				CharButtons[8].setImageResource(R.drawable.p9n);
				CharButtons[10].setImageResource(R.drawable.p11n);
				  keypad=new HashMap<Integer, String>();
		          for(int iii=0;iii<12;iii++)
						  keypad.put(CharButtons[iii].getId(),keypadStrings[iii]);
	}
	
	/**
	 * Restores key 0's dialog listener, which switchN replaced, along with the Arabic images,
	 * including key 10's.
	 */
	void switchA ()
	{
	          keypadStrings=keypadStringsA;

				CharButtons[0].setOnClickListener(new   View.OnClickListener() {  
		            public void onClick(View v) {  //click on number button
		          	  ImageButton b=(ImageButton)v;
		          		int k=keypadnumber.get(b.getId());
		          		showDialog(k);
		             }  
		           });  
		        CharButtons[0].setImageResource(R.drawable.p1);
				CharButtons[1].setImageResource(R.drawable.p2);
				CharButtons[2].setImageResource(R.drawable.p3);
				CharButtons[3].setImageResource(R.drawable.p4);
				CharButtons[4].setImageResource(R.drawable.p5);
				CharButtons[5].setImageResource(R.drawable.p6);
				CharButtons[6].setImageResource(R.drawable.p7);
				CharButtons[7].setImageResource(R.drawable.p8);
				CharButtons[8].setImageResource(R.drawable.p9);
				CharButtons[10].setImageResource(R.drawable.p11);
				  keypad=new HashMap<Integer, String>();
		          for(int iii=0;iii<12;iii++)
						  keypad.put(CharButtons[iii].getId(),keypadStrings[iii]);
	}
	
	/**
	 * Lowercase layout; key 0 keeps the dialog listener from the Arabic layout.
	 */
	void switchs ()
	{
	          
				keypadStrings=keypadStringsS;
				CharButtons[0].setImageResource(R.drawable.p1);
				CharButtons[1].setImageResource(R.drawable.p2es);
				CharButtons[2].setImageResource(R.drawable.p3es);
				CharButtons[3].setImageResource(R.drawable.p4es);
				CharButtons[4].setImageResource(R.drawable.p5es);
				CharButtons[5].setImageResource(R.drawable.p6es);
				CharButtons[6].setImageResource(R.drawable.p7es);
				CharButtons[7].setImageResource(R.drawable.p8es);
				CharButtons[8].setImageResource(R.drawable.p9es);
				  keypad=new HashMap<Integer, String>();
		          for(int iii=0;iii<12;iii++)
						  keypad.put(CharButtons[iii].getId(),keypadStrings[iii]);
	}
	
    	/**
    	 * Result 10 is the "sent" value in the encoding onKeyDown builds, and a parent screen
    	 * unpacks it into didsent.
    	 */
    	void donedone( )
    	{
    	setResult(10);
   	  finish();
     				
    	}	
    
      /**
       * Puts utl.calculateLeft's result for the current body text into the counter; it is called
       * after a body is loaded and on every body change.
       */
      void setLetterLeft()
      {

  		String st=body.getText()+"";
		letterLeft.setText(utl.calculateLeft(st));
      }
  
	}
