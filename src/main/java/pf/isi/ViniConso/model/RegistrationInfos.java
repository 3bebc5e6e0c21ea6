/*
 * Holds the personal details and the temporary password gathered across the registration and reset
 * steps, and carries them across a Parcel. The write and read of the five fields share one order,
 * and CREATOR rebuilds instances from a Parcel.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable registration details filled by the registration and password reset steps. Written
 * and read in the same field order.
 */
public class RegistrationInfos implements Parcelable {
    /**
     * The string fields start as "", so a new object gives empty rather than null text to the
     * forms that display it.
     */
    private String firstName = "";
    private String lastName = "";
    /**
     * 0 Mr, 1 Mme, 2 Mlle.
     */
    private int title;
    /**
     * In seconds; 0 means unset.
     */
    private long birthday;
    /**
     * Temporary password: prefilled into the reset form and overwritten when Send is pressed.
     */
    private String passTmp = "";

    public RegistrationInfos() {
    }

    /**
     * This constructor replaces the "" defaults with whatever the parcel holds, in write order.
     */
    protected RegistrationInfos(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        // title and birthday sit between the strings as an int and a long, so their reads must
        // stay at the same positions.
        this.title = in.readInt();
        this.birthday = in.readLong();
        this.passTmp = in.readString();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getPassTmp() {
        return passTmp;
    }

    public void setPassTmp(String passTmp) {
        this.passTmp = passTmp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeInt(this.title);
        dest.writeLong(this.birthday);
        // passTmp is written last, matching its read as the final field of the constructor.
        dest.writeString(this.passTmp);
    }

    public static final Parcelable.Creator<RegistrationInfos> CREATOR = new Parcelable.Creator<RegistrationInfos>() {
        @Override
        public RegistrationInfos createFromParcel(Parcel source) {
            return new RegistrationInfos(source);
        }

        @Override
        public RegistrationInfos[] newArray(int size) {
            return new RegistrationInfos[size];
        }
    };
}
