/*
 * Holds one saved account's number, password, extra pass string and registration details, and
 * makes it Parcelable so lists of accounts can travel in Bundles such as the login list's
 * arguments. The fields start as empty strings and a new RegistrationInfos, so a freshly built
 * object has no null fields; the parcel constructor overwrites all four.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfos implements Parcelable {
    private String viniNumber = "";
    private String password = "";
    private String viniPass = "";
    private RegistrationInfos registrationInfos = new RegistrationInfos();

    public AccountInfos() {
    }

    /**
     * Reads in the exact order writeToParcel writes: number, password, pass, then registration
     * details; changing one side without the other shifts every later field.
     */
    protected AccountInfos(Parcel in) {
        this.viniNumber = in.readString();
        this.password = in.readString();
        this.viniPass = in.readString();
        // The class loader is needed because writeParcelable also stored the class of the nested
        // object.
        this.registrationInfos = in.readParcelable(RegistrationInfos.class.getClassLoader());
    }

    public String getViniNumber() {
        return viniNumber;
    }

    public void setViniNumber(String viniNumber) {
        this.viniNumber = viniNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getViniPass() {
        return viniPass;
    }

    public void setViniPass(String viniPass) {
        this.viniPass = viniPass;
    }

    public RegistrationInfos getRegistrationInfos() {
        return registrationInfos;
    }

    public void setRegistrationInfos(RegistrationInfos registrationInfos) {
        this.registrationInfos = registrationInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.viniNumber);
        dest.writeString(this.password);
        dest.writeString(this.viniPass);
        dest.writeParcelable(this.registrationInfos, flags);
    }

    /**
     * Parcel looks up this static field to rebuild accounts, for example in
     * getParcelableArrayList.
     */
    public static final Parcelable.Creator<AccountInfos> CREATOR = new Parcelable.Creator<AccountInfos>() {
        @Override
        public AccountInfos createFromParcel(Parcel source) {
            return new AccountInfos(source);
        }

        @Override
        public AccountInfos[] newArray(int size) {
            return new AccountInfos[size];
        }
    };
}
