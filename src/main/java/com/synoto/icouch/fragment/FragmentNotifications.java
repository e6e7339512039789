/*
 * Fetches the signed-in user's notifications once per view in a background task and shows them in
 * a list, or shows a no-data text when none come back. onCreateView finds the views.
 * onActivityCreated empties the shared list, binds the adapter to it and starts LoadAsync, whose
 * onPostExecute appends to that same list so the adapter sees the new rows. A tap swaps the detail
 * fragment into the page's container and adds it to the back stack.
 */
package com.synoto.icouch.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoto.icouch.adapter.NotificationAdapter;
import com.synoto.icouch.api.NotificationApi;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.quadator.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's notifications in NotificationsPage; a tap opens FragmentNotificationDetail in the
 * page's container, and back returns to the list.
 */
public class FragmentNotifications extends Fragment implements AdapterView.OnItemClickListener {

	private final static String TAG = "FragmentNotifications";

	private FragmentActivity activity;
	private ListView lvNotifications;
	private TextView txtNoData;
	private FrameLayout loader;
	private NotificationAdapter adapterNotifications;
	private ArrayList<AppNotification> arrNotifications = new ArrayList<AppNotification>();
	/**
	 * Image size handed to the adapter, derived from the screen width with the chat user image
	 * constant.
	 */
	private int imgWidthNotification;

	public static FragmentNotifications newInstance() {
		return new FragmentNotifications();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
		try {
			activity = getActivity();
			imgWidthNotification = Util.getElementWidth(Util.getScreenWidth(activity), Constants.IMAGE_WIDTH_CHAT_USER);

			lvNotifications = (ListView) rootView.findViewById(R.id.lv_notifications);
			lvNotifications.setOnItemClickListener(this);
			loader = (FrameLayout) rootView.findViewById(R.id.loader_notifications);
			txtNoData = (TextView) rootView.findViewById(R.id.txt_no_notifications);
			txtNoData.setTypeface(CustomFont.get(activity));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The list lives as long as the fragment and LoadAsync only appends to it, so clearing
			// here keeps a re-created view from showing every notification twice.
			arrNotifications.clear();
			adapterNotifications = new NotificationAdapter(activity, imgWidthNotification, arrNotifications);
			lvNotifications.setAdapter(adapterNotifications);
			new LoadAsync().execute();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Because the transaction is added to the back stack, back pops the detail and the
			// list reappears. position indexes arrNotifications directly because the adapter shows
			// that list in order.
			activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container_fragment_notification, FragmentNotificationDetail.newInstance(arrNotifications.get(position)))
					.addToBackStack(null).commit();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	//======================================== LoadAsync ========================================
	class LoadAsync extends AsyncTask<Void, Void, ArrayList<AppNotification>> {

		@Override
		protected void onPreExecute() {
			loader.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<AppNotification> doInBackground(Void... params) {
			ArrayList<AppNotification> arrNotificationsAsync = null;
			try {
				String userToken = Util.getUserTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					// With no stored token the request still goes out, with "-1" as the token; the
					// token is masked before the URL is logged.
					userToken = "-1";
				}
				String url = "https://backend.example/web_api/api_notification.aspx?key=YOUR_API_KEY" + "&actid=1" + "&token=" + userToken;
				Log.e(TAG, "Get Notifications URL: " + url.replace("token=" + userToken, "token=***"));
				String strResponse = Util.getResponse(url);
				Log.e(TAG, "Get Notifications Response: " + strResponse);

				if (!Util.isEmptyString(strResponse)) {
					// Stays null on an empty response or on any network or parse failure, and
					// onPostExecute treats that like an empty result.
					arrNotificationsAsync = NotificationApi.parseUserNotificationsData(new JSONObject(strResponse));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return arrNotificationsAsync;
		}

		@Override
		protected void onPostExecute(ArrayList<AppNotification> arrNotificationsAsync) {
			try {
				// Null and an empty list both end in the no-data text, and the list view is hidden
				// rather than left empty.
				if (arrNotificationsAsync != null && arrNotificationsAsync.size() > 0) {
					arrNotifications.addAll(arrNotificationsAsync);
					adapterNotifications.notifyDataSetChanged();
					lvNotifications.setVisibility(View.VISIBLE);
					txtNoData.setVisibility(View.GONE);
				} else {
					lvNotifications.setVisibility(View.GONE);
					txtNoData.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				// Runs in finally so the loader disappears even when updating the views throws.
				loader.setVisibility(View.GONE);
			}
		}
	}
}
