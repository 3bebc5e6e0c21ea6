/*
 * Groups a bill summary for one account (id, name, amount left to pay, payment date) with an
 * ordered list of BillInfos entries, and packs it into a Parcel. The list starts empty, so
 * addBillInfos works on a new object. The parcel constructor reads the fields back in the same
 * order as writeToParcel: two strings, two tagged values, then the typed list.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Bills implements Parcelable {
    private String accountId;
    private String name;
    private String restToPay;
    private String paymentDate;
    private ArrayList<BillInfos> billInfosArrayList = new ArrayList<>();

    public Bills() {
    }

    protected Bills(Parcel in) {
        this.accountId = in.readString();
        this.name = in.readString();
        // writeValue stores a type tag ahead of the value, and readValue rebuilds from that tag,
        // so the String written below comes back as a String.
        this.restToPay = (String) in.readValue(Integer.class.getClassLoader());
        this.paymentDate = (String) in.readValue(Long.class.getClassLoader());
        // Replaces the default empty list with a new one built from the count and the elements
        // that writeTypedList stored.
        this.billInfosArrayList = in.createTypedArrayList(BillInfos.CREATOR);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRestToPay() {
        return restToPay;
    }

    public void setRestToPay(String restToPay) {
        this.restToPay = restToPay;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public ArrayList<BillInfos> getBillInfosArrayList() {
        return billInfosArrayList;
    }

    public void setBillInfosArrayList(ArrayList<BillInfos> billInfosArrayList) {
        this.billInfosArrayList = billInfosArrayList;
    }

    public void addBillInfos(BillInfos billInfos) {
        this.billInfosArrayList.add(billInfos);
    }

    /**
     * Indexes the list directly; positions outside 0 to size - 1 throw IndexOutOfBoundsException.
     */
    public BillInfos getBillInfos(int position) {
        return this.billInfosArrayList.get(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        dest.writeString(this.name);
        dest.writeValue(this.restToPay);
        dest.writeValue(this.paymentDate);
        // Writes the element count first and then each BillInfos, which is the layout
        // createTypedArrayList expects.
        dest.writeTypedList(this.billInfosArrayList);
    }

    public static final Parcelable.Creator<Bills> CREATOR = new Parcelable.Creator<Bills>() {
        @Override
        public Bills createFromParcel(Parcel source) {
            return new Bills(source);
        }

        @Override
        public Bills[] newArray(int size) {
            return new Bills[size];
        }
    };
}
