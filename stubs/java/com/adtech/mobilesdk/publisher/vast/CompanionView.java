// Stand-in for the AdTech Mobile SDK view com.adtech.mobilesdk.publisher.vast.CompanionView (not
// available here): the app only names the type; no companion ad is ever shown.
package com.adtech.mobilesdk.publisher.vast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CompanionView extends FrameLayout {

	public CompanionView(Context context) {
		super(context);
	}

	public CompanionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
