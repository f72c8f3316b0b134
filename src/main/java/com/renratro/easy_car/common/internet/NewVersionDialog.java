/*
 * Builds an upgrade prompt from a VersionInfo; the caller must show it. A forced upgrade gives a
 * non-cancelable dialog whose only button finishes the caller and opens
 * SoftwareForceUpgradeActivity. An optional upgrade gives a cancelable dialog whose upgrade button
 * starts BackgroundDownloadService, with a plain cancel button.
 */
package com.renratro.easy_car.common.internet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renratro.easy_car.common.R;
import com.renratro.easy_car.common.activity.SoftwareForceUpgradeActivity;
import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.service.BackgroundDownloadService;

public class NewVersionDialog {
	public static AlertDialog createNewVersionDialog(final Activity mainActivity, final VersionInfo versionInfo){
		AlertDialog.Builder builder=new AlertDialog.Builder(mainActivity)
				.setMessage(versionInfo.getDescription().replace("|", "\n"));
		if(versionInfo.isForceUpgrade()){
			builder.setTitle(R.string.use_after_upgred);
			builder.setCancelable(false).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(mainActivity,SoftwareForceUpgradeActivity.class);
					intent.putExtra(SoftwareForceUpgradeActivity.EXTRA_VERSION_INFO, versionInfo);
					// With the caller finished, Back from the upgrade screen does not return to
					// it.
					mainActivity.finish();
					mainActivity.startActivity(intent);
				}
			});
		}else{
			builder.setTitle(R.string.find_new_version);
			builder.setCancelable(true).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(mainActivity,BackgroundDownloadService.class);
					intent.putExtra(BackgroundDownloadService.EXTRA_VERSIONINFO, versionInfo);
					mainActivity.startService(intent);
				}
			}).setNegativeButton(R.string.cancel, null);
		}
		return builder.create();
	
	}

}
