/*
 * Downloads a named file from a fixed update server into SplCard/download on external storage in a
 * background thread. It shows progress in a notification and then offers to open the file with the
 * package installer. doInBackground returns 0 for failure or no download, 1 for a completed
 * download and 2 when the file already exists, and onPostExecute picks a dialog from that code.
 * buildNotification must run before any publishProgress call, because onProgressUpdate updates the
 * _nf and _nm it creates. _downloadFilePath is set in the background and read again by the
 * UI-thread callbacks.
 */
package com.im82.famoushero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

//策略异步下载文件，向服务器发出请求，如果没有返回就不下载
public class SplDownloadTask extends AsyncTask<String, Integer, Integer> {
	private SplCardAndroid _context = null;

	private String _downloadBaseUrl = "https://update.game.example";
	private String _downloadBasePath = null;
	private String _downloadFilePath = null;
	private String _fileName = null;

	private NotificationManager _nm = null;
	private Notification _nf = null;
	/**
	 * Static counter shared by every task in the process; each buildNotification takes the current
	 * value and increments it, so overlapping downloads get separate notifications.
	 */
	private static int NOTIFY_ID = 2013110510;
	/**
	 * Stays -1 until buildNotification runs; the result 2 path returns before that, so it never
	 * touches the notification.
	 */
	private int _notifyId = -1;

	public SplDownloadTask(SplCardAndroid context) {
		this._context = context;
	}

