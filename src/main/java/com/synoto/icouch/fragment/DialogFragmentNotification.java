/*
 * Shows one push notification as a dialog: the description, an image or video thumbnail loaded
 * through the shared image loader, and a view button that getContentIntent turns into the matching
 * screen. Media paths that carry no scheme get the media base prepended, both for the picture and
 * for the zoom screen. Both buttons and a cancel end the host activity along with the dialog. The
 * notification arrives only through the arguments bundle, so newInstance is the way to create it.
 */
package com.synoto.icouch.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.AppNotification;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.quadator.app.AdTechVideoActivity;
import com.quadator.app.R;
import com.quadator.app.ZoomImageViewActivity;

/**
 * The update popup of a push notification: its text, and for an image (type 2), a video (type 3)
 * or a link (type 4) a button that opens it. Closing it closes the transparent page that hosts it.
 */
public final class DialogFragmentNotification extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "DialogFragmentNotification::";
	// Base for relative media paths
	private final static String ROOT_URL = "http://media.example/";
	/**
	 * Captured in onCreateView; onClick, getContentIntent and onCancel rely on it having been set
	 * there.
	 */
	private FragmentActivity activity;
	private AppNotification notification;

	/**
	 * The notification goes into the arguments bundle so it survives the fragment being recreated;
	 * onCreate reads it back under the same key.
	 */
	public static DialogFragmentNotification newInstance(AppNotification notification) {
		DialogFragmentNotification fragment = new DialogFragmentNotification();
		Bundle args = new Bundle();
		args.putParcelable("Notification", notification);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notification = getArguments().getParcelable("Notification");
		// STYLE_NO_TITLE with theme 0 keeps the default dialog theme and drops the title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_notification, container, false);
		try {
			activity = getActivity();
			Typeface typeface = CustomFont.get(activity);
			TextView txtMessage = (TextView) view.findViewById(R.id.txt_push_notification);
			txtMessage.setTypeface(typeface);
			txtMessage.setText(notification.getDescription());

			// An image shows itself, a video its thumbnail.
			String img = notification.getType() == 2 ? notification.getMediaPath() : notification.getType() == 3 ? notification.getThumbnail() : "";
			if (!Util.isEmptyString(img)) {
				// A path holding a scheme anywhere is used as is. Any other path is taken as
				// relative, so a path like img/a.jpg becomes the media base followed by img/a.jpg.
				if (!img.contains("http://") && !img.contains("https://")) {
					img = ROOT_URL + img;
				}
				NetworkImageViewFadeIn imgNotification = (NetworkImageViewFadeIn) view.findViewById(R.id.img_push_notification);
				imgNotification.setDefaultImageResId(R.drawable.default_prog_img);
				imgNotification.setErrorImageResId(R.drawable.default_prog_img);
				imgNotification.setVisibility(View.VISIBLE);
				imgNotification.setImageUrl(img, AppContext.getInstance().getImageLoader());
			}

			Button btnView = (Button) view.findViewById(R.id.btn_push_notification_view);
			btnView.setTypeface(typeface);
			btnView.setOnClickListener(this);
			// The button is hidden for plain text (type 1) and whenever no media path came, since
			// getContentIntent would then have nothing to open.
			if (notification.getType() == 1 || Util.isEmptyString(notification.getMediaPath())) {
				btnView.setVisibility(View.GONE);
			}
			Button btnClose = (Button) view.findViewById(R.id.btn_push_notification_close);
			btnClose.setTypeface(typeface);
			btnClose.setOnClickListener(this);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_push_notification_view:
				FlurryAgent.logEvent("PopupNotification Update View Click");
				// A null intent, such as a video path with none of the known markers, just closes
				// the dialog without opening anything.
				Intent intent = getContentIntent();
				if (intent != null) {
					startActivity(intent);
				}
				close();
				break;
			case R.id.btn_push_notification_close:
				close();
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * The screen for the notification's media: the zoom for an image, the pre-roll and player for a
	 * video (the markers as the notification details page reads them), the browser for a link.
	 */
	private Intent getContentIntent() {
		String path = notification.getMediaPath().trim();
		Intent intent = null;
		if (notification.getType() == 2) {
			intent = new Intent(activity, ZoomImageViewActivity.class);
			intent.putExtra("image", path.contains("http://") || path.contains("https://") ? path : ROOT_URL + path);
		} else if (notification.getType() == 3) {
			// The markers are tried in order and the first one found wins; the video path is
			// whatever follows it. For example, a path ending in u=abc gives videoPath abc and
			// videoType 1, while a path holding cnwk= gets type 4 even if u= appears later in it.
			String[] markers = { "cnwk=", "u=", "y=" };
			int[] videoTypes = { 4, 1, 2 };
			for (int i = 0; i < markers.length && intent == null; i++) {
				if (path.contains(markers[i])) {
					intent = new Intent(activity, AdTechVideoActivity.class);
					intent.putExtra("videoPath", path.substring(path.indexOf(markers[i]) + markers[i].length()));
					intent.putExtra("videoType", videoTypes[i]);
					intent.putExtra("FeedId", notification.getId());
				}
			}
		} else if (notification.getType() == 4) {
			// A link goes to whatever app handles ACTION_VIEW for the parsed URI; the path is used
			// unchanged, without the media base.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
		}
		return intent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A cancel by the back key or an outside touch ends the host activity, just as close does.
		activity.finish();
	}

	/**
	 * Dismisses first, then finishes the host activity.
	 */
	private void close() {
		dismiss();
		activity.finish();
	}
}
