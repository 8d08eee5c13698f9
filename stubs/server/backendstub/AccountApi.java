/*
 * Fills a route table, mapping each request path such as "users/register" to an Api lambda that
 * reads the Req and answers through Json.ok, or fails by throwing Fail.msg with a message for the
 * user. Routes for a signed-in caller resolve that caller with Store.auth and change the matching
 * User in the shared Store. Sign-up runs in order: users/register creates or reuses a user for an
 * 11-digit number starting with 09 and sets a random four-digit code, and users/verification
 * checks that code, keeps it as the password and returns the user's unique code. The catalogue
 * routes copy chosen keys out of Store's JSON lists. The labor, skilled-worker and engineer routes
 * check submitted ids against those same lists before they store them and set the matching role
 * flag.
 */
package backendstub;

import backendstub.BackendServer.Api;
import backendstub.BackendServer.Req;
import backendstub.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Users, credit, catalogues and the workers' role registrations (labor, skilled worker, engineer). */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Map<String, Api> r, Store s) {
        // ------------------------------------------------------------ users
        r.put("users/register", q -> {
            String mobile = q.s("mobile");
            if (mobile == null || !mobile.matches("09\\d{9}")) throw Fail.msg("شماره موبایل وارد شده معتبر نیست.");
            User u = s.users.get(mobile);
            if (u == null) u = s.newUser(mobile);
            if (q.s("deviceToken") != null) u.deviceToken = q.s("deviceToken");
            u.activationCode = String.format("%04d", s.random.nextInt(10000));
            sms(u);
            return Json.ok("message", "کد فعال سازی برای شما ارسال شد.");
        });
        r.put("users/verification", q -> {
            User u = s.users.get(q.s("mobile"));
            if (u == null) throw Fail.msg("ابتدا شماره موبایل خود را ثبت کنید.");
            String code = q.s("activation_code");
            if (u.activationCode == null || !u.activationCode.equals(code)) throw Fail.msg("کد فعال سازی اشتباه است.");
            u.password = code;
            if (q.s("deviceToken") != null) u.deviceToken = q.s("deviceToken");
            return Json.ok("unique_code", u.uniqueCode);
        });
        r.put("users/resend_activation_code", q -> {
            User u = s.users.get(q.s("mobile"));
            if (u == null) throw Fail.msg("ابتدا شماره موبایل خود را ثبت کنید.");
            if (u.activationCode == null) u.activationCode = String.format("%04d", s.random.nextInt(10000));
            sms(u);
            return Json.ok("message", "کد فعال سازی دوباره ارسال شد.");
        });
        r.put("users/profile", q -> {
            User u = s.auth(q);
            Integer prov = s.provinceOfCity(u.cityId);
            return Json.ok("info", Json.o("mobile", u.mobile, "fullname", u.fullname, "natioanlity", u.nationality,
                    "gender", u.gender, "national_passport_num", u.nationalPassportNum,
                    "provinceId", prov, "province", s.name("provinces", prov), "cityId", u.cityId, "city", s.name("cities", u.cityId),
                    "address", u.address, "education", u.education, "image", u.image, "age", u.age, "phone", u.phone,
                    "job", u.job, "isEmployer", u.employer, "isLabor", u.labor, "isSkillworker", u.skilled,
                    "isEngineer", u.engineer));
        });
        r.put("users/edit_profile", q -> {
            User u = s.auth(q);
            if (q.p.containsKey("city") && q.s("city") != null && s.find("cities", q.i("city")) == null)
                throw Fail.msg("شهر انتخاب شده معتبر نیست.");
            if (q.s("age") != null && q.i("age") == null) throw Fail.msg("سن باید به صورت عدد وارد شود.");
            if (q.p.containsKey("fullname")) u.fullname = q.s("fullname");
            if (q.p.containsKey("nationality")) u.nationality = q.s("nationality");
            if (q.p.containsKey("gender")) u.gender = q.s("gender");
            if (q.p.containsKey("national_passport_num")) u.nationalPassportNum = q.s("national_passport_num");
            if (q.p.containsKey("city")) u.cityId = q.i("city");
            if (q.p.containsKey("address")) u.address = q.s("address");
            if (q.p.containsKey("education")) u.education = q.s("education");
            if (q.p.containsKey("age")) u.age = q.i("age") == null ? null : String.valueOf(q.i("age"));
            if (q.p.containsKey("phone")) u.phone = q.s("phone");
            if (q.p.containsKey("job")) u.job = q.s("job");
            byte[] img = q.files.get("image");
            if (img != null) {
                if (u.image != null) s.images.remove("users/" + u.image);
                u.image = s.saveImage("users", "u" + u.id, img);
            }
            return Json.ok("message", "اطلاعات شما با موفقیت ثبت شد.", "image", u.image);
        });
        r.put("users/abuse_report", q -> {
            User u = s.auth(q);
            Map<String, String> m = new HashMap<>();
            m.put("mobile", u.mobile);
            m.put("type", q.s("type"));
            m.put("id", q.s("id"));
            m.put("date", Store.date(s.now()));
            s.abuseReports.add(m);
            return Json.ok("message", "گزارش شما ثبت شد.");
        });
        r.put("contact_us", q -> {
            User u = s.auth(q);
            Map<String, String> m = new HashMap<>();
            m.put("mobile", u.mobile);
            m.put("subject", q.s("subject"));
            m.put("comment", q.s("comment"));
            m.put("date", Store.date(s.now()));
            s.contactMessages.add(m);
            return Json.ok("message", "پیام شما ثبت شد.");
        });
        r.put("employers/register", q -> {
            s.auth(q).employer = true;
            return Json.ok("message", "ثبت نام کارفرما انجام شد.");
        });

        // ------------------------------------------------------------ credit
        r.put("main/credit", q -> Json.ok("credit", s.auth(q).credit, "show_charge_accounte", true));
        r.put("main/transactions", q -> {
            User u = s.auth(q);
            JSONArray a = new JSONArray();
            List<Store.Transaction> l = new ArrayList<>(u.transactions);
            Collections.reverse(l);
            for (Store.Transaction t : l)
                a.put(Json.o("id", t.id, "date", Store.date(t.time), "amount", String.valueOf(t.amount), "description", t.description));
            return Json.ok("detials", a);
        });

        // ------------------------------------------------------------ catalogues
        r.put("main/index", q -> {
            s.auth(q);
            JSONArray prov = new JSONArray();
            JSONArray src = s.list("provinces");
            for (int i = 0; i < src.length(); i++) {
                JSONObject p = src.optJSONObject(i);
                prov.put(Json.o("id", p.optInt("id"), "province", p.optString("name"), "name", p.optString("name"),
                        "launched", p.optString("launched", "1")));
            }
            return Json.ok("provinces", prov);
        });
        r.put("info/provinces", q -> Json.ok("provinces", Json.pickAll(s.list("provinces"), "id", "name", "launched")));
        r.put("info/cities", q -> Json.ok("cities", filter(s.list("cities"), "province", q.i("province"), "id", "name", "launched")));
        r.put("info/districts", q -> Json.ok("districts", filter(s.list("districts"), "city", q.i("city"), "id", "name")));
        r.put("info/labor_register_info", q -> Json.ok(
                "provinces", Json.pickAll(s.list("provinces"), "id", "name", "launched"),
                "skills", Json.pickAll(s.list("labor_skills"), "id", "name"),
                "tools", Json.pickAll(s.list("labor_tools"), "id", "name")));
        r.put("info/categories", q -> Json.ok("categories", Json.pickAll(s.list("advert_categories"), "id", "title", "sub_title", "parent", "sample_description")));
        Api metropolis = q -> Json.ok("metropolis", metropolis(s));
        r.put("info/metropolis", metropolis);
        r.put("info/metropolis_only", metropolis);
        r.put("info/skilledworkerscategories_metropolis", q -> Json.ok(
                "categories", Json.pickAll(s.list("skilled_categories"), "id", "title", "sub_title", "parent"),
                "metropolis", metropolis(s)));
        r.put("skilled_workers/get_info", q -> Json.ok(
                "tools", Json.pickAll(s.list("skilled_tools"), "id", "title"),
                "categories", Json.pickAll(s.list("skilled_categories"), "id", "title")));
        r.put("skilled_workers/get_skills", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject k : rows(s.list("skilled_skills")))
                if (q.i("category") != null && k.optInt("category") == q.i("category"))
                    a.put(Json.o("id", k.optInt("id"), "title", k.optString("title"), "name", k.optString("title"),
                            "sample_description", k.isNull("sample_description") ? null : k.optString("sample_description")));
            return Json.ok("skills", a);
        });
        r.put("engineer/needed_info", q -> {
            JSONArray cats = new JSONArray();
            for (JSONObject c : rows(s.list("engineer_categories")))
                if (c.optInt("parent") == 1) cats.put(Json.o("id", c.optInt("id"), "title", c.optString("title")));
            return Json.ok("license", Json.pickAll(s.list("engineer_licenses"), "id", "name"),
                    "education", Json.pickAll(s.list("engineer_educations"), "id", "name"), "categories", cats);
        });
        r.put("employers/get_labor_polls_items", q -> {
            s.auth(q);
            return Json.ok("items", Json.pickAll(s.list("labor_poll_items"), "id", "title"));
        });
        r.put("employers/get_skilledworker_polls_items", q -> {
            s.auth(q);
            return Json.ok("items", Json.pickAll(s.list("skilledworker_poll_items"), "id", "title"));
        });
        r.put("employers/aftercall_items", q -> {
            JSONObject a = s.catalogues.optJSONObject("aftercall");
            return Json.ok("title", a.optString("title"), "items", Json.pickAll(a.optJSONArray("items"), "id", "title"));
        });

        // ------------------------------------------------------------ labor registration
        r.put("labor/second_step_profile", q -> {
            User u = s.auth(q);
            return Json.ok("info", Json.o("skillsIds", u.laborSkills, "toolsIds", u.laborTools, "more_skills", u.moreSkills,
                    "fixed_work_interested", u.fixedWorkInterested, "vehicle", u.vehicle));
        });
        r.put("labor/complete_second_step_profile", q -> {
            User u = s.auth(q);
            List<Integer> skills = known(s, "labor_skills", q.s("skills"));
            if (skills.isEmpty()) throw Fail.msg("لطفا حداقل یک مهارت انتخاب کنید.");
            u.laborSkills = Store.join(skills);
            u.laborTools = Store.join(known(s, "labor_tools", q.s("tools")));
            u.fixedWorkInterested = "1".equals(q.s("fixed_work_interested")) ? 1 : 0;
            u.vehicle = "1".equals(q.s("vehicle")) ? 1 : 0;
            u.moreSkills = q.s("more_skills");
            u.labor = true;
            return Json.ok("message", "ثبت نام شما به عنوان کارگر انجام شد.");
        });

        // ------------------------------------------------------------ skilled worker registration
        r.put("skilled_workers/second_step_profile", q -> {
            User u = s.auth(q);
            StringBuilder skills = new StringBuilder();
            for (Integer id : u.skillIds) {
                if (skills.length() > 0) skills.append(",");
                skills.append(id).append("-").append(s.name("skilled_skills", id));
            }
            return Json.ok("info", Json.o("categoryId", u.skilledCategory, "skills", skills.toString(),
                    "work_experience", u.workExperience, "valid_portfolio", u.validPortfolio,
                    "cities_portfolio", u.citiesPortfolio, "cities_work_interested", u.citiesWorkInterested,
                    "description", u.description, "has_group", u.hasGroup, "repairswork_interested", u.repairsworkInterested,
                    "materialworks_interested", u.materialworksInterested, "meter_word_interested", u.meterWordInterested,
                    "tools", Store.join(u.toolIds), "has_group_for_carrier", u.hasGroupForCarrier,
                    "portfolioImages", u.portfolioImages.isEmpty() ? null : Store.join(u.portfolioImages)));
        });
        r.put("skilled_workers/complete_second_step_profile", q -> {
            User u = s.auth(q);
            if (!q.p.containsKey("categoryId")) return Json.ok();   // the app's first, empty step
            Integer cat = q.i("categoryId");
            if (s.find("skilled_categories", cat) == null) throw Fail.msg("لطفا دسته بندی حرفه خود را انتخاب کنید.");
            List<Integer> skills = new ArrayList<>();
            for (String k : q.bracket("skillIds").keySet())
                for (Integer id : known(s, "skilled_skills", k)) if (!skills.contains(id)) skills.add(id);
            if (skills.isEmpty()) throw Fail.msg("لطفا حداقل یک حرفه انتخاب کنید.");
            List<Integer> tools = new ArrayList<>();
            for (String k : q.bracket("toolsIds").keySet())
                for (Integer id : known(s, "skilled_tools", k)) if (!tools.contains(id)) tools.add(id);
            u.skilledCategory = cat;
            u.skillIds = skills;
            u.toolIds = tools;
            u.workExperience = q.s("work_experience");
            u.validPortfolio = flag(q, "valid_portfolio");
            u.citiesPortfolio = Store.join(Store.ids(q.s("cities_portfolio")));
            u.citiesWorkInterested = Store.join(Store.ids(q.s("cities_work_interested")));
            u.description = q.s("description");
            u.hasGroup = flag(q, "has_group");
            u.repairsworkInterested = flag(q, "repairswork_interested");
            u.materialworksInterested = flag(q, "materialworks_interested");
            u.meterWordInterested = flag(q, "meter_word_interested");
            u.hasGroupForCarrier = q.s("has_group_for_carrier");
            for (String name : q.bracket("deletePortfolio").values()) {
                u.portfolioImages.remove(name);
                s.images.remove("skilledworkers_portfolio/" + name);
            }
            for (byte[] img : q.numberedFiles("portfolioImages"))
                u.portfolioImages.add(s.saveImage("skilledworkers_portfolio", "p" + u.id, img));
            u.skilled = true;
            return Json.ok("message", "حرفه ها و مهارت های شما ثبت شد.");
        });

        // ------------------------------------------------------------ engineer registration
        r.put("engineer/profile", q -> {
            User u = s.auth(q);
            if (!u.engineer) return Json.ok("engineer_info", Json.o("eng_id", null));
            return Json.ok("engineer_info", Json.o("eng_id", u.id, "education", amp(u.engEducations),
                    "has_case", u.engineeringRate != null, "eng_rate", u.engineeringRate == null ? null : Integer.valueOf(u.engineeringRate),
                    "supervise", amp(u.engSupervise), "eng_performance_type", u.engPerformanceType,
                    "eng_certificate", u.engCertificate, "eng_bio", u.engBio, "job_category", u.engCategories,
                    "photo", u.engPhotos.isEmpty() ? null : Store.join(u.engPhotos)));
        });
        r.put("engineer/complete_second_step_profile", q -> {
            User u = s.auth(q);
            List<String[]> edu = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                String v = q.s("education" + i);
                if (v == null) continue;
                String[] p = (v + ",,,,").split(",", -1);
                if (s.find("engineer_educations", parse(p[0])) == null || s.find("engineer_licenses", parse(p[1])) == null)
                    throw Fail.msg("لطفا مدرک تحصیلی و پایه پروانه را انتخاب کنید.");
                edu.add(new String[]{p[0].trim(), p[1].trim(), num(p[2]), num(p[3])});
            }
            if (edu.isEmpty()) throw Fail.msg("لطفا مدرک تحصیلی و پایه پروانه را انتخاب کنید.");
            List<String[]> sup = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                String v = q.s("supervise" + i);
                if (v == null) continue;
                String[] p = (v + ",,").split(",", -1);
                Integer city = parse(p[1]);
                sup.add(new String[]{num(p[0]), city == null ? "null" : String.valueOf(city)});
            }
            if (sup.isEmpty()) sup.add(new String[]{"0", "null"});   // the app reads at least one "meters&cityId"
            Integer rate = q.i("engineering_rate");
            u.engEducations = edu;
            u.engSupervise = sup;
            u.engineeringRate = rate == null ? null : String.valueOf(Math.max(1, Math.min(3, rate)));
            u.engCategories = Store.join(known(s, "engineer_categories", q.s("categories")));
            u.engPerformanceType = q.s("performance_type");
            u.engCertificate = q.s("eng_sys_certificate_code");
            u.engBio = q.s("bio_description");
            if (q.s("delete_photo") != null)
                for (String name : q.s("delete_photo").split(",")) {
                    u.engPhotos.remove(name.trim());
                    s.images.remove("engineer/" + name.trim());
                }
            for (byte[] img : q.numberedFiles("engineerphoto"))
                u.engPhotos.add(s.saveImage("engineer", "e" + u.id, img));
            u.engineer = true;
            return Json.ok("message", "ثبت نام شما به عنوان مهندس انجام شد.");
        });
    }

    // ---------------------------------------------------------------- helpers

    static void sms(User u) {
        System.out.println("SMS to " + u.mobile + ": code " + u.activationCode);
    }

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static JSONArray filter(JSONArray src, String key, Integer value, String... keys) {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows(src)) if (value != null && o.optInt(key) == value) out.put(Json.pick(o, keys));
        return out;
    }

    static JSONArray metropolis(Store s) {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows(s.list("cities")))
            if (c.optBoolean("metropolis")) out.put(Json.pick(c, "id", "name", "launched"));
        return out;
    }

    /** Ids from a comma list that exist in the catalogue list. */
    static List<Integer> known(Store s, String list, String csv) {
        List<Integer> out = new ArrayList<>();
        for (Integer id : Store.ids(csv)) if (s.find(list, id) != null) out.add(id);
        return out;
    }

    static String flag(Req q, String key) {
        return "1".equals(q.s(key)) ? "1" : "0";
    }

    static Integer parse(String v) {
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String num(String v) {
        Integer i = parse(v);
        return i == null ? "0" : String.valueOf(i);
    }

    /** Entries joined with "&" inside and "," between, e.g. "1&2&10&3,3&1&4&0". */
    static String amp(List<String[]> l) {
        StringBuilder sb = new StringBuilder();
        for (String[] e : l) {
            if (sb.length() > 0) sb.append(",");
            sb.append(String.join("&", e));
        }
        return sb.toString();
    }
}
