/*
 * Holds a backend's data in memory: users keyed by mobile, requests with their worker offers,
 * adverts, uploaded images, polls and posted reports, plus JSON catalogues read from a classpath
 * resource when constructed, where the engineer categories are appended to the advert category
 * array. The helpers check a user's mobile and password, create users with a random six-character
 * referral code, and log a transaction when credit is charged or blocked credit is released. Other
 * helpers look up catalogue entries by id and average poll ratings to one decimal place.
 */
package backendstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * In-memory state of the backend stand-in. Every field is public so that test code can read it
 * (activation codes, stored requests...) and, as the only way, add credit to a user.
 * Handlers and tests should hold the lock of this object while they touch it.
 */
public class Store {

    public static class Transaction {
        public int id;
        public long time;
        public int amount;          // negative = payment or block, positive = deposit or release
        public String description;
    }

    public static class User {
        public int id;
        public String mobile;
        public String activationCode;   // last code "sent" by SMS
        public String password;         // the verified activation code
        public String uniqueCode;       // referral code
        public String deviceToken;
        public int credit;              // free credit in toman (blocked amounts are taken out)
        public final List<Transaction> transactions = new ArrayList<>();
        // profile (users/edit_profile)
        public String fullname, nationality, gender, nationalPassportNum, address, education, age, phone, job, image;
        public Integer cityId;
        // roles
        public boolean employer, labor, skilled, engineer;
        // labor (labor/complete_second_step_profile)
        public String laborSkills = "", laborTools = "", moreSkills;
        public int fixedWorkInterested, vehicle;
        // skilled worker (skilled_workers/complete_second_step_profile)
        public Integer skilledCategory;
        public List<Integer> skillIds = new ArrayList<>(), toolIds = new ArrayList<>();
        public String workExperience, validPortfolio, citiesPortfolio = "", citiesWorkInterested = "", description,
                hasGroup, repairsworkInterested, materialworksInterested, meterWordInterested, hasGroupForCarrier;
        public List<String> portfolioImages = new ArrayList<>();
        // engineer (engineer/complete_second_step_profile)
        public List<String[]> engEducations = new ArrayList<>();   // {eduId, licenceId, years, insuranceYears}
        public List<String[]> engSupervise = new ArrayList<>();    // {meters, cityId}
        public String engineeringRate, engCategories = "", engPerformanceType, engCertificate, engBio;
        public List<String> engPhotos = new ArrayList<>();
    }

    public static class Offer {
        public int workerId;
        public String employerAccept = "0";   // "1" once the employer reserved this worker
        public String agreedPrice, minPrice, maxPrice, description;   // skilled worker / engineer proposal
        public int blocked;                   // credit blocked from the worker for this proposal
        public long time;                     // when the worker accepted
        public boolean polled, afterCall;
    }

    public static class Request {
        public int id;
        public String type;                   // "labor", "skilledworker" or "engineer"
        public String employerMobile;
        public long time;
        public String title, description, address, phone, glat, glng;
        public Integer cityId, districtId;
        public List<String> images = new ArrayList<>();
        // labor request
        public String dayLaborTradition, startWorkingHour, endWorkingHour, transportation, skills = "", tools = "";
        public Integer proposePrice;
        // expert request
        public Integer category;              // skill id
        public String gender, numOfPerson, isSurroundingCity, surroundingCityName, agreedPrice, proposeTime,
                startDate, paymentMethod;
        public boolean finished;
        public Integer cancelReason;
        public final List<Offer> offers = new ArrayList<>();
        public final List<Integer> declined = new ArrayList<>();

        public Offer offer(int workerId) {
            for (Offer o : offers) if (o.workerId == workerId) return o;
            return null;
        }
    }

    public static class Advert {
        public int id;
        public String ownerMobile;
        public long time;
        public String title, description, address, phone;
        public Integer districtId, categoryId;
        public List<String> images = new ArrayList<>();
    }

    public static class Poll {
        public int requestId, workerId;
        public String employerMobile, comment;
        public Map<Integer, Double> rates = new LinkedHashMap<>();
    }

    public static class AfterCall {
        public String employerMobile, requestType;
        public Integer requestId, workerId, itemId;
        public long time;
    }

    public final JSONObject catalogues;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, Request> requests = new LinkedHashMap<>();
    public final Map<Integer, Advert> adverts = new LinkedHashMap<>();
    /** Uploaded images by "folder/name", e.g. "users/u1_3.jpg". */
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<Poll> polls = new ArrayList<>();
    public final List<AfterCall> afterCalls = new ArrayList<>();
    public final List<Map<String, String>> abuseReports = new ArrayList<>();
    public final List<Map<String, String>> contactMessages = new ArrayList<>();
    public final List<Map<String, String>> cancelReasons = new ArrayList<>();

