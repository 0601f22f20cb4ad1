package cn.pelderix.meetoftuhao.activity;

import android.app.Activity;
import android.content.Context;

/** Base of the app's screens; keeps the one in front. */
public class BaseActivity extends Activity {
	/** The activity in front, null when none is. */
	public static Context curContext;

	@Override
	protected void onResume() {
		super.onResume();
		curContext = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (curContext == this) {
			curContext = null;
		}
	}
}
