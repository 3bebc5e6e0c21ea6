/*
 * Carries one display line of a plan across a Parcel. Setters fill it, and writeToParcel and the
 * Parcel constructor move six fields in one fixed order, with CREATOR rebuilding instances through
 * that constructor.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable line of a plan section: title, subtitle and the main info, plus the expiry state.
 * Written and read in the same field order.
 */
public class PlanInfos implements Parcelable {
    private String title;
    private String subTitle;
    private String info;
    /**
     * Read through hasExpired rather than a get-style accessor.
     */
    private boolean expired;
    /**
     * Only a setter is present here; the value still travels through the parcel.
     */
    private String expirationInfo;
    /**
     * Remaining percentage, 0 when never set.
     */
    private int progress;

    public PlanInfos() {
    }

    protected PlanInfos(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.info = in.readString();
        // The boolean travels as a byte: true is written as 1 and false as 0, and any non-zero
        // byte reads back as true.
        this.expired = in.readByte() != 0;
        this.expirationInfo = in.readString();
        // Progress is read last because writeToParcel writes it last; reordering either side
        // shifts every later field.
        this.progress = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean hasExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setExpirationInfo(String expirationInfo) {
        this.expirationInfo = expirationInfo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.info);
        // Parcel has no boolean writer used here, so the flag is written as a byte and decoded by
        // the constructor.
        dest.writeByte(this.expired ? (byte) 1 : (byte) 0);
        dest.writeString(this.expirationInfo);
        dest.writeInt(this.progress);
    }

    /**
     * Android finds this static field by name to rebuild PlanInfos from a Parcel.
     */
    public static final Parcelable.Creator<PlanInfos> CREATOR = new Parcelable.Creator<PlanInfos>() {
        @Override
        public PlanInfos createFromParcel(Parcel source) {
            return new PlanInfos(source);
        }

        @Override
        public PlanInfos[] newArray(int size) {
            return new PlanInfos[size];
        }
    };
}
