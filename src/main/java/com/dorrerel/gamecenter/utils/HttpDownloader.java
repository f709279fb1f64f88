/*
 * Downloads a URL into a file in a save directory on the calling thread. It reports content
 * length, percent progress and completion through ProgressChangedCallBack, passing the caller's
 * obj back each time. An existing file whose size equals the reported content length is returned
 * without downloading.
 */
package com.dorrerel.gamecenter.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.zendalia.data.util.Utils;

public class HttpDownloader {

	public interface ProgressChangedCallBack {

		public void onProgressChanged(int newProgress, Object args);

		public void loadFileLength(Object args, long fileLength);

		public void onCompleted(Object args, boolean isSuccess, File targetFile);
	}



	/**
	 * savePath is joined to saveFileName as plain text, so it needs a trailing separator, e.g.
	 * "dl/" + "a.apk". Returns the file after a download, for a matching existing file and after
	 * an exception, and returns null for an HTTP status of 400 or above.
	 */
	public static File DownLoadFile(String urlStr, String savePath,
			String saveFileName, ProgressChangedCallBack callBack, Object obj) {

		boolean isSucess = true;

		File cacheFile = new File(savePath);

		// 存储路径若是一个文件则先删除
		if (cacheFile.exists() && cacheFile.isFile()) {
			cacheFile.delete();
		}
		// 检查文件存储目录，不存在则创建
		if (!cacheFile.exists()) {
			// mkdir creates only the last directory level.
			cacheFile.mkdir();
		}

		URL url;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;

		File file = new File(savePath + saveFileName);
		try {
			// 创建连接
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			 int length = conn.getContentLength();
			 float curProgress = 0;
			
			 int curLen = 0;
			 if (callBack != null) {
				 callBack.loadFileLength(obj, length);
			 }

			if (file.exists()) {
				if (length != -1 && (file.length() == length)) { // 文件已经存在而且长度跟新下载的一样
					conn.disconnect();
					// This return still runs the finally block, which reports onCompleted as a
					// success.
					return file;
				} else {
					file.delete();
				}
			}

			is = conn.getInputStream();

			fos = new FileOutputStream(file);

			byte[] buff = new byte[256];
			conn.connect();
			double percent = 0;

			if (conn.getResponseCode() < 400) {
				while (percent <= 100 && is != null) {
					int numRead = is.read(buff);

					if (numRead > 0) {
						fos.write(buff, 0, numRead);
						curLen += numRead;
						// Progress is reported when it has grown by one point or more: length 1000
						// and a first 256-byte read give 25.6, reported as 25. An unknown length
						// of -1 makes the value negative, so nothing is reported.
						float progress = (float) curLen / length * 100;
						if (progress - curProgress >= 1) {
							if(callBack!=null)
								callBack.onProgressChanged( (int)progress, obj);
							curProgress = progress;
						}
					} else {
						break;
					}

				}
				conn.disconnect();
				fos.close();
				is.close();
				return file;

			} else {// 出错退出
				if (callBack != null) {
					callBack.onCompleted(obj, false, null);
				}
			}

		} catch (MalformedURLException e) {
			isSucess = false;
			e.printStackTrace();
			return file;
		} catch (IOException e) {
			isSucess = false;
			e.printStackTrace();
			return file;
		} finally {
			Utils.closeQuietly(fos);
			Utils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
			if (callBack != null) {
				callBack.onCompleted(obj, isSucess, file);
			}
		}

		return null;
	}
}
