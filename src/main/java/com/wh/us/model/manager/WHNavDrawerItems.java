/*
 * Builds the ordered list of navigation drawer entries held by the shared instance, in four
 * sections: primary labels from a string array, side-menu external links from the environment
 * manager plus an optional cooling-off entry, feature labels, and bottom labels. loadData must run
 * before the list accessors are useful, since shared() starts with an empty list. The first three
 * sections each record how many items they kept, and shouldDisplayTopDivider derives section
 * boundaries from those counts, so they describe only the latest load. Each item's icon is chosen
 * by matching its label against known titles, with a star icon as the fallback.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.model.object.WHNavigationDrawerItem;

import java.util.ArrayList;
import java.util.List;

public class WHNavDrawerItems {

	/**
	 * Lazily created by shared(), which also gives it an empty list so the accessors work before
	 * loadData.
	 */
	private static WHNavDrawerItems drawerItems;

	private List<WHNavigationDrawerItem> data;
	/**
	 * Section sizes from the last load; shouldDisplayTopDivider turns them into boundary
	 * positions.
	 */
	private int primaryCount = 0;
	private int featureLinkCount = 0;
	private int featureCount = 0;

	public static WHNavDrawerItems shared() {
		if (drawerItems == null) {
			drawerItems = new WHNavDrawerItems();
			drawerItems.data = new ArrayList<>();
		}
		return drawerItems;
	}

	public void loadData(Context context) {
		// A new list replaces the old one, so calling loadData again rebuilds the drawer instead
		// of appending duplicates.
		data = new ArrayList<>();

		// The order of these four calls fixes the item positions that the section counters and
		// divider checks assume.
		data.addAll(getPrimaryItems(context));
		data.addAll(getFeatureLinksItems(context));
		data.addAll(getFeatureItems(context));
		data.addAll(getBottomItems(context));
	}

	private List<WHNavigationDrawerItem> getPrimaryItems(Context context) {

		String[] primary = context.getResources().getStringArray(R.array.nav_drawer_labels_primary);
		// Reset before counting so a reload reflects only items kept this time.
		this.primaryCount = 0;
		List<WHNavigationDrawerItem> itemList = new ArrayList<>();

		for (String navItem : primary) {
			// A skipped label is left out of both the list and primaryCount, keeping the divider
			// positions aligned with the list.
			if (shouldSkipPrimaryItems(context, navItem)) {
				continue;
			}

			int icon = getNavItemLightIconId(context, navItem);
			WHNavigationDrawerItem drawerItem = new WHNavigationDrawerItem(navItem, icon, null);
			itemList.add(drawerItem);
			this.primaryCount += 1;
		}

		return itemList;
	}

	private List<WHNavigationDrawerItem> getFeatureLinksItems(Context context) {
		List<WHNavigationDrawerItem> itemList = new ArrayList<>();
		// Links whose title is null are dropped entirely and not counted.
		List<WHExternalLink> features = WHEnvironmentManager.shared().getSideMenuLinks();
		this.featureLinkCount = 0;

		for (WHExternalLink link : features) {
			String title = link.getTitle();
			if (title == null) {
				continue;
			}

			int navItemIcon = getNavItemLightIconId(context, title);
			WHNavigationDrawerItem drawerItem = new WHNavigationDrawerItem(title, navItemIcon, link);
			itemList.add(drawerItem);
			this.featureLinkCount += 1;
		}


		// The cooling-off entry goes after the links and is counted in featureLinkCount, so the
		// feature section starts after it.
		if (WHEnvironmentManager.shared().getUseCoolingOff()) {

			String coolingOffTitle = context.getResources().getString(R.string.nav_item_cooling_off);
			int coolingOffIcon = getNavItemLightIconId(context, coolingOffTitle);
			WHNavigationDrawerItem coolingOffItem = new WHNavigationDrawerItem(coolingOffTitle, coolingOffIcon, null);
			itemList.add(coolingOffItem);
			this.featureLinkCount += 1;
		}

		return itemList;
	}

	private List<WHNavigationDrawerItem> getFeatureItems(Context context) {
		String[] features = context.getResources().getStringArray(R.array.nav_drawer_labels_features);
		List<WHNavigationDrawerItem> itemList = new ArrayList<>();

		this.featureCount = 0;

		for (String navItem : features) {
			if (shouldSkipFeatureItems(context, navItem)) {
				continue;
			}

			int navItemIcon = getNavItemLightIconId(context, navItem);
			WHExternalLink link = null;
			// Live chat is the one feature label given a link, built from the environment's chat
			// URL and set to open inside the app rather than in a browser.
			if (navItem.equalsIgnoreCase(context.getString(R.string.nav_item_live_chat))) {
				link = new WHExternalLink();
				link.setTitle(navItem);
				link.setUrl(WHEnvironmentManager.shared().getLiveChatUrl());
				link.setShouldOpenInBrowser(false);
			}
			WHNavigationDrawerItem drawerItem = new WHNavigationDrawerItem(navItem, navItemIcon, link);
			itemList.add(drawerItem);
			this.featureCount += 1;
		}

		return itemList;
	}

	private List<WHNavigationDrawerItem> getBottomItems(Context context) {
		// Bottom items have no counter; their section runs from the last divider to the end of the
		// list.
		String[] bottom = context.getResources().getStringArray(R.array.nav_drawer_labels_bottom);
		List<WHNavigationDrawerItem> itemList = new ArrayList<>();

		for (String navItem : bottom) {
			int navItemIcon = getNavItemLightIconId(context, navItem);
			WHNavigationDrawerItem drawerItem = new WHNavigationDrawerItem(navItem, navItemIcon, null);
			itemList.add(drawerItem);
		}

		return itemList;
	}

	private boolean shouldSkipPrimaryItems(Context context, String navItem) {
		// Matching is case-insensitive against the resource string, and the item is hidden only
		// when the feature manager disallows it.
		boolean skipParlayCards = navItem.equalsIgnoreCase(
				context.getString(R.string.nav_item_parlay_cards)) &&
				!WHFeatureManager.shared().isPCardAllowed();

		boolean skipMyOdds = navItem.equalsIgnoreCase(
				context.getString(R.string.nav_item_my_odds)) &&
				!WHFeatureManager.shared().isMyOddsAllowed();

		return skipParlayCards || skipMyOdds;
	}

	private boolean shouldSkipFeatureItems(Context context, String navItem) {
		// Same rule as the primary check, applied to live chat and the sportsbook map.
		boolean skipChat = navItem.equalsIgnoreCase(
				context.getString(R.string.nav_item_live_chat)) &&
				!WHFeatureManager.shared().isLiveChatAllowed();

		boolean skipSportsbooks = navItem.equalsIgnoreCase(
				context.getString(R.string.nav_item_sportsbooks)) &&
				!WHFeatureManager.shared().isSportsBookMapAllowed();

		return skipChat || skipSportsbooks;
	}

	/**
	 * Every title that matches ignoring case overwrites position, so when several items match, a
	 * later one wins; -1 means no match.
	 */
	public int getNavItemPosition(String navMenuItemTitle) {
		int position = -1;
		for(WHNavigationDrawerItem navItem: data) {
			if(navItem.getTitle().equalsIgnoreCase(navMenuItemTitle)) {
				position = data.indexOf(navItem);
			}
		}

		return position;
	}

	private int getNavItemLightIconId(Context context, String navItem) {
		// Any label that matches none of the checks below keeps this star icon.
		int icon = R.drawable.ic_star_light;

		// Checked in order; a later match overrides an earlier one.
		if (navItem.equalsIgnoreCase(context.getResources().getString(R.string.nav_item_cooling_off))) icon = R.drawable.ic_cooling_off;
		if (navItem.equalsIgnoreCase("Account Limits")) icon = R.drawable.block_3x;
		if (navItem.equalsIgnoreCase("Self Exclusion")) icon = R.drawable.ico_self_exlusion;
		if (navItem.equalsIgnoreCase("sports")) icon = R.drawable.ic_available_sports_light;
		if (navItem.equalsIgnoreCase("Parlay Cards")) icon = R.drawable.ic_parlay_cards_light;
		if (navItem.equalsIgnoreCase("MyOdds")) icon =  R.drawable.ic_hashtag_light;
		if (navItem.equalsIgnoreCase("About")) icon = R.drawable.ic_about_light;
		if (navItem.equalsIgnoreCase("injuries")) icon = R.drawable.ic_injuries_light;
		if (navItem.equalsIgnoreCase("Logout")) icon = R.drawable.ic_logout_light;
		if (navItem.equalsIgnoreCase("Promotions") || navItem.equalsIgnoreCase("promos")) icon = R.drawable.ic_promos_light;
		if (navItem.equalsIgnoreCase("InPlay Schedule") || navItem.equalsIgnoreCase("inplay")) icon = R.drawable.ic_in_play_light;
		if (navItem.equalsIgnoreCase("Terms")) icon = R.drawable.ic_terms_light;
		if (navItem.equalsIgnoreCase("Privacy")) icon = R.drawable.ic_privacy_light;
		if (navItem.equalsIgnoreCase("Rules")) icon = R.drawable.ic_rules_light;
		if (navItem.equalsIgnoreCase("Help")) icon = R.drawable.ic_help_light;
		if (navItem.equalsIgnoreCase("Responsible Gaming")) icon = R.drawable.ic_responsible_gambling_light;
		// "how to deposit" and "Settings" both map to the settings icon.
		if (navItem.equalsIgnoreCase("how to deposit")) icon = R.drawable.ic_settings_light;
		if (navItem.equalsIgnoreCase("Quick Bet")) icon = R.drawable.ic_quick_bet_light;
		// These two checks compare against resource strings rather than fixed English text, so
		// they follow whatever the resources hold.
		if (navItem.equalsIgnoreCase(context.getString(R.string.nav_item_sportsbooks))) icon = R.drawable.ic_sportsbook_map_icon_light;
		if (navItem.equalsIgnoreCase(context.getString(R.string.nav_item_live_chat))) icon = R.drawable.ic_live_chat_light;
		if (navItem.equalsIgnoreCase("Settings")) icon = R.drawable.ic_settings_light;

		return icon;
	}

	public List<WHNavigationDrawerItem> getDrawerDataList() {
		return data;
	}

	public WHNavigationDrawerItem getSingleItem(int position) {
		// A position at or past the end gives null; for example, with five items position 5
		// returns null.
		return data.size() > position ? data.get(position) : null;
	}

	public boolean shouldDisplayTopDivider(int position) {
		// Example: 4 primary, 2 link and 3 feature items give dividers above positions 4, 6 and 9.
		// If a section is empty, two of these boundaries fall on the same position.
		int firstFeatureLinkPosition = this.primaryCount;
		int firstFeaturePosition = this.primaryCount + this.featureLinkCount;
		int firstBottomItemPosition = this.primaryCount + this.featureLinkCount + this.featureCount;

		return position == firstFeatureLinkPosition || position == firstFeaturePosition || position == firstBottomItemPosition;
	}

}
