// Part of the stand-in for the app's backend (stubs/backend): the in-memory data, seeded from seed.json.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All data of the backend. Read-only content (gyms, activities, ...) stays as the seed's JSON
 * objects; everything the app can change is kept in plain classes with public fields so that
 * tests can look at it through {@code Backend.store()}.
 */
public class Store {

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final String[] SETTING_KEYS = {"PushGymGeneralMessages", "PushInvitationMessages",
            "PushAppGeneralMessages", "PushGymFitnessMessages", "PushGymGroupMessages"};

    public static class User {
        public int id;
        public int gymId;
        public String firstname = "", lastname = "", birthdate = "", joinedOn = "", membershipId = "";
        public String securityToken = "", password = "", gender = "", photoSmall = "", photoBig = "";
        public String email = "", phone = "", city = "", address = "", postalcode = "";
        public String facebookId = "", facebookname = "", twitterId = "", twittername = "";
        /** Push settings, 1 = on. */
        public Map<String, Integer> settings = new LinkedHashMap<>();
    }

    public static class Event {
        public int id, gymId, activityId, facilityId, instructorId;
        /** First occurrence; the event repeats every 7 days, {@code weeks} times. */
        public LocalDate firstDate;
        public int weeks;
        public String startTime, endTime;
        /** Places per occurrence, null = unknown. */
        public Integer spots;
        /** The seed's Change object (Type, ids, times), or null. */
        public JsonObject change;

        public LocalDate lastDate() {
            return firstDate.plusWeeks(Math.max(weeks, 1) - 1L);
        }

        public boolean occursOn(LocalDate date) {
            return !date.isBefore(firstDate) && !date.isAfter(lastDate())
                    && java.time.temporal.ChronoUnit.DAYS.between(firstDate, date) % 7 == 0;
        }

        /** First occurrence on or after the given day, or null. */
        public LocalDate nextOn(LocalDate from) {
            for (LocalDate d = firstDate; !d.isAfter(lastDate()); d = d.plusWeeks(1)) {
                if (!d.isBefore(from)) {
                    return d;
                }
            }
            return null;
        }
    }

    public static class Message {
        public int id, gymId, senderId, recipientId;
        public String sentOn = "", subject = "", message = "", status = "unread", type = "";
        public boolean isLikeable, pushNotification;
        /** 0 = no event. */
        public int eventId;
        public String eventDate = "", rewardCode = "", rewardExpireDate = "";
        /** "", "Accepted" or "Declined". */
        public String invitationStatus = "";
    }

    public static class Participant {
        public int eventId, userId;
        public String date;

        public Participant(int eventId, String date, int userId) {
            this.eventId = eventId;
            this.date = date;
            this.userId = userId;
        }
    }

    public static class Favorite {
        /** "activity", "facility" or "instructor". */
        public String kind;
        public int userId, itemId;

        public Favorite(int userId, String kind, int itemId) {
            this.userId = userId;
            this.kind = kind;
            this.itemId = itemId;
        }
    }

    public static class LoyaltyRecord {
        public int userId;
        public String type, subjectId;

        public LoyaltyRecord(int userId, String type, String subjectId) {
            this.userId = userId;
            this.type = type;
            this.subjectId = subjectId;
        }
    }

    public static class Device {
        public int userId;
        public String uid, platform, gymId, isPremium;
    }

    /** A mail the backend accepted or sent itself (new password, Klikschema code). */
    public static class Mail {
        /** 0 when the sender is not known. */
        public int userId;
        public String gymId = "", to = "", subject = "", body = "";
        public String imageName;
        public int imageSize;
    }

    /** A Klikschema activation: the mailed code and, once the code is used, the app password. */
    public static class KlikschemaCode {
        public int userId;
        public String map, code, aid, sid;
        public String appPassword;
    }

    public final List<JsonObject> gyms = new ArrayList<>();
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<JsonObject> activities = new ArrayList<>();
    public final List<JsonObject> facilities = new ArrayList<>();
    public final List<JsonObject> instructors = new ArrayList<>();
    public final List<JsonObject> news = new ArrayList<>();
    public final List<JsonObject> albums = new ArrayList<>();
    public final List<JsonObject> coachMembers = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Participant> participants = new ArrayList<>();
    public final List<Favorite> favorites = new ArrayList<>();
    public final List<LoyaltyRecord> loyalty = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    public final List<KlikschemaCode> klikschemaCodes = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();

