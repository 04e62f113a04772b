/*
 * Each constructor registers the view as its own text watcher, and after every edit it drops the
 * last character when more than two characters follow the decimal point.
 */
package com.wh.us.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Custom edit text view to accept user input for wager.
 * Input is trimmed so that it never has more than two decimal places.
 */
public class WHWagerEditText extends EditText implements TextWatcher{

	public String TAG = "WHWagerEditText";
	
	
	public WHWagerEditText(Context context) {
		super(context);
		this.addTextChangedListener(this);
	}

	
	public WHWagerEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		this.addTextChangedListener(this);
	}
	
	
	public WHWagerEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.addTextChangedListener(this);
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			String snew = getText().toString();
			int len = snew.length();
			int dot = snew.indexOf(".");
			// Example: for "1.234" the length is 5 and the dot is at index 1, so len becomes 4,
			// and 4 - 1 = 3 > 2 gives "1.23". setText fires this watcher again, so a longer pasted
			// value is cut one character per pass.
			if (dot != -1) {
				len--;
				if(len - dot>2) {
					String str = snew.substring(0, len);
					setText(str);
					// Puts the cursor back at the end, because setText would otherwise reset it.
					setSelection(str.length());
				}
			}
		}
	}		
}
