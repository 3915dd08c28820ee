/*
 * Reads string, string-array, color and dimension values and PNG images from resource files laid
 * out under the app's external cache directory, in Android-style res/values and res/drawable
 * folders. The constructor captures the cache directory, locale and a screen-size bucket once.
 * Each getter then builds file paths from those fields, and most of them try a "new/res" tree
 * before "res", and a qualified folder (country or screen size) before the plain one. XML files
 * are parsed again on every call through AppHelper.getXMLDocument and scanned for the element
 * whose name attribute matches the requested name.
 */
package biz.welretia.rzrrm;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceReader
{
	/**
	 * Holds the stream of the file most recently opened by a lookup; each file attempt overwrites
	 * it.
	 */
	private InputStream inputStream;
	public File extStore;
	/**
	 * Public and read on every string lookup, so changing it redirects later lookups to a
	 * different values-<country> folder.
	 */
	public Locale locale;
	private Configuration config;
	private Context c;
	private ScreenType screenType;
	/**
	 * The cache directory, locale and screen bucket are all read here once, so later configuration
	 * changes are not seen by this instance.
	 */
	public ResourceReader(Context context)
	{
		c = context;
		extStore = context.getExternalCacheDir();
		config = context.getResources().getConfiguration();
		locale = config.locale;
		// Masks out the size bits of screenLayout and maps each standard bucket directly; only an
		// undefined size falls through to the height-based estimate.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			screenType = ScreenType.small;
		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			screenType = ScreenType.normal;
		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			screenType = ScreenType.large;
		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			screenType = ScreenType.xlarge;
		else
			screenType = getScreenType(context);
	}
	/**
	 * Constant names are used verbatim as folder suffixes, e.g. values-large, so they must stay
	 * lowercase to match the directory names.
	 */
	enum ScreenType
	{
		small,
		normal,
		large,
		xlarge
	}
	/**
	 * Divides the pixel height by density to get the height in density-independent units, e.g.
	 * 1920 px at density 3.0 gives 640, which is not below 640 and so is large.
	 */
	public ScreenType getScreenType(Context c)
	{
		DisplayMetrics m = c.getResources().getDisplayMetrics();
		float yInches= m.heightPixels/m.density;
		return yInches < 470 ? ScreenType.small : yInches < 640 ? ScreenType.normal : yInches < 960 ? ScreenType.large : yInches >= 960 ? ScreenType.xlarge : ScreenType.normal;
	}
	/**
	 * Searches new/res/values-<country>, then new/res/values, then res/values-<country> or
	 * res/values, then res/values, returning the first match; returns "" when no file holds the
	 * name.
	 */
	public String getString(String name)
	{
		Document doc;
		String result = "";
		try
		{
			// The folder suffix is the country code only, e.g. values-US for en_US, not the
			// language. A missing file throws FileNotFoundException, an IOException, so this stage
			// is skipped.
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-" + locale.getCountry() + "/" + "strings.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
			Element element = doc.getDocumentElement();
			NodeList xmlEntries = element.getElementsByTagName("string");
			for(int i=0;i<xmlEntries.getLength();i++)
			{
				Node node = xmlEntries.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element element1 = (Element)node;
					if(element1.getAttribute("name").equals(name))
					{
						// Turns the two-character sequence backslash-n in the XML text into the
						// platform line separator.
						result = element1.getTextContent().replace("\\n", System.getProperty("line.separator"));
						return result;
					}
				}
			}	
		}
		catch (IOException e)
		{
		}
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/strings.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
			Element element = doc.getDocumentElement();
			NodeList xmlEntries = element.getElementsByTagName("string");
			for(int i=0;i<xmlEntries.getLength();i++)
			{
				Node node = xmlEntries.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element element1 = (Element)node;
					if(element1.getAttribute("name").equals(name))
					{
						result = element1.getTextContent().replace("\\n", System.getProperty("line.separator"));
						return result;
					}
				}
			}	
		}
		catch (IOException e)
		{
		}
		// If the country file is absent, doc falls back to res/values, so the scan below covers
		// whichever of the two was found.
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + locale.getCountry() + "/" + "strings.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
		}
		catch (IOException e)
		{
			try
			{
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
				doc = AppHelper.getXMLDocument(inputStream);
			}
			catch (IOException e2)
			{
				return result;
			}
		}
		Element element = doc.getDocumentElement();
		NodeList xmlEntries = element.getElementsByTagName("string");
		for(int i=0;i<xmlEntries.getLength();i++)
		{
			Node node = xmlEntries.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element1 = (Element)node;
				if(element1.getAttribute("name").equals(name))
				{
					result = element1.getTextContent().replace("\\n", System.getProperty("line.separator"));
					return result;
				}
			}
		}	
		// Reached only when the file above lacked the name, so the unqualified res/values file is
		// searched as the last resort.
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
		}
		catch (IOException e2)
		{
			return result;
		}
		element = doc.getDocumentElement();
		xmlEntries = element.getElementsByTagName("string");
		for(int i=0;i<xmlEntries.getLength();i++)
		{
			Node node = xmlEntries.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element1 = (Element)node;
				if(element1.getAttribute("name").equals(name))
				{
					result = element1.getTextContent().replace("\\n", System.getProperty("line.separator"));
					return result;
				}
			}
		}	
		return result;
	}
	/**
	 * Reads only the res tree, with no new/res stage. Returns null when neither file exists or no
	 * string-array matches.
	 */
	public String[] getStringArray(String name)
	{
		Document doc;
		String[] result = null;
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + locale.getCountry() + "/" + "strings.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
		}
		catch (IOException e)
		{
			try
			{
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
				doc = AppHelper.getXMLDocument(inputStream);
			}
			catch (IOException e2)
			{
				return result;
			}
		}
		Element element = doc.getDocumentElement();
		NodeList xmlEntries = element.getElementsByTagName("string-array");
		// The loop does not stop on a match, so if several string-array elements share the name,
		// the last one wins.
		for(int i=0;i<xmlEntries.getLength();i++)
		{
			Node node = xmlEntries.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element1 = (Element)node;
				if(!element1.getAttribute("name").equals(name))
					continue;
				// Collects every descendant item element; an array with no items yields an empty
				// array rather than null.
				NodeList items = element1.getElementsByTagName("item");
				result = new String[items.getLength()];
				for(int j=0;j<items.getLength();j++)
					result[j] = items.item(j).getTextContent();
			}
		}	
		return result;
	}
	/**
	 * Tries new/res/values/colors.xml, falling back to res/values/colors.xml, then searches
	 * res/values again if the first file lacked the name; 0 means not found.
	 */
	public int getColor(String name)
	{
		Document doc;
		int result = 0;
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/colors.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
		}
		catch (IOException e)
		{
			try
			{
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
				doc = AppHelper.getXMLDocument(inputStream);
			}
			catch (FileNotFoundException e2)
			{
				return result;
			}
		}
		Element element = doc.getDocumentElement();
		NodeList xmlEntries = element.getElementsByTagName("color");
		for(int i=0;i<xmlEntries.getLength();i++)
		{
			Node node = xmlEntries.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element1 = (Element)node;
				if(element1.getAttribute("name").equals(name))
				{
					// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
					// IllegalArgumentException for text it cannot parse, which this method does
					// not catch.
					result = Color.parseColor(element1.getTextContent());
					return result;
				}
			}
		}	
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
		}
		catch (FileNotFoundException e2)
		{
			return result;
		}
		element = doc.getDocumentElement();
		xmlEntries = element.getElementsByTagName("color");
		for(int i=0;i<xmlEntries.getLength();i++)
		{
			Node node = xmlEntries.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element1 = (Element)node;
				if(element1.getAttribute("name").equals(name))
				{
					result = Color.parseColor(element1.getTextContent());
					return result;
				}
			}
		}	
		return result;
	}
	/**
	 * Searches new/res/values-<screen>, new/res/values, then res/values-<screen> or, if that file
	 * is missing, res/values. Unlike getString, a screen file that exists but lacks the name ends
	 * the search with 0.
	 */
	public int getDimens(String name)
	{
		Document doc;
		int result = 0;
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-" + screenType.toString() + "/" + "dimens.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
			Element element = doc.getDocumentElement();
			NodeList xmlEntries = element.getElementsByTagName("dimen");
			for(int i=0;i<xmlEntries.getLength();i++)
			{
				Node node = xmlEntries.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element element1 = (Element)node;
					if(element1.getAttribute("name").equals(name))
					{
						String result1 = element1.getTextContent();
						// Strips the unit suffixes so "16dp" or "14sp" become 16 or 14; a decimal
						// such as "1.5dp" makes Integer.parseInt throw NumberFormatException.
						result1 = result1.replace("dp", "");
						result1 = result1.replace("sp", "");
						return Integer.parseInt(result1);
					}
				}
			}
		}
		catch (IOException e)
		{
		}
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/dimens.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
			Element element = doc.getDocumentElement();
			NodeList xmlEntries = element.getElementsByTagName("dimen");
			for(int i=0;i<xmlEntries.getLength();i++)
			{
				Node node = xmlEntries.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element element1 = (Element)node;
					if(element1.getAttribute("name").equals(name))
					{
						String result1 = element1.getTextContent();
						result1 = result1.replace("dp", "");
						result1 = result1.replace("sp", "");
						return Integer.parseInt(result1);
					}
				}
			}
		}
		catch (IOException e)
		{
		}
		try
		{
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + screenType.toString() + "/" + "dimens.xml"));
			doc = AppHelper.getXMLDocument(inputStream);
		}
		catch (IOException e)
		{
			try
			{
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/dimens.xml"));
				doc = AppHelper.getXMLDocument(inputStream);
			}
			catch (IOException e2)
			{
				return result;
			}
		}
		Element element = doc.getDocumentElement();
		NodeList xmlEntries = element.getElementsByTagName("dimen");
		for(int i=0;i<xmlEntries.getLength();i++)
		{
			Node node = xmlEntries.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element1 = (Element)node;
				if(element1.getAttribute("name").equals(name))
				{
					String result1 = element1.getTextContent();
					result1 = result1.replace("dp", "");
					result1 = result1.replace("sp", "");
					return Integer.parseInt(result1);
				}
			}
		}	
		return result;
	}
	/**
	 * Converts the dp value from getDimens into pixels for the current display, e.g. 16 at density
	 * 2.0 gives 32.0.
	 */
	public int getDimensPx(String name)
	{
		int dp = getDimens(name);
		Resources r = c.getResources();
		float px = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 
			dp, 
			r.getDisplayMetrics()
		);
		// The cast truncates toward zero, so 24.75 px becomes 24.
		return (int) px;
	}
	/**
	 * Prefers new/res/drawable/<name>.png when it exists; BitmapFactory.decodeFile returns null if
	 * the fallback file is missing or cannot be decoded.
	 */
	public Bitmap getBitmap(String name)
	{
		File f = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + name + ".png");
		if (f.exists())
			return BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/new/res/drawable/" + name + ".png");
		else
			return BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/res/drawable/" + name + ".png");
	}
	/**
	 * Uses the same new-then-old path choice as getBitmap, but wraps the file in a BitmapDrawable
	 * scaled with the context's resources.
	 */
	public Drawable getDrawable(String name)
	{
		File f = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + name + ".png");
		if (f.exists())
			return new BitmapDrawable(c.getResources(), extStore.getAbsolutePath() + "/new/res/drawable/" + name + ".png");
		else
			return new BitmapDrawable(c.getResources(), extStore.getAbsolutePath() + "/res/drawable/" + name + ".png");
	}
}
