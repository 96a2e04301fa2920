/*
 * Renders the rows of a library or cases list, each a name and an icon inside a rounded layout.
 * Each row is styled from three inputs: the category given to the constructor, the PREMIUM and
 * PURCHASED flags in default shared preferences, and the static selected and replay fields of
 * ecg_fragment. When either flag is set, every row is usable; otherwise rows whose item has
 * available 0 show a lock. The row at ecg_fragment.selected gets a filled white background with
 * bold green text, and in the library category its icon switches between play and stop with
 * replay.
 */
package com.obverix.ecg.electrocardiography.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.ecg_fragment;
import com.obverix.ecg.electrocardiography.objects.Library;

import java.util.List;

public class CustomLibraryListAdapter extends BaseAdapter {

	private final Activity context;
	private List<Library> lst;
	private final int alignment;
	private LayoutInflater inflater;
	/**
	 * Compared case-insensitively against LIBRARY and CASES in getView; any other value leaves
	 * rows with only their name set.
	 */
	private String categotyId;


	public CustomLibraryListAdapter(Activity context, List<Library> lst, int alignment, String categotyId) {

		this.context = context;
		this.alignment = alignment;
		this.lst = lst;
		this.categotyId = categotyId;
	}

	@Override
	public int getCount() {
		return lst.size();
	}

	@Override
	public Object getItem(int position) {
		return lst.get(position);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// A recycled row keeps whatever styling its last position gave it, which is why the
			// styled branches below reset the background, text color and typeface each time.
			convertView = inflater.inflate(R.layout.right_align_listitem, null, true);
		}
			TextView textView = (TextView) convertView.findViewById(R.id.txtName);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imgIcon);
			LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.layoutItem);

			Library item = lst.get(position);

			textView.setText(item.getName());

			if(categotyId.equalsIgnoreCase("LIBRARY")){

				// Both flags are read from preferences on every bind, so a change to either shows
				// up the next time rows are drawn.
				if(GetPremium() || GetPurchased()) {

					// ecg_fragment.selected is compared as a position in this list; when replay
					// equals 1 the selected row offers play again, otherwise it shows stop.
					if (position == ecg_fragment.selected) {
						linearLayout.setBackgroundResource(R.drawable.rounded_layout_white);
						// Color.argb(255, 28, 187, 0) is the opaque green of the selected label;
						// unselected labels use opaque white, argb(255, 255, 255, 255).
						textView.setTextColor(Color.argb(255, 28, 187, 0));
						textView.setTypeface(null, Typeface.BOLD);
						if (ecg_fragment.replay ==1) {
							imageView.setImageResource(R.drawable.play_green);
						} else {
							imageView.setImageResource(R.drawable.stop);
						}
					} else {
						imageView.setImageResource(R.drawable.play_green);
						linearLayout.setBackgroundResource(R.drawable.rounded_border_white);
						textView.setTextColor(Color.argb(255, 255, 255, 255));
						textView.setTypeface(null, Typeface.NORMAL);
					}
				}else{
					//not premium
					if (item.getAvailable()==0){
						imageView.setImageResource(R.drawable.lock);
						linearLayout.setBackgroundResource(R.drawable.rounded_border_white);
						textView.setTextColor(Color.argb(255, 255, 255, 255));
						textView.setTypeface(null, Typeface.NORMAL);
					}else{
						if (position == ecg_fragment.selected) {
							linearLayout.setBackgroundResource(R.drawable.rounded_layout_white);
							textView.setTextColor(Color.argb(255, 28, 187, 0));
							textView.setTypeface(null, Typeface.BOLD);
							if (ecg_fragment.replay ==1) {
								imageView.setImageResource(R.drawable.play_green);
							} else {
								imageView.setImageResource(R.drawable.stop);
							}
						} else {
							imageView.setImageResource(R.drawable.play_green);
							linearLayout.setBackgroundResource(R.drawable.rounded_border_white);
							textView.setTextColor(Color.argb(255, 255, 255, 255));
							textView.setTypeface(null, Typeface.NORMAL);
						}
					}
				}

			}else if(categotyId.equalsIgnoreCase("CASES")){
				if(GetPremium() || GetPurchased()) {
					if (position == ecg_fragment.selected) {
						linearLayout.setBackgroundResource(R.drawable.rounded_layout_white);
						textView.setTextColor(Color.argb(255, 28, 187, 0));
						textView.setTypeface(null, Typeface.BOLD);
					} else {

						linearLayout.setBackgroundResource(R.drawable.rounded_border_white);
						textView.setTextColor(Color.argb(255, 255, 255, 255));
						textView.setTypeface(null, Typeface.NORMAL);
					}
				}else {
					if(item.getAvailable()==0){
						imageView.setImageResource(R.drawable.lock);
						linearLayout.setBackgroundResource(R.drawable.rounded_border_white);
						textView.setTextColor(Color.argb(255, 255, 255, 255));
						textView.setTypeface(null, Typeface.NORMAL);
					}else {
						if (position == ecg_fragment.selected) {
							linearLayout.setBackgroundResource(R.drawable.rounded_layout_white);
							textView.setTextColor(Color.argb(255, 28, 187, 0));
							textView.setTypeface(null, Typeface.BOLD);
						} else {

							linearLayout.setBackgroundResource(R.drawable.rounded_border_white);
							textView.setTextColor(Color.argb(255, 255, 255, 255));
							textView.setTypeface(null, Typeface.NORMAL);
						}
					}
				}
			}


		return convertView;
	}

	private Boolean GetPremium(){
		// PREMIUM and PURCHASED both default to false when absent, so unavailable items show as
		// locked until one of them is stored as true.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Boolean get_premium = preferences.getBoolean("PREMIUM", false);

		return get_premium;
	}

	private Boolean GetPurchased(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Boolean get_purchased = preferences.getBoolean("PURCHASED", false);

		return get_purchased;
	}



}
