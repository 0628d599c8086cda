/*
 * Handles each start request on the IntentService worker thread, one request at a time. It shows
 * an ongoing notification with a custom layout, streams the response into the app's external files
 * directory while updating the progress bar, then removes the notification and opens the
 * installer. On an I/O error it leaves a failure notice that can be dismissed instead.
 */
package com.ry.tlogistics.app.io.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ry.tlogistics.R;
import com.ry.tlogistics.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新服务：downloads the file of the "url" extra on its own thread, with a progress
 * notification, then opens the installer for it and stops.
 */
public class DownloadService extends IntentService {
	/**
	 * The same id is used for every update, so each notify replaces the one notification instead
	 * of adding another.
	 */
	private static final int NOTIFY_ID = 1;

	public DownloadService() {
		super("DownloadService");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.remote_view_layout);
		views.setImageViewResource(R.id.ivIcon, R.drawable.ic_launcher);
		views.setTextViewText(R.id.tvName, getString(R.string.app_name));
		Notification notification = new Notification(R.drawable.ic_launcher, "正在下载更新", System.currentTimeMillis());
		// Ongoing keeps the notice from being swiped away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = views;
		nm.notify(NOTIFY_ID, notification);

		// 安装包存到外部存储，安装程序才能读取
		File file = new File(getExternalFilesDir(null), url.substring(url.lastIndexOf('/') + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length; percent then stays 0 for the whole
			// download.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[App.BUFFER_SIZE];
			// shown starts at -1, so the first chunk always posts an update, even at 0%.
			int len, done = 0, shown = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The multiply is done in long to avoid int overflow past about 21 MB; for
				// example, 512000 of 2048000 bytes gives 25.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				if (percent != shown) { // 进度变化时才刷新通知
					shown = percent;
					views.setProgressBar(R.id.pbProgress, 100, percent, false);
					views.setTextViewText(R.id.tvProgress, percent + "%");
					nm.notify(NOTIFY_ID, notification);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (IOException e) {
			views.setTextViewText(R.id.tvProgress, "下载失败");
			// Auto-cancel replaces ongoing so the failure notice can be dismissed, and the return
			// skips the install step.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(NOTIFY_ID, notification);
			return;
		}
		// The progress notice is removed only after the whole body has been read.
		nm.cancel(NOTIFY_ID);
		// 打开安装界面
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Required because the activity is started from a service, which has no task of its own.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}

}
