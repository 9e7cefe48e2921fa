/*
 * Walks the user through fetching the voice data. The first layout asks; the left button swaps in
 * the download layout and calls startDownload, which runs download on a worker thread and posts
 * the outcome back through handler. download resumes from the byte count stored in the ASS record,
 * saves the record after every chunk and posts progress to the bar. isCancel is shared by the
 * cancel button, the read loop and the result callback; finish dismisses the dialog and tells the
 * observer.
 */
package com.iflytek.tts;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.autonavi.amap.R;
import com.autonavi.minimap.net.NetworkParam;
import com.autonavi.minimap.protocol.ass.AssTTSFile_Responsor;
import com.iflytek.tts.TtsService.TTSIntitialDlgObserver;
import com.iflytek.tts.TtsService.Tts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 语音数据下载引导: offers to fetch the voice data file, fetches it from the ASS server into Tts's
 * voice file (going on where an earlier download stopped, as its record says), and reports OK or
 * cancel to the observer with the observer's object.
 */
public class DownloadTTSFile extends Dialog {
	public static final int IDOK = 1;
	public static final int IDCANCEL = 2;
	private TTSIntitialDlgObserver observer;
	/**
	 * Created on the thread that builds the dialog, and used to bring worker results and progress
	 * back to the UI.
	 */
	private Handler handler = new Handler();
	private ProgressBar progressBar;
	private boolean isCancel = false;

	public DownloadTTSFile(Context context, TTSIntitialDlgObserver aObserver) {
		super(context, R.style.custom_dlg);
		observer = aObserver;
		setContentView(R.layout.down_tts);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setContentView(R.layout.down_tts_down);
				progressBar = (ProgressBar) findViewById(R.id.progress_bar);
				findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startDownload();
					}
				});
				findViewById(R.id.cancel_down).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Setting the flag stops the read loop at its next chunk and makes the
						// pending result callback do nothing, so a cancel reports only IDCANCEL.
						isCancel = true;
						finish(IDCANCEL);
					}
				});
				startDownload();
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish(IDCANCEL);
			}
		});
	}

	private void finish(int aType) {
		dismiss();
		if (observer != null) {
			observer.TTSIntitialType(aType, observer.iObject);
		}
	}

	private void startDownload() {
		// A retry hides the error text and retry button again until the new attempt fails.
		findViewById(R.id.down_error_txt).setVisibility(View.GONE);
		findViewById(R.id.btn_again).setVisibility(View.GONE);
		new Thread() {
			public void run() {
				final boolean isDone = download();
				handler.post(new Runnable() {
					public void run() {
						if (isCancel) {
							return;
						}
						if (isDone) {
							finish(IDOK);
						} else {
							findViewById(R.id.down_error_txt).setVisibility(View.VISIBLE);
							findViewById(R.id.btn_again).setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Fetches what is still missing of the voice file; true once it is whole.
	 */
	private boolean download() {
		Context context = getContext();
		try {
			File file = new File(Tts.GetFileFullName(context));
			AssTTSFile_Responsor record = AssTTSFile_Responsor.ReadTTSDownFile(context);
			// Without a record or without the file, the server is asked afresh. A nonzero
			// resultCode ends the attempt as a failure; otherwise any old file is deleted before
			// the new record is saved.
			if (record == null || !file.exists()) {
				// 先向服务器询问语音文件的地址和大小
				NetworkParam param = new NetworkParam(context);
				JSONObject root = new JSONObject(new String(read(param.getAssServerUrl() + "?t=ttsfile"
						+ param.getNetworkParam()), "UTF-8"));
				record = new AssTTSFile_Responsor();
				record.parseHeader(root);
				if (record.resultCode != 0) {
					return false;
				}
				record.parseData(root);
				file.delete();
				record.SaveTTSDownFile(context);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(record.url).openConnection();
			// The Range header and append mode go together: with size 1000 and currentSize 400,
			// the bytes from 400 on are requested and written after the 400 already on disk.
			conn.setRequestProperty("Range", "bytes=" + record.currentSize + "-");
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file, true);
			try {
				byte[] buf = new byte[Tts.MAX_READ_LEN];
				int n;
				while (!isCancel && (n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
					record.currentSize += n;
					// The record is saved after every chunk, so a stop or failure keeps the count
					// for the next attempt.
					record.SaveTTSDownFile(context);
					final int max = record.size, progress = record.currentSize;
					handler.post(new Runnable() {
						public void run() {
							progressBar.setMax(max);
							progressBar.setProgress(progress);
						}
					});
				}
			} finally {
				os.close();
				is.close();
			}
			// A cancel, or a stream that ends early, leaves currentSize below size and so returns
			// false.
			return record.currentSize == record.size;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the whole response into memory; it is used only for the short server reply.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream is = new URL(url).openStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
