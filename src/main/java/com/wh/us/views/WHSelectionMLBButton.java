/*
 * Selection button with a single text label, inflated from its own layout, that shows a
 * betting-off label in disabled colors when selection is turned off.
 */
package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHSelectionMLBButton extends WHSelectionButton {

	private TextView selectionText;

	private String buttonName;

	public WHSelectionMLBButton(Context context) {
		super(context);
		initView();
	}

	/**
	 * The one-argument constructor uses the inflater set by the base class; the other two set it
	 * again before calling initView.
	 */
	public WHSelectionMLBButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		initView();
	}

	public WHSelectionMLBButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		initView();

	}

	/*************************************************
	 ****************  BASIC PROPERTIES **************
	 *************************************************/

	@Override
	public void initView() {
		View wagerButtonView = inflater.inflate(R.layout.wh_mlb_selection_button, this, true);
		clickableSelectionLayout = wagerButtonView.findViewById(R.id.clickableSelectionLayout);
		selectionSUSPTag = wagerButtonView.findViewById(R.id.selectionSUSPTag);
		selectionText = wagerButtonView.findViewById(R.id.selectionText);
		selectionArrowImageView = wagerButtonView.findViewById(R.id.selectionArrowImageView);
	}

	@Override
	public void setIsSelectionEnable(boolean isSelectionEnable) {
		// Enabling reapplies the current selected state through setIsSelected, which restores the
		// colors but not the label set by turnOffSelection.
		this.isSelectionEnable = isSelectionEnable;
		if (isSelectionEnable) {
			setIsSelected(isSelected);

		} else {
			turnOffSelection();
		}
	}

	public void turnOffSelection() {
		// Clears the suspended flag first so the SUSP tag hides, then sets the betting-off label
		// and disabled colors and hides the update arrow.
		setIsSuspended(false);
		setButtonName(context.getString(R.string.betting_off));
		setButtonTextColor(context.getResources().getColor(R.color.buttonTextColorDisabledLight));
		setButtonBackgroundColor(context.getResources().getColor(R.color.buttonColorDisableLight));
		hideSelectionArrowImageView();
	}

	public int getButtonTextColor() {
		return buttonTextColor;
	}

	public void setButtonTextColor(int buttonTextColor) {
		// Applies the color to the label as well as storing it; resetButtonColors in the base
		// class goes through this override.
		super.setButtonTextColor(buttonTextColor);
		selectionText.setTextColor(buttonTextColor);
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
		// A null name shows as empty text but stays null in buttonName.
		if (buttonName == null) {
			selectionText.setText("");
		} else {
			selectionText.setText(buttonName);
		}

	}
}
