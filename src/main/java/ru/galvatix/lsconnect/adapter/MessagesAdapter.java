/*
 * ArrayAdapter of MessageData whose superclass is built with resource id 0 and no item list, so it
 * starts empty.
 */
package ru.galvatix.lsconnect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.galvatix.lsconnect.data.MessageData;
import ru.galvatix.lsconnect.data.ProspectData;

public class MessagesAdapter extends ArrayAdapter<MessageData> {

	public MessagesAdapter(Context context, List<ProspectData> spinnerData) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
