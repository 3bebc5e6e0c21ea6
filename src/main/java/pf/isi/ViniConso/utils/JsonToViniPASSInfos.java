/*
 * Turns the server's JSON text into display models. jsonToBills fills a Bills object with the
 * account header and one BillInfos per invoice. jsonToInternetPlan builds one InternetPlan per
 * entry and adds a PlanInfos line for each optional figure that is present. Timestamps arrive in
 * seconds and are formatted in Pacific/Tahiti time. Any JSON error discards the whole partial
 * result.
 */
package pf.isi.ViniConso.utils;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import pf.isi.ViniConso.model.BillInfos;
import pf.isi.ViniConso.model.Bills;
import pf.isi.ViniConso.model.InternetPlan;

/**
 * Parses the server's Vini Pass answers: the FACTURATION answer into Bills and the liste_internet
 * answer into internet plans. Amounts get the "F" suffix and dates are shown in Tahiti time, as
 * JsonToPlan does. Each method returns null when the answer can't be parsed.
 */
public class JsonToViniPASSInfos {

    /**
     * The keys numero_compte, nom, montant_du, date_echeance and factures are all required:
     * getString, getInt and getLong throw when one is missing, which makes the result null.
     */
    public static Bills jsonToBills(String jsonStr) {
        Bills bills = new Bills();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            bills.setAccountId(jsonObj.getString("numero_compte"));
            bills.setName(jsonObj.getString("nom"));
            // For example, montant_du 12500 becomes "12500F"; getInt drops any fractional part.
            bills.setRestToPay(jsonObj.getInt("montant_du") + "F");
            bills.setPaymentDate("à régler avant le " + formatDate(jsonObj.getLong("date_echeance")));

            JSONArray factures = jsonObj.getJSONArray("factures");
            // Adds the invoices in the order of the factures array; an empty array leaves a header
            // with no bills.
            for (int i = 0; i < factures.length(); i++) {
                JSONObject facture = factures.getJSONObject(i);
                BillInfos billInfos = new BillInfos();
                billInfos.setAmount(facture.getInt("montant") + "F");
                billInfos.setNumber(facture.getString("numero"));
                billInfos.setDate(formatDate(facture.getLong("date")));
                bills.addBillInfos(billInfos);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // One bad invoice discards the bills already read, so the caller gets null rather than
            // a partial list.
            bills = null;
        }

        return bills;
    }

    /**
     * An empty liste_internet gives an empty list, shown as the "no internet plan" row.
     */
    public static ArrayList<InternetPlan> jsonToInternetPlan(String jsonStr) {
        ArrayList<InternetPlan> internetPlanArrayList = new ArrayList<>();

        try {
            // Only liste_internet is required at the top level; each entry must hold
            // numero_option, type, offre and update_date.
            JSONArray listeInternet = new JSONObject(jsonStr).getJSONArray("liste_internet");

            for (int i = 0; i < listeInternet.length(); i++) {
                JSONObject internet = listeInternet.getJSONObject(i);
                InternetPlan internetPlan = new InternetPlan();

                internetPlan.setOptNumber(internet.getString("numero_option"));
                internetPlan.setType(internet.getString("type"));
                internetPlan.setTitle(internet.getString("offre"));

                // The format is built per entry. Example: update_date 0 is midnight UTC, which is
                // 14:00 the day before in Tahiti (UTC-10), shown as "31/12/1969 - 14h00".
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy - HH'h'mm");
                format.setTimeZone(TimeZone.getTimeZone("Pacific/Tahiti"));
                // getLong keeps the product in long arithmetic, so the multiplication to
                // milliseconds does not overflow int.
                internetPlan.setDateUpdated("état au " + format.format(new Date(internet.getLong("update_date") * 1000)));

                // The four optional keys are tested with has, so an absent one adds no row instead
                // of throwing.
                if (internet.has("numero_toip")) {
                    // For example, "40123456" is stored as "40 12 34 56".
                    internetPlan.setToIPNumber(Utils.formatStringPhoneNumber(internet.getString("numero_toip")));
                }
                if (internet.has("conso_mo")) {
                    internetPlan.addPlanInfos(JsonToPlan.toDefaultPlanInfos("Internet", "volume consommé", internet.getInt("conso_mo") + "Mo"));
                }
                if (internet.has("telephonie_hors_forfait_xpf")) {
                    internetPlan.addPlanInfos(JsonToPlan.toDefaultPlanInfos("Appels", "Hors Forfait", internet.getInt("telephonie_hors_forfait_xpf") + "F"));
                }
                if (internet.has("vinispot_id")) {
                    internetPlan.setViniSpotId(internet.getString("vinispot_id"));
                    // The row shows the id just stored on the plan, so both always carry the same
                    // value.
                    internetPlan.addPlanInfos(JsonToPlan.toDefaultPlanInfos("Vini Spot", "identifiant", internetPlan.getViniSpotId()));
                }

                internetPlanArrayList.add(internetPlan);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Any failing entry turns the whole list into null, unlike the empty list of an empty
            // liste_internet.
            internetPlanArrayList = null;
        }

        return internetPlanArrayList;
    }

    /**
     * Seconds since the epoch, shown as dd/MM/yyyy in Tahiti time.
     */
    private static String formatDate(long seconds) {
        // For example, 86400 seconds is 00:00 UTC on 02/01/1970, which is 14:00 on 01/01/1970 in
        // Tahiti, so the result is "01/01/1970".
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Tahiti"));
        calendar.setTimeInMillis(seconds * 1000);
        return DateFormat.format("dd/MM/yyyy", calendar).toString();
    }
}
