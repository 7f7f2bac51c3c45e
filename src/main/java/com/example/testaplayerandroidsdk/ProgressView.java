package com.example.testaplayerandroidsdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A dialog that shows one line of text, such as "正在缓冲中" or the buffer percentage.
 */
public class ProgressView extends Dialog {

	private TextView mText;

	public ProgressView(Context context, String text) {
		super(context);
		mText = new TextView(context);
		mText.setPadding(40, 40, 40, 40);
		mText.setText(text);
		setContentView(mText);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
