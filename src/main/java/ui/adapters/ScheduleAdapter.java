/*
 * Shows a broadcast schedule as a list, one row per program, with the start time cut out of each
 * program's time string. getView decides how each row looks: a program flagged on air whose
 * window, as judged by isOnAir, contains the current moment is highlighted and shows the on-air
 * icon, and the others get alternating background colors. isOnAir cuts the start and end
 * timestamps out of the time string at fixed offsets and compares them with the current time.
 */
package ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.news.tab.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import com.raltalin.news.tab.core.DataType;

public final class ScheduleAdapter extends ArrayAdapter<DataType.Program> {

	public final ArrayList<DataType.Program> items;
	public final LayoutInflater inflater;
    public final ArrayList<WeakReference<View>> viewRefs = new ArrayList<WeakReference<View>>();

	public ScheduleAdapter(Context context, ArrayList<DataType.Program> items) {
		super(context, R.layout.page_schedule_list_adapter, items);
		this.items = items;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context.getResources();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call instead of reusing convertView, and a weak
		// reference to each row is added to viewRefs.
		View v = inflater.inflate(R.layout.page_schedule_list_adapter, null);
		
		LinearLayout listMenu = (LinearLayout) v.findViewById(R.id.broadcastListMenu);
		RelativeLayout nameBg = (RelativeLayout) v.findViewById(R.id.bg_name);
		TextView broadcastTitle = (TextView) v.findViewById(R.id.broadcastListContent);
		TextView broadcastTime = (TextView) v.findViewById(R.id.broadcastListTime);
		ImageView onAirImageView = (ImageView) v.findViewById(R.id.iv_onair);


		DataType.Program item = items.get(position);
		
		String itemTime = item.time;
		String itemTitle = item.name.trim();
		// Characters 22 to 27 of the time string are characters 11 to 16 of the start timestamp
		// that isOnAir reads from offset 11, which is the hour and minute of its kk:mm:ss part.
		itemTime = itemTime.substring(22, 27);
		broadcastTitle.setText(itemTitle);
		broadcastTime.setText(itemTime);

		listMenu.setBackgroundColor(Color.WHITE);
		
		// matches requires the flag to be exactly Y; otherwise the row falls through to the
		// striped branch even while its window is current.
		if (item.onair != null && item.onair.matches("Y") && isOnAir(item)) {

			nameBg.setBackgroundColor(Color.parseColor("#ffba00"));
			broadcastTime.setBackgroundColor(Color.parseColor("#ffa200"));
			if(isOnAir(item)) {
				onAirImageView.setVisibility(View.VISIBLE);
                v.setTag("ONAIR");
			}

        } else {

			// Even positions get the lighter pair of colors and odd positions the darker pair,
			// which gives alternating stripes.
			if (position % 2 == 0) {
				broadcastTime.setBackgroundColor(Color.parseColor("#efefef"));
				nameBg.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				broadcastTime.setBackgroundColor(Color.parseColor("#dadada"));
				nameBg.setBackgroundColor(Color.parseColor("#f3f3f3"));
			}
			onAirImageView.setVisibility(View.INVISIBLE);
            v.setTag("ONAIR");
        }

        viewRefs.add(new WeakReference<View>(v));
		
		return v;
	}

	/**
	 * Returns whether the current time lies between the item's start and end times.
	 * 
	 * @param item program whose time string holds the start and end timestamps
	 * @return true if the program is currently on air
	 */
	public static boolean isOnAir(DataType.Program item) {

		Date date;
		Date date1 = null;
		Date date2 = null;
		// The pattern uses kk, hours 1 to 24. The current time is formatted and parsed back so
		// that it keeps only whole seconds, like the parsed timestamps.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		try {
			date = dateFormat.parse(dateFormat.format(new Date()));
		} catch (ParseException ex) {
			ex.printStackTrace();
			date = null;
		}

		String time = item.time;
		// Replacing T with a space lets the substrings match the pattern; the start timestamp is
		// read from offsets 11 to 30 and the end from 42 to 61.
		time = time.replaceAll("T", " ");
		String startTime = time.substring(11, 30);
		String endTime = time.substring(42, 61);
		try {
			date1 = dateFormat.parse(startTime);
			date2 = dateFormat.parse(endTime);

			int startTimeHour = Integer.parseInt(startTime.substring(11, 13));
			// A start hour from 00 to 03, or 24 and over, pushes the date one day forward, so a
			// listed hour of 02 counts as the early morning after the listed date.
			if (startTimeHour >= 24 || startTimeHour == 0 || startTimeHour == 1 || startTimeHour == 2
					|| startTimeHour == 3) {
				GregorianCalendar aGregorianCalendar = new GregorianCalendar();
				aGregorianCalendar.setTime(date1);
				aGregorianCalendar.add(Calendar.DATE, 1);
				date1 = aGregorianCalendar.getTime();
			}

			int endTimeHour = Integer.parseInt(endTime.substring(11, 13));
			if (endTimeHour >= 24 || endTimeHour == 0 || endTimeHour == 1 || endTimeHour == 2 || endTimeHour == 3) {
				GregorianCalendar aGregorianCalendar = new GregorianCalendar();
				aGregorianCalendar.setTime(date2);
				aGregorianCalendar.add(Calendar.DATE, 1);
				date2 = aGregorianCalendar.getTime();
			}

		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		long nMilisec1 = date1.getTime();
		long nMilisec2 = date2.getTime();


		// Both ends are inclusive, so the program counts as on air at exactly its start time and
		// at exactly its end time.
		return (date.getTime() >= nMilisec1 && date.getTime() <= nMilisec2);
	}
}
