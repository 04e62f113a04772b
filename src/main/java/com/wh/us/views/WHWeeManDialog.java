/*
 * Shows a profile dialog that fills in the user's name, balances and account number, then lists
 * account links in a one-column grid. The constructor sets the layout and records the lowercased
 * reset-password label. show() fills the text fields from WHUserInfo, then copies the links from
 * WHEnvironmentManager into accountLinks and attaches the adapter. Tapping a row calls
 * processItem, which either opens the link's URL with a view intent or starts a modal activity
 * with extras, then dismisses the dialog. The last tapped link stays readable through getLink.
 */
package com.wh.us.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHModalActivity;
import com.wh.us.activities.WHModalWebViewActivity;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class WHWeeManDialog extends WHDialog{	
				
	/**
	 * Static, so every instance shares it; SetupLayout applies it to the grid.
	 */
	private static int gridNumColumns = 1;
	
	/**
	 * Null until show() runs addItemsToScreen; processItem treats null as nothing to open and just
	 * dismisses.
	 */
	private List<WHExternalLink> accountLinks;
	
	/**
	 * Null until a row is tapped, and it stays set after the dialog is dismissed.
	 */
	private WHExternalLink clickedLink;
	
	/**
	 * Holds lowercased labels that getMenuItemIconId matches exactly against lowercased titles,
	 * not by substring.
	 */
	private List<String> settingRelatedItems;
	
	/*
	 * Constructor
	 */
	public WHWeeManDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Point rowAnchor, int resourcekey) {
		super(context, cancelable, cancelListener, getAnchorFromCorner(context, rowAnchor), resourcekey);
		// The layout is set here, so the findViewById calls made later in show() can find their
		// views.
		setContentView(R.layout.wh_profile_dialog);
		clickedLink = null;
		settingRelatedItems = new ArrayList<String>();
		addSettingReleatedItem();
	}
	
	/*
	 * Scales a fixed corner offset by the screen density; the given anchor
	 * itself is returned unchanged
	 */
	private static Point getAnchorFromCorner(Context context, Point cornerAnchor) {
		
		Point anchor = new Point(35, 20);
		
		float density = context.getResources().getDisplayMetrics().density;
		anchor.x = (int) (anchor.x * density);
		anchor.y = (int) (anchor.y* density);
		
		return cornerAnchor;
	}
	
	/*
	 * Overridden show method to paint the UI and fill the menu
	 */
	@Override
	public void show() {
		super.show();
		SetupLayout();
		addItemsToScreen();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	private void addSettingReleatedItem() {
		if(settingRelatedItems == null)
		{
			settingRelatedItems = new ArrayList<String>();
		}
		
		// Lowercased, so the exact match against title.toLowerCase() ignores case.
		settingRelatedItems.add(m_context.getString(R.string.reset_password).toLowerCase());
	}
	
	/*
	 * Paint UI
	 */
	private void SetupLayout() {
		
		// Account Number
		String accountNumber = WHUserInfo.shared().getAccountNumber();
		
		// Undecided Balance
		String balanceUndecided = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(String.valueOf(WHUserInfo.shared().getBalanceUndecided()), false);

		String first_name = WHUtility.setFirstCaseUpperCase(WHUserInfo.shared().getFirstName());
		String last_name = WHUtility.setFirstCaseUpperCase(WHUserInfo.shared().getLastName());
		
		TextView nameTextView = findViewById(R.id.profileDialogAccountName);
		nameTextView.setText(first_name + " " + last_name);

		String balance = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(String.valueOf(WHUserInfo.shared().getBalanceCurrent()), false);
		TextView balanceTextView = findViewById(R.id.profileDialogAccountBalance);
		balanceTextView.setText(balance);
		
		TextView accountNumberTextView = findViewById(R.id.profileDialogAccountNumber);
		accountNumberTextView.setText(accountNumber);
		
		TextView undecidedBalanceTextView = findViewById(R.id.profileDialogUndecidedBalance);
		undecidedBalanceTextView.setText(balanceUndecided);		

		// gridView is assigned only here, and SetListAdapter depends on it, so SetupLayout must
		// run before addItemsToScreen.
		gridView = findViewById(R.id.WeemanDialogGrid);
		gridView.setNumColumns(gridNumColumns);
	}
	
	/*
	 * Creates adapter and sets the grid to use to it
	 */
	private void SetListAdapter() {
		MyGridViewAdapter gridAdapter = new MyGridViewAdapter();
		gridView.setAdapter(gridAdapter);		
	}	
	
	private GridView gridView;
	
	/*
	 * Dynamic Adapter class that is used to populate the grid view
	 */
	public class MyGridViewAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// accountLinks is filled before the adapter is created, so this count is never read
			// while the list is null.
			return accountLinks.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound by position from accountLinks, so the grid does not use the item or
			// the id.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Passing the grid as parent with attachToRoot false gives the row the grid's
				// layout params without adding it to the grid yet.
				convertView = inflater.inflate(R.layout.row_wee_man_dialog, gridView, false);
			}
			
	        // A position past the end of the list gets no view at all.
	        if(position >= accountLinks.size())
	        	return null;
	        
	        // Fetch a single item
	        WHExternalLink link = accountLinks.get(position);
	        
	        // Populate title
	        TextView title = convertView.findViewById(R.id.weeManButtonTextView);
	        title.setText(link.getTitle());

	        // Populate icon
	        ImageView icon = convertView.findViewById(R.id.weeManButtonImageView);
	        icon.setImageResource(getMenuItemIconId(link.getTitle()));
	        
			LinearLayout menuItem = convertView.findViewById(R.id.weeManButtonLayout);
			menuItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A recycled view gets a new listener each time it is bound, so the tap goes
					// to the row's current position.
					processItem(position);
				}
			});
	        
	        return convertView;
		}
		
	}
		
	private int getMenuItemIconId(String title)
	{
		// The tests run in order and a later match wins. For example, a title containing both
		// "help" and "logout" gets the exit icon. A title that matches nothing keeps the star.
		int imageId = R.drawable.menu_star;		
		
		if(title.toLowerCase().contains("account history"))
			imageId = R.drawable.transaction;
		if (title.toLowerCase().contains("deposit funds"))
			imageId = R.drawable.deposit;
		if(title.toLowerCase().contains("deposit history"))
			imageId = R.drawable.account_menu_account_withdrawal;
		if(title.toLowerCase().contains("help"))
			imageId = R.drawable.help;
		if(title.toLowerCase().contains("open tickets"))
			imageId = R.drawable.open_bets;
		if(title.toLowerCase().contains("logout"))
			imageId = R.drawable.exit;
		if(title.toLowerCase().contains("account limits"))
			imageId = R.drawable.block_3x;
		if(settingRelatedItems != null && settingRelatedItems.contains(title.toLowerCase()))
			imageId = R.drawable.ic_setting_chathams;
		if(title.toLowerCase().contains("deposit limits"))
			imageId = R.drawable.ic_block;
		
		return imageId;
	}
	
	private void processItem(int position) {
		// A position past the end, or tapping before the list is loaded, only closes the dialog.
		if(accountLinks == null || accountLinks.size() <= position)
		{
			dismiss();
			return;
		}
		
		clickedLink = accountLinks.get(position);
		
		Intent intent;

		// The browser path uses the link's URL directly. Otherwise the app's own modal activity is
		// started.
		if (clickedLink.isShouldOpenInBrowser() && !WHUtility.isEmpty(clickedLink.getTitle())) {				
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedLink.getUrl()));
		} else {	
			
			// This analytics event fires only on the modal path, and only for a title equal to the
			// literal while ignoring case.
			if(clickedLink.getTitle().equalsIgnoreCase("deposit funds"))
			{
				String accountNo = WHUserInfo.shared().getAccountNumber();
				
				WHAnalyticsManager.shareManager(m_context).createDepositFundsEvent(accountNo);
			}
			
			Class modalClass = getModalClass();
			
			intent = new Intent(m_context, modalClass);
			intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", clickedLink.getUrl());
			// The position is passed as the link's index in the list that WHEnvironmentManager
			// returned.
			intent.putExtra("ACTIVITY_EXTERNAL_LINK_INDEX_KEY_FOR_INTENT", position);
			intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", clickedLink.getTitle());
			intent.putExtra("ACTIVITY_EXTERNAL_LINK_FEATURED_STRING", clickedLink.getFeatureString());
		}
		
		m_context.startActivity(intent);
		
		// The dialog closes only after the activity has been started.
		dismiss();
	}
	
	private Class getModalClass()
	{		
		// These four localized titles open WHModalActivity; every other title opens
		// WHModalWebViewActivity.
		if (clickedLink.getTitle().equalsIgnoreCase(m_context.getString(R.string.reset_password)) 
				|| clickedLink.getTitle().equalsIgnoreCase(m_context.getString(R.string.self_limits))
				|| clickedLink.getTitle().equalsIgnoreCase(m_context.getString(R.string.account_history))
				|| clickedLink.getTitle().equalsIgnoreCase(m_context.getString(R.string.open_ticket)))
			return WHModalActivity.class;
		else 
			return WHModalWebViewActivity.class;
	}
	
	/*
	 * Adds all of the items to the screen
	 */
	private void addItemsToScreen() {
		// Extra links are added on every show, before the list is read. The new ArrayList gives
		// the adapter its own list of links.
		WHEnvironmentManager.shared().addExtraAccountLinks(getContext());
		accountLinks = new ArrayList<WHExternalLink>();
		accountLinks.addAll(WHEnvironmentManager.shared().getAccountLinks()); 
		SetListAdapter();
	}
	
	/**
	 * Returns the link tapped most recently, or null if no row was opened.
	 */
	public WHExternalLink getLink() {
        return clickedLink;
    }
}
