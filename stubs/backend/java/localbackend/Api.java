// Part of the stand-in for the app's backend (stubs/backend): the REST endpoints under /api.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Answers every /api request from the store; callers hold the store's lock. */
public class Api {

    private static final DateTimeFormatter DUTCH_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** One of the three lists that share list, detail and favourite calls. */
    private record Kind(String name, String listKey, String idField, List<JsonObject> items) {
    }

    private final Store store;

    public Api(Store store) {
        this.store = store;
    }

    public Reply handle(Request r) {
        String section = r.segment(1);
        int n = r.segments.size();
        if (section == null) {
            return Reply.error(404, "Onbekend adres");
        }
        switch (section) {
            case "gyms":
                return n == 2 ? gyms(r) : gym(r.segment(2));
            case "authenticate":
                return authenticate(r);
            case "users":
                return users(r);
            case "coach":
                return coach(r);
            case "activities":
                return kindCall(r, new Kind("activity", "Activities", "ActivityId", store.activities));
            case "facilities":
                return kindCall(r, new Kind("facility", "Facilities", "FacilityId", store.facilities));
            case "instructors":
                return kindCall(r, new Kind("instructor", "Instructors", "InstructorId", store.instructors));
            case "events":
                return events(r);
            case "messages":
                return messages(r);
            case "loyalty":
                return "POST".equals(r.method) ? giveLoyalty(r) : loyalty(r);
            case "mail":
                return mail(r);
            case "news":
                return news(r);
            case "gallery":
                return n == 2 ? albums(r) : albumImages(r.segment(2));
            case "devices":
                return devices(r);
            default:
                return Reply.error(404, "Onbekend adres");
        }
    }

    // ---- gyms -------------------------------------------------------------------------------

    private Reply gyms(Request r) {
        List<JsonObject> found = new ArrayList<>();
        String search = r.get("Search").trim().toLowerCase(Locale.ROOT);
        for (JsonObject g : store.gyms) {
            boolean active = g.getAsJsonObject("GymSettings").get("Active").getAsBoolean();
            if (active && g.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                found.add(g);
            }
        }
        if (r.has("Latitude") && r.has("Longitude")) {
            try {
                double lat = Double.parseDouble(r.get("Latitude"));
                double lon = Double.parseDouble(r.get("Longitude"));
                found.sort(Comparator.comparingDouble(g -> distanceKm(lat, lon, g)));
            } catch (NumberFormatException e) {
                return Reply.error(400, "Latitude en Longitude moeten getallen zijn");
            }
        }
        int limit = r.has("Limit") ? r.getInt("Limit") : Integer.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (JsonObject g : found) {
            if (list.size() < Math.max(limit, 0)) {
                list.add(g.deepCopy());
            }
        }
        return Reply.wrap(200, "Gyms", list);
    }

