/*
 * Registers path-keyed handlers in a shared map; each handler authenticates the caller through
 * Store.auth, then reads or changes the Store's in-memory requests, offers, users and credit, and
 * answers through Json.ok or refuses by throwing Fail. A worker's offer stays pending
 * (employerAccept "0") until the employer pays through reserve, which sets it to "1" and zeroes
 * its blocked amount. Skilled-worker and engineer proposals block the proposal_block price from
 * the worker's credit when created; release hands it back on withdrawal, decline, replacement or
 * when the employer finishes the request. Lists walk requests newest first, by descending id.
 */
package backendstub;

import backendstub.BackendServer.Api;
import backendstub.BackendServer.Req;
import backendstub.Store.Offer;
import backendstub.Store.Request;
import backendstub.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Work requests: employers' labor and expert requests, workers' acceptances and proposals, the
 * employer's reservations (charged), declines, cancellations, ratings, after-call records and the
 * inbox lists.
 */
final class RequestApi {
    private RequestApi() {
    }

    static final long DAY = 24L * 3600 * 1000;

    static void register(Map<String, Api> r, Store s) {
        // ------------------------------------------------------------ creating requests
        r.put("employers/labor_request", q -> {
            User u = s.auth(q);
            Request x = newRequest(s, u, q, "labor");
            x.dayLaborTradition = "1".equals(q.s("day_labor_tradition")) ? "1" : "0";
            x.startWorkingHour = hour(q.s("start_working_hour"));
            x.endWorkingHour = hour(q.s("end_working_hour"));
            if (x.dayLaborTradition.equals("0") && (x.startWorkingHour == null || x.endWorkingHour == null))
                throw Fail.msg("لطفا ساعت شروع و پایان کار را مشخص کنید.");
            x.proposePrice = money(q.s("propose_price"));
            x.transportation = q.s("transportation");
            x.skills = Store.join(AccountApi.known(s, "labor_skills", q.s("skills")));
            x.tools = Store.join(AccountApi.known(s, "labor_tools", q.s("tools")));
            x.glat = q.s("glat");
            x.glng = q.s("glng");
            save(s, x, q, "labor_request");
            return Json.ok("message", "درخواست شما ثبت شد.", "id", x.id);
        });
        r.put("employers/expert_request", q -> {
            User u = s.auth(q);
            String type = "engineer".equals(q.s("user_type")) ? "engineer" : "skilledworker";
            Request x = newRequest(s, u, q, type);
            List<Integer> cat = Store.ids(q.s("category"));
            x.category = cat.isEmpty() ? null : cat.get(0);
            if (skillName(s, x) == null) throw Fail.msg("لطفا حرفه مورد نیاز را انتخاب کنید.");
            x.gender = "2".equals(q.s("gender")) ? "2" : "1";
            Integer n = q.i("num_of_person");
            x.numOfPerson = String.valueOf(n == null || n < 1 ? 1 : n);
            x.isSurroundingCity = "1".equals(q.s("is_surrounding_city")) ? "1" : "0";
            x.surroundingCityName = q.s("surrounding_city_name");
            x.agreedPrice = "1".equals(q.s("agreed_price")) ? "1" : "0";
            x.proposePrice = x.agreedPrice.equals("1") ? null : money(q.s("propose_price"));
            x.proposeTime = q.s("propose_time");
            x.startDate = q.s("start_date");
            x.paymentMethod = q.s("payment_method");
            save(s, x, q, "expert_request");
            return Json.ok("message", "درخواست شما ثبت شد.", "id", x.id);
        });

        // ------------------------------------------------------------ lists
        r.put("message_box/my_projects", q -> {
            User u = s.auth(q);
            JSONArray a = new JSONArray();
            for (Request x : newestFirst(s))
                if (x.employerMobile.equals(u.mobile) && !x.finished)
                    a.put(Json.o("id", x.id, "title", x.title, "address", x.address, "type", x.type, "badge", x.offers.size(),
                            "district", s.name("districts", x.districtId), "city", s.name("cities", x.cityId)));
            return Json.ok("requests", a);
        });
        r.put("employers/get_requests", q -> {
            User u = s.auth(q);
            JSONArray labor = new JSONArray(), expert = new JSONArray();
            for (Request x : newestFirst(s))
                if (x.employerMobile.equals(u.mobile) && !x.finished)
                    (x.type.equals("labor") ? labor : expert).put(Json.o("id", x.id, "title", x.title, "address", x.address));
            return Json.ok("reqestlabor", labor, "requestExpert", expert);
        });
        r.put("message_box/suggested_work", q -> {
            User u = s.auth(q);
            if (!u.labor && !u.skilled && !u.engineer)
                throw Fail.msg("برای دیدن کارهای پیشنهادی ابتدا به عنوان کارگر، استادکار یا مهندس ثبت نام کنید.");
            List<String> wanted = new ArrayList<>();
            for (String t : (q.s("requests_type") == null ? "" : q.s("requests_type")).split(","))
                wanted.add(t.trim().equals("skillworker") ? "skilledworker" : t.trim());
            // The user's city ("null" when the app has none saved) narrows the list to that city.
            Integer city = s.find("cities", q.i("user_city")) == null ? null : q.i("user_city");
            List<Request> found = new ArrayList<>();
            for (Request x : newestFirst(s))
                if (wanted.contains(x.type) && hasRole(u, x.type) && !x.employerMobile.equals(u.mobile)
                        && (city == null || city.equals(x.cityId)) && (!x.finished || x.offer(u.id) != null))
                    found.add(x);
            int offset = q.i("offset") == null ? 0 : Math.max(0, q.i("offset"));
            int limit = q.i("limit") == null ? 20 : Math.max(0, q.i("limit"));
            JSONArray a = new JSONArray();
            for (int i = offset; i < found.size() && a.length() < limit; i++) {
                Request x = found.get(i);
                String st = acceptedStatus(x, u);
                a.put(Json.o("id", x.id, "title", x.title, "city", s.name("cities", x.cityId), "register_date", Store.date(x.time),
                        "district", s.name("districts", x.districtId), "accepted", st.substring(0, 1), "accepted_status", st,
                        "type", typeFa(x.type), "expire_date", x.finished, "the_end", x.finished));
            }
            return Json.ok("requests", a);
        });
        Api workerList = q -> {
            User u = s.auth(q);
            boolean labor = q.path.startsWith("webservice/labor/");
            JSONArray a = new JSONArray();
            for (Request x : newestFirst(s))
                if (x.type.equals("labor") == labor && hasRole(u, x.type) && !x.finished && !x.employerMobile.equals(u.mobile))
                    a.put(Json.o("id", x.id, "title", x.title, "address", x.address, "accepted_status", acceptedStatus(x, u),
                            "district", s.name("districts", x.districtId)));
            return Json.ok("requests", a);
        };
        r.put("labor/get_labor_request", workerList);
        r.put("skilled_workers/get_expert_request", workerList);

        // ------------------------------------------------------------ details
        r.put("employers/labor_request_details", q -> employerDetails(s, q, true));
        r.put("employers/expert_request_details", q -> employerDetails(s, q, false));
        r.put("labor/labor_request_details", q -> workerDetails(s, q, true));
        r.put("skilled_workers/expert_request_details", q -> workerDetails(s, q, false));

        // ------------------------------------------------------------ labor worker
        r.put("labor/accept_request", q -> {
            User u = s.auth(q);
            Request x = request(s, q.i("request"), "labor");
            checkCanOffer(x, u);
            Offer o = new Offer();
            o.workerId = u.id;
            o.time = s.now();
            x.offers.add(o);
            return Json.ok("message", "پذیرش شما ثبت شد و برای کارفرما ارسال شد.");
        });
        r.put("labor/cancel_request", q -> {
            User u = s.auth(q);
            Request x = request(s, q.i("request"), "labor");
            withdraw(s, x, u);
            return Json.ok("message", "شما از این درخواست انصراف دادید.");
        });

        // ------------------------------------------------------------ skilled worker / engineer
        r.put("skilled_workers/accept_request", q -> {
            User u = s.auth(q);
            Request x = request(s, q.i("request"), "skilledworker", "engineer");
            Offer o = proposal(s, x, u, q);
            int price = s.price("proposal_block");
            if (u.credit < price)
                throw Fail.credit(u.credit, "برای ثبت پیشنهاد باید " + price + " تومان اعتبار آزاد داشته باشید. اعتبار آزاد شما "
                        + u.credit + " تومان است.");
            block(s, x, u, o, price);
            return Json.ok("message", "پیشنهاد شما ثبت شد.", "items", new JSONArray(), "message_dialog",
                    Json.o("title", "پیشنهاد شما ثبت شد", "body", "مبلغ " + price + " تومان از اعتبار شما مسدود شد. اگر کارفرما پیشنهاد شما را"
                            + " انتخاب نکند این مبلغ به کیف پول شما باز می گردد."));
        });
        r.put("skilled_workers/cancel_request", q -> {
            User u = s.auth(q);
            Request x = request(s, q.i("request"), "skilledworker", "engineer");
            withdraw(s, x, u);
            return Json.ok("message", "پیشنهاد شما لغو شد.", "items", new JSONArray(), "message_dialog",
                    Json.o("title", "پیشنهاد شما لغو شد", "body", "مبلغ مسدود شده برای این پیشنهاد به کیف پول شما بازگشت."));
        });
        r.put("skilled_workers/replace_accepted_request", q -> {
            User u = s.auth(q);
            Request old = request(s, q.i("cancel_request_id"), "skilledworker", "engineer");
            Request x = request(s, q.i("accept_request_id"), "skilledworker", "engineer");
            Offer previous = old.offer(u.id);
            if (previous == null) throw Fail.msg("شما به این درخواست پیشنهادی نداده اید.");
            if (previous.employerAccept.equals("1")) throw Fail.msg("کارفرما پیشنهاد شما را پذیرفته است و امکان لغو آن وجود ندارد.");
            if (s.now() - previous.time < DAY)
                throw Fail.msg("پیشنهادهایی که کمتر از ۲۴ ساعت از ثبتشان گذشته است قابل لغو نیستند.");
            Offer o = proposal(s, x, u, q);
            int price = s.price("proposal_block");
            if (u.credit + previous.blocked < price)
                throw Fail.credit(u.credit, "اعتبار آزاد شما برای ثبت این پیشنهاد کافی نیست.");
            s.release(old, previous, "لغو پیشنهاد");
            old.offers.remove(previous);
            block(s, x, u, o, price);
            return Json.ok("message", "پیشنهاد قبلی شما لغو و پیشنهاد جدید ثبت شد.", "show_message_dialog", "true",
                    "message_dialog", Json.o("title", "پیشنهاد جدید شما ثبت شد", "body", "پیشنهاد شما برای «" + old.title
                            + "» لغو و پیشنهاد شما برای «" + x.title + "» ثبت شد."));
        });
        r.put("skilled_workers/user_accepted_projects", q -> {
            User u = s.auth(q);
            int blocked = 0;
            JSONArray a = new JSONArray();
            for (Request x : newestFirst(s)) {
                Offer o = x.offer(u.id);
                if (o == null) continue;
                blocked += o.blocked;
                if (!x.type.equals("labor") && !x.finished && o.employerAccept.equals("0"))
                    a.put(Json.o("id", x.id, "title", x.title, "cancel_time", s.now() - o.time >= DAY, "date", Store.date(o.time)));
            }
            int price = s.price("proposal_block");
            return Json.ok("user_credit", u.credit, "block_credit", blocked, "accepted_projects", a,
                    "description", "برای ثبت پیشنهاد " + price + " تومان اعتبار آزاد لازم است. اعتبار آزاد شما " + u.credit
                            + " تومان و مبلغ مسدود شده " + blocked + " تومان است.",
                    "cancel_description", "با لغو پیشنهادی که بیش از ۲۴ ساعت از ثبت آن گذشته است، مبلغ مسدود شده آن آزاد می شود.");
        });

        // ------------------------------------------------------------ employer: profiles, reserve, decline
        r.put("employers/labor_profile", q -> profile(s, q, "labor", q.i("labor")));
        r.put("employers/skillworker_profile", q -> profile(s, q, "skilledworker", q.i("skillworker")));
        r.put("employers/engineer_profile", q -> profile(s, q, "engineer", q.i("engineer_id")));
        r.put("employers/accept_labor", q -> {
            User u = s.auth(q);
            Request x = own(s, u, q.i("request"), "labor");
            User w = reserve(s, u, x, q.i("labor"), s.price("reserve_labor"));
            return Json.ok("message", "نیروی مورد نظر شما رزرو شد.", "labor_mobile", w.mobile);
        });
        r.put("employers/accept_skillworker", q -> {
            User u = s.auth(q);
            Request x = own(s, u, q.i("request"), "skilledworker", "engineer");
            User w = reserve(s, u, x, q.i("skillworker"), s.price("reserve_expert"));
            return Json.ok("message", "نیروی مورد نظر شما رزرو شد.", "expert_mobile", w.mobile);
        });
        r.put("employers/decline", q -> {
            User u = s.auth(q);
            Request x = own(s, u, q.i("request_id"), "labor", "skilledworker", "engineer");
            Integer id = q.i("force_id");
            Offer o = id == null ? null : x.offer(id);
            if (o == null) throw Fail.msg("این نیرو پیشنهادی برای درخواست شما ندارد.");
            if (o.employerAccept.equals("1")) throw Fail.msg("این نیرو را رزرو کرده اید و امکان رد آن وجود ندارد.");
            s.release(x, o, "رد پیشنهاد توسط کارفرما");
            x.offers.remove(o);
            x.declined.add(id);
            return Json.ok("message", "پیشنهاد این نیرو رد شد.");
        });

        // ------------------------------------------------------------ employer: finishing, rating, after call
        Api finish = q -> {
            User u = s.auth(q);
            boolean labor = q.path.endsWith("_labor");
            Request x = labor ? own(s, u, q.i("request"), "labor") : own(s, u, q.i("request"), "skilledworker", "engineer");
            x.finished = true;
            for (Offer o : x.offers) if (o.employerAccept.equals("0")) s.release(x, o, "اتمام درخواست");
            JSONObject reasons = s.catalogues.optJSONObject("cancel_reasons");
            return Json.ok("message", "درخواست شما به پایان رسید.", "title", reasons.optString("title"),
                    "items", Json.pickAll(reasons.optJSONArray("items"), "id", "title"));
        };
        r.put("employers/cancel_request_labor", finish);
        r.put("employers/cancel_request_expert", finish);
        r.put("employers/cancel_request_reason", q -> {
            User u = s.auth(q);
            Request x = own(s, u, q.i("request_id"), "labor", "skilledworker", "engineer");
            JSONObject reasons = s.catalogues.optJSONObject("cancel_reasons");
            Integer item = q.i("item_id");
            boolean known = false;
            for (JSONObject o : AccountApi.rows(reasons.optJSONArray("items"))) known |= item != null && o.optInt("id") == item;
            if (!known) throw Fail.msg("دلیل انتخاب شده معتبر نیست.");
            x.cancelReason = item;
            Map<String, String> m = new HashMap<>();
            m.put("request_id", String.valueOf(x.id));
            m.put("request_type", q.s("request_type"));
            m.put("item_id", String.valueOf(item));
            s.cancelReasons.add(m);
            return Json.ok("message", "نظر شما ثبت شد.");
        });
        r.put("employers/labor_polls", q -> poll(s, q, true));
        r.put("employers/skilledworker_polls", q -> poll(s, q, false));
        r.put("employers/register_aftercall", q -> {
            User u = s.auth(q);
            Integer item = q.i("item_id");
            boolean known = false;
            for (JSONObject o : AccountApi.rows(s.catalogues.optJSONObject("aftercall").optJSONArray("items")))
                known |= item != null && o.optInt("id") == item;
            if (!known) throw Fail.msg("لطفا یکی از گزینه ها را انتخاب کنید.");
            Store.AfterCall a = new Store.AfterCall();
            a.employerMobile = u.mobile;
            a.requestType = q.s("request_type");
            a.requestId = q.i("request_id");
            a.workerId = q.i("force_id");
            a.itemId = item;
            a.time = s.now();
            s.afterCalls.add(a);
            Request x = a.requestId == null ? null : s.requests.get(a.requestId);
            if (x != null && x.employerMobile.equals(u.mobile) && a.workerId != null && x.offer(a.workerId) != null)
                x.offer(a.workerId).afterCall = true;
            return Json.ok("message_dialog", Json.o("title", "با تشکر", "body", "نتیجه تماس شما ثبت شد."));
        });
    }

