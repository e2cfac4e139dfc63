/* Part of the backend replacement in stubs/server: a stand-in for the app's server, which can't be had. */
package backend;

import backend.Request.Fail;
import backend.Request.Part;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** What the app's server holds and how it answers each call of APIManager and UploadAPIManager. */
final class Api {

    static final String FILES = "http://www.sample-host.example/uploads/";
    private static final int PAGE_SIZE = 15;
    private static final int COUPON = 200;
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ACTUAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSZ");
    private static final Set<String> READ_ONLY = Set.of("_id", "resource", "resource_id", "password", "phone", "token",
            "invite_code", "invite_code_list", "hasFreeClass", "average_rating", "is_star", "account_type", "status",
            "created", "cashOut", "skill_certs", "my_photos", "user_id", "members", "tracks", "events", "trainer_profile");
    private static final Set<String> ENDED = Set.of("rejected", "cancelled", "withdrawn", "expired", "skipped");
    private static final Map<String, List<String>> NEXT = Map.of(
            "unconfirmed", List.of("confirmed", "rejected", "cancelled", "withdrawn"),
            "confirmed", List.of("pending", "inprogress", "cancelled", "withdrawn"),
            "pending", List.of("inprogress", "cancelled"),
            "inprogress", List.of("completed"),
            "completed", List.of("paid"));

    final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Path files;
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> waiting = new HashMap<>();
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Set<String> weixinCodes = new HashSet<>();

    Api(JsonObject seed, Path files) {
        this.seed = seed;
        this.files = files;
    }

    // region app server: http://www.app-server.example:7777/api

    synchronized Object app(Request r) {
        String[] s = r.seg;
        if (r.is("POST", "login")) return login(r);
        if (r.is("POST", "forgotpassword")) return forgotPassword(r);
        if (r.is("GET", "me")) return self(auth(r));
        if (r.is("POST", "trainees")) return waitForCode(r);
        if (r.is("POST", "trainees", "confirm")) return confirmCode(r);
        if (r.is("POST", "trainees", "signup")) return signUp(r.json(), "trainee");
        if (r.is("POST", "trainers", "signup")) return signUp(r.json(), "trainer");
        if (r.is("POST", "trainers", "verify")) return sendVerifyCode(r.json());
        if (r.is("POST", "trainers", "register")) return register(r.json());
        if (r.is("GET", "trainers")) return trainers(r);
        if (r.is("GET", "trainers", "search")) return search(r.q("key"));
        if (r.is("GET", "trainers", "bookings")) return trainerBookings(r);
        if (r.is("GET", "trainers", "teachschedule", "*")) return teachSchedule(trainer(s[2]), r.q("date"));
        if (r.is("PATCH", "trainers", "myschedule", "*")) return patchSchedule(r, s[2]);
        if (r.is("PATCH", "trainers", "*") || r.is("PATCH", "trainees", "*")) return patchMe(r, s[1]);
        if (r.is("GET", "trainees", "bookings")) return list(bookingsOf(auth(r), "trainee"), b -> bookingView(b, true));
        if (r.is("GET", "trainees", "teachingsite")) return teachingSites(r);
        if (r.is("POST", "newbookings")) return createBooking(r);
        if (r.is("GET", "bookings", "*")) return bookingView(party(auth(r), booking(s[1])), true);
        if (r.is("PATCH", "bookings", "*")) return patchBooking(r, booking(s[1]));
        if (r.is("PATCH", "bookings", "*", "rate")) return rate(r, booking(s[1]));
        if (r.is("GET", "appdata")) return seed.get("appdata");
        if (r.is("GET", "appdata", "skills")) return seed.get("skills");
        if (r.is("POST", "coupons", "exchange")) return exchange(r.json());
        if (r.is("GET", "invitecode", "*")) return inviteCode(s[1]);
        if (r.is("GET", "groups", "banners")) return groupBanners();
        if (r.is("GET", "events", "banners")) return eventBanners();
        if (r.is("GET", "groups", "list")) return listOf(groups, r, false);
        if (r.is("GET", "events", "list")) return listOf(events, r, true);
        if (r.is("POST", "groups", "list")) return joinOrTrack(r.json());
        if (r.is("POST", "events", "list")) return joinEvent(r.json());
        if (r.is("GET", "groups", "*")) return groupView(find(groups, s[1], "group"));
        if (r.is("GET", "events", "*")) return eventView(find(events, s[1], "event"), "");
        if (r.is("PATCH", "groups", "*")) return groupView(edit(r, find(groups, s[1], "group")));
        if (r.is("PATCH", "events", "*")) return eventView(edit(r, find(events, s[1], "event")), "");
        throw new Fail(404, "No such call: " + r.method + " /" + String.join("/", s));
    }

    // endregion

    // region upload host: https://www.upload-host.example[:7777]/api

    synchronized Object upload(Request r) throws IOException {
        JsonObject me = auth(r);
        if (r.is("POST", "upload", "pricedata")) return priceData(me, r.form());
        Map<String, List<Part>> parts = r.parts();
        if (r.is("POST", "upload", "profile")) return set(me, "profile", store(parts, "profile"));
        if (r.is("POST", "trainers", "video")) return set(trainerSelf(me), "video", store(parts, "video"));
        if (r.is("POST", "trainers", "resume")) return set(trainerSelf(me), "resume", store(parts, "resume"));
        if (r.is("POST", "trainers", "photo")) return photos(trainerSelf(me), parts);
        if (r.is("POST", "upload", "skillcert")) return skillCert(trainerSelf(me), parts);
        if (r.is("POST", "upload", "groupicon")) return set(own(me, find(groups, r.q("group_id"), "group")), "icon", store(parts, "group"));
        if (r.is("POST", "upload", "eventicon")) return set(own(me, find(events, r.q("event_id"), "event")), "icon", store(parts, "event"));
        if (r.is("POST", "groups")) return createGroup(me, parts);
        if (r.is("POST", "events")) return createEvent(me, parts);
        if (r.is("POST", "groups", "track")) return createTrack(me, find(groups, r.q("group_id"), "group"), parts);
        throw new Fail(404, "No such upload: /" + String.join("/", r.seg));
    }