    private static double distanceKm(double lat, double lon, JsonObject gym) {
        JsonObject d = gym.getAsJsonObject("Detail");
        double lat2 = Double.parseDouble(d.get("Latitude").getAsString());
        double lon2 = Double.parseDouble(d.get("Longitude").getAsString());
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply gym(String id) {
        JsonObject g = store.gym(number(id));
        if (g == null) {
            return Reply.error(404, "Onbekende sportschool");
        }
        JsonArray list = new JsonArray();
        list.add(g.deepCopy());
        return Reply.wrap(200, "Gyms", list);
    }

    // ---- users ------------------------------------------------------------------------------

    private Reply authenticate(Request r) {
        // The credentials come in the form body of a POST, never in the URL.
        if (!"POST".equals(r.method)) {
            return Reply.error(405, "Alleen POST");
        }
        Store.User u = store.userByEmail(r.get("Email"));
        if (u == null || u.password.isEmpty() || !u.password.equals(r.get("Password"))) {
            return Reply.error(404, "Onbekend e-mailadres of wachtwoord");
        }
        return users(200, userJson(u, true));
    }

    private Reply users(Request r) {
        String sub = r.segment(2);
        if (sub == null) {
            return "POST".equals(r.method) ? register(r) : Reply.error(405, "Alleen POST");
        }
        switch (sub) {
            case "settings":
                return settings(r);
            case "unsubscribe":
                return unsubscribe(r);
            case "reset-password":
                return resetPassword(r);
            default:
                break;
        }
        Store.User u = store.user(number(sub));
        if (u == null) {
            return Reply.error(404, "Onbekende gebruiker");
        }
        if ("GET".equals(r.method)) {
            return users(200, userJson(u, false));
        }
        if ("PUT".equals(r.method) || "POST".equals(r.method)) {
            return updateUser(r, u);
        }
        return Reply.error(405, "Niet toegestaan");
    }

    private Reply register(Request r) {
        String facebookId = r.get("FacebookId").trim();
        String twitterId = r.get("TwitterId").trim();
        String email = r.get("Email").trim();
        for (Store.User u : store.users) {
            boolean sameFacebook = !facebookId.isEmpty() && facebookId.equals(u.facebookId);
            boolean sameTwitter = !twitterId.isEmpty() && twitterId.equals(u.twitterId);
            if (sameFacebook || sameTwitter) {
                if (store.gym(r.getInt("GymId")) != null) {
                    u.gymId = r.getInt("GymId");
                }
                registerDevice(u, r);
                return users(201, userJson(u, true));
            }
        }
        Map<String, String> errors = new LinkedHashMap<>();
        boolean social = !facebookId.isEmpty() || !twitterId.isEmpty();
        if (email.isEmpty() && !social) {
            errors.put("Email", "Vul je e-mailadres in.");
        } else if (!email.isEmpty() && store.userByEmail(email) != null) {
            errors.put("Email", "Dit e-mailadres is al in gebruik.");
        }
        if (!social && r.get("Password").isEmpty()) {
            errors.put("Password", "Vul een wachtwoord in.");
        }
        if (store.gym(r.getInt("GymId")) == null) {
            errors.put("GymId", "Onbekende sportschool.");
        }
        if (!errors.isEmpty()) {
            return validationErrors(errors);
        }
        Store.User u = new Store.User();
        u.id = store.nextUserId();
        u.gymId = r.getInt("GymId");
        u.securityToken = store.newToken(16);
        u.joinedOn = Store.now();
        u.password = r.get("Password");
        u.email = email;
        u.firstname = r.get("Firstname");
        u.lastname = r.get("Lastname");
        u.birthdate = isoDate(r.get("Birthdate"));
        u.membershipId = r.get("MembershipId");
        u.gender = r.get("Gender");
        u.city = r.get("City");
        u.phone = r.get("Phone");
        u.address = r.get("Address");
        u.postalcode = r.get("Postalcode");
        u.facebookId = facebookId;
        u.facebookname = r.get("Facebookname");
        u.twitterId = twitterId;
        u.twittername = r.get("Twittername");
        // Social sign-ups send an absolute photo URL; others get the default picture.
        u.photoBig = social ? r.get("PhotoBig") : "images/user_default.png";
        u.photoSmall = u.photoBig;
        Store.defaultSettings(u);
        store.users.add(u);
        registerDevice(u, r);
        return users(201, userJson(u, true));
    }

    private Reply updateUser(Request r, Store.User u) {
        if (!u.securityToken.equals(r.get("SecurityToken"))) {
            return Reply.error(401, "SecurityToken hoort niet bij deze gebruiker");
        }
        String email = r.get("Email").trim();
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email) && store.userByEmail(email) != null) {
            return validationErrors(Map.of("Email", "Dit e-mailadres is al in gebruik."));
        }
        if (r.has("GymId")) {
            if (store.gym(r.getInt("GymId")) == null) {
                return validationErrors(Map.of("GymId", "Onbekende sportschool."));
            }
            u.gymId = r.getInt("GymId");
        }
        if (!email.isEmpty()) {
            u.email = email;
        }
        if (r.has("Firstname")) u.firstname = r.get("Firstname");
        if (r.has("Lastname")) u.lastname = r.get("Lastname");
        if (r.has("City")) u.city = r.get("City");
        if (r.has("Address")) u.address = r.get("Address");
        if (r.has("Postalcode")) u.postalcode = r.get("Postalcode");
        if (r.has("Phone")) u.phone = r.get("Phone");
        if (r.has("MembershipId")) u.membershipId = r.get("MembershipId");
        if (r.has("Birthdate")) u.birthdate = isoDate(r.get("Birthdate"));
        registerDevice(u, r);
        return users(200, userJson(u, true));
    }

    /** Stores the push registration id sent as Uid, replacing an older entry with the same id. */
    private void registerDevice(Store.User u, Request r) {
        String uid = r.get("Uid").trim();
        if (uid.isEmpty()) {
            return;
        }
        store.devices.removeIf(d -> d.uid.equals(uid));
        Store.Device d = new Store.Device();
        d.userId = u.id;
        d.uid = uid;
        d.platform = r.get("Platform");
        d.gymId = r.has("GymId") ? r.get("GymId") : String.valueOf(u.gymId);
        d.isPremium = r.get("IsPremium");
        store.devices.add(d);
    }

    private Reply settings(Request r) {
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        if ("PUT".equals(r.method) || "POST".equals(r.method)) {
            for (String key : Store.SETTING_KEYS) {
                if (r.has(key)) {
                    String v = r.get(key).trim();
                    u.settings.put(key, v.equals("1") || v.equalsIgnoreCase("true") ? 1 : 0);
                }
            }
        }
        JsonObject s = new JsonObject();
        for (String key : Store.SETTING_KEYS) {
            s.addProperty(key, u.settings.getOrDefault(key, 1));
        }
        return Reply.wrap(200, "UserSettings", s);
    }

    private Reply resetPassword(Request r) {
        Store.User u = store.userByEmail(r.get("Email"));
        if (u == null) {
            return Reply.error(404, "Onbekend e-mailadres");
        }
        u.password = store.newToken(4);
        Store.Mail m = new Store.Mail();
        m.userId = u.id;
        m.gymId = String.valueOf(u.gymId);
        m.to = u.email;
        m.subject = "Je nieuwe wachtwoord";
        m.body = "Je nieuwe wachtwoord is: " + u.password;
        store.mails.add(m);
        return Reply.empty(204);
    }

    private Reply unsubscribe(Request r) {
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        String uid = r.get("DeviceToken");
        store.devices.removeIf(d -> d.userId == u.id && (uid.isEmpty() || d.uid.equals(uid)));
        return Reply.ok();
    }

    private Reply devices(Request r) {
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        if (r.get("Uid").isBlank()) {
            return Reply.error(400, "Uid ontbreekt");
        }
        registerDevice(u, r);
        return Reply.ok();
    }

    private static Reply validationErrors(Map<String, String> errors) {
        JsonObject e = new JsonObject();
        errors.forEach(e::addProperty);
        return Reply.wrap(400, "ValidationErrors", e);
    }

    private static Reply users(int status, JsonObject user) {
        JsonArray list = new JsonArray();
        list.add(user);
        return Reply.wrap(status, "Users", list);
    }

    /** The user as UserParser reads it; the token only goes to the user himself. */
    private JsonObject userJson(Store.User u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", u.id);
        o.addProperty("Firstname", u.firstname);
        o.addProperty("Lastname", u.lastname);
        o.addProperty("Birthdate", u.birthdate);
        o.addProperty("JoinedOn", u.joinedOn);
        o.addProperty("MembershipId", u.membershipId);
        if (withToken) {
            o.addProperty("SecurityToken", u.securityToken);
        }
        o.addProperty("PhotoSmall", u.photoSmall);
        JsonObject d = new JsonObject();
        d.addProperty("City", u.city);
        d.addProperty("Email", u.email);
        d.addProperty("Phone", u.phone);
        d.addProperty("Address", u.address);
        d.addProperty("Postalcode", u.postalcode);
        d.addProperty("FacebookId", u.facebookId);
        d.addProperty("TwitterId", u.twitterId);
        d.addProperty("Twittername", u.twittername);
        d.addProperty("PhotoBig", u.photoBig);
        o.add("Detail", d);
        return o;
    }

    // ---- coach club ---------------------------------------------------------------------------

    private Reply coach(Request r) {
        String sub = r.segment(2) == null ? "" : r.segment(2);
        if (sub.equals("authenticate")) {
            JsonObject m = coachMember(r.getInt("GymId"), r.get("MembershipId"), isoDate(r.get("BirthDate")));
            if (m == null) {
                return Reply.error(401, "Lidnummer en geboortedatum komen niet overeen");
            }
            return users(200, coachUserJson(m, r.getInt("UserId")));
        }
        if (!sub.equals("subscriptions") && !sub.equals("credit")) {
            return Reply.error(404, "Onbekend adres");
        }
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null || (r.has("UserId") && r.getInt("UserId") != u.id)) {
            return Reply.error(401, "SecurityToken hoort niet bij deze gebruiker");
        }
        int gymId = r.has("GymId") ? r.getInt("GymId") : u.gymId;
        JsonObject m = coachMember(gymId, u.membershipId, null);
        if (m == null) {
            return Reply.error(404, "Geen lidmaatschap gekoppeld");
        }
        JsonObject entry = new JsonObject();
        if (sub.equals("subscriptions")) {
            entry.add("Subscriptions", m.getAsJsonArray("Subscriptions").deepCopy());
        } else {
            entry.addProperty("CreditAmount", String.format(Locale.forLanguageTag("nl-NL"), "%.2f",
                    m.get("CreditAmount").getAsDouble()));
            entry.addProperty("BonusPoints", m.get("BonusPoints").getAsInt());
        }
        return users(200, entry);
    }

    /** The gym's member with that membership id (and birth date, when one is given). */
    private JsonObject coachMember(int gymId, String membershipId, String birthdate) {
        if (membershipId == null || membershipId.isBlank()) {
            return null;
        }
        for (JsonObject m : store.coachMembers) {
            if (m.get("GymId").getAsInt() == gymId
                    && m.get("MembershipId").getAsString().equalsIgnoreCase(membershipId.trim())
                    && (birthdate == null || m.get("Birthdate").getAsString().equals(birthdate))) {
                return m;
            }
        }
        return null;
    }

    /**
     * The member's data as a user. Id: the UserId asked with (profile link), else the app user
     * already linked to this membership, else 0 (not an app user yet).
     */
    private JsonObject coachUserJson(JsonObject m, int userId) {
        int id = store.user(userId) != null ? userId : 0;
        for (Store.User u : store.users) {
            boolean linked = u.gymId == m.get("GymId").getAsInt()
                    && u.membershipId.equalsIgnoreCase(m.get("MembershipId").getAsString());
            if (id == 0 && linked) {
                id = u.id;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Firstname", m.get("Firstname").getAsString());
        o.addProperty("Lastname", m.get("Lastname").getAsString());
        o.addProperty("Birthdate", m.get("Birthdate").getAsString());
        o.addProperty("JoinedOn", "");
        o.addProperty("MembershipId", m.get("MembershipId").getAsString());
        o.addProperty("PhotoSmall", "");
        JsonObject d = m.getAsJsonObject("Detail").deepCopy();
        d.addProperty("FacebookId", "");
        d.addProperty("TwitterId", "");
        d.addProperty("Twittername", "");
        d.addProperty("PhotoBig", "");
        o.add("Detail", d);
        return o;
    }

    // ---- activities, facilities, instructors --------------------------------------------------

    private Reply kindCall(Request r, Kind kind) {
        String sub = r.segment(2);
        if (sub == null) {
            return "POST".equals(r.method) ? subjectAction(r) : kindList(r, kind);
        }
        if (sub.equals("favorites") && r.segment(3) != null) {
            return favorite(r, kind, number(r.segment(3)));
        }
        JsonObject item = Store.byId(kind.items, number(sub));
        if (item == null) {
            return Reply.error(404, "Niet gevonden");
        }
        JsonArray list = new JsonArray();
        list.add(render(kind, item));
        return Reply.wrap(200, kind.listKey, list);
    }

    private Reply kindList(Request r, Kind kind) {
        Store.User u = null;
        if (r.get("Favorite").equals("1")) {
            u = store.userByToken(r.get("SecurityToken"));
            if (u == null) {
                return Reply.error(401, "Onbekende SecurityToken");
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : kind.items) {
            int id = item.get("Id").getAsInt();
            boolean gymOk = !r.has("GymId") || item.get("GymId").getAsInt() == r.getInt("GymId");
            if (gymOk && (u == null || store.isFavorite(u.id, kind.name, id))) {
                list.add(render(kind, item));
            }
        }
        return Reply.wrap(200, kind.listKey, list);
    }

    private JsonObject render(Kind kind, JsonObject item) {
        switch (kind.name) {
            case "activity":
                return activityJson(item, true);
            case "instructor":
                return instructorJson(item);
            default:
                return item.deepCopy();
        }
    }

    /** POST adds, DELETE removes; both answer without a body. */
    private Reply favorite(Request r, Kind kind, int itemId) {
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.empty(401);
        }
        if (Store.byId(kind.items, itemId) == null) {
            return Reply.empty(404);
        }
        if ("POST".equals(r.method)) {
            if (!store.isFavorite(u.id, kind.name, itemId)) {
                store.favorites.add(new Store.Favorite(u.id, kind.name, itemId));
            }
            return Reply.empty(201);
        }
        if ("DELETE".equals(r.method)) {
            store.favorites.removeIf(f -> f.userId == u.id && f.kind.equals(kind.name) && f.itemId == itemId);
            return Reply.empty(200);
        }
        return Reply.empty(405);
    }

    /** The POST that follows a new favourite; checked and otherwise ignored. */
    private Reply subjectAction(Request r) {
        if (store.userByToken(r.get("SecurityToken")) == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        return Reply.ok();
    }

    private JsonObject activityJson(JsonObject a, boolean withEvents) {
        JsonObject o = a.deepCopy();
        o.remove("GymId");
        JsonObject category = Store.byId(store.categories, o.remove("CategoryId").getAsInt());
        o.add("Category", category == null ? new JsonObject() : category.deepCopy());
        JsonArray events = new JsonArray();
        if (withEvents) {
            LocalDate today = LocalDate.now();
            List<Store.Event> list = new ArrayList<>();
            for (Store.Event e : store.events) {
                if (e.activityId == a.get("Id").getAsInt() && e.nextOn(today) != null) {
                    list.add(e);
                }
            }
            list.sort(Comparator.comparing((Store.Event e) -> e.nextOn(today)).thenComparing(e -> e.startTime));
            for (Store.Event e : list) {
                events.add(eventJson(e, e.nextOn(today), null));
            }
        }
        o.add("Events", events);
        return o;
    }

    private JsonObject instructorJson(JsonObject i) {
        JsonObject o = i.deepCopy();
        o.remove("GymId");
        return o;
    }

    // ---- events and participation -------------------------------------------------------------

    private Reply events(Request r) {
        if ("participants".equals(r.segment(2)) && r.segments.size() == 5) {
            return participation(r);
        }
        if (r.segment(2) != null) {
            return Reply.error(404, "Onbekend adres");
        }
        if (store.gym(r.getInt("GymId")) == null) {
            return Reply.error(404, "Onbekende sportschool");
        }
        LocalDate date = parseDate(r.get("Date"));
        if (date == null) {
            return Reply.error(400, "Date moet dd-MM-yyyy zijn");
        }
        Store.User viewer = store.userByToken(r.get("SecurityToken"));
        List<Store.Event> list = new ArrayList<>();
        for (Store.Event e : store.events) {
            if (e.gymId == r.getInt("GymId") && e.occursOn(date)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing(e -> e.startTime));
        JsonArray events = new JsonArray();
        for (Store.Event e : list) {
            events.add(eventJson(e, date, viewer));
        }
        return Reply.wrap(200, "Events", events);
    }

    private Reply participation(Request r) {
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        Store.Event e = store.event(number(r.segment(3)));
        LocalDate date = parseDate(r.segment(4));
        if (e == null || date == null || !e.occursOn(date)) {
            return Reply.error(404, "Deze les bestaat niet op die datum");
        }
        String day = date.format(Store.DATE);
        if ("POST".equals(r.method)) {
            return signUp(e, day, u) ? Reply.json(201, new JsonObject()) : Reply.error(409, "Deze les is vol");
        }
        if ("DELETE".equals(r.method)) {
            Store.Participant p = store.participant(e.id, day, u.id);
            if (p == null) {
                return Reply.error(404, "Je bent niet ingeschreven voor deze les");
            }
            store.participants.remove(p);
            return Reply.ok();
        }
        return Reply.error(405, "Niet toegestaan");
    }

    /** Signs the user up; false when the event is full. Signing up twice changes nothing. */
    private boolean signUp(Store.Event e, String day, Store.User u) {
        if (store.participant(e.id, day, u.id) != null) {
            return true;
        }
        Integer left = store.availableSpots(e, day);
        if (left != null && left <= 0) {
            return false;
        }
        store.participants.add(new Store.Participant(e.id, day, u.id));
        return true;
    }

    /** The event on one date, as EventParser reads it; viewer (may be null) sets IsParticipating. */
    private JsonObject eventJson(Store.Event e, LocalDate date, Store.User viewer) {
        String day = date.format(Store.DATE);
        JsonObject o = new JsonObject();
        o.addProperty("Id", e.id);
        o.addProperty("StartDate", e.firstDate.format(Store.DATE));
        o.addProperty("EndDate", e.lastDate().format(Store.DATE));
        o.addProperty("NearestDate", day);
        o.addProperty("StartTime", e.startTime);
        o.addProperty("EndTime", e.endTime);
        o.addProperty("IsParticipating", viewer != null && store.participant(e.id, day, viewer.id) != null);
        Integer left = store.availableSpots(e, day);
        if (left != null) {
            o.addProperty("AvailableSpots", left);
        }
        addParts(o, e.activityId, e.facilityId, e.instructorId);
        if (e.change != null) {
            JsonObject c = e.change.deepCopy();
            addParts(c, c.get("ActivityId").getAsInt(), c.get("FacilityId").getAsInt(),
                    c.get("InstructorId").getAsInt());
            o.add("Change", c);
        }
        return o;
    }

    private void addParts(JsonObject o, int activityId, int facilityId, int instructorId) {
        JsonObject a = Store.byId(store.activities, activityId);
        JsonObject f = Store.byId(store.facilities, facilityId);
        JsonObject i = Store.byId(store.instructors, instructorId);
        o.add("Activity", a == null ? new JsonObject() : activityJson(a, false));
        o.add("Facility", f == null ? new JsonObject() : f.deepCopy());
        o.add("Instructor", i == null ? new JsonObject() : instructorJson(i));
    }

    // ---- messages and invitations -------------------------------------------------------------

    private Reply messages(Request r) {
        String sub = r.segment(2);
        if ("invitations".equals(sub)) {
            return invite(r);
        }
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        if (sub == null) {
            List<Store.Message> list = new ArrayList<>();
            for (Store.Message m : store.messages) {
                if (m.recipientId == u.id && (!r.has("GymId") || m.gymId == r.getInt("GymId"))) {
                    list.add(m);
                }
            }
            list.sort(Comparator.comparing((Store.Message m) -> m.sentOn).reversed());
            JsonArray array = new JsonArray();
            list.forEach(m -> array.add(messageJson(m)));
            return Reply.wrap(200, "Messages", array);
        }
        Store.Message m = store.message(number(sub));
        if (m == null || m.recipientId != u.id) {
            return Reply.error(404, "Bericht niet gevonden");
        }
        switch (r.method) {
            case "GET": {
                JsonArray array = new JsonArray();
                array.add(messageJson(m));
                return Reply.wrap(200, "Messages", array);
            }
            case "PUT":
                return r.has("InvitationStatus") ? answerInvitation(r, m, u) : markRead(m);
            case "DELETE":
                store.messages.remove(m);
                return Reply.empty(204);
            default:
                return Reply.error(405, "Niet toegestaan");
        }
    }

    private Reply markRead(Store.Message m) {
        m.status = "read";
        return Reply.ok();
    }

    /** Accepted signs the recipient up for the message's event on its EventDate. */
    private Reply answerInvitation(Request r, Store.Message m, Store.User u) {
        String answer = r.get("InvitationStatus");
        if (answer.equals("Declined")) {
            m.invitationStatus = answer;
            m.status = "read";
            return Reply.ok();
        }
        if (!answer.equals("Accepted")) {
            return Reply.error(400, "InvitationStatus moet Accepted of Declined zijn");
        }
        Store.Event e = store.event(m.eventId);
        LocalDate date = parseDate(m.eventDate);
        if (e == null || date == null || !e.occursOn(date)) {
            return Reply.error(500, "Dit bericht hoort niet bij een les");
        }
        if (!signUp(e, m.eventDate, u)) {
            return Reply.error(500, "Deze les is vol");
        }
        m.invitationStatus = answer;
        m.status = "read";
        return Reply.ok();
    }

    /** Delivers an invite message to the member with that Facebook or Twitter id; body "[]". */
    private Reply invite(Request r) {
        Store.User sender = store.userByToken(r.get("SecurityToken"));
        if (sender == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        String facebookId = r.get("FacebookId").trim();
        String twitterId = r.get("TwitterId").trim();
        Store.User friend = null;
        for (Store.User u : store.users) {
            if ((!facebookId.isEmpty() && facebookId.equals(u.facebookId))
                    || (!twitterId.isEmpty() && twitterId.equals(u.twitterId))) {
                friend = u;
            }
        }
        if (friend == null) {
            return Reply.error(404, "Deze vriend gebruikt de app niet");
        }
        String eventDate = "";
        for (String v : r.all("EventDate")) {
            if (v.matches("\\d{4}-\\d{2}-\\d{2}")) {
                eventDate = v;
            }
        }
        Store.Event e = store.event(r.getInt("EventId"));
        LocalDate date = parseDate(eventDate);
        if (e == null || date == null || !e.occursOn(date)) {
            return Reply.error(404, "Deze les bestaat niet op die datum");
        }
        Store.Message m = new Store.Message();
        m.id = store.nextMessageId();
        m.gymId = e.gymId;
        m.senderId = sender.id;
        m.recipientId = friend.id;
        m.sentOn = Store.now();
        m.subject = r.get("Subject");
        m.message = r.get("Message");
        m.status = "unread";
        m.type = "invite";
        m.eventId = e.id;
        m.eventDate = eventDate;
        m.pushNotification = r.get("PushNotification").equals("1");
        store.messages.add(m);
        return Reply.text(200, "application/json; charset=utf-8", "[]");
    }

    private JsonObject messageJson(Store.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", m.id);
        o.addProperty("SenderId", m.senderId);
        o.addProperty("RecipientId", m.recipientId);
        o.addProperty("SentOn", m.sentOn);
        o.addProperty("Subject", m.subject);
        o.addProperty("Message", m.message);
        o.addProperty("Status", m.status);
        o.addProperty("IsLikeable", m.isLikeable);
        o.addProperty("Type", m.type);
        o.addProperty("EventDate", m.eventDate);
        o.addProperty("PushNotification", m.pushNotification);
        o.addProperty("RewardCode", m.rewardCode);
        o.addProperty("RewardExpireDate", m.rewardExpireDate);
        Store.User sender = store.user(m.senderId);
        if (sender != null) {
            o.add("Sender", userJson(sender, false));
        }
        Store.Event e = store.event(m.eventId);
        LocalDate date = parseDate(m.eventDate);
        if (e != null && date != null) {
            o.add("Event", eventJson(e, date, store.user(m.recipientId)));
        }
        return o;
    }

    // ---- loyalty and mail ---------------------------------------------------------------------

    private Reply loyalty(Request r) {
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        int accepted = 0, checkins = 0, sent = 0, shares = 0;
        for (Store.LoyaltyRecord l : store.loyalty) {
            if (l.userId != u.id) {
                continue;
            }
            if (l.type.equals("checkin_to_gym")) {
                checkins++;
            } else if (l.type.equals("send_invite") || l.type.equals("send_open_invitation")) {
                sent++;
            } else if (l.type.equals("accept_invite_recipient")) {
                accepted++;
            } else if (l.type.startsWith("like_") || l.type.equals("share_reward")) {
                shares++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("AcceptedInvitationsCount", accepted);
        o.addProperty("CheckinsCount", checkins);
        o.addProperty("SentInvitationsCount", sent);
        o.addProperty("ShareAndLikesCount", shares);
        return Reply.wrap(200, "Loyalties", o);
    }

    private Reply giveLoyalty(Request r) {
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        if (r.get("Type").isBlank()) {
            return Reply.error(400, "Type ontbreekt");
        }
        store.loyalty.add(new Store.LoyaltyRecord(u.id, r.get("Type"), r.get("SubjectId")));
        return Reply.json(201, new JsonObject());
    }

    private Reply mail(Request r) {
        if (!"POST".equals(r.method)) {
            return Reply.error(405, "Alleen POST");
        }
        Store.User u = store.userByToken(r.get("SecurityToken"));
        if (u == null && !r.get("SecurityToken").isEmpty()) {
            return Reply.error(401, "Onbekende SecurityToken");
        }
        if (store.gym(r.getInt("GymId")) == null) {
            return Reply.error(400, "Onbekende sportschool");
        }
        if (r.get("Body").isBlank()) {
            return Reply.error(400, "Body ontbreekt");
        }
        Store.Mail m = new Store.Mail();
        m.userId = u == null ? 0 : u.id;
        m.gymId = r.get("GymId");
        m.to = r.get("To");
        m.subject = r.get("Subject");
        m.body = r.get("Body");
        Request.FilePart image = r.files.get("Image");
        if (image != null) {
            m.imageName = image.filename;
            m.imageSize = image.data.length;
        }
        store.mails.add(m);
        return Reply.ok();
    }

    // ---- news and gallery ---------------------------------------------------------------------

    private Reply news(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.news) {
            if (n.get("GymId").getAsInt() == r.getInt("GymId")) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((JsonObject n) -> n.get("Date").getAsString()).reversed());
        JsonArray array = new JsonArray();
        for (JsonObject n : list) {
            JsonObject o = n.deepCopy();
            o.remove("GymId");
            array.add(o);
        }
        return Reply.wrap(200, "News", array);
    }

    private Reply albums(Request r) {
        JsonArray array = new JsonArray();
        for (JsonObject a : store.albums) {
            if (a.get("GymId").getAsInt() == r.getInt("GymId")) {
                JsonObject o = new JsonObject();
                o.addProperty("Id", a.get("Id").getAsInt());
                o.addProperty("AlbumTitle", a.get("AlbumTitle").getAsString());
                o.addProperty("Date", a.get("Date").getAsString());
                JsonArray images = a.getAsJsonArray("Images");
                o.add("Image", images.size() > 0 ? images.get(0).deepCopy() : new JsonObject());
                array.add(o);
            }
        }
        return Reply.wrap(200, "Albums", array);
    }

    private Reply albumImages(String id) {
        JsonObject a = Store.byId(store.albums, number(id));
        if (a == null) {
            return Reply.error(404, "Album niet gevonden");
        }
        return Reply.wrap(200, "Images", a.getAsJsonArray("Images").deepCopy());
    }

    // ---- helpers ------------------------------------------------------------------------------

    static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** yyyy-MM-dd or dd-MM-yyyy, or null. */
    static LocalDate parseDate(String s) {
        if (s == null) {
            return null;
        }
        for (DateTimeFormatter f : List.of(Store.DATE, DUTCH_DATE)) {
            try {
                return LocalDate.parse(s.trim(), f);
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /** The date as yyyy-MM-dd; text that is no date is kept as it is. */
    static String isoDate(String s) {
        LocalDate d = parseDate(s);
        return d == null ? s.trim() : d.format(Store.DATE);
    }
}
