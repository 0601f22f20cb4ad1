package cn.pelderix.meetoftuhao.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.service.NewsService;

public class Receiver extends BroadcastReceiver {

	/** NewsService's alarm: starts its red-point refresh again, which sets the next alarm. */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(intent.getAction(), "fromNewsService")) {
			context.startService(new Intent(context, NewsService.class).setAction(NewsService.class.getName()));
		}
	}
}