    // endregion

    // region WeChat: https://api.weixin.qq.com/sns/oauth2/access_token

    synchronized Object weixin(Request r) {
        // Only the code is read; appid, secret and grant_type are ignored, unlike WeChat, which
        // checks them against the app.
        String code = r.q("code");
        JsonObject o = new JsonObject();
        // A code is refused only when it is empty or was seen before; any other string is accepted
        // and never lapses, unlike WeChat, where a code must come from its sign-in and expires
        // after five minutes unused.
        if (code.isEmpty() || !weixinCodes.add(code)) {
            o.addProperty("errcode", code.isEmpty() ? 40029 : 40163);
            o.addProperty("errmsg", code.isEmpty() ? "invalid code" : "code been used");
            return o;
        }
        o.addProperty("access_token", newId() + newId());
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", newId() + newId());
        // The openid is derived from the code, so each sign-in yields a different openid, whereas
        // WeChat gives one user the same openid for the same app every time.
        o.addProperty("openid", "o" + sha256("openid:" + code).substring(0, 27));
        o.addProperty("scope", "snsapi_userinfo");
        // The unionid likewise changes with every code, whereas WeChat keeps one unionid per user
        // across the apps of one open-platform account.
        o.addProperty("unionid", "u" + sha256("unionid:" + code).substring(0, 27));
        return o;
    }

    // endregion

    // region users, sessions and verify codes

    private JsonObject login(Request r) {
        Map<String, List<String>> f = r.form();
        JsonObject u = byPhone(Request.first(f, "phone"));
        if (u == null || !str(u, "country").equalsIgnoreCase(Request.first(f, "country")) || !str(u, "password").equals(sha256(str(u, "_id") + ":" + Request.first(f, "password")))) {
            throw new Fail(400, "Wrong phone number or password");
        }
        JsonObject out = self(u);
        out.addProperty("token", newSession(u));
        return out;
    }

    private JsonObject forgotPassword(Request r) {
        JsonObject u = byPhone(Request.first(r.form(), "phone"));
        if (u == null) {
            throw new Fail(404, "This phone number is not registered");
        }
        String password = digitsCode();
        u.addProperty("password", sha256(str(u, "_id") + ":" + password));
        sendSms(str(u, "phone"), password, "Your new password is " + password);
        return message("A new password has been sent to your phone");
    }

    private JsonObject sendVerifyCode(JsonObject b) {
        String phone = digits(str(b, "phone"));
        if (phone.isEmpty()) {
            throw new Fail(400, "Please enter your phone number");
        }
        if (byPhone(phone) != null) {
            throw new Fail(400, "This phone number is already registered");
        }
        String code = digitsCode();
        sendSms(phone, code, "Your verify code is " + code);
        return message("The verify code has been sent");
    }

    private String waitForCode(Request r) {
        JsonObject b = flat(r.form());
        inviter(str(b, "invite_code"));
        sendVerifyCode(b);
        waiting.put(digits(str(b, "phone")), b);
        return "true";
    }

    private JsonObject confirmCode(Request r) {
        Map<String, List<String>> f = r.form();
        String phone = digits(Request.first(f, "phone"));
        JsonObject b = waiting.get(phone);
        if (b == null) {
            throw new Fail(400, "No sign-up is waiting for this phone number");
        }
        b.addProperty("verify_code", Request.first(f, "code"));
        JsonObject session = signUp(b, "trainee");
        waiting.remove(phone);
        return session;
    }

    private JsonObject signUp(JsonObject b, String resource) {
        String phone = digits(str(b, "phone"));
        if (str(b, "verify_code").isEmpty() || !str(b, "verify_code").equals(sms.get(phone))) {
            throw new Fail(400, "Wrong verify code");
        }
        if (str(b, "password").isEmpty()) {
            throw new Fail(400, "Please enter a password");
        }
        if (byPhone(phone) != null) {
            throw new Fail(400, "This phone number is already registered");
        }
        JsonObject inviter = inviter(str(b, "invite_code"));
        JsonObject u = seed.getAsJsonObject("defaults").getAsJsonObject(resource).deepCopy();
        String id = newId();
        u.addProperty("_id", id);
        u.addProperty("resource_id", id);
        u.addProperty("phone", phone);
        u.addProperty("password", sha256(id + ":" + str(b, "password")));
        u.addProperty("invite_code", newInviteCode());
        u.addProperty("created", System.currentTimeMillis());
        if (u.has("myRedEnvelope")) {
            u.getAsJsonObject("myRedEnvelope").addProperty("_id", newId());
            u.getAsJsonObject("myRedEnvelope").addProperty("created", SERVER_TIME.format(Instant.now()));
        }
        for (String k : new String[]{"country", "name", "email", "lang", "uniqueId", "source", "address", "appType"}) {
            if (!str(b, k).isEmpty()) {
                u.addProperty(k, str(b, k));
            }
        }
        setAddress(u);
        users.put(id, u);
        if (inviter != null) {
            redeem(inviter, u);
        }
        JsonObject session = new JsonObject();
        session.addProperty("_id", newSession(u));
        session.addProperty("resource", resource);
        session.addProperty("resource_id", id);
        return session;
    }