	/**
	 * Creates the notification from the custom layout with no click action; onProgressUpdate
	 * attaches the install intent once progress reaches 100.
	 */
	protected void buildNotification(String fileName) {
		this._nm = (NotificationManager) _context
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		PendingIntent closePIntent = null;

		// 生成所需的notification
		Notification.Builder builder = new Notification.Builder(_context);
		builder.setContentIntent(closePIntent)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("《一将成名》" + "下载任务")
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true) // 点击之后自动取消通知
				.setContent(
						new RemoteViews(_context.getPackageName(),
								R.layout.spl_download_notification_layout));
		_nf = builder.build();
		_nf.contentView.setTextViewText(R.id.spl_down_fileName,
				"下载《一将成名》新程序包");
		_notifyId = NOTIFY_ID++;
		_nm.notify(_notifyId, _nf);
	}

	@Override
	protected Integer doInBackground(String... fileName) {

		InputStream input = null;
		FileOutputStream output = null;

		/** 远程数据URL **/
		_fileName = fileName[0];
		// _fileName serves as both the URL path segment and the local file name, e.g. "a.apk"
		// gives the base URL plus "/a.apk" and SplCard/download/a.apk.
		String downloadUrl = _downloadBaseUrl + "/" + _fileName;
		try {
			URL url = new URL(downloadUrl);
			URLConnection connection = url.openConnection();
			connection.connect();

			// getContentLength gives -1 when the server sends no length, so an unknown or zero
			// size returns 0 before any file is created; the size is needed later for percentages
			// and the completeness check.
			long fileSize = connection.getContentLength();
			if (fileSize <= 0)
				return 0;

			/** 从远程服务器上读取文件输入流 **/
			input = connection.getInputStream();
			if (input == null) {
				SplLog.error("Can't get file from remote server");
				return 0;
			}

			/** 创建下载目录 **/
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String filepath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/SplCard/download/";
				File file = new File(filepath);
				if (!file.exists())
					file.mkdirs();
				// Stays null when storage is not mounted, and the next check turns that into
				// result 0.
				_downloadBasePath = filepath;
			}

			/** 没办法下载 **/
			if (_downloadBasePath == null) {
				return 0;
			}

			/** 文件输出路径 **/
			_downloadFilePath = _downloadBasePath + _fileName;
			File downloadFile = new File(_downloadFilePath);
			// An existing file is never overwritten here; result 2 lets the user install it, or
			// delete it and start a fresh task.
			if (downloadFile.exists()) {
				return 2;
			}

			/** 生成的notification，用于显示在下载中心中 **/
			buildNotification(_fileName);

			output = new FileOutputStream(downloadFile);
			byte data[] = new byte[1024];

			long total = 0;
			int count;
			int currentTimes = 0;
			// Sets the bar to 0% right after the notification is built.
			publishProgress(0);

			// Shows a toast on the UI thread and finishes the activity, while the copy loop below
			// keeps running in this background thread.
			SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(_context, "已切换至后台 开始下载...", Toast.LENGTH_LONG)
							.show();
					_context.finish();
				}
			});
			while ((count = input.read(data)) > 0) {

				output.write(data, 0, count);
				total += Math.abs(count);

				// Progress is published once every 1000 reads, not on each read. With fileSize
				// 5,000,000 and full 1024-byte reads, the first update comes at total 1,024,000
				// and shows 20 (20.48 truncated).
				currentTimes++;
				if (currentTimes == 1000) {
					int percent = (int) (((double) total / fileSize) * 100);
					publishProgress(percent);
					currentTimes = 0;
				}
			}
			/** 连接中断时读到的字节少于文件大小 **/
			if (total < fileSize)
				throw new IOException("Download incomplete: " + total + " of " + fileSize);
			// Reached only when at least fileSize bytes arrived, so the 100 update is what
			// switches the notification to its finished state.
			publishProgress(100);
			SplLog.info("Download completed");
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			SplLog.error(e.toString());
			/** 删除未下载完的文件，下次不会当作已有的安装包 **/
			if (output != null)
				new File(_downloadFilePath).delete();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception ignored) {
			}
			try {
				if (output != null)
					output.close();
			} catch (Exception ignored) {
			}
		}
		// Reached only after an exception; every failure yields 0, for which onPostExecute shows
		// nothing.
		return 0;
	}

	/**
	 * 
	 * 在更新UI中报告更新百分比
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// The bar's maximum is 100, so progress[0] is used directly as the percentage.
		_nf.contentView.setProgressBar(R.id.spl_down_progress, 100,
				progress[0], false);
		_nf.contentView.setTextViewText(R.id.spl_down_rate, progress[0] + "%");
		if (progress[0] == 100) {
			_nf.tickerText = "下载完成";
			_nf.icon = android.R.drawable.stat_sys_download_done;
			_nf.contentView.setTextViewText(R.id.spl_down_fileName,
					"《一将成名》下载完成");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(_downloadFilePath));
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this
			// kind, so tapping opens the installer for this task's file.
			PendingIntent pIntent = PendingIntent.getActivity(_context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			_nf.contentIntent = pIntent;
		}

		// Re-posting under the same id updates the existing notification rather than adding
		// another.
		_nm.notify(_notifyId, _nf);
	}

	@Override
	protected void onPostExecute(final Integer result) {
		super.onPostExecute(result);
		if (result == 0) {

		} else if (result == 1) {
			// 检测是否下载成功(成功会后生成一个文件名为zipFilePath的文件)
			final File file = new File(_downloadFilePath);
			// The dialog is shown only if the downloaded file is still present.
			if (file.exists()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						_context);
				builder.setMessage("是否要安装《一将成名》 ?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.fromFile(file);
								intent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								_context.startActivity(intent);
								// Removes the download notification once the installer has been
								// launched from the dialog.
								_nm.cancel(_notifyId);
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// A failure to show the dialog is swallowed, leaving the notification's install
				// action as the remaining way to open the file.
				try {
					builder.create().show();
				} catch (Exception e) {
				}
			}
		} else if (result == 2) {
			final File file = new File(_downloadFilePath);
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					_context);
			builder.setMessage("《一将成名》安装包已存在,请选择操作 ?");
			builder.setTitle("提示");
			builder.setPositiveButton("安装",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(file);
							intent.setDataAndType(uri,
									"application/vnd.android.package-archive");
							_context.startActivity(intent);
						}
					});
			builder.setNeutralButton("继续下载",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Deleting first lets the new task pass its existence check, so it
							// downloads again instead of returning 2.
							file.delete();
							new SplDownloadTask(_context)
									.execute(new String[] { _fileName });
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// Run in activity's main thread
			try {
				_context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.create().show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
