// Part of the stand-in for the app's backend (stubs/backend): the Klikschema calls, the body-support page and /images.
package localbackend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

/** Answers the calls outside /api; callers hold the store's lock. */
public class Extras {

    private final Store store;

    public Extras(Store store) {
        this.store = store;
    }

    // ---- Klikschema ---------------------------------------------------------------------------

    public Reply klikschema(Request r) {
        String call = r.segment(1) == null ? "" : r.segment(1);
        if (call.equals("app")) {
            return klikschemaPage(r);
        }
        if (r.get("login").isEmpty() || r.get("pass").isEmpty()) {
            return alert("api_login_failed");
        }
        JsonObject gym = klikschemaGym(r.get("map"), r.get("mappass"));
        if (gym == null) {
            return alert("map_login_failed");
        }
        if (call.equals("activate")) {
            return activate(r);
        }
        if (call.equals("code")) {
            return checkCode(r);
        }
        return Reply.error(404, "Onbekend adres");
    }

    /** Finds the member by e-mail and birth date and "mails" a code (kept in the store and in mails). */
    private Reply activate(Request r) {
        String birthdate = r.get("y") + "-" + r.get("m") + "-" + r.get("d");
        Store.User u = store.userByEmail(r.get("email"));
        if (u == null || !u.birthdate.equals(birthdate)) {
            return alert("mail_birth_found_none");
        }
        Store.KlikschemaCode k = new Store.KlikschemaCode();
        k.userId = u.id;
        k.map = r.get("map");
        k.code = store.newDigits(6);
        k.aid = store.newToken(4);
        k.sid = store.newToken(8);
        store.klikschemaCodes.add(k);
        Store.Mail mail = new Store.Mail();
        mail.userId = u.id;
        mail.gymId = String.valueOf(u.gymId);
        mail.to = u.email;
        mail.subject = "Je Klikschema activatiecode";
        mail.body = "Je activatiecode is: " + k.code;
        store.mails.add(mail);
        JsonObject a = new JsonObject();
        a.addProperty("alert", "mail_send_succes");
        a.addProperty("user_app_aid", k.aid);
        a.addProperty("user_app_sid", k.sid);
        return Reply.wrap(200, "activate", a);
    }

    /** A matching, unused code gives the app password for the web view. */
    private Reply checkCode(Request r) {
        for (Store.KlikschemaCode k : store.klikschemaCodes) {
            if (k.appPassword == null && k.code.equals(r.get("code").trim()) && k.aid.equals(r.get("aid"))
                    && k.sid.equals(r.get("sid")) && k.map.equals(r.get("map"))) {
                k.appPassword = store.newToken(8);
                JsonObject a = new JsonObject();
                a.addProperty("alert", "user_code_succes");
                a.addProperty("user_id", String.valueOf(k.userId));
                a.addProperty("user_app_pass", k.appPassword);
                return Reply.wrap(200, "activate", a);
            }
        }
        return alert("user_code_invalid");
    }

    private Reply klikschemaPage(Request r) {
        JsonObject gym = klikschemaGym(r.get("map"), r.get("mappass"));
        for (Store.KlikschemaCode k : store.klikschemaCodes) {
            if (gym != null && k.appPassword != null && k.appPassword.equals(r.get("pass"))
                    && String.valueOf(k.userId).equals(r.get("user")) && k.map.equals(r.get("map"))) {
                Store.User u = store.user(k.userId);
                return Reply.html(200, "Klikschema", "<h1>Klikschema " + Reply.escape(gym.get("Name").getAsString())
                        + "</h1><p>Trainingsschema van " + Reply.escape(u.firstname + " " + u.lastname) + "</p>");
            }
        }
        return Reply.html(403, "Klikschema", "<h1>Geen toegang</h1><p>Activeer Klikschema opnieuw.</p>");
    }

    private JsonObject klikschemaGym(String map, String password) {
        for (JsonObject g : store.gyms) {
            JsonObject s = g.getAsJsonObject("GymSettings");
            if (s.get("IsKlikschemaAvailable").getAsBoolean() && !map.isEmpty()
                    && s.get("KlikschemaMap").getAsString().equals(map)
                    && s.get("KlikschemaMapPassword").getAsString().equals(password)) {
                return g;
            }
        }
        return null;
    }

    private static Reply alert(String alert) {
        JsonObject a = new JsonObject();
        a.addProperty("alert", alert);
        return Reply.wrap(200, "activate", a);
    }

    // ---- body support -------------------------------------------------------------------------

    /** GET /bodysupport/fid=userId_email_facebookId_twitterId */
    public Reply bodySupport(Request r) {
        String fid = r.segment(1) == null ? "" : r.segment(1);
        if (!fid.startsWith("fid=")) {
            return Reply.html(404, "Body support", "<h1>Onbekende pagina</h1>");
        }
        String value = fid.substring(4);
        // The e-mail address may hold '_' itself: the id is before the first '_', the two social
        // ids after the last two.
        int first = value.indexOf('_');
        int last = value.lastIndexOf('_');
        int secondLast = last > 0 ? value.lastIndexOf('_', last - 1) : -1;
        if (first < 0 || secondLast < first) {
            return Reply.html(400, "Body support", "<h1>Ongeldige gegevens</h1>");
        }
        String email = first == secondLast ? "" : value.substring(first + 1, secondLast);
        Store.User u = store.user(Api.number(value.substring(0, first)));
        if (u == null || (!email.isEmpty() && !email.equalsIgnoreCase(u.email))) {
            return Reply.html(404, "Body support", "<h1>Onbekende gebruiker</h1>");
        }
        return Reply.html(200, "Body support", "<h1>Body support</h1><p>Welkom " + Reply.escape(u.firstname + " "
                + u.lastname) + "</p><p>Lidnummer: " + Reply.escape(u.membershipId) + "</p>");
    }

    // ---- images -------------------------------------------------------------------------------

    /** Any /images/ path gets one of the two shipped PNGs. */
    public Reply image(Request r) {
        String name = r.segments.get(r.segments.size() - 1).contains("logo") ? "logo.png" : "placeholder.png";
        try (InputStream in = Backend.class.getResourceAsStream("/images/" + name)) {
            if (in == null) {
                return Reply.text(404, "text/plain; charset=utf-8", "image missing");
            }
            return new Reply(200, "image/png", in.readAllBytes());
        } catch (IOException e) {
            return Reply.text(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }
}
