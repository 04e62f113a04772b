/*
 * Selection button with left and right value texts, plus an off label that takes their place when
 * selection is disabled. Each constructor calls initView after the base class has set the
 * inflater. Enabling or disabling swaps which texts are visible and sets their colors.
 */
package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHSelectionPointTypeButton extends WHSelectionButton {
	
	protected TextView leftSelectionTextView;
	protected String leftSelectionText;
	
	protected String rightSelectionText;
	protected TextView rightSelectionTextView;
	
	protected TextView offSelectionTextView;
	
	
	public WHSelectionPointTypeButton(Context context) {
		super(context);
		initView();
	}
	
	public WHSelectionPointTypeButton(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}
	
	public WHSelectionPointTypeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	
	/*************************************************
	****************  BASIC PROPERTIES  **************
	*************************************************/
	
	public String getLeftSelectionText() {
		return leftSelectionText;
	}

	public void setLeftSelectionText(String leftSelectionText) {
		this.leftSelectionText = leftSelectionText;
		leftSelectionTextView.setText(this.leftSelectionText);
	}

	public String getRightSelectionText() {
		return rightSelectionText;
	}

	public void setRightSelectionText(String rightSelectionText) {
		this.rightSelectionText = rightSelectionText;
		rightSelectionTextView.setText(this.rightSelectionText);
	}
	
	@Override
	protected void initView() {
		View wagerButtonView = inflater.inflate(R.layout.wh_points_type_selection_button, this, true);
		clickableSelectionLayout = wagerButtonView.findViewById(R.id.clickableSelectionLayout);
		selectionSUSPTag = wagerButtonView.findViewById(R.id.selectionSUSPTag);
		leftSelectionTextView = wagerButtonView.findViewById(R.id.leftSelectionTextView);
		offSelectionTextView = wagerButtonView.findViewById(R.id.offSelectionTextView);
		rightSelectionTextView = wagerButtonView.findViewById(R.id.rightSelectionTextView);		
		selectionArrowImageView = wagerButtonView.findViewById(R.id.selectionArrowImageView);
	}
	
	@Override
	public void setIsSelectionEnable(boolean isSelectionEnable) {
		this.isSelectionEnable = isSelectionEnable;
		// Enabling resets to the unselected market colors whatever isSelected holds. A suspended
		// button then shows the SUSP tag and red text, replacing the text color that
		// turnOnSelection set.
		if (isSelectionEnable) {
			turnOnSelection();
			if (isSuspended) {
				selectionSUSPTag.setVisibility(View.VISIBLE);
				setButtonTextColor(context.getResources().getColor(R.color.textRed));
			}
		} else {
			turnOffSelection();
		}
	}
	
	public void turnOffSelection() {
		// Clears the suspended flag and colors only the off label, then shows it in place of the
		// two value texts; the button background set earlier is left as it was.
		setIsSuspended(false);
		offSelectionTextView.setTextColor(context.getResources().getColor(R.color.buttonTextColorDisabledLight));
		offSelectionTextView.setBackgroundColor(context.getResources().getColor(R.color.buttonColorDisableLight));
		hideSelectionArrowImageView();
		
		offSelectionTextView.setVisibility(View.VISIBLE);
		leftSelectionTextView.setVisibility(View.GONE);
		rightSelectionTextView.setVisibility(View.GONE);
	}
	
	public void turnOnSelection() {
		leftSelectionTextView.setVisibility(View.VISIBLE);
		rightSelectionTextView.setVisibility(View.VISIBLE);
		offSelectionTextView.setVisibility(View.GONE);
		
		// Goes through the overridden setter, so both value texts are recolored; the background
		// goes through the base setter.
		setButtonTextColor(context.getResources().getColor(R.color.textColorButtonMarket));
		setButtonBackgroundColor(context.getResources().getColor(R.color.cardButtonBackgroundColor));
	}
	
	public void setButtonTextColor(int buttonTextColor) {
		// Overrides the base so that resetButtonColors also recolors both value texts; the off
		// label is colored separately in turnOffSelection.
		super.setButtonTextColor(buttonTextColor);
		leftSelectionTextView.setTextColor(buttonTextColor);
		rightSelectionTextView.setTextColor(buttonTextColor);
	}
	
}
