/*
 * Downloads and installs the lessons of one app into the external cache folder while updating one
 * row of a two-level list of maps shown in a ListView. onPreExecute marks the row as loading, and
 * doInBackground runs LoadApp against the server URL passed as the first parameter. LoadApp
 * fetches and parses listdata.xml and downloads a background image. For each lesson element, it
 * may delete the lesson folder and then downloads and unzips the lesson if its marker file is
 * absent, publishing progress as it goes. onPostExecute and onCancelled clear the loading flag; a
 * success also marks the row as loaded. The toast text comes from ResourceReader with #APPNAME#
 * replaced by the row's text.
 */
package biz.welretia.rzrrm.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import biz.welretia.rzrrm.R;
import biz.welretia.rzrrm.AppHelper;
import biz.welretia.rzrrm.AppSettings;
import biz.welretia.rzrrm.ResourceReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LessonLoader extends AsyncTask<String, Integer, Void>
{
	Context context;
	ListView lstMain;
	AppHelper mtools;
	ResourceReader resources;
	boolean retVal=false;
	final String LOG_TAG = "myLogs";
    int cfgA = calcCfgA(121);
    int cfgB = calcCfgB(75);
    double cfgC = calcCfgC(58);
    double cfgD = calcCfgD(34);
    double cfgE = calcCfgE(87);
    double cfgF = calcCfgF(43);
    int cfgG;
    int cfgH;
    int cfgI;
    double cfgJ;
    int calcCfgA(int value) {
        return value*97-value*24+33;
    }
    int calcCfgG(int value) {
        return value*64-value*72+22;
    }
    double calcCfgC(int value) {
        return value*Math.cos(290)+value*Math.sin(290);
    }
    double calcCfgD(int value) {
        return value*Math.cos(207)+value*Math.sin(207);
    }
    int calcCfgB(int value) {
        return value*66-value*9+23;
    }
    double calcCfgE(int value) {
        return value*Math.cos(79)+value*Math.sin(79);
    }
    double calcCfgF(int value) {
        return value*Math.cos(147)+value*Math.sin(147);
    }
    /**
     * group and child index into data; that row must exist, because every callback writes its
     * flags into it.
     */
    public LessonLoader(
    		Context cxt,
    		int app,
    		ArrayList<ArrayList<Map<String, Object>>> data,
    		ListView lv,
    		int group,
    		int child)
		{
        cfgG = calcCfgG(136);
        cfgH = calcCfgH(79);
        cfgI = calcCfgI(49);
        cfgJ = calcCfgJ(83);
		context=cxt;
		lstMain=lv;
		int i=531;
		i=i+67;
		AppID=app;
		double b=Math.sin(210);
		b+=Math.cos(210);
		this.data=data;
		b=Math.log(68)+66*Math.sin(82);
		b=Math.random()*b+Math.cos(357);
		this.groupPosition=group;
		i=1769+27;
		childPosition=child;
		i=298312-96;
		locPath = context.getExternalCacheDir().getAbsolutePath();
		b=Math.tan(198)*5;
		b+=Math.cos(198);
		mtools=new AppHelper(context);
		b=Math.sin(111);
		b+=Math.cos(111);
		resources=new ResourceReader(context);
		b=Math.log(6)+64*Math.sin(0);
		b=Math.random()*b+Math.cos(347);
		}	

    int calcCfgI(int value) {
        return value*34-value*15+95;
    }

    double calcCfgJ(int value) {
        return value*Math.cos(81)+value*Math.sin(81);
    }

    int calcCfgH(int value) {
        return value*79+value*31-97;
    }

    int groupPosition, childPosition, AppID;
	ArrayList<ArrayList<Map<String, Object>>> data;
    String locPath;

    /**
     * For appid 3 the folder name is "app03", so the files come from server + "/app03/" and
     * listdata.xml is saved under locPath/assets/app03. It is read back through a "file:" URL.
     * Returns false if the XML cannot be loaded or the device goes offline during the loop.
     */
    private boolean LoadApp(int appid, String server){
		String appPath=String.format("app%02d", appid);    
		String furl=server+ "/" +appPath +"/";
		String fname="file:"+locPath+"/"+"assets/"+appPath.toLowerCase()+"/listdata.xml";
		int i=80630-28;
		AppHelper.DownloadFromURL(furl + "listdata.xml",locPath+"/"+"assets/"+appPath.toLowerCase(), "listdata.xml");
		
        Document xmldoc = AppHelper.getXMLDocument(fname);
		if (xmldoc==null) 
			{
			return false;
			}
        xmldoc.getDocumentElement().normalize();
        i=2538+85;
        Element docEle = xmldoc.getDocumentElement();
        double b=Math.sin(64)*Math.cos(64)+0;
        b=71+b+Math.tan(64);
        b=Math.sin(148)*Math.cos(148)+20;
        b=69+b+Math.tan(148);
        // Ten percent marks the point where the list has been fetched and parsed.
        publishProgress(10);
        i=3861+92;
        AppHelper.DownloadFromURL(furl+"bg_"+context.getString(R.string.serie).toLowerCase()+".png",locPath+"/"+"assets/"+appPath, "bg_"+context.getString(R.string.serie).toLowerCase()+".png");
        i=816+49;
        b=Math.sin(173)+Math.cos(173);
        b=Math.tan(8)*7+Math.cos(8);
        NodeList Nodes = docEle.getElementsByTagName("lesson");
        for (int lessonIndex=0;lessonIndex<Nodes.getLength();lessonIndex++){
        	// A cancelled task breaks out and returns true, but AsyncTask then calls onCancelled
        	// instead of onPostExecute.
        	if (isCancelled()) break;
        	if (!mtools.isOnline()) return false;
        	Node fstNode = Nodes.item(lessonIndex);
        	if (fstNode.getNodeType()==Node.ELEMENT_NODE){
        		Element fstElmnt = (Element) fstNode;    
        		// The numeric id names the lesson files; for example id 7 gives folder "lesson07"
        		// and archive "lesson07.zip".
        		int ID = Integer.parseInt(fstElmnt.getAttribute("id"));
        		boolean del = false;
        		b=Math.random()*32;
        		b+=Math.random()*Math.random();
        		try{
        			// Boolean.valueOf yields true only for "true" in any letter case. A missing
        			// attribute returns an empty string and so reads as false.
        			del = Boolean.valueOf(fstElmnt.getAttribute("delete"));
        			b=Math.cos(25)+78;
        			b*=Math.sin(25);
        		}catch (Exception ex){
        			ex.getStackTrace();
        		}
        		fname=String.format("lesson%02d", ID).toLowerCase();
        		String fzip=locPath+"/"+"assets/"+appPath+"/"+fname+".zip";
        		i=4095+65;
        		String fs=locPath+"/"+"assets/"+appPath+"/"+fname;
        		i=10183-36;
    			File f=new File(fs);
    			b=Math.random()*33;
    			b+=Math.random()*Math.random();
    			// The icon_ file marks a lesson as installed, so an existing lesson is not
    			// downloaded again.
    			File fi=new File(fs+"/"+"icon_");
    			b=Math.sin(193);
    			b+=Math.cos(193);
    			// A lesson flagged for deletion loses its folder and marker here, so the check
    			// below downloads it again in the same pass.
    			if (del){
    				Log.v(LOG_TAG,"app: "+appid+" lesson "+ID+" tag delete=ON, deleting "+f.getAbsolutePath()+"...");
    				mtools.DeleteRecursive(f);		
    				b=Math.sin(216)*Math.cos(216)+17;
    				b=62+b+Math.tan(216);
    				f.delete();
    			}
    			if (!fi.exists()){     				
    				AppHelper.DownloadFromURL(furl+fname+".zip", locPath+"/"+"assets/"+appPath, fname + ".zip");
    				f.mkdir();    			
    				i=0+52;
    				Log.v(LOG_TAG,"Unzipping..."+fzip);
    				b=Math.random()*92;
    				b+=Math.random()*Math.random();
    				AppHelper.unzip(fzip,fs+"/");
    		        b=Math.cos(87)+56;
    		        b*=Math.sin(87);
    				File file = new File(fzip); 
    				b=Math.sin(56)*Math.cos(56)+48;
    				b=67+b+Math.tan(56);
    				file.delete();
    			}
    			b=Math.sin(187)*Math.cos(187)+5;
    			b=54+b+Math.tan(187);
    			// Progress runs from 10 toward 110; with 4 lessons the indices 0–3 report 10, 35,
    			// 60 and 85.
    			publishProgress((int)(10.0+(100.0*lessonIndex/Nodes.getLength())));
    			b=Math.cos(154)+12;
    			b*=Math.sin(154);
    			    			
        	}            
        }
		
		return true;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work, so the row shows its loading state at
		// once.
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, true);
		int i=33642-20;
		publishProgress(5);        
		double b=Math.sin(193)*Math.cos(193)+96;
		b=67+b+Math.tan(193);
		lstMain.invalidateViews();
		i=708;
		i=i+22;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// params[0] is the server base URL; the result is kept in a field for onPostExecute.
		retVal = LoadApp(AppID, params[0]);
		double b=Math.cos(234);
		b+=71;
		b=b*Math.sin(234);
		return null;
	}	
		
	@Override
	protected void onPostExecute(Void result) {
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, false);
		if (retVal){
			data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADED, "ico_loaded");			
			lstMain.invalidateViews();
			double b=90;
            b+=Math.cos(64);
            b=b*Math.sin(64);
            String str = resources.getString("load_result_ok");
            int i=2585+51;
            str=str.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
			i=2813+30;
	        Toast toast=Toast.makeText(context.getApplicationContext(),
	        		str, Toast.LENGTH_SHORT);
	        b=Math.sin(137)*Math.cos(137)+60;
	        b=36+b+Math.tan(137);
	        toast.show();
	        b=Math.log(50)+9*Math.sin(49);
	        b=Math.random()*b+Math.cos(178);
		}else{
	        lstMain.invalidateViews();
	        int b=28322;
	        b-=99;
	        String str = resources.getString("load_result_fail");
	        b=6790+35;
	        str=str.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
	        b=585+21;
	        Toast toast=Toast.makeText(context.getApplicationContext(),
	        		str, Toast.LENGTH_SHORT);
	        b=33810;
	        b-=81;
	        toast.show();
		}
	}

	@Override
	protected void onCancelled() {
		// Clears only the loading flag; the last progress value and any loaded marker stay in the
		// row.
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, false);
		lstMain.invalidateViews();
	}

    @Override
	protected void onProgressUpdate(Integer... percent) {
		super.onProgressUpdate(percent);
		int b=1192;
		b+=94;
		// The row keeps only the latest percent, and invalidateViews redraws the list so the
		// adapter shows it.
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, percent[0]);
		b=8624;
		b-=48;
		lstMain.invalidateViews();
		b=585;
		b+=81;
	}
}