    private JsonObject register(JsonObject b) {
        JsonObject trainer = users.get(str(b, "trainerId"));
        if (trainer == null || !"trainer".equals(str(trainer, "resource"))) {
            throw new Fail(400, "Please sign up as a trainer first");
        }
        if (str(b, "name").isEmpty() || str(b, "phone").isEmpty()) {
            throw new Fail(400, "Please enter your name and phone number");
        }
        trainer.add("register", b);
        return b;
    }

    private JsonObject patchMe(Request r, String id) {
        JsonObject me = auth(r);
        if (!id.isEmpty() && !id.equals(str(me, "_id"))) {
            throw new Fail(403, "You can only change your own profile");
        }
        JsonObject changes = r.isJson() ? r.json() : formChanges(r.form());
        if ("trainer".equals(str(me, "resource")) && changes.has("status") && changes.get("status").getAsInt() == 0) {
            me.addProperty("status", 0);
        }
        merge(me, changes);
        if (changes.has("price_list")) {
            JsonArray prices = me.getAsJsonArray("price_list");
            me.addProperty("price", prices.size() > 0 ? intOf(prices.get(0).getAsString(), 300) : 300);
        }
        setAddress(me);
        return self(me);
    }

    private static JsonObject formChanges(Map<String, List<String>> form) {
        JsonObject o = new JsonObject();
        form.forEach((k, values) -> {
            if (k.equals("skills") || k.equals("price_list")) {
                JsonArray a = new JsonArray();
                for (String v : values) {
                    for (String item : v.split(",")) {
                        if (!item.isEmpty()) {
                            a.add(item);
                        }
                    }
                }
                o.add(k, a);
            } else if (k.equals("latitude") || k.equals("longitude") || k.equals("status")) {
                o.addProperty(k, Double.parseDouble(values.get(0)));
            } else {
                o.addProperty(k, values.get(0));
            }
        });
        return o;
    }

    private JsonObject auth(Request r) {
        JsonObject u = users.get(sessions.get(String.valueOf(r.header("Authorization"))));
        if (u == null) {
            throw new Fail(401, "Please log in");
        }
        return u;
    }

    private String newSession(JsonObject u) {
        String token = newId() + newId();
        sessions.put(token, str(u, "_id"));
        return token;
    }

    private JsonObject byPhone(String phone) {
        String digits = digits(phone);
        for (JsonObject u : users.values()) {
            if (!digits.isEmpty() && digits.equals(str(u, "phone"))) {
                return u;
            }
        }
        return null;
    }

    private void sendSms(String phone, String code, String text) {
        sms.put(digits(phone), code);
        System.out.println("[SMS to " + digits(phone) + "] " + text);
    }

    private static void setAddress(JsonObject u) {
        String[] parts = str(u, "address").split(",");
        if (!str(u, "address").isEmpty()) {
            u.addProperty("city", parts.length > 1 ? parts[1] : parts[0]);
            u.addProperty("location", str(u, "address"));
        }
    }

    private JsonObject trainer(String id) {
        JsonObject u = users.get(id);
        if (u == null || !"trainer".equals(str(u, "resource"))) {
            throw new Fail(404, "No such trainer");
        }
        return u;
    }

    synchronized void approve(String id) {
        trainer(id).addProperty("status", 1);
    }

    synchronized void setAccountType(String id, String type) {
        users.get(id).addProperty("account_type", type);
    }

    private static JsonObject trainerSelf(JsonObject me) {
        if (!"trainer".equals(str(me, "resource"))) {
            throw new Fail(403, "Only trainers can do this");
        }
        return me;
    }

    /** The user as they see themselves: everything but the password. */
    private static JsonObject self(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    /** The user as others see them. */
    private static JsonObject pub(JsonObject u) {
        JsonObject o = self(u);
        o.remove("weixinData");
        o.remove("register");
        o.remove("resume");
        return o;
    }

    // endregion

    // region invite codes and coupons

    private JsonObject inviter(String code) {
        if (code.isEmpty()) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (code.equalsIgnoreCase(str(u, "invite_code"))) {
                return u;
            }
        }
        throw new Fail(400, "Unknown invite code");
    }

    private void redeem(JsonObject inviter, JsonObject invitee) {
        if (inviter == invitee) {
            throw new Fail(400, "You cannot use your own invite code");
        }
        if (invitee.has("invited_by")) {
            throw new Fail(400, "You have already used an invite code");
        }
        invitee.addProperty("invited_by", str(inviter, "_id"));
        invitee.addProperty("recharge_value", String.valueOf(dbl(invitee, "recharge_value") + COUPON));
        inviter.getAsJsonArray("invite_code_list").add(str(invitee, "_id"));
    }

    private JsonObject exchange(JsonObject b) {
        JsonObject invitee = users.get(str(b, "inviteeId"));
        if (invitee == null) {
            throw new Fail(400, "Please log in");
        }
        JsonObject inviter = inviter(str(b, "invite_code"));
        if (inviter == null) {
            throw new Fail(400, "Please enter an invite code");
        }
        redeem(inviter, invitee);
        return message("Your coupon of " + COUPON + " has been added to your balance");
    }

    private JsonObject inviteCode(String userId) {
        JsonObject u = users.get(userId);
        if (u == null) {
            throw new Fail(404, "No such user");
        }
        JsonObject o = new JsonObject();
        o.addProperty("invite_code", str(u, "invite_code"));
        return o;
    }

    // endregion

    // region trainers: lists, schedules, certificates, photos

