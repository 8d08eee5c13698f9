package backendstub;

import org.json.JSONObject;

/** Thrown by a handler to answer {"status":"error", ...} (always with HTTP 200). */
class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final JSONObject body;

    private Fail(JSONObject body) {
        super(body.optString("message"));
        this.body = body;
    }

    static Fail msg(String message) {
        return new Fail(Json.o("status", "error", "message", message));
    }

    /** Wrong mobile/password: the app clears its login and opens the login screen. */
    static Fail logout() {
        return new Fail(Json.o("status", "error", "logout", true,
                "message", "اطلاعات ورود شما معتبر نیست، لطفا دوباره وارد شوید."));
    }

    /** Credit does not cover a charge: the app opens its credit dialog. */
    static Fail credit(int credit, String message) {
        return new Fail(Json.o("status", "error", "credit", credit, "message", message));
    }
}
