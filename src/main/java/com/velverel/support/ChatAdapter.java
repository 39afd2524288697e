package com.velverel.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velverel.dev.R;

import java.util.ArrayList;
import java.util.List;

/** The chat lines: the staff's (and notices) on the left, this device's on the right, each with its date. */
public class ChatAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SupportSessionItem> items = new ArrayList<SupportSessionItem>();

	public ChatAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(SupportSessionItem item) {
		items.add(item);
	}

	public void addAllItem(List<SupportSessionItem> list) {
		items.addAll(list);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_item, parent, false);
		}
		SupportSessionItem item = items.get(position);
		boolean mine = item.getSpeaker() != null && item.getSpeaker().equals(SupportContainer.getInstance().getDeviceId());
		show(convertView, R.id.ChatContentLeft, R.id.DateContentLeft, mine ? null : item);
		show(convertView, R.id.ChatContentRight, R.id.DateContentRight, mine ? item : null);
		return convertView;
	}

	private static void show(View line, int contentId, int dateId, SupportSessionItem item) {
		TextView content = (TextView) line.findViewById(contentId);
		TextView date = (TextView) line.findViewById(dateId);
		content.setVisibility(item == null ? View.GONE : View.VISIBLE);
		date.setVisibility(item == null || item.getTime() == null ? View.GONE : View.VISIBLE);
		if (item != null) {
			content.setText(item.getContent());
			date.setText(item.getTime());
		}
	}
}
