/*
 * Checks JsonToPlan.parseJson on answers built by parse from fixed header fields plus optional
 * detail_forfait and hors_forfait objects. The cases cover the header formatting and Tahiti date,
 * prepaid credit expiry, SMS wording by plan type, when the hors forfait section appears, and a
 * null plan when a required field is missing. section picks the parsed section with a given title
 * so each case can look at its rows.
 */
package pf.isi.ViniConso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pf.isi.ViniConso.model.Plan;
import pf.isi.ViniConso.model.PlanDetails;
import pf.isi.ViniConso.model.PlanInfos;
import pf.isi.ViniConso.utils.JsonToPlan;
import pf.isi.ViniConso.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class JsonToPlanTest {
    private static final long PAST = 1577836800L; // 01/01/2020
    private static final long FUTURE = 4102444800L; // 01/01/2100 UTC, 31/12/2099 in Tahiti

    /**
     * detail and horsForfait are the bodies of their objects without braces; null leaves that
     * object out.
     */
    private static Plan parse(String type, String detail, String horsForfait) {
        return JsonToPlan.parseJson("{\"numero_vini\": 87123456, \"type\": \"" + type + "\", \"offre\": \"Offre\", \"update_date\": 1765951200"
                + (detail == null ? "" : ", \"detail_forfait\": {" + detail + "}")
                + (horsForfait == null ? "" : ", \"hors_forfait\": {" + horsForfait + "}") + "}", RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first section with the exact title, or null, which the hors forfait cases rely
     * on.
     */
    private static PlanDetails section(Plan plan, String title) {
        for (PlanDetails planDetails : plan.getPlanDetailsArrayList()) {
            if (planDetails.getTitle().equals(title)) {
                return planDetails;
            }
        }
        return null;
    }

    @Test
    public void thePlanHeaderHasTheFormattedNumberAndTheTahitiDate() {
        Plan plan = parse("postpaid", null, null);
        assertEquals("87 12 34 56", plan.getViniNumber());
        // 1765951200 is 17/12/2025 06:00 UTC, 16/12/2025 20h00 in Tahiti (UTC-10)
        assertEquals("état au 16/12/2025 - 20h00", plan.getDateUpdated());
        assertEquals("Offre", plan.getTitle());
        assertEquals("87 12 34 56", Utils.formatStringPhoneNumber("87123456"));
        // A four-digit number splits into two pairs as an eight-digit one splits into four.
        assertEquals("40 50", Utils.formatStringPhoneNumber("4050"));
    }

    @Test
    public void prepaidCreditExpiresButOtherTypesIgnoreTheDate() {
        String credit = "\"telephony\": {\"remaining_xpf\": 2350, \"remaining_seconds\": 2700, \"expire_date\": %d}";

        PlanDetails valid = section(parse("prepaid", String.format(credit, FUTURE), null), "Téléphonie");
        PlanInfos amount = valid.getMainPlanInfos().get(0);
        assertEquals("2350F", amount.getInfo());
        assertEquals("Expire le", amount.getTitle());
        assertEquals("31/12/2099", amount.getSubTitle());
        assertFalse(amount.hasExpired());
        // 2700 remaining seconds is 45 minutes, shown as "45m".
        assertEquals("45m", valid.getOtherPlanInfos().get(0).getInfo());

        PlanDetails expired = section(parse("prepaid", String.format(credit, PAST), null), "Téléphonie");
        amount = expired.getMainPlanInfos().get(0);
        assertEquals("Expiré", amount.getInfo());
        assertEquals("depuis le", amount.getTitle());
        assertTrue(amount.hasExpired());
        // Once the credit has expired the seconds row shows "-" instead of a duration.
        assertEquals("-", expired.getOtherPlanInfos().get(0).getInfo());

        // The same past date on a postpaid plan changes nothing: the amount stays "disponible".
        amount = section(parse("postpaid", String.format(credit, PAST), null), "Téléphonie").getMainPlanInfos().get(0);
        assertEquals("2350F", amount.getInfo());
        assertEquals("disponible", amount.getSubTitle());
    }

    @Test
    public void unlimitedSmsIsAllDayOnlyForPremium() {
        // remaining_sms of -1 means unlimited; the PREMIUM type reads smsmms_premium instead of
        // smsmms.
        PlanInfos premium = section(parse("PREMIUM", "\"smsmms_premium\": {\"remaining_sms\": -1}", null), "SMS").getOtherPlanInfos().get(0);
        assertEquals("illimité", premium.getInfo());
        assertEquals("Crédit SMS", premium.getTitle());
        assertEquals("restant", premium.getSubTitle());

        PlanInfos postpaid = section(parse("postpaid", "\"smsmms\": {\"remaining_sms\": -1}", null), "SMS").getOtherPlanInfos().get(0);
        assertEquals("illimité", postpaid.getInfo());
        assertEquals("de 18h à 6h", postpaid.getSubTitle());

        // A counted plan shows what is left and puts credits_sms in the title.
        PlanInfos counted = section(parse("postpaid", "\"smsmms\": {\"remaining_sms\": 84, \"credits_sms\": 100}", null), "SMS").getOtherPlanInfos().get(0);
        assertEquals("84sms", counted.getInfo());
        assertEquals("Forfait SMS (100sms)", counted.getTitle());
    }

    @Test
    public void horsForfaitShowsOnlyANonZeroGlobalOnPostpaidTypes() {
        PlanDetails shown = section(parse("postpaid", null, "\"global_xpf\": 1840, \"telephony_xpf\": 1240, \"sms_xpf\": 0"), "Hors Forfait");
        // Three amounts give two rows, global first then Appels, so the zero sms_xpf adds no row.
        assertEquals(2, shown.getOtherPlanInfos().size());
        assertEquals("1840F", shown.getOtherPlanInfos().get(0).getInfo());
        assertEquals("Appels", shown.getOtherPlanInfos().get(1).getTitle());

        // A zero global hides the whole section, even with a non-zero call amount.
        assertNull(section(parse("postpaid", null, "\"global_xpf\": 0, \"telephony_xpf\": 1240"), "Hors Forfait"));
        assertNull(section(parse("prepaid", null, "\"global_xpf\": 1840"), "Hors Forfait"));
    }

    @Test
    public void aMissingRequiredFieldGivesNoPlan() {
        // The answer has no offre field and yields no plan.
        assertNull(JsonToPlan.parseJson("{\"numero_vini\": 87123456, \"type\": \"postpaid\", \"update_date\": 1765951200}", RuntimeEnvironment.getApplication()));
        // A hors_forfait without global_xpf is enough to make the whole plan null.
        assertNull(parse("postpaid", null, "\"telephony_xpf\": 1240"));
        // The jeunes type with an empty ivini object also gives no plan.
        assertNull(parse("jeunes", "\"ivini\": {}", null));
    }
}
