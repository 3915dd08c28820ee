/*
 * Builds the main screen, an expandable list of apps grouped by category, from XML files in the
 * external cache's assets folder. onCreate loads the shared static settings and parses
 * categorylist.xml into category arrays. It optionally reads order overrides from
 * maindatalist_fix.xml, then parses maindatalist.xml into parallel per-app arrays. Those arrays
 * become sorted group and child maps for ExpandableCategoryAdapter. Tapping an app either starts a
 * LessonLoader or opens LessonListActivity, while the rate actions clear and save
 * AppSettings.isLocked. Every loader started is kept, so the exit dialog can cancel them all
 * before the activity finishes.
 */
package biz.welretia.rzrrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import biz.welretia.rzrrm.loaders.LessonLoader;
import biz.braralio.app.loaders.UpdateLoader;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainListActivity extends Activity {
	/**
	 * Static, so the count survives across instances of this activity; it is incremented once per
	 * child tap, before any lock or load check.
	 */
	static int nViewLessons = 0;
	final String LOG_TAG = "myLogs";
	private ExpandableListView lstMain;
	ResourceReader resources;
	AppHelper mtools;
	/**
	 * Holds every LessonLoader started from a tap so that cancelLoads can cancel them; entries are
	 * only removed all at once, by clear().
	 */
	private ArrayList<LessonLoader> loaders;

	// данные
	String[] arImg;
	/**
	 * The app arrays are parallel: index i always describes the i-th app element of
	 * maindatalist.xml, and onCreate sizes them all to that element count.
	 */
	String[] arLoaded;
	String[] arTitle;
	int[] arSteps;
	int[] arAppID;
	int[] arLock;
	int[] arOrder;
	String[] arStatusImg;
	int[] arCategory;
	// для списка категорий
	int[] arCatID;
	/**
	 * The category arrays are parallel by position in categorylist.xml, not by category id.
	 */
	String[] arCatTitle;
	int[] arCatOrder;
	String[] arCatImage;
	String[] arCatStatusImg;
	// для контроля загрузки
	boolean[] isLoading;
	/**
	 * Both start as false and 0 for every app, and onCreate copies them into each child map.
	 */
	int[] arProgress;
	
	/**
	 * Assigned in onCreate to the newest instance and handed to UpdateLoader when the delayed
	 * update check runs.
	 */
	public static MainListActivity activity;	
	
	/**
	 * The Flurry session opened here is closed in onStop, so each visible period of the screen is
	 * one session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
	    // Используем Flurry Analytics SDK
	    FlurryAgent.onStartSession(this, getString(R.string.flurry));	    
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Settings are written on every stop, so the LaunchCounter increment from onCreate and any
		// lock change persist.
		AppSettings.SaveSettings();	
		// Используем Flurry Analytics SDK
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onBackPressed() {
		// The exit confirmation has up to three buttons: quit, rate (only while locked) and stay.
		AlertDialog.Builder miniAlert = new AlertDialog.Builder(this);
		miniAlert.setTitle(resources.getString("dlg_exit_title"));
		
		miniAlert.setIcon(R.drawable.ic_launcher);
		
		// Not cancelable, so the back key or a tap outside cannot dismiss it; the user must pick a
		// button.
		miniAlert.setCancelable(false);
		// The message depends on the lock flag, matching whether the rate button is added below.
		if (AppSettings.isLocked) {
		miniAlert.setMessage(resources.getString("dlg_exit_msg"));
		} else {
		miniAlert.setMessage(resources.getString("dlg_exit_msg_norate"));
		}
		
		miniAlert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface miniAlert, int whichButton) {
            	// Quitting goes through unloadActivity so pending loads are cancelled before
            	// finish.
            	unloadActivity();                                            
            }});
		
		// оцениваем только при заблокированном приложении
		if (AppSettings.isLocked) {
		miniAlert.setNeutralButton(resources.getString("dlg_btn_rate"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface miniAlert, int whichButton) {
            	// снимаем блокировку
            	AppSettings.isLocked = false;
            	// сохраняем настройки
            	AppSettings.SaveSettings();
            	// открываем страницу оценки приложения
            	mtools.openRateApp();
            }});
		}
		
		miniAlert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {

            // Does nothing itself; the dialog just closes and the user stays on the list.
            public void onClick(DialogInterface miniAlert, int whichButton) {
                                                         
            }});
		
		miniAlert.show();
	}
	
	/**
	 * Cancels loads before finish() so no loader keeps running for a finished screen.
	 */
	private void unloadActivity() {
		Log.i(LOG_TAG, "GLobal unload");
		this.cancelLoads();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);		
		
		// AppSettings is static and shared; its context and values are set here before any code
		// below reads isLocked or LaunchCounter.
		AppSettings.mContext = getApplicationContext();
		AppSettings.LoadSettings();
		resources = new ResourceReader(this);
		mtools = new AppHelper(this);
		
		// показываем рекламу
		activity = MainListActivity.this;
		// The ad view is attached only when the bglist layout exists, the device is online and
		// BaseActivity.activity is set; the non-short-circuit & always calls isOnline.
		LinearLayout list = (LinearLayout) findViewById(R.id.bglist);
		boolean canShowAd = (list != null) & mtools.isOnline();
		if (BaseActivity.activity != null & canShowAd) {
			BaseActivity.activity.setAdView(list);
		}
		
		// проверяем на обновления
		Handler h = new Handler();        
	    // The update check is posted with a 10000 ms delay on a Handler, so it runs after onCreate
	    // has returned and the list is built.
	    Runnable runUndate = new Runnable() {
	    	 public void run() {
	    		 UpdateLoader updater = new UpdateLoader(MainListActivity.activity, MainListActivity.this);           
	    		 updater.execute(new String[] { AppSettings.UpdateURL });
	      }
    };
    h.postDelayed(runUndate, 10000);			
		
		//массив для загрузчиков
		loaders = new ArrayList<>();
		
		// The window title becomes "series: category", both taken from ResourceReader.
		String sSeries = resources.getString("app_series");
		String sName = resources.getString("app_category");
		// заголовок окна
		setTitle(sSeries + ": " + sName);		
				
		Display display;
		int width;
		int height;
		
		// Incremented once per onCreate and persisted later by onStop.
		AppSettings.LaunchCounter++;
		
		// Скрываем превьюшки
		File f = new File(this.getExternalCacheDir().getAbsolutePath() + "/" + ".nomedia");
		// A .nomedia file makes the media scanner skip the cache folder's images; if creating it
		// fails, only the stack trace is printed and startup continues.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//Путь до файла локальной категории
		String locPath = this.getExternalCacheDir().getAbsolutePath();
		// Every XML and image path below is built under locPath + "/assets/".
		Log.v(LOG_TAG, "MainList locPath: " +  locPath);
			
			// XML со списком категорий
			Document doc = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "categorylist.xml");

		// ищем все теги app	    
	    doc.getDocumentElement().normalize();
	    Element root = doc.getDocumentElement();
	    NodeList Nodes = root.getElementsByTagName("app");
	    
	   // The number of app elements in categorylist.xml sizes every category array.
	   int cntCatList = Nodes.getLength();
	    		    		    
	    // заполняем массивы из xml
	    arCatID = new int[cntCatList];
	    arCatTitle = new String[cntCatList];
	    arCatOrder = new int[cntCatList];
	    arCatImage = new String[cntCatList];
	    arCatStatusImg = new String[cntCatList];
	    for (int i = 0; i < Nodes.getLength(); i++) {
		      Node app = Nodes.item(i);	
		      		      
		      // getElementsByTagName only returns elements, so this check always passes and every
		      // index gets filled.
		      if (app.getNodeType() == Node.ELEMENT_NODE) {
			        Element eElement = (Element) app;
			        
			        try {
			        // The id is read from the id attribute; a child id element is read instead
			        // when the attribute is missing (empty) or not a number.
			        arCatID[i] = Integer.parseInt(eElement.getAttribute("id"));
			        }
			        catch (NumberFormatException npe) {
			        	arCatID[i] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
			        }			        
			        
			        // The literal two-character sequence backslash-n in the XML text is replaced
			        // by the platform line separator.
			        arCatTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
			        	// обрабатываем перевод строки
				        arCatTitle[i] = arCatTitle[i].replace("\\n", System.getProperty("line.separator"));
				        arCatOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
				        // Example: with serie "s1" and id 7 the path is
				        // locPath/assets/category/s1/cat_07.png.
				        arCatImage[i] = locPath + "/assets/category/" + 
				        		String.format(getString(R.string.serie) + "/cat_" + "%02d" + ".png" , arCatID[i]);
				        
				        
				        // Stays empty unless some app in this category is marked new or upd
				        // further down.
				        arCatStatusImg[i] = "";
				        
			}
	   }
	   
	   // дополнительный массив с ручным порядком
	    SparseIntArray dataFix = null;
	   
	    // The override file is optional; its orders are read only when a document comes back.
	    Document doc_fix = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist_fix.xml");
	    
		if (doc_fix != null) {
		 // ищем все теги app: fix order:	    
	    doc_fix.getDocumentElement().normalize();
	    root = doc_fix.getDocumentElement();
	    Nodes = root.getElementsByTagName("app");
	    
	    // Maps app id to a replacement order; a repeated id keeps the order from its last element.
	    dataFix = new SparseIntArray();
	    // заполняем массивы из xml
	    for (int i = 0; i < Nodes.getLength(); i++) {
		      Node app = Nodes.item(i);
		    		      
		      if (app.getNodeType() == Node.ELEMENT_NODE) {
			        Element eElement = (Element) app;
			        
			        int intID;
			        
			        try {
			        	intID = Integer.parseInt(eElement.getAttribute("id"));
			        }
			        catch (NumberFormatException npe) {
			        	intID = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
			        }			        
			        
			        dataFix.put(intID, Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent()));
		}
	   }
		}
	    
		    
			// XML с данными приложений
			doc = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist.xml");
		    
		    doc.getDocumentElement().normalize();
		    root = doc.getDocumentElement();
		    // ищем все теги app
		    Nodes = root.getElementsByTagName("app");
		    
		    // The number of app elements sets the size of all per-app arrays.
		    int cntList = Nodes.getLength();
		    
		    Log.v(LOG_TAG, "MainList cntList : " +  cntList);
		    
		    // заполняем массивы из xml
		    arAppID = new int[cntList];
		    arTitle = new String[cntList];
		    arSteps = new int[cntList];
		    arLock = new int[cntList];
		    arOrder = new int[cntList];
		    arStatusImg = new String[cntList];
		    isLoading = new boolean[cntList];
		    arProgress = new int[cntList];
		    arCategory = new  int[cntList];
		    		    		    		   
		    for (int i = 0; i < Nodes.getLength(); i++) {
			      Node app = Nodes.item(i);
			      
			      		    	  
			      if (app.getNodeType() == Node.ELEMENT_NODE) {
				        Element eElement = (Element) app;
				        
				        try {
				        arAppID[i] = Integer.parseInt(eElement.getAttribute("id"));
				        }
				        catch (NumberFormatException npe) {
				        	arAppID[i] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
				        }
				        
				        arTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
				        // обрабатываем перевод строки
				        arTitle[i] = arTitle[i].replace("\\n", System.getProperty("line.separator"));
				        
				        arSteps[i] = Integer.parseInt(eElement.getElementsByTagName("lessons").item(0).getTextContent());
				        // A lock value of 1 marks an app that asks to be unlocked while
				        // AppSettings.isLocked is true.
				        arLock[i] = Integer.parseInt(eElement.getElementsByTagName("lock").item(0).getTextContent());
				        
				        
				        // дополнительный массив с ручным порядком
				        if (dataFix != null) {
				        	// -1 is the "not found" default. Example: an override 12→4 gives app
				        	// 12 order 4 whatever its XML order is, while an app with no override
				        	// keeps its own order element. An override value of -1 is treated as
				        	// not found.
				        	int res = dataFix.get(arAppID[i], -1);
				        	if (res!= -1) {
				        		// нашли
				        		arOrder[i] = res;
				        	} else {
				        		arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
				        	}
				        } else {
				        	arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
				        }				        
				        
				        // The category id is used both to find the group and to flag the matching
				        // category entries.
				        arCategory[i] = Integer.parseInt(eElement.getElementsByTagName("category").item(0).getTextContent());
				        
				        // если приложение первое в списке категории, то для закладки ставим order = 0
				        if (arOrder[i]==0) {
				        	// ищем категорию в массиве
				        	for (int icat=0; icat<cntCatList; icat++) {
				        		// Example: a category with order 3 that holds an app with order 0
				        		// gets order 0, so the ascending sort moves it to the front and
				        		// expandGroup(0) opens it.
				        		if (arCatID[icat] == arCategory[i]) {
				        			arCatOrder[icat] = 0;
				        		}				        		
				        	}
				        }
				        
				        isLoading[i] = false;
				        arProgress[i] = 0;
				        
				        
				        arStatusImg[i] = "";
				        
				        try {
				        // getAttribute yields an empty string when the attribute is absent, so
				        // neither branch matches and the status stays "".
				        String check_mark = eElement.getAttribute("status").toString();
				        if(check_mark.equals("new")) {
				        	arStatusImg[i] = "ico_list_new";				        	
				        	// ищем категорию в массиве
				        	for (int icat=0; icat<cntCatList; icat++) {
				        		if (arCatID[icat] == arCategory[i]) {
				        			arCatStatusImg[icat] = "ico_list_new";
				        		}				        		
				        	}
				        }
				        
				        // An "upd" app gets its own status string, and its category gets the same
				        // mark as for "new".
				        if(check_mark.equals("upd")) {
				        	arStatusImg[i] = "ico_list_upd";				        	
				        	// ищем категорию в массиве
				        	for (int icat=0; icat<cntCatList; icat++) {
				        		if (arCatID[icat] == arCategory[i]) {
				        			arCatStatusImg[icat] = "ico_list_new";
				        		}				        		
				        	}
				        }
				        } 
				        catch (NullPointerException e) {
				        	
				        }
		              }
		    }
		    
		    // получаем размеры экрана
			display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			
			lstMain = (ExpandableListView) findViewById(R.id.list);
			
			lstMain.setBackgroundDrawable(resources.getDrawable("bg"));			
			lstMain.setDivider(resources.getDrawable("separator"));
			lstMain.setChildDivider(resources.getDrawable("separator"));
			// Padding scales with the screen. Example: 1080x1920 gives left 49, top 53, right 54,
			// bottom 53.
			lstMain.setPadding(width / 22, height / 36, width / 20, height / 36);			
			
			// создание иконок приложений
		    arImg = new String[cntList];
		    arLoaded = new String[cntList];
		    
		    // проверяем каждый
		    for (int i = 0; i < cntList; i++) {
		    	
		    	// An app not yet loaded gets the "ico_not_loaded" status icon name; a loaded one
		    	// gets an empty string.
		    	if (mtools.isLoaded(arAppID[i])==false) {
		    		arLoaded[i] = "ico_not_loaded";
		    	}
		    	else {
		    		arLoaded[i] = "";	    		
		    	}
		    	
		    	// Example: id 3 gives locPath/assets/app03/icon_<serie>.png; checkAppIntegrity
		    	// later tests this file.
		    	arImg[i] = locPath + "/assets/" +
		    			String.format("app%02d/icon_" + getString(R.string.serie) + ".png", arAppID[i]);
		    }
		    
		    // One map per category holds the title, order, id, image and status keys that the
		    // adapter reads for group rows.
		    ArrayList<Map<String, Object>> catData = new ArrayList<>(cntCatList);
		    Map<String, Object> m;
		    
		    // Массив для свернутых групп с родительской
		    // информацией
		    for (int i = 0; i < cntCatList; i++) {
		      // заполняем данные по категориям		    	
		      m = new HashMap<>();
		      m.put(AppSettings.ATTRIBUTE_NAME_TEXT, arCatTitle[i]);
		      m.put(AppSettings.ATTRIBUTE_NAME_ORDER, arCatOrder[i]);
		      m.put(AppSettings.ATTRIBUTE_NAME_ID, arCatID[i]);
		      m.put(AppSettings.ATTRIBUTE_NAME_IMAGE, arCatImage[i]);
		      // какую иконку ставить - загрузка, новинка и т.д.
		      m.put(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS, arCatStatusImg[i]);
		      catData.add(m);		      
		    }		    
		    
		    // отсортировать группы
		    Collections.sort(catData, new Comparator<Map<String, Object>>(){
		        // Ascending by order, parsed back from toString. Example: orders 2 and 5 give -3,
		        // so 2 comes first.
		        public int compare(Map<String, Object> lhs,Map<String, Object> rhs){
		            return Integer.parseInt(lhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString())-
		                    Integer.parseInt(rhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString());
		        }
		    });
		    
		    // собираем список только ID для создания массива дочерних
		    ArrayList<Integer> catIDOrder = new ArrayList<>();
		    // catIDOrder.get(k) is the category id at sorted group k, so group indexes in data
		    // line up with catData.
		    for (int i = 0; i < cntCatList; i++) {
			      catIDOrder.add(Integer.parseInt((catData.get(i).get(AppSettings.ATTRIBUTE_NAME_ID).toString())));
			    }
		    
		    // пустая группа в конце списка
		    m = new HashMap<>();
		    // Added after sorting, so this blank group always stays last.
		    m.put(AppSettings.ATTRIBUTE_NAME_TEXT, "");
		    m.put(AppSettings.ATTRIBUTE_NAME_ORDER, "");
		    m.put(AppSettings.ATTRIBUTE_NAME_ID, "");
		    m.put(AppSettings.ATTRIBUTE_NAME_IMAGE, "");
		    m.put(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS, "");
		    catData.add(m);
		    
		    // Массив для дочерних элементов - приложения
		    ArrayList<ArrayList<Map<String, Object>>> data = new ArrayList<>(cntList);
		    // создаем один дополнительный массив, заполняем его массивами, затем этот массив
		    // заполняем данными
		    for (int i = 0; i <= cntCatList; i++) {
		    	// One child list per group, in sorted group order; the blank group's stays empty.
		    	data.add(new ArrayList<Map<String, Object>>());
		    }
		    

		    
			// Заполняем Adapter данными
			for (int i = 0; i < cntList; i++) {
				// проверка целостности данных: есть ли файл иконки
				if (checkAppIntegrity(i)) {
					// The child map repeats the app's array values under the AppSettings keys; the
					// tap listener later reads id, lock and loading back from it.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(AppSettings.ATTRIBUTE_NAME_TEXT, arTitle[i]);
					// Example: 12 steps gives "12 " followed by the "lessons" string.
					map.put(AppSettings.ATTRIBUTE_NAME_TEXT2,
							new StringBuilder().append(arSteps[i]).append(" ")
									.append(resources.getString("lessons"))
									.toString());
					map.put(AppSettings.ATTRIBUTE_NAME_IMAGE, arImg[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_LOCK, arLock[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_ID, arAppID[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_ORDER, arOrder[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS, arStatusImg[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_LOADED, arLoaded[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_LOADING, isLoading[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_PROGRESS, arProgress[i]);
					map.put(AppSettings.ATTRIBUTE_NAME_CATEGORY, arCategory[i]);
											
					// добавить в ту категорию, которая подходит
					int group_num;
					// An app whose category id is not in categorylist.xml goes to group 0, the
					// first category after sorting.
					if (catIDOrder.contains(arCategory[i]) == true) {
						group_num = catIDOrder.indexOf(arCategory[i]);
						data.get(group_num).add(map);
					} else {
						// нет такой категории - добавляем в первую группу
						data.get(0).add(map);
					}
				} else { 
					// Apps without an icon file are left out of the list and only logged by index.
					Log.v(LOG_TAG, "Integrity check failed: " + i); 
					}
			}			

			// сортировка в каждой группе
			for (int i = 0; i < cntCatList; i++) {
				// Each group is sorted by the app order, which already includes the overrides from
				// maindatalist_fix.xml.
				Collections.sort(data.get(i), new Comparator<Map<String, Object>>(){
			        public int compare(Map<String, Object> lhs,Map<String, Object> rhs){
			            return Integer.parseInt(lhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString())-
			                    
			            		Integer.parseInt(rhs.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString());			            
			        }
			    });
			}

			// в конструкторе Adapter перебираем массив, передавая в его конструктор их нужную часть 
			ExpandableCategoryAdapter sAdapter = new ExpandableCategoryAdapter(this, data, catData);
			
			//Выводим список
			lstMain.setAdapter(sAdapter);
			
			// слушатель выбора приложения
			lstMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
					// Routes a tap on an app row: optional unlock prompt, then download, a wait or
					// offline notice, or opening the lessons.
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						MainListActivity.nViewLessons++;
						
						// запускаем LessonListActivity, передаем ID приложения

						int AppID = Integer.parseInt(data
								.get(groupPosition).get(childPosition)
								.get(AppSettings.ATTRIBUTE_NAME_ID).toString());
						
						// проверка заблокированного приложения
						int LockID = Integer.parseInt(data
								.get(groupPosition).get(childPosition)
								.get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
						// The prompt appears only for a rate-locked app while the global lock is on.
						if ((LockID == AppSettings.LOCK_RATE) && (AppSettings.isLocked == true)) {
							final String dlg_title = resources.getString("dlg_unlock_title");
							final String dlg_msg = resources.getString("dlg_unlock_msg");
							
							// On yes the lock is cleared and saved, the rate page opens, and the
							// rows redraw. The flow then goes on to the load check whatever the
							// answer was.
							if (mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg)) {
								if (AppSettings.isLocked) {
			                    	AppSettings.isLocked = false;
			                    	// сохраняем настройки
			                    	AppSettings.SaveSettings();			                    	
			                    }
								mtools.openRateApp();
								lstMain.invalidateViews();
								}
						}
						
						// флаг загрузки текущего приложения
						boolean isLoad = Boolean.parseBoolean(data
								.get(groupPosition).get(childPosition)
								.get(AppSettings.ATTRIBUTE_NAME_LOADING).toString());
						
						// Cases: not loaded, online and idle starts a loader; not loaded and
						// loading shows a wait toast; not loaded and offline shows a network
						// toast; loaded opens the lessons.
						Intent intent; 
						boolean bShowLesson = false;
						
						if (mtools.isLoaded(AppID) == false) {								
							if (mtools.isOnline()) {																	
								if (!isLoad) {
										LessonLoader loader = new LessonLoader(v.getContext(), AppID, data, lstMain, groupPosition,
												childPosition);
										// The loader gets the shared data list and the tapped
										// row's group and child positions; it is recorded before
										// execution so cancelLoads can reach it.
										loaders.add(loader);
										// The loader is given AppSettings.UpdateURL as its only
										// argument, the same URL the update check uses.
										loader.execute(AppSettings.UpdateURL);										
										Toast toast = Toast.makeText(v.getContext(),
												resources.getString("load_start_toast"),
												Toast.LENGTH_SHORT);
										toast.show();
								} else {																	
										Toast toast = Toast.makeText(v.getContext(),
												resources.getString("load_wait_toast"),
												Toast.LENGTH_SHORT);
										toast.show();									
								}								
							} else {								
								Toast toast = Toast.makeText(v.getContext(),
										resources.getString("check_network"),
										Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							bShowLesson = true;
						}		
											
						if (bShowLesson) {
						// LessonListActivity receives the app id under the "appid" extra.
						intent = new Intent(MainListActivity.this, LessonListActivity.class);
						// копируем ID приложения
						intent.putExtra("appid", AppID);
																						
						startActivity(intent);
						}
						
						// Returning false means the tap is not reported as handled to the
						// ExpandableListView.
						return false;
					}
				});
				
				// раскроем
					lstMain.expandGroup(0);		
			
			
	}
	/**
	* Проверяет наличие файла иконки приложения
	* 
	* @param position - индекс приложения в списке
	* @return true - файл есть, false - файл отсутствует
	* 
*/
	private boolean checkAppIntegrity(int position) {
			// Only a regular file counts; a missing path or a directory gives false and keeps the
			// app out of the list, so arImg must already be filled.
			boolean retval = false;

			File outterFile = new File(arImg[position]);
			if (outterFile.isFile()) {
				retval = true;
			}

			return retval;
		}

	/**
	 * The rate item is added only when the market URI is non-empty; it is then the only item added
	 * here, so getItem(0) is that item.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		if (mtools.getMarketURI().length() > 0) {		
		menu.add(resources.getString("menu_rate_app"));
		menu.getItem(0).setIcon(resources.getDrawable("ico_menu_rate"));
		}
        
		return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The title is a CharSequence and is cast to String, so the item is identified by its
		// text, not by an id.
		String itemId = (String) item.getTitle();

		// Matching compares against the same resource string used in onCreateOptionsMenu.
		if (itemId.equals(resources.getString("menu_rate_app")))
		{
			// открываем страницу оценки приложения
			
			if (AppSettings.isLocked) {
            	AppSettings.isLocked = false;
            	// сохраняем настройки
            	AppSettings.SaveSettings();
            }
			mtools.openRateApp();	
		}		
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cancels every recorded loader with interruption allowed, then empties the list;
	 * unloadActivity calls it before finish.
	 */
	public void cancelLoads() {
		for (LessonLoader loader : loaders) {
            loader.cancel(true);
		}
	    loaders.clear();
	}
	
}
