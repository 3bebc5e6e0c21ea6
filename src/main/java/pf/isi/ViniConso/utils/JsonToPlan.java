/*
 * Turns a JSON account-status string into a Plan made of PlanDetails sections, each holding main
 * and other PlanInfos rows whose title, subtitle and info are display-ready French texts.
 * parseJson reads the header fields, then walks the detail_forfait object section by section
 * (calls, refill, SOS credit, SMS, mobile internet), and finally the hors_forfait charges. Each
 * block is handed to a private helper that returns a filled PlanDetails or PlanInfos. Which rows
 * appear, and many of their labels, depend on the plan type string, which is always compared
 * case-insensitively. JSON timestamps are read as epoch seconds and shown as dates in the
 * Pacific/Tahiti zone; the helpers are static and share no state, so calls are independent.
 */
package pf.isi.ViniConso.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import pf.isi.ViniConso.R;
import pf.isi.ViniConso.model.Plan;
import pf.isi.ViniConso.model.PlanDetails;
import pf.isi.ViniConso.model.PlanInfos;

/**
 * Holds static helpers only, with no fields; every call builds fresh model objects.
 */
public class JsonToPlan {

    /**
     * Returns the built Plan, or null when any exception reaches the outer catch. That happens for
     * a malformed string or a missing numero_vini, type, offre or update_date key, because getInt,
     * getString and getLong throw JSONException for absent keys. The helpers catch their own JSON
     * errors, so a bad key inside one section leaves that section or row partly filled instead of
     * nulling the whole plan.
     */
    public static Plan parseJson(String jsonStr, Context context) {

        Plan plan = new Plan();
        Long updateDate;

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            plan.setViniNumber(Utils.formatPhoneNumber(jsonObj.getInt("numero_vini")));
            // The stored type drives most later branches, so it must be set before any section is
            // parsed.
            plan.setType(jsonObj.getString("type"));
            plan.setTitle(jsonObj.getString("offre"));

            // Getting the formatted date time
            updateDate = jsonObj.getLong("update_date");
            // update_date is in seconds. The two getTime terms on the next line cancel, leaving a
            // time of update_date × 1000 milliseconds since the epoch.
            Date update = new Date();
            update.setTime(update.getTime() + (updateDate * 1000) - update.getTime());
            // The pattern prints day/month/four-digit year, a dash, then hours and minutes joined
            // by a literal h. The Tahiti zone set below makes the text independent of the device
            // zone.
            SimpleDateFormat  format = new SimpleDateFormat(
                    "dd/MM/yyyy - HH'h'mm");
            format.setTimeZone(TimeZone.getTimeZone("Pacific/Tahiti"));
            plan.setDateUpdated("état au " + format.format(update));

            // Without detail_forfait the plan keeps only its header and, for some types, the
            // hors_forfait section.
            if (jsonObj.has("detail_forfait")) {
                JSONObject forfait = jsonObj.getJSONObject("detail_forfait");

                // ---------------
                // Telephony
                // ---------------
                if (forfait.has("telephony")) {
                    JSONObject telephony = forfait.getJSONObject("telephony");
                    // The plan type is passed so the helper can decide prepaid expiry handling and
                    // which bonus and report rows get real values.
                    PlanDetails telephonyPlanDetails = toTelephonyPlanDetails(context, telephony, plan.getType());
                    plan.addPlanDetails(telephonyPlanDetails);
                }

                // ---------------
                // Refill
                // ---------------
                if (forfait.has("refill")) {
                    JSONObject refill = forfait.getJSONObject("refill");
                    // Refill and SOS details are added after telephony, so they follow it in the
                    // plan's list of sections.
                    PlanDetails refillPlanDetails = toRefillPlanDetails(context, refill);
                    plan.addPlanDetails(refillPlanDetails);
                }

                // ---------------
                // Sos Crédit
                // ---------------
                if (forfait.has("sos_credit")) {
                    JSONObject sosCredit = forfait.getJSONObject("sos_credit");
                    PlanDetails sosPlanDetails = toSOSPlanDetails(sosCredit);
                    plan.addPlanDetails(sosPlanDetails);
                }

                // ---------------
                // SMS
                // ---------------
                if (forfait.has("smsmms") || forfait.has("sms") || forfait.has("refill_sms") || forfait.has("periodic_sms") || forfait.has("smsmms_premium") || forfait.has("bonus_sms")) {
                    // The block opens for any of six keys. smsmms_to_vini alone does not open it,
                    // but it gets a row once the block is open. Rows are added in a fixed order:
                    // to-Vini, premium, smsmms, sms, periodic, refill, bonus, each built by
                    // toSMSPlanInfos with its own title and subtitle.
                    PlanDetails sms = new PlanDetails();
                    sms.setTitle("SMS");
                    sms.setIconId(R.drawable.ic_comment);
                    if (forfait.has("smsmms_to_vini")) {
                        JSONObject smsmmsToVini = forfait.getJSONObject("smsmms_to_vini");
                        sms.addOtherPlanInfos(toSMSPlanInfos(context, smsmmsToVini, plan.getType(), "SMS", "vers Vini"));
                    }
                    if (forfait.has("smsmms_premium")) {
                        JSONObject smsNumeryPlus = forfait.getJSONObject("smsmms_premium");
                        // For the two premium types the premium counter is labelled as an SMS
                        // credit; every other type gets the plain SMS label.
                        if (plan.getType().equalsIgnoreCase("PREMIUM_EL") || plan.getType().equalsIgnoreCase("PREMIUM")) {
                            sms.addOtherPlanInfos(toSMSPlanInfos(context, smsNumeryPlus, plan.getType(), "Crédit SMS", "restant"));
                        } else {
                            sms.addOtherPlanInfos(toSMSPlanInfos(context, smsNumeryPlus, plan.getType(), "SMS", "restant"));
                        }
                    }
                    if (forfait.has("smsmms")) {
                        JSONObject smsmms = forfait.getJSONObject("smsmms");
                        // The option label is used for premium, IZI and PREMIUM_EL; any other type
                        // reads the same counter as a package.
                        if (plan.getType().equalsIgnoreCase("premium") || plan.getType().equalsIgnoreCase("IZI") || plan.getType().equalsIgnoreCase("PREMIUM_EL")) {
                            sms.addOtherPlanInfos(toSMSPlanInfos(context, smsmms, plan.getType(), "Option SMS", "restant"));
                        } else {
                            sms.addOtherPlanInfos(toSMSPlanInfos(context, smsmms, plan.getType(), "Forfait SMS", "restant"));
                        }
                    }
                    if (forfait.has("sms")) {
                        JSONObject allYouNeed = forfait.getJSONObject("sms");
                        sms.addOtherPlanInfos(toSMSPlanInfos(context, allYouNeed, plan.getType(), "Forfait SMS", "restant"));
                    }
                    if (forfait.has("periodic_sms")) {
                        JSONObject smsmmsjeunes = forfait.getJSONObject("periodic_sms");
                        // The title SMS inclus matters: when toSMSPlanInfos runs its expiry check
                        // and the date has passed, this title gets a fixed 30sms instead of an
                        // expired notice.
                        sms.addOtherPlanInfos(toSMSPlanInfos(context, smsmmsjeunes, plan.getType(), "SMS inclus", "restant"));
                    }
                    if (forfait.has("refill_sms")) {
                        JSONObject smsRefill = forfait.getJSONObject("refill_sms");
                        sms.addOtherPlanInfos(toSMSPlanInfos(context, smsRefill, plan.getType(), "SMS only", "restant"));
                    }
                    if (forfait.has("bonus_sms")) {
                        JSONObject smsBonus = forfait.getJSONObject("bonus_sms");
                        // The title SMS Bonus makes toSMSPlanInfos run its expiry check whatever
                        // the plan type is.
                        sms.addOtherPlanInfos(toSMSPlanInfos(context, smsBonus, plan.getType(), "SMS Bonus", "restant"));
                    }
                    plan.addPlanDetails(sms);
                }
                // Internet Mobile
                if (forfait.has("internet_mobile") || forfait.has("internet_mobile_premium") || forfait.has("internet_mobile_prepaye") || forfait.has("internet_mobile_credit") || forfait.has("internet_mobile_pass") || forfait.has("ivini") || plan.getType().equalsIgnoreCase("jeunes")) {

                    // The block opens for any of six internet keys or for a jeunes plan.
                    // internet_mobile_demande alone does not open it. A jeunes plan always gets at
                    // least the Facebook row, so the section is never empty for that type.
                    PlanDetails iviniPlanDetails = new PlanDetails();

                    iviniPlanDetails.setTitle("Internet Mobile");
                    iviniPlanDetails.setIconId(R.drawable.ic_globe);

                    if (forfait.has("internet_mobile")) {
                        JSONObject internetMobile = forfait.getJSONObject("internet_mobile");
                        // The second argument is a label that toInternetPlanInfos uses only when
                        // the object has no description. In that case the label is used alone or
                        // followed by credits_mo in Mo.
                        iviniPlanDetails.addOtherPlanInfos(toInternetPlanInfos(internetMobile,context.getResources().getString(R.string.internetMobileInfosText)));
                    }
                    if (forfait.has("internet_mobile_prepaye")) {
                        JSONObject internetMobile = forfait.getJSONObject("internet_mobile_prepaye");
                        iviniPlanDetails.addOtherPlanInfos(toInternetPlanInfos(internetMobile,context.getResources().getString(R.string.internetMobilePrepayeInfosText)));
                    }
                    if (forfait.has("internet_mobile_premium")) {
                        JSONObject internetMobile = forfait.getJSONObject("internet_mobile_premium");
                        iviniPlanDetails.addOtherPlanInfos(toInternetPlanInfos(internetMobile,"Inclus"));
                    }
                    if (forfait.has("internet_mobile_credit")) {
                        JSONObject internetMobileCredit = forfait.getJSONObject("internet_mobile_credit");
                        if (plan.getType().equalsIgnoreCase("premium") || plan.getType().equalsIgnoreCase("IZI") || plan.getType().equalsIgnoreCase("PREMIUM_EL")) {
                            iviniPlanDetails.addOtherPlanInfos(toInternetPlanInfos(internetMobileCredit,"Option"));
                        } else {
                            iviniPlanDetails.addOtherPlanInfos(toInternetPlanInfos(internetMobileCredit,"Crédit"));
                        }
                    }
                    if (forfait.has("internet_mobile_pass")) {
                        JSONObject internetMobilePass = forfait.getJSONObject("internet_mobile_pass");
                        iviniPlanDetails.addOtherPlanInfos(toInternetPlanInfos(internetMobilePass,context.getResources().getString(R.string.internetMobilePass)));
                    }
                    if (forfait.has("internet_mobile_demande")) {
                        JSONObject internetMobileDemande = forfait.getJSONObject("internet_mobile_demande");
                        // The on-demand row has its own helper because it shows a relative expiry
                        // (today, tomorrow) with a time of day instead of a date.
                        iviniPlanDetails.addOtherPlanInfos(toInternetUponRequestPlanInfos(internetMobileDemande));
                    }
                    if (forfait.has("ivini")) {
                        JSONObject iVini = forfait.getJSONObject("ivini");
                        // remaining_percentage is read here in parseJson, not inside a helper, so
                        // if it is missing the outer catch makes the whole result null.
                        iviniPlanDetails.addOtherPlanInfos(toDefaultPlanInfos(context.getResources().getString(R.string.iviniInfosText), "restant", iVini.getInt("remaining_percentage") + "%"));
                    }
                    if (plan.getType().equalsIgnoreCase("jeunes")) {
                        // A fixed informational row with no JSON behind it, added for every jeunes
                        // plan.
                        iviniPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Facebook", "via i-vini", "illimité"));
                    }
                    plan.addPlanDetails(iviniPlanDetails);
                }
            }

            // Charges outside the package are shown only for the seven listed types. For every
            // other type, including prepaid, the hors_forfait object is ignored.
            if (jsonObj.has("hors_forfait") && (plan.getType().equalsIgnoreCase("postpaid") || plan.getType().equalsIgnoreCase("metua") || plan.getType().equalsIgnoreCase("tatou") || plan.getType().equalsIgnoreCase("premium") || plan.getType().equalsIgnoreCase("internet_mobile") || plan.getType().equalsIgnoreCase("IZI") || plan.getType().equalsIgnoreCase("PREMIUM_EL"))) {
                JSONObject hors_forfait = jsonObj.getJSONObject("hors_forfait");

                // global_xpf is required once hors_forfait is used: a missing key nulls the plan.
                // A value of zero hides the whole section, even if the per-service amounts are
                // nonzero.
                int global_xpf = hors_forfait.getInt("global_xpf");
                if (global_xpf != 0) {
                    PlanDetails hors_forfaitPlanDetails = new PlanDetails();

                    hors_forfaitPlanDetails.setTitle("Hors Forfait");
                    hors_forfaitPlanDetails.setIconId(R.drawable.ic_warning);

                    // Amounts are whole francs with an F suffix, for example global_xpf 1250 gives
                    // 1250F.
                    hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Global", "montant actuel", global_xpf + "F"));

                    // Each per-service amount is read twice, once for the zero test and once for
                    // the text. Absent or zero amounts produce no row, so the section may hold
                    // only the Global line.
                    if (hors_forfait.has("telephony_xpf") && hors_forfait.getInt("telephony_xpf") != 0) {
                        hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Appels", "montant actuel", hors_forfait.getInt("telephony_xpf") + "F"));
                    }
                    if (hors_forfait.has("sms_xpf") && hors_forfait.getInt("sms_xpf") != 0) {
                        hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("SMS", "montant actuel", hors_forfait.getInt("sms_xpf") + "F"));
                    }
                    if (hors_forfait.has("internet_mobile_xpf") && hors_forfait.getInt("internet_mobile_xpf") != 0) {
                        hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Internet Mobile", "montant", hors_forfait.getInt("internet_mobile_xpf") + "F"));
                    }
                    if (hors_forfait.has("ivini_xpf") && hors_forfait.getInt("ivini_xpf") != 0) {
                        hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("i-vini", "montant actuel", hors_forfait.getInt("ivini_xpf") + "F"));
                    }
                    // vinimonde_xpf acts only as a gate: it gets no row of its own, and the four
                    // Vini Monde rows below are considered only when it is nonzero.
                    if (hors_forfait.has("vinimonde_xpf") && hors_forfait.getInt("vinimonde_xpf") != 0) {
                        if (hors_forfait.has("vinimonde_telephony_xpf") && hors_forfait.getInt("vinimonde_telephony_xpf") != 0) {
                            hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Vini Monde Téléphonie", "montant actuel", hors_forfait.getInt("vinimonde_telephony_xpf") + "F"));
                        }
                        if (hors_forfait.has("vinimonde_sms_xpf") && hors_forfait.getInt("vinimonde_sms_xpf") != 0) {
                            hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Vini Monde SMS", "montant actuel", hors_forfait.getInt("vinimonde_sms_xpf") + "F"));
                        }
                        if (hors_forfait.has("vinimonde_internet_mobile_xpf") && hors_forfait.getInt("vinimonde_internet_mobile_xpf") != 0) {
                            hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Vini Monde Internet Mobile", "montant actuel", hors_forfait.getInt("vinimonde_internet_mobile_xpf") + "F"));
                        }
                        if (hors_forfait.has("vinimonde_ivini_xpf") && hors_forfait.getInt("vinimonde_ivini_xpf") != 0) {
                            hors_forfaitPlanDetails.addOtherPlanInfos(toDefaultPlanInfos("Vini Monde i-vini", "montant actuel", hors_forfait.getInt("vinimonde_ivini_xpf") + "F"));
                        }
                    }
                    plan.addPlanDetails(hors_forfaitPlanDetails);
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
            plan = null;
        }

