package com.braranex.kinlocate.item;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranex.kinlocate.R;

import java.text.DateFormatSymbols;

/**
 * Adapter of the school schedule grids, 8 columns wide. Mode 0 is the header: an empty corner and
 * the days Sunday to Saturday. Mode 1 is the week: 24 rows for the hours 7..23, 0..6, each an hour
 * label and 7 day cells (position = row * 8 + day, day 1..7 = Sunday..Saturday) that are on or
 * off.
 */
public class ItemCellGridViewAdapter extends BaseAdapter {

	private static final int COLUMNS = 8;
	private static final int ROWS = 24;
	private static final int FIRST_HOUR = 7;

	private Activity contextActivity;
	private int mode;
	private boolean[] cells;
	private String[] days = new DateFormatSymbols().getShortWeekdays();

	public ItemCellGridViewAdapter(Activity contextActivity, int mode) {
		this.contextActivity = contextActivity;
		this.mode = mode;
		cells = new boolean[mode == 0 ? COLUMNS : COLUMNS * ROWS];
	}

	public boolean getPosition(int position) {
		return cells[position];
	}

	/**
	 * Switches a day cell on or off; labels don't change.
	 */
	public void setPosition(int position) {
		if (mode != 0 && position % COLUMNS != 0) {
			cells[position] = !cells[position];
		}
	}

	@Override
	public int getCount() {
		return cells.length;
	}

	@Override
	public Object getItem(int position) {
		return cells[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int column = position % COLUMNS;
		if (mode == 0 || column == 0) {
			TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(contextActivity);
			label.setGravity(Gravity.CENTER);
			if (mode == 0) {
				label.setText(column == 0 ? "" : days[column]);
			} else {
				label.setText(String.valueOf((position / COLUMNS + FIRST_HOUR) % 24));
			}
			return label;
		}
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(contextActivity);
		cell.setAdjustViewBounds(true);
		cell.setImageResource(cells[position] ? R.drawable.mark_true : R.drawable.mark_false);
		return cell;
	}
}
