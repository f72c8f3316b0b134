/*
 * Holds one release's metadata (version code and name, download address, texts, a forced-upgrade
 * flag, expected size and checksum) and carries it between Android components as a Parcelable. It
 * has no setters, so every value is fixed by the constructor or by CREATOR. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order and with the same types,
 * because a Parcel carries no field names.
 */
package com.renratro.easy_car.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable {
    private int versionCode;
    private String versionName;
    private String downloadAddress;
    private String description;
    private String versionDetail;
    private boolean forceUpgrade;
    /**
     * Expected download size, handed with md5 to FileDownloader.downloadFile by
     * BackgroundDownloadService.
     */
    private long size;
    private String md5;

    public VersionInfo(int versionCode, String versionName,
            String downloadAddress, String description, String versionDetail,
            boolean forceUpgrade, long size, String md5) {
        super();
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadAddress = downloadAddress;
        this.description = description;
        this.versionDetail = versionDetail;
        this.forceUpgrade = forceUpgrade;
        this.size = size;
        this.md5 = md5;
    }

    public long getSize() {
		return size;
	}

	public String getMd5() {
		return md5;
	}

	public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getDescription() {
        return description;
    }

    public String getVersionDetail() {
        return versionDetail;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel to, int flag) {
        // This write order is the parcel layout: createFromParcel reads the fields back in exactly
        // this sequence, so a new field must be appended at the same position in both methods.
        to.writeInt(versionCode);
        to.writeString(versionName);
        to.writeString(downloadAddress);
        to.writeString(description);
        to.writeString(versionDetail);
        to.writeInt(forceUpgrade ? 1 : 0);
        to.writeLong(size);
        to.writeString(md5);
    }

    public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
        public VersionInfo createFromParcel(Parcel source) {
            int versionCode = source.readInt();
            String versionName = source.readString();
            String downloadAddress = source.readString();
            String description = source.readString();
            String versionDetail = source.readString();
            // Any value other than 1 decodes as false; the writer only ever produces 1 or 0, so
            // the flag round-trips unchanged.
            boolean forceUpgrade = source.readInt() == 1 ? true : false;
            long size = source.readLong();
            String md5 = source.readString();
            return new VersionInfo(versionCode, versionName, downloadAddress, 
            		description, versionDetail, forceUpgrade, size, md5);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

}
