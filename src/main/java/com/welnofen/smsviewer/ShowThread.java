/*
 * Shows one SMS conversation and lets the user send, resend and delete its messages. onCreate
 * reads every row with the given thread_id from the SMS provider, oldest first, into the model
 * list behind MyRecordAdapter, and the newest draft goes into the editor instead of the list. The
 * send button and the Resend menu item both split the text with SmsManager, register a one-shot
 * receiver for the "SMS_SENT" broadcast, and only then send. That receiver later rewrites the
 * smsThread object's type, updates the provider and refreshes the list. The progress dialog mypd
 * is shared by both send paths and closed by the receiver or the catch block.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.arab.lib.ArabicCheck;
import com.arab.lib.ArabicReshape;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ShowThread extends Activity {

	/**
	 * Progress dialog shown while a message is sending; each send replaces it, and the receiver or
	 * the catch block dismisses whichever one is current.
	 */
	ProgressDialog mypd = null;
	ListView threadlist;
	/**
	 * Phone number from the launching intent, used as the destination for every send; it stays
	 * null when the intent has no extras.
	 */
	String number = null;
	Button sendButton;
	EditText threadET;
	/**
	 * Newest draft row found in onCreate; the first send reuses this object and deletes its
	 * provider row, then clears the field.
	 */
	smsThread draftTh = null;
	Cursor cursor;
	/**
	 * Row being sent from the button; the receiver reads this field when the result arrives, not a
	 * copy taken at send time.
	 */
	smsThread newPost;
	
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Backing list of the adapter, so adapter.add and adapter.remove change this list and getView
	 * reads it by position.
	 */
	List<smsThread> model = new ArrayList<smsThread>();
	MyRecordAdapter adapter = null;
	
	int last;
	/**
	 * Row picked from the context menu; the resend receiver reads it when the send result arrives.
	 */
	smsThread currentPost;

	/**
	 * Item ids for the long-press menu, checked again in onContextItemSelected.
	 */
	private static final int DELETE_SMS = Menu.FIRST;
	private static final int RESEND_SMS = Menu.FIRST+1;
	/**
	 * Builds the long-press menu: Delete for every row, Resend only for rows whose type is 4.
	 */
	View.OnCreateContextMenuListener threadlongclick = new View.OnCreateContextMenuListener() {
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info;
	    try {
	        // When the menu info does not come from the list adapter, the cast fails and the menu
	        // gets no items.
	        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    } catch (ClassCastException e) {
	        return;
	    }   
	    // ArrayAdapter reports each position as its id, so info.id is the row's index in model.
	    smsThread sms = adapter.getItem((int)info.id);
	    
	    menu.add(0, DELETE_SMS, 0, "Delete");
	    // only messages that failed to send can be resent
	    if(sms.type==4)
	    	menu.add(0, RESEND_SMS, 0, "Resend");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		utl.applySharedTheme(this);	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thrd);
		
		threadlist=(ListView) findViewById(R.id.thrd_list);
		threadET=(EditText) findViewById(R.id.thread_edittext);
		threadET.setTypeface(ArabicSmsViewer.tf);
		threadET.setGravity(Gravity.RIGHT);

		threadlist.setOnCreateContextMenuListener(threadlongclick);
		Bundle extras = getIntent().getExtras();
	
		// The adapter is attached before any rows are read, so each adapter.add below fills model
		// and the list at once.
		adapter = new MyRecordAdapter();
		threadlist.setAdapter(adapter);

		// Without extras, nothing is read: the list stays empty and number stays null.
		if (extras != null) {
			String Thr_id =  extras.getString("thread_id");
			number=extras.getString("number");
			Log.v("-----------------",Thr_id);
				
			String WHERE_CONDITION = "thread_id = ?";
			String SORT_ORDER = "date ASC";

			String Name=extras.getString("name");
			setTitle("Mirsal: "+Name);
			Uri uriSms = Uri.parse("content://sms");
			// The thread id is passed as a bound argument, and sorting by date ascending puts the
			// newest message last.
			cursor = getContentResolver().query(uriSms, new String[]{"_id","thread_id","address","person","date","body","type"}, WHERE_CONDITION, new String[]{Thr_id}, SORT_ORDER);
						
			if (cursor.moveToFirst()){
				Log.v("888888888",cursor.getCount()+"");
			}
			int n=cursor.getCount();
			// Column indexes are looked up only when there are rows; with zero rows the loop below
			// does not run.
			int D=0,B=0,T=0,ID=0;
			
			if(n>0){
		         D = cursor.getColumnIndex("date");
		         B = cursor.getColumnIndex("body");
		         T = cursor.getColumnIndex("type");
		         ID = cursor.getColumnIndex("_id");

		         cursor.moveToFirst();
			}
			String draftSMS="";
			// One smsThread per cursor row, with the date millis formatted as text such as "Mon, 3
			// Jun 2013 14:05".
			for(int i=0;i < n;i++){
            			 
				smsThread r=new smsThread();
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
		        String date=sdf.format(new Date(cursor.getLong(D)));
		        String body=cursor.getString(B);
		        int type=cursor.getInt(T);
		       	r._id=cursor.getLong(ID);

		        r.type=type;
		        r.date=date;
		        r.body=body;
			       
		        // the latest draft is held back and loaded into the editor
		        if(type==3){
		        	// Only the latest draft is held back. With drafts at rows 2 and 5, row 2 is
		        	// held, then at row 5 it is added to the list and row 5 is held, so row 2
		        	// appears after rows 3 and 4.
		        	if(draftTh!=null)adapter.add(draftTh);
		        	draftSMS=body;
		        	draftTh=r;
		        }else{
		        	adapter.add(r);
		        }
		        last=i;
		        cursor.moveToNext();
		    }
			// The cursor is closed once the loop ends; the smsThread objects keep their own
			// fields.
			cursor.close();

			// Selecting the count, one past the last position, scrolls the list to its bottom.
			threadlist.setSelection(threadlist.getAdapter().getCount());

			// draftSMS stays empty when the thread has no draft, which clears the editor.
			threadET.setText(draftSMS);
        }
		
		sendButton=(Button) findViewById(R.id.STButton01);
        sendButton.setOnClickListener(new View.OnClickListener(){
        	 
            public void onClick(View view) {
                      SmsManager smsManager = SmsManager.getDefault();
                      String body=threadET.getText()+"";
                      // An empty editor sends nothing and shows no dialog.
                      if(body.length()==0)return;
                      
                      body=ArabicReshape.unReshape(body);
                      threadET.setText("");
                      // The held draft object was never added to the list, so reusing it adds a
                      // single row that keeps the draft's _id.
                      if(draftTh==null)newPost=new smsThread();
                      else newPost=draftTh;

                      newPost.body=body;
                      // Type 8 shows the wait icon until the receiver sets type 2 (sent) or 4
                      // (failed).
                      newPost.type=8;                          
                	  
                      Calendar cal = Calendar.getInstance();
                      final long D=cal.getTimeInMillis();
           			  SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
           			  String date1=sdf.format(D);
                      newPost.date=date1;
                      
                      adapter.add(newPost);
                      // loc is the count after the add, so loc-1 is the new row's position; the
                      // receiver uses it to scroll back to that row.
                      final int loc=adapter.getCount();
           			  threadlist.setSelection(loc-1);
            		   
                      mypd=ProgressDialog.show(ShowThread.this, "Please wait...","Sending message", true);
          	        String s = ArabicReshape.unReshape(body);
          	        BroadcastReceiver sentReceiver = null;
						 try{

								final String number_R=number;
								final String rawText=s;
                           // divideMessage splits the text into parts that each fit one SMS, and
                           // every part gets its own "SMS_SENT" PendingIntent.
                           ArrayList<String> messages = smsManager.divideMessage(rawText); 
                           ArrayList<PendingIntent> listOfIntents = new ArrayList<PendingIntent>();
                            
                           for (int i = 0; i < messages.size(); i++) {
                                Intent sentIntent = new Intent("SMS_SENT");
                                PendingIntent mPI = PendingIntent.getBroadcast(ShowThread.this, 0, sentIntent, 0);
                                listOfIntents.add(mPI);
                           }
                            
                            registerReceiver(sentReceiver = new BroadcastReceiver(){
										// Counts down the per-part broadcasts for this one
										// message.
										int parts = messages.size();

										@Override
										public void onReceive(Context arg0, Intent arg1) {
											// one answer a message: its first failed part, else its last part
											if (--parts > 0 && getResultCode() == Activity.RESULT_OK) return;
											// Worked case: three parts that all succeed give parts
											// 2 and 1 (skipped), then 0 (handled). If the first
											// part fails, parts is 2 but the result is not OK, so
											// it is handled at once and later broadcasts are no
											// longer received.
											unregisterReceiver(this);
											switch (getResultCode()){
											  	case Activity.RESULT_OK:
                                                   
						                    	mypd.dismiss();
						                    	newPost.type=2;
						                        Toast.makeText(getBaseContext(), "Message is sent", Toast.LENGTH_SHORT).show();

						                        
						        	            // Success stores the text in the sent box.
						        	            // newPost._id then takes column 0 of the first row
						        	            // of an unsorted sent-box query, and it is left
						        	            // unchanged if that query is empty.
						        	            ContentValues values = new ContentValues();
						        	            values.put("address", number_R);
						        	            values.put("body", rawText);
						        	            getContentResolver().insert(Uri.parse("content://sms/sent"), values);
						        		   	    
						        	            Cursor c = getContentResolver().query(Uri.parse("content://sms/sent"),null, null, null, null);
						        	            if (c.moveToFirst()) {   
						        	            	long id = c.getLong(0);
						                            newPost._id=id;
						        	            }
						        	            c.close();
						        	            adapter.notifyDataSetChanged();
		           								threadlist.setSelection(loc-1);
						                        break;
										// Result codes not listed fall through to generic failure.
										// Type 4 marks the row failed, which also makes Resend
										// available for it.
										default:
										case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						                    mypd.dismiss();
						                    newPost.type=4;
						                    Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();
						
						                    ContentValues values2 = new ContentValues();
						                    values2.put("address", number_R);
						                    values2.put("body", rawText);
						                    getContentResolver().insert(Uri.parse("content://sms/outbox"), values2);
						                    
						    	            Cursor c2 = getContentResolver().query(Uri.parse("content://sms/outbox"),null, null, null, null);
						    	            if (c2.moveToFirst()) {   
						    	            	long id = c2.getLong(0);
					                            newPost._id=id;
						    	            }
						    	            c2.close();
						    	            
						    	            adapter.notifyDataSetChanged();
	           								threadlist.setSelection(loc-1);
						                    break;
										// Handled like generic failure, except for the toast text.
										case SmsManager.RESULT_ERROR_RADIO_OFF:
						                    mypd.dismiss();
						                    newPost.type=4;
						                    Toast.makeText(getBaseContext(), "Radio off. Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();
						
						                    ContentValues values3 = new ContentValues();
						                    values3.put("address", number_R);
						                    values3.put("body", rawText);
						                    getContentResolver().insert(Uri.parse("content://sms/outbox"), values3);
	
						    	            Cursor c3 = getContentResolver().query(Uri.parse("content://sms/outbox"),null, null, null, null);
						    	            if (c3.moveToFirst()) {   
						    	            	long id = c3.getLong(0);
					                            newPost._id=id;
						    	            }	
						    	            c3.close();
						                   
						    	            adapter.notifyDataSetChanged();
	           								threadlist.setSelection(loc-1);
						                    break;
										// Handled like generic failure, except for the toast text.
										case SmsManager.RESULT_ERROR_NULL_PDU:
						                    mypd.dismiss();
						                    newPost.type=4;
						                    Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();
						
						                    ContentValues values4 = new ContentValues();
						                    values4.put("address", number_R);
						                    values4.put("body", rawText);
						                    getContentResolver().insert(Uri.parse("content://sms/outbox"), values4);
	
						    	            Cursor c4 = getContentResolver().query(Uri.parse("content://sms/outbox"),null, null, null, null);
						    	            if (c4.moveToFirst()) {   
						    	            	long id = c4.getLong(0);
					                            newPost._id=id;
						    	            }	       
						    	            c4.close();
						    	            
						    	            adapter.notifyDataSetChanged();
	           								threadlist.setSelection(loc-1);
						                    break;
										// Handled like generic failure, except for the toast text.
										case SmsManager.RESULT_ERROR_NO_SERVICE:
						                    mypd.dismiss();
						                    newPost.type=4;

						                    Toast.makeText(getBaseContext(), "No service, Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();
						
						                    ContentValues values5 = new ContentValues();
						                    values5.put("address", number_R);
						                    values5.put("body", rawText);
						                    getContentResolver().insert(Uri.parse("content://sms/outbox"), values5);
	
						    	            Cursor c5 = getContentResolver().query(Uri.parse("content://sms/outbox"),null, null, null, null);
						    	            if (c5.moveToFirst()) {   
						    	            	long id = c5.getLong(0);
					                            newPost._id=id;
						    	            }
						    	            c5.close();
						    	            adapter.notifyDataSetChanged();
	           								threadlist.setSelection(loc-1);
						                    break;
										}
                                                
                            
                            		}}, new IntentFilter("SMS_SENT"));
                               // The reused draft's provider row is deleted before sending.
                               // Clearing draftTh makes the next send create a fresh smsThread.
                               if(draftTh!=null)
                            	       getContentResolver().delete(Uri.parse("content://sms/"),"_id=" +  draftTh._id,null);
                               draftTh=null;

                           // The send starts only after the receiver is registered, so no part's
                           // result broadcast arrives before a receiver exists.
                           smsManager.sendMultipartTextMessage(number_R, null,messages, listOfIntents, null); 
                       }catch (Exception e) {
                    	   // Any exception from splitting, registering, deleting or sending ends
                    	   // up here. The receiver is removed if it was registered and the row is
                    	   // marked failed, but nothing is written to the provider on this path.
                    	   if(sentReceiver!=null)
                    		   unregisterReceiver(sentReceiver);
                    	   mypd.dismiss();
                    	   newPost.type=4;
                    	   adapter.notifyDataSetChanged();
                    	   Toast.makeText(getBaseContext(), "Sending message Failed", Toast.LENGTH_SHORT).show();
                       }
                      
            }
        });
        
        
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case DELETE_SMS: {
	      // Deletes the row at the pressed position: it is removed from the list first, then the
	      // provider row with the same _id is deleted.
	      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	      ContentResolver cr = getContentResolver();
		  Uri url = Uri.parse("content://sms/");	
		  
		  info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  long pos = info.id;
			// pos is the list position, because ArrayAdapter ids equal positions.
			currentPost=adapter.getItem((int)pos);
	      
		  final long _id = currentPost._id;
		  adapter.remove(currentPost);
		  adapter.notifyDataSetChanged();
	        
		  // The provider row is matched only by the in-memory _id of the removed row.
		  cr.delete(url,"_id="+_id,null);
		  
	      return true;
	    }
	    case RESEND_SMS: {
	        
		    ContentResolver cr = getContentResolver();
			final Uri url = Uri.parse("content://sms/");	
			
			// The dialog is shown before the send is built; every exit below dismisses it.
			mypd=ProgressDialog.show(this, "Please wait...","Sending message", true);
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			currentPost=adapter.getItem((int)pos);
			String body=currentPost.body;
			final String number_R=number;
            Calendar cal = Calendar.getInstance();
            // Time taken at resend; it becomes the row's new date whatever the result.
            final long D=cal.getTimeInMillis();
            SmsManager smsManager2 = SmsManager.getDefault();
            BroadcastReceiver sentReceiver = null;
            try {
                final String rawText=body;
             // The text is split and given one PendingIntent per part, the same way as in the send
             // button.
             final ArrayList<String> messages = smsManager2.divideMessage(rawText); 
             ArrayList<PendingIntent> listOfIntents = new ArrayList<PendingIntent>();
              
             for (int i = 0; i < messages.size(); i++) {
                  Intent sentIntent = new Intent("SMS_SENT");
                  PendingIntent mPI = PendingIntent.getBroadcast(ShowThread.this, 0, sentIntent, 0);
                  listOfIntents.add(mPI);
             }
              
              registerReceiver(sentReceiver = new BroadcastReceiver(){
								// Same part countdown as the send button's receiver.
								int parts = messages.size();

								public void onReceive(Context arg0, Intent arg1) {
										// one answer a message: its first failed part, else its last part
										if (--parts > 0 && getResultCode() == Activity.RESULT_OK) return;
										unregisterReceiver(this);
										switch (getResultCode())
                                {
                                        case Activity.RESULT_OK:
              
				                    	// Success updates the existing provider row by _id to type
				                    	// 2 with date D instead of inserting a new row.
				                    	currentPost.type=2;
				                    	mypd.dismiss();
				                        Toast.makeText(getBaseContext(), "Message is sent", Toast.LENGTH_SHORT).show();
				                        
				        	            // the row itself moves to the sent box
				        	            ContentValues mEditValues = new ContentValues();
										mEditValues.put("type", currentPost.type);
										mEditValues.put("date", D);
		
										getContentResolver().update(url, mEditValues,"_id=" + currentPost._id,null);
				        		   	    
				        	            adapter.notifyDataSetChanged();
				 
				                        break;
                                // Resend is only offered for type 4 rows, and failures leave
                                // currentPost.type as it is. The update therefore writes type 4
                                // again and only refreshes the date to D.
                                default:
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                	mypd.dismiss();
                                    Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();

		        	            ContentValues mEditValues2 = new ContentValues();
		        	            mEditValues2.put("type", currentPost.type);
		        	            mEditValues2.put("date", D);
		
                                getContentResolver().update(url, mEditValues2, "_id=" + currentPost._id,null);
		        		   	    
		        	            adapter.notifyDataSetChanged();
		                                break;
                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                	mypd.dismiss();
                                    Toast.makeText(getBaseContext(), "Radio off. Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();

		        	            ContentValues mEditValues3 = new ContentValues();
		        	            mEditValues3.put("type", currentPost.type);
		        	            mEditValues3.put("date", D);
		
		        	            getContentResolver().update(url, mEditValues3, "_id=" + currentPost._id,null);
		        		   	    
		        	            adapter.notifyDataSetChanged();
                                      break;
                                case SmsManager.RESULT_ERROR_NULL_PDU:
                                	mypd.dismiss();
                                    Toast.makeText(getBaseContext(), "Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();
                                    
		        	            ContentValues mEditValues4 = new ContentValues();
		        	            mEditValues4.put("type", currentPost.type);
		        	            mEditValues4.put("date", D);
		
		        	            getContentResolver().update(url, mEditValues4, "_id=" + currentPost._id,null);
		        		   	    
		        	            adapter.notifyDataSetChanged();
                                    break;
                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                	mypd.dismiss();
                                    Toast.makeText(getBaseContext(), "No service, Sending message Failed, Message stored in the outbox", Toast.LENGTH_SHORT).show();
                                    
		        	            ContentValues mEditValues5 = new ContentValues();
		        	            mEditValues5.put("type", currentPost.type);
		        	            mEditValues5.put("date", D);
		
		        	            getContentResolver().update(url, mEditValues5, "_id=" + currentPost._id,null);
		        		   	    
		        	            adapter.notifyDataSetChanged();
                                    break;
                                }
                }}, new IntentFilter("SMS_SENT"));
              // Sent after the receiver is registered, as in the send button.
              smsManager2.sendMultipartTextMessage(number_R, null,
                       messages,
                       listOfIntents, null); 
          } catch (Exception e) {
        	  // The exception path leaves the row's type and the provider untouched.
        	  if(sentReceiver!=null)
        		  unregisterReceiver(sentReceiver);
        	  mypd.dismiss();
        	  Toast.makeText(getBaseContext(), "Sending message Failed", Toast.LENGTH_SHORT).show();
          }

		    return true;
	    
	    }
	    	
	    // Any other menu item goes to the default handling.
	    default:
	      return super.onContextItemSelected(item);
	  }
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The first press of Back ends the screen with result code 110 for the caller;
	        // repeated key events fall through to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
	        	setResult(110);
	            finish();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	/**
	 * List adapter over model that inflates thread_row views and fills them through a wrapper.
	 */
	class MyRecordAdapter extends ArrayAdapter<smsThread> {
		MyRecordAdapter() {
			super(ShowThread.this, android.R.layout.simple_list_item_1, model);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			MyRecordWrapper wrapper;
			// A new row view gets a wrapper stored as its tag; a recycled view reuses its wrapper,
			// so each child view is looked up at most once per row view.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.thread_row, parent, false);
				wrapper = new MyRecordWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (MyRecordWrapper) row.getTag();
			}

			// Reads model directly, which is the same list the adapter holds.
			wrapper.populateFrom(model.get(position));

			return (row);
		}
	}
	
	/**
	 * Holds one row view and finds each child view the first time it is needed.
	 */
	class MyRecordWrapper {
		private TextView bodyTextView = null;
		private TextView dateTextView = null;
		private TextView typeTextView = null;
		private ImageView sentIcon = null;
		private ImageView receIcon = null;
		private View row = null;

		MyRecordWrapper(View row) {
			this.row = row;
		}

		void populateFrom(smsThread r) {
			
			// reshapeM returns whether the body is Arabic and the connected text to show; Arabic
			// bodies are aligned right, others left.
			ArabicCheck I =ArabicReshape.reshapeM(r.body);
			
			if(I.isArabic()){
				getBodyTextView().setGravity(Gravity.RIGHT);
			}else{
				getBodyTextView().setGravity(Gravity.LEFT);
			}
			getBodyTextView().setText(I.getConnectedArabic());
			getBodyTextView().setTypeface(ArabicSmsViewer.tf);

			getDateTextView().setText(r.date);
		
			// Chooses the icon by type: 2 sent, 1 received, 3 draft, 4 not sent, 8 waiting. Any
			// other type leaves both icons as a recycled view last had them.
			if(r.type==2){
				getSentIcon().setVisibility(View.VISIBLE);
				getReceIcon().setVisibility(View.GONE);
				getSentIcon().setImageResource(R.drawable.th_sent);
			}else if(r.type==1){
				getSentIcon().setVisibility(View.GONE);
				getReceIcon().setVisibility(View.VISIBLE);
			}else if(r.type==3){
				getSentIcon().setVisibility(View.VISIBLE);
				getReceIcon().setVisibility(View.GONE);
				getSentIcon().setImageResource(R.drawable.thrd_draft);
			}else if(r.type==4){
				getSentIcon().setVisibility(View.VISIBLE);
				getReceIcon().setVisibility(View.GONE);
				getSentIcon().setImageResource(R.drawable.thrd_notsent);
			}else if(r.type==8){
				getSentIcon().setVisibility(View.VISIBLE);
				getReceIcon().setVisibility(View.GONE);
				getSentIcon().setImageResource(R.drawable.thrd_wait);
			}
			// The type text view shows the row's provider _id.
			getTypeTextView().setText(r._id+"");
		}

		/**
		 * Each getter finds its child view on first call and returns the cached view after that.
		 */
		TextView getBodyTextView() {
			if (bodyTextView == null) {
				bodyTextView = (TextView) row.findViewById(R.id.body_textView);
			}
			return (bodyTextView);
		}

		TextView getDateTextView() {
			if (dateTextView == null) {
				dateTextView = (TextView) row.findViewById(R.id.date_textView);
			}
			return (dateTextView);
		}
		TextView getTypeTextView() {
			if (typeTextView == null) {
				typeTextView = (TextView) row.findViewById(R.id.type_textView);
			}
			return (typeTextView);
		}
		ImageView getSentIcon() {
			if (sentIcon == null) {
				sentIcon = (ImageView) row.findViewById(R.id.thrd_sent);
			}
			return (sentIcon);
		}
		ImageView getReceIcon() {
			if (receIcon == null) {
				receIcon = (ImageView) row.findViewById(R.id.thrd_rece);
			}
			return (receIcon);
		}
	}
	
	/**
	 * Row data shared by the list and the send receivers: body text, formatted date text, provider
	 * type code and provider _id. The _id is 0 until it is set from a provider row.
	 */
	class smsThread {
		String body;
		String date;
		int type;
		long _id;
	}

}
