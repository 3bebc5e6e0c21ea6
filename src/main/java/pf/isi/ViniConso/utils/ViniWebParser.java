/*
 * Turns account data into URL-encoded POST forms for the operator's endpoints and gives back each
 * reply body as text. Every public method maps an AccountInfos or a bare number onto alternating
 * field names and values and passes them to post. post encodes the values, sends the form with
 * 15-second timeouts and reads the whole reply as UTF-8. No state is kept between calls, so the
 * methods can be called in any order; the registration and reset flows only need their
 * verification call to run before the step that sends mdp_temporaire.
 */
package pf.isi.ViniConso.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import pf.isi.ViniConso.model.AccountInfos;
import pf.isi.ViniConso.model.RegistrationInfos;

/**
 * Calls to the operator's server. Each one POSTs its form and returns the response body, or null
 * when the server can't be reached. The server's address is the system property "vini.server",
 * read at each call.
 */
public class ViniWebParser {

    /**
     * The reply is returned unparsed; reading its JSON is left to the caller.
     */
    public static String login(AccountInfos accountInfos) {
        return post("/login", "numero", accountInfos.getViniNumber(), "password", accountInfos.getPassword());
    }

    /**
     * First registration step: the server sends a temporary password by SMS.
     */
    public static String verification(String number) {
        return post("/verification", "numero", number);
    }

    public static String inscription(AccountInfos accountInfos) {
        RegistrationInfos registrationInfos = accountInfos.getRegistrationInfos();
        // title and birthday pass through String.valueOf because every value handed to post must
        // be a String before it is encoded.
        return post("/inscription", "numero", accountInfos.getViniNumber(), "password", accountInfos.getPassword(),
                "mdp_temporaire", registrationInfos.getPassTmp(), "civilite", String.valueOf(registrationInfos.getTitle()),
                "prenom", registrationInfos.getFirstName(), "nom", registrationInfos.getLastName(),
                "date_naissance", String.valueOf(registrationInfos.getBirthday()));
    }

    /**
     * First password reset step: the server sends a temporary password by SMS.
     */
    public static String verificationUpdate(String number) {
        return post("/verification-update", "numero", number);
    }

    public static String passwordUpdate(AccountInfos accountInfos) {
        // The temporary password for a reset is read from the registration infos, so the caller
        // must have filled RegistrationInfos even when nothing is being registered.
        return post("/password-update", "numero", accountInfos.getViniNumber(), "password", accountInfos.getPassword(),
                "mdp_temporaire", accountInfos.getRegistrationInfos().getPassTmp());
    }

    public static String getFacturation(AccountInfos accountInfos) {
        // The billing and internet forms add vinipass to the number and password that login sends.
        return post("/facturation", "numero", accountInfos.getViniNumber(), "password", accountInfos.getPassword(),
                "vinipass", accountInfos.getViniPass());
    }

    public static String getInternet(AccountInfos accountInfos) {
        return post("/internet", "numero", accountInfos.getViniNumber(), "password", accountInfos.getPassword(),
                "vinipass", accountInfos.getViniPass());
    }

    /**
     * fields holds names and values in turn.
     */
    private static String post(String path, String... fields) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Steps two at a time over name/value pairs, so fields must have even length; an odd
            // count makes fields[i + 1] go out of bounds, which is not an IOException and so is
            // not caught below.
            for (int i = 0; i < fields.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Only values are encoded, not names. For example numero, 87123456, password, "a
                // b" gives numero=87123456&password=a+b.
                form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            URL url = new URL(System.getProperty("vini.server", "http://localhost:8080") + path);
            connection = (HttpURLConnection) url.openConnection();
            // A connect or read timeout raises SocketTimeoutException, an IOException, so a silent
            // server also yields null after 15 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws here on an error status such as 404 or 500, so those
            // replies also end in null rather than an error page.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike; connection stays null only when building the
            // URL or opening it threw first.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
