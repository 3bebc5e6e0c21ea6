/*
 * Describes one internet plan entry as plain strings (number, target number, spot id, type, title,
 * update date) plus an ordered list of PlanInfos, and packs it into a Parcel. The list starts
 * empty, so addPlanInfos can be called on a new object without a setter. The six strings are
 * written and read in the same fixed order, followed by the typed list. Plan stores a list of
 * these through InternetPlan.CREATOR, so that order must stay the same on both sides.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InternetPlan implements Parcelable{

    private String optNumber;
    private String toIPNumber;
    private String viniSpotId;
    private String type;
    private String title;
    private String dateUpdated;
    /**
     * Starts empty rather than null, so addPlanInfos works on a new object.
     */
    private ArrayList<PlanInfos> planInfosArrayList = new ArrayList<>();

    public InternetPlan() {
    }

    /**
     * The string order here must match writeToParcel exactly, because Parcel keeps no field names
     * and a swap would put each value into the wrong field.
     */
    protected InternetPlan(Parcel in) {
        this.optNumber = in.readString();
        this.toIPNumber = in.readString();
        this.viniSpotId = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.dateUpdated = in.readString();
        // Builds a new list from the count and elements written by writeTypedList.
        this.planInfosArrayList = in.createTypedArrayList(PlanInfos.CREATOR);
    }

    public String getOptNumber() {
        return optNumber;
    }

    public void setOptNumber(String optNumber) {
        this.optNumber = optNumber;
    }

    public String getToIPNumber() {
        return toIPNumber;
    }

    public void setToIPNumber(String toIPNumber) {
        this.toIPNumber = toIPNumber;
    }

    public String getViniSpotId() {
        return viniSpotId;
    }

    public void setViniSpotId(String viniSpotId) {
        this.viniSpotId = viniSpotId;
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

    public ArrayList<PlanInfos> getPlanInfosArrayList() {
        return planInfosArrayList;
    }

    public void setPlanInfosArrayList(ArrayList<PlanInfos> planInfosArrayList) {
        this.planInfosArrayList = planInfosArrayList;
    }

    /**
     * Appends at the end, so the order of calls is the order of the list.
     */
    public void addPlanInfos(PlanInfos planInfos) {
        this.planInfosArrayList.add(planInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.optNumber);
        dest.writeString(this.toIPNumber);
        dest.writeString(this.viniSpotId);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.dateUpdated);
        dest.writeTypedList(this.planInfosArrayList);
    }

    /**
     * Used by Plan's parcel constructor through createTypedArrayList to rebuild each internet
     * plan.
     */
    public static final Parcelable.Creator<InternetPlan> CREATOR = new Parcelable.Creator<InternetPlan>() {
        @Override
        public InternetPlan createFromParcel(Parcel source) {
            return new InternetPlan(source);
        }

        @Override
        public InternetPlan[] newArray(int size) {
            return new InternetPlan[size];
        }
    };
}
