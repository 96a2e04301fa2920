/*
 * Backs a ListView whose rows are Learn entries from finalLst, a single flat list that mixes topic
 * headers and sub topics. Each row uses the child_item layout and shows the topic name for a
 * header row or the sub topic name otherwise. The inflater is fetched lazily on the first getView
 * and reused after that.
 */
package com.obverix.ecg.electrocardiography.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.objects.Learn;

import java.util.List;

public class CustomLearnListAdapter extends BaseAdapter {

	private final Activity context;
	private List<Learn> subtopicLst;
	private List<Learn> topicLst;
	private List<Learn> finalLst;
	private final int alignment;
	private LayoutInflater inflater;



	public CustomLearnListAdapter(Activity context,List<Learn> topicLst,List<Learn> subtopicLst,List<Learn> finalLst,int alignment) {

		this.context = context;
		this.alignment = alignment;
		this.topicLst = topicLst;
		this.subtopicLst = subtopicLst;
		this.finalLst = finalLst;
	}

	@Override
	public int getCount() {
		// Row count, item and id all come from finalLst, and the id is simply the position.
		return finalLst.size();
	}

	@Override
	public Object getItem(int position) {
		return finalLst.get(position);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Looked up from the Activity on the first bind and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		Learn learn = finalLst.get(position);

		if (convertView == null) {
			// With a null root the attach flag has no effect, so the view comes back detached; the
			// title is reset on every bind, so a reused row shows its new entry.
			convertView = inflater.inflate(R.layout.child_item, null, true);
		}
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txt);
		// topic header rows carry "NA" as sub topic key
		if(learn.getSub_topic_key().equalsIgnoreCase("NA")) {
			txtTitle.setText(learn.getTopic());
		}else{
			txtTitle.setText(learn.getSub_topic());
		}
		return convertView;
	}
	private Boolean GetPremium(){
		// Reads the PREMIUM flag from the default shared preferences, which is false when it was
		// never stored.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Boolean get_premium = preferences.getBoolean("PREMIUM", false);

		return get_premium;
	}


}
