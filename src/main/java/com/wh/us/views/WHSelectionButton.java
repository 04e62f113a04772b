/*
 * Base for betting selection buttons. It holds the colors, the selected and suspended state and
 * the selection shown, while each subclass inflates its own layout in initView and fills
 * clickableSelectionLayout, selectionSUSPTag and selectionArrowImageView, which the methods here
 * use. resetButtonColors picks text and background colors from the suspended flag, the selected
 * flag and whether the update arrow is showing. showSelectionArrowImageView shows the arrow for
 * five seconds, then hides it, restores the colors and clears the selection's update flag.
 */
package com.wh.us.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHSelection;

public abstract class WHSelectionButton extends RelativeLayout {
	
	/**
	 * Shared static color copied into buttonMotionUpdateBackgroundColor each time the arrow is
	 * hidden.
	 */
	public static int WH_MOTION_UPDATE_BACKGROUND_COLOR;
	
	protected LinearLayout clickableSelectionLayout;
	protected TextView selectionSUSPTag;
	
	protected ImageView selectionArrowImageView;
	protected int buttonArrowImageId;
	
	protected Context context;
	protected LayoutInflater inflater;
	
	protected int buttonBackgroundColor;
	protected int buttonMotionUpdateBackgroundColor;
	protected int buttonTextColor;
	protected boolean isSelected;
	
	protected WHSelection selection;
	protected String selectionId;

	protected boolean isSelectionEnable;
	protected boolean isSuspended;

	
	
	
	/**
	 * The constructors store the context and inflater but do not inflate; each subclass calls
	 * initView after super returns, and the view fields stay null until then.
	 */
	public WHSelectionButton(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public WHSelectionButton(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public WHSelectionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	
	/*************************************************
	****************  BASIC PROPERTIES  **************
	*************************************************/
	
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * Recomputes the colors at once, so selectionArrowImageView must already be inflated.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
		resetButtonColors();
	}
	
	/**
	 * A suspended button uses the suspended text color and the suspended background. The
	 * motion-update color replaces that background while the arrow shows, and the selected color
	 * replaces it again if the button is selected. A selected button that is not suspended is
	 * white on the selected color.
	 */
	private void resetButtonColors() {
		if (isSuspended) {
			setButtonTextColor(context.getResources().getColor(R.color.suspendedTextColor));
			setButtonBackgroundColor(context.getResources().getColor(R.color.suspendedBackground));
			if (selectionArrowImageView.getVisibility() == View.VISIBLE) {
				setButtonBackgroundColor(buttonMotionUpdateBackgroundColor);
			}
			if (isSelected){
				setButtonBackgroundColor(context.getResources().getColor(R.color.cardButtonBackgroundColorSelected));
			}
		} else if (isSelected) {
			setButtonTextColor(context.getResources().getColor(R.color.white));
			setButtonBackgroundColor(context.getResources().getColor(R.color.cardButtonBackgroundColorSelected));
		} else {
			setButtonTextColor(context.getResources().getColor(R.color.textColorButtonMarket));
			setButtonBackgroundColor(context.getResources().getColor(R.color.cardButtonBackgroundColor));
			if (selectionArrowImageView.getVisibility() == View.VISIBLE) {
				setButtonBackgroundColor(buttonMotionUpdateBackgroundColor);
			}
		}
	}

	public boolean isSelectionEnable() {
		return isSelectionEnable;
	}
	
	/**
	 * Each subclass should take care of this logic
	 * @param isSelectionEnable
	 */
	public abstract void setIsSelectionEnable(boolean isSelectionEnable);

	public String getSelectionId() {
		return selectionId;
	}

	/**
	 * The id is also stored as the tag of the clickable layout, so a click listener that receives
	 * that view can read which selection was tapped.
	 */
	public void setSelectionId(String selectionId) {
		this.selectionId = selectionId;
		clickableSelectionLayout.setTag(selectionId);
	}

	public boolean isSuspended() {
		return isSuspended;
	}

	/**
	 * Only toggles the SUSP tag; the colors change on the next resetButtonColors, for example
	 * through setIsSelected.
	 */
	public void setIsSuspended(boolean isSuspended) {
		this.isSuspended = isSuspended;
		if (isSuspended) {
			selectionSUSPTag.setVisibility(View.VISIBLE);
			
		} else {
			selectionSUSPTag.setVisibility(View.GONE);
		}
	}
	
	public int getButtonArrowImageId() {
		return buttonArrowImageId;
	}

	public void setButtonArrowImageId(int buttonArrowImageId) {
		this.buttonArrowImageId = buttonArrowImageId;
		selectionArrowImageView.setImageResource(this.buttonArrowImageId);
	}

	public int getButtonBackgroundColor() {
		return buttonBackgroundColor;
	}

	public void setButtonBackgroundColor(int buttonBackgroundColor) {
		this.buttonBackgroundColor = buttonBackgroundColor;
	    setBackgroundColor(buttonBackgroundColor);
	}

	public int getButtonTextColor() {
		return buttonTextColor;
	}

	/**
	 * Stores the color only; subclasses override this to apply it to their text views.
	 */
	public void setButtonTextColor(int buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}
	
	public int getButtonMotionUpdateBackgroundColor() {
		return buttonMotionUpdateBackgroundColor;
	}
	
	public void setButtonMotionUpdateBackgroundColor(int buttonMotionUpdateBackgroundColor) {
		this.buttonMotionUpdateBackgroundColor = buttonMotionUpdateBackgroundColor;
	}
	
	/**
	 * The delayed reset runs after 5000 ms even if the arrow was hidden sooner, and each call
	 * posts one more reset.
	 */
	public void showSelectionArrowImageView() {
		selectionArrowImageView.setVisibility(View.VISIBLE);
		selectionArrowImageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetAfterSelectionUpdate();
			}
		}, 5000);
		
	}
	
	private void resetAfterSelectionUpdate(){
		hideSelectionArrowImageView();
		resetButtonColors();
		if (selection != null) {
			selection.setHasSelectionUpdated(false);
		}
	}
	
	/**
	 * Restores the motion-update color to the shared static value, so a color set for one update
	 * does not carry over to the next.
	 */
	public void hideSelectionArrowImageView() {
		selectionArrowImageView.setVisibility(View.GONE);
		setButtonMotionUpdateBackgroundColor(WH_MOTION_UPDATE_BACKGROUND_COLOR);
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		super.setOnClickListener(onClickListener);
		// The listener is set on both this view and the inner clickable layout, so taps on either
		// one reach it.
		clickableSelectionLayout.setOnClickListener(onClickListener);
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		super.setOnLongClickListener(onLongClickListener);
		clickableSelectionLayout.setOnLongClickListener(onLongClickListener);
	}
	
	public WHSelection getSelection() {
		return selection;
	}
	
	public void setSelection(WHSelection selection) {
		this.selection = selection;
	}
	
	
	/*************************************************
	****************  ABSTRACT METHODS  **************
	*************************************************/
	
	protected abstract void initView();
	
}