    int nextUserId = 1, nextRequestId = 1, nextAdvertId = 1, nextTransactionId = 1, nextImage = 1;
    final Random random = new SecureRandom();

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("/backendstub/catalogues.json")) {
            if (in == null) throw new IllegalStateException("classpath resource /backendstub/catalogues.json missing");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            catalogues = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // The engineer categories hang under category 1 of the one tree that info/categories serves.
            JSONArray engineer = catalogues.getJSONArray("engineer_categories");
            for (int i = 0; i < engineer.length(); i++) catalogues.getJSONArray("advert_categories").put(engineer.get(i));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- test API

    public synchronized User user(String mobile) {
        return users.get(mobile);
    }

    // ---------------------------------------------------------------- helpers

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    public static String date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    /** The user whose mobile and password (the verified activation code) match, else a logout answer. */
    User auth(BackendServer.Req q) {
        User u = users.get(q.s("mobile"));
        if (u == null || u.password == null || !u.password.equals(q.s("password"))) throw Fail.logout();
        return u;
    }

    long now() {
        return System.currentTimeMillis();
    }

    int price(String key) {
        return catalogues.optJSONObject("prices").optInt(key);
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
        u.uniqueCode = sb.toString();
        users.put(mobile, u);
        return u;
    }

    User userById(Integer id) {
        if (id == null) return null;
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    void transaction(User u, int amount, String description) {
        Transaction t = new Transaction();
        t.id = nextTransactionId++;
        t.time = now();
        t.amount = amount;
        t.description = description;
        u.transactions.add(t);
    }

    /** Takes amount from the user's free credit, or refuses with a "credit" answer. */
    void charge(User u, int amount, String description) {
        if (u.credit < amount)
            throw Fail.credit(u.credit, "اعتبار شما کافی نیست. برای این کار " + amount
                    + " تومان اعتبار لازم است و اعتبار شما " + u.credit + " تومان است.");
        u.credit -= amount;
        transaction(u, -amount, description);
    }

    /** Gives a blocked amount back to a worker. */
    void release(Request r, Offer o, String why) {
        if (o.blocked <= 0) return;
        User w = userById(o.workerId);
        if (w != null) {
            w.credit += o.blocked;
            transaction(w, o.blocked, "آزاد شدن مبلغ مسدود شده (" + why + "): " + r.title);
        }
        o.blocked = 0;
    }

    String saveImage(String folder, String prefix, byte[] data) {
        String name = prefix + "_" + (nextImage++) + ".jpg";
        images.put(folder + "/" + name, data);
        return name;
    }

    // ---------------------------------------------------------------- catalogues

    JSONArray list(String key) {
        JSONArray a = catalogues.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    JSONObject find(String key, Integer id) {
        if (id == null) return null;
        JSONArray a = list(key);
        for (int i = 0; i < a.length(); i++)
            if (a.optJSONObject(i).optInt("id", Integer.MIN_VALUE) == id) return a.optJSONObject(i);
        return null;
    }

    String name(String key, Integer id) {
        JSONObject o = find(key, id);
        if (o == null) return null;
        return o.has("name") ? o.optString("name") : o.optString("title");
    }

    Integer cityOfDistrict(Integer district) {
        JSONObject d = find("districts", district);
        return d == null ? null : d.optInt("city");
    }

    Integer provinceOfCity(Integer city) {
        JSONObject c = find("cities", city);
        return c == null ? null : c.optInt("province");
    }

    /** Names of the catalogue entries whose ids are listed in csv, joined with sep; null when none. */
    String names(String key, String csv, String sep) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids(csv)) {
            String n = name(key, id);
            if (n == null) continue;
            if (sb.length() > 0) sb.append(sep);
            sb.append(n);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Integer ids out of a comma list such as ",3,7"; other pieces are dropped. */
    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv == null) return out;
        for (String p : csv.split(",")) {
            try {
                int v = Integer.parseInt(p.trim());
                if (!out.contains(v)) out.add(v);
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    static String join(List<?> l) {
        StringBuilder sb = new StringBuilder();
        for (Object o : l) {
            if (sb.length() > 0) sb.append(",");
            sb.append(o);
        }
        return sb.toString();
    }

    /** Average of all ratings a worker received, or null when unrated. */
    String totalRate(int workerId) {
        double sum = 0;
        int n = 0;
        for (Poll p : polls)
            if (p.workerId == workerId)
                for (double v : p.rates.values()) {
                    sum += v;
                    n++;
                }
        return n == 0 ? null : String.valueOf(Math.round(sum / n * 10) / 10.0);
    }

    /** Per-item averages for the profile's "polls". */
    JSONArray pollSummary(int workerId) {
        Map<Integer, double[]> acc = new LinkedHashMap<>();
        for (Poll p : polls)
            if (p.workerId == workerId)
                for (Map.Entry<Integer, Double> e : p.rates.entrySet()) {
                    double[] a = acc.computeIfAbsent(e.getKey(), k -> new double[2]);
                    a[0] += e.getValue();
                    a[1]++;
                }
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, double[]> e : acc.entrySet()) {
            String title = name("labor_poll_items", e.getKey());
            if (title == null) title = name("skilledworker_poll_items", e.getKey());
            out.put(Json.o("rate_id", e.getKey(), "rate_title", title,
                    "rate_value", Math.round(e.getValue()[0] / e.getValue()[1] * 10) / 10.0));
        }
        return out;
    }
}
