/*
 * Uploads pending audio records one at a time in a chain started from onCreate. Each record from
 * DBHelper has its file posted with its resId, followed by a submit request; only after that
 * succeeds is it marked uploaded and the next one fetched. The service stops itself when none is
 * left or any request fails. Bound clients reach the service through MyBinder and can register a
 * listener for byte progress and per-item completion.
 */
package com.aldatra.dialect.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.aldatra.dialect.base.NetNoHandler;
import com.aldatra.dialect.db.DBHelper;
import com.aldatra.dialect.item.UploadItem;

public class UploadAudioService extends Service {
	/**
	 * One binder for every bind; getService hands back this service instance.
	 */
	MyBinder binder = new MyBinder();
	public class MyBinder extends Binder {
		public UploadAudioService getService(){
			return UploadAudioService.this;
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per instance, so the chain starts once, not on each bind.
		startUpload();
	}

	private void startUpload() {
		UploadItem item = DBHelper.getInstance(getApplicationContext())
				.getUnUploadAudio();
		// A null record means nothing is pending, which ends the chain.
		if (item != null) {
			upload(item);
		} else {
			stopSelf();
		}
	}

	private void upload(final UploadItem item) {
		NetNoHandler uploadNet = new NetNoHandler("resaudioapi/add");
		uploadNet.setParams("resId", item.resId);
		uploadNet.setFile("filedata", item.getFile());
		uploadNet.sendPost(new NetUtil.OnJsonResultListener() {
			@Override
			public void onSuccess(String data) {
				// The next record is fetched only after the submit call succeeds; a failed upload
				// or submit starts nothing further and stops the service.
				finishUpload(item);
				// Listeners hear of completion when the file upload succeeds, while the submit
				// request is still running.
				if (uploadAudioListener != null) {
					uploadAudioListener.finishUpload(item);
				}
			}

			@Override
			public void onFail(int code, String data) {
				stopSelf();
			}
		});
		uploadNet.setOnUploadListener(new NetNoHandler.OnUploadListener() {
			@Override
			public void onUploadProcess(int bytesSent) {
				if (uploadAudioListener != null) {
					uploadAudioListener.onUploadProcess(item, bytesSent);
				}
			}
		});
	}

	private void finishUpload(final UploadItem item) {
		NetNoHandler finishNet = new NetNoHandler("resinfoapi/submit");
		finishNet.setParams("resId", item.resId);
		finishNet.sendPost(new NetUtil.OnJsonResultListener() {
			@Override
			public void onSuccess(String data) {
				// The record is marked uploaded before the next query, so it is not picked up
				// again; until its submit succeeds it stays pending for the next start.
				DBHelper.getInstance(getApplicationContext()).setUploaded(item);
				startUpload();
			}

			@Override
			public void onFail(int code, String data) {
				LogUtil.showLog("finishUpload 失败");
				stopSelf();
			}
		});
	}

	/**
	 * Holds at most one listener; setting a new one replaces it, and null turns callbacks off.
	 */
	OnUploadAudioListener uploadAudioListener;
	public void setOnUploadAudioListener(OnUploadAudioListener listener){
		uploadAudioListener = listener;
	}

	public interface OnUploadAudioListener{
		void onUploadProcess(UploadItem item, int bytesSent);
		void finishUpload(UploadItem item);
	}
}
