/*
 * Keeps app-wide state and constants in static fields: file names, map keys for list rows, lock
 * kinds, and a few values persisted across launches. mContext must be assigned before LoadSettings
 * or SaveSettings is called, since both open the private preferences file through it. LoadSettings
 * copies the stored launch counter, lock flag and update URL into the static fields, and
 * SaveSettings writes the same three back, so the two methods must change together.
 */
package biz.welretia.rzrrm;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    
    /**
     * Static reference to a Context and the only route to the preferences file, so if it is null
     * both methods below throw.
     */
    public static Context mContext;

    public static boolean isLocked = true;
	/**
	 * Read from and written to preferences; it stays 0 until LoadSettings runs or other code sets
	 * it.
	 */
	public static long LaunchCounter = 0;	
	public static final long MaxLaunchCounter = 3;
	
	public static String UpdateURL = "http://updates.example/draw";
	
    public static final String namePxLesson = "lesson";
    public static final String namePxStep = "step_";
	public static final String namePxApp = "app";
    public static final String appNEW = "new";
    public static final String appUPD = "upd";
    public static final String appHIDE = "hide";
    public static final String appSAME = "";
	
    public static final String imgExt = ".png";
    public static final String imgExt2 = ".jpg";
    public static final String nameNoMedia = ".nomedia";
	
    public static final String imgLoadedFile = "icon_loaded.png";
    public static final String imgBackgorundFile = "bg.png";
    public static final String imgIconLockFile = "icon_lock.png";
    public static final String imgIconFile = "icon_";
    public static final String zipAssets = "assets.zip";
	

    public static final String xmlDataFile = "maindatalist.xml";
    public static final String xmlDataFile2 = "maindata2.xml";
    public static final String xmlDataFixFile = "maindatalist_fix.xml";
    public static final String xmlListFile = "listdata.xml";
    public static final String xmlCategoriesFile = "categorylist.xml";
	
    /**
     * Keys into the row maps that ExpandableCategoryAdapter reads; each key it reads must map to a
     * non-null value, since the adapter calls toString on each one.
     */
    public static String ATTRIBUTE_NAME_TEXT = "text";
    public static String ATTRIBUTE_NAME_TEXT2 = "text2";
    public static String ATTRIBUTE_NAME_IMAGE = "image";
    public static String ATTRIBUTE_NAME_IMAGE_LOCK = "image2";
    public static String ATTRIBUTE_NAME_LOCK = "lock";
    public static String ATTRIBUTE_NAME_ORDER = "order";
    public static String ATTRIBUTE_NAME_ID = "id";
	public static String ATTRIBUTE_NAME_IMAGE_STATUS = "status";
	public static String ATTRIBUTE_NAME_LOADED = "loaded";
	public static String ATTRIBUTE_NAME_LOADING = "loading";
	public static String ATTRIBUTE_NAME_PROGRESS = "progress";
	public static String ATTRIBUTE_NAME_CATEGORY = "category";
	
	public static final int LOCK_NO = 0x0000;
	public static final int LOCK_RATE = 0x0001;
	public static final int LOCK_BUY = 0x0002;
	public static final int LOCK_POLL = 0x0003;
	
	public static final int alfaOn = 100;
	public static final int alfaOff = 255;


  
    private static SharedPreferences settings;
    private static final String PREFS_NAME = "H2D_PREFS";
    
	
	public static void LoadSettings() {
		
		// Every field read here has a matching key in SaveSettings.
		settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		LaunchCounter = settings.getLong("LaunchCounter", 0);
		isLocked = settings.getBoolean("ItemsLock", true);
		
		// The current field value is the default, so on a first run with no stored key the URL
		// from the declaration is kept.
		UpdateURL = settings.getString("UpdateURL", UpdateURL);
		
	}


	public static void SaveSettings() {
		
		settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putLong("LaunchCounter", LaunchCounter);
		editor.putBoolean("ItemsLock", isLocked);

		editor.putString("UpdateURL", UpdateURL);
		
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is ignored here.
		editor.commit();
	}
}