        return plan;
    }

    /**
     * Builds the calls section. remaining_xpf decides the layout: with it, the amount is the main
     * row and any remaining time becomes an other row; without it, the remaining time is the main
     * row. Exceptions are caught, so a missing key returns whatever rows were added before it.
     */
    private static PlanDetails toTelephonyPlanDetails(Context context, JSONObject telephonyC, String type) {
        PlanDetails telephonyPlanDetails = new PlanDetails();

        telephonyPlanDetails.setTitle(context.getString(R.string.telephony));
        telephonyPlanDetails.setIconId(R.drawable.ic_phone);

        try {

            // ------------------------
            // Montant restant (XPF)
            // ------------------------
            if (telephonyC.has("remaining_xpf")) {
                PlanInfos telephonyMontant = new PlanInfos();
                boolean expired = false;
                // Expiry is considered only for the prepaid type. Other types show the amount as
                // available whatever expire_date holds.
                if (telephonyC.has("expire_date") && type.equalsIgnoreCase("prepaid")) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                    // expire_date is in seconds. The Calendar carries the Tahiti zone, so
                    // DateFormat prints the local day there.
                    calendar.setTimeInMillis(telephonyC.getLong("expire_date") * 1000);

                    Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                    telephonyMontant.setExpirationInfo(DateFormat.format("dd/MM/yyyy", calendar).toString());
                    // after compares instants, so the balance counts as expired from the exact
                    // expiry second, not from the next day.
                    if (today.after(calendar)) {
                        expired = true;
                        telephonyMontant.setExpired(true);
                        telephonyMontant.setInfo("Expiré");
                        telephonyMontant.setTitle("depuis le");
                        telephonyMontant.setSubTitle(DateFormat.format("dd/MM/yyyy", calendar).toString());
                    } else {
                        telephonyMontant.setInfo(telephonyC.getString("remaining_xpf") + "F");
                        telephonyMontant.setTitle("Expire le");
                        telephonyMontant.setSubTitle(DateFormat.format("dd/MM/yyyy", calendar).toString());
                    }

                } else {
                    telephonyMontant.setInfo(telephonyC.getString("remaining_xpf") + "F");
                    telephonyMontant.setTitle("Montant");
                    telephonyMontant.setSubTitle("disponible");
                }

                telephonyPlanDetails.addMainPlanInfos(telephonyMontant);

                if (telephonyC.has("remaining_seconds")) {
                    PlanInfos telephonyRestant = new PlanInfos();
                    telephonyRestant.setTitle(context.getString(R.string.telephonyPrincipalInfosText));
                    telephonyRestant.setSubTitle("restant");
                    // Once the balance has expired, the remaining time is shown as a dash rather
                    // than a duration.
                    if (expired) {
                        telephonyRestant.setInfo("-");
                    } else {
                        telephonyRestant.setInfo(remainingSecondsToHoursMins(telephonyC.getInt("remaining_seconds")));
                    }
                    if (telephonyC.has("remaining_percentage")) {
                        telephonyRestant.setProgress(telephonyC.getInt("remaining_percentage"));
                    }
                    telephonyPlanDetails.addOtherPlanInfos(telephonyRestant);
                }
            } else if (telephonyC.has("remaining_seconds")) {
                PlanInfos telephonyRestant = new PlanInfos();
                telephonyRestant.setTitle(context.getString(R.string.telephonyPrincipalInfosText));
                telephonyRestant.setSubTitle("restant");
                telephonyRestant.setInfo(remainingSecondsToHoursMins(telephonyC.getInt("remaining_seconds")));
                if (telephonyC.has("remaining_percentage")) {
                    telephonyRestant.setProgress(telephonyC.getInt("remaining_percentage"));
                }
                telephonyPlanDetails.addMainPlanInfos(telephonyRestant);
            }

            // ------------------------
            // Other Plan Infos
            // ------------------------
            if (telephonyC.has("swe_seconds")) {
                PlanInfos telephonySWE = new PlanInfos();

                int credit_swe_seconds = telephonyC.getInt("swe_seconds");
                telephonySWE.setTitle("SWE");
                telephonySWE.setSubTitle("vers Vini");
                // A swe_seconds value of -1 means unlimited; any other value is formatted as hours
                // and minutes.
                if (credit_swe_seconds == -1) {
                    telephonySWE.setInfo("illimité");
                } else {
                    telephonySWE.setInfo(remainingSecondsToHoursMins(credit_swe_seconds));
                }

                telephonyPlanDetails.addOtherPlanInfos(telephonySWE);
            }
            // This test and the previous one are exclusive, so as long as no exception occurs
            // exactly one SWE row is added.
            if (!telephonyC.has("swe_seconds")) {
                PlanInfos telephonySWE = new PlanInfos();

                telephonySWE.setTitle("SWE");
                telephonySWE.setSubTitle("vers Vini");
                telephonySWE.setInfo("-");

                telephonyPlanDetails.addOtherPlanInfos(telephonySWE);
            }
            // Real bonus values need both bonus_seconds and bonus_percentage and apply only to the
            // two premium types. In every other case a placeholder dash row keeps the layout.
            if (telephonyC.has("bonus_seconds") && (type.equalsIgnoreCase("PREMIUM_EL") || type.equalsIgnoreCase("PREMIUM"))) {
                PlanInfos telephonyBonusVini = new PlanInfos();
                telephonyBonusVini.setTitle("Bonus");
                telephonyBonusVini.setSubTitle("vers Vini");
                telephonyBonusVini.setInfo(remainingSecondsToHoursMins(telephonyC.getInt("bonus_seconds")));
                telephonyBonusVini.setProgress(telephonyC.getInt("bonus_percentage"));
                telephonyPlanDetails.addOtherPlanInfos(telephonyBonusVini);
            } else {
                PlanInfos telephonyBonusVini = new PlanInfos();
                telephonyBonusVini.setTitle("Bonus");
                telephonyBonusVini.setSubTitle("vers Vini");
                telephonyBonusVini.setInfo("-");
                telephonyPlanDetails.addOtherPlanInfos(telephonyBonusVini);
            }
            // A real Report row needs reported_seconds and reported_percentage and one of five
            // types.
            if (telephonyC.has("reported_seconds") && (type.equalsIgnoreCase("metua") || type.equalsIgnoreCase("Tatou") || type.equalsIgnoreCase("Premium") || type.equalsIgnoreCase("IZI") || type.equalsIgnoreCase("PREMIUM_EL"))) {
                PlanInfos telephonyReported = new PlanInfos();
                telephonyReported.setTitle("Report");
                telephonyReported.setSubTitle("mois préc.");
                telephonyReported.setInfo(remainingSecondsToHoursMins(telephonyC.getInt("reported_seconds")));
                telephonyReported.setProgress(telephonyC.getInt("reported_percentage"));
                telephonyPlanDetails.addOtherPlanInfos(telephonyReported);

            } else if (telephonyPlanDetails.getOtherPlanInfos().size() < 3) {
                PlanInfos telephonyReported = new PlanInfos();
                telephonyReported.setTitle("Report");
                telephonyReported.setSubTitle("mois préc.");
                telephonyReported.setInfo("-");
                telephonyPlanDetails.addOtherPlanInfos(telephonyReported);
            }


        } catch (final Exception e) {
            e.printStackTrace();
        }

        return telephonyPlanDetails;
    }

    /**
     * Builds the refill section with at most one row, and only when remaining_seconds exists. It
     * then also needs expire_date and, if that date is still ahead, remaining_xpf. A missing key
     * is caught before the row is added, which leaves the section empty.
     */
    private static PlanDetails toRefillPlanDetails(Context context, JSONObject telephonyC) {
        PlanDetails telephonyPlanDetails = new PlanDetails();

        telephonyPlanDetails.setTitle(context.getString(R.string.telephonyRefillInfosText));
        telephonyPlanDetails.setIconId(R.drawable.ic_phone);

        try {

            // ------------------------
            // Montant restant (XPF)
            // ------------------------
            if (telephonyC.has("remaining_seconds")) {
                PlanInfos timeval = new PlanInfos();

                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                cal.setTimeInMillis(telephonyC.getLong("expire_date") * 1000);

                Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                if (today.after(cal)) {
                    //expired
                    timeval.setExpired(true);
                    timeval.setInfo("Expiré");
                    timeval.setTitle("Expiré depuis le ");
                    timeval.setSubTitle(DateFormat.format("dd/MM/yyyy", cal).toString());

                } else {

                    // Si pas expiré
                    timeval.setInfo(remainingSecondsToHoursMins(telephonyC.getInt("remaining_seconds")));
                    // The title ends with soit, leading into the remaining time held in info; the
                    // amount and the expiry date share the row.
                    timeval.setSubTitle("expire le " + DateFormat.format("dd/MM/yyyy", cal).toString());

                    // On adapte le texte de montant restant
                    timeval.setTitle("Restant : " + telephonyC.getString("remaining_xpf") + "F soit ");
                }

                telephonyPlanDetails.addOtherPlanInfos(timeval);

            }

        } catch(final Exception e){
            e.printStackTrace();
        }

        return telephonyPlanDetails;
    }

    /**
     * Builds the SOS credit section. It holds one row with the remaining amount and usage_date as
     * the subscription date, or no row when remaining_xpf is absent or usage_date is missing.
     */
    private static PlanDetails toSOSPlanDetails(JSONObject telephonyC) {
        PlanDetails telephonyPlanDetails = new PlanDetails();

        telephonyPlanDetails.setTitle("SOS Crédit");
        telephonyPlanDetails.setIconId(R.drawable.ic_phone);

        try {

            // ------------------------
            // Montant restant (XPF)
            // ------------------------
            if (telephonyC.has("remaining_xpf")) {
                PlanInfos telephonyMontant = new PlanInfos();

                telephonyMontant.setSubTitle("restant");
                telephonyMontant.setInfo(telephonyC.getInt("remaining_xpf") + "F");

                // usage_date is in seconds like the other timestamps. It is only displayed and
                // never compared with today.
                Calendar usage = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                usage.setTimeInMillis(telephonyC.getLong("usage_date") * 1000);

                telephonyMontant.setTitle("souscrit le " + DateFormat.format("dd/MM/yyyy", usage));

                telephonyPlanDetails.addOtherPlanInfos(telephonyMontant);

            }


        } catch(final Exception e){
            e.printStackTrace();
        }

        return telephonyPlanDetails;
    }

    /**
     * Builds one SMS row. remaining_sms must exist because it is read first; -1 means unlimited.
     * Otherwise the units array, when present, picks francs or SMS units for the remaining value,
     * and credits_sms is appended to the title in the same unit. JSON errors are caught and the
     * row is returned as filled so far.
     */
    private static PlanInfos toSMSPlanInfos(Context context, JSONObject smsmms, String type, String title, String subTitle) {
        PlanInfos smsForfait = new PlanInfos();
        try {
            smsForfait.setTitle(title);
            smsForfait.setSubTitle(subTitle);
            // For types other than the two premium ones, unlimited SMS applies only in a time
            // window, shown in the subtitle.
            if (smsmms.getInt("remaining_sms") == -1) {
                if (type.equalsIgnoreCase("PREMIUM_EL") || type.equalsIgnoreCase("PREMIUM")) {
                    smsForfait.setInfo("illimité");
                } else {
                    smsForfait.setInfo("illimité");
                    smsForfait.setSubTitle("de 18h à 6h");
                }
            } else if (smsmms.has("units")) {
                // Only the first element of units is checked. Example: remaining_sms 500, units
                // with xpf first and credits_sms 1000 give info 500F and the title followed by
                // 1000F.
                if (smsmms.getJSONArray("units").getString(0).equalsIgnoreCase("xpf")) {
                    smsForfait.setInfo(smsmms.getInt("remaining_sms") + "F");
                    if (smsmms.has("credits_sms")) {
                        smsForfait.setTitle(smsForfait.getTitle() + " " + smsmms.getInt("credits_sms") + "F");
                    }
                } else {
                    smsForfait.setInfo(smsmms.getInt("remaining_sms") + context.getResources().getString(R.string.smsUnite));
                    if (smsmms.has("credits_sms")) {
                        smsForfait.setTitle(smsForfait.getTitle() + " (" + smsmms.getInt("credits_sms") + "sms)");
                    }
                }
            } else {
                smsForfait.setInfo(smsmms.getInt("remaining_sms") + context.getResources().getString(R.string.smsUnite));
                if (smsmms.has("credits_sms")) {
                    smsForfait.setTitle(smsForfait.getTitle() + " (" + smsmms.getInt("credits_sms") + "sms)");
                }
            }
            //check if sms credits/bonus has expired
            if (smsmms.has("expire_date") && smsmms.getInt("remaining_sms") != -1 && (type.equalsIgnoreCase("JEUNES") || type.equalsIgnoreCase("PREPAID") || title.equalsIgnoreCase("SMS Bonus"))) {
                // These log calls only write the timestamps at error level and do not change the
                // row.
                Log.e("toTelephonyPlanDetails", "expire_date -> " + smsmms.getLong("expire_date"));
                Calendar telephonyCalendar = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                telephonyCalendar.setTimeInMillis(smsmms.getLong("expire_date") * 1000);
                Log.e("toTelephonyPlanDetails", "getTimeInMillis -> " + telephonyCalendar.getTimeInMillis());
                Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                Log.e("toTelephonyPlanDetails", "getTimeInMillis -> " + today.getTimeInMillis());
                smsForfait.setTitle(title);
                smsForfait.setSubTitle("expire le " + DateFormat.format("dd/MM/yyyy", telephonyCalendar));
                if (today.after(telephonyCalendar)) {
                    // An expired SMS inclus row is not flagged as expired. It shows a fixed 30sms
                    // with an empty subtitle instead.
                    if (title.equalsIgnoreCase("SMS inclus")) {
                        smsForfait.setInfo("30sms");
                        smsForfait.setSubTitle("");
                    } else {
                        smsForfait.setExpired(true);
                        smsForfait.setInfo("Expiré");
                        smsForfait.setTitle(title);
                        smsForfait.setSubTitle("expiré depuis le " + DateFormat.format("dd/MM/yyyy", telephonyCalendar));
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return smsForfait;
    }

    /**
     * Builds one mobile-data row; the type argument is a display label, not the plan type. The
     * title comes from description if present, else the label plus credits_mo in Mo, else the
     * label alone.
     */
    private static PlanInfos toInternetPlanInfos(JSONObject internetMobile, String type) {
        PlanInfos forfait = new PlanInfos();

        try {
            if (internetMobile.has("description")) {
                forfait.setTitle(internetMobile.getString("description"));
            }else if (internetMobile.has("credits_mo")) {
                forfait.setTitle(type + " " + internetMobile.getString("credits_mo") + "Mo");
            } else{
                forfait.setTitle(type);
            }

            // A past expire_date flags the row as expired and skips the volume and amount logic
            // below. A future one only sets the subtitle, which later steps may prefix.
            if (internetMobile.has("expire_date")) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
                calendar.setTimeInMillis(internetMobile.getLong("expire_date") * 1000);

                Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));

                if (today.after(calendar)) {
                    forfait.setExpired(true);
                    forfait.setInfo("Expiré");
                    forfait.setSubTitle("expiré depuis le " + DateFormat.format("dd/MM/yyyy", calendar));
                } else {
                    forfait.setSubTitle("expire le " + DateFormat.format("dd/MM/yyyy", calendar));
                }
            }

            // Within this method the expired flag is set only by the past-date branch above, so
            // rows without an expire_date reach this block.
            if (!forfait.hasExpired()) {

                // remaining_mo takes priority over consumed_mo. Default subtitles are used only
                // when the expiry step left the subtitle empty.
                if (internetMobile.has("remaining_mo")) {
                    forfait.setInfo(internetMobile.getString("remaining_mo") + "Mo");
                    if (forfait.getSubTitle() == null || forfait.getSubTitle().length() == 0) {
                        forfait.setSubTitle("volume restant");
                    }
                } else if (internetMobile.has("consumed_mo")) {
                    forfait.setInfo(internetMobile.getString("consumed_mo") + "Mo");
                    if (forfait.getSubTitle() == null || forfait.getSubTitle().length() == 0) {
                        forfait.setSubTitle("volume consommé");
                    }
                }

                // consumed_xpf fills the first empty field: the info if no volume was found,
                // otherwise the subtitle, otherwise it goes in front of the existing subtitle.
                // Example: remaining_mo 500, a future expire_date and consumed_xpf 200 give info
                // 500Mo and a subtitle of 200 F - expire le followed by the date.
                if (internetMobile.has("consumed_xpf")) {
                    if (forfait.getInfo() == null || forfait.getInfo().length() == 0) {
                        forfait.setInfo(internetMobile.getString("consumed_xpf") + "F");
                        if (forfait.getSubTitle() == null || forfait.getSubTitle().length() == 0) {
                            forfait.setSubTitle("pour un montant de");
                        }
                    } else if (forfait.getSubTitle() == null || forfait.getSubTitle().length() == 0) {
                        forfait.setSubTitle("montant de " + internetMobile.getString("consumed_xpf") + "F");
                    } else {
                        forfait.setSubTitle(internetMobile.getString("consumed_xpf") + " F - " + forfait.getSubTitle());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return forfait;
    }

    /**
     * Builds the on-demand data row. remaining_mo and expire_date are both required; without them
     * the catch returns the row with only its title, or only its title and info. The subtitle is
     * set only while the expiry is still ahead.
     */
    private static PlanInfos toInternetUponRequestPlanInfos(JSONObject internetMobileUponRequest) {
        PlanInfos forfait = new PlanInfos();

        try {
            forfait.setTitle("Internet Mobile à la demande");
            forfait.setInfo(internetMobileUponRequest.getInt("remaining_mo") + "Mo");
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
            cal.setTimeInMillis(internetMobileUponRequest.getLong("expire_date") * 1000);
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
            if (today.before(cal)) {

                int todayDay;

                // Across a year boundary, today's day is mapped to 0 or -1 so that subtracting it
                // from the expiry's day-of-year still counts the days into the new year. Example:
                // on the 31st, todayDay is 0 and an expiry on day 1 gives 1, demain. On any other
                // day todayDay is -1, so the same expiry gives 2, après-demain.
                if (today.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
                    // Année différente : le jour courant est ramené avant le 1er janvier
                    if (today.get(Calendar.DAY_OF_MONTH) == 31)
                        todayDay = 0;
                    else
                        todayDay = -1;

                } else {
                    // Même année : jour de l'année en cours
                    todayDay = today.get(Calendar.DAY_OF_YEAR);
                }

                // Same-year example: today is day 100 and the expiry is day 101, which gives 1 and
                // the text expire demain. Differences other than 0, 1 or 2 add no word before the
                // time.
                int day = cal.get(Calendar.DAY_OF_YEAR) - todayDay;
                String expire = "expire ";
                switch (day) {
                    case 0:
                        expire += "aujourd'hui";
                        break;
                    case 1:
                        expire += "demain";
                        break;
                    case 2:
                        expire += "après-demain";
                        break;
                }

                // The expiry's time of day is always appended, taken from the calendar in the
                // Tahiti zone.
                expire += " - " + DateFormat.format("kk'h'mm", cal);

                forfait.setSubTitle(expire);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return forfait;
    }

    /**
     * Unlike the other helpers it is package-visible, so other classes in this package can build
     * simple three-text rows. It sets no progress and no expired flag.
     */
    static PlanInfos toDefaultPlanInfos(String title, String subtitle, String infos) {
        PlanInfos plan = new PlanInfos();
        plan.setTitle(title);
        plan.setSubTitle(subtitle);
        plan.setInfo(infos);

        return plan;
    }


    /**
     * Adding 30 seconds rounds to the nearest minute before splitting. Example: 5000 s becomes
     * 5030, which is 1 hour and 83 % 60 = 23 minutes, so 1h23; 90 s becomes 120, which gives 2m.
     * Minutes under 10 get a leading zero only when hours are shown, as in 3900 s giving 1h05.
     */
    private static String remainingSecondsToHoursMins(int seconds) {
        String remaininghoursmins = null;
        int secs = seconds + 30;
        int hours = (secs / 3600);
        int mins = (secs / 60) % 60;
        if (hours > 0) {
            remaininghoursmins = hours + "h";
            if (mins < 10) {
                remaininghoursmins += "0";
            }
            remaininghoursmins += mins;
        } else {
            remaininghoursmins = mins + "m";
        }
        return remaininghoursmins;
    }
}
