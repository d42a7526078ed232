/*
 * Binds each ProspectData to a contact row showing the full name, the phone number and a star
 * image chosen from the rating. Each row has a call button and a message button. The call button
 * dials the number stored in its own tag. The message button writes the row position into the
 * owning ViewContactsActivity and then asks that activity to show messages.
 */
package ru.galvatix.lsconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.galvatix.lsconnect.R;
import ru.galvatix.lsconnect.ViewContactsActivity;
import ru.galvatix.lsconnect.data.ProspectData;

public class ContactsListAdapter extends ArrayAdapter<ProspectData>{

	/**
	 * Held so the message button can reach the activity's selectedIndex field and its showMessages
	 * method.
	 */
	private ViewContactsActivity contactsActivity;

	public ContactsListAdapter(Context context, List<ProspectData> data) {
		super(context, 0, data);
		// The cast throws ClassCastException if the context is not a ViewContactsActivity.
		contactsActivity = (ViewContactsActivity)context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and every text, tag, image and listener below is set
		// again for the new item.
		if(convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_contacts, null);
		
		TextView textContactName = (TextView)convertView.findViewById(R.id.textContactName);
		TextView textPhone = (TextView)convertView.findViewById(R.id.textPhone);
		ImageView imageStars = (ImageView)convertView.findViewById(R.id.imageStars);
		ImageView imageCall = (ImageView)convertView.findViewById(R.id.imageCall);
		
		// The number is read from the button's tag at click time. A null or empty tag shows a
		// toast instead of starting the call.
		imageCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        String phone = (String)v.getTag();
		        if(phone==null || phone.length()==0)
		    		Toast.makeText(getContext(), "Phone is empty!",
							Toast.LENGTH_LONG).show();        	
		        else {
		            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		            getContext().startActivity(callIntent);
		        }
			}
		});
		
		ImageView imageText = (ImageView)convertView.findViewById(R.id.imageMessage);
		imageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the tapped position on the activity before calling showMessages. The
				// position is captured from this bind, and the next bind replaces the listener.
				contactsActivity.selectedIndex = position;
				contactsActivity.showMessages();
			}
		});
		
		textContactName.setText(new StringBuilder()
				.append(getItem(position).firstname)
				.append(" ")
				.append(getItem(position).lastname)
				.toString());
		
		textPhone.setText(getItem(position).phone);
		// Re-tagging on every bind keeps the call handler in step with recycled rows.
		imageCall.setTag(getItem(position).phone);
		// A prospect that the server sent with no rating shows no stars.
		int rating = getItem(position).rating == null ? 0 : getItem(position).rating;
		
		// Ratings up to 10 give 0 stars, 11–25 give one, 26–45 two, 46–60 three, 61–75 four, and
		// anything above 75 gives five. For example, 50 passes the 45 check and stops at the 60
		// check, so it shows three stars.
		if(rating <=10)
			imageStars.setImageResource(R.drawable.ic_stars_0);
		else
		if(rating <=25)
			imageStars.setImageResource(R.drawable.ic_stars_1);
		else
		if(rating <=45)
			imageStars.setImageResource(R.drawable.ic_stars_2);
		else
		if(rating <=60)
			imageStars.setImageResource(R.drawable.ic_stars_3);
		else
		if(rating <=75)
			imageStars.setImageResource(R.drawable.ic_stars_4);
		else
			imageStars.setImageResource(R.drawable.ic_stars_5);
		
		return convertView;
	}

}
