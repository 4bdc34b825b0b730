/*
 * Shows the phone's SMS inbox, sent, draft and outbox folders as four tabs. It reads each folder's
 * content-provider cursor ten rows at a time and looks up a contact name for each address.
 * onCreate queries the four cursors, then either calls complete() or first shows a setup dialog
 * that saves its choices and then calls complete(). A worker thread reads the first page of every
 * folder, and myGUIUpdateHandler attaches each adapter on the UI thread, with message_sm keeping
 * the two in step. Scrolling to a list's footer loads the next page, menus open editors, change
 * read flags, delete rows or resend messages, and onActivityResult reloads the folders an editor
 * reports.
 */
package com.welnofen.smsviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.telephony.gsm.SmsManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.arab.lib.ArabicCheck;
import com.arab.lib.ArabicReshape;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Each tab's content is one of the four ListViews from the main layout, so the TabHost only
 * switches which list is visible, while this activity owns all lists, cursors and models at once.
 */
public class ArabicSmsViewer extends TabActivity {
	
	public static Cursor CursorList;
	public static boolean CursorRead=false;
	public static Cursor managedCursor;
	public static List<CharSequence> contactEntries;
	public static ArrayAdapter<CharSequence> contactSpinnerAdapter;
	public static ArrayAdapter<CharSequence> contactDropDownAdapter;
	public static Thread GThread;
	
	/**
	 * Shared by every row wrapper, which applies it the first time it looks up a name or body
	 * view; onCreate sets it from the bundled asset and complete() may replace it, so rows built
	 * after complete() get the chosen face.
	 */
	public static Typeface tf;
	

	/**
	 * Each model list is passed to the matching adapter's constructor, and ArrayAdapter keeps that
	 * list as its backing store, so adding through the adapter or the list changes the same data;
	 * the refresh methods replace a list and then build a new adapter over it.
	 */
	List<SMSMessage> inboxmodel = new ArrayList<SMSMessage>();
	List<SMSMessage> sentmodel = new ArrayList<SMSMessage>();
	List<SMSMessage> draftmodel = new ArrayList<SMSMessage>();
	List<SMSMessage> outboxmodel = new ArrayList<SMSMessage>();

	InboxSMSAdapter inboxadapter = null;
	SentSMSAdapter sentadapter = null;
	DraftSMSAdapter draftadapter = null;
	OutboxSMSAdapter outboxadapter = null;

	/**
	 * ProgressDialog object
	 */
	ProgressDialog mypd = null;

	/**
	 * One fair permit. The first-load worker takes it after each folder read and the handler gives
	 * it back after attaching that folder's adapter, so the worker cannot post the next attach
	 * message until the previous one has run.
	 */
	Semaphore message_sm = new Semaphore(1, true);

	/**
	 * True while a page-load task for that folder is running; the scroll listener sets it before
	 * starting the task and onPostExecute clears it, so at most one task per folder reads its
	 * cursor at a time.
	 */
	boolean inboxreached = false;
	boolean sentreached = false;
	boolean outboxreached = false;
	boolean draftreached = false;
	
    private int tt=0;
    
    /**
     * Number of rows read so far, which is also the next cursor position to read; total_inbox
     * holds the cursor count captured by readNext. Each folder has its own pair below, and every
     * footer is hidden once its count reaches its total.
     */
    int Read_count=0;
    int total_inbox=0;
    
    int Read_count_Sent=0;
    int total_Sent=0;
    
    int Read_count_Draft=0;
    int total_Draft=0;
    
    int Read_count_Outbox=0;
    int total_Outbox=0;
    
    boolean showmore=false;
    
    int howshow=0;

    /**
     * Set in onCreate for four device models; it picks sms_edit_mini instead of sms_edit on SDK
     * levels below 5, and PreferencesFromXmlmini for settings.
     */
    boolean mini=false;
    
    /**
     * Read from Mirsal_Size_List; every wrapper sets body text size to 16 + (smsfontsize - 1) * 5,
     * so 1 gives 16 and 3 gives 26.
     */
    int smsfontsize=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView so that whatever it applies is already in
		// effect when the layout is inflated.
		utl.applySharedTheme(this);
		super.onCreate(savedInstanceState);
		NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		int notifyId = R.layout.extnded_not;
		// Clears any notification posted under the id R.layout.extnded_not when the viewer opens.
		nm.cancel(notifyId);
		tf=Typeface.createFromAsset(getAssets(),"fonts/default.ttf");
		setContentView(R.layout.main);
		
		// An exact match on Build.MODEL; any of these four models turns on the mini editor and
		// settings screens.
		if(Build.MODEL.compareTo("U20i")==0)
		{
			mini=true;
		}
		if(Build.MODEL.compareTo("E10i")==0)
		{
			mini=true;
		}
		if(Build.MODEL.compareTo("U20a")==0)
		{
			mini=true;
		}
		if(Build.MODEL.compareTo("E10a")==0)
		{
			mini=true;
		}

