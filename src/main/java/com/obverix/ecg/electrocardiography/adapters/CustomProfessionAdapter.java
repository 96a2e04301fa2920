/*
 * Supplies rows for a spinner or list of Profession entries, showing each entry's name and image
 * in the item_country layout. The dropdown reuses getView, so both views look the same. A new row
 * is inflated only when no recycled view is passed, and its image and text views are cached in a
 * ViewHolder kept as the view's tag.
 */
package com.obverix.ecg.electrocardiography.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.objects.Profession;

import java.util.List;

public class CustomProfessionAdapter extends ArrayAdapter<Profession> {

	/**
	 * The list given to the constructor, indexed directly by getView and getCount.
	 */
	private List<Profession> data;

	public CustomProfessionAdapter(Context context, List<Profession> data) {
		super(context, 0, data);
		this.data = data;
	}

	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getView(position, cnvtView, prnt);
	}

	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		Profession profession = data.get(pos);
		if (cnvtView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			cnvtView = inflater.inflate(R.layout.item_country, prnt, false);
			cnvtView.setTag(ViewHolder.createViewHolder(cnvtView));
		}
		ViewHolder holder = (ViewHolder) cnvtView.getTag();
		holder.textProfession.setText(profession.getName());
		holder.imgFlag.setImageResource(profession.getFlag());
		return cnvtView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	private static class ViewHolder {
		public ImageView imgFlag;
		public TextView textProfession;

		public static ViewHolder createViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.imgFlag = (ImageView) v.findViewById(R.id.imgFlag);
			// The profession name goes into the textCountry view of the inflated layout.
			holder.textProfession = (TextView) v.findViewById(R.id.textCountry);
			return holder;
		}
	}

}
