package com.braranex.kinlocate.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.common.AppServerMethods;

import java.util.ArrayList;

/**
 * List adapter whose rows (the given row layout: mainText, subText, picture, picture2) are shown
 * in the order they were added. A picture is a "drawable/name" resource or an http URL, which is
 * downloaded in the background and kept with its row. A marked row (a new item) shows its text in
 * bold.
 */
public class ItemAdapterListView extends BaseAdapter {

	/**
	 * The row's texts are aligned to the end, beside picture2.
	 */
	public static final byte FLAG_BACK_TEXT_CUSTOM_ALING = 0x01;

	private Activity contextActivity;
	private int rowLayout;
	private ArrayList<Item> items = new ArrayList<Item>();
	private boolean destroyed = false;

	class Item {
		String text;
		String subText;
		String[] pictures = new String[2];
		Bitmap[] bitmaps = new Bitmap[2];
		boolean[] requested = new boolean[2];
		boolean marked;
		byte flags;
	}

	public ItemAdapterListView(Activity contextActivity, int rowLayout) {
		this.contextActivity = contextActivity;
		this.rowLayout = rowLayout;
	}

	public void addItem(String text, String subText, String picture, String picture2) {
		addItem(text, subText, picture, picture2, false, (byte) 0);
	}

	public void addItem(String text, String subText, String picture, String picture2, boolean marked, byte flags) {
		Item item = new Item();
		item.text = text;
		item.subText = subText;
		item.pictures[0] = picture;
		item.pictures[1] = picture2;
		item.marked = marked;
		item.flags = flags;
		items.add(item);
	}

	public void setMarkItem(int position, boolean marked) {
		items.get(position).marked = marked;
	}

	/**
	 * Drops the rows and their pictures; downloads still running are ignored.
	 */
	public void destroy() {
		destroyed = true;
		items.clear();
		notifyDataSetChanged();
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
		View row = convertView != null ? convertView : contextActivity.getLayoutInflater().inflate(rowLayout, parent, false);
		Item item = items.get(position);
		int gravity = Gravity.CENTER_VERTICAL | ((item.flags & FLAG_BACK_TEXT_CUSTOM_ALING) != 0 ? Gravity.RIGHT : Gravity.LEFT);

		TextView mainText = (TextView) row.findViewById(R.id.mainText);
		mainText.setText(item.text);
		mainText.setTypeface(null, item.marked ? Typeface.BOLD : Typeface.NORMAL);
		mainText.setGravity(gravity);

		TextView subText = (TextView) row.findViewById(R.id.subText);
		if (subText != null) {
			subText.setText(item.subText);
			subText.setVisibility(item.subText != null ? View.VISIBLE : View.GONE);
			subText.setGravity(gravity);
		}

		setPicture((ImageView) row.findViewById(R.id.picture), item, 0);
		setPicture((ImageView) row.findViewById(R.id.picture2), item, 1);
		return row;
	}

	private void setPicture(ImageView imageView, final Item item, final int index) {
		if (imageView == null)
			return;
		String picture = item.pictures[index];
		imageView.setImageDrawable(null);
		imageView.setVisibility(picture != null ? View.VISIBLE : View.GONE);
		if (picture == null)
			return;

		if (!picture.startsWith("http")) {
			imageView.setImageResource(contextActivity.getResources().getIdentifier(picture, null, contextActivity.getPackageName()));
		} else if (item.bitmaps[index] != null) {
			imageView.setImageBitmap(item.bitmaps[index]);
		} else if (!item.requested[index]) {
			// Downloaded once; the row is redrawn when the picture arrives.
			item.requested[index] = true;
			new AppServerMethods().getContactPhoto(picture, new AppServerMethods.OnDataListener() {
				@Override
				public void onData(Bitmap imageBitmap, int iId) {
					if (!destroyed && imageBitmap != null) {
						item.bitmaps[index] = imageBitmap;
						notifyDataSetChanged();
					}
				}
			});
		}
	}
}
