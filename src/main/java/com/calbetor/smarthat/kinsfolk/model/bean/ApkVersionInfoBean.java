/*
 * Holds the details of one app release (version code and name, release date, changelog, download
 * link, type, package, update range, forced-update flag and file size) in a form that can pass
 * between Android components as a Parcelable. The framework rebuilds an instance through CREATOR,
 * which calls the Parcel constructor. That constructor must read the fields in exactly the order
 * writeToParcel writes them. Everything else is plain getters and setters.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ApkVersionInfoBean implements Parcelable {
    //版本更新时间
    private String releaseDate;

    //版本码
    private int versionCode;
    //版本名称
    private String versionName;
    //应用包名
    private String packageName;

    //更新日志
    private String changelog;
    //应用大小
    private long filesize;
    //下载链接
    private String downloadUrl;
    //版本类别
    private String versionType;
    //强制升级标识
    private boolean forceUpdate;
    //升级范围
    private int updateRange;

    /**
     * Leaves every field at its Java default (null, 0 or false) until the setters fill it in.
     */
    public ApkVersionInfoBean() {
    }

    /**
     * Reads an int, six strings, an int, a byte and a long, the same sequence writeToParcel
     * writes. Reordering or adding a field on only one side shifts every later value onto the
     * wrong field.
     */
    protected ApkVersionInfoBean(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        releaseDate = in.readString();
        changelog = in.readString();
        downloadUrl = in.readString();
        versionType = in.readString();
        packageName = in.readString();
        updateRange = in.readInt();
        // Any nonzero byte reads back as true, which matches the 1 or 0 that writeToParcel writes.
        forceUpdate = in.readByte() != 0; // 强制升级(true)，不强制升级(false)
        filesize = in.readLong();
    }


    @Override
    public String toString() {
        return "ApkVersionModel [versionCode=" + versionCode + ", versionName="
                + versionName + ", releaseDate=" + releaseDate
                + ", changelog=" + changelog + ", downloadUrl=" + downloadUrl
                + ", versionType=" + versionType + ", packageName="
                + packageName + ", forceUpdate=" + forceUpdate + ", filesize="
                + filesize + "]";
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersionType() {
        return versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUpdateRange() {
        return updateRange;
    }

    public void setUpdateRange(int updateRange) {
        this.updateRange = updateRange;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(releaseDate);
        dest.writeString(changelog);
        dest.writeString(downloadUrl);
        dest.writeString(versionType);
        dest.writeString(packageName);
        dest.writeInt(updateRange);
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeLong(filesize);
    }

    /**
     * Parcelable requires this static field. createFromParcel delegates to the protected
     * constructor, and newArray returns a typed array whose slots are all null.
     */
    public static final Creator<ApkVersionInfoBean> CREATOR = new Creator<ApkVersionInfoBean>() {
        @Override
        public ApkVersionInfoBean createFromParcel(Parcel in) {
            return new ApkVersionInfoBean(in);
        }

        @Override
        public ApkVersionInfoBean[] newArray(int size) {
            return new ApkVersionInfoBean[size];
        }
    };
}
