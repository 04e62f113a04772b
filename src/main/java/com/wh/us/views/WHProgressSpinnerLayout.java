/*
 * A RelativeLayout that each constructor fills by inflating a spinner layout into it; show and
 * dismiss change only the inner spinner's visibility.
 */
package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.awi.cbscore.R;

public class WHProgressSpinnerLayout extends RelativeLayout {
	
	private ProgressBar progressSpinner;
	
	private LayoutInflater inflater;

	public WHProgressSpinnerLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		initView();
	}
	
	public WHProgressSpinnerLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		initView();
		
	}
	
	public WHProgressSpinnerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		initView();
	}
	
	public void initView() {
		// Because the layout is attached to this view, the returned view is this layout, and the
		// spinner is found inside it.
		View progressSpinnerLayout = inflater.inflate(R.layout.wh_progress_spinner_layout, this, true);
		progressSpinner = progressSpinnerLayout.findViewById(R.id.loadingSpinner);
	}
	
	/**
	 * Reports the container's own visibility, not the spinner's, so it stays true after
	 * dismissProgressSpinner hides only the spinner.
	 */
	public boolean isShowing() {
		return (getVisibility() == View.VISIBLE);
	}
	
	public void dismissProgressSpinner(){
		progressSpinner.setVisibility(View.GONE);
	}
	
	public void showProgressSpinner(){
		progressSpinner.setVisibility(View.VISIBLE);
	}

}