    private JsonArray trainers(Request r) {
        double[] at = point(r);
        String level = r.q("level_type");
        boolean enterprises = "enterprises".equals(r.q("account_type"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (listed(u) && (level.isEmpty() || level.equals(str(u, "level_type")))
                    && (!enterprises || "enterprises".equals(str(u, "account_type")))) {
                list.add(card(u, at));
            }
        }
        switch (r.q("sortType")) {
            case "rank":
                list.sort(Comparator.comparingDouble(t -> -dbl(t, "average_rating")));
                break;
            case "price":
                list.sort(Comparator.comparingDouble(t -> dbl(t, "price")));
                break;
            default:
                list.sort(Comparator.comparingDouble(t -> dbl(t, "distance")));
        }
        int page = intOf(r.q("pageIndex"), -1);
        if (page >= 0) {
            list = list.subList(Math.min(page * PAGE_SIZE, list.size()), Math.min((page + 1) * PAGE_SIZE, list.size()));
        }
        return list(list, t -> t);
    }

    private JsonArray search(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (listed(u) && !key.trim().isEmpty() && str(u, "name").toLowerCase().contains(key.trim().toLowerCase())) {
                list.add(card(u, null));
            }
        }
        return list(list, t -> t);
    }

    /** A trainer shows in lists once the profile names a level. */
    private static boolean listed(JsonObject u) {
        return "trainer".equals(str(u, "resource")) && !str(u, "level_type").isEmpty();
    }

    private JsonObject card(JsonObject u, double[] at) {
        JsonObject o = pub(u);
        if (at != null) {
            o.addProperty("distance", String.format("%.1f", km(at, u)));
        }
        o.addProperty("bookingCount", bookingsOf(u, "trainer").stream().filter(b -> !ENDED.contains(str(b, "status"))).count());
        return o;
    }

    private JsonObject teachSchedule(JsonObject trainer, String date) {
        JsonObject o = pub(trainer);
        JsonArray slots = new JsonArray();
        for (String slot : freeSlots(trainer, LocalDate.parse(date), "")) {
            slots.add(slot);
        }
        o.add("teach_schedule_list", slots);
        return o;
    }

    private JsonObject patchSchedule(Request r, String id) {
        JsonObject me = trainerSelf(auth(r));
        if (!id.equals(str(me, "_id"))) {
            throw new Fail(403, "You can only change your own schedule");
        }
        JsonObject b = r.json();
        JsonArray days = me.getAsJsonArray("my_schedule_list");
        if (b.has("my_schedule_list")) {
            for (Map.Entry<String, JsonElement> day : b.getAsJsonObject("my_schedule_list").entrySet()) {
                LocalDate.parse(day.getKey());
                for (JsonElement range : day.getValue().getAsJsonArray()) {
                    checkRange(range.getAsString());
                }
                for (int i = days.size() - 1; i >= 0; i--) {
                    if (days.get(i).getAsJsonObject().has(day.getKey())) {
                        days.remove(i);
                    }
                }
                JsonObject entry = new JsonObject();
                entry.add(day.getKey(), day.getValue());
                days.add(entry);
            }
        }
        if (b.has("myWeeklyScheduleList")) {
            for (JsonElement weekly : b.getAsJsonArray("myWeeklyScheduleList")) {
                checkRange(weekly.getAsString().substring(2));
            }
            me.add("myWeeklyScheduleList", b.get("myWeeklyScheduleList"));
        }
        return self(me);
    }

    private static void checkRange(String range) {
        String[] ends = range.split("-");
        if (ends.length != 2 || !LocalTime.parse(ends[0]).isBefore(LocalTime.parse(ends[1]))) {
            throw new Fail(400, "A time range must read HH:mm-HH:mm");
        }
    }

    /** The half-hour starts the trainer teaches on that day, less those taken by bookings other than exceptId. */
    private TreeSet<String> freeSlots(JsonObject trainer, LocalDate date, String exceptId) {
        JsonArray ranges = null;
        for (JsonElement day : trainer.getAsJsonArray("my_schedule_list")) {
            if (day.getAsJsonObject().has(date.toString())) {
                ranges = day.getAsJsonObject().getAsJsonArray(date.toString());
            }
        }
        if (ranges == null) {
            ranges = new JsonArray();
            String weekday = (date.getDayOfWeek().getValue() % 7) + " ";
            for (JsonElement weekly : trainer.getAsJsonArray("myWeeklyScheduleList")) {
                if (weekly.getAsString().startsWith(weekday)) {
                    ranges.add(weekly.getAsString().substring(2));
                }
            }
        }
        TreeSet<String> slots = new TreeSet<>();
        for (JsonElement range : ranges) {
            String[] ends = range.getAsString().split("-");
            // Counted in seconds of the day: a LocalTime past 23:30 would wrap to 00:00 and never reach the end.
            for (int s = LocalTime.parse(ends[0]).toSecondOfDay(); s < LocalTime.parse(ends[1]).toSecondOfDay(); s += 1800) {
                slots.add(LocalTime.ofSecondOfDay(s).toString());
            }
        }
        for (JsonObject b : bookingsOf(trainer, "trainer")) {
            if (!ENDED.contains(str(b, "status")) && !str(b, "_id").equals(exceptId)) {
                ZonedDateTime start = Instant.from(SERVER_TIME.parse(str(b, "startTime"))).atZone(ZoneId.systemDefault());
                for (int m = 0; m < dbl(b, "duration"); m += 30) {
                    if (start.plusMinutes(m).toLocalDate().equals(date)) {
                        slots.remove(start.plusMinutes(m).toLocalTime().toString());
                    }
                }
            }
        }
        return slots;
    }