    // ---------------------------------------------------------------- creating

    private static Request newRequest(Store s, User u, Req q, String type) {
        Request x = new Request();
        x.type = type;
        x.employerMobile = u.mobile;
        x.title = q.s("title");
        if (x.title == null) throw Fail.msg("وارد کردن فیلد عنوان اجباریست");
        x.cityId = q.i("city");
        if (s.find("cities", x.cityId) == null) throw Fail.msg("لطفا شهر محل کار را انتخاب کنید.");
        x.districtId = q.i("district");
        if (x.districtId != null && !x.cityId.equals(s.cityOfDistrict(x.districtId))) x.districtId = null;
        x.address = q.s("address");
        x.phone = q.s("phone");
        x.description = q.s("description");
        return x;
    }

    private static void save(Store s, Request x, Req q, String folder) {
        x.id = s.nextRequestId++;
        x.time = s.now();
        for (byte[] img : q.numberedFiles("requestImages")) x.images.add(s.saveImage(folder, "r" + x.id, img));
        s.requests.put(x.id, x);
    }

    /** "8:0" -> "08:00:00"; null when not a time. */
    static String hour(String v) {
        if (v == null) return null;
        String[] p = v.split(":");
        try {
            int h = Integer.parseInt(p[0].trim()), m = p.length > 1 ? Integer.parseInt(p[1].trim()) : 0;
            if (h < 0 || h > 23 || m < 0 || m > 59) return null;
            return String.format("%02d:%02d:00", h, m);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Digits of a price text ("50,000" -> 50000); null when there are none. */
    static Integer money(String v) {
        if (v == null) return null;
        String d = v.replaceAll("[^0-9]", "");
        if (d.isEmpty() || d.length() > 9) return null;
        return Integer.valueOf(d);
    }

    // ---------------------------------------------------------------- lookups

    private static Request request(Store s, Integer id, String... types) {
        Request x = id == null ? null : s.requests.get(id);
        if (x != null) for (String t : types) if (t.equals(x.type)) return x;
        throw Fail.msg("درخواست مورد نظر یافت نشد.");
    }

    private static Request own(Store s, User u, Integer id, String... types) {
        Request x = request(s, id, types);
        if (!x.employerMobile.equals(u.mobile)) throw Fail.msg("درخواست مورد نظر یافت نشد.");
        return x;
    }

    private static List<Request> newestFirst(Store s) {
        List<Request> l = new ArrayList<>(s.requests.values());
        l.sort((a, b) -> Integer.compare(b.id, a.id));
        return l;
    }

    static boolean hasRole(User u, String type) {
        return type.equals("labor") ? u.labor : type.equals("engineer") ? u.engineer : u.skilled;
    }

    static String typeFa(String type) {
        return type.equals("labor") ? "کارگر روزمزد" : type.equals("engineer") ? "مهندس،ناظر،اداری" : "متخصص/استادکار";
    }

    /** "00" not accepted, "10" accepted and waiting, "11" reserved by the employer. */
    static String acceptedStatus(Request x, User u) {
        Offer o = x.offer(u.id);
        return o == null ? "00" : "1" + o.employerAccept;
    }

    static String skillName(Store s, Request x) {
        return x.type.equals("engineer") ? s.name("engineer_categories", x.category) : s.name("skilled_skills", x.category);
    }

    // ---------------------------------------------------------------- details

    private static JSONObject details(Store s, Request x, boolean showContact) {
        User employer = s.users.get(x.employerMobile);
        JSONObject d = Json.o("id", x.id, "type", x.type, "expire_date", x.finished, "title", x.title,
                "cityName", s.name("cities", x.cityId), "district", s.name("districts", x.districtId), "address", x.address,
                "images", x.images.isEmpty() ? null : Store.join(x.images), "description", x.description,
                "register_date", Store.date(x.time), "propose_price", x.proposePrice == null ? null : String.valueOf(x.proposePrice),
                "mobile", showContact ? (x.phone != null ? x.phone : x.employerMobile) : null,
                "employerMobile", showContact ? x.employerMobile : null,
                "employerName", employer == null ? null : employer.fullname);
        if (x.type.equals("labor")) {
            Json.put(d, "glat", x.glat);
            Json.put(d, "glng", x.glng);
            Json.put(d, "day_labor_tradition", x.dayLaborTradition);
            Json.put(d, "start_working_hour", x.startWorkingHour);
            Json.put(d, "end_working_hour", x.endWorkingHour);
            Json.put(d, "transportation", x.transportation);
            Json.put(d, "skills", s.names("labor_skills", x.skills, "، "));
            Json.put(d, "tools", s.names("labor_tools", x.tools, "، "));
        } else {
            Json.put(d, "gender", x.gender);
            Json.put(d, "num_of_person", x.numOfPerson);
            Json.put(d, "agreed_price", x.agreedPrice);
            Json.put(d, "propose_time", x.proposeTime);
            Json.put(d, "start_date", x.startDate);
            Json.put(d, "payment_method", x.paymentMethod);
            Json.put(d, "expertSkill", skillName(s, x));
            Json.put(d, "is_surrounding_city", x.isSurroundingCity);
            Json.put(d, "surrounding_city_name", x.surroundingCityName);
        }
        return d;
    }

    private static JSONObject employerDetails(Store s, Req q, boolean labor) {
        User u = s.auth(q);
        Request x = labor ? own(s, u, q.i("request"), "labor") : own(s, u, q.i("request"), "skilledworker", "engineer");
        JSONArray list = new JSONArray();
        for (Offer o : x.offers) {
            User w = s.userById(o.workerId);
            if (w == null) continue;
            boolean reserved = o.employerAccept.equals("1");
            String mobile = reserved ? w.mobile : null;
            JSONObject row = Json.o("fullname", w.fullname, "employer_accept", o.employerAccept, "address", w.address,
                    "image", w.image, "poll_status", o.polled ? "1" : "0", "poll_time", reserved ? "1" : "0",
                    "total_rate", s.totalRate(w.id), "report_time", reserved && !o.afterCall, "age", w.age);
            if (labor) {
                Json.put(row, "laborId", w.id);
                Json.put(row, "laborMobile", mobile);
            } else {
                Json.put(row, "skillworkerId", w.id);
                Json.put(row, "expertMobile", mobile);
                Json.put(row, "min_price", o.minPrice);
                Json.put(row, "max_price", o.maxPrice);
                Json.put(row, "agreed_price", o.agreedPrice);
                Json.put(row, "isEngineer", x.type.equals("engineer"));
            }
            list.put(row);
        }
        int price = s.price(labor ? "reserve_labor" : "reserve_expert");
        return Json.ok("price", price, "description", "هزینه رزرو هر نیرو", "details", details(s, x, true),
                labor ? "accepted_labor" : "accepted_skillworker", list);
    }

    private static JSONObject workerDetails(Store s, Req q, boolean labor) {
        User u = s.auth(q);
        Request x = labor ? request(s, q.i("request"), "labor") : request(s, q.i("request"), "skilledworker", "engineer");
        Offer o = x.offer(u.id);
        boolean reserved = o != null && o.employerAccept.equals("1");
        JSONObject d = details(s, x, reserved);
        Json.put(d, "accepted", o != null);
        Json.put(d, "employer_accept", o == null ? "0" : o.employerAccept);
        if (labor) return Json.ok("price", 0, "description", "پذیرش درخواست برای کارگر رایگان است", "details", d);
        return Json.ok("price", s.price("proposal_block"), "description", "مبلغ مسدودی برای ثبت پیشنهاد", "details", d);
    }

    // ---------------------------------------------------------------- worker actions

    private static void checkCanOffer(Request x, User u) {
        if (x.finished) throw Fail.msg("این درخواست به پایان رسیده است.");
        if (x.employerMobile.equals(u.mobile)) throw Fail.msg("شما نمی توانید درخواست خودتان را بپذیرید.");
        if (!hasRole(u, x.type))
            throw Fail.msg(x.type.equals("labor") ? "برای پذیرش این درخواست ابتدا به عنوان کارگر ثبت نام کنید."
                    : x.type.equals("engineer") ? "برای پذیرش این درخواست ابتدا به عنوان مهندس ثبت نام کنید."
                    : "برای پذیرش این درخواست ابتدا به عنوان استادکار ثبت نام کنید.");
        if (x.declined.contains(u.id)) throw Fail.msg("کارفرما پیشنهاد شما را برای این درخواست رد کرده است.");
        if (x.offer(u.id) != null) throw Fail.msg("شما قبلا این درخواست را پذیرفته اید.");
    }

    /** Checks a skilled worker's / engineer's proposal and builds it (not yet stored). */
    private static Offer proposal(Store s, Request x, User u, Req q) {
        checkCanOffer(x, u);
        Offer o = new Offer();
        o.workerId = u.id;
        o.agreedPrice = "1".equals(q.s("agreed_price")) ? "1" : "0";
        if (o.agreedPrice.equals("0")) {
            Integer min = money(q.s("min_propose_price")), max = money(q.s("max_propose_price"));
            if (min == null) throw Fail.msg("لطفا حداقل قیمت پیشنهادی خود را وارد کنید.");
            if (max != null && max < min) throw Fail.msg("حداقل قیمت نمی تواند بیشتر از حداکثر قیمت باشد.");
            o.minPrice = String.valueOf(min);
            o.maxPrice = max == null ? null : String.valueOf(max);
        }
        o.description = q.s("description");
        if (o.description == null) throw Fail.msg("لطفا توضیحات پیشنهاد خود را وارد کنید.");
        return o;
    }

    private static void block(Store s, Request x, User u, Offer o, int price) {
        u.credit -= price;
        s.transaction(u, -price, "مسدود شدن مبلغ برای پیشنهاد: " + x.title);
        o.blocked = price;
        o.time = s.now();
        x.offers.add(o);
    }

    private static void withdraw(Store s, Request x, User u) {
        Offer o = x.offer(u.id);
        if (o == null) throw Fail.msg("شما این درخواست را نپذیرفته اید.");
        if (o.employerAccept.equals("1")) throw Fail.msg("کارفرما شما را رزرو کرده است و امکان انصراف وجود ندارد.");
        s.release(x, o, "انصراف از درخواست");
        x.offers.remove(o);
    }

    // ---------------------------------------------------------------- employer actions

    private static User reserve(Store s, User employer, Request x, Integer workerId, int price) {
        if (x.finished) throw Fail.msg("این درخواست به پایان رسیده است.");
        Offer o = workerId == null ? null : x.offer(workerId);
        User w = s.userById(workerId);
        if (o == null || w == null) throw Fail.msg("این نیرو درخواست شما را نپذیرفته است.");
        if (o.employerAccept.equals("1")) throw Fail.msg("این نیرو را قبلا رزرو کرده اید.");
        s.charge(employer, price, "رزرو نیرو برای درخواست: " + x.title);
        o.employerAccept = "1";
        o.blocked = 0;   // the worker's blocked amount is now spent
        return w;
    }

    private static JSONObject profile(Store s, Req q, String type, Integer workerId) {
        User u = s.auth(q);
        User w = s.userById(workerId);
        if (w == null || !hasRole(w, type)) throw Fail.msg("نیروی مورد نظر یافت نشد.");
        Integer rid = q.i("request_id") != null ? q.i("request_id") : q.i("request");
        Request x = rid == null ? null : s.requests.get(rid);
        Offer o = x != null && x.employerMobile.equals(u.mobile) ? x.offer(w.id) : null;
        int price = s.price(type.equals("labor") ? "reserve_labor" : "reserve_expert");
        String message = o != null && o.employerAccept.equals("1") ? "این نیرو توسط شما رزرو شده است."
                : "با رزرو این نیرو مبلغ " + price + " تومان از اعتبار شما کسر می شود.";
        JSONObject info = Json.o("id", w.id, "mobile", w.mobile, "image", w.image, "fullname", w.fullname, "gender", w.gender,
                "nationality", w.nationality, "education", w.education, "age", w.age, "address", w.address, "phone", w.phone,
                "total_rate", s.totalRate(w.id), "employer_accept", o == null ? null : o.employerAccept);
        if (type.equals("labor")) {
            Json.put(info, "skills", s.names("labor_skills", w.laborSkills, ","));
            Json.put(info, "tools", s.names("labor_tools", w.laborTools, "، "));
            Json.put(info, "more_skills", w.moreSkills);
            Json.put(info, "fixed_work_interested", w.fixedWorkInterested);
            Json.put(info, "vehicle", w.vehicle);
        } else {
            Json.put(info, "agreed_price", o == null ? null : o.agreedPrice);
            Json.put(info, "expert_min_propose_price", o == null ? null : o.minPrice);
            Json.put(info, "expert_max_propose_price", o == null ? null : o.maxPrice);
            Json.put(info, "expert_propose_price", o == null ? null : o.minPrice);
            Json.put(info, "expert_description", o == null ? null : o.description);
        }
        if (type.equals("skilledworker")) {
            StringBuilder skills = new StringBuilder();
            for (Integer id : w.skillIds) {
                if (skills.length() > 0) skills.append(",");
                skills.append(id).append("-").append(s.name("skilled_skills", id));
            }
            Json.put(info, "skills", skills.toString());
            Json.put(info, "tools", s.names("skilled_tools", Store.join(w.toolIds), "، "));
            Json.put(info, "cities_work_interested", s.names("cities", w.citiesWorkInterested, "، "));
            Json.put(info, "portfolioImages", w.portfolioImages.isEmpty() ? null : Store.join(w.portfolioImages));
            Json.put(info, "work_experience", w.workExperience);
            Json.put(info, "description", w.description);
            Json.put(info, "repairswork_interested", intFlag(w.repairsworkInterested));
            Json.put(info, "materialworks_interested", intFlag(w.materialworksInterested));
            Json.put(info, "meter_word_interested", intFlag(w.meterWordInterested));
            Json.put(info, "has_group", intFlag(w.hasGroup));
        }
        if (type.equals("engineer")) {
            StringBuilder edu = new StringBuilder(), sup = new StringBuilder();
            for (String[] e : w.engEducations) {
                if (edu.length() > 0) edu.append(",");
                edu.append(s.name("engineer_educations", AccountApi.parse(e[0]))).append("&")
                        .append(s.name("engineer_licenses", AccountApi.parse(e[1]))).append("&").append(e[2]).append("&").append(e[3]);
            }
            for (String[] e : w.engSupervise) {
                if (sup.length() > 0) sup.append(",");
                sup.append(e[0]).append("&").append(s.name("cities", AccountApi.parse(e[1])));
            }
            Json.put(info, "educations", edu.toString());
            Json.put(info, "has_case", w.engineeringRate != null ? "true" : "false");
            Json.put(info, "engineering_rate", w.engineeringRate);
            Json.put(info, "supervise", sup.toString());
            Json.put(info, "eng_certificate", w.engCertificate);
            Json.put(info, "eng_performance_type", w.engPerformanceType);
            Json.put(info, "eng_bio", w.engBio);
            Json.put(info, "job_category", s.names("engineer_categories", w.engCategories, "، "));
            Json.put(info, "photo", w.engPhotos.isEmpty() ? null : Store.join(w.engPhotos));
        }
        return Json.ok("info", info, "description", message, "price", price, "polls", s.pollSummary(w.id));
    }

    private static int intFlag(String v) {
        return "1".equals(v) ? 1 : 0;
    }

    private static JSONObject poll(Store s, Req q, boolean labor) {
        User u = s.auth(q);
        Request x = labor ? own(s, u, q.i("project"), "labor") : own(s, u, q.i("project"), "skilledworker", "engineer");
        Integer workerId = labor ? q.i("labor") : q.i("skilledworker");
        Offer o = workerId == null ? null : x.offer(workerId);
        if (o == null || !o.employerAccept.equals("1")) throw Fail.msg("فقط برای نیروهای رزرو شده می توانید نظر ثبت کنید.");
        if (o.polled) throw Fail.msg("شما قبلا برای این نیرو نظر ثبت کرده اید.");
        Store.Poll p = new Store.Poll();
        for (JSONObject item : AccountApi.rows(s.list(labor ? "labor_poll_items" : "skilledworker_poll_items"))) {
            String v = q.s("rate_option" + item.optInt("id"));
            if (v == null) continue;
            try {
                double d = Double.parseDouble(v);
                if (d >= 0) p.rates.put(item.optInt("id"), Math.min(5.0, d));
            } catch (NumberFormatException ignored) {
            }
        }
        if (p.rates.isEmpty()) throw Fail.msg("لطفا حداقل به یکی از موارد امتیاز دهید.");
        p.requestId = x.id;
        p.workerId = workerId;
        p.employerMobile = u.mobile;
        p.comment = q.s("comment");
        s.polls.add(p);
        o.polled = true;
        return Json.ok("message", "نظر شما ثبت شد.");
    }
}
