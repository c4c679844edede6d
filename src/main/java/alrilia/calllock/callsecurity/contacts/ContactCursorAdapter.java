/*
 * Binds contact cursor rows into contact_info views, filling three text views from cursor columns
 * 1 to 3; tapping a row toggles its check box.
 */
package alrilia.calllock.callsecurity.contacts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrilia.calllock.callsecurity.R;

public class ContactCursorAdapter extends CursorAdapter {

	/**
	 * Reassigned by each newView call, so it holds only the most recently inflated row's check
	 * box.
	 */
	CheckBox checkBox;

	public ContactCursorAdapter(final Context context, Cursor cursor) {
		super(context, cursor);
	}

	private String defaultDay = "Every day";

	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {
		final TextView name = (TextView) view.findViewById(R.id.name);
		// Positions 1 to 3 are mapped to names and back to indexes; for contacts_table that gives
		// name, number and time.
		name.setText(cursor.getString(cursor.getColumnIndex(cursor
				.getColumnName(1))));

		TextView no = (TextView) view.findViewById(R.id.no);
		no.setText(cursor.getString(cursor.getColumnIndex(cursor
				.getColumnName(2))));
		final TextView check = (TextView) view.findViewById(R.id.tvCheck);
		check.setText(cursor.getString(cursor.getColumnIndex(cursor
				.getColumnName(3))));
		final CheckBox ch = (CheckBox) view.findViewById(R.id.check);
		final LinearLayout loItem = (LinearLayout) view
				.findViewById(R.id.loItem);

		loItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("TTTTT : " + name.getText().toString());

				// Set to "yes" on every tap, whether the box gets checked or unchecked; nothing is
				// written back to the cursor.
				check.setText("yes");

				if (ch.isChecked()) {
					ch.setChecked(false);

				} else {
					ch.setChecked(true);
				}

			}
		});

	}

	@Override
	public View newView(final Context context, Cursor cursor,
			final ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.contact_info, parent, false);
		checkBox = (CheckBox) v.findViewById(R.id.check);

		return v;
	}
}