    /** Empties everything and loads /seed.json again; dates are computed from today. */
    public void seed() {
        for (List<?> list : List.of(gyms, categories, activities, facilities, instructors, news, albums,
                coachMembers, events, users, messages, participants, favorites, loyalty, devices, mails,
                klikschemaCodes)) {
            list.clear();
        }
        JsonObject root;
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        LocalDate today = LocalDate.now();

        objects(root, "gyms").forEach(gyms::add);
        objects(root, "categories").forEach(categories::add);
        objects(root, "activities").forEach(activities::add);
        objects(root, "facilities").forEach(facilities::add);
        objects(root, "instructors").forEach(instructors::add);
        objects(root, "coachMembers").forEach(coachMembers::add);
        for (JsonObject o : objects(root, "news")) {
            o.addProperty("Date", today.plusDays(o.remove("Day").getAsInt()).format(DATE));
            news.add(o);
        }
        for (JsonObject o : objects(root, "albums")) {
            o.addProperty("Date", today.plusDays(o.remove("Day").getAsInt()).format(DATE));
            albums.add(o);
        }
        for (JsonObject o : objects(root, "events")) {
            Event e = new Event();
            e.id = o.get("Id").getAsInt();
            e.gymId = o.get("GymId").getAsInt();
            e.activityId = o.get("ActivityId").getAsInt();
            e.facilityId = o.get("FacilityId").getAsInt();
            e.instructorId = o.get("InstructorId").getAsInt();
            e.firstDate = today.plusDays(o.get("FirstDay").getAsInt());
            e.weeks = o.get("Weeks").getAsInt();
            e.startTime = o.get("StartTime").getAsString();
            e.endTime = o.get("EndTime").getAsString();
            e.spots = o.has("Spots") ? o.get("Spots").getAsInt() : null;
            e.change = o.has("Change") ? o.getAsJsonObject("Change") : null;
            events.add(e);
        }
        for (JsonObject o : objects(root, "users")) {
            users.add(userFromSeed(o));
        }
        for (JsonObject o : objects(root, "settings")) {
            User u = user(o.get("UserId").getAsInt());
            for (String key : SETTING_KEYS) {
                u.settings.put(key, o.get(key).getAsInt());
            }
        }
        for (JsonObject o : objects(root, "messages")) {
            Message m = new Message();
            m.id = o.get("Id").getAsInt();
            m.gymId = o.get("GymId").getAsInt();
            m.senderId = o.get("SenderId").getAsInt();
            m.recipientId = o.get("RecipientId").getAsInt();
            m.sentOn = today.plusDays(o.get("Day").getAsInt()).format(DATE) + " " + o.get("Time").getAsString();
            m.type = o.get("Type").getAsString();
            m.status = o.get("Status").getAsString();
            m.isLikeable = o.get("IsLikeable").getAsBoolean();
            m.subject = o.get("Subject").getAsString();
            m.message = o.get("Message").getAsString();
            m.pushNotification = o.get("PushNotification").getAsBoolean();
            m.rewardCode = o.get("RewardCode").getAsString();
            if (o.has("RewardDays")) {
                m.rewardExpireDate = today.plusDays(o.get("RewardDays").getAsInt()).format(DATE);
            }
            if (o.has("EventId")) {
                m.eventId = o.get("EventId").getAsInt();
                m.eventDate = today.plusDays(o.get("EventDay").getAsInt()).format(DATE);
            }
            messages.add(m);
        }
        for (JsonObject o : objects(root, "participants")) {
            participants.add(new Participant(o.get("EventId").getAsInt(),
                    today.plusDays(o.get("Day").getAsInt()).format(DATE), o.get("UserId").getAsInt()));
        }
        for (JsonObject o : objects(root, "favorites")) {
            favorites.add(new Favorite(o.get("UserId").getAsInt(), o.get("Kind").getAsString(),
                    o.get("ItemId").getAsInt()));
        }
        for (JsonObject o : objects(root, "loyalty")) {
            loyalty.add(new LoyaltyRecord(o.get("UserId").getAsInt(), o.get("Type").getAsString(),
                    o.get("SubjectId").getAsString()));
        }
        for (JsonObject o : objects(root, "devices")) {
            Device d = new Device();
            d.userId = o.get("UserId").getAsInt();
            d.uid = o.get("Uid").getAsString();
            d.platform = o.get("Platform").getAsString();
            d.gymId = o.get("GymId").getAsString();
            d.isPremium = o.get("IsPremium").getAsString();
            devices.add(d);
        }
    }