		inboxlist = (ListView) findViewById(R.id.inbox);
		inboxlist.setOnItemClickListener(inboxclick);
		inboxlist.setOnCreateContextMenuListener(inboxcreatelongclick);
		
		
		// Loads the next inbox page when the list is scrolled to its end. onScroll fires many
		// times per gesture, so priorFirst records the position that last started a load and the
		// same position cannot start a second one.
		inboxlist.setOnScrollListener(new AbsListView.OnScrollListener() {
           
			private int priorFirst = -1;

			public void onScrollStateChanged(AbsListView view,int scrollState) {
            }
            
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItems) {
                // All three must hold: the list is longer than the screen, the last visible row is
                // the last item (the footer counts), and the top row moved since the last load.
                // Example: 10 rows plus footer give 11 items; with 7 visible and the top at 4, 4 +
                // 7 = 11 starts a load.
                boolean loadMore =
                    visibleCount < totalItems &&
                    (firstVisible + visibleCount) == totalItems &&
                    firstVisible != priorFirst;
       
                // inboxreached blocks a second task while one is running, and Read_count <
                // total_inbox stops loading once every row has been read.
                if (loadMore && inboxreached==false && Read_count<total_inbox) {
                    priorFirst = firstVisible;

                    inboxreached = true;
                    new ReadMoreInbox().execute();
                }
            }
        });
		
		// Sent, draft and outbox lists use the same paging listener with their own flag and
		// counters; only inbox and draft react to a plain item click.
		sentlist = (ListView) findViewById(R.id.sent);
		sentlist.setOnCreateContextMenuListener(sentcreatelongclick);
		
		sentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			           
					private int priorFirst = -1;
		
					public void onScrollStateChanged(AbsListView view,int scrollState) {
		            }
		            
		            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItems) {
		                boolean loadMore =
		                    visibleCount < totalItems &&
		                    (firstVisible + visibleCount) == totalItems &&
		                    firstVisible != priorFirst;
		       
		                if (loadMore && sentreached==false && Read_count_Sent<total_Sent) {
		                    priorFirst = firstVisible;
		
		                    sentreached = true;
		                    new ReadMoreSent().execute();
		                }
		            }
		        });

		draftlist = (ListView) findViewById(R.id.draft);
		draftlist.setOnCreateContextMenuListener(draftcreatelongclick);
		draftlist.setOnItemClickListener(draftclick);
		
		draftlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
					private int priorFirst = -1;
		
					public void onScrollStateChanged(AbsListView view,int scrollState) {
		            }
		            
		            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItems) {
		                boolean loadMore =
		                    visibleCount < totalItems &&
		                    (firstVisible + visibleCount) == totalItems &&
		                    firstVisible != priorFirst;
		       
		                if (loadMore && draftreached==false && Read_count_Draft<total_Draft) {
		                    priorFirst = firstVisible;
		
		                    draftreached = true;
		                    new ReadMoreDraft().execute();
		                }
		            }
		        });

		outboxlist = (ListView) findViewById(R.id.outbox);
		outboxlist.setOnCreateContextMenuListener(outboxcreatelongclick);
		
		outboxlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
					private int priorFirst = -1;
		
					public void onScrollStateChanged(AbsListView view,int scrollState) {
		            }
		            
		            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItems) {
		                boolean loadMore =
		                    visibleCount < totalItems &&
		                    (firstVisible + visibleCount) == totalItems &&
		                    firstVisible != priorFirst;
		       
		                if (loadMore && outboxreached==false && Read_count_Outbox<total_Outbox) {
		                    priorFirst = firstVisible;
		
		                    outboxreached = true;
		                    new ReadMoreOutbox().execute();
		                }
		            }
		        });
		
		// Values are read once here; Rend is re-read only on result code 22. Mirsal_Size_List is
		// stored as a string, so a value that is not numeric makes parseInt throw here.
		settings = PreferenceManager.getDefaultSharedPreferences(ArabicSmsViewer.this);
		Rend=settings.getBoolean("Mirsal_Rend",true);
		ConfSMS=settings.getBoolean("Mirsal_ConfSMS",true);
		MarkAll=settings.getBoolean("Mirsal_MarkAll",false);
		ShowThreadSMS=settings.getBoolean("Mirsal_ShowThread",true);
		smsfontsize=Integer.parseInt(settings.getString("Mirsal_Size_List","1"));
		isDefaultfont=settings.getBoolean("Mirsal_DefaultFont",true);
		currentFont=settings.getString("Mirsal_CurrentFont","");
		
		// False until the setup dialog has been confirmed or cancelled once; it decides below
		// whether loading starts now or after the dialog.
		boolean setup6_1=settings.getBoolean("Mirsal_Setup0_6_1",false);

		// Tab order fixes tab indexes 0 to 3 as inbox, sent, draft and outbox; setCurrentTab(0)
		// below selects the inbox.
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		TabHost tabHost = getTabHost();

		spec = tabHost.newTabSpec("tag1");
		spec.setContent(R.id.inbox);
		spec.setIndicator("Inbox", getResources().getDrawable(R.drawable.inbox));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tag2");
		spec.setContent(R.id.sent);
		spec.setIndicator("Sent", getResources().getDrawable(R.drawable.sent));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tag3");
		spec.setContent(R.id.draft);
		spec.setIndicator("Draft", getResources().getDrawable(R.drawable.draft));
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("tag4");
		spec.setContent(R.id.outbox);
		spec.setIndicator("Outbox", getResources().getDrawable(R.drawable.outbox1));
		tabHost.addTab(spec);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				getTabHost().getCurrentTab();
			}
		});

		tabHost.setCurrentTab(0);
		// Null projection, selection and sort order ask for all columns in the provider's default
		// order. These cursors stay open and are walked by position by the read methods, whose
		// counters index into them.
		cursor=getContentResolver().query(urisms, null, null, null, null);
		cursor_Sent=getContentResolver().query(urisms_Sent, null, null, null, null);
		cursor_Draft=getContentResolver().query(urisms_Draft, null, null, null, null);
		cursor_Outbox=getContentResolver().query(urisms_Outbox, null, null, null, null);
		// On first run the dialog's button or cancel handler calls complete(), so loading always
		// happens after the choices are saved.
		if(setup6_1==true)
			complete();
		else
		{
			showDialog(3);
		}
	}

	void showchoose() {
	}
	
	/**
	 * Picks the typeface, starts the first-page worker and adds a loading footer to each list. The
	 * handler messages that attach adapters are queued to this same UI thread and cannot run until
	 * complete() returns, so every footer is in place before its list gets an adapter.
	 */
	void complete()
	{
		// Stored as a string by the setup dialog: 1 when the second radio button was chosen, 0
		// otherwise.
		int which_font=Integer.valueOf(settings.getString("Mirsal_WhichFont_Str","0"));
		// Build.VERSION.SDK is a string, so it is parsed for every level check in this class.
		if(Integer.parseInt(Build.VERSION.SDK)>=4)
	   	{   
	   		FontRead fr=new FontRead();
	   		fr.readFont(ArabicSmsViewer.this,isDefaultfont,currentFont,which_font);
	   	}
	   	else
	   	{
	   		// Below SDK 4 the choice maps straight to an asset: 1 loads default.ttf, any other
	   		// value loads kacst.ttf.
	   		if(which_font==1)
				tf=Typeface.createFromAsset(getAssets(),"fonts/default.ttf");
			else
				tf=Typeface.createFromAsset(getAssets(),"fonts/kacst.ttf");
	   	}
	   	// Starts reading the first ten rows of each folder on a worker thread and shows a progress
	   	// dialog.
	   	setReadThreadFirst();
	   	if(Integer.parseInt(Build.VERSION.SDK)>=5)
		{
			// Constructed only on SDK 5 and above; its constructor takes this activity and its
			// work is defined in that class.
			new readContactThread_5(ArabicSmsViewer.this);
		}
		// The footer is a spinner with a label at one and a half times the default text size; one
		// footer per list, each hidden by the handler or a page task when its folder has been
		// fully read.
		TextView tv=new TextView(this);
	   	tv.setText("Loading more messages");
	   	ProgressBar PB=new ProgressBar(this);
	   	tv.setTextSize((float)((tv.getTextSize())*1.5));
	   	ll_inbox=new LinearLayout(this);
	   	ll_inbox.setBackgroundColor(0xCA1AC1);
	   	
	   	ll_inbox.addView(PB);
	   	ll_inbox.addView(tv);
	   	
	   	PB.setVisibility(View.VISIBLE);
	   	
	   	TextView tv_outbox=new TextView(this);
	   	tv_outbox.setText("Loading more messages");
	   	ProgressBar PB_outbox=new ProgressBar(this);
	   	tv_outbox.setTextSize((float)((tv_outbox.getTextSize())*1.5));
	   	ll_outbox=new LinearLayout(this);
	   	ll_outbox.addView(PB_outbox);
	   	ll_outbox.addView(tv_outbox);
	   	
	   	TextView tv_sent=new TextView(this);
	   	tv_sent.setText("Loading more messages");
	   	ProgressBar PB_sent=new ProgressBar(this);
	   	tv_sent.setTextSize((float)((tv_sent.getTextSize())*1.5));
	   	ll_sent=new LinearLayout(this);
	   	ll_sent.addView(PB_sent);
	   	ll_sent.addView(tv_sent);
	   	
	   	TextView tv_draft=new TextView(this);
	   	tv_draft.setText("Loading more messages");
	   	ProgressBar PB_draft=new ProgressBar(this);
	   	tv_draft.setTextSize((float)((tv_draft.getTextSize())*1.5));
	   	ll_draft=new LinearLayout(this);
	   	ll_draft.addView(PB_draft);
	   	ll_draft.addView(tv_draft);
	   	
		// Footers are added as not selectable, so they cannot be clicked, but ListView still
		// counts them in the totalItems the scroll listeners compare.
		inboxlist.addFooterView(ll_inbox, null, false);
		sentlist.addFooterView(ll_sent, null, false);
		draftlist.addFooterView(ll_draft, null, false);
		outboxlist.addFooterView(ll_outbox, null, false);
	    
	    // Updates the provider only; rows already read into inboxmodel keep their old read flag
	    // until the inbox is reloaded.
	    if(MarkAll==true)
			markAllRead();
	}

	/**
	 * Ids shared by the context menus and the options menu; they are offsets from Menu.FIRST and
	 * must stay distinct, since both menu handlers switch on them.
	 */
	private static final int REPLY_ID = Menu.FIRST;
	private static final int FORWARD_ID = Menu.FIRST + 1;
	private static final int MSG_DTL_ID = Menu.FIRST + 2;
	private static final int MSG_DELETE_ID = Menu.FIRST + 3;
	private static final int NEW_SMS = Menu.FIRST + 4;
	private static final int READ_ALL = Menu.FIRST + 5;
	private static final int MSG_MARK_READ 	= Menu.FIRST + 9;
	private static final int MSG_MARK_UNREAD = Menu.FIRST + 10;
	private static final int MSG_DELETE_DRAFT = Menu.FIRST + 11;
	private static final int MSG_RESUME_DRAFT = Menu.FIRST + 12;
	private static final int MSG_DIAL = Menu.FIRST + 13;
	private static final int SHOW_THREAD = Menu.FIRST + 14;
	
	private static final int MSG_DTL_ID_SENT = Menu.FIRST + 7;
	private static final int FORWARD_ID_SENT = Menu.FIRST + 8;
	private static final int MSG_DELETE_ID_SENT = Menu.FIRST + 6;
	
	private static final int REFRESH_INBOX = Menu.FIRST + 15;
	private static final int SETTINGS = Menu.FIRST + 16;
	private static final int MARK_ALL_READ= Menu.FIRST + 20;
	
	private static final int RESEND= Menu.FIRST + 17;
	private static final int MSG_OUTBOX_DTL= Menu.FIRST + 18;
	private static final int MSG_OUTBOX_DELETE= Menu.FIRST + 19;
	
	/**
	 * Long-press menu for inbox rows; each entry's id is handled in onContextItemSelected against
	 * inboxmodel.
	 */
	android.view.View.OnCreateContextMenuListener inboxcreatelongclick = new View.OnCreateContextMenuListener() {

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
	    	//reply
			menu.add(0, REPLY_ID, 0, R.string.list_item_reply).setIcon(R.drawable.delete);
			//Forward
			menu.add(0, FORWARD_ID, 0, R.string.list_item_forward);
			//Details
			menu.add(0, MSG_DTL_ID, 0, "Details");
			//Dial
			menu.add(0, MSG_DIAL, 0, "Call Sender");
			//Delete
			menu.add(0, MSG_DELETE_ID, 0, "Delete").setIcon(R.drawable.delete);
			//Mark Read
			menu.add(0, MSG_MARK_READ, 0, "Mark read");
			//Mark UnRead
			menu.add(0, MSG_MARK_UNREAD, 0, "Mark unread");
			//Show Thread
			menu.add(0, SHOW_THREAD, 0, "Show Thread");
						
		}
	};
	
	/**
	 * Drafts offer only resume and delete; the ids map to draftmodel in onContextItemSelected.
	 */
	android.view.View.OnCreateContextMenuListener draftcreatelongclick = new View.OnCreateContextMenuListener() {

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			
	    	//Resume
			menu.add(0, MSG_RESUME_DRAFT, 0, "Resume");
			//Delete
			menu.add(0, MSG_DELETE_DRAFT, 0, "Delete");		
						
		}
	};
	
	/**
	 * Sent rows offer forward and delete against sentmodel.
	 */
	android.view.View.OnCreateContextMenuListener sentcreatelongclick = new View.OnCreateContextMenuListener() {

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			
	    	//Forward
			menu.add(0, FORWARD_ID_SENT, 0, "Forward");
			//Delete
			menu.add(0, MSG_DELETE_ID_SENT, 0, "Delete");		
						
		}
	};
	
	/**
	 * Outbox rows offer resend and delete against outboxmodel.
	 */
	android.view.View.OnCreateContextMenuListener outboxcreatelongclick = new View.OnCreateContextMenuListener() {

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			
	    	//Resend
			menu.add(0, RESEND, 0, "Resend Message");
			//Delete
			menu.add(0, MSG_OUTBOX_DELETE, 0, "Delete");		
						
		}
	};

	/**
	 * Every case reads AdapterContextMenuInfo.id as an index into a model list; ArrayAdapter
	 * returns the position as the item id and the footer is not selectable, so the id is the row's
	 * index. Cases that break instead of returning fall through to the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    //Handle context menu selections	
		
		
		switch (item.getItemId()) {
		
		case REPLY_ID:
		{
			Intent i;
			// SDK 5 and above always uses sms_edit_5; older levels use the mini or plain editor
			// depending on the device model. The same choice is repeated in every editor case.
			if(Integer.parseInt(Build.VERSION.SDK)>=5)
			{
				i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
			}
			else
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
			}
			// The what extra tells the editor the mode: 1 reply, 2 forward, 3 show details, 4 new
			// message, 6 resume draft. The request code matches it, though onActivityResult looks
			// only at the result code.
			i.putExtra("what", 1);
			long pos;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			pos = info.id;
			SMSMessage ms = inboxmodel.get((int) pos);
			
			i.putExtra("number", ms.getAddress());
			i.putExtra("name", ms.getName());
			
			String read = ms.getReadst();

			// A non-empty getReadst() string makes compareTo("") positive, which is the only case
			// where the row is marked read in the provider and in the model before the editor
			// opens.
			if (read.compareTo("") > 0) {
				

				ContentResolver cr = getContentResolver();
				// The generic sms URI with an _id selection updates the row whatever folder it
				// lives in.
				Uri url = Uri.parse("content://sms/");

				AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				pos = info1.id;
				SMSMessage ms1 = inboxmodel.get((int) pos);

				ContentValues mEditValues = new ContentValues();
				mEditValues.put("read", 1);
				String id = ms1.get_ID();
				ms1.setRead(1);

				cr.update(url, mEditValues, "_id=" + id, null);

				inboxadapter.notifyDataSetChanged();
			}
			
			ArabicSmsViewer.this.startActivityForResult( i , 1 );
			
			return true;
		}
		case FORWARD_ID: {
			Intent i;
			if(Integer.parseInt(Build.VERSION.SDK)>=5)
			{
				i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
			}
			else
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
			}
			i.putExtra("what", 2);
			long pos;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			pos = info.id;
			SMSMessage ms = inboxmodel.get((int) pos);
			
			i.putExtra("body", ms.getBody());
			
			String read = ms.getReadst();

			if (read.compareTo("") > 0) {
				ContentResolver cr = getContentResolver();
				Uri url = Uri.parse("content://sms/");

				AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				pos = info1.id;
				SMSMessage ms1 = inboxmodel.get((int) pos);

				ContentValues mEditValues = new ContentValues();
				mEditValues.put("read", 1);
				String id = ms1.get_ID();
				ms1.setRead(1);

				cr.update(url, mEditValues, "_id=" + id, null);

				inboxadapter.notifyDataSetChanged();
			}
			
			
			ArabicSmsViewer.this.startActivityForResult( i , 2 );
			return true;
		}
		case MSG_DTL_ID: {
			Intent i;
			if(Integer.parseInt(Build.VERSION.SDK)>=5)
			{
				i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
			}
			else
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
			}
			i.putExtra("what", 3);
			long pos;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			pos = info.id;
			SMSMessage ms = inboxmodel.get((int) pos);
			
			i.putExtra("number", ms.getAddress());
			i.putExtra("name", ms.getName());
			i.putExtra("body", ms.getBody());
			i.putExtra("date", ms.getDate());
			
			String read = ms.getReadst();

			if (read.compareTo("") > 0) {
				ContentResolver cr = getContentResolver();
				Uri url = Uri.parse("content://sms/");

				AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				pos = info1.id;
				SMSMessage ms1 = inboxmodel.get((int) pos);

				ContentValues mEditValues = new ContentValues();
				mEditValues.put("read", 1);
				String id = ms1.get_ID();
				ms1.setRead(1);

				cr.update(url, mEditValues, "_id=" + id, null);

				inboxadapter.notifyDataSetChanged();
			}
			
			ArabicSmsViewer.this.startActivityForResult( i , 3 );
			return true;
		}
		// The provider row is removed first, then the model entry at pos, which shifts every later
		// row down by one index.
		case MSG_DELETE_ID: {
			ContentResolver cr = getContentResolver();
			Uri url = Uri.parse("content://sms/");

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			SMSMessage ms = inboxmodel.get((int) pos);
			String id = ms.get_ID();

			cr.delete(url, "_id=" + id, null);
			inboxmodel.remove((int) pos);
			inboxadapter.notifyDataSetChanged();
			
			return true;
		}
		
		case MSG_DELETE_ID_SENT: {
			ContentResolver cr = getContentResolver();
			Uri url = Uri.parse("content://sms/");

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			SMSMessage ms = sentmodel.get((int) pos);
			String id = ms.get_ID();

			cr.delete(url, "_id=" + id, null);
			sentmodel.remove((int) pos);
			sentadapter.notifyDataSetChanged();
			
			return true;
		}
		
		case MSG_DELETE_DRAFT: {
			ContentResolver cr = getContentResolver();
			Uri url = Uri.parse("content://sms/");

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			SMSMessage ms = draftmodel.get((int) pos);
			String id = ms.get_ID();

			cr.delete(url, "_id=" + id, null);
			draftmodel.remove((int) pos);
			draftadapter.notifyDataSetChanged();
			
			return true;
		}
		
		// Passes the thread id and sender to ShowThread; this case breaks rather than returning,
		// so the method returns the superclass result.
		case SHOW_THREAD: {
			Intent i = new Intent(ArabicSmsViewer.this ,ShowThread.class);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			SMSMessage ms = inboxmodel.get((int) pos);
			String thread_id = ms.getThread_id();
			String num=ms.getAddress();
			i.putExtra("thread_id", thread_id);
			i.putExtra("number", num);
			i.putExtra("name", ms.getName());
			ArabicSmsViewer.this.startActivityForResult( i , 13);
			
			break;
		}
		
		case MSG_RESUME_DRAFT: {
			Intent i;
			if(Integer.parseInt(Build.VERSION.SDK)>=5)
			{
				i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
			}
			else
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
			}
			i.putExtra("what", 6);
			long pos;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			pos = info.id;
			SMSMessage ms = draftmodel.get((int) pos);
			
			i.putExtra("body", ms.getBody());
			i.putExtra("number", ms.getAddress());
			i.putExtra("name", ms.getName());
			i.putExtra("id", ms.get_ID());
			
			ArabicSmsViewer.this.startActivityForResult( i , 6);
			return true;
		}
		
		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed from
		// here.
		case MSG_DIAL:{
			long pos;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			pos = info.id;
			String num=inboxmodel.get((int) pos).getAddress();
			 Intent DialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+num));
			 startActivityForResult(DialIntent, 7);
		        return true;
		}
		
		// Sends the outbox message again and reports the result through a broadcast. The progress
		// dialog is shown only when ConfSMS is set, and every branch below dismisses it under the
		// same check.
		case RESEND: {
					if(ConfSMS==true)
						mypd = ProgressDialog.show(ArabicSmsViewer.this, "Please wait...", "Sending message", true);
					
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					long pos = info.id;
					SMSMessage ms2 = outboxmodel.get((int) pos);
					
					String body=ms2.getBody();
					final String number=ms2.getAddress();
					final String mid=ms2.get_ID();
					
					String SENT = "SMS_SENT";
					
					SmsManager smsManager = SmsManager.getDefault();
					BroadcastReceiver sentReceiver = null;
					try{
					final String rawText=body;
						
						 
						//Split the message into parts
						ArrayList<String> messages = smsManager.divideMessage(rawText);
						ArrayList<PendingIntent> listOfIntents = new ArrayList<PendingIntent>();
						for (int j = 0; j < messages.size(); j++) {
							Intent sentIntent = new Intent(SENT);
	
							//Create a pending intent to track the status of the SMS
							PendingIntent pi = PendingIntent.getBroadcast(
									this, 0, sentIntent,
									0);
	
							listOfIntents.add(pi);
						}
	
						//Sent Receiver
						registerReceiver(sentReceiver = new BroadcastReceiver() {
							// Counts down the parts not yet reported; it is set once from the
							// number of parts to send.
							int parts = messages.size();

							@Override
							public void onReceive(Context arg0, Intent arg1) {
								// one answer a message: its first failed part, else its last part
								if (--parts > 0 && getResultCode() == Activity.RESULT_OK) return;
								// Unregistered before handling, so reports for parts sent after a
								// failure are no longer received and each send is answered once.
								unregisterReceiver(this);
								switch (getResultCode()) {
								// On success a sent row is inserted with only address and body,
								// then both the sent and outbox lists are reloaded from the
								// provider.
								case Activity.RESULT_OK:
									                                                                         
									if(ConfSMS==true)
										mypd.dismiss();
									
									Toast.makeText(getBaseContext(), 
								                "Message is sent", 
								                Toast.LENGTH_SHORT).show();
									
									ContentValues values = new ContentValues();
									values.put("address", number);
									values.put("body", rawText);
									getContentResolver().insert(Uri.parse("content://sms/sent"), values);
									refreshSent();
									refreshOutbox();
									return;
									
								case SmsManager.RESULT_ERROR_RADIO_OFF:
									
									if(ConfSMS==true)
										mypd.dismiss();
									
									Toast.makeText(getBaseContext(), 
								                "Radio off. Sending message Failed, Message stored in the outbox", 
								                Toast.LENGTH_SHORT).show();
									
									ContentValues values1 = new ContentValues();
									values1.put("address", number);
									values1.put("body", rawText);
									getContentResolver().insert(Uri.parse("content://sms/outbox"), values1);
									refreshOutbox();
									break;
									
								// default sits before the generic failure case, so any result code
								// not listed shares that branch and also stores the message in the
								// outbox.
								default:
								case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
									
								
									if(ConfSMS==true)
										mypd.dismiss();
									
									Toast.makeText(getBaseContext(), 
								                "Sending message Failed, Message stored in the outbox", 
								                Toast.LENGTH_SHORT).show();
									
									ContentValues values2 = new ContentValues();
									values2.put("address", number);
									values2.put("body", rawText);
									getContentResolver().insert(Uri.parse("content://sms/outbox"), values2);
									refreshOutbox();
									
									break;
								case SmsManager.RESULT_ERROR_NO_SERVICE:
								
									if(ConfSMS==true)
										mypd.dismiss();
									
									Toast.makeText(getBaseContext(), 
								                "No service, Sending message Failed, Message stored in the outbox", 
								                Toast.LENGTH_SHORT).show();
									
									ContentValues values3 = new ContentValues();
									values3.put("address", number);
									values3.put("body", rawText);
									getContentResolver().insert(Uri.parse("content://sms/outbox"), values3);
									refreshOutbox();
									
									break;
									
								case SmsManager.RESULT_ERROR_NULL_PDU:
									
									if(ConfSMS==true)
										mypd.dismiss();
									
									Toast.makeText(getBaseContext(), 
								                "Sending message Failed, Message stored in the outbox", 
								                Toast.LENGTH_SHORT).show();
									
									ContentValues values4 = new ContentValues();
									values4.put("address", number);
									values4.put("body", rawText);
									getContentResolver().insert(Uri.parse("content://sms/outbox"), values4);
									refreshOutbox();
									
									break;
								}
								
							}
						}, new IntentFilter(SENT));
	
						// No delivery intents are passed, so only the send result of each part is
						// reported.
						smsManager.sendMultipartTextMessage(number, null, messages, listOfIntents, null);
						
						// The original outbox row is deleted as soon as the send is queued; the
						// receiver later inserts a fresh sent row on success or a fresh outbox row
						// on failure.
						getContentResolver().delete(Uri.parse("content://sms/"), "_id="+mid, null);
					}
					catch(Exception e)
					{
						// Reached if dividing, registering or sending throws; the receiver is
						// unregistered only if it got registered, and no rows are inserted or
						// deleted on this path.
						if(sentReceiver!=null)
							unregisterReceiver(sentReceiver);
						if(ConfSMS==true)
							mypd.dismiss();
						Toast.makeText(getBaseContext(), "Sending message Failed", Toast.LENGTH_SHORT).show();
					}
			
			break;
		}
	
		// Same steps as the inbox delete, against outboxmodel and its adapter.
		case MSG_OUTBOX_DELETE: {
			ContentResolver cr = getContentResolver();
			Uri url = Uri.parse("content://sms/");

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			SMSMessage ms = outboxmodel.get((int) pos);
			String id = ms.get_ID();

			cr.delete(url, "_id=" + id, null);
			outboxmodel.remove((int) pos);
			outboxadapter.notifyDataSetChanged();
			
			return true;
		}
		
		// Writes read=1 to the provider and the model, then redraws so the row's read marker
		// changes.
		case MSG_MARK_READ: {
			ContentResolver cr = getContentResolver();
			Uri url = Uri.parse("content://sms/");

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			SMSMessage ms = inboxmodel.get((int) pos);

			ContentValues mEditValues = new ContentValues();
			mEditValues.put("read", 1);
			String id = ms.get_ID();
			ms.setRead(1);

			cr.update(url, mEditValues, "_id=" + id, null);

			inboxadapter.notifyDataSetChanged();
			return true;
		}
		// Mirror of mark read with the flag set to 0.
		case MSG_MARK_UNREAD: {
			ContentResolver cr = getContentResolver();
			Uri url = Uri.parse("content://sms/");

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			long pos = info.id;
			SMSMessage ms = inboxmodel.get((int) pos);

			ContentValues mEditValues = new ContentValues();
			mEditValues.put("read", 0);
			String id = ms.get_ID();
			ms.setRead(0);

			cr.update(url, mEditValues, "_id=" + id, null);

			inboxadapter.notifyDataSetChanged();
			return true;
		}
		
		// Forwarding from sent uses editor mode 2 with only the body; sent rows carry no read
		// flag, so nothing is updated.
		case FORWARD_ID_SENT: {
			Intent i;
			if(Integer.parseInt(Build.VERSION.SDK)>=5)
			{
				i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
			}
			else
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
			}
			i.putExtra("what", 2);
			long pos;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			pos = info.id;
			SMSMessage ms = sentmodel.get((int) pos);
			
			i.putExtra("body", ms.getBody());
			
			ArabicSmsViewer.this.startActivityForResult( i , 2 );
			return true;
		}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Handles the options menu; handled cases break to return true and any other id goes to the
	 * superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case NEW_SMS: {
			Intent i;
			if(Integer.parseInt(Build.VERSION.SDK)>=5)
			{
				i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
			}
			else
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
			}
			i.putExtra("what", 4);
			ArabicSmsViewer.this.startActivityForResult( i , 4 );
			
			break;
		}
		// Replaces the inbox model and adapter and reads the whole inbox, not just one page.
		case READ_ALL: {
				setReadThread();
			break;

		}
		case SETTINGS: {
			Intent i;
			// SDK 4 and above picks the mini or plain settings screen by device model; older
			// levels use PreferencesFromXml4. It is started without a result, so changed settings
			// take effect on the next launch.
			if(Integer.parseInt(Build.VERSION.SDK)>=4)
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,PreferencesFromXmlmini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,PreferencesFromXml.class);
			}
			else
				i=new Intent(ArabicSmsViewer.this ,PreferencesFromXml4.class);
			
			ArabicSmsViewer.this.startActivity( i);
			break;
		}
		
		case REFRESH_INBOX: {
			refreshInbox();		
			break;
		}
		
		// markAllRead only updates the provider, so the inbox is reloaded afterwards for the rows
		// to show as read.
		case MARK_ALL_READ: {
			markAllRead();
			refreshInbox();		
			break;
		}
		
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;

	}
	
	/**
	 * Items use the ids handled by onMenuItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, NEW_SMS, 0, "New SMS");
		menu.add(0, READ_ALL,0, "All SMSs");
		menu.add(0, SETTINGS,0, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, REFRESH_INBOX,0, "Refresh Inbox");
		menu.add(0, MARK_ALL_READ,0, "Mark all read");
		
		return result;
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The editor's result code works as decimal digits: units reload drafts, tens reload sent,
	 * hundreds reload outbox; 101 reloads outbox and drafts. Code 22 re-reads the rendering
	 * preference and reloads the inbox.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// the result code tells which boxes have to be reloaded
		switch (resultCode) {
		case 1:
			refreshDraft();
			break;
		case 10:
			refreshSent();
			break;
		case 11:
			refreshDraft();
			refreshSent();
			break;
		case 22:
			Rend=settings.getBoolean("Mirsal_Rend",false);
			refreshInbox();
			break;
		case 100:
			refreshOutbox();
			break;
		case 101:
			refreshOutbox();
			refreshDraft();
			break;
		case 110:
			refreshOutbox();
			refreshSent();
			break;
		case 111:
			refreshOutbox();
			refreshDraft();
			refreshSent();
			break;
		default:
			break;
		}
	}

	ListView inboxlist;
	ListView outboxlist;
	ListView sentlist;
	ListView draftlist;
	Cursor cursor;
	Cursor cursor_Sent;
	Cursor cursor_Draft;
	Cursor cursor_Outbox;

	/**
	 * Reads inbox rows from position Read_count into inboxadapter, looking up a contact name for
	 * each. With all false it reads one page of ten; with all true it reads until the cursor ends
	 * or the limit below is reached.
	 */
	void readNext(boolean all)
	{
		int i=Read_count;
		
		// Limit is Read_count + 10 when paging. Otherwise it is 1000, lowered to the row count
		// when fewer than ten rows remain: with Read_count 0 and 6 rows it becomes 6; with 500
		// rows it stays 1000 and the cursor's end stops the loop.
		int compare=1000;
		total_inbox=cursor.getCount();
		if((Read_count+10)>total_inbox)
			compare=total_inbox;
		if(all==false)
			compare=Read_count+10;
		
		// moveToPosition fails when Read_count is at or past the row count, for example on an
		// empty inbox, so nothing is read.
		if (cursor.moveToPosition(Read_count)) { // must check the result to prevent an exception
			do{

					int bodyColumn=cursor.getColumnIndex("body");
					long messageId = cursor.getLong(0);
					long threadId = cursor.getLong(1);

					String address ;
					try
					{
						// If reading the address by column name throws IllegalArgumentException,
						// column 2 is read instead.
						address = cursor.getString(cursor.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						address=cursor.getString(2);
					}
					long contactId = cursor.getLong(3);
					String contactId_string = String.valueOf(contactId);
					long timestamp = cursor.getLong(4);

					String thread_Id = cursor.getString(cursor.getColumnIndex("thread_id"));
					int dateColumn=cursor.getColumnIndex("date");
					long dateL=cursor.getLong(dateColumn);
					// The read column is kept as an int on the message; getReadst later turns it
					// into the marker string the rows and menus test.
					int isread=cursor.getInt(cursor.getColumnIndex("read")); 
					cursor.getColumnCount();
					
					SMSMessage m = new SMSMessage();
					
					String body=cursor.getString(bodyColumn);
					
					m.setDate(dateL);
					m.setBody(body);
					m.setAddress(address);
					m.setRead(isread);
					
					m.setThread_id(thread_Id);
					
					m.set_ID(String.valueOf(messageId));

					// Filters the phones table by the encoded address; the first match gives
					// display_name, and no match or any exception falls back to the raw address,
					// so the name is never left unset here. Each row costs one contacts query.
					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					try
					{
						Cursor c = getContentResolver().query(contactUri, projection, null, null,
							null);
					
						if (c.moveToFirst()) {
							String name=c.getString(c.getColumnIndex("display_name"));
							m.setName(name);
						} else
							m.setName(address);
						c.close();
					}
					catch(Exception e)
					{
						m.setName(address);
					}

					// Adding through the adapter appends to inboxmodel, since it is the adapter's
					// backing list.
					inboxadapter.add(m);
					Read_count++;
			}while(cursor.moveToNext() && Read_count<compare);
			
		}
		mypd.dismiss();
		
		

	}
	

	/**
	 * Same paging scheme as readNext for the sent cursor, without thread id or read flag; rows go
	 * through sentadapter into sentmodel.
	 */
	void readNextSent(boolean all)
	{
		int compare=1000;
		int i=Read_count_Sent;
		total_Sent=cursor_Sent.getCount();
		if((Read_count_Sent+10)>total_Sent)
			compare=total_inbox;
		if(all==false)
			compare=Read_count_Sent+10;
		
		if (cursor_Sent.moveToPosition(Read_count_Sent)) { // must check the result to prevent an exception
			
			do{
			
			    int bodyColumn=cursor_Sent.getColumnIndex("body");
			
					long messageId = cursor_Sent.getLong(0);
					long threadId = cursor_Sent.getLong(1);
		
					SMSMessage r = new SMSMessage();
					String address ;
					try
					{
						address = cursor_Sent.getString(cursor_Sent.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						address=cursor_Sent.getString(2);
					}
					long contactId = cursor_Sent.getLong(3);
					String contactId_string = String.valueOf(contactId);
					long timestamp = cursor_Sent.getLong(4);
		
					int dateColumn=cursor_Sent.getColumnIndex("date");
					long dateL=cursor_Sent.getLong(dateColumn);
					String body=cursor_Sent.getString(bodyColumn);
					
					r.setDate(dateL);
					r.setBody(body);
					
					r.setAddress(address);
					r.set_ID(String.valueOf(messageId));
		
					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					try
					{
						Cursor c = getContentResolver().query(contactUri, projection, null, null,
							null);
					
						if (c.moveToFirst()) {
							String name=c.getString(c.getColumnIndex("display_name"));
							r.setName(name);
						} else
							r.setName(address);
						c.close();
					}
					catch(Exception e)
					{
						r.setName(address);
					}
		
					sentadapter.add(r);
					Read_count_Sent++;
			}while (cursor_Sent.moveToNext() && Read_count_Sent<compare);
			
		}
		

	}
	
	/**
	 * Same paging scheme for drafts, but rows go straight into draftmodel. A null address becomes
	 * an empty string and skips the contact lookup, which leaves the name unset.
	 */
	void readNextDraft(boolean all)
	{
		int compare=1000;
		int i=Read_count_Draft;
		total_Draft=cursor_Draft.getCount();
		if((Read_count_Draft+10)>total_Draft)
			compare=total_Draft;
		if(all==false)
			compare=Read_count_Draft+10;

		if (cursor_Draft.moveToPosition(Read_count_Draft)) { // must check the result to prevent an exception
			do{
					boolean is_id=false;
			
			    int bodyColumn=cursor_Draft.getColumnIndex("body");
			
					long messageId = cursor_Draft.getLong(0);
					SMSMessage r = new SMSMessage();
		
					String address ;
					try
					{
						address = cursor_Draft.getString(cursor_Draft.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						try
						{
							address=(cursor_Draft.getString(2))+"llll";
						}
						catch(Exception f)
						{
							address="";
						}
					}
					// Non-null addresses are the only ones sent to the contacts lookup below.
					if(address!=null)
						is_id=true;
					else
						address="";
					
					int dateColumn=cursor_Draft.getColumnIndex("date");
					long dateL=cursor_Draft.getLong(dateColumn);
					String body=cursor_Draft.getString(bodyColumn);
					
					r.setDate(dateL);
					r.setBody(body);
					
					r.setAddress(address);
					r.set_ID(String.valueOf(messageId));
		
					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					if(is_id==true)
					{
						try
						{
								Cursor c = getContentResolver().query(contactUri, projection, null, null,
								null);
					
							if (c.moveToFirst()) {
								String name=c.getString(c.getColumnIndex("display_name"));
								r.setName(name);
							} else
								r.setName(address);
							c.close();
						}
						catch(Exception e)
						{
							r.setName(address);
						}
					}
		
					draftmodel.add(r);
					Read_count_Draft++;
			}while (cursor_Draft.moveToNext() && Read_count_Draft<compare);
			
		}
	}
	
	/**
	 * Same as readNextDraft for the outbox cursor, appending straight to outboxmodel.
	 */
	void readNextOutbox(boolean all)
	{
		int compare=1000;
		int i=Read_count_Outbox;
		total_Outbox=cursor_Outbox.getCount();
		if((Read_count_Outbox+10)>total_Outbox)
			compare=total_Outbox;
		if(all==false)
			compare=Read_count_Outbox+10;
		
		if (cursor_Outbox.moveToPosition(Read_count_Outbox)) { // must check the result to prevent an exception
			do{
					boolean is_id=false;
			
			    int bodyColumn=cursor_Outbox.getColumnIndex("body");
			
					long messageId = cursor_Outbox.getLong(0);
					SMSMessage r = new SMSMessage();
		
					String address ;
					try
					{
						address = cursor_Outbox.getString(cursor_Outbox.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						try
						{
							address=(cursor_Outbox.getString(2))+"llll";
						}
						catch(Exception f)
						{
							address="";
						}
					}
					if(address!=null)
						is_id=true;
					else
						address="";
					
					int dateColumn=cursor_Outbox.getColumnIndex("date");
					long dateL=cursor_Outbox.getLong(dateColumn);
					String body=cursor_Outbox.getString(bodyColumn);
					
					r.setDate(dateL);
					r.setBody(body);
					
					r.setAddress(address);
					r.set_ID(String.valueOf(messageId));
					
					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					if(is_id==true)
					{
						try
						{
								Cursor c = getContentResolver().query(contactUri, projection, null, null,
								null);
					
							if (c.moveToFirst()) {
								String name=c.getString(c.getColumnIndex("display_name"));
								r.setName(name);
							} else
								r.setName(address);
							c.close();
						}
						catch(Exception e)
						{
							r.setName(address);
						}
					}
		
					outboxmodel.add(r);
					Read_count_Outbox++;
			}while (cursor_Outbox.moveToNext() && Read_count_Outbox<compare);
			
		}
	}
	
	/**
	 * Replaces the inbox list before building the adapter over it, so the new adapter never sees
	 * the old rows; the worker resets Read_count, reads everything and posts 5050 to attach the
	 * adapter.
	 */
	void setReadThread()
	{
		
		

		inboxmodel = new ArrayList<SMSMessage>();
		inboxadapter = new InboxSMSAdapter();
		
		

		// readNext dismisses this dialog when it finishes reading.
		mypd = ProgressDialog.show(ArabicSmsViewer.this, "Reading All SMS",
				"Please wait...", false);

		final Thread t=new Thread() 
		{

			public void run() 
			{
				
				Read_count=0;
				readNext(true);
				
				Message message = new Message();
				message.what=5050;
				myGUIUpdateHandler.sendMessage(message);
				
			}
		};
		
		t.start();
	}
	
	/**
	 * Builds all four adapters over the current lists and reads the first page of each folder in
	 * order on one worker. After each read the worker takes message_sm before posting that
	 * folder's attach message, and the handler releases it.
	 */
	void setReadThreadFirst()
	{
		
		

		inboxadapter = new InboxSMSAdapter();
		sentadapter = new SentSMSAdapter();
		draftadapter = new DraftSMSAdapter();
		outboxadapter = new OutboxSMSAdapter();
		
		

		mypd = ProgressDialog.show(ArabicSmsViewer.this, "Reading First 10 Inbox SMS",
				"Please wait...", false);

		final Thread t=new Thread() 
		{

			public void run() 
			{
				Read_count=0;
				Message message = new Message();
				readNext(false);
				
					// Trace: the permit starts at 1, so this first acquire passes at once and 4040
					// is posted; the next acquire waits for 4040's release. Each later acquire
					// waits for the previous message, and 4043's release leaves the permit at 1
					// again.
					try {
						message_sm.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					message.what=4040;
					myGUIUpdateHandler.sendMessage(message);
					
					readNextSent(false);
					
					try {
						message_sm.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Message message1 = new Message();
					message1.what=4041;
					myGUIUpdateHandler.sendMessage(message1);
										
					readNextDraft(false);
					
					try {
						message_sm.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Message message2 = new Message();
					message2.what=4042;
					myGUIUpdateHandler.sendMessage(message2);
					
					
					readNextOutbox(false);
					
					try {
						message_sm.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Message message3 = new Message();
					message3.what=4043;
					myGUIUpdateHandler.sendMessage(message3);
				
			}
		};
		
		t.start();
	}
	
	/**
	 * Replaces the list before building the adapter over it and requeries the cursor, so rows
	 * added or removed since the last query are seen; the worker reads one page and posts 5056 so
	 * the handler attaches the new adapter.
	 */
	void refreshSent()
	{
		sentmodel = new ArrayList<SMSMessage>();
		sentadapter = new SentSMSAdapter();
		
		cursor_Sent=getContentResolver().query(urisms_Sent, null, null, null, null);

		Thread t=new Thread() 
		{

			public void run() 
			{
				Read_count_Sent=0;
				readNextSent(false);
				
				Message message = new Message();
				message.what=5056;
				myGUIUpdateHandler.sendMessage(message);
				
			}
		};
		
		t.start();
	}
	
	/**
	 * Same as refreshSent for drafts; the handler attaches the adapter on 5057.
	 */
	void refreshDraft()
	{
		draftmodel = new ArrayList<SMSMessage>();
		draftadapter = new DraftSMSAdapter();
		
		cursor_Draft=getContentResolver().query(urisms_Draft, null, null, null, null);

		Thread t=new Thread() 
		{

			public void run() 
			{
				Read_count_Draft=0;
				readNextDraft(false);
				
				Message message = new Message();
				message.what=5057;
				myGUIUpdateHandler.sendMessage(message);
				
			}
		};
		
		t.start();
	}
	
	/**
	 * Same for the outbox; the handler attaches the adapter on 5067.
	 */
	void refreshOutbox()
	{
		outboxmodel = new ArrayList<SMSMessage>();
		outboxadapter = new OutboxSMSAdapter();
		
		cursor_Outbox=getContentResolver().query(urisms_Outbox, null, null, null, null);

		Thread t=new Thread() 
		{

			public void run() 
			{
				Read_count_Outbox=0;
				readNextOutbox(false);
				
				Message message = new Message();
				message.what=5067;
				myGUIUpdateHandler.sendMessage(message);
				
			}
		};
		
		t.start();
	}
	
	/**
	 * Same for the inbox; readNext also dismisses mypd when it ends and the handler attaches the
	 * adapter on 5050.
	 */
	void refreshInbox()
	{
		inboxmodel = new ArrayList<SMSMessage>();
		inboxadapter = new InboxSMSAdapter();
		
		cursor=getContentResolver().query(urisms, null, null, null, null);

		Thread t=new Thread() 
		{

			public void run() 
			{
				Read_count=0;
				readNext(false);
				
				Message message = new Message();
				message.what=5050;
				myGUIUpdateHandler.sendMessage(message);
				
			}
		};
		
		t.start();
	}
	
	final Uri urisms=Uri.parse("content://sms/inbox");
	final Uri urisms_Sent=Uri.parse("content://sms/sent");
	final Uri urisms_Draft=Uri.parse("content://sms/draft");
	
	final Uri urisms_Outbox=Uri.parse("content://sms/outbox");
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Opens the conversation screen when ShowThreadSMS is set, otherwise an editor in details
	 * mode; both get the same extras. position indexes inboxmodel directly, which holds because
	 * the footer cannot be clicked.
	 */
	private AdapterView.OnItemClickListener inboxclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Intent i;
			if(ShowThreadSMS==false)
			{
				if(Integer.parseInt(Build.VERSION.SDK)>=5)
				{
					i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
				}
				else
				{
					if(mini==true)
						i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
					else
						i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
				}
			}
			else
			{
				i = new Intent(ArabicSmsViewer.this ,ShowThread.class);
			}
			i.putExtra("what", 3);
			SMSMessage ms = inboxmodel.get(position);
			
			i.putExtra("number", ms.getAddress());
			i.putExtra("name", ms.getName());
			i.putExtra("body", ms.getBody());
			i.putExtra("date", ms.getDate());
			
			
			String thread_id = ms.getThread_id();
			
			i.putExtra("thread_id", thread_id);
			String read = ms.getReadst();

			// Same rule as the context menu: only a non-empty read marker causes a provider update
			// before opening.
			if (read.compareTo("") > 0) {
				ContentResolver cr = getContentResolver();
				Uri url = Uri.parse("content://sms/");

				ContentValues mEditValues = new ContentValues();
				mEditValues.put("read", 1);
				String idm = ms.get_ID();
				ms.setRead(1);

				cr.update(url, mEditValues, "_id=" + idm, null);

				inboxadapter.notifyDataSetChanged();
			}
			ArabicSmsViewer.this.startActivityForResult( i , 3 );
		}
	};
	
	/**
	 * Tapping a draft resumes it in editor mode 6, passing its id so that the editor can refer to
	 * the same provider row.
	 */
	private AdapterView.OnItemClickListener draftclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Intent i;
			if(Integer.parseInt(Build.VERSION.SDK)>=5)
			{
				i=new Intent(ArabicSmsViewer.this ,sms_edit_5.class);
			}
			else
			{
				if(mini==true)
					i=new Intent(ArabicSmsViewer.this ,sms_edit_mini.class);
				else
					i=new Intent(ArabicSmsViewer.this ,sms_edit.class);
			}
			i.putExtra("what", 6);
			SMSMessage ms = draftmodel.get(position);
			
			i.putExtra("body", ms.getBody());
			i.putExtra("number", ms.getAddress());
			i.putExtra("name", ms.getName());
			i.putExtra("id", ms.get_ID());
			ArabicSmsViewer.this.startActivityForResult( i , 6 );
		}
	};

	SharedPreferences settings;
	String currentFont;
	boolean isDefaultfont;
	
	void setupViews() {
	}
    
    /**
     * The id is not checked, so this builds the setup dialog for any id; onCreate requests it only
     * on first run. Cancelling and pressing the button save the same preferences and both call
     * complete().
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // The first-run settings dialog
    	final Dialog dialog = new Dialog(this);

			dialog.setContentView(R.layout.newpad);
			
			Button b1=(Button)dialog.findViewById(R.id.go_b);
			
			final RadioButton 
			radio_kacst=(RadioButton)dialog.findViewById(R.id.radio_kacst);
			final RadioButton 
			radio_dejav=(RadioButton)dialog.findViewById(R.id.radio_dejav);
			
			// Defaults shown to the user: the first font option and thread view are preselected.
			radio_kacst.setChecked(true);
			
			final RadioButton
			radio_thrd=(RadioButton)dialog.findViewById(R.id.radio_thrd);
			final RadioButton
			
			radio_msg=(RadioButton)dialog.findViewById(R.id.radio_msg);
			
			radio_thrd.setChecked(true);
			
			dialog.setTitle("Choose Settings");
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					SharedPreferences.Editor editor = settings.edit();
					int which_font=0;
	
					// The second font option is stored as 1; below SDK 4, complete() maps 1 to
					// default.ttf.
					if(radio_dejav.isChecked()==true)
						which_font=1;
					else
						which_font=0;
					
					if(radio_msg.isChecked()==true)
						ShowThreadSMS=false;
					else
						ShowThreadSMS=true;
					
					editor.putString("Mirsal_WhichFont_Str",""+which_font);
					
					editor.putBoolean("Mirsal_ShowThread", ShowThreadSMS);
					
					// Setting Mirsal_Setup0_6_1 makes later launches skip the dialog and call
					// complete() straight from onCreate.
					editor.putBoolean("Mirsal_DefaultFont", true);
					editor.putBoolean("Mirsal_Setup0_6_1", true);
					editor.commit();	
					// Dismissed before complete() so the loading progress dialog is not shown
					// beneath this one.
					dialog.dismiss();
					complete();
				}
			});
			
			View.OnClickListener listener=new View.OnClickListener() {  
		        public void onClick(View v) {
					
					SharedPreferences.Editor editor = settings.edit();
					int which_font=0;

					if(radio_dejav.isChecked()==true)
						which_font=1;
					else
						which_font=0;
					
					if(radio_msg.isChecked()==true)
						ShowThreadSMS=false;
					else
						ShowThreadSMS=true;
					
					editor.putString("Mirsal_WhichFont_Str",""+which_font);
					
					editor.putBoolean("Mirsal_ShowThread", ShowThreadSMS);
					
					editor.putBoolean("Mirsal_DefaultFont", true);
					editor.putBoolean("Mirsal_Setup0_6_1", true);
					editor.commit();	
					dialog.dismiss();
			        
			        complete();
		                
		        }
			};
			
			b1.setOnClickListener(listener);
		return dialog;
    }

 
	void markAllRead()
	{
		///Mark All as Read
		ContentResolver cr = getContentResolver();
		// One update over the inbox URI flips every unread row, changing the provider only.
		Uri url = Uri.parse("content://sms/inbox");
		
		ContentValues mEditValues = new ContentValues();
		mEditValues.put("read", 1);
		
		cr.update(url, mEditValues, "read=0", null);
		
	}
	
	/**
	 * Reads the next inbox page into a new list for ReadMoreInbox to append on the UI thread. It
	 * uses total_inbox from the last readNext; example: Read_count 20 and total 25 give a limit of
	 * 25, so 5 rows are read.
	 */
	List readMore()
	{
		List<SMSMessage> Mr=new ArrayList<SMSMessage>();
		
		
		int compare=1000;
		if((Read_count+10)>total_inbox)
			compare=total_inbox;
		else
			compare=Read_count+10;

		// Fails and returns an empty list when every row has already been read.
		if (cursor.moveToPosition(Read_count)) { // must check the result to prevent an exception
			do{
			
			    int bodyColumn=cursor.getColumnIndex("body");
			
					long messageId = cursor.getLong(0);
					long threadId = cursor.getLong(1);
		
					String address ;
					try
					{
						address = cursor.getString(cursor.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						address=cursor.getString(2);
					}
					long contactId = cursor.getLong(3);
					String contactId_string = String.valueOf(contactId);
					long timestamp = cursor.getLong(4);
		
					String thread_Id = cursor.getString(cursor.getColumnIndex("thread_id"));
					int dateColumn=cursor.getColumnIndex("date");
					long dateL=cursor.getLong(dateColumn);
					int isread=cursor.getInt(cursor.getColumnIndex("read")); 
					cursor.getColumnCount();
					
					SMSMessage m = new SMSMessage();
					
					String body=cursor.getString(bodyColumn);
					
					m.setDate(dateL);
					m.setBody(body);
					m.setAddress(address);
					m.setRead(isread);
					
					m.setThread_id(thread_Id);
					
					m.set_ID(String.valueOf(messageId));

					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					try
					{
						Cursor c = getContentResolver().query(contactUri, projection, null, null,
							null);
					
						if (c.moveToFirst()) {
							String name=c.getString(c.getColumnIndex("display_name"));
							m.setName(name);
						} else
							m.setName(address);
						c.close();
					}
					catch(Exception e)
					{
						m.setName(address);
					}

					Mr.add(m);
					Read_count++;
			}while (cursor.moveToNext() && Read_count<compare);
			
		}
		
		
		return Mr;
	}
	
	/**
	 * Like readMore for drafts, but it refreshes total_Draft from the cursor first; null addresses
	 * are handled as in readNextDraft.
	 */
	List readMoreDraft()
	{
		List<SMSMessage> Mr=new ArrayList<SMSMessage>();
		
		int i=Read_count_Draft;
		total_Draft=cursor_Draft.getCount();
		
		int compare=1000;
		if((Read_count_Draft+10)>total_Draft)
			compare=total_Draft;
		else
			compare=Read_count_Draft+10;

		if (cursor_Draft.moveToPosition(Read_count_Draft)) { // must check the result to prevent an exception
			do{
					boolean is_id=false;
			
			    int bodyColumn=cursor_Draft.getColumnIndex("body");
			
					long messageId = cursor_Draft.getLong(0);
					SMSMessage r = new SMSMessage();
		
					String address ;
					try
					{
						address = cursor_Draft.getString(cursor_Draft.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						try
						{
							address=(cursor_Draft.getString(2))+"llll";
						}
						catch(Exception f)
						{
							address="";
						}
					}
					if(address!=null)
						is_id=true;
					else
						address="";
					
					int dateColumn=cursor_Draft.getColumnIndex("date");
					long dateL=cursor_Draft.getLong(dateColumn);
					String body=cursor_Draft.getString(bodyColumn);
					
					r.setDate(dateL);
					r.setBody(body);
					
					r.setAddress(address);
					r.set_ID(String.valueOf(messageId));
		
					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					if(is_id==true)
					{
						try
						{
								Cursor c = getContentResolver().query(contactUri, projection, null, null,
								null);
					
							if (c.moveToFirst()) {
								String name=c.getString(c.getColumnIndex("display_name"));
								r.setName(name);
							} else
								r.setName(address);
							c.close();
						}
						catch(Exception e)
						{
							r.setName(address);
						}
					}
		
					Mr.add(r);
					Read_count_Draft++;
					
			}while (cursor_Draft.moveToNext() && Read_count_Draft<compare);
			
		}
		
		
		return Mr;
	}
	
	/**
	 * Outbox version of readMoreDraft, refreshing total_Outbox first.
	 */
	List readMoreOutbox()
	{
		List<SMSMessage> Mr=new ArrayList<SMSMessage>();
		
		int i=Read_count_Outbox;
		total_Outbox=cursor_Outbox.getCount();
		
		int compare=1000;
		if((Read_count_Outbox+10)>total_Outbox)
			compare=total_Outbox;
		else
			compare=Read_count_Outbox+10;

		if (cursor_Outbox.moveToPosition(Read_count_Outbox)) { // must check the result to prevent an exception
			do{
					boolean is_id=false;
			
			    int bodyColumn=cursor_Outbox.getColumnIndex("body");
			
					long messageId = cursor_Outbox.getLong(0);
					SMSMessage r = new SMSMessage();
		
					String address ;
					try
					{
						address = cursor_Outbox.getString(cursor_Outbox.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						try
						{
							address=(cursor_Outbox.getString(2))+"llll";
						}
						catch(Exception f)
						{
							address="";
						}
					}
					if(address!=null)
						is_id=true;
					else
						address="";
					
					int dateColumn=cursor_Outbox.getColumnIndex("date");
					long dateL=cursor_Outbox.getLong(dateColumn);
					String body=cursor_Outbox.getString(bodyColumn);
					
					r.setDate(dateL);
					r.setBody(body);
					
					r.setAddress(address);
					r.set_ID(String.valueOf(messageId));
		
					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					if(is_id==true)
					{
						try
						{
								Cursor c = getContentResolver().query(contactUri, projection, null, null,
								null);
					
							if (c.moveToFirst()) {
								String name=c.getString(c.getColumnIndex("display_name"));
								r.setName(name);
							} else
								r.setName(address);
							c.close();
						}
						catch(Exception e)
						{
							r.setName(address);
						}
					}
		
					Mr.add(r);
					Read_count_Outbox++;
					
			}while (cursor_Outbox.moveToNext() && Read_count_Outbox<compare);
			
		}
		
		
		return Mr;
	}
	
	/**
	 * Sent version of readMore, refreshing total_Sent first and looking up a name for every row.
	 */
	List readMoreSent()
	{
		List<SMSMessage> Mr=new ArrayList<SMSMessage>();
		
		
		int compare=1000;

		int i=Read_count_Sent;
		total_Sent=cursor_Sent.getCount();
		if((Read_count_Sent+10)>total_Sent)
			compare=total_Sent;
		else
			compare=Read_count_Sent+10;
		
		if (cursor_Sent.moveToPosition(Read_count_Sent)) { // must check the result to prevent an exception
			
			do {
				
			    int bodyColumn=cursor_Sent.getColumnIndex("body");
			
					long messageId = cursor_Sent.getLong(0);
					long threadId = cursor_Sent.getLong(1);
		
					SMSMessage r = new SMSMessage();
					String address ;
					try
					{
						address = cursor_Sent.getString(cursor_Sent.getColumnIndex("address"));
					}
					catch(IllegalArgumentException e)
					{
						address=cursor_Sent.getString(2);
					}
					long contactId = cursor_Sent.getLong(3);
					String contactId_string = String.valueOf(contactId);
					long timestamp = cursor_Sent.getLong(4);
		
					int dateColumn=cursor_Sent.getColumnIndex("date");
					long dateL=cursor_Sent.getLong(dateColumn);
					String body=cursor_Sent.getString(bodyColumn);
					
					r.setDate(dateL);
					r.setBody(body);
					
					r.setAddress(address);
					r.set_ID(String.valueOf(messageId));
		
					String[] projection = new String[] { "display_name", "number" };
					Uri contactUri = Uri.withAppendedPath(
							Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(address));
					try
					{
						Cursor c = getContentResolver().query(contactUri, projection, null, null,
							null);
					
						if (c.moveToFirst()) {
							String name=c.getString(c.getColumnIndex("display_name"));
							r.setName(name);
						} else
							r.setName(address);
						c.close();
					}
					catch(Exception e)
					{
						r.setName(address);
					}
		
					Mr.add(r);
					Read_count_Sent++;
					
			}while (cursor_Sent.moveToNext() && Read_count_Sent<compare);
			
		}
		
		
		
		return Mr;
	}
	
	 /**
	  * Runs readMore off the UI thread, then appends the page and redraws on it, so the model list
	  * is only extended from onPostExecute.
	  */
	 private class ReadMoreInbox extends AsyncTask<String, Void, Void> {
	      private final ProgressDialog dialog = mypd;

	      private List Mr;
	      
	      @Override
	      protected void onPreExecute() {
	      }

	      @Override
	      protected Void doInBackground(final String... args) {
	    	  
	    	  Mr=readMore();

	         return null;
	      }

	      @Override
	      protected void onPostExecute(final Void unused) {
        	  // inboxmodel is the adapter's backing list, so addAll plus notifyDataSetChanged
        	  // shows the new rows below the old ones.
        	  inboxmodel.addAll(Mr);
        	  
        	  inboxadapter.notifyDataSetChanged();
        	  // Clearing the flag lets the scroll listener start the next page.
        	  inboxreached = false;
        	  
        	  // Once every row is read the footer is hidden, so the list no longer ends in a
        	  // loading row.
        	  if(Read_count>=total_inbox)
	        	  ll_inbox.setVisibility(View.GONE);
	      }
	   }
	 
	 /**
	  * Sent version of ReadMoreInbox, paired with sentreached and the sent footer.
	  */
	 private class ReadMoreSent extends AsyncTask<String, Void, Void> {
	      private final ProgressDialog dialog = mypd;

	      private List Mr;
	      
	      @Override
	      protected void onPreExecute() {
	      }

	      @Override
	      protected Void doInBackground(final String... args) {
	    	  
	    	  Mr=readMoreSent();

	         return null;
	      }

	      @Override
	      protected void onPostExecute(final Void unused) {
        	  sentmodel.addAll(Mr);
        	  
        	  sentadapter.notifyDataSetChanged();
        	  sentreached = false;
        	  
        	  if(Read_count_Sent>=total_Sent)
	        	  ll_sent.setVisibility(View.GONE);
	      }
	   }
	 
	 /**
	  * Draft version, paired with draftreached and the draft footer.
	  */
	 private class ReadMoreDraft extends AsyncTask<String, Void, Void> {

	      private List Mr;
	      
	      @Override
	      protected Void doInBackground(final String... args) {
	    	  
	    	  Mr=readMoreDraft();

	         return null;
	      }

	      @Override
	      protected void onPostExecute(final Void unused) {
        	  draftmodel.addAll(Mr);
        	  
        	  draftadapter.notifyDataSetChanged();
        	  draftreached = false;
        	  
        	  if(Read_count_Draft>=total_Draft)
	        	  ll_draft.setVisibility(View.GONE);
	      }
	   }
	 
	 /**
	  * Outbox version, paired with outboxreached and the outbox footer.
	  */
	 private class ReadMoreOutbox extends AsyncTask<String, Void, Void> {

	      private List Mr;
	      
	      @Override
	      protected Void doInBackground(final String... args) {
	    	  
	    	  Mr=readMoreOutbox();

	         return null;
	      }

	      @Override
	      protected void onPostExecute(final Void unused) {
        	  outboxmodel.addAll(Mr);
        	  
        	  outboxadapter.notifyDataSetChanged();
        	  outboxreached = false;
        	  
        	  if(Read_count_Outbox>=total_Outbox)
	        	  ll_outbox.setVisibility(View.GONE);
	      }
	   }
	 
	 /**
	  * Runs on the UI thread, where list adapters and footers may be changed; workers only post
	  * message codes. The 50xx codes follow a reload, the 404x codes follow one step of the first
	  * load.
	  */
	 Handler myGUIUpdateHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what){
	        // After an inbox reload: hides the footer if nothing is left, then attaches the new
	        // adapter.
	        case 5050:
	        	
	        	if(Read_count>=total_inbox)
		        	ll_inbox.setVisibility(View.GONE);
	        	
	        	inboxlist.setAdapter(inboxadapter);
	        	inboxadapter.notifyDataSetChanged();
	            break;
	        
	        case 5067:
	        	
	        	if(Read_count_Outbox>=total_Outbox)
		        	ll_outbox.setVisibility(View.GONE);
	        	
	        	outboxlist.setAdapter(outboxadapter);
	        	outboxadapter.notifyDataSetChanged();
	            break;
	            
	        case 5056:
	        	
	        	if(Read_count_Sent>=total_Sent)
		        	ll_sent.setVisibility(View.GONE);
	        	
	        	sentlist.setAdapter(sentadapter);
	        	sentadapter.notifyDataSetChanged();
	            break;
	            
	        // First-load step for the inbox; releasing the permit lets the worker post the sent
	        // step.
	        case 4040:
	        	
	        	if(Read_count>=total_inbox)
		        	ll_inbox.setVisibility(View.GONE);
	        	
	        	message_sm.release();
	        	inboxlist.setAdapter(inboxadapter);
	            break;
	            
	        // First-load step for sent; the release lets the worker post the draft step.
	        case 4041:
	        	
	        	if(Read_count_Sent>=total_Sent)
		        	ll_sent.setVisibility(View.GONE);
	        	
	        	message_sm.release();
	        	sentlist.setAdapter(sentadapter);
	            break;
	            
	        // First-load step for drafts; the release lets the worker post the outbox step.
	        case 4042:
	        	
	        	if(Read_count_Draft>=total_Draft)
		        	ll_draft.setVisibility(View.GONE);
	        	
	        	message_sm.release();
	        	draftlist.setAdapter(draftadapter);
	            break;
	            
	        // Last first-load step; its release returns message_sm to one permit, ready for
	        // another first load.
	        case 4043:
	        	
	        	if(Read_count_Outbox>=total_Outbox)
		        	ll_outbox.setVisibility(View.GONE);
	        	
	        	message_sm.release();
	        	outboxlist.setAdapter(outboxadapter);
	            break;
	            
	        case 5057:
	        	
	        	if(Read_count_Draft>=total_Draft)
		        	ll_draft.setVisibility(View.GONE);
	        	
	        	draftlist.setAdapter(draftadapter);
	        	draftadapter.notifyDataSetChanged();
	            break;
	            
	        // Hides every finished footer and attaches all four adapters at once.
	        case 5051:
	        	
	        	if(Read_count_Outbox>=total_Outbox)
		        	ll_outbox.setVisibility(View.GONE);
	        	
	        	if(Read_count_Draft>=total_Draft)
		        	ll_draft.setVisibility(View.GONE);
	        	
	        	if(Read_count_Sent>=total_Sent)
		        	ll_sent.setVisibility(View.GONE);
	        	
	        	if(Read_count>=total_inbox)
		        	ll_inbox.setVisibility(View.GONE);
	        	
	        	inboxlist.setAdapter(inboxadapter);
	        	sentlist.setAdapter(sentadapter);
	        	draftlist.setAdapter(draftadapter);
	        	outboxlist.setAdapter(outboxadapter);
	            break;
	        }
	        super.handleMessage(msg);
	    }
	 
	 
};
	
	// Adapters backing the four message lists
	class InboxSMSAdapter extends ArrayAdapter<SMSMessage> {

		/**
		 * Backed directly by inboxmodel; the list is read when the adapter is built, which is why
		 * the refresh methods replace the list before constructing a new adapter.
		 */
		InboxSMSAdapter() {
			super(ArabicSmsViewer.this, 
	                 android.R.layout.simple_list_item_1,
	                 inboxmodel);
		}

		/**
		 * Reuses a recycled row and its cached wrapper when one is given, inflating a new row only
		 * when convertView is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			InboxSMSMessageWrapper wrapper = null;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.inboxsmsrow, parent, false);
				wrapper = new InboxSMSMessageWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (InboxSMSMessageWrapper) row.getTag();
			}
			// Reads inboxmodel by position, the same list the adapter counts, so positions line
			// up.
			wrapper.populateFrom(inboxmodel.get(position));
			return (row);
		}
	}
	
	class DraftSMSAdapter extends ArrayAdapter<SMSMessage> {

		/**
		 * Backed by draftmodel; rows use the draft layout.
		 */
		DraftSMSAdapter() {
			super(ArabicSmsViewer.this, 
	                 android.R.layout.simple_list_item_1,
	                 draftmodel);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			DraftSMSMessageWrapper wrapper = null;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.draftsmsrow, parent, false);
				wrapper = new DraftSMSMessageWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (DraftSMSMessageWrapper) row.getTag();
			}
			wrapper.populateFrom(draftmodel.get(position));
			return (row);
		}
	}
	
	class OutboxSMSAdapter extends ArrayAdapter<SMSMessage> {

		/**
		 * Backed by outboxmodel; rows use the outbox layout.
		 */
		OutboxSMSAdapter() {
			super(ArabicSmsViewer.this, 
	                 android.R.layout.simple_list_item_1,
	                 outboxmodel);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			OutboxSMSMessageWrapper wrapper = null;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.outboxsmsrow, parent, false);
				wrapper = new OutboxSMSMessageWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (OutboxSMSMessageWrapper) row.getTag();
			}
			wrapper.populateFrom(outboxmodel.get(position));
			return (row);
		}
	}
	
	class SentSMSAdapter extends ArrayAdapter<SMSMessage> {

		/**
		 * Backed by sentmodel; rows use the sent layout.
		 */
		SentSMSAdapter() {
			super(ArabicSmsViewer.this, 
	                 android.R.layout.simple_list_item_1,
	                 sentmodel);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			SentSMSMessageWrapper wrapper = null;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.sentsmsrow, parent, false);
				wrapper = new SentSMSMessageWrapper(row);
				row.setTag(wrapper);
			} else {
				wrapper = (SentSMSMessageWrapper) row.getTag();
			}
			wrapper.populateFrom(sentmodel.get(position));
			return (row);
		}
	}

	// Row view holders
	public class InboxSMSMessageWrapper {

		/**
		 * Holds the views of one inbox row, each found on first use and kept for later binds, so a
		 * recycled row does no findViewById after its first bind.
		 */
		private TextView name = null;
		private TextView body = null;
		private TextView read = null;
		private TextView date = null;
		private View row = null;

		InboxSMSMessageWrapper(View row) {
			this.row = row;
		}

		/**
		 * Fills a row from one message; it runs on every getView, including recycled rows.
		 */
		void populateFrom(SMSMessage r) {
			getName().setText(ArabicReshape.reshape(r.getName()));
			// The check object decides alignment: bodies it marks as Arabic are right-aligned,
			// others left-aligned.
			ArabicCheck check=ArabicReshape.reshapeM(r.getBody());
			if(check.isArabic())
				getBody().setGravity(Gravity.RIGHT);
			else
				getBody().setGravity(Gravity.LEFT);
			
			// Padding is left, top, right, bottom in pixels, so the right side gets the most room.
			getBody().setPadding(5, 2, 15, 2);
			
			// With Rend set, mixed Arabic and other text goes through solveArabMix; otherwise only
			// the connected Arabic form is shown.
			if(Rend==true)
			{
				getBody().setText(ArabicReshape.solveArabMix(check));
			}
			else
			{
				getBody().setText(check.getConnectedArabic());
			}
			getDate().setText(r.getDate());
			getRead().setText(r.getReadst());

		}

		/**
		 * Each getter finds its view once; the name and body getters also apply the shared
		 * typeface at that moment.
		 */
		TextView getName() {
			if (name == null) {
				name = (TextView) row.findViewById(R.id.inbox_sms_name);
				name.setTypeface(ArabicSmsViewer.tf);
			}
			return (name);
		}

		TextView getBody() {
			if (body == null) {
				body = (TextView) row.findViewById(R.id.inbox_sms_body);
				body.setTypeface(ArabicSmsViewer.tf);
				// Size is set once per row view, so a change to smsfontsize reaches only rows
				// inflated afterwards.
				body.setTextSize((float)(16.0+(smsfontsize-1)*5));
			}
			return (body);
		}

		TextView getRead() {
			if (read == null) {
				read = (TextView) row.findViewById(R.id.inbox_sms_read);
			}
			return (read);
		}

		TextView getDate() {
			if (date == null) {
				date = (TextView) row.findViewById(R.id.inbox_sms_date);

			}
			return (date);
		}
	}
	
	public class DraftSMSMessageWrapper {

		/**
		 * Same holder pattern for draft rows, using the draft view ids.
		 */
		private TextView name = null;
		private TextView body = null;
		private TextView read = null;
		private TextView date = null;
		private View row = null;

		DraftSMSMessageWrapper(View row) {
			this.row = row;
		}

		/**
		 * Draft bodies always show the connected Arabic form; the Rend setting is not consulted.
		 */
		void populateFrom(SMSMessage r) {
			getName().setText(ArabicReshape.reshape(r.getName()));
			ArabicCheck check=ArabicReshape.reshapeM(r.getBody());
			if(check.isArabic())
				getBody().setGravity(Gravity.RIGHT);
			else
				getBody().setGravity(Gravity.LEFT);
			
			getBody().setPadding(5, 2, 15, 2);
			
			getBody().setText(check.getConnectedArabic());
			getDate().setText(r.getDate());
			getRead().setText(r.getReadst());

		}

		TextView getName() {
			if (name == null) {
				name = (TextView) row.findViewById(R.id.draft_sms_name);
				name.setTypeface(ArabicSmsViewer.tf);
			}
			return (name);
		}

		TextView getBody() {
			if (body == null) {
				body = (TextView) row.findViewById(R.id.draft_sms_body);
				body.setTypeface(ArabicSmsViewer.tf);
				body.setTextSize((float)(16.0+(smsfontsize-1)*5));
			}
			return (body);
		}

		TextView getRead() {
			if (read == null) {
				read = (TextView) row.findViewById(R.id.draft_sms_read);
			}
			return (read);
		}

		TextView getDate() {
			if (date == null) {
				date = (TextView) row.findViewById(R.id.draft_sms_date);

			}
			return (date);
		}
	}
	
	public class OutboxSMSMessageWrapper {

		/**
		 * Same holder pattern for outbox rows.
		 */
		private TextView name = null;
		private TextView body = null;
		private TextView read = null;
		private TextView date = null;
		private View row = null;

		OutboxSMSMessageWrapper(View row) {
			this.row = row;
		}

		/**
		 * Like the draft binding: alignment from the Arabic check, body always in connected form.
		 */
		void populateFrom(SMSMessage r) {
			getName().setText(ArabicReshape.reshape(r.getName()));
			
			ArabicCheck check=ArabicReshape.reshapeM(r.getBody());
			if(check.isArabic())
				getBody().setGravity(Gravity.RIGHT);
			else
				getBody().setGravity(Gravity.LEFT);
			
			getBody().setPadding(5, 2, 15, 2);
			
			getBody().setText(check.getConnectedArabic());
			getDate().setText(r.getDate());
			getRead().setText(r.getReadst());

		}

		TextView getName() {
			if (name == null) {
				name = (TextView) row.findViewById(R.id.outbox_sms_name);
				name.setTypeface(ArabicSmsViewer.tf);
			}
			return (name);
		}

		TextView getBody() {
			if (body == null) {
				body = (TextView) row.findViewById(R.id.outbox_sms_body);
				body.setTypeface(ArabicSmsViewer.tf);
				body.setTextSize((float)(16.0+(smsfontsize-1)*5));
			}
			return (body);
		}

		TextView getRead() {
			if (read == null) {
				read = (TextView) row.findViewById(R.id.outbox_sms_read);
			}
			return (read);
		}

		TextView getDate() {
			if (date == null) {
				date = (TextView) row.findViewById(R.id.outbox_sms_date);
			}
			return (date);
		}
	}
	
	public class SentSMSMessageWrapper {

		/**
		 * Same holder pattern for sent rows.
		 */
		private TextView name = null;
		private TextView body = null;
		private TextView read = null;
		private TextView date = null;
		private View row = null;

		SentSMSMessageWrapper(View row) {
			this.row = row;
		}

		/**
		 * Like the draft binding, using the sent view ids.
		 */
		void populateFrom(SMSMessage r) {
			getName().setText(ArabicReshape.reshape(r.getName()));
			ArabicCheck check=ArabicReshape.reshapeM(r.getBody());
			if(check.isArabic())
				getBody().setGravity(Gravity.RIGHT);
			else
				getBody().setGravity(Gravity.LEFT);
			
			getBody().setPadding(5, 2, 15, 2);
			
				getBody().setText(check.getConnectedArabic());
			getDate().setText(r.getDate());
			getRead().setText(r.getReadst());

		}

		TextView getName() {
			if (name == null) {
				name = (TextView) row.findViewById(R.id.sent_sms_name);
				name.setTypeface(ArabicSmsViewer.tf);
			}
			return (name);
		}

		TextView getBody() {
			if (body == null) {
				body = (TextView) row.findViewById(R.id.sent_sms_body);
				body.setTypeface(ArabicSmsViewer.tf);
				body.setTextSize((float)(16.0+(smsfontsize-1)*5));
			}
			return (body);
		}

		TextView getRead() {
			if (read == null) {
				read = (TextView) row.findViewById(R.id.sent_sms_read);
			}
			return (read);
		}

		TextView getDate() {
			if (date == null) {
				date = (TextView) row.findViewById(R.id.sent_sms_date);

			}
			return (date);
		}
	}
	
	/**
	 * Loading footers created in complete(); the handler and page tasks hide each one once its
	 * folder is fully read.
	 */
	LinearLayout ll_inbox;
	LinearLayout ll_outbox;
	LinearLayout ll_sent;
	LinearLayout ll_draft;
	
    /**
     * Chooses the inbox body rendering; read in onCreate and again on result code 22.
     */
    Boolean Rend;
    
    /**
     * Whether a progress dialog is shown while resending.
     */
    Boolean ConfSMS;
    
    /**
     * When set, complete() marks every inbox message read in the provider at startup.
     */
    boolean MarkAll;
    
    /**
     * Whether tapping an inbox row opens the conversation screen instead of the editor; set in
     * onCreate and by the setup dialog.
     */
    Boolean ShowThreadSMS;
}
