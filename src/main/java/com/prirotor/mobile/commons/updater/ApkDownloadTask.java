/*
 * Downloads a package file in the background and hands it to the system installer. onPreExecute
 * shows a non-cancellable progress dialog on the UI thread. doInBackground fetches the URL given
 * as the first parameter with basic authentication, writes it to a fixed file in the Download
 * folder and starts the install view. onPostExecute then closes the dialog through
 * onDownloadFinished. setContext must be called before execute, since both the dialog and the
 * install intent use that context.
 */
package com.prirotor.mobile.commons.updater;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.prirotor.mobile.commons.AppResources;

import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<String, Void, Void> {
	private Context context;
	private Dialog progressDialog;

	/**
	 * Sets context for apk update
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground; a context never set by setContext fails
		// here.
		progressDialog = showProgressDialog(context,
				AppResources.StringRes.updateStatusTitle);

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		onDownloadFinished(result);
	}

	/**
	 * Event on download finished
	 */
	protected void onDownloadFinished(Void result) {
		// Reached even after a failed download, because doInBackground catches all exceptions.
		progressDialog.dismiss();

		super.onPostExecute(result);
	}

	/**
	 * Perform file download
	 */
	@Override
	protected Void doInBackground(String... params) {
		// basic authentication for the download
		String login = "apk";
		String password = "PASSWORD_PLACEHOLDER";
		// The credentials are joined as login:password and Base64 encoded for the Authorization
		// header.
		byte[] auth = (login + ":" + password).getBytes();

		try {
			String downloadUrl = params[0];

			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Authorization",
					"basic " + new String(Base64.encodeBase64(auth)));
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setDoOutput(false);
			connection.connect();

			//Create New File
			final String ROOT = "/mnt/sdcard/Download/";

			final File rootDir = new File(ROOT);
			rootDir.mkdirs();

			final File file = new File(rootDir, "PrirotorMobile.apk");
			// Any earlier download at this path is removed first.
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = connection.getInputStream();
			byte[] buffer = new byte[1024];

			// Copies in 1 KB chunks until read returns -1 at end of stream, writing only the bytes
			// read each time.
			int length = 0;
			//reading bytes from inputstream and writting to outputstream
			while ((length = is.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			is.close();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri
					.fromFile(new File("/mnt/sdcard/Download/PrirotorMobile.apk")),
					"application/vnd.android.package-archive");
			// NEW_TASK is required when the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);

		} catch (Exception e) {
			// Failures are only logged; the task still returns and the dialog closes without
			// telling the user.
			Log.e("UpdateAPP", "Update error! " + e.getMessage());
		}

		return null;
	}

	private ProgressDialog showProgressDialog(Context context, int titleId){
		ProgressDialog progressDialog = new ProgressDialog(context);

		String msg = this.context.getResources().getString(AppResources.StringRes.statusWaiting);

		progressDialog.setTitle(titleId);
		progressDialog.setMessage(msg);
		// Not cancelable, so the user cannot close it with the back key while the download runs.
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		progressDialog.show();
		
		return progressDialog;
	}

}
