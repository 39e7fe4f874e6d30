package com.braranex.kinlocate.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braranex.kinlocate.R;

/**
 * Walks through what the app does, one page of text at a time. Next shows the following page and
 * closes the screen after the last one; Close closes it at any time.
 */
public class TutorialView extends Activity {

	private String[] pages;
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_view);
		pages = getResources().getStringArray(R.array.tutorialPages);
		showPage();
	}

	public void onclickNext(View v) {
		page++;
		if (page < pages.length) {
			showPage();
		} else {
			finish();
		}
	}

	public void onclickClose(View v) {
		finish();
	}

	private void showPage() {
		((TextView) findViewById(R.id.tutorialText)).setText(pages[page]);
		((TextView) findViewById(R.id.tutorialPage)).setText((page + 1) + " / " + pages.length);
		((Button) findViewById(R.id.tutorialNext)).setText(page < pages.length - 1 ? R.string.tutorialNext : R.string.closeScreen);
	}
}
