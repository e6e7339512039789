/*
 * Hosts a lounge screen whose content area holds one of two child fragments, a vote view or a
 * polls view, chosen by tab buttons. newInstance stores the program details in the arguments
 * Bundle, and onCreate copies them into fields. onCreateView inflates the layout with the tab bar,
 * progress bar and empty-text view hidden. setupLounge picks the first child: onCreateView calls
 * it for launch types 8 and 7 or a tab already visible, and otherwise setMenuVisibility calls it,
 * with isLoaded stopping a second build there. Child fragments are looked up by the tags
 * TagFragVote and TagFragPolls in the fragment manager holding this fragment, and are reused when
 * found.
 */
package com.synoto.icouch.fragment;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.quadator.app.R;

public class FragmentLounge extends Fragment implements View.OnClickListener {

	private Button btnPolls, btnVote;
	private Typeface typeface;
	private TextView txtNoData;
	private FrameLayout flContainerLounge;
	private ActionBarActivity activity;
	private String schedId, progId, progHashTag, progName, category;
	private LinearLayout llTabsTop;
	private ProgressBar progressLounge;
	/**
	 * Measured in onCreateView and passed to each new polls fragment.
	 */
	int actionBarHeight;
	/**
	 * Set just before setupLounge runs; setMenuVisibility skips building while it is true.
	 */
	private boolean isLoaded;
	private int position, launchPagetype;
	/**
	 * Holds a polls fragment only when this instance created it; it stays null when a tagged one
	 * was reused, and setMenuVisibility then forwards to nothing.
	 */
	private FragmentPolls fragmentPolls;

	/**
	 * These values go in the arguments Bundle, so a fragment the system recreates keeps them.
	 */
	public static FragmentLounge newInstance(int position, String schedId, String progId, String progHashTag, String progName, String progCategory, int launchPageType) {
		FragmentLounge frag = new FragmentLounge();

		Bundle args = new Bundle();
		args.putInt("Position", position);
		args.putString("SchedId", schedId);
		args.putString("ProgId", progId);
		args.putString("ProgHashTag", progHashTag);
		args.putString("ProgName", progName);
		args.putString("Category", progCategory);
		args.putInt("LaunchPageType", launchPageType);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e(FragmentLounge.class.getSimpleName(), "onCreate called");
		Bundle args = getArguments();
		// getArguments is not null-checked, so the fragment must be made through newInstance.
		position = args.getInt("Position");
		schedId = args.getString("SchedId");
		progId = args.getString("ProgId");
		progHashTag = args.getString("ProgHashTag");
		progName = args.getString("ProgName");
		category = args.getString("Category");
		launchPagetype = args.getInt("LaunchPageType");

		// The host must be an ActionBarActivity or the cast throws; the font is loaded once here
		// for every text view and button.
		activity = (ActionBarActivity) getActivity();
		typeface = CustomFont.get(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
		try {
			// The cast and the measurement happen before inflation, so if either throws, the catch
			// returns a null view.
			actionBarHeight = Util.getActionBarHeight((ActionBarActivity) getActivity());
			Log.e(FragmentLounge.class.getSimpleName(), "onCreateView called");

			view = inflater.inflate(R.layout.fragment_lounge, container, false);

			llTabsTop = (LinearLayout) view.findViewById(R.id.ll_lounge_top);
			// Hidden until setupLounge or a Vote click makes it visible.
			llTabsTop.setVisibility(View.GONE);

			flContainerLounge = (FrameLayout) view.findViewById(R.id.container_fragment_lounge);

			progressLounge = (ProgressBar) view.findViewById(R.id.progress_frag_lounge);
			progressLounge.setVisibility(View.GONE);

			txtNoData = (TextView) view.findViewById(R.id.txt_no_data_lounge);
			txtNoData.setTypeface(typeface);
			txtNoData.setVisibility(View.GONE);

			btnVote = (Button) view.findViewById(R.id.btn_vote);
			btnVote.setTypeface(typeface);
			btnVote.setOnClickListener(this);

			btnPolls = (Button) view.findViewById(R.id.btn_polls);
			btnPolls.setTypeface(typeface);
			btnPolls.setOnClickListener(this);

			// Launch page types 8 and 7, and a tab already shown, build the lounge as soon as the
			// view exists. Other types wait for setMenuVisibility. Setting isLoaded first stops
			// setMenuVisibility from building it a second time.
			if (launchPagetype == 8 || launchPagetype == 7 || isMenuVisible()) {
				isLoaded = true;
				
				setupLounge();
			}

		} catch (Exception e) {
			Log.e(FragmentLounge.class.getSimpleName(), e);
		}
		return view;
	}

	@Override
	public void onClick(View view) {

		FragmentManager fragmentManager = getFragmentManager();
		// One transaction per click, begun outside the try; only the Vote and Polls cases commit
		// it.
		FragmentTransaction ft = fragmentManager.beginTransaction();

		try {

			switch (view.getId()) {

			case R.id.btn_vote:
				FlurryAgent.logEvent("Filter ProgramVote");
				// The pressed button gets the selected drawable and text colour, and the other
				// button the unselected pair.
				btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
				btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));

				btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
				btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

				try {
					llTabsTop.setVisibility(View.VISIBLE);

					Fragment frag = fragmentManager.findFragmentByTag("TagFragVote");

					// Reusing a fragment found by tag keeps its state; a new one is added under
					// the tag so later clicks and setupLounge find it.
					if (frag != null) {
						ft.replace(R.id.container_fragment_lounge, frag).commit();
					} else {
						frag = FragmentVote.newInstance(schedId);
						ft.replace(R.id.container_fragment_lounge, frag, "TagFragVote").commit();
					}

				} catch (Exception e) {
					Log.e(FragmentLounge.class.getSimpleName(), e);
				}

				break;

			case R.id.btn_polls:
				FlurryAgent.logEvent("Filter ProgramPolls");
				btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
				btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));

				btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
				btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

				try {
					Fragment fragPolls = fragmentManager.findFragmentByTag("TagFragPolls");
					if (fragPolls != null) {
						ft.replace(R.id.container_fragment_lounge, fragPolls).commit();
						Log.e(FragmentLounge.class.getSimpleName(), "fragFeedsAll reference is called");
					} else {
						// A new polls fragment gets the schedule id, program id, hashtag, name and
						// action bar height, and is kept in fragmentPolls.
						fragmentPolls = FragmentPolls.newInstance(schedId, progId, progHashTag, progName, actionBarHeight);
						ft.replace(R.id.container_fragment_lounge, fragmentPolls, "TagFragPolls").commit();
					}
				} catch (Exception e) {
					Log.e(FragmentLounge.class.getSimpleName(), e);
				}
				break;

			}

		} catch (Resources.NotFoundException e) {
			Log.e(FragmentLounge.class.getSimpleName(), e);
		} catch (Exception e) {
			Log.e(FragmentLounge.class.getSimpleName(), e);
		}

	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		try {

			if (menuVisible) {
				// fragment is visible
				Log.e(FragmentLounge.class.getSimpleName(), "setMenuVisibility: visible, " + position);
				// Passes visibility on to a polls fragment this instance created.
				if (fragmentPolls != null)
					fragmentPolls.setMenuVisibility(menuVisible);
				FlurryAgent.logEvent("Tab ProgramLounge");

				// Builds the lounge once, the first time the tab becomes visible after its view
				// exists (onCreateView builds it otherwise). Types 8 and 7 were built there.
				if (!isLoaded && llTabsTop != null && launchPagetype != 8 && launchPagetype != 7) {
					isLoaded = true;
					setupLounge();					
				}
				
			} else {
				// fragment is hidden
				Log.e(FragmentLounge.class.getSimpleName(), "setMenuVisibility: hidden");
			}

		} catch (Exception e) {
			Log.e(FragmentLounge.class.getSimpleName(), e);
		}

	}
	
	/**
	 * To setUp the lounge tabs, VOTE and POLLS
	 */
	private void setupLounge(){
		
		try {
			FragmentManager fragmentManager = getFragmentManager();
			// A single transaction serves whichever child this method picks, and each branch
			// commits it once.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			
			
			// category must be non-null; the comparison ignores case, so "nonfiction" matches too.
			if (category.equalsIgnoreCase("NonFiction")) {

				try {

					llTabsTop.setVisibility(View.VISIBLE);

					// Example: NonFiction with launch type 8 shows the tab bar with Polls selected
					// and the polls child. NonFiction with type 7 shows Vote selected and the vote
					// child.
					if (launchPagetype == 8){
						
						btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
						btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));

						btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
						btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
						
						try {
														
							Fragment fragPolls = fragmentManager.findFragmentByTag("TagFragPolls");
							if (fragPolls != null) {
								ft.replace(R.id.container_fragment_lounge, fragPolls).commit();
								Log.e(FragmentLounge.class.getSimpleName(), "fragFeedsAll reference is called");
							} else {
								fragmentPolls = FragmentPolls.newInstance(schedId, progId, progHashTag, progName, actionBarHeight);
								ft.replace(R.id.container_fragment_lounge, fragmentPolls, "TagFragPolls").commit();
							}
						} catch (Exception e) {
							Log.e(FragmentLounge.class.getSimpleName(), e);
						}
						
					}else {	
						btnVote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_episodes_sel));
						btnVote.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));

						btnPolls.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
						btnPolls.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
						
						Fragment frag = fragmentManager.findFragmentByTag("TagFragVote");

						if (frag != null) {
							ft.replace(R.id.container_fragment_lounge, frag).commit();
						} else {
							frag = FragmentVote.newInstance(schedId);
							ft.replace(R.id.container_fragment_lounge, frag, "TagFragVote").commit();
						}
					}

				} catch (Exception e) {
					Log.e(FragmentLounge.class.getSimpleName(), e);
				}
			} else {
				 // Any other category, such as "Fiction", hides the tab bar and shows only the
				 // polls child, whatever the launch type.
				 llTabsTop.setVisibility(View.GONE);
				try {

					// Replace with polls fragment
					Fragment fragPolls = fragmentManager.findFragmentByTag("TagFragPolls");
										
					if (fragPolls != null) {
						ft.replace(R.id.container_fragment_lounge, fragPolls).commit();
						Log.e(FragmentLounge.class.getSimpleName(), "fragFeedsAll reference is called");
					} else {
						fragmentPolls = FragmentPolls.newInstance(schedId, progId, progHashTag, progName, actionBarHeight);
						ft.replace(R.id.container_fragment_lounge, fragmentPolls, "TagFragPolls").commit();
					}

				} catch (Exception e) {
					Log.e(FragmentLounge.class.getSimpleName(), e);
				}
			}

		} catch (Exception e) {
			// Errors are only logged, and any step not reached leaves the content area as it was.
			Log.e(FragmentLounge.class.getSimpleName(), e);
		}
		
	}

}