    private static List<JsonObject> objects(JsonObject root, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray array = root.has(key) ? root.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private User userFromSeed(JsonObject o) {
        JsonObject d = o.getAsJsonObject("Detail");
        User u = new User();
        u.id = o.get("Id").getAsInt();
        u.gymId = o.get("GymId").getAsInt();
        u.firstname = o.get("Firstname").getAsString();
        u.lastname = o.get("Lastname").getAsString();
        u.birthdate = o.get("Birthdate").getAsString();
        u.joinedOn = o.get("JoinedOn").getAsString();
        u.membershipId = o.get("MembershipId").getAsString();
        u.securityToken = o.get("SecurityToken").getAsString();
        u.password = o.get("Password").getAsString();
        u.gender = o.get("Gender").getAsString();
        u.photoSmall = o.get("PhotoSmall").getAsString();
        u.city = d.get("City").getAsString();
        u.email = d.get("Email").getAsString();
        u.phone = d.get("Phone").getAsString();
        u.address = d.get("Address").getAsString();
        u.postalcode = d.get("Postalcode").getAsString();
        u.facebookId = d.get("FacebookId").getAsString();
        u.facebookname = d.get("Facebookname").getAsString();
        u.twitterId = d.get("TwitterId").getAsString();
        u.twittername = d.get("Twittername").getAsString();
        u.photoBig = d.get("PhotoBig").getAsString();
        defaultSettings(u);
        return u;
    }

    /** Every push setting on. */
    public static void defaultSettings(User u) {
        for (String key : SETTING_KEYS) {
            u.settings.put(key, 1);
        }
    }

    // ---- look-ups -------------------------------------------------------------------------

    public JsonObject gym(int id) {
        return byId(gyms, id);
    }

    public static JsonObject byId(List<JsonObject> list, int id) {
        for (JsonObject o : list) {
            if (o.get("Id").getAsInt() == id) {
                return o;
            }
        }
        return null;
    }

    public User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** The user owning this token, or null for an empty or unknown token. */
    public User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (u.securityToken.equals(token)) {
                return u;
            }
        }
        return null;
    }

    public User userByEmail(String email) {
        if (email == null || email.isBlank()) {
            return null;
        }
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public Event event(int id) {
        for (Event e : events) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    public Message message(int id) {
        for (Message m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    public int participantCount(int eventId, String date) {
        int n = 0;
        for (Participant p : participants) {
            if (p.eventId == eventId && p.date.equals(date)) {
                n++;
            }
        }
        return n;
    }

    public Participant participant(int eventId, String date, int userId) {
        for (Participant p : participants) {
            if (p.eventId == eventId && p.date.equals(date) && p.userId == userId) {
                return p;
            }
        }
        return null;
    }

    /** Places left on that date, or null when the event has no limit. */
    public Integer availableSpots(Event e, String date) {
        return e.spots == null ? null : Math.max(0, e.spots - participantCount(e.id, date));
    }

    public boolean isFavorite(int userId, String kind, int itemId) {
        for (Favorite f : favorites) {
            if (f.userId == userId && f.kind.equals(kind) && f.itemId == itemId) {
                return true;
            }
        }
        return false;
    }

    public int nextUserId() {
        int max = 0;
        for (User u : users) {
            max = Math.max(max, u.id);
        }
        return max + 1;
    }

    public int nextMessageId() {
        int max = 0;
        for (Message m : messages) {
            max = Math.max(max, m.id);
        }
        return max + 1;
    }

    /** Random lowercase hex text, safe to put raw in a URL. */
    public String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public String newDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
