/*
 * Holds one section of a plan, with a title, an int icon id and two ordered PlanInfos lists kept
 * apart as main and other entries, and packs it into a Parcel. Both lists start empty, so the add
 * methods work on a new object. Plan rebuilds these through PlanDetails.CREATOR, reading in the
 * same order as writeToParcel: title, icon id, main list, then other list.
 */
package pf.isi.ViniConso.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlanDetails implements Parcelable {
    private String title;
    /**
     * A plain int; the parcel stores it with writeInt and reads it back with readInt between the
     * title and the lists.
     */
    private int iconId;
    private ArrayList<PlanInfos> mainPlanInfos = new ArrayList<>();
    private ArrayList<PlanInfos> otherPlanInfos = new ArrayList<>();

    public PlanDetails() {
    }

    protected PlanDetails(Parcel in) {
        this.title = in.readString();
        this.iconId = in.readInt();
        // The main list is read before the other list, matching writeToParcel; swapping them would
        // exchange the two lists.
        this.mainPlanInfos = in.createTypedArrayList(PlanInfos.CREATOR);
        this.otherPlanInfos = in.createTypedArrayList(PlanInfos.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public ArrayList<PlanInfos> getMainPlanInfos() {
        return mainPlanInfos;
    }

    public void setMainPlanInfos(ArrayList<PlanInfos> mainPlanInfos) {
        this.mainPlanInfos = mainPlanInfos;
    }

    /**
     * Appends to the main list only; addOtherPlanInfos fills the second list on its own.
     */
    public void addMainPlanInfos(PlanInfos planInfos) {
        this.mainPlanInfos.add(planInfos);
    }

    public ArrayList<PlanInfos> getOtherPlanInfos() {
        return otherPlanInfos;
    }

    public void setOtherPlanInfos(ArrayList<PlanInfos> otherPlanInfos) {
        this.otherPlanInfos = otherPlanInfos;
    }

    public void addOtherPlanInfos(PlanInfos planInfos) {
        this.otherPlanInfos.add(planInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.iconId);
        dest.writeTypedList(this.mainPlanInfos);
        dest.writeTypedList(this.otherPlanInfos);
    }

    /**
     * Plan's parcel constructor passes this to createTypedArrayList to rebuild each section.
     */
    public static final Parcelable.Creator<PlanDetails> CREATOR = new Parcelable.Creator<PlanDetails>() {
        @Override
        public PlanDetails createFromParcel(Parcel source) {
            return new PlanDetails(source);
        }

        @Override
        public PlanDetails[] newArray(int size) {
            return new PlanDetails[size];
        }
    };
}
