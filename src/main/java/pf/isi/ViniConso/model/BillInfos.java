/*
 * Carries one bill as three display strings across a Parcel. writeToParcel and the Parcel
 * constructor use the same field order, and CREATOR rebuilds instances through that constructor.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable bill row: amount, number and date, already formatted for display.
 */
public class BillInfos implements Parcelable {
    private String amount;
    private String number;
    private String date;

    public BillInfos() {
    }

    /**
     * Reads amount, number and date in the exact order writeToParcel writes them; any change to
     * one must be mirrored in the other.
     */
    protected BillInfos(Parcel in) {
        this.amount = in.readString();
        this.number = in.readString();
        this.date = in.readString();
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        dest.writeString(this.number);
        dest.writeString(this.date);
    }

    /**
     * Android finds this static field by name to rebuild BillInfos and BillInfos arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<BillInfos> CREATOR = new Parcelable.Creator<BillInfos>() {
        @Override
        public BillInfos createFromParcel(Parcel source) {
            return new BillInfos(source);
        }

        @Override
        public BillInfos[] newArray(int size) {
            return new BillInfos[size];
        }
    };
}
