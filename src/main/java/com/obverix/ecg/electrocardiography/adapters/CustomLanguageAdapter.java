/*
 * Supplies rows for a spinner or list of Language entries, each showing the entry's name and flag
 * image in the item_language layout. The closed view and the dropdown both go through getView.
 * getView inflates a row only when no recycled view is passed, and it caches the row's child views
 * in a ViewHolder stored as the view's tag, so later binds skip findViewById.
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
import com.obverix.ecg.electrocardiography.objects.Language;

import java.util.List;

public class CustomLanguageAdapter extends ArrayAdapter<Language> {

	/**
	 * The list handed to the constructor; getView and getCount index it directly, so a position is
	 * an index into it.
	 */
	private List<Language> data;

	public CustomLanguageAdapter(Context context, List<Language> data) {
		super(context, 0, data);
		this.data = data;
	}

	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getView(position, cnvtView, prnt);
	}

	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		Language language = data.get(pos);
		if (cnvtView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			cnvtView = inflater.inflate(R.layout.item_language, prnt, false);
			// The tag is set only on fresh inflation, and recycled views already carry their
			// holder, so the cast below always finds one.
			cnvtView.setTag(ViewHolder.createViewHolder(cnvtView));
		}
		ViewHolder holder = (ViewHolder) cnvtView.getTag();
		holder.textLanguage.setText(language.getName());
		holder.imgFlag.setImageResource(language.getFlag());
		return cnvtView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	private static class ViewHolder {
		public ImageView imgFlag;
		public TextView textLanguage;

		public static ViewHolder createViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.imgFlag = (ImageView) v.findViewById(R.id.imgFlag);
			holder.textLanguage = (TextView) v.findViewById(R.id.textLanguage);
			return holder;
		}
	}

}
