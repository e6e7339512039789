/*
 * Shows the programs passed in its arguments, mixed with banner and ad entries, and routes taps by
 * entry kind. onCreate reads the list, and onCreateView binds ProgListAdapter to it and keeps that
 * adapter in a static field so notifyProgListAdapter can redraw from outside. Each entry is one of
 * three kinds, decided the same way in getView and onItemClick: banner content, an ad slot with a
 * positive ad type, or a plain program.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.quadator.app.ContentStoryPage;
import com.quadator.app.ProgHome;
import com.quadator.app.R;

import java.util.ArrayList;

/**
 * AppHome's program list: programs and the brand banners the store data puts between them. A
 * program opens ProgHome, a banner opens the page it carries in ContentStoryPage; other ad slots
 * show nothing.
 */
public class FragmentProgList extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "FragmentProgList";

	/** Static so notifyProgListAdapter can refresh the list after a follow elsewhere. */
	private static ProgListAdapter adapterProgList;

	private Activity activity;
	private ArrayList<Program> arrProgData = new ArrayList<Program>();
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private Typeface typeface;
	/**
	 * Width query appended to image URLs, for example "?width=1080" on a screen 1080 pixels wide.
	 */
	private String reSize;

	public static FragmentProgList newInstance(ArrayList<Program> arrProgData) {
		FragmentProgList fragment = new FragmentProgList();
		Bundle args = new Bundle();
		args.putParcelableArrayList("com.quadator.app.arrProgData", arrProgData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle args = getArguments();
			// Without arguments the fragment keeps its empty list and the view shows the no-data
			// text.
			if (args != null && args.getParcelableArrayList("com.quadator.app.arrProgData") != null)
				arrProgData = args.getParcelableArrayList("com.quadator.app.arrProgData");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_prog_list, container, false);
			activity = getActivity();
			typeface = CustomFont.get(activity);
			reSize = "?width=" + Util.getScreenWidth(activity);

			ListView lvProgList = (ListView) view.findViewById(R.id.lv_prog_list);
			TextView txtNoData = (TextView) view.findViewById(R.id.txt_no_data_prog_list);
			txtNoData.setTypeface(typeface);
			// Decided once at view creation; later changes to the list do not toggle this text.
			txtNoData.setVisibility(arrProgData.size() > 0 ? View.GONE : View.VISIBLE);

			adapterProgList = new ProgListAdapter(activity, arrProgData);
			lvProgList.setAdapter(adapterProgList);
			lvProgList.setOnItemClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Program prog = arrProgData.get(position);
			BannerContent banner = prog.getBannerContent();
			// The banner is checked first. Among the other entries only a non-positive ad type
			// opens ProgHome, so a tap on an ad slot does nothing.
			if (banner != null) {
				Intent intent = new Intent(activity, ContentStoryPage.class);
				intent.putExtra("BannerId", banner.getId());
				intent.putExtra("Title", banner.getPageHeader());
				intent.putExtra("PageText1", banner.getPageText1());
				intent.putExtra("PageImage1", banner.getPageImage1());
				startActivity(intent);
			} else if (prog.getAdBannerType() <= 0) {
				Intent intent = new Intent(activity, ProgHome.class);
				// The whole Program goes as an extra, which works because the list in the
				// arguments is already Parcelable.
				intent.putExtra("com.quadator.app.ChildData", prog);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Redraws the list, e.g. after AppHome.setProgParticipation changed a program's follow state.
	 */
	public static void notifyProgListAdapter() {
		try {
			// Only the adapter of the most recently created view is held; before any view exists
			// it is null and the call does nothing.
			if (adapterProgList != null)
				adapterProgList.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private class ProgListAdapter extends ArrayAdapter<Program> {

		ProgListAdapter(Context context, ArrayList<Program> arrProgData) {
			super(context, R.layout.prog_list_item, arrProgData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Rows are recycled, so every bind below sets each view's visibility and text
				// again instead of relying on the entry drawn there last.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.prog_list_item, parent, false);
					ViewHolder holder = new ViewHolder();
					holder.imgProg = (NetworkImageViewFadeIn) convertView.findViewById(R.id.img_prog);
					holder.imgProg.setDefaultImageResId(R.drawable.default_prog_img);
					holder.imgProg.setErrorImageResId(R.drawable.default_prog_img);
					holder.txtName = (TextView) convertView.findViewById(R.id.txt_prog_name);
					holder.txtName.setTypeface(typeface);
					holder.txtFollowers = (TextView) convertView.findViewById(R.id.txt_prog_followers);
					holder.txtFollowers.setTypeface(typeface);
					convertView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				Program prog = getItem(position);
				BannerContent banner = prog.getBannerContent();

				// Hidden first so a recycled row that showed a program does not keep its follower
				// count on a banner or ad slot.
				holder.txtFollowers.setVisibility(View.GONE);
				if (banner != null) {
					// Relative banner paths are resolved against the content host, as on the page
					// the banner opens.
					holder.imgProg.setVisibility(View.VISIBLE);
					String image = banner.getImage1();
					// Only paths without an http or https scheme get the host and the width query.
					// For example, "a.jpg" on a 1080 pixel screen becomes the host followed by
					// "a.jpg?width=1080", while full URLs load unchanged and without resizing.
					if (!Util.isEmptyString(image) && !image.contains("http://") && !image.contains("https://"))
						image = "http://content-host.example/" + image + reSize;
					holder.imgProg.setImageUrl(image, imageLoader);
					holder.txtName.setText(banner.getText2());
				} else if (prog.getAdBannerType() > 0) {
					// An ad slot shows neither image nor name, leaving an empty row.
					holder.imgProg.setVisibility(View.GONE);
					holder.txtName.setText("");
				} else {
					holder.imgProg.setVisibility(View.VISIBLE);
					holder.imgProg.setImageUrl("http://app.example/" + prog.getImage() + reSize, imageLoader);
					holder.txtName.setText(prog.getName());
					// Same rule as the about page: hidden at 0, the singular header at exactly 1.
					if (prog.getPartCount() > 0) {
						// For example, a count of 1 gives "1 " plus the singular header and a
						// count of 12 gives "12 " plus the plural one.
						holder.txtFollowers.setVisibility(View.VISIBLE);
						holder.txtFollowers.setText(prog.getPartCount() + " " + getResources().getString(
								prog.getPartCount() == 1 ? R.string.txt_follower_header : R.string.txt_followers_header));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's views in its tag so getView looks them up only when it inflates a row.
	 */
	static class ViewHolder {
		protected NetworkImageViewFadeIn imgProg;
		protected TextView txtName;
		protected TextView txtFollowers;
	}
}
