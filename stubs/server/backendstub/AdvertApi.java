/*
 * Registers six advert handlers in the route map, all reading and changing the shared Store. Both
 * listings sort adverts by descending id and cut out an offset/limit page. The public listing
 * filters by city, with 990 or 999 dropping that filter, by a category together with its
 * descendants found through parent links, and by case-insensitive text in the title or
 * description. Register validates the fields through fill and charges the advert_month price
 * before it takes an id and stores the advert. Edit and delete go through own, which answers "not
 * found" for another user's advert. Category walks stop after 20 steps.
 */
package backendstub;

import backendstub.BackendServer.Api;
import backendstub.BackendServer.Req;
import backendstub.Store.Advert;
import backendstub.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Adverts: listing, details, register (charged), edit, delete. */
final class AdvertApi {
    private AdvertApi() {
    }

    static void register(Map<String, Api> r, Store s) {
        r.put("advertising/get_advertising", q -> {
            s.auth(q);
            Integer city = q.i("city");
            if (city != null && (city == 990 || city == 999)) city = null;   // the app's "all cities" entries
            String text = q.s("text");
            Integer category = q.i("category");
            List<Advert> found = new ArrayList<>();
            for (Advert a : newestFirst(s))
                if ((city == null || city.equals(s.cityOfDistrict(a.districtId)))
                        && (category == null || under(s, a.categoryId, category))
                        && (text == null || contains(a.title, text) || contains(a.description, text)))
                    found.add(a);
            return Json.ok("advertising", page(s, found, q));
        });
        r.put("advertising/my_ads", q -> {
            User u = s.auth(q);
            List<Advert> mine = new ArrayList<>();
            for (Advert a : newestFirst(s)) if (a.ownerMobile.equals(u.mobile)) mine.add(a);
            return Json.ok("my_ads", page(s, mine, q));
        });
        r.put("advertising/details", q -> {
            s.auth(q);
            Advert a = s.adverts.get(q.i("advertising"));
            if (a == null) throw Fail.msg("آگهی مورد نظر یافت نشد.");
            Integer city = s.cityOfDistrict(a.districtId), prov = s.provinceOfCity(city);
            return Json.ok("advertising", Json.o("id", a.id, "title", a.title, "description", a.description,
                    "address", a.address, "phone", a.phone, "registerDate", Store.date(a.time),
                    "provinceId", prov, "province", s.name("provinces", prov), "cityId", city, "city", s.name("cities", city),
                    "districtId", a.districtId, "district", s.name("districts", a.districtId),
                    "categoryId", a.categoryId, "category", categoryPath(s, a.categoryId),
                    "glat", null, "glng", null, "images", a.images.isEmpty() ? null : Store.join(a.images)));
        });
        r.put("advertising/register", q -> {
            User u = s.auth(q);
            Advert a = new Advert();
            fill(s, a, q, true);
            s.charge(u, s.price("advert_month"), "ثبت آگهی به مدت یک ماه: " + a.title);
            a.id = s.nextAdvertId++;
            a.ownerMobile = u.mobile;
            a.time = s.now();
            for (byte[] img : q.numberedFiles("advertisingImages")) a.images.add(s.saveImage("advertising", "a" + a.id, img));
            s.adverts.put(a.id, a);
            return Json.ok("message", "آگهی شما ثبت شد.", "id", a.id);
        });
        r.put("advertising/edit_advertising", q -> {
            Advert a = own(s, q);
            fill(s, a, q, false);
            for (String name : q.bracket("deleteimage").values()) {
                a.images.remove(name);
                s.images.remove("advertising/" + name);
            }
            for (byte[] img : q.numberedFiles("advertisingImages")) a.images.add(s.saveImage("advertising", "a" + a.id, img));
            return Json.ok("message", "آگهی شما ویرایش شد.");
        });
        r.put("advertising/delete_ads", q -> {
            Advert a = own(s, q);
            s.adverts.remove(a.id);
            for (String name : a.images) s.images.remove("advertising/" + name);
            return Json.ok("message", "آگهی شما حذف شد.");
        });
    }

    private static Advert own(Store s, Req q) {
        User u = s.auth(q);
        Advert a = s.adverts.get(q.i("advertising"));
        if (a == null || !a.ownerMobile.equals(u.mobile)) throw Fail.msg("آگهی مورد نظر یافت نشد.");
        return a;
    }

    private static void fill(Store s, Advert a, Req q, boolean create) {
        if (create || q.p.containsKey("title")) {
            if (q.s("title") == null) throw Fail.msg("لطفا عنوان آگهی را وارد کنید.");
            a.title = q.s("title");
        }
        if (create || q.p.containsKey("district")) {
            if (s.find("districts", q.i("district")) == null) throw Fail.msg("لطفا استان، شهر و محله را انتخاب کنید.");
            a.districtId = q.i("district");
        }
        if (create || q.p.containsKey("category")) {
            Integer c = q.i("category");
            if (q.s("category") != null && s.find("advert_categories", c) == null) throw Fail.msg("دسته بندی انتخاب شده معتبر نیست.");
            a.categoryId = c;
        }
        if (create || q.p.containsKey("description")) a.description = q.s("description");
        if (create || q.p.containsKey("address")) a.address = q.s("address");
        if (create || q.p.containsKey("phone")) a.phone = q.s("phone");
    }

    private static List<Advert> newestFirst(Store s) {
        List<Advert> l = new ArrayList<>(s.adverts.values());
        l.sort((x, y) -> Integer.compare(y.id, x.id));
        return l;
    }

    private static JSONArray page(Store s, List<Advert> l, Req q) {
        int offset = q.i("offset") == null ? 0 : Math.max(0, q.i("offset"));
        int limit = q.i("limit") == null ? Integer.MAX_VALUE : Math.max(0, q.i("limit"));
        JSONArray out = new JSONArray();
        for (int i = offset; i < l.size() && out.length() < limit; i++) {
            Advert a = l.get(i);
            out.put(Json.o("id", a.id, "title", a.title, "address", a.address, "district", s.name("districts", a.districtId),
                    "registerDate", Store.date(a.time), "image", a.images.isEmpty() ? null : a.images.get(0)));
        }
        return out;
    }

    private static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    /** True when category id is root or one of its descendants. */
    private static boolean under(Store s, Integer id, int root) {
        for (int guard = 0; id != null && guard < 20; guard++) {
            if (id == root) return true;
            JSONObject c = s.find("advert_categories", id);
            id = c == null || c.isNull("parent") ? null : c.optInt("parent");
        }
        return false;
    }

    private static String categoryPath(Store s, Integer id) {
        String path = null;
        for (int guard = 0; id != null && guard < 20; guard++) {
            JSONObject c = s.find("advert_categories", id);
            if (c == null) break;
            path = path == null ? c.optString("title") : c.optString("title") + " - " + path;
            id = c.isNull("parent") ? null : c.optInt("parent");
        }
        return path;
    }
}
