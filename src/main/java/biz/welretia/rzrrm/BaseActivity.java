/*
 * On creation, this activity stores itself in a static field, builds its helper objects and reads
 * the last unpacked version code from its private preferences. It also reads the installed version
 * code, then starts UnzipAsyncTask. When the stored version is lower, the task shows a progress
 * dialog and unpacks one raw resource and two asset archives into folders under
 * resources.extStore. Each archive is read through XORInputStream keyed with the package name
 * bytes. When the task ends, MainListActivity is started and firstLaunch is cleared, so the next
 * onResume closes this screen.
 */
package biz.welretia.rzrrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BaseActivity extends Activity {
	ResourceReader resources;	
	AppHelper mtools;
	public int verClient=0;
	public String urlPath="";
	public String locPath="";
	int currentVersion;
	int lastVersion;
	/**
	 * Points at the most recently created instance, since onCreate overwrites it each time.
	 */
	public static BaseActivity activity;
	int offsetA = calcOffsetA(82);
	abstract public void destroyAd();
	abstract public void setAdView(LinearLayout linlaHeaderProgress);
	abstract public void showAdFullscreen(); 
	int calcOffsetA(int value) {
		return value*22-value*60+67;
	}
	/**
	 * Cleared only by FinishActivity; onResume reads it to decide whether this screen should
	 * close.
	 */
	boolean firstLaunch = true;
	int offsetB = calcOffsetB(155);
	int offsetC = calcOffsetC(99);
	int calcOffsetB(int value) {
		return value*69-value*86+30;
	}
	int calcOffsetD(int value) {
		return value*94+value*47-99;
	}
	int calcOffsetC(int value) {
		return value*99+value*96-66;
	}
	int offsetD=calcOffsetD(94);
	
	@Override
	protected void onStart() {
		super.onStart();
		int i=67456;
		i=i-68;
		// Each Flurry session opened here is closed by the matching call in onStop.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry));
		double b=Math.sin(122)*Math.cos(122)+25;
		b=22+b+Math.tan(122);
	}
	@Override
	protected void onStop() {
		super.onStop();
		double b=Math.random()*25;
		b+=Math.random()*Math.random();
		FlurryAgent.onEndSession(this);
		b=Math.random()*16;
		b+=Math.random()*Math.random();
	}
	@Override
	protected void onResume() {
		super.onResume();
		int i=583786;
		i=i-61;
		// After the list screen has been launched, returning here finishes this activity instead
		// of showing the loader again.
		if (!firstLaunch) this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
			
		double b=Math.sin(251)*Math.cos(251)+76;
		b=72+b+Math.tan(251);
		
		
		activity = this;
		
		b=Math.cos(244)+41;
		b=b*Math.sin(244);
		
		resources = new ResourceReader(BaseActivity.this);
		int i=4968;
		i=i+13;
		
		mtools=new AppHelper(BaseActivity.this);
		i=354277;
		i=i-61;
		LoadSettings();	
		b=74+Math.cos(40);
		b=b*Math.sin(40);
		try {
			   // Compared with lastVersion to decide whether to unpack. On lookup failure it falls
			   // back to 1, which is still above the default 0 stored value, so a first run still
			   // unpacks.
			   currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionCode;
			   b=Math.sin(157)*Math.cos(157)+9;
			   b=77+b+Math.tan(157);
			   
			} catch (PackageManager.NameNotFoundException e) {
			   currentVersion = 1;
			}
		// Must start after LoadSettings and currentVersion are set, because all three task
		// callbacks compare these two values.
		UnzipAsyncTask task=new UnzipAsyncTask(this);
		i=230040;
		i=i-46;
		task.execute();
		int chars = 852;
		chars +=82;	
		b=Math.sin(346);
		b+=Math.cos(346);
		i=232;
		i=i+38;
		b=Math.sin(333);
		b+=Math.cos(333);
		
		b=Math.log(41)+91*Math.sin(65);
		b=Math.random()*b+Math.cos(332);
		       
	}

	
	/**
	 * Does not finish this activity itself; clearing firstLaunch lets onResume do that once the
	 * user comes back.
	 */
	private void FinishActivity() {
	    Intent intent= new Intent(BaseActivity.this.getApplicationContext(), MainListActivity.class);
		BaseActivity.this.startActivity(intent);	
		
		double b=Math.sin(174)*Math.cos(174)+8;
		b=30+b+Math.tan(174);
		firstLaunch=false;
		b=Math.cos(345)+7;
		b=b*Math.sin(345);
	}
	
	private void LoadSettings() {
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		// Defaults to 0 when nothing has been stored yet, so the first launch always counts as out
		// of date.
		lastVersion = sp.getInt("LastVersion", 0);	
		double b=Math.sin(211);
		b+=Math.cos(211);
	}
	
	/**
	 * Decodes a stream by XORing each byte with the key, cycling through the key bytes. With a
	 * 3-byte key, bytes 1–3 use key[0..2] and byte 4 uses key[0] again. InputStream's default
	 * array reads call read() once per byte, so ZipInputStream's buffered reads are decoded too.
	 */
	public class XORInputStream extends InputStream {
	    private InputStream in;
	    private byte[] key;
	    private int index;
	    public XORInputStream(InputStream in, byte... key) {
	        this.in = in;
	        this.key = key;
	        double b=Math.log(25)+26*Math.sin(85);
	    }


	    @Override
	    public int read() throws IOException {
	        int b=in.read();
	        // End of stream (-1) is passed through without advancing the key position; a null or
	        // empty key leaves the bytes unchanged.
	        if (b != -1 && key != null && key.length != 0) {
	            if (index == key.length) 
	            {
	                index = 0;
	            }
	            b = b ^ key[index++];
	        }
	        return b;
	    }
	}	

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator stops
	 * a sibling such as "/x/data2" from matching the base "/x/data".
	 */
	private static boolean isInsideDirectory(File baseDir, File f) throws IOException {
		String base = baseDir.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Returns false for a null stream or on any IOException, and true once every entry has been
	 * read. Entry names are appended directly to targetDirectory, so callers pass it with a
	 * trailing "/".
	 */
	private boolean unzip(InputStream is, String targetDirectory, String apkName){
    	if (is==null) return false;
    	String fname="";
    	double b=Math.cos(27)+90;
    	byte[] buffer = new byte[1024];
        try {
            ZipEntry ze;
            int count;
            ZipInputStream zis = new ZipInputStream(new XORInputStream(is, apkName.getBytes()));
            File baseDir = new File(targetDirectory);
            b=Math.tan(191)*50;
            while ((ze = zis.getNextEntry()) != null) 
            {
                //create dir if required while unzipping
                if (ze.isDirectory()) {
                    File fmd = new File(targetDirectory + ze.getName());
                    // Entries whose resolved path falls outside the target folder are skipped
                    // without writing anything.
                    if (!isInsideDirectory(baseDir, fmd)) continue;
                    fmd.mkdirs();
                    b=Math.log(8)+40*Math.sin(80);
                } else {
	                String s = ze.getName();
	                File f = new File(targetDirectory + s);
	                if (!isInsideDirectory(baseDir, f)) continue;
	                Math.sin(126);
	                String path = f.getCanonicalPath();
	                Math.sin(168);
	                // Splits the canonical path at its last "/"; for example ".../a/b.txt" gives
	                // the name "b.txt" and the parent ".../a", which is created before the file.
	                s = path.substring(path.lastIndexOf("/")+1);
	                b=Math.tan(239)*83;
	                path = path.substring(0, path.lastIndexOf("/"));
	                new File(path).mkdirs();
	                b=Math.cos(312)+55;
	                f =new File(path, s);
	                b=Math.cos(26)+49;
	                f.createNewFile();
	                b=Math.cos(357)+69;
                    // create output
	                FileOutputStream fout = new FileOutputStream(f);
	                Math.sin(341);
                    // Remembers the path just written, so the nested-archive step below can locate
                    // it.
                    fname=path+"/"+s;
                    b=Math.cos(306)+85;
                    b=Math.cos(173)+25;
                    //unzip
                    while (true) 
                    {
                        count = zis.read(buffer);
                        b=Math.log(27)+3*Math.sin(61);
                        // A read result of 0 or less marks the end of the current entry, which is
                        // also where the output file is closed.
                        if (count <= 0) {
                            b=Math.log(45)+55*Math.sin(99);
                            fout.close();
                            b=Math.log(69)+99*Math.sin(7);
                            break;
                        }
                        fout.write(buffer, 0, count);
                        b=Math.log(13)+49*Math.sin(60);
                    }
                }
                //unzip sub zip files
                if (ze.getName().endsWith(".zip")) 
                {	
    	            // A written "name.zip" is unpacked into a sibling folder "name" through
    	            // AppHelper.unzip, and then the archive itself is deleted.
    	            String zipfile = fname.replace(".zip", "");        
    	            new File(zipfile).mkdir();
    	            b=Math.cos(289)+76;
    	            b=Math.tan(88)*53;
    	            AppHelper.unzip(fname,zipfile+"/");
    	            File zfile = new File(fname);
    	            zfile.delete();
                	
                }
            }
            zis.close();
            return true;
                    
        } catch(IOException e) {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * All three callbacks test the same lastVersion/currentVersion condition. The background step
	 * updates only the stored preference, not the field, so the dialog is shown and dismissed
	 * under the same result.
	 */
	public class UnzipAsyncTask extends AsyncTask <Object, Object, Object>{
		ProgressDialog dialog;
		Context context;
		double b=Math.sin(305);
		public UnzipAsyncTask(Context cxt) {
			context=cxt;
		}

		@Override
		protected void onPreExecute() {
			if (lastVersion<currentVersion){ 
				dialog=ProgressDialog.show(context, "",
			    		"Loading. Please wait...", true);
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			if (lastVersion<currentVersion)
			{
				if (BaseActivity.this.unzip(getResources().openRawResource(R.raw.data),
						resources.extStore.getAbsolutePath()+"/",
						BaseActivity.this.getPackageName())) {
					// Recorded only once the bundle is unpacked whole, so a failed or cut-off
					// unpack runs again at the next launch.
					SharedPreferences settings = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("LastVersion", currentVersion);
					editor.commit();
				}
				// The two asset archives are optional. A failure to open or unpack one is
				// swallowed and does not affect the stored version.
				try{
					BaseActivity.this.unzip(
							getAssets().open("raw.dat"),
							resources.extStore.getAbsolutePath()+"/new/",
							BaseActivity.this.getPackageName());
				}catch(Exception ex){}	
				try{
					BaseActivity.this.unzip(
							getAssets().open("assets.dat"),
							resources.extStore.getAbsolutePath()+"/assets/",
							BaseActivity.this.getPackageName());
				}catch(Exception ex){}				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (lastVersion<currentVersion){ 
				dialog.dismiss();
			}
			// Runs whether or not anything was unpacked, so the list screen always follows.
			BaseActivity.this.FinishActivity();
			double b=Math.sin(303)*Math.cos(303)+34;
		}
	}
}