    private boolean isFree(JsonObject trainer, Instant start, int minutes, String exceptId) {
        ZonedDateTime at = start.atZone(ZoneId.systemDefault());
        for (int m = 0; m < minutes; m += 30) {
            if (!freeSlots(trainer, at.plusMinutes(m).toLocalDate(), exceptId).contains(at.plusMinutes(m).toLocalTime().toString())) {
                return false;
            }
        }
        return true;
    }

    private JsonObject photos(JsonObject me, Map<String, List<Part>> parts) throws IOException {
        JsonArray photos = me.getAsJsonArray("my_photos");
        int index = Math.max(0, intOf(Request.first(parts, "index"), 0));
        for (Part p : parts.getOrDefault("photo", List.of())) {
            while (photos.size() <= index) {
                photos.add("");
            }
            photos.set(index, new JsonPrimitive(store(p)));
            index++;
        }
        return self(me);
    }

    private JsonObject skillCert(JsonObject me, Map<String, List<Part>> parts) throws IOException {
        JsonObject cert = cert(me, Request.first(parts, "skill"));
        cert.addProperty("title", Request.first(parts, "title"));
        cert.addProperty("url", store(parts, "skillcert"));
        return cert;
    }

    private JsonObject priceData(JsonObject me, Map<String, List<String>> f) {
        JsonObject cert = cert(trainerSelf(me), Request.first(f, "skill"));
        for (String k : new String[]{"price_1", "price_2", "price_3", "price_4"}) {
            cert.addProperty(k, intOf(Request.first(f, k), 0));
        }
        for (String k : new String[]{"title", "url", "is_equipment", "is_space"}) {
            if (f.containsKey(k)) {
                cert.addProperty(k, Request.first(f, k));
            }
        }
        return cert;
    }

    /** The trainer's certificate for a skill; its id is the skill id. */
    private JsonObject cert(JsonObject me, String skill) {
        skill(skill);
        for (JsonElement c : me.getAsJsonArray("skill_certs")) {
            if (skill.equals(str(c.getAsJsonObject(), "skill"))) {
                return c.getAsJsonObject();
            }
        }
        JsonObject c = seed.getAsJsonObject("defaults").getAsJsonObject("cert").deepCopy();
        c.addProperty("_id", skill);
        c.addProperty("skill", skill);
        me.getAsJsonArray("skill_certs").add(c);
        return c;
    }

    private JsonObject skill(String id) {
        for (JsonElement s : seed.getAsJsonArray("skills")) {
            if (id.equals(str(s.getAsJsonObject(), "id"))) {
                JsonObject o = s.getAsJsonObject().deepCopy();
                o.addProperty("_id", id);
                return o;
            }
        }
        throw new Fail(400, "Unknown skill " + id);
    }

    // endregion

    // region bookings

    private JsonObject createBooking(Request r) {
        JsonObject me = auth(r);
        if (!"trainee".equals(str(me, "resource"))) {
            throw new Fail(403, "Only trainees can book a trainer");
        }
        JsonObject b = r.isJson() ? r.json() : flat(r.form());
        JsonObject trainer = trainer(str(b, "trainer"));
        skill(str(b, "skill"));
        if (!trainer.getAsJsonArray("skills").contains(new JsonPrimitive(str(b, "skill")))) {
            throw new Fail(400, "The trainer does not teach this skill");
        }
        int duration = intOf(str(b, "duration"), 0);
        Instant start = localTime(str(b, "startTime"));
        if (duration <= 0 || duration % 30 != 0) {
            throw new Fail(400, "A class lasts a multiple of 30 minutes");
        }
        if (!isFree(trainer, start, duration, "")) {
            throw new Fail(400, "The trainer is not available at that time");
        }
        JsonObject k = new JsonObject();
        String id = newId();
        k.addProperty("_id", id);
        k.addProperty("trainer", str(trainer, "_id"));
        k.addProperty("trainee", str(me, "_id"));
        k.addProperty("skill", str(b, "skill"));
        k.addProperty("startTime", SERVER_TIME.format(start));
        k.addProperty("duration", duration);
        k.addProperty("people", str(b, "people").isEmpty() ? "1-4" : str(b, "people"));
        k.addProperty("location", str(b, "location"));
        for (String n : new String[]{"latitude", "longitude", "cost", "remained"}) {
            k.addProperty(n, dbl(b, n));
        }
        k.addProperty("bookingType", str(b, "bookingType").isEmpty() ? "common" : str(b, "bookingType"));
        if (b.has("packageTimeList")) {
            k.add("packageTimeList", b.get("packageTimeList"));
        }
        k.addProperty("isAutoBooking", false);
        k.addProperty("status", "unconfirmed");
        k.addProperty("rated", false);
        k.addProperty("created", System.currentTimeMillis());
        if ("true".equals(str(b, "hasFreeClass")) && "true".equals(str(me, "hasFreeClass"))) {
            me.addProperty("hasFreeClass", "false");
        }
        bookings.put(id, k);
        return k.deepCopy();
    }

