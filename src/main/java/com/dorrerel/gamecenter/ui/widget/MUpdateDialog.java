package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.view.View;

import com.dorrerel.gamecenter.R;

import pada.juidownloadmanager.JuiDownloadService;
import pada.juidownloadmanager.entry.DownloadInfo;
import pada.juiselfupdate.protocol.Updater;

/**
 * The self-update dialog: its update button hands the new version to the download manager, which
 * installs it when the download ends; the later button only closes it.
 */
public class MUpdateDialog extends UpdateDialog {

	public MUpdateDialog(final Context context, final Updater.RspUpdate rspUpdate) {
		super(context, rspUpdate);
		setListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				JuiDownloadService.getDownloadManager(context).startDownload(createDownloadInfo(context, rspUpdate));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static DownloadInfo createDownloadInfo(Context context, Updater.RspUpdate rspUpdate) {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.packageName = context.getPackageName();
		// keyed like the pay app's download, by its package name
		downloadInfo.signCode = "" + downloadInfo.packageName.hashCode();
		downloadInfo.appName = context.getString(R.string.app_name);
		downloadInfo.appDownloadURL = rspUpdate.getPackUrl();
		downloadInfo.appIconURL = "drawable://" + R.drawable.mainicon;
		downloadInfo.fileLength = rspUpdate.getPackSize();
		downloadInfo.nFromPos = 0;
		downloadInfo.verCode = rspUpdate.getNewVerCode();
		downloadInfo.verName = rspUpdate.getNewVerName();
		return downloadInfo;
	}
}
