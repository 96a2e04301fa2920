/*
 * Supplies the rows of a country spinner. getView inflates item_country only when there is no view
 * to recycle, keeps its flag and name views in a ViewHolder stored as the view's tag, and fills
 * them from the Country at that position. getDropDownView reuses getView, so the open and closed
 * spinner share one layout and one way of filling it.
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
import com.obverix.ecg.electrocardiography.objects.Country;

import java.util.List;

/**
 * Spinner adapter for Country items. Each row shows the country name and its flag drawable.
 */
public class CustomCountryAdapter extends ArrayAdapter<Country> {

	private List<Country> data;

	public CustomCountryAdapter(Context context, List<Country> data) {
		// Resource 0 is passed because getView inflates item_country itself and never asks the
		// superclass for a view.
		super(context, 0, data);
		this.data = data;
	}

	/**
	 * The dropdown list uses the same row layout as the closed spinner.
	 */
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getView(position, cnvtView, prnt);
	}

	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		Country country = data.get(pos);
		// A null convert view means there is no row to recycle; only then is the layout inflated
		// and its holder attached, so later calls skip findViewById.
		if (cnvtView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			cnvtView = inflater.inflate(R.layout.item_country, prnt, false);
			cnvtView.setTag(ViewHolder.createViewHolder(cnvtView));
		}
		ViewHolder holder = (ViewHolder) cnvtView.getTag();
		holder.textCountry.setText(country.getName());
		// getFlag must return a drawable resource id.
		holder.imgFlag.setImageResource(country.getFlag());
		return cnvtView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	private static class ViewHolder {
		public ImageView imgFlag;
		public TextView textCountry;

		public static ViewHolder createViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.imgFlag = (ImageView) v.findViewById(R.id.imgFlag);
			holder.textCountry = (TextView) v.findViewById(R.id.textCountry);
			return holder;
		}
	}

}
