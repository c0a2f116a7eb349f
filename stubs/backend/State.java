/*
 * Back-end stand-in (stubs/backend): stands in for the real server's data and business rules —
 * accounts and SMS codes, access tokens, settings, news, FAQ, organizations, tariffs, requests and
 * their life cycle, the loyalty account, and the technician's side. Everything lives in memory,
 * seeded from the data file (stubs/backend/data.json); every answer is computed from that state.
 * Field names follow the app's models (Gson reads their private field names); dates are Unix
 * seconds. Independent of Android classes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class State {

    /** A failed call: becomes {"meta":{"success":false,"error":message[,"invalidAccessToken":true]}}. */
    static final class ApiError extends RuntimeException {
        final boolean invalidToken;

        ApiError(String message) {
            this(message, false);
        }

        ApiError(String message, boolean invalidToken) {
            super(message);
            this.invalidToken = invalidToken;
        }
    }

    /** Receives the WebSocket messages for a user. */
    interface Notifier {
        void send(int userId, JsonObject message);
    }

    // Request.STATUS_* of the app
    static final int NEW = 0, ACCEPTED = 1, NOT_ACCEPTED = 2, CONFIRMED = 3, CANCELLED = 4, ON_THE_WAY = 5,
            IN_PROGRESS = 6, COMPLETED = 7, NOT_COMPLETED = 8, ON_HOLD = 9, COMPLETION_CONFIRMED = 10, PAID = 11,
            RESCHEDULING_ACCEPTED = 99, ACCEPTED_FROM_OPERATOR = 111;
    /** Statuses of a request that is still going on ("current"). */
    private static final List<Integer> OPEN = Arrays.asList(NEW, ACCEPTED, CONFIRMED, ON_THE_WAY, IN_PROGRESS,
            COMPLETED, ON_HOLD, RESCHEDULING_ACCEPTED, ACCEPTED_FROM_OPERATOR);
    /** Statuses in which the client may still cancel (before the technician sets off). */
    private static final List<Integer> CANCELLABLE = Arrays.asList(NEW, ACCEPTED, CONFIRMED, ON_HOLD,
            RESCHEDULING_ACCEPTED, ACCEPTED_FROM_OPERATOR);
    private static final List<Integer> NEEDS_TECHNICIAN = Arrays.asList(ACCEPTED, CONFIRMED, ON_THE_WAY,
            IN_PROGRESS, COMPLETED, NOT_COMPLETED, ON_HOLD, COMPLETION_CONFIRMED, PAID, RESCHEDULING_ACCEPTED,
            ACCEPTED_FROM_OPERATOR);
    static final String HOLD_STATUS_TEXT = "Заказ отложен специалистом";     // RequestInfoActivity compares it
    static final String CLIENT_CANCEL_TEXT = "Заказ отменен клиентом";      // RequestInfoListAdapter compares it
    static final int PAYMENT_CASH = 1, PAYMENT_ONLINE = 2;                   // SelectPaymentMethodActivity

    static String statusText(int status) {
        switch (status) {
            case NEW: return "Поиск специалиста";
            case ACCEPTED: return "Специалист найден";
            case NOT_ACCEPTED: return "Заявка не принята специалистом";
            case CONFIRMED: return "Заказ подтвержден";
            case CANCELLED: return "Заказ отменен";
            case ON_THE_WAY: return "Специалист выехал";
            case IN_PROGRESS: return "Специалист приступил к работе";
            case COMPLETED: return "Работа выполнена, подтвердите стоимость";
            case NOT_COMPLETED: return "Работа не выполнена";
            case ON_HOLD: return HOLD_STATUS_TEXT;
            case COMPLETION_CONFIRMED: return "Выполнение заказа подтверждено";
            case PAID: return "Заказ оплачен";
            case RESCHEDULING_ACCEPTED: return "Перенос заказа подтвержден клиентом";
            case ACCEPTED_FROM_OPERATOR: return "Заявка принята оператором";
            default: return null;
        }
    }

    static final class User {
        int id;
        String phone, firstName = "", lastName = "", email, image;
        Long birthDate;
        double balance;
        int accumulatedAmount;
        Integer tariffId;
        final List<String> promotions = new ArrayList<>();
        final Set<Integer> blockedOrganizations = new LinkedHashSet<>();
        final Set<String> pushTokens = new LinkedHashSet<>();
    }

    static final class Req {
        int id, userId, status, deviceTypeId, deviceBrandId, scheduleId;
        String message, address, deviceModel, statusString, holdOverReason, failureReason, review;
        double latitude, longitude, cost, avgRating;
        long createDate;
        Long scheduleDate, applyingDate;
        Integer technicianId, tariffId, paymentType, usedBonuses;
        boolean isBonusesUsed, alreadyApplied, rated;
    }

    static final ThreadLocal<String> BASE = new ThreadLocal<>();
    private static final Gson GSON = new Gson();

    private final Path dataFile;
    private final String defaultBase;
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-timers");
        t.setDaemon(true);
        return t;
    });
    private Notifier notifier;

    private JsonObject data;
    private Map<Integer, JsonObject> deviceTypes, deviceBrands, scheduleTypes, schedules, organizations,
            technicians, tariffs, ratingTypes;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, Req> requests = new LinkedHashMap<>();
    private int nextUserId, nextRequestId, generation;

    State(Path dataFile, String defaultBase) throws IOException {
        this.dataFile = dataFile;
        this.defaultBase = defaultBase;
        reset();
    }

    void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    Path dataFile() {
        return dataFile;
    }

    // ------------------------------------------------------------------ loading

    /** Forgets all state and reads the data file again. */
    synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        generation++;
        deviceTypes = index("deviceTypes", "typeId");
        deviceBrands = index("deviceBrands", "brandId");
        scheduleTypes = index("scheduleTypes", "scheduleTypeId");
        schedules = index("schedules", "scheduleId");
        organizations = index("organizations", "organizationId");
        technicians = index("technicians", "technicianId");
        tariffs = index("tariffs", "tariffId");
        ratingTypes = index("ratingDefaults", "ratingTypeId");
        users.clear();
        tokens.clear();
        pendingCodes.clear();
        lastCodes.clear();
        requests.clear();
        nextUserId = 1;
        nextRequestId = 1001;
        for (JsonElement e : array("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(normalizePhone(str(o, "phone")));
            u.firstName = str(o, "firstName") == null ? "" : str(o, "firstName");
            u.lastName = str(o, "lastName") == null ? "" : str(o, "lastName");
            u.email = str(o, "email");
            u.birthDate = o.has("birthDate") ? o.get("birthDate").getAsLong() : null;
            u.balance = o.has("balance") ? o.get("balance").getAsDouble() : 0;
            u.accumulatedAmount = o.has("accumulatedAmount") ? o.get("accumulatedAmount").getAsInt() : 0;
            if (o.has("tariffId")) u.tariffId = o.get("tariffId").getAsInt();
            if (o.has("activatedPromotions"))
                for (JsonElement p : o.getAsJsonArray("activatedPromotions")) u.promotions.add(p.getAsString());
            if (o.has("blockedOrganizationIds"))
                for (JsonElement p : o.getAsJsonArray("blockedOrganizationIds")) u.blockedOrganizations.add(p.getAsInt());
        }
    }

    private JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private Map<Integer, JsonObject> index(String name, String idKey) {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array(name)) map.put(e.getAsJsonObject().get(idKey).getAsInt(), e.getAsJsonObject());
        return map;
    }

    // ------------------------------------------------------------------ the /api/ dispatcher

    /** Runs one API call (path after /api/) and returns the envelope's data. */
    synchronized JsonElement call(String action, Map<String, String> p, Map<String, Forms.Part> files,
                                  FileStore fileStore) throws IOException {
        if (action.equals("client/auth/send-sms")) return sendSms(p);
        if (action.equals("client/auth/sign-in")) return signIn(p);
        User u = authorize(p.get("accessToken"));
        switch (action) {
            case "common/settings/get": return settings();
            case "client/profile/get-profile": return renderUser(u);
            case "client/profile/update": return updateProfile(u, p, files.get("image"), fileStore);
            case "client/profile/change-phone": return changePhone(u, p);
            case "client/help/faq": return data.has("faq") ? data.getAsJsonArray("faq").deepCopy() : new JsonArray();
            case "common/news/list": return news(p);
            case "client/request/list": return history(u);
            case "client/organization/list": return organizationList(u);
            case "client/organization/toggle-block": return toggleBlock(u, p);
            case "client/tariff/list": return tariffList(u);
            case "client/tariff/set": return setTariff(u, p);
            case "common/rating/defaults": return ratingDefaults();
            case "client/push/send-token": return sendPushToken(u, p);
            case "common/push/remove-all": return removePushTokens(u);
            case "client/account/promo-add-balance": return promoAddBalance(u, p);
            case "client/request/create": return createRequest(u, p);
            case "client/request/info": return renderRequest(own(u, p));
            case "client/request/current": return currentRequest(u);
            case "client/request/cancel": return cancelRequest(own(u, p));
            case "client/request/apply": return applyRequest(u, own(u, p), p);
            case "client/request/confirm": return confirmRequest(own(u, p));
            case "client/request/set-rating": return setRating(own(u, p), p);
            case "client/request/confirm-transfer": return confirmTransfer(own(u, p), p);
            case "client/request/can-create-request": return o("canCreate", canCreate(dbl(p, "latitude"), dbl(p, "longitude")));
            case "client/request/set-payment-type": return setPaymentType(u, own(u, p), p);
            case "client/request/technician-location": return technicianLocation(own(u, p));
            default: throw new UnknownAction(action);
        }
    }

    static final class UnknownAction extends RuntimeException {
        UnknownAction(String action) {
            super("Неизвестный метод API: " + action);
        }
    }

    /** Where uploaded images are kept; returns the path they are served under (e.g. /files/x.jpg). */
    interface FileStore {
        String save(String suggestedName, byte[] data) throws IOException;
    }

    synchronized Integer userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private User authorize(String token) {
        Integer id = userIdForToken(token);
        if (token == null || token.isEmpty()) throw new ApiError("Требуется авторизация", true);
        if (id == null || !users.containsKey(id)) throw new ApiError("Недействительный токен доступа", true);
        return users.get(id);
    }

    // ------------------------------------------------------------------ auth & profile

    private JsonElement sendSms(Map<String, String> p) {
        String phone = normalizePhone(req(p, "phone"));
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        // No SMS is sent here: the code is only printed to standard output (and kept for
        // lastCode), whereas a real send-sms call delivers it to the phone, so tests must read it
        // from the log or from lastCode.
        System.out.println("[backend] SMS to " + phone + ": code " + code);
        return o("phone", phone, "codeLength", 4);
    }

    private void checkCode(String phone, String code) {
        String expected = pendingCodes.get(phone);
        if (expected == null) throw new ApiError("Сначала запросите код по СМС");
        if (!expected.equals(code == null ? "" : code.trim())) throw new ApiError("Неверный код из СМС");
        pendingCodes.remove(phone);
    }

    private JsonElement signIn(Map<String, String> p) {
        String phone = normalizePhone(req(p, "phone"));
        checkCode(phone, req(p, "code"));
        User u = userByPhone(phone);
        if (u == null) {
            u = newUser(phone);
            System.out.println("[backend] registered " + phone);
        }
        return o("accessToken", newToken(u), "isRegistered", !u.firstName.isEmpty(), "user", renderUser(u));
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(normalizePhone(phone));
    }

    /** Test hook: signs a phone in without an SMS (registering it if new) and returns a fresh token. */
    synchronized String issueToken(String phone) {
        String normalized = normalizePhone(phone);
        User u = userByPhone(normalized);
        return newToken(u != null ? u : newUser(normalized));
    }

    private String newToken(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u.id);
        return token;
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        for (Map.Entry<Integer, JsonObject> t : tariffs.entrySet())
            if (t.getValue().has("default") && t.getValue().get("default").getAsBoolean()) u.tariffId = t.getKey();
        if (u.tariffId == null && !tariffs.isEmpty()) u.tariffId = tariffs.keySet().iterator().next();
        users.put(u.id, u);
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    static String normalizePhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.length() < 10 || digits.length() > 15) throw new ApiError("Некорректный номер телефона");
        return "+" + digits;
    }

    private JsonElement updateProfile(User u, Map<String, String> p, Forms.Part image, FileStore fileStore)
            throws IOException {
        String firstName = trim(p.get("firstName"));
        String lastName = trim(p.get("lastName"));
        if (firstName.isEmpty()) throw new ApiError("Укажите имя");
        String email = trim(p.get("email"));
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new ApiError("Некорректный адрес электронной почты");
        Long birthDate = null;
        if (p.containsKey("birthDate")) {
            birthDate = (long) num(p, "birthDate");
            if (birthDate * 1000 > System.currentTimeMillis()) throw new ApiError("Дата рождения не может быть в будущем");
        }
        if (image != null && image.data.length == 0) throw new ApiError("Пустой файл изображения");
        u.firstName = firstName;
        u.lastName = lastName;
        if (!email.isEmpty()) u.email = email;
        if (birthDate != null) u.birthDate = birthDate;
        if (image != null) u.image = fileStore.save("user" + u.id + "_" + image.filename, image.data);
        return new JsonArray();
    }

    private JsonElement changePhone(User u, Map<String, String> p) {
        String phone = normalizePhone(req(p, "phone"));
        if (phone.equals(u.phone)) throw new ApiError("Это ваш текущий номер");
        User other = userByPhone(phone);
        if (other != null) throw new ApiError("Этот номер уже привязан к другому аккаунту");
        checkCode(phone, req(p, "code"));
        u.phone = phone;
        return new JsonArray();
    }

    private JsonObject renderUser(User u) {
        JsonObject account = o("balance", u.balance, "level", levelFor(u.accumulatedAmount),
                "accumulatedAmount", u.accumulatedAmount, "activatedPromotions", u.promotions);
        return o("firstName", u.firstName, "lastName", u.lastName, "phone", u.phone, "email", u.email,
                "image", u.image == null ? null : base() + u.image, "birthDate", u.birthDate,
                "accountClient", account);
    }

    private JsonObject levelFor(int accumulated) {
        JsonObject best = null;
        for (JsonElement e : array("accountClientLevels")) {
            JsonObject level = e.getAsJsonObject();
            if (level.get("accumulatedAmount").getAsInt() <= accumulated
                    && (best == null || level.get("accumulatedAmount").getAsInt() > best.get("accumulatedAmount").getAsInt()))
                best = level;
        }
        return best == null ? null : best.deepCopy();
    }

    private JsonElement promoAddBalance(User u, Map<String, String> p) {
        String promo = req(p, "type");
        JsonObject promotions = data.has("promotions") ? data.getAsJsonObject("promotions") : new JsonObject();
        if (!promotions.has(promo)) throw new ApiError("Неизвестная акция: " + promo);
        for (String done : u.promotions)
            if (done.equalsIgnoreCase(promo)) throw new ApiError("Бонус по этой акции уже начислен");
        u.balance += promotions.get(promo).getAsDouble();
        u.promotions.add(promo);
        return new JsonArray();
    }

    private JsonElement sendPushToken(User u, Map<String, String> p) {
        // Push tokens are only kept in memory and returned as a list. Nothing here sends a push
        // message to them; updates reach the app only through the Notifier (the WebSocket).
        u.pushTokens.add(req(p, "pushToken"));
        return list(u.pushTokens);
    }

    private JsonElement removePushTokens(User u) {
        int removed = u.pushTokens.size();
        u.pushTokens.clear();
        return o("removed", removed);
    }

    // ------------------------------------------------------------------ catalogs

    private JsonObject settings() {
        JsonArray types = new JsonArray();
        for (JsonObject t : scheduleTypes.values()) types.add(t.deepCopy());
        JsonArray scheduleList = new JsonArray();
        for (JsonObject s : schedules.values()) scheduleList.add(s.deepCopy());
        JsonArray typeList = new JsonArray();
        for (JsonObject t : deviceTypes.values()) typeList.add(deviceType(t.get("typeId").getAsInt()));
        JsonArray brandList = new JsonArray();
        for (JsonObject b : deviceBrands.values()) brandList.add(deviceBrand(b.get("brandId").getAsInt()));
        return o("schedulesSettings", o("schedules", scheduleList, "schedulesTypes", types),
                "timeSettings", data.getAsJsonObject("timeSettings").deepCopy(),
                "deviceSettings", o("deviceBrands", brandList, "deviceTypes", typeList),
                "failureReasons", array("failureReasons").deepCopy(),
                "accountClientLevels", array("accountClientLevels").deepCopy(),
                "technicianSettings", data.getAsJsonObject("technicianSettings").deepCopy(),
                "termsOfServiceText", str(data, "termsOfServiceText"),
                "clientSupportEmail", str(data, "clientSupportEmail"),
                "technicanSupportEmail", str(data, "technicianSupportEmail"));
    }

    private JsonObject deviceType(int id) {
        JsonObject t = deviceTypes.get(id);
        return o("typeId", id, "name", str(t, "name"), "image", nonEmpty(str(t, "image")));
    }

    private JsonObject deviceBrand(int id) {
        JsonObject b = deviceBrands.get(id);
        return o("brandId", id, "name", str(b, "name"), "image", nonEmpty(str(b, "image")));
    }

    private JsonElement news(Map<String, String> p) {
        int type = p.containsKey("type") ? (int) num(p, "type") : 1;
        int offset = p.containsKey("offset") ? (int) num(p, "offset") : 0;
        if (offset < 0) throw new ApiError("Некорректное смещение");
        int pageSize = data.has("newsPageSize") ? data.get("newsPageSize").getAsInt() : 10;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array("news"))
            if (e.getAsJsonObject().get("type").getAsInt() == type) items.add(e.getAsJsonObject());
        items.sort(Comparator.comparingLong((JsonObject n) -> n.get("time").getAsLong()).reversed());
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + pageSize); i++) {
            JsonObject n = items.get(i);
            page.add(o("time", n.get("time").getAsLong(), "title", str(n, "title"), "description", str(n, "description")));
        }
        return page;
    }

    private JsonObject renderOrganization(int id, User viewer) {
        JsonObject org = organizations.get(id);
        JsonArray types = new JsonArray();
        for (JsonElement t : org.getAsJsonArray("deviceTypeIds")) types.add(deviceType(t.getAsInt()));
        JsonArray brands = new JsonArray();
        for (JsonElement b : org.getAsJsonArray("deviceBrandIds")) brands.add(deviceBrand(b.getAsInt()));
        double rating = Math.round(org.get("rating").getAsDouble() * 10) / 10.0;
        return o("organizationId", id, "isBlocked", viewer != null && viewer.blockedOrganizations.contains(id),
                "name", str(org, "name"), "rating", rating, "deviceBrands", brands, "deviceTypes", types);
    }

    private JsonElement organizationList(User u) {
        JsonArray list = new JsonArray();
        for (Integer id : organizations.keySet()) list.add(renderOrganization(id, u));
        return list;
    }

    private JsonElement toggleBlock(User u, Map<String, String> p) {
        int id = (int) num(p, "organizationId");
        if (!organizations.containsKey(id)) throw new ApiError("Организация не найдена");
        if (!u.blockedOrganizations.remove(id)) u.blockedOrganizations.add(id);
        return new JsonArray();
    }

    private JsonObject renderTariff(int id, User viewer) {
        JsonObject t = tariffs.get(id);
        return o("tariffId", id, "isSelected", viewer != null && Integer.valueOf(id).equals(viewer.tariffId),
                "name", str(t, "name"), "requestCost", t.get("requestCost").getAsInt(),
                "diagnosisCost", t.get("diagnosisCost").getAsInt(), "costPerHour", t.get("costPerHour").getAsInt(),
                "advantages", t.has("advantages") ? t.getAsJsonArray("advantages").deepCopy() : new JsonArray());
    }

    private JsonElement tariffList(User u) {
        JsonArray list = new JsonArray();
        for (Integer id : tariffs.keySet()) list.add(renderTariff(id, u));
        return list;
    }

    private JsonElement setTariff(User u, Map<String, String> p) {
        int id = (int) num(p, "tariffId");
        if (!tariffs.containsKey(id)) throw new ApiError("Тариф не найден");
        u.tariffId = id;
        return renderTariff(id, u);
    }

    private JsonElement ratingDefaults() {
        JsonArray list = new JsonArray();
        for (JsonObject r : ratingTypes.values())
            list.add(o("ratingTypeId", r.get("ratingTypeId").getAsInt(), "title", str(r, "title"),
                    "maxValue", r.get("maxValue").getAsInt()));
        return list;
    }

    // ------------------------------------------------------------------ places, price lists

    synchronized JsonObject placesAutocomplete(String input) {
        String needle = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        for (JsonElement e : array("addresses")) {
            JsonObject a = e.getAsJsonObject();
            // Unlike a real place-autocomplete service, which searches its own place database,
            // this matches only the data file's "addresses" by a case-insensitive substring. An
            // empty or blank input therefore matches every address and gives "OK".
            if (str(a, "address").toLowerCase(Locale.ROOT).contains(needle))
                predictions.add(o("place_id", str(a, "placeId"), "description", str(a, "address")));
        }
        return o("predictions", predictions, "status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
    }

    /** null when the id is unknown. */
    synchronized JsonObject placeDetails(String placeId) {
        for (JsonElement e : array("addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "placeId").equals(placeId)) {
                JsonObject location = o("lat", a.get("latitude").getAsDouble(), "lng", a.get("longitude").getAsDouble());
                return o("result", o("place_id", placeId, "formatted_address", str(a, "address"),
                        "geometry", o("location", location)), "status", "OK");
            }
        }
        return null;
    }

    /** Name and price list items of an organization, or null. */
    synchronized JsonObject organizationPriceList(int id) {
        JsonObject org = organizations.get(id);
        return org == null ? null : org.deepCopy();
    }

    // ------------------------------------------------------------------ requests, client side

    private static String statusMessage(Req r) {
        return "Действие недоступно: заявка №" + r.id + " в статусе «" + r.statusString + "»";
    }

    private Req own(User u, Map<String, String> p) {
        Req r = requests.get((int) num(p, "requestId"));
        if (r == null || r.userId != u.id) throw new ApiError("Заявка не найдена");
        return r;
    }

    boolean canCreate(double latitude, double longitude) {
        JsonObject area = data.getAsJsonObject("servedArea");
        return distanceKm(latitude, longitude, area.get("latitude").getAsDouble(), area.get("longitude").getAsDouble())
                <= area.get("radiusKm").getAsDouble();
    }

    private JsonElement createRequest(User u, Map<String, String> p) {
        double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
        String address = req(p, "address");
        int typeId = (int) num(p, "deviceTypeId"), brandId = (int) num(p, "deviceBrandId");
        int scheduleId = (int) num(p, "scheduleId");
        if (!canCreate(lat, lng)) throw new ApiError("На данный момент нет исполнителей в данном районе");
        if (!deviceTypes.containsKey(typeId)) throw new ApiError("Неизвестный тип техники");
        if (!deviceBrands.containsKey(brandId)) throw new ApiError("Неизвестная марка техники");
        JsonObject schedule = schedules.get(scheduleId);
        if (schedule == null) throw new ApiError("Неизвестный вариант времени");
        JsonObject type = scheduleTypes.get(schedule.get("typeId").getAsInt());
        boolean customTime = type != null && type.get("customTime").getAsInt() == 1;
        long now = System.currentTimeMillis() / 1000;
        Long scheduleDate = p.containsKey("scheduleDate") ? (long) num(p, "scheduleDate") : null;
        if (customTime) {
            if (scheduleDate == null) throw new ApiError("Укажите точное время");
            int minAhead = data.getAsJsonObject("timeSettings").get("minTimeBeforeFutureRequest").getAsInt();
            if (scheduleDate < now + minAhead)
                throw new ApiError("Время заявки должно быть не раньше чем через " + (minAhead / 60) + " мин.");
        }
        Req r = new Req();
        r.id = nextRequestId++;
        r.userId = u.id;
        r.message = p.containsKey("message") ? p.get("message") : "";
        r.latitude = lat;
        r.longitude = lng;
        r.address = address;
        r.deviceTypeId = typeId;
        r.deviceBrandId = brandId;
        r.deviceModel = trim(p.get("deviceModel")).isEmpty() ? null : trim(p.get("deviceModel"));
        r.scheduleId = scheduleId;
        r.scheduleDate = customTime ? scheduleDate : null;
        r.createDate = now;
        r.tariffId = u.tariffId;
        r.status = NEW;
        r.statusString = statusText(NEW);
        requests.put(r.id, r);
        System.out.println("[backend] request " + r.id + " created by " + u.phone + " at " + address);
        scheduleSearchTimeout(r.id);
        return renderRequest(r);
    }

    /** A request nobody took within technicianSearchTime is closed as "not found" (status 4). */
    private void scheduleSearchTimeout(final int requestId) {
        int seconds = data.getAsJsonObject("timeSettings").get("technicianSearchTime").getAsInt();
        if (seconds <= 0) return;
        final int gen = generation;
        timers.schedule(() -> {
            synchronized (State.this) {
                Req r = requests.get(requestId);
                if (gen != generation || r == null || r.status != NEW) return;
                r.failureReason = "За отведённое время не нашлось свободного специалиста";
                changeStatus(r, CANCELLED, "Специалист не найден");
            }
        }, seconds, TimeUnit.SECONDS);
    }

    private JsonElement history(User u) {
        List<Req> own = new ArrayList<>();
        for (Req r : requests.values()) if (r.userId == u.id) own.add(r);
        Collections.reverse(own);
        JsonArray list = new JsonArray();
        for (Req r : own) list.add(renderRequest(r));
        return list;
    }

    private JsonElement currentRequest(User u) {
        Req latest = null;
        for (Req r : requests.values()) if (r.userId == u.id && OPEN.contains(r.status)) latest = r;
        return latest == null ? new JsonArray() : renderRequest(latest);
    }

    private JsonElement cancelRequest(Req r) {
        if (!CANCELLABLE.contains(r.status)) throw new ApiError(statusMessage(r));
        changeStatus(r, CANCELLED, CLIENT_CANCEL_TEXT);
        return renderRequest(r);
    }

    /** 1 (client confirms the technician) -> 3; 9 (held) -> 99; 7 (work done) -> 10. */
    private JsonElement confirmRequest(Req r) {
        if (r.status == ACCEPTED || r.status == ACCEPTED_FROM_OPERATOR) changeStatus(r, CONFIRMED, null);
        else if (r.status == ON_HOLD) changeStatus(r, RESCHEDULING_ACCEPTED, null);
        else if (r.status == COMPLETED) changeStatus(r, COMPLETION_CONFIRMED, null);
        else throw new ApiError(statusMessage(r));
        return renderRequest(r);
    }

    private JsonElement confirmTransfer(Req r, Map<String, String> p) {
        if (r.status != ON_HOLD) throw new ApiError(statusMessage(r));
        if (num(p, "isConfirmed") != 0) {
            changeStatus(r, RESCHEDULING_ACCEPTED, null);
        } else {
            r.failureReason = "Клиент не согласился на перенос заказа";
            changeStatus(r, CANCELLED, CLIENT_CANCEL_TEXT);
        }
        return renderRequest(r);
    }

    private JsonElement setPaymentType(User u, Req r, Map<String, String> p) {
        if (r.status != COMPLETED) throw new ApiError(statusMessage(r));
        int type = (int) num(p, "paymentType");
        if (type != PAYMENT_CASH && type != PAYMENT_ONLINE) throw new ApiError("Неизвестный способ оплаты");
        // The bank stand-in (/psbank-payment/request) never takes money, so no online payment is confirmed.
        if (type == PAYMENT_ONLINE) throw new ApiError("Онлайн-оплата заказа №" + r.id + " не подтверждена банком");
        boolean bonuses = p.containsKey("isBonusesUsed") && num(p, "isBonusesUsed") != 0;
        if (bonuses && u.balance < 1) throw new ApiError("На бонусном счёте нет баллов");
        r.paymentType = type;
        r.isBonusesUsed = bonuses;
        return new JsonArray();
    }

    /** The client accepts the (possibly corrected) cost: 7 -> 11 when a payment type is set, else 10. */
    private JsonElement applyRequest(User u, Req r, Map<String, String> p) {
        if (r.status != COMPLETED) throw new ApiError(statusMessage(r));
        if (p.containsKey("cost")) {
            double cost = dbl(p, "cost");
            if (cost <= 0) throw new ApiError("Укажите стоимость работ");
            r.cost = cost;
        }
        r.alreadyApplied = true;
        if (r.paymentType == null) {
            changeStatus(r, COMPLETION_CONFIRMED, null);
            return renderRequest(r);
        }
        double toPay = r.cost;
        if (r.isBonusesUsed) {
            int used = (int) Math.min(Math.floor(u.balance), Math.floor(r.cost));
            r.usedBonuses = used;
            u.balance -= used;
            toPay -= used;
        }
        JsonObject level = levelFor(u.accumulatedAmount);
        int cashbackPercent = level == null ? 0 : level.get("cashback").getAsInt();
        u.balance += Math.floor(toPay * cashbackPercent / 100.0);
        u.accumulatedAmount += (int) Math.round(toPay);
        changeStatus(r, PAID, r.paymentType == PAYMENT_CASH ? "Заказ оплачен наличными" : null);
        return renderRequest(r);
    }

    private JsonElement setRating(Req r, Map<String, String> p) {
        if (r.status != COMPLETION_CONFIRMED && r.status != PAID) throw new ApiError(statusMessage(r));
        if (r.rated) throw new ApiError("Заявка уже оценена");
        JsonObject ratings;
        try {
            ratings = new JsonParser().parse(req(p, "rating")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("Некорректная оценка");
        }
        if (ratings.size() == 0) throw new ApiError("Поставьте оценку");
        double sum = 0;
        for (Map.Entry<String, JsonElement> e : ratings.entrySet()) {
            JsonObject type;
            int value;
            try {
                type = ratingTypes.get(Integer.parseInt(e.getKey()));
                value = Integer.parseInt(e.getValue().getAsString());
            } catch (RuntimeException ex) {
                throw new ApiError("Некорректная оценка");
            }
            if (type == null) throw new ApiError("Неизвестный критерий оценки: " + e.getKey());
            if (value < 1 || value > type.get("maxValue").getAsInt()) throw new ApiError("Оценка вне допустимого диапазона");
            sum += value;
        }
        double average = Math.round(sum / ratings.size() * 10) / 10.0;
        String review = trim(p.get("review"));
        if (average < 4 && review.isEmpty()) throw new ApiError("Для среднего рейтинга меньше 4 сообщение обязательно!");
        r.avgRating = average;
        r.review = review.isEmpty() ? null : review;
        r.rated = true;
        if (r.technicianId != null) {
            JsonObject org = organizations.get(technicians.get(r.technicianId).get("organizationId").getAsInt());
            int count = org.has("ratingsCount") ? org.get("ratingsCount").getAsInt() : 0;
            org.addProperty("rating", (org.get("rating").getAsDouble() * count + average) / (count + 1));
            org.addProperty("ratingsCount", count + 1);
        }
        return renderRequest(r);
    }

    private JsonElement technicianLocation(Req r) {
        if (r.technicianId == null) throw new ApiError("Специалист ещё не назначен");
        JsonObject t = technicians.get(r.technicianId);
        return o("latitude", t.get("latitude").getAsDouble(), "longitude", t.get("longitude").getAsDouble());
    }

    // ------------------------------------------------------------------ the technician's side

    private Req anyRequest(int requestId) {
        Req r = requests.get(requestId);
        if (r == null) throw new ApiError("Заявка №" + requestId + " не найдена");
        return r;
    }

    /** Assigns the given technician, or (technicianId null) the nearest one able to serve it: 0 -> 1. */
    synchronized JsonObject assign(int requestId, Integer technicianId) {
        Req r = anyRequest(requestId);
        if (r.status != NEW) throw new ApiError(statusMessage(r));
        r.technicianId = pickTechnician(r, technicianId);
        r.applyingDate = System.currentTimeMillis() / 1000;
        changeStatus(r, ACCEPTED, null);
        return renderRequest(r);
    }

    private int pickTechnician(Req r, Integer technicianId) {
        User owner = users.get(r.userId);
        if (technicianId != null) {
            JsonObject t = technicians.get(technicianId);
            if (t == null) throw new ApiError("Специалист №" + technicianId + " не найден");
            if (owner.blockedOrganizations.contains(t.get("organizationId").getAsInt()))
                throw new ApiError("Клиент заблокировал организацию этого специалиста");
            return technicianId;
        }
        Integer best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject t : technicians.values()) {
            int orgId = t.get("organizationId").getAsInt();
            JsonObject org = organizations.get(orgId);
            if (owner.blockedOrganizations.contains(orgId) || !contains(org.getAsJsonArray("deviceTypeIds"), r.deviceTypeId)
                    || !contains(org.getAsJsonArray("deviceBrandIds"), r.deviceBrandId)) continue;
            double d = distanceKm(r.latitude, r.longitude, t.get("latitude").getAsDouble(), t.get("longitude").getAsDouble());
            if (d < bestDistance) {
                bestDistance = d;
                best = t.get("technicianId").getAsInt();
            }
        }
        if (best == null) throw new ApiError("Нет специалиста для этой техники (с учётом заблокированных организаций)");
        return best;
    }

    /**
     * Sets a status as the technician's app would. cost: for 7 (defaults to the technician's call and
     * diagnosis cost); reason: hold-over reason for 9, failure reason for 2, 4 and 8.
     */
    synchronized JsonObject technicianStatus(int requestId, int status, Double cost, String reason) {
        Req r = anyRequest(requestId);
        if (statusText(status) == null || status == NEW) throw new ApiError("Недопустимый статус: " + status);
        if (NEEDS_TECHNICIAN.contains(status) && r.technicianId == null) {
            r.technicianId = pickTechnician(r, null);
            r.applyingDate = System.currentTimeMillis() / 1000;
        }
        String text = null;
        if (status == COMPLETED) {
            JsonObject t = technicians.get(r.technicianId);
            r.cost = cost != null && cost > 0 ? cost
                    : t.get("requestCost").getAsDouble() + t.get("diagnosisCost").getAsDouble();
            r.paymentType = null;
            r.isBonusesUsed = false;
        } else if (status == ON_HOLD) {
            r.holdOverReason = reason != null && !reason.isEmpty() ? reason : "Требуется заказать запчасти";
        } else if (status == CANCELLED || status == NOT_ACCEPTED || status == NOT_COMPLETED) {
            r.failureReason = reason != null && !reason.isEmpty() ? reason
                    : str(array("failureReasons").get(0).getAsJsonObject(), "text");
            if (status == CANCELLED) text = "Заказ отменен специалистом";
        }
        changeStatus(r, status, text);
        return renderRequest(r);
    }

    /** Moves the request's technician; every open request of that technician gets a position update. */
    synchronized JsonObject moveTechnician(int requestId, double latitude, double longitude) {
        Req r = anyRequest(requestId);
        if (r.technicianId == null) throw new ApiError("Специалист ещё не назначен");
        JsonObject t = technicians.get(r.technicianId);
        t.addProperty("latitude", latitude);
        t.addProperty("longitude", longitude);
        for (Req other : requests.values()) {
            if (r.technicianId.equals(other.technicianId) && OPEN.contains(other.status))
                notify(other.userId, o("type", "technicianGpsPositionUpdated", "requestId", other.id,
                        "latitude", latitude, "longitude", longitude));
        }
        return renderRequest(r);
    }

    synchronized JsonObject requestJson(int requestId) {
        return renderRequest(anyRequest(requestId));
    }

    synchronized int lastRequestId() {
        return nextRequestId - 1;
    }

    private void changeStatus(Req r, int status, String text) {
        r.status = status;
        r.statusString = text != null ? text : statusText(status);
        System.out.println("[backend] request " + r.id + " -> " + status + " (" + r.statusString + ")");
        notify(r.userId, o("type", "requestUpdated", "requestId", r.id, "status", status));
    }

    private void notify(int userId, JsonObject message) {
        if (notifier != null) notifier.send(userId, message);
    }

    // ------------------------------------------------------------------ rendering a request

    private JsonObject renderRequest(Req r) {
        User owner = users.get(r.userId);
        JsonObject schedule = schedules.get(r.scheduleId);
        JsonObject o = o("requestId", r.id, "clientName", (owner.firstName + " " + owner.lastName).trim(),
                "clientPhone", owner.phone, "message", r.message, "status", r.status, "statusString", r.statusString,
                "isAlreadyApplied", r.alreadyApplied, "cost", r.cost, "avgRating", r.avgRating, "review", r.review,
                "createDate", r.createDate, "scheduleDate", r.scheduleDate, "applyingDate", r.applyingDate,
                "holdOverReason", r.holdOverReason, "failureReason", r.failureReason, "deviceModel", r.deviceModel,
                "schedule", schedule == null ? null : schedule.deepCopy(),
                "deviceBrand", deviceBrand(r.deviceBrandId), "deviceType", deviceType(r.deviceTypeId),
                "addressInfo", o("addressString", r.address, "latitude", r.latitude, "longitude", r.longitude),
                "tariff", r.tariffId == null ? null : renderTariff(r.tariffId, owner),
                "isBonusesUsed", r.isBonusesUsed, "usedBonuses", r.usedBonuses);
        if (r.technicianId != null) {
            JsonObject t = technicians.get(r.technicianId);
            int orgId = t.get("organizationId").getAsInt();
            o.add("technician", o("technicianId", r.technicianId, "name", str(t, "name"), "phone", str(t, "phone"),
                    "requestCost", t.get("requestCost").getAsDouble(), "diagnosisCost", t.get("diagnosisCost").getAsDouble(),
                    "organization", renderOrganization(orgId, owner), "image", nonEmpty(str(t, "image")),
                    "description", str(t, "description")));
            o.addProperty("organizationPriceListUrl", base() + "/price-list/" + orgId);
            if (OPEN.contains(r.status))
                o.add("technicianLocation", o("latitude", t.get("latitude").getAsDouble(),
                        "longitude", t.get("longitude").getAsDouble()));
        }
        return o;
    }

    // ------------------------------------------------------------------ helpers

    String base() {
        String b = BASE.get();
        return b != null ? b : defaultBase;
    }

    static JsonObject o(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            JsonElement v = element(keysAndValues[i + 1]);
            if (v != null) o.add((String) keysAndValues[i], v);
        }
        return o;
    }

    private static JsonElement element(Object v) {
        if (v == null) return null;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return list((Collection<?>) v);
        return GSON.toJsonTree(v);
    }

    private static JsonArray list(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(element(item));
        return a;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String nonEmpty(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) if (e.getAsInt() == id) return true;
        return false;
    }

    private static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError("Не передан параметр " + name);
        return v.trim();
    }

    private static double dbl(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(req(p, name));
        } catch (NumberFormatException e) {
            throw new ApiError("Некорректный параметр " + name);
        }
    }

    private static double num(Map<String, String> p, String name) {
        double v = dbl(p, name);
        if (Double.isNaN(v) || Double.isInfinite(v)) throw new ApiError("Некорректный параметр " + name);
        return v;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
