/*
 * Shows a list of ProgButtonData entries in a ListView through a CastAdapter. newInstance puts the
 * list into the arguments Bundle. onCreate reads it back, and a saved copy takes precedence.
 * onCreateView draws it, and onSaveInstanceState writes it back under the same key. The width of
 * each row image is derived from the screen width before the adapter is built.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoto.icouch.adapter.CastAdapter;
import com.synoto.icouch.bean.ProgButtonData;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;

import java.util.ArrayList;

public class FragmentJudges extends Fragment {

	private Activity activity;
	/**
	 * Stays empty until onCreate replaces it, and stays empty when no arguments were set, for
	 * example when setArguments failed in newInstance.
	 */
	private ArrayList<ProgButtonData> arrProgButtonData = new ArrayList<ProgButtonData>();
	private int screenWidth, imgWidthUser;
	private ListView lvJudges;

	public static FragmentJudges newInstance(ArrayList<ProgButtonData> arrProgButtonData) {

		FragmentJudges fragment = new FragmentJudges();
		try {
			Bundle args = new Bundle();
			// onCreate reads and onSaveInstanceState writes this same key, so all three uses must
			// change together.
			args.putParcelableArrayList("com.quadator.app.arrProgButtonData", arrProgButtonData);
			fragment.setArguments(args);
		} catch (Exception ex) {
			Log.e(FragmentJudges.class.getSimpleName(), ex);
		}
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Bundle args = getArguments();
			if (args != null) {
				arrProgButtonData = args.getParcelableArrayList("com.quadator.app.arrProgButtonData");
			}
			// Handle null if app is killed
			if (savedInstanceState != null) {
				// Checked after the arguments, so a list from saved state replaces the one passed
				// to newInstance.
				if (savedInstanceState.containsKey("com.quadator.app.arrProgButtonData"))
					arrProgButtonData = savedInstanceState.getParcelableArrayList("com.quadator.app.arrProgButtonData");
			}

		} catch (Exception e) {
			Log.e(FragmentJudges.class.getSimpleName(), e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
		try {
			activity = getActivity();
			screenWidth = Util.getScreenWidth(activity);
			// The row image width comes from the measured screen width and a shared constant, and
			// is handed to the adapter.
			imgWidthUser = Util.getElementWidth(screenWidth, Constants.IMAGE_WIDTH_CHAT_USER);

			view = inflater.inflate(R.layout.fragment_judges, container, false);

			lvJudges = (ListView) view.findViewById(R.id.lv_judges);
			CastAdapter adapterJudges = new CastAdapter(activity, arrProgButtonData, imgWidthUser);
			lvJudges.setAdapter(adapterJudges);

		} catch (Exception ex) {
			Log.e(FragmentJudges.class.getSimpleName(), ex);
		}
		// Null if inflation or any lookup threw, since the catch only logs.
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(FragmentJudges.class.getSimpleName(), "onActivityCreated");

		try {
			// Keeps this instance, and with it the list field, when the activity is recreated.
			this.setRetainInstance(true);
		} catch (Exception ex) {
			Log.e(FragmentJudges.class.getSimpleName(), ex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(FragmentJudges.class.getSimpleName(), "onSaveInstance called");
		try {
			outState.putParcelableArrayList("com.quadator.app.arrProgButtonData", arrProgButtonData);
		} catch (Exception ex) {
			Log.e(FragmentJudges.class.getSimpleName(), ex);
		}
	}

}
