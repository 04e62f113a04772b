/*
 * Inflates the About screen and fills it with the app version, a support phone number and the
 * current year, all read when the view is created. onCreateView finds the three text views and
 * then calls updateContent, which skips any view the layout does not contain.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

public class WHAboutFragment extends WHBaseFragment
{
	private TextView applicationNumber;
	private TextView phoneNumber;
	private TextView copyrightYear;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);

		applicationNumber = rootView.findViewById(R.id.applicationNumber);
		phoneNumber = rootView.findViewById(R.id.phoneNumber);
		copyrightYear = rootView.findViewById(R.id.copyrightYear);
		updateContent();

		return rootView;
	}

	private void updateContent()
	{
		String telephoneNumber = WHEnvironmentManager.shared().getPhoneNumber(getActivity());
		String versionNumber = WHEnvironmentManager.shared().getAppVersion(getActivity());

		if(applicationNumber != null)
			applicationNumber.setText(versionNumber);

		if(phoneNumber != null)
		{
			// An empty number hides the whole phone line rather than showing the label with
			// nothing after it.
			if(WHUtility.isEmpty(telephoneNumber))
			{
				phoneNumber.setVisibility(View.GONE);
			}
			else
			{
				// The label and the number are joined with a single space, e.g. label L and number
				// N give "L N".
				phoneNumber.setText(getString(R.string.about_phone_number) + " " + telephoneNumber);
				phoneNumber.setVisibility(View.VISIBLE);
			}
		}

		if(copyrightYear != null)
			copyrightYear.setText(String.valueOf(WHUtility.getCurrentYear()));
	}

}
