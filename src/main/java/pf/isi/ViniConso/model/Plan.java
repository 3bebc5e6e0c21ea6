/*
 * Collects everything shown for one number: header strings, a list of PlanDetails, an optional
 * Bills and a list of InternetPlan, and packs them into a Parcel with their nested Parcelables.
 * The write order differs from the declaration order: four strings, then the plan details, the
 * bills and the internet plans. The parcel constructor follows the same order. Only the plan
 * details list is initialised, so the bills and internet plan fields stay null until set.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Classe Plan contenant toutes les infos des containers d'un tel numero ViniTel
 */
public class Plan implements Parcelable {
    private String viniNumber;
    /**
     * Initialised so addPlanDetails works on a new object; the internet plan list below has no
     * initialiser.
     */
    private ArrayList<PlanDetails> planDetailsArrayList = new ArrayList<>();
    private String type;
    private String title;
    private String dateUpdated;
    private Bills bills;
    /**
     * Null until set; writeTypedList writes -1 for a null list and createTypedArrayList returns
     * null for it, so the null survives a round trip.
     */
    private ArrayList<InternetPlan> internetPlanArrayList;

    public Plan() {
    }

    /**
     * Reads strictly in write order: the strings first, then plan details, bills and internet
     * plans, not the order the fields are declared in.
     */
    protected Plan(Parcel in) {
        this.viniNumber = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.dateUpdated = in.readString();
        this.planDetailsArrayList = in.createTypedArrayList(PlanDetails.CREATOR);
        // Bills may be null; writeParcelable records that and readParcelable gives null back.
        this.bills = in.readParcelable(Bills.class.getClassLoader());
        this.internetPlanArrayList = in.createTypedArrayList(InternetPlan.CREATOR);
    }

    public String getViniNumber() {
        return viniNumber;
    }

    public void setViniNumber(String viniNumber) {
        this.viniNumber = viniNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public ArrayList<PlanDetails> getPlanDetailsArrayList() {
        return planDetailsArrayList;
    }

    public void setPlanDetailsArrayList(ArrayList<PlanDetails> planDetailsArrayList) {
        this.planDetailsArrayList = planDetailsArrayList;
    }

    public void addPlanDetails(PlanDetails planDetails) {
        this.planDetailsArrayList.add(planDetails);
    }

    /**
     * Indexes the list directly, so positions outside 0 to size - 1 throw
     * IndexOutOfBoundsException.
     */
    public PlanDetails getPlanDetails(int position) {
        return planDetailsArrayList.get(position);
    }

    public Bills getBills() {
        return bills;
    }

    public void setBills(Bills bills) {
        this.bills = bills;
    }

    public ArrayList<InternetPlan> getInternetPlanArrayList() {
        return internetPlanArrayList;
    }

    public void setInternetPlanArrayList(ArrayList<InternetPlan> internetPlanArrayList) {
        this.internetPlanArrayList = internetPlanArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.viniNumber);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.dateUpdated);
        dest.writeTypedList(this.planDetailsArrayList);
        dest.writeParcelable(this.bills, flags);
        // Written after the bills, so the constructor must read the bills before this list.
        dest.writeTypedList(this.internetPlanArrayList);
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
