/*
 * Shows a list of lessons read from an XML file under external storage, sorted by an order field,
 * and opens a lesson screen when an entry is clicked unless its lock blocks it. Each lesson has a
 * lock kind: none, rate, buy, poll, video or promote. The map from lesson id to lock kind is
 * loaded from preferences (the pack's "map_<pack>_" keys) before the XML locks are merged into it. Pollfish and
 * Vungle callbacks then change that map when a survey or video is finished, and save it. The row
 * adapter reads the same map and flags to draw lock icons and dim locked icons, so every change is
 * followed by invalidateViews.
 */
package biz.welretia.rzrrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.vungle.sdk.VunglePub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LessonListActivity extends Activity implements PollfishSurveyCompletedListener , PollfishClosedListener, PollfishSurveyReceivedListener, PollfishOpenedListener, VunglePub.EventListener  {

	/**
	 * Set in onCreate to the current instance, so other classes can reach the running list.
	 */
	static LessonListActivity activity;
	/**
	 * Created in onCreate; every drawable, string, dimension, colour and the locale used below
	 * comes from it.
	 */
	ResourceReader resources;
	private AppHelper mtools;
	
	// App Settings
	private int AppID;
	/**
	 * Read from "LastVersion" in LoadSettings.
	 */
	int lastVersion;
	int currentVersion;
	boolean isDebuggable;
	
	ListView lstMain; 
	/**
	 * Lock kinds; the values match the numbers in each lesson's "lock" element and the values
	 * stored in mapLocks.
	 */
	final int LOCK_NO = 0;
	final int LOCK_RATE = 1;
	final int LOCK_BUY = 2;
	final int LOCK_POLL = 3;
	final int LOCK_VIDEO = 4;
	final int LOCK_PROMOTE = 5;
	/**
	 * Keys of each row map; the adapter and the click handler both read rows through these keys.
	 */
	final String ATTRIBUTE_NAME_TEXT = "text";
	final String ATTRIBUTE_NAME_TEXT2 = "text2";
	final String ATTRIBUTE_NAME_IMAGE = "image";
	final String ATTRIBUTE_NAME_RATE = "rate";
	final String ATTRIBUTE_NAME_RATE2 = "ratedescr";
	final String ATTRIBUTE_NAME_LOCK = "lock";
	final String ATTRIBUTE_NAME_ORDER = "order";
	final String ATTRIBUTE_NAME_ID = "id";
	final String ATTRIBUTE_NAME_STEPS = "steps";

	final String LOG_TAG = "myLogs";
	/**
	 * Drawable names indexed by rate minus one, so a rate of 1 to 5 selects "rate1" to "rate5".
	 */
	String[] RateImage = {"rate1", "rate2", "rate3", "rate4", "rate5"};
	
	/**
	 * Parallel arrays indexed by the position of the lesson node in the XML, before sorting.
	 */
	int arID[];
	String arTitle[];
	int arSteps[];
	int arRate[];	
	int arLock[];
	int arOrder[];
	String arImg[];
	
	View ad;
	
	/**
	 * Rate lock flag, saved as "ItemsLock" and true by default; it turns false once the user
	 * agrees to rate, and LoadSettings forces it false when there is no market URI.
	 */
	private boolean isLocked = true;
	protected boolean amazonVersion;
	String appID;
	String promotePackage;
	String promoteText;
	boolean promoteReady = false;
	int appStoreID;
	boolean bShowMoreApps = false;
	/**
	 * Set to false when no ad view could be attached in onCreate, so that onResume tries again
	 * once online.
	 */
	boolean hasAd = true;
	/**
	 * Counts lessons opened without a poll or video lock; every third one triggers a full-screen
	 * ad.
	 */
	int lessonShowCounter = 0;
	
    /**
     * Whether a survey is ready to be shown.
     */
    private boolean isSurveyAvailable = false;  // assign true in onPollfishSurveyReceived
    /**
     * Id of the lesson whose survey unlock is in progress, or -1 for none;
     * onPollfishSurveyCompleted reads it.
     */
    private int nCurrentSurvey = -1;
    
    
    /**
     * Lesson id to remaining lock kind; filled from preferences first, then merged with the XML
     * locks in onCreate.
     */
    Map<Integer, Integer> mapLocks = new HashMap<Integer, Integer>(); 
    boolean isVideoAvailable = false;
    /**
     * Id of the lesson whose video unlock is in progress, or -1; onVungleView clears its lock once
     * enough of the video has played.
     */
    private int nCurrentVideo = -1;
    
	@Override
	protected void onStart()
	{
		super.onStart();
		// Opens the Flurry session; onStop ends it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
	}
	

	@Override
	protected void onStop()
	{
		super.onStop();
		// Persists the rate flag and lock map each time the screen stops, before the analytics
		// session closes.
		SaveSettings();
		FlurryAgent.onEndSession(this);
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	
        setContentView(R.layout.activity_main);

        resources = new ResourceReader(this);
        mtools = new AppHelper(this);
        appID = getPackageName();

        // read passed param
    	Bundle b = getIntent().getExtras();
    	// A missing extra reads as 0, which finishes the activity.
    	AppID = b.getInt("appid");
        if (AppID == 0) finish();
        // Needs mtools for the market URI check and AppID for the pack's keys, and must fill
        // isLocked and mapLocks before the XML locks are merged below.
        LoadSettings();
        
        activity = this;
        appStoreID = mtools.getAppStoreID();
        
        // show ad
        LinearLayout list = (LinearLayout) findViewById(R.id.bglist);
    	// Both sides of the non-short-circuit & are evaluated; the ad is attached only when online
    	// and an AdManager instance exists.
    	if (mtools.isOnline() & BaseActivity.activity != null)
        {
			BaseActivity.activity.setAdView(list);
        }
    	else hasAd = false;
    	
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();        
		int height = display.getHeight(); 
        
        lstMain = (ListView) findViewById(R.id.list);
		lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
		lstMain.setDivider(resources.getDrawable("separator"));
		// Padding scales with the screen; for a 480x800 display it is 19 px left and right
		// (480/25) and 22 px top and bottom (800/36).
		lstMain.setPadding(width / 25, height / 36, width / 25, height / 36);
        
		// Vungle video ads
		VunglePub.init(this, getResources().getString(R.string.key_vungle));
		VunglePub.setEventListener(this);     
		// Cached value; onResume and the Vungle callbacks refresh it, and the click handler and
		// adapter read it.
		isVideoAvailable = VunglePub.isVideoAvailable(true);
		
		new PromoteAsyncTask().execute(AppSettings.UpdateURL + "/promote.xml");
    	
        try {
        	// The folder name is zero-padded, so AppID 7 gives ".../assets/app07/".
        	String locPath = resources.extStore.getAbsolutePath() + "/assets/" +  String.format("app%02d", AppID).toLowerCase() + "/";
			final Document doc = AppHelper.getXMLDocument(new FileInputStream(locPath + "listdata.xml"));			
			final Element root = doc.getDocumentElement();
			NodeList Nodes = root.getElementsByTagName("lesson");
			
			int cntList = Nodes.getLength();
			arID = new int[cntList] ;
			arTitle = new String[cntList] ;
			arSteps = new int[cntList] ;
			arLock = new int[cntList] ;
			arRate = new int[cntList] ;
			arOrder = new int[cntList] ;
			for (int i = 0; i < Nodes.getLength(); i++)
			{
				Node node = Nodes.item(i);
			    if (node.getNodeType() == Node.ELEMENT_NODE) 
			    {
			    	Element eElement = (Element) node;
			    	// The id comes from an "id" child element; when none exists, item(0) is null
			    	// and the NullPointerException falls back to the "id" attribute.
			    	try
			    	{
			    		arID[i] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
			    	}
			    	catch (NullPointerException e)
			    	{
			    		arID[i] = Integer.parseInt(eElement.getAttribute("id"));
			    	}
			    	
			    	try
			    	{
			    		// Prefers a country-specific name such as "name_DE"; when that element is
			    		// missing, the plain "name" element is used.
			    		arTitle[i] = eElement.getElementsByTagName("name_" + resources.locale.getCountry()).item(0).getTextContent().toString();
			    	}
			    	catch (NullPointerException e)
			    	{
			    		arTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
			    	}			    	

			    	// replace break to be multi line
			    	arTitle[i] = arTitle[i].replace("\\n", System.getProperty("line.separator"));
			    	
			    	// Unlike id and title, these four elements have no fallback and must be
			    	// present as integers.
			    	arSteps[i] = Integer.parseInt(eElement.getElementsByTagName("steps").item(0).getTextContent());
					arRate[i] = Integer.parseInt(eElement.getElementsByTagName("rate").item(0).getTextContent());	
					arLock[i] = Integer.parseInt(eElement.getElementsByTagName("lock").item(0).getTextContent());
					arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
				}
			}	    
   
		   	lstMain = (ListView) findViewById(R.id.list);
		    
			// lesson bg
		   	File f = new File(locPath + "bg_" + getString(R.string.serie) + ".png");
		 	// A series-specific background in the pack folder replaces the default background set
		 	// earlier.
		 	if (f.exists())
			{
		 		lstMain.setBackgroundDrawable(new BitmapDrawable(locPath + "bg_" + getString(R.string.serie) + ".png"));
			}
		 	else lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
		 	
		 	// lesson icon paths
			String[] arImg = new String[cntList] ;
			for (int i = 0; i < cntList; i++)
			{
				// The icon path follows the lesson id, so id 3 gives locPath +
				// "lesson03/icon.png".
				arImg[i] = locPath + String.format("lesson%02d/icon.png", arID[i]);
			}
	    		
			String sSeries = resources.getString("app_series");
			
			// build title header
			String sName = resources.getString("app_category");
			
			// get title
            Nodes = root.getElementsByTagName("name");
            // The first "name" element in document order among all descendants of the root
            // replaces the category string.
            if (Nodes.getLength() > 0) sName = Nodes.item(0).getFirstChild().getNodeValue(); 
	       	
			setTitle(sSeries + ": " + sName);
			
		   	// build difficulty descriptions list
			String[] RateDescr = resources.getStringArray("diflevels");
			String[] arRatesText = new String[cntList] ;
			for (int i = 0; i < cntList; i++)
			{
				// Rate must be 1 to 5; a rate of 3 selects the third difficulty text,
				// RateDescr[2].
				arRatesText[i] = RateDescr[arRate[i] - 1];						
			}			
		
	    	// build Rates images array
	    	String[] arRatesImg = new String[cntList] ;			
	    	for (int i = 0; i < cntList; i++)
	    	{
	    		arRatesImg[i] = RateImage[arRate[i] - 1];			
	    	}
	    	
	    	// prepare the List n build UI
			final ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(cntList);
			Map<String, Object> m;
			for (int i = 0; i < cntList; i++) 
			{
				m = new HashMap<String, Object>();
				m.put(ATTRIBUTE_NAME_TEXT, arTitle[i]);
				// The displayed step count joins the number and the localized word, for example
				// "12 steps".
				m.put(ATTRIBUTE_NAME_TEXT2, arSteps[i] + " " + resources.getString("steps"));		
				m.put(ATTRIBUTE_NAME_IMAGE, arImg[i]);
				m.put(ATTRIBUTE_NAME_RATE, arRatesImg[i]);
				m.put(ATTRIBUTE_NAME_RATE2, arRatesText[i]);
				m.put(ATTRIBUTE_NAME_LOCK, arLock[i]);
				m.put(ATTRIBUTE_NAME_ORDER, arOrder[i]);
				m.put(ATTRIBUTE_NAME_ID, arID[i]);
				m.put(ATTRIBUTE_NAME_STEPS, arSteps[i]);
				data.add(m);
			}
			
			// sort the list
			Collections.sort(data, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> le, Map<String, Object> re) {
					return (Integer.parseInt(le.get(ATTRIBUTE_NAME_ORDER).toString()) - Integer.parseInt(re.get(ATTRIBUTE_NAME_ORDER).toString()));
				}
			});
			
			// collect locks map
			for (int i = 0; i < data.size(); i++)
			{
				int LockID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_LOCK).toString());
				int ID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_ID).toString());

				if (mapLocks.containsKey(ID) == false)
				{
					mapLocks.put(ID, LockID);
				}
				else if (mapLocks.get(ID) != LOCK_NO && LockID == LOCK_NO)
				{
					mapLocks.remove(ID);
					mapLocks.put(ID, LockID);
				}
			}
			
			
			// The adapter overrides getView and fills every view itself, so the empty "to" array
			// leaves SimpleAdapter's own binding unused.
			String[] from = { 
								ATTRIBUTE_NAME_TEXT, 
								ATTRIBUTE_NAME_TEXT2, 
								ATTRIBUTE_NAME_IMAGE, 
								ATTRIBUTE_NAME_RATE,
								ATTRIBUTE_NAME_RATE2, 
								ATTRIBUTE_NAME_LOCK,
								ATTRIBUTE_NAME_ORDER,
								ATTRIBUTE_NAME_ID
							};
			int[] to = {};
			
			SimplestAdapter sAdapter = new SimplestAdapter(this, data, R.layout.li, from, to);
			lstMain.setAdapter(sAdapter);
			lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			    	  
			    	  // When bShowMoreApps is true, list positions are shifted by one, so position
			    	  // 1 maps to data index 0.
			    	  int k = bShowMoreApps ? 1 : 0;
			    	  int LockID = Integer.parseInt(data.get(pos - k).get(ATTRIBUTE_NAME_LOCK).toString());
			    	  int ID = Integer.parseInt(data.get(pos - k).get(ATTRIBUTE_NAME_ID).toString());
			    	  int counter = Integer.parseInt(data.get(pos - k).get(ATTRIBUTE_NAME_STEPS).toString());
			    	  String Title = data.get(pos - k).get(ATTRIBUTE_NAME_TEXT).toString();
			    	  
			    	  boolean bShowLesson = false;
			    	  switch (LockID)
			    	  {
				    	  case LOCK_NO: bShowLesson = true; break;			    	  
				    	  case LOCK_PROMOTE:
				    		  	Log.v(LOG_TAG, "LOCK_PROMOTE CLick");
				    		    bShowLesson = true;
				    		    break;		
				    		    
				    	  // While the rate lock is on, answering yes clears and saves the lock and
				    	  // opens the rating page instead of the lesson, then redraws the rows to
				    	  // drop the lock icons. Answering no still opens the lesson unless
				    	  // appStoreID is 2; once unlocked, the lesson always opens.
				    	  case LOCK_RATE: 
					    	  	if (isLocked)
					    	  	{ 
					    	  		String dlg_title = resources.getString("dlg_unlock_title");
					    	  		String dlg_msg = resources.getString("dlg_unlock_msg");
					    	  		bShowLesson = mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg);			    	  		
							    	if (bShowLesson)
							    	{
							    		if (isLocked)
							    		{
								    		isLocked = false;
								    		SaveSettings();
							    		}
								    	bShowLesson = false;
							    		mtools.openRateApp();
							    		lstMain.invalidateViews();
							    	}
							    	else if (appStoreID != 2) bShowLesson = true;
					    	  	}				    	  		
					    	  	else bShowLesson = true;
					    	  	break;
					    	  	
				    	  // Buy-locked lessons open directly; the title and message are only read
				    	  // here.
				    	  case LOCK_BUY:
				    		  	String dlg_title = resources.getString("dlg_buypro_title");
				    	  		String dlg_msg = resources.getString("dlg_buypro_msg");
				    	  		bShowLesson = true;

				    			
					    	  break;
					    	  
				    	  case LOCK_POLL:
				    		  	// The lesson is still locked only while mapLocks holds LOCK_POLL
				    		  	// for its id. If a survey is available, the user is asked, and a
				    		  	// yes records the lesson and shows the Pollfish panel; neither
				    		  	// answer opens the lesson now. Without a survey, the lesson opens.
				    		  	bShowLesson = (!mapLocks.containsKey(ID)) ? true : (mapLocks.get(ID) != LOCK_POLL);
				    		  	if (isSurveyAvailable && !bShowLesson)
				    		  	{
				    		  		dlg_title = resources.getString("dlg_poll_title");
				    		  		dlg_msg = resources.getString("dlg_poll_msg");
							    	if (mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg))
							    	{
							    		// get unlock
							    		nCurrentSurvey = ID;
										Log.d("Pollfish", "Show panel");
										PollFish.show();
							    		bShowLesson = false;							    													    		
							    	}
							    	else bShowLesson = false;
				    		  	}
						    	else bShowLesson = true;				    		  		  		
				    		  	break;
				    		  	
				    	  case LOCK_VIDEO:
			    		  		// Same rule as the poll lock, but for LOCK_VIDEO. A yes starts an
			    		  		// incentivized Vungle video and records the lesson in
			    		  		// nCurrentVideo for onVungleView to unlock.
			    		  		bShowLesson = (!mapLocks.containsKey(ID)) ? true : (mapLocks.get(ID) != LOCK_VIDEO);
			    		  		if (isVideoAvailable && !bShowLesson)
					    		  	{
					    		  		dlg_title = resources.getString("dlg_video_title");
					    		  		dlg_msg = resources.getString("dlg_video_msg");
								    	if (mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg))
								    	{
								    		// get unlock
								    		nCurrentVideo = ID;
											Log.v(LOG_TAG, "show vungle video: " + nCurrentVideo);
											VunglePub.displayIncentivizedAdvert(true);	
								    		bShowLesson = false;							
								    	}
								    	else bShowLesson = false;
					    		  	}
							    	else bShowLesson = true;				    		  		  		
					    		  	break;		    		  	
			    	  }			    	  
			    	  
					 	// call lesson
			    	  if (bShowLesson)
			    	  {
			    		  // Poll- and video-locked lessons do not advance the counter; with the
			    		  // non-short-circuit &, both tests run. After the third counted open, the
			    		  // counter resets to 0 and the ad host, if any, shows the full-screen ad
			    		  // before the lesson starts.
			    		  if (LockID != LOCK_POLL & LockID != LOCK_VIDEO) 
			    			  lessonShowCounter++;			    		  
			    		  if (lessonShowCounter >= 3)
			    		  {
			    			  lessonShowCounter = 0;
			    			  if (BaseActivity.activity != null)
			    				  BaseActivity.activity.showAdFullscreen();
			    		  }
			    		  Intent intent = new Intent(LessonListActivity.this, PaintLessonActivity.class);
						  intent.putExtra("title", Title);
						  intent.putExtra("appid", AppID);
						  intent.putExtra("lessonid", ID);
						  // The lesson screen receives the step count plus one under "counter".
						  intent.putExtra("counter", counter + 1);
						  startActivity(intent);		    			  
			    	  }			    	  
			      }
			      
				});		
			
	    	// Selection changes are only logged.
	    	lstMain.setOnItemSelectedListener(
	    			new AdapterView.OnItemSelectedListener() {

	    				@Override
	    				public void onItemSelected(AdapterView<?> parent, View view,
	    						int position, long id) {
	    					Log.d(LOG_TAG, "itemSelect: position = " + position + ", id = "
	    							+ id);
	    				}

	    				@Override
	    				public void onNothingSelected(AdapterView<?> parent) {
	    					Log.d(LOG_TAG, "itemSelect: nothing");
	    				}
	    			});			
			
		} catch (IOException e) {
			// A missing or unreadable listdata.xml closes the screen.
			e.printStackTrace();
			finish();
		}
    }
    
    /** Adds the rate item when a market URI is available */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// The rate item is added only when a market URI exists, and it becomes item 0 because it
    	// is the first added.
    	if (mtools.getMarketURI().length() > 0)
    	{
    		menu.add(resources.getString("menu_rate_app"));
    		menu.getItem(0).setIcon(resources.getDrawable("ico_menu_rate"));
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	String itemId;
    	// The item has no id, so it is recognised by comparing its title with the same string
    	// resource used in onCreateOptionsMenu.
    	itemId = (String)item.getTitle();
    	
    	if (itemId.equals(resources.getString("menu_rate_app")))
        {
    		// Choosing to rate from the menu also clears and saves the rate lock.
    		if (isLocked)
    		{
	    		isLocked = false;
	    		SaveSettings();
    		}
    		mtools.openRateApp();
        }
		return super.onOptionsItemSelected(item);
    }
    
    /**
     * Keeps its own reference to the row list so getView can read the lock, id and texts for each
     * position.
     */
    public class SimplestAdapter extends SimpleAdapter
    {

		public SimplestAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			mData = data;
		}
		
		private List<? extends Map<String, ?>> mData;  
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
    		// Lock and id are read per position, because recycled row views can change lessons
    		// between calls.
    		int LockID = Integer.parseInt(mData.get(position).get(ATTRIBUTE_NAME_LOCK).toString());
    		int ID = Integer.parseInt(mData.get(position).get(ATTRIBUTE_NAME_ID).toString());
            ViewHolder holder;        	

            // New rows are inflated and styled once, and their views are cached in a ViewHolder
            // tag; recycled rows reuse that holder and only get new content below.
            if (convertView == null) {        
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                convertView = vi.inflate(R.layout.li, parent, false);
		        holder.icoFrame = (FrameLayout)convertView.findViewById(R.id.icoFrame);
		        holder.textLayout = (LinearLayout)convertView.findViewById(R.id.textLayout);
		        holder.rateLayout = (LinearLayout)convertView.findViewById(R.id.rateLayout);
		        holder.imageView = (ImageView)convertView.findViewById(R.id.imgIco);
		        holder.imageLock = (ImageView)convertView.findViewById(R.id.imgLock);
		        holder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
		        holder.txtDescr = (TextView)convertView.findViewById(R.id.txtDescr);
		        holder.imageRate = (ImageView)convertView.findViewById(R.id.imgRate);
		        holder.txtRate = (TextView)convertView.findViewById(R.id.txtRate);
		
				ViewGroup.MarginLayoutParams margin = 
						(ViewGroup.MarginLayoutParams) holder.icoFrame.getLayoutParams();
				// Margins, icon sizes, fonts and colours come from the resource helper rather than
				// the layout.
				margin.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			    
				margin = (ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams();
				margin.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
				
				margin = (ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams();
				margin.setMargins(0, 0, resources.getDimensPx("layout_margin_right"), 0);
		        		        
				holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
				holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
				holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
				holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
				
				holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
				holder.txtTitle.setTextColor(resources.getColor("liTitle"));
				
				holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
				holder.txtDescr.setTextColor(resources.getColor("liDescr"));
				
				holder.txtRate.setTextSize(resources.getDimens("fontsize_descr"));
				holder.txtRate.setTextColor(resources.getColor("liDescr"));
				
				holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");
				
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();            }
                
			holder.txtTitle.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT).toString());
			holder.txtDescr.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT2).toString());
			holder.imageRate.setImageDrawable(resources.getDrawable(mData.get(position).get(ATTRIBUTE_NAME_RATE).toString()));
			holder.txtRate.setText(mData.get(position).get(ATTRIBUTE_NAME_RATE2).toString());
			
			// check lock
			int alfa = AppSettings.alfaOff;
			switch (LockID)
			{
				case LOCK_NO: holder.imageLock.setVisibility(View.GONE); break;
				case LOCK_RATE:
					// The rate lock icon appears only for appStoreID 2 while still locked; for
					// other stores the row looks open, though the click handler still asks first.
					if (appStoreID == 2 & isLocked)
					{
						holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));
						holder.imageLock.setVisibility(View.VISIBLE);
						alfa = AppSettings.alfaOn;
					}
					else holder.imageLock.setVisibility(View.GONE); 
					break;
				case LOCK_POLL:
					// The poll icon uses the same test as the click handler, so it disappears once
					// a survey finishes or none is available.
					if (isSurveyAvailable && mapLocks.containsKey(ID) && mapLocks.get(ID) == LOCK_POLL)
					{
						holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_poll"));
						holder.imageLock.setVisibility(View.VISIBLE);
						alfa = AppSettings.alfaOn;
					}
					else holder.imageLock.setVisibility(View.GONE); 
					break;
				case LOCK_VIDEO:
					if (isVideoAvailable && mapLocks.containsKey(ID) && mapLocks.get(ID) == LOCK_VIDEO)
					{
						holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_video"));
						holder.imageLock.setVisibility(View.VISIBLE);
						alfa = AppSettings.alfaOn;
					}
					else holder.imageLock.setVisibility(View.GONE); 
					break;					
				case LOCK_BUY:
					// Buy-locked rows always show the lock and dimmed icon.
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_buy"));
					holder.imageLock.setVisibility(View.VISIBLE);
					alfa = AppSettings.alfaOn;
					break;
					
				case LOCK_PROMOTE: 
					holder.imageLock.setVisibility(View.GONE); 
					break;
				default: holder.imageLock.setVisibility(View.GONE);

			}
						
			try
			{
				Bitmap icon = BitmapFactory.decodeFile(mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString());
				if (icon != null) holder.imageView.setImageBitmap(icon);
				else holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
				holder.imageView.setAlpha(alfa);
				
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				Log.d(LOG_TAG, "File not found: " + mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString());
				// The default icon also replaces the lesson icon when loading or applying it throws
				// a NullPointerException.
				holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));	
			}
			return convertView;            
        }
    }
    
    private void LoadSettings()
    {
    	// Preferences private to this activity; SaveSettings writes to the same file.
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	lastVersion = settings.getInt("LastVersion", 0);
    	// The rate lock starts on for a first run.
    	isLocked = settings.getBoolean("ItemsLock", true);
    	
		mapLocks.clear();
		// Restores this pack's lock entries stored as strings, so in pack 3 key "map_3_12" with
		// value "4" becomes mapLocks 12 -> 4.
		for(Map.Entry<String,?> entry : settings.getAll().entrySet()){
			if(entry.getKey()!=null){
				String key = entry.getKey();
				
				if (key.startsWith("map_" + AppID + "_"))
				{
					key = key.replace("map_" + AppID + "_", "");
					Log.v("myLogs", "LOAD key: " + Integer.parseInt(key) + " value: " + Integer.parseInt(entry.getValue().toString()));
					mapLocks.put(Integer.parseInt(key), Integer.parseInt(entry.getValue().toString()));
				}
				
			}
		}    	
    	
    	String url =  mtools.getMarketURI();
    	// Without a market URI there is nothing to rate, so rate locks are switched off.
    	if (url.length() == 0)	isLocked = false;
    	 		    	
    }
    
    private void SaveSettings()
    {

    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	editor.putBoolean("ItemsLock", isLocked);
    	
		if (mapLocks.isEmpty() == false)
		{
			// Each lock entry is written as "map_<pack id>_<id>" with its lock number as a string,
			// matching what LoadSettings parses.
			for(int key : mapLocks.keySet()){
				editor.putString("map_" + AppID + "_" + key, mapLocks.get(key).toString());
	        }
		}    	
       
    	// commit
    	editor.commit();    
    }    
    
	/**
	 * Caches a row's child views so getView skips repeated findViewById calls.
	 */
	static class ViewHolder {
		FrameLayout icoFrame;
		LinearLayout textLayout;
		LinearLayout rateLayout;
		ImageView imageView;
		TextView txtTitle;
		TextView txtDescr;
		ImageView imageRate;
		TextView txtRate;
		ImageView imageLock;
	}    
    
    
	/**
	 * Uses the document from AppHelper.getXMLDocument for params[0] to pick an app to promote, in
	 * the background. An "ad" entry whose packageid equals this package sets the start index. From
	 * there, the first "app" whose package is not installed supplies promoteText and
	 * promotePackage, and onPostExecute then sets promoteReady.
	 */
	public class PromoteAsyncTask extends AsyncTask<String, String, Void>
	{
	    
		int promoteID = 0;
		NodeList Nodes;

		@Override
		protected Void doInBackground(String... params)
		{
			final Document doc = AppHelper.getXMLDocument(params[0]);
			if (doc != null)
			{
				doc.getDocumentElement().normalize();
				final Element root = doc.getDocumentElement();
				Locale locale = getResources().getConfiguration().locale;
				Log.w("Locale", locale.getCountry().toLowerCase());
				
				// search and parse
				// ads self names
				Nodes = root.getElementsByTagName("ad");
				for (int i = 0; i < Nodes.getLength(); i++)
				{
					Node node = Nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElement = (Element) node;

						// check if this package in ads list
						String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();
						if (ID.equals(appID))
						{
							// If several "ad" entries match, the last one's idapp wins; with no
							// match the scan starts at 0.
							promoteID = Integer.parseInt(eElement.getElementsByTagName("idapp").item(0).getTextContent());
						}
					}
				}
				
				// apps promote list
				Nodes = root.getElementsByTagName("app");
				// The scan starts at promoteID, so a value of 3 skips the first three "app"
				// elements.
				for (int i = promoteID; i < Nodes.getLength(); i++)
				{
					Node node = Nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElement = (Element) node;

						String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();
						
						// if package not installed
						if (!isInstalled(ID))
						{
							try
							{
								// Prefers text for the lowercase country, such as "text_de", and
								// falls back to "text" when that element is missing.
								promoteText = eElement.getElementsByTagName("text_" + locale.getCountry().toLowerCase()).item(0).getTextContent();
							}
							catch (NullPointerException e)
							{
								promoteText = eElement.getElementsByTagName("text").item(0).getTextContent();
							}
							promotePackage = ID;

							break;	
						}
					}
				}				
				
			}
			return null;
		}
		
	      /**
	       * A package counts as installed when PackageManager can return its info;
	       * NameNotFoundException means it is not.
	       */
	      private boolean isInstalled(String ID) 
	      {
	          PackageManager pm = getPackageManager();
	          boolean installed = false;
	          try 
	          {
	              pm.getPackageInfo(ID, PackageManager.GET_ACTIVITIES);
	              installed = true;
	          } 
	          catch (PackageManager.NameNotFoundException e) 
	          {
	              installed = false;
	          }
	          return installed;
	      }		
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after doInBackground has set the promote fields, so readers
			// should check this flag first.
			promoteReady = true;
		}		
	}    
    
    
	@Override
	public void onPollfishSurveyCompleted(boolean playfull) {

		Log.d("Pollfish", "onPollfishSurveyCompleted");    	
		
		Log.d("Pollfish", "init(complete)");
		// Re-initialises Pollfish and hides it, so the panel appears again only when a locked
		// lesson asks for it.
		PollFish.init(this, getResources().getString(R.string.key_pollfish), Position.BOTTOM_LEFT, 0);		
		PollFish.hide();
		
		// Surveys count as unavailable until onPollfishSurveyReceived fires again.
		isSurveyAvailable = false;
		if (nCurrentSurvey >= 0)
		{
			// remove pollfish lock from current lesson
			if (mapLocks.containsKey(nCurrentSurvey))
				mapLocks.remove(nCurrentSurvey);				
			
			// The lesson is marked LOCK_NO instead of being removed, then the rows are redrawn and
			// the map saved.
			mapLocks.put(nCurrentSurvey, LOCK_NO);
			nCurrentSurvey = -1;
		}
		lstMain.invalidateViews();
		SaveSettings();
	}

	@Override
	public void onPollfishClosed() {

		Log.d("Pollfish", "onPollfishClosed");
		PollFish.init(this, getResources().getString(R.string.key_pollfish), Position.BOTTOM_LEFT, 0);
		PollFish.hide();
	}

	@Override
	public void onPollfishSurveyReceived(boolean playfull) {

		Log.d("Pollfish", "onPollfishSurveyReceived");			
		// Poll lock icons depend on this flag, so the rows are redrawn once a survey arrives.
		isSurveyAvailable = true;
		PollFish.hide();
		lstMain.invalidateViews();
	}

	 @Override
	public void onPollfishOpened() {
		
		Log.d("Pollfish", "onPollfishOpened()");
	}	

	// EVENTS HANDLERS
	@Override
	protected void onPause()
	{
		super.onPause();
		VunglePub.onPause();	
	}
	
	@Override
    public void onResume()
    {
		super.onResume();

		Log.d("Pollfish", "init (resume)");
		// Pollfish is initialised again on every resume and stays hidden until a poll-locked
		// lesson asks for the panel.
		PollFish.init(this, getResources().getString(R.string.key_pollfish),
				Position.BOTTOM_LEFT, 5);
		PollFish.hide();				
		
		VunglePub.onResume(); 	    	
		// Refreshes the cached video flag that decides whether video locks apply.
		isVideoAvailable = VunglePub.isVideoAvailable(true);
		
		
    	// Retries attaching the ad that onCreate could not attach while offline.
    	if (!hasAd && mtools.isOnline() && BaseActivity.activity != null)
    	{
            LinearLayout list = (LinearLayout) findViewById(R.id.bglist);
			BaseActivity.activity.setAdView(list);    		
    	}		
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    int action;
	    // The Home key press cancels loads in LessonLoader and is consumed. Every other key is
	    // still passed to super, but true is returned regardless.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
	    {
	        action = event.getAction();
	        switch (action)
	        {
	        case KeyEvent.ACTION_DOWN:
	        	MainListActivity.activity.cancelLoads();
	            return true;
	        }
	    }
	    super.onKeyDown(keyCode, event);
	    return true;
	}    

	// VUNGLE HANDLERS
	@Override
	public void onVungleAdEnd() 
	{
		Log.i("myLogs", "onVungleAdEnd");
		// Refreshes the flag after an ad, since another video may not be ready.
		isVideoAvailable = VunglePub.isVideoAvailable();		
	}


	@Override
	public void onVungleAdStart() 
	{
		
	}


	@Override
	public void onVungleView(double seconds, double totalSeconds) 
	{
		// Playback counts as complete at 80 percent; 24 of 30 seconds gives 0.8 and unlocks.
		double progress = seconds/totalSeconds;
		Log.i("myLogs", "onVungleView, %: " + progress);
		if (progress >= 0.8)
		{
			// mark video completed
			Log.i("myLogs", "Vungle completed view, ID: " + nCurrentVideo);
			if (nCurrentVideo >= 0)
			{				
				// Marked LOCK_NO, like a finished survey, so the saved map keeps the lesson open.
				if (mapLocks.containsKey(nCurrentVideo))
					mapLocks.put(nCurrentVideo, LOCK_NO);				
				Log.v("myLogs", "Vungle video ended: " + nCurrentVideo);
				nCurrentVideo = -1;		
				isVideoAvailable = VunglePub.isVideoAvailable();	
				lstMain.invalidateViews();
			}
			// Saves whenever the 80 percent mark is reached, even when no lesson was waiting for
			// the video.
			SaveSettings();
		}		
	}    
    
}