    private JsonObject patchBooking(Request r, JsonObject k) {
        party(auth(r), k);
        if (r.isJson()) {
            JsonObject b = r.json();
            if (b.has("startTime")) {
                Instant start = localTime(str(b, "startTime"));
                if (!isFree(users.get(str(k, "trainer")), start, (int) dbl(k, "duration"), str(k, "_id"))) {
                    throw new Fail(400, "The trainer is not available at that time");
                }
                k.addProperty("startTime", SERVER_TIME.format(start));
            }
            if (b.has("isAutoBooking")) {
                k.addProperty("isAutoBooking", Boolean.parseBoolean(str(b, "isAutoBooking")));
            }
            return k.deepCopy();
        }
        Map<String, List<String>> f = r.form();
        String status = Request.first(f, "status");
        if (!status.isEmpty() && !status.equals(str(k, "status"))) {
            if (!NEXT.getOrDefault(str(k, "status"), List.of()).contains(status)) {
                throw new Fail(400, "A booking cannot change from " + str(k, "status") + " to " + status);
            }
            k.addProperty("status", status);
        }
        String actual = Request.first(f, "actualStartTime");
        if (!actual.isEmpty() || ("inprogress".equals(status) && !k.has("actualStartTime"))) {
            Instant at = actual.isEmpty() ? Instant.now() : OffsetDateTime.parse(actual, ACTUAL_TIME).toInstant();
            k.addProperty("actualStartTime", SERVER_TIME.format(at));
        }
        return k.deepCopy();
    }

