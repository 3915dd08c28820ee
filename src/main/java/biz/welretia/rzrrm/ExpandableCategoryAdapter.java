/*
 * Feeds an ExpandableListView from two caller-owned lists: catData holds one map per group row,
 * and data holds, at the same index, the list of child-row maps for that group. Group and child
 * rows inflate the same li_main layout and cache their subviews in a ViewHolder stored as the
 * view's tag, so sizing, margins and text styling from ResourceReader run only when a view is
 * first created. Each bind then reads values by the AppSettings attribute keys, loads the icon
 * from a file path or falls back to icon_default, and turns status strings into drawables by name.
 * Both lists must have the same length, because the group count comes from catData while child
 * lookups index data.
 */
package biz.welretia.rzrrm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ExpandableCategoryAdapter extends BaseExpandableListAdapter {

    /**
     * Indexed by group position, then child position; each child map is read by the TEXT, TEXT2,
     * IMAGE, IMAGE_STATUS, LOADED, LOADING and PROGRESS keys.
     */
    private ArrayList<ArrayList<Map<String, Object>>> data;
    /**
     * One map per group; getGroupView reads its IMAGE, IMAGE_STATUS and TEXT keys.
     */
    private ArrayList<Map<String, Object>> catData;
    private Context context;
    private ResourceReader resources;

    /**
     * Stores the caller's lists rather than copies, so changes to them show after
     * notifyDataSetChanged. ResourceReader is built once here and reused for every row.
     */
    public ExpandableCategoryAdapter(Context context, ArrayList<ArrayList<Map<String, Object>>> child, ArrayList<Map<String, Object>> group) {
        data = child;
        catData = group;
        this.context = context;
		resources = new ResourceReader(context);
    }

	
    @Override
    public int getGroupCount() {
        return catData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's child list from data, not the category map from catData.
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).get(childPosition);
    }
	
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
	
	/**
	 * Holds the subviews found on first inflate, so a recycled row is rebound without searching
	 * its view tree again.
	 */
	static class ViewHolder {
		LinearLayout liMainLayout;
		LinearLayout textLayout;
		LinearLayout rateLayout;
		ImageView imageView, imageStatus, imageLoaded;
		ProgressBar progressBar;
		TextView txtTitle;
		TextView txtDescr;
	}
	
    @Override
    public  View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new view is inflated and styled; a recycled view keeps the margins, sizes and
        // visibilities set when it was created, so anything that varies per row must be set after
        // this block.
        if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.li_main, null);
			holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco); 
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle); 
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr); 
			holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
			

			ViewGroup.MarginLayoutParams liParams = (ViewGroup.MarginLayoutParams) holder.liMainLayout.getLayoutParams();	
			// Group rows get layout_margin_left on both sides, while child rows use icosize_status
			// on the left, so the two kinds of row are indented by different amounts whenever
			// those dimensions differ.
			liParams.setMargins(resources.getDimensPx("layout_margin_left"), 0,resources.getDimensPx("layout_margin_left"), 0);			
			ViewGroup.MarginLayoutParams liImgMarg = (ViewGroup.MarginLayoutParams) holder.imageView.getLayoutParams();	
			liImgMarg.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			ViewGroup.MarginLayoutParams liTxtTitleMarg = (ViewGroup.MarginLayoutParams) holder.txtTitle.getLayoutParams();	
			liTxtTitleMarg.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);

			holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
			holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
			holder.imageStatus.setVisibility(View.VISIBLE);
			
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
			holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
			
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTextColor(resources.getColor("liTitle"));
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTextColor(resources.getColor("liDescr"));
			
            // A group row shows no description or progress bar; only the title, icon, status icon
            // and expand arrow are used.
            holder.txtDescr.setVisibility(View.GONE);
			
			holder.progressBar.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		

        // IMAGE holds a file path; a missing value throws on toString, and a path that does not
        // exist shows icon_default. The bitmap is decoded from disk on every bind, not cached.
        File imgFile = new File(catData.get(groupPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.imageView.setImageBitmap(myBitmap);
        }else{
            holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
        }
		
		
		// In group rows imageLoaded serves as the expand arrow: cat_up when the group is open,
		// cat_dn when it is closed.
		if (isExpanded) {
			holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_up"));
		} else {
			holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_dn"));
		}
		
		String tmp_status = catData.get(groupPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
		// An empty status hides the icon; any other value is a drawable name, so a status of "x"
		// loads drawable x through ResourceReader. Both branches set visibility because a recycled
		// view may carry the other state.
		if (tmp_status.equals("")) {
			holder.imageStatus.setVisibility(View.GONE);
		} else {
			holder.imageStatus.setVisibility(View.VISIBLE);
			holder.imageStatus.setImageDrawable(resources.getDrawable(tmp_status));
		}
        holder.txtTitle.setText(catData.get(groupPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		// the last group row is kept invisible
		if (groupPosition == (catData.size()-1)) {
			// INVISIBLE keeps the row's space in the list while hiding it; the else branch
			// restores visibility on a view recycled from that last position.
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
        return convertView;
    }
	
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.li_main, null);
			holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco); 
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle); 
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr); 
			holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
			ViewGroup.MarginLayoutParams liParams = (ViewGroup.MarginLayoutParams) holder.liMainLayout.getLayoutParams();	
			// The child's right margin comes from layout_margin_right, unlike the group row, which
			// repeats layout_margin_left.
			liParams.setMargins(resources.getDimensPx("icosize_status"), 0,resources.getDimensPx("layout_margin_right"), 0);			
			ViewGroup.MarginLayoutParams liImgMarg = (ViewGroup.MarginLayoutParams) holder.imageView.getLayoutParams();	
			liImgMarg.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			ViewGroup.MarginLayoutParams liTxtTitleMarg = (ViewGroup.MarginLayoutParams) holder.txtTitle.getLayoutParams();	
			liTxtTitleMarg.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			ViewGroup.MarginLayoutParams liTxtDescrMarg = (ViewGroup.MarginLayoutParams) holder.txtDescr.getLayoutParams();	
			liTxtDescrMarg.setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
			holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
			holder.imageStatus.setVisibility(View.VISIBLE);
			
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			
			holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
			holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
           
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTextColor(resources.getColor("liDescr"));
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTextColor(resources.getColor("liTitle"));
            
            
			ViewGroup.MarginLayoutParams progressParams = (ViewGroup.MarginLayoutParams) holder.progressBar.getLayoutParams();	
			// Raw pixels are added after conversion: with icosize_status at 24px and
			// layout_margin_right at 16px, the bar gets margins of 34px and 26px.
			progressParams.setMargins(resources.getDimensPx("icosize_status")+10, 0,resources.getDimensPx("layout_margin_right")+10, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
        // Same file-or-default rule as the group icon, read from the child map.
        File imgFile = new File(data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.imageView.setImageBitmap(myBitmap);
        }else{
            holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
        }
		

        holder.txtTitle.setText(data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
        // Child rows set the description text, which group rows hide.
        holder.txtDescr.setText(data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
		
		String tmp_status = data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
		if (tmp_status.equals("")) {
			holder.imageStatus.setVisibility(View.GONE);
		} else {
			holder.imageStatus.setVisibility(View.VISIBLE);
			holder.imageStatus.setImageDrawable(resources.getDrawable(tmp_status));
		}
		
		// LOADED works like IMAGE_STATUS: empty hides imageLoaded, any other value is a drawable
		// name, and that name is also written to the warning log.
		tmp_status = data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_LOADED).toString();
		if (tmp_status.equals("")) {
			holder.imageLoaded.setVisibility(View.GONE);
		} else {
			Log.w("123",tmp_status);
			holder.imageLoaded.setVisibility(View.VISIBLE);
			holder.imageLoaded.setImageDrawable(resources.getDrawable(tmp_status));
		}
		
		tmp_status = data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_LOADING).toString();
		// Boolean.parseBoolean is true only for "true" in any letter case, so any other value
		// hides the bar. When the bar is shown, PROGRESS must parse as an int, or Integer.parseInt
		// throws NumberFormatException.
		if (Boolean.parseBoolean(tmp_status)) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress( Integer.parseInt(data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_PROGRESS).toString()) );
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
		
        return convertView;
    }
	
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so child click events reach the list's listeners.
        return true;
    }
}
