/*
 * Checks that JsonToViniPASSInfos turns the billing and internet answers into display strings in
 * francs and Tahiti dates, and that a malformed answer gives null. Each test passes a JSON string
 * and reads the resulting model's getters.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pf.isi.ViniConso.model.Bills;
import pf.isi.ViniConso.model.InternetPlan;
import pf.isi.ViniConso.utils.JsonToViniPASSInfos;

@RunWith(RobolectricTestRunner.class)
public class JsonToViniPASSInfosTest {

    @Test
    public void billsGetFrancsAndTahitiDates() {
        // 1767830400 is 08/01/2026 00:00 UTC, still 07/01/2026 in Tahiti (UTC-10)
        Bills bills = JsonToViniPASSInfos.jsonToBills("{\"type\": \"FACTURATION\", \"numero_compte\": \"C-1\", \"nom\": \"Mme A\", \"montant_du\": 7840,"
                + " \"date_echeance\": 1767830400, \"factures\": [{\"numero\": \"F-1\", \"montant\": 6000, \"date\": 1764583200}]}");
        assertEquals("C-1", bills.getAccountId());
        assertEquals("7840F", bills.getRestToPay());
        assertEquals("à régler avant le 07/01/2026", bills.getPaymentDate());
        assertEquals("6000F", bills.getBillInfos(0).getAmount());
        assertEquals("F-1", bills.getBillInfos(0).getNumber());
        // 1764583200 is 01/12/2025 10:00 UTC, midnight in Tahiti, so the bill is dated 01/12/2025.
        assertEquals("01/12/2025", bills.getBillInfos(0).getDate());
    }

    @Test
    public void internetPlansShowOnlyTheRowsTheyHave() {
        ArrayList<InternetPlan> plans = JsonToViniPASSInfos.jsonToInternetPlan("{\"liste_internet\": ["
                + "{\"numero_option\": \"OPT-1\", \"type\": \"ADSL\", \"offre\": \"Box\", \"update_date\": 1765951200, \"numero_toip\": \"40501234\","
                + " \"conso_mo\": 480, \"telephonie_hors_forfait_xpf\": 1250, \"vinispot_id\": \"VS-1\"},"
                + "{\"numero_option\": \"OPT-2\", \"type\": \"FIBRE\", \"offre\": \"Fibre\", \"update_date\": 1765951200}]}");
        assertEquals(2, plans.size());
        InternetPlan box = plans.get(0);
        // The same update_date as in the plan tests gives the same header text.
        assertEquals("état au 16/12/2025 - 20h00", box.getDateUpdated());
        assertEquals("40 50 12 34", box.getToIPNumber());
        // Rows come in the order consumption, hors forfait, Vini Spot, each present only when its
        // field is.
        assertEquals("480Mo", box.getPlanInfosArrayList().get(0).getInfo());
        assertEquals("Hors Forfait", box.getPlanInfosArrayList().get(1).getSubTitle());
        assertEquals("1250F", box.getPlanInfosArrayList().get(1).getInfo());
        assertEquals("Vini Spot", box.getPlanInfosArrayList().get(2).getTitle());
        // The second entry has no optional fields: no ToIP number and no rows.
        assertNull(plans.get(1).getToIPNumber());
        assertTrue(plans.get(1).getPlanInfosArrayList().isEmpty());

        // An empty list gives an empty result, not null.
        assertTrue(JsonToViniPASSInfos.jsonToInternetPlan("{\"liste_internet\": []}").isEmpty());
    }

    @Test
    public void aMalformedAnswerGivesNull() {
        // A montant_du given as text makes the whole bill answer null.
        assertNull(JsonToViniPASSInfos.jsonToBills("{\"type\": \"FACTURATION\", \"numero_compte\": \"C-1\", \"nom\": \"Mme A\", \"montant_du\": \"beaucoup\","
                + " \"date_echeance\": 1767830400, \"factures\": []}"));
        // One entry with only numero_option makes the whole list null.
        assertNull(JsonToViniPASSInfos.jsonToInternetPlan("{\"liste_internet\": [{\"numero_option\": \"OPT-1\"}]}"));
    }
}