    private JsonObject rate(Request r, JsonObject k) {
        JsonObject me = auth(r);
        if (!str(k, "trainee").equals(str(me, "_id"))) {
            throw new Fail(403, "Only the trainee of this booking can rate it");
        }
        if (!"completed".equals(str(k, "status")) && !"paid".equals(str(k, "status"))) {
            throw new Fail(400, "Only a finished class can be rated");
        }
        if (k.get("rated").getAsBoolean()) {
            throw new Fail(400, "This booking has already been rated");
        }
        Map<String, List<String>> f = r.form();
        int stars = intOf(Request.first(f, "stars"), -1);
        if (stars < 0 || stars > 5) {
            throw new Fail(400, "Stars go from 0 to 5");
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("stars", String.valueOf(stars));
        rating.addProperty("comment", Request.first(f, "comment"));
        k.add("rating", rating);
        k.addProperty("private_feedback", Request.first(f, "private_feedback"));
        k.addProperty("rated", true);
        JsonObject trainer = users.get(str(k, "trainer"));
        double sum = 0;
        int count = 0;
        for (JsonObject b : bookingsOf(trainer, "trainer")) {
            if (b.get("rated").getAsBoolean()) {
                sum += dbl(b.getAsJsonObject("rating"), "stars");
                count++;
            }
        }
        trainer.addProperty("average_rating", Math.round(sum / count * 10) / 10.0);
        return k.deepCopy();
    }

    private JsonArray trainerBookings(Request r) {
        if (!r.q("trainerId").isEmpty()) {
            return list(bookingsOf(trainer(r.q("trainerId")), "trainer"), b -> {
                JsonObject v = bookingView(b, true);
                v.addProperty("trainer", str(b, "trainer"));
                v.remove("private_feedback");
                return v;
            });
        }
        return list(bookingsOf(trainerSelf(auth(r)), "trainer"), b -> bookingView(b, true));
    }

    /** The user's bookings in that role, earliest start first. */
    private List<JsonObject> bookingsOf(JsonObject user, String role) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : bookings.values()) {
            if (str(b, role).equals(str(user, "_id"))) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparing(b -> str(b, "startTime")));
        return list;
    }

    private JsonObject bookingView(JsonObject b, boolean withParties) {
        JsonObject v = b.deepCopy();
        if (withParties) {
            v.add("trainer", pub(users.get(str(b, "trainer"))));
            v.add("trainee", pub(users.get(str(b, "trainee"))));
            v.add("skill", skill(str(b, "skill")));
        }
        return v;
    }

    private JsonObject booking(String id) {
        return find(bookings, id, "booking");
    }

    private static JsonObject party(JsonObject me, JsonObject booking) {
        if (!str(booking, "trainer").equals(str(me, "_id")) && !str(booking, "trainee").equals(str(me, "_id"))) {
            throw new Fail(403, "This is not your booking");
        }
        return booking;
    }

    /** "yyyy/MM/dd HH:mm" or "yyyy-MM-dd HH:mm" in this machine's zone, or the server's own UTC form. */
    private static Instant localTime(String text) {
        String t = text.trim();
        try {
            return t.endsWith("Z") ? Instant.from(SERVER_TIME.parse(t))
                    : LocalDateTime.parse(t.replace('/', '-').replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant();
        } catch (DateTimeParseException e) {
            throw new Fail(400, "Unreadable time " + text);
        }
    }

    // endregion

    // region teaching sites and banners

    private JsonArray teachingSites(Request r) {
        double[] at = point(r);
        String type = r.q("siteType"), key = r.q("keyWord").trim().toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            String text = (str(site, "name") + " " + str(site, "area") + " " + str(site, "address") + " " + str(site, "sports")).toLowerCase();
            if (type.equals(str(site, "siteType")) && text.contains(key)) {
                JsonObject v = site.deepCopy();
                v.addProperty("distance", at == null ? 0 : Math.round(km(at, site) * 10) / 10.0);
                list.add(v);
            }
        }
        list.sort(Comparator.comparingDouble(v -> dbl(v, "distance")));
        return list(list, v -> v);
    }

    private JsonArray groupBanners() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject banner = new JsonObject();
            banner.addProperty("image", FILES + str(e.getAsJsonObject(), "file"));
            banner.addProperty("link", str(e.getAsJsonObject(), "link"));
            banner.addProperty("event_id", "");
            out.add(banner);
        }
        return out;
    }

    /** The newest events that have a picture. */
    private JsonArray eventBanners() {
        List<JsonObject> list = new ArrayList<>(events.values());
        list.removeIf(e -> str(e, "icon").isEmpty());
        list.sort(Comparator.comparingDouble(e -> -dbl(e, "created")));
        return list(list.subList(0, Math.min(5, list.size())), e -> {
            JsonObject banner = new JsonObject();
            banner.addProperty("image", str(e, "icon"));
            banner.addProperty("event_id", str(e, "_id"));
            banner.addProperty("link", "");
            return banner;
        });
    }

    // endregion

    // region groups, events, tracks

    private JsonObject createGroup(JsonObject me, Map<String, List<Part>> parts) throws IOException {
        JsonObject g = newItem("group", me, parts);
        groups.put(str(g, "_id"), g);
        return groupView(g);
    }

    private JsonObject createEvent(JsonObject me, Map<String, List<Part>> parts) throws IOException {
        JsonObject e = newItem("event", me, parts);
        if (!str(e, "group_id").isEmpty()) {
            memberOrOwner(me, find(groups, str(e, "group_id"), "group"));
        }
        events.put(str(e, "_id"), e);
        return eventView(e, "");
    }

    private JsonObject newItem(String kind, JsonObject me, Map<String, List<Part>> parts) throws IOException {
        JsonObject o = seed.getAsJsonObject("defaults").getAsJsonObject(kind).deepCopy();
        JsonObject fields = new JsonObject();
        parts.forEach((k, v) -> {
            if (v.get(0).filename == null) {
                fields.addProperty(k, v.get(0).text());
            }
        });
        merge(o, fields);
        check(o);
        o.addProperty("_id", newId());
        o.addProperty("user_id", str(me, "_id"));
        o.addProperty("latitude", dbl(me, "latitude"));
        o.addProperty("longitude", dbl(me, "longitude"));
        o.addProperty("created", System.currentTimeMillis());
        if (parts.containsKey(kind)) {
            o.addProperty("icon", store(parts, kind));
        }
        return o;
    }

    private JsonObject edit(Request r, JsonObject item) {
        own(auth(r), item);
        JsonObject changed = item.deepCopy();
        merge(changed, r.json());
        check(changed);
        merge(item, r.json());
        return item;
    }

    private static void check(JsonObject item) {
        if (!List.of("user", "enterprises").contains(str(item, "group_type"))) {
            throw new Fail(400, "Unknown group type " + str(item, "group_type"));
        }
        if (item.has("price") && !str(item, "price").isEmpty() && !str(item, "price").matches("\\d+(\\.\\d+)?")) {
            throw new Fail(400, "The price must be a number");
        }
    }

    private JsonObject createTrack(JsonObject me, JsonObject group, Map<String, List<Part>> parts) throws IOException {
        memberOrOwner(me, group);
        JsonObject t = new JsonObject();
        t.addProperty("_id", newId());
        t.addProperty("group_id", str(group, "_id"));
        for (String k : new String[]{"text", "user_id", "user_name", "user_icon"}) {
            t.addProperty(k, Request.first(parts, k));
        }
        JsonArray images = new JsonArray();
        for (Part p : parts.getOrDefault("track", List.of())) {
            images.add(store(p));
        }
        t.add("images", images);
        t.add("likes", new JsonArray());
        t.add("comments", new JsonArray());
        t.addProperty("created", System.currentTimeMillis());
        JsonArray tracks = new JsonArray();
        tracks.add(t);
        tracks.addAll(group.getAsJsonArray("tracks"));
        group.add("tracks", tracks);
        return t;
    }

    /** POST /groups/list carries either a join ({group_id, members}) or a like or comment on a track ({group_id, track_id, likes|comments}). */
    private JsonObject joinOrTrack(JsonObject b) {
        JsonObject g = find(groups, str(b, "group_id"), "group");
        if (!b.has("track_id")) {
            addMembers(g, b, 0);
            return groupView(g);
        }
        JsonObject track = null;
        for (JsonElement t : g.getAsJsonArray("tracks")) {
            if (str(t.getAsJsonObject(), "_id").equals(str(b, "track_id"))) {
                track = t.getAsJsonObject();
            }
        }
        if (track == null) {
            throw new Fail(404, "No such track");
        }
        for (JsonElement like : b.has("likes") ? b.getAsJsonArray("likes") : new JsonArray()) {
            String user = str(user(like.getAsJsonObject()), "_id");
            for (JsonElement old : track.getAsJsonArray("likes")) {
                if (str(old.getAsJsonObject(), "user_id").equals(user)) {
                    throw new Fail(400, "You already like this track");
                }
            }
            JsonObject l = new JsonObject();
            l.addProperty("user_id", user);
            track.getAsJsonArray("likes").add(l);
        }
        for (JsonElement comment : b.has("comments") ? b.getAsJsonArray("comments") : new JsonArray()) {
            JsonObject c = comment.getAsJsonObject();
            user(c);
            if (str(c, "comment").trim().isEmpty()) {
                throw new Fail(400, "Please write a comment");
            }
            track.getAsJsonArray("comments").add(entry(c, "comment", "user_id", "user_name", "user_icon"));
        }
        return track;
    }

    private JsonObject joinEvent(JsonObject b) {
        JsonObject e = find(events, str(b, "event_id"), "event");
        addMembers(e, b, intOf(str(e, "total_user"), 0));
        return eventView(e, "");
    }

    /** Adds the members not yet in; seats above 0 caps their number. */
    private void addMembers(JsonObject item, JsonObject b, int seats) {
        JsonArray members = item.getAsJsonArray("members");
        for (JsonElement m : b.has("members") ? b.getAsJsonArray("members") : new JsonArray()) {
            JsonObject member = m.getAsJsonObject();
            user(member);
            if (!isMember(item, str(member, "user_id"))) {
                if (seats > 0 && members.size() >= seats) {
                    throw new Fail(400, "This event is full");
                }
                members.add(entry(member, "user_id", "user_name", "user_icon"));
            }
        }
    }

    private JsonObject user(JsonObject withUserId) {
        JsonObject u = users.get(str(withUserId, "user_id"));
        if (u == null) {
            throw new Fail(400, "Please log in");
        }
        return u;
    }

    private static boolean isMember(JsonObject item, String userId) {
        for (JsonElement m : item.getAsJsonArray("members")) {
            if (str(m.getAsJsonObject(), "user_id").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject own(JsonObject me, JsonObject item) {
        if (!str(item, "user_id").equals(str(me, "_id"))) {
            throw new Fail(403, "Only its creator can change this");
        }
        return item;
    }

    private static void memberOrOwner(JsonObject me, JsonObject group) {
        if (!str(group, "user_id").equals(str(me, "_id")) && !isMember(group, str(me, "_id"))) {
            throw new Fail(403, "Join the group first");
        }
    }

    /** Groups or events for a page of the group screen: enterprises, me, recommend, nearby or myjoin. */
    private JsonArray listOf(Map<String, JsonObject> items, Request r, boolean isEvents) {
        String page = r.q("page").toLowerCase(), userId = r.q("user_id");
        double[] at = point(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items.values()) {
            boolean in;
            switch (page) {
                case "enterprises":
                    in = "enterprises".equals(str(item, "group_type"));
                    break;
                case "me":
                    in = str(item, "user_id").equals(userId);
                    break;
                case "myjoin":
                    in = isMember(item, userId);
                    break;
                case "recommend":
                    in = true;
                    break;
                case "nearby":
                    in = at == null || (dbl(item, "latitude") != 0 && km(at, item) <= 60);
                    break;
                default:
                    throw new Fail(400, "Unknown page " + page);
            }
            if (in) {
                list.add(item);
            }
        }
        list.sort(Comparator.comparingDouble(i -> -dbl(i, "created")));
        if (page.equals("recommend")) {
            list.sort(Comparator.comparingInt(i -> -i.getAsJsonArray("members").size()));
        } else if (page.equals("nearby") && at != null) {
            list.sort(Comparator.comparingDouble(i -> km(at, i)));
        }
        return list(list, i -> isEvents ? eventView(i, userId) : groupView(i));
    }

    private JsonObject groupView(JsonObject g) {
        JsonObject v = g.deepCopy();
        JsonArray own = new JsonArray();
        for (JsonObject e : events.values()) {
            if (str(e, "group_id").equals(str(g, "_id"))) {
                own.add(eventView(e, ""));
            }
        }
        v.add("events", own);
        JsonObject creator = users.get(str(g, "user_id"));
        if (creator != null && "trainer".equals(str(creator, "resource"))) {
            v.add("trainer_profile", pub(creator));
        }
        return v;
    }

    /** The event; isSkillMatching tells whether its skill is one of the given user's skills. */
    private JsonObject eventView(JsonObject e, String userId) {
        JsonObject v = e.deepCopy();
        boolean matching = false;
        JsonObject u = users.get(userId);
        for (JsonElement id : u == null ? new JsonArray() : u.getAsJsonArray("skills")) {
            for (JsonElement s : seed.getAsJsonArray("skills")) {
                JsonObject skill = s.getAsJsonObject();
                matching |= str(skill, "id").equals(id.getAsString()) && str(skill, "en_name").equalsIgnoreCase(str(e, "skill_type"));
            }
        }
        v.addProperty("isSkillMatching", String.valueOf(matching));
        return v;
    }

    // endregion

    // region files

    private String store(Map<String, List<Part>> parts, String field) throws IOException {
        List<Part> list = parts.get(field);
        if (list == null || list.isEmpty() || list.get(0).data.length == 0) {
            throw new Fail(400, "The file " + field + " is missing");
        }
        return store(list.get(0));
    }

    private String store(Part p) throws IOException {
        String name = String.valueOf(p.filename);
        String file = newId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "");
        Files.write(files.resolve(file), p.data);
        return FILES + file;
    }

    private static JsonObject set(JsonObject o, String key, String value) {
        o.addProperty(key, value);
        return o.has("password") ? self(o) : o;
    }

    // endregion

    // region helpers

    private static JsonObject find(Map<String, JsonObject> map, String id, String what) {
        JsonObject o = map.get(id);
        if (o == null) {
            throw new Fail(404, "No such " + what);
        }
        return o;
    }

    private static void merge(JsonObject into, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (READ_ONLY.contains(e.getKey()) || e.getValue().isJsonNull()) {
                continue;
            }
            if (e.getValue().isJsonObject() && old != null && old.isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    private static JsonObject flat(Map<String, List<String>> form) {
        JsonObject o = new JsonObject();
        form.forEach((k, v) -> o.addProperty(k, v.get(0)));
        return o;
    }

    private static JsonObject entry(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(from, k));
        }
        return o;
    }

    private static <T> JsonArray list(List<T> items, Function<T, JsonElement> view) {
        JsonArray a = new JsonArray();
        for (T item : items) {
            a.add(view.apply(item));
        }
        return a;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intOf(String text, int fallback) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String digits(String phone) {
        return String.valueOf(phone).replaceAll("\\D", "");
    }

    private static double[] point(Request r) {
        try {
            return new double[]{Double.parseDouble(r.q("latitude")), Double.parseDouble(r.q("longitude"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km from the point to the object's latitude and longitude. */
    private static double km(double[] at, JsonObject o) {
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(dbl(o, "latitude"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(dbl(o, "longitude") - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private String digitsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String newInviteCode() {
        while (true) {
            String code = newId().substring(0, 6).toUpperCase();
            if (users.values().stream().noneMatch(u -> code.equals(str(u, "invite_code")))) {
                return code;
            }
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
