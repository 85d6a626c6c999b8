/*
 * A stand-in for the app's server, which can't be had here: the data and
 * the calls. It keeps everything in memory, loaded at each start from stubs/data.json, and computes
 * every answer from that data and the requests it has seen. A date in the data file may start with
 * "M-n-" (n months before this month), so the wallet always has recent months.
 */
package com.caltevan.shuttle.stub;

import com.caltevan.shuttle.util.sign.MD5;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Shuttle {

    /** A refusal: the reply carries this code and message and no body. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> CURRENT = Arrays.asList("assigned", "accepting", "dest", "taked", "reseting");
    private static final List<String> FINISHED = Arrays.asList("completed", "reset", "backed");
    /** The trip steps: from state, the state asked for, the state reached. */
    private static final String[] STEPS = {"assigned", "accepting", "accepting", "accepting", "dest", "dest",
            "dest", "accepted", "taked", "taked", "finish", "completed"};

    private final String base;
    private final JsonObject data;
    private final List<JsonObject> drivers, orders, messages;
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeSent = new HashMap<>();
    private final Set<String> committed = new HashSet<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private final Map<String, Set<String>> offered = new HashMap<>();
    private final Map<String, Long> booked = new HashMap<>();
    private final Map<String, String[]> pages = new HashMap<>();
    private final Random random = new Random();
    private int nextId;

    Shuttle(String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"M-(\\d+)-").matcher(text);
        StringBuffer dated = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(dated, "\"" + YearMonth.now().minusMonths(Integer.parseInt(m.group(1))) + "-");
        }
        data = JsonParser.parseString(m.appendTail(dated).toString()).getAsJsonObject();
        drivers = list(data.getAsJsonArray("drivers"));
        messages = list(data.getAsJsonArray("messages"));
        orders = new ArrayList<>();
        for (JsonObject o : list(data.getAsJsonArray("orders"))) {
            JsonObject order = data.getAsJsonObject("orderDefaults").deepCopy();
            o.entrySet().forEach(e -> order.add(e.getKey(), e.getValue()));
            order.addProperty("productNum", "P" + s(order, "orderId"));
            orders.add(order);
            nextId = Math.max(nextId, Integer.parseInt(s(order, "orderId")) + 1);
        }
        for (JsonObject a : list(data.getAsJsonArray("articles"))) {
            pages.put(s(a, "code"), new String[]{s(a, "title"), s(a, "text")});
        }
        JsonObject rule = data.getAsJsonObject("splitRule");
        pages.put("split", new String[]{s(rule, "title"), s(rule, "text")});
        for (JsonObject message : messages) {
            if (message.has("detail")) {
                addPage(message, message.remove("detail").getAsString());
            }
        }
    }

    /** Answers one call of the app, or of the outside world (admin/...), as head and body. */
    synchronized JsonObject call(String path, Map<String, String> f, int files) {
        JsonElement body = null;
        int code = 1;
        String message = "成功";
        try {
            if (path.startsWith("admin/")) {
                body = admin(path, f);
            } else {
                String sign = f.remove("sign");
                if (f.isEmpty() ? sign != null : !MD5.sign(f).equals(sign)) throw new Fail(0, "签名错误");
                JsonObject me = tokens.get(f.get("userToken"));
                if (me == null && !path.matches("(user|article|version)/.*")) throw new Fail(3, "登录已失效，请重新登录");
                body = api(path, f, files, me);
            }
        } catch (Fail e) {
            code = e.code;
            message = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 0;
            message = "服务器错误";
        }
        JsonObject head = new JsonObject();
        head.addProperty("statusCode", String.valueOf(code));
        head.addProperty("statusMessage", message);
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        reply.add("body", body);
        return reply;
    }

    private JsonElement api(String path, Map<String, String> f, int files, JsonObject me) {
        String phone = f.get("phone");
        switch (path) {
            case "user/driverLogin":
                return login(f.get("userName"), f.get("password"));
            case "user/sendMsg":
            case "userCenter/sendMsg":
                JsonObject owner = find(drivers, "userName", phone);
                if (path.startsWith("user/") ? owner == null : owner != null && owner != me) {
                    throw new Fail(0, owner == null ? "该手机号未注册" : "该手机号已被其他账号使用");
                }
                Long sent = codeSent.get(phone);
                if (sent != null && System.currentTimeMillis() - sent < 60000) throw new Fail(2, "验证码已发送，请60秒后再试");
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                codeSent.put(phone, System.currentTimeMillis());
                System.out.println("SMS " + phone + " " + codes.get(phone));
                return null;
            case "user/commitVerificationCode":
                checkCode(phone, f.get("verificationCode"));
                committed.add(phone);
                return null;
            case "user/resetPassword":
                if (!committed.remove(phone) || find(drivers, "userName", phone) == null) throw new Fail(0, "请先验证手机号");
                find(drivers, "userName", phone).addProperty("password", f.get("password"));
                return null;
            case "userCenter/modifyPassword":
                if (!s(me, "password").equals(f.get("password"))) throw new Fail(0, "原密码错误");
                me.addProperty("password", f.get("newPassword"));
                return null;
            case "userCenter/modifyPhone":
                checkCode(phone, f.get("verificationCode"));
                if (find(drivers, "userName", phone) != null && find(drivers, "userName", phone) != me) {
                    throw new Fail(0, "该手机号已被其他账号使用");
                }
                codes.remove(phone);
                me.addProperty("userName", phone);
                return null;
            case "userCenter/logout":
                tokens.values().removeIf(d -> d == me);
                return null;
            case "article/getShuttleAboutInfo":
                JsonArray info = new JsonArray();
                for (JsonObject a : list(data.getAsJsonArray("articles"))) {
                    JsonObject web = pick(a, "code", "title", "updatedAt");
                    web.addProperty("htmlUrl", base + "page/" + s(a, "code"));
                    info.add(web);
                }
                return wrap("info", info);
            case "article/getContactUsInfo":
                return wrap("info", data.get("contact"));
            case "version/getVersionInfo":
                JsonObject release = list(data.getAsJsonArray("releases")).stream()
                        .filter(r -> s(r, "projectCode").equals(f.get("projectCode")))
                        .max(Comparator.comparingInt(r -> Integer.parseInt(s(r, "versionCode"))))
                        .orElseThrow(() -> new Fail(0, "暂无版本信息")).deepCopy();
                release.addProperty("size", String.valueOf(release.remove("length").getAsInt()));
                release.addProperty("url", base + "download/" + s(release, "fileName"));
                return release;
            case "driverOrder/changeState":
                if (!Arrays.asList("1", "2").contains(f.get("switchState"))) throw new Fail(0, "状态错误");
                me.addProperty("state", f.get("switchState"));
                return wrap("state", me.get("state"));
            case "driverOrder/queryDriverSwitchDto":
                return wrap("state", me.get("state"));
            case "driverOrder/getBookingOrderList":
                List<String> states = "finish".equals(f.get("orderState")) ? FINISHED : CURRENT;
                List<JsonObject> mine = orders.stream().filter(o -> owns(me, o) && states.contains(s(o, "state")))
                        .sorted(Comparator.comparing(o -> o.has("completedAt") ? s(o, "completedAt") : s(o, "time")))
                        .collect(Collectors.toList());
                if (states == FINISHED) Collections.reverse(mine);
                return page(mine, f, "orderList");
            case "driverOrder/changeOrderState":
                JsonObject order = mine(me, "orderId", f.get("orderId"));
                for (int i = 0; i < STEPS.length; i += 3) {
                    if (STEPS[i].equals(s(order, "state")) && STEPS[i + 1].equals(f.get("state"))) {
                        order.addProperty("state", STEPS[i + 2]);
                        if ("completed".equals(STEPS[i + 2])) order.addProperty("completedAt", now());
                        return order.get("state");
                    }
                }
                throw new Fail(0, "订单状态已变更，请刷新");
            case "driverOrder/reassign":
                order = mine(me, "orderId", f.get("orderId"));
                if (!"assigned".equals(s(order, "state")) || Integer.parseInt(s(order, "numbers")) > 4) {
                    throw new Fail(0, "此订单不能改派");
                }
                order.addProperty("state", "reseting");
                return wrap("state", order.get("state"));
            case "driverOrder/getWaitOrder":
                return orders.stream().filter(o -> "waiting".equals(s(o, "state")) && restTime(o) > 0
                        && offered(o).contains(s(me, "id")))
                        .min(Comparator.comparing(o -> booked.get(s(o, "orderId")))).map(this::offer).orElse(null);
            case "driverOrder/snatchOrder":
                return snatch(me, f.get("orderId"));
            case "driverOrder/getBookingOrderDetail":
                return detail(me, mine(me, "productNum", f.get("productNum")));
            case "comment/execComment":
                for (JsonElement e : JsonParser.parseString(f.get("commentInfo")).getAsJsonArray()) {
                    JsonObject comment = e.getAsJsonObject();
                    order = mine(me, "productNum", s(comment, "orderIds"));
                    if (rated(order, "SHUTTLE_DRIVER")) throw new Fail(0, "该订单已评价");
                    comment.addProperty("createdAt", now());
                    comment.addProperty("userId", s(me, "id"));
                    order.getAsJsonArray("comments").add(comment);
                }
                return null;
            case "userCenter/heartbeat":
                return heartbeat(me);
            case "userCenter/msgList":
                List<JsonObject> sorted = new ArrayList<>(messages);
                sorted.sort(Comparator.comparing((JsonObject o) -> s(o, "time")).reversed());
                return wrap("msgInfo", page(sorted, f, "list"));
            case "userCenter/getWalletInfo":
                List<JsonObject> done = done(me, null);
                JsonObject wallet = new JsonObject();
                wallet.addProperty("splitTitle", pages.get("split")[0]);
                wallet.addProperty("splitUrl", base + "page/split");
                wallet.addProperty("totalPrice", money(done));
                wallet.addProperty("minMonth", month(done.isEmpty() ? now() : s(done.get(0), "completedAt")));
                wallet.addProperty("maxMonth", month(now()));
                return wallet;
            case "userCenter/getWalletDetailInfo":
                Map<String, List<JsonObject>> days = new LinkedHashMap<>();
                List<JsonObject> month = done(me, f.get("month"));
                Collections.reverse(month);
                for (JsonObject o : month) {
                    days.computeIfAbsent(s(o, "completedAt").substring(0, 10), k -> new ArrayList<>()).add(o);
                }
                JsonArray monthDetails = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> day : days.entrySet()) {
                    JsonArray dayDetails = new JsonArray();
                    for (JsonObject o : day.getValue()) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("day", day.getKey());
                        entry.addProperty("des", s(o, "startAddr") + " - " + s(o, "endAddr"));
                        entry.addProperty("price", s(o, "driverIncome"));
                        entry.addProperty("completedAt", s(o, "completedAt"));
                        dayDetails.add(entry);
                    }
                    JsonObject detail = wrap("dayDetails", dayDetails);
                    detail.addProperty("day", day.getKey());
                    detail.addProperty("dayTotalPrice", money(day.getValue()));
                    monthDetails.add(detail);
                }
                JsonObject detail = wrap("monthDetails", monthDetails);
                detail.addProperty("monthTotalPrice", money(month));
                return detail;
            case "userCenter/getCarInfo":
                return pick(me, "carModel", "carColor", "carNo", "carImage");
            case "userCenter/getDriverRecord":
                return record(me);
            case "userCenter/adviceFeedback":
                if ((f.get("content") == null || f.get("content").isEmpty()) && files == 0) throw new Fail(0, "请输入反馈内容");
                JsonObject feedback = pick(me, "id");
                feedback.addProperty("content", f.get("content"));
                feedback.addProperty("pictures", files);
                feedback.addProperty("time", now());
                feedbacks.add(feedback);
                return null;
            default:
                throw new Fail(0, "接口不存在");
        }
    }

    private JsonElement login(String userName, String password) {
        JsonObject d = find(drivers, "userName", userName);
        if (d == null || !s(d, "password").equals(password)) throw new Fail(0, "用户名或密码错误");
        tokens.values().removeIf(x -> x == d);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, d);
        JsonObject loginInfo = pick(d, "userName", "password", "headImg");
        loginInfo.addProperty("userToken", token);
        loginInfo.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject driverInfo = pick(d, "driverName", "gender", "carModel", "carNo", "serviceCity", "serviceName",
                "servicePhone", "schedulePhone", "pandaPhone");
        driverInfo.add("phone", d.get("userName"));
        JsonObject result = pick(d, "assignState", "state");
        result.add("loginInfo", loginInfo);
        result.add("driverInfo", driverInfo);
        return result;
    }

    /** Settles the driver's reassignments, offers him the waiting orders, and empties his queue. */
    private JsonElement heartbeat(JsonObject me) {
        for (JsonObject o : new ArrayList<>(orders)) {
            if (owns(me, o) && "reseting".equals(s(o, "state"))) {
                JsonObject other = drivers.stream().filter(d -> d != me && open(d)).findFirst().orElse(null);
                if (other == null) {
                    o.addProperty("state", "assigned");
                    queue(me, "rese_faild", "改派失败，若确实无法完成行程，请联系调度人员", o);
                } else {
                    JsonObject left = o.deepCopy();
                    left.addProperty("state", "reset");
                    left.add("comments", new JsonArray());
                    orders.add(left);
                    o.add("driver", other.get("id"));
                    o.addProperty("state", "assigned");
                    queue(me, "reset", "订单改派成功", o);
                }
            }
        }
        if (open(me)) {
            for (JsonObject o : orders) {
                if ("waiting".equals(s(o, "state")) && restTime(o) > 0 && offered(o).add(s(me, "id"))) {
                    queue(me, "pre_assign", "您有新的预约订单", o);
                }
            }
        }
        JsonArray list = new JsonArray();
        queues.getOrDefault(s(me, "id"), new ArrayList<>()).forEach(list::add);
        queues.remove(s(me, "id"));
        return wrap("messages", list);
    }

    private JsonElement snatch(JsonObject me, String orderId) {
        JsonObject o = orders.stream().filter(x -> booked.containsKey(orderId) && orderId.equals(s(x, "orderId")))
                .findFirst().orElseThrow(() -> new Fail(0, "订单不存在"));
        if ("waiting".equals(s(o, "state"))) {
            if (restTime(o) <= 0) throw new Fail(0, "抢单已结束");
            o.add("driver", me.get("id"));
            o.addProperty("state", "assigned");
            queue(me, "assigned", "抢单成功", o);
            for (String id : offered(o)) {
                if (!id.equals(s(me, "id"))) queue(find(drivers, "id", id), "assign_faild", "订单已被其他司机抢走", o);
            }
        } else if (!CURRENT.contains(s(o, "state"))) {
            throw new Fail(0, "订单已失效");
        }
        return wrap("result", new JsonPrimitive("1"));
    }

    private JsonObject detail(JsonObject me, JsonObject o) {
        JsonObject info = view(o);
        info.add("phone", o.get("callPhone"));
        info.addProperty("callPhoneTime", "24");
        boolean recent = !o.has("completedAt")
                || LocalDateTime.parse(s(o, "completedAt"), TIME).isAfter(LocalDateTime.now().minusHours(24));
        info.addProperty("isCallPhone", recent ? "1" : "0");
        info.add("carName", me.get("carModel"));
        info.add("carNo", me.get("carNo"));
        info.add("driverName", me.get("driverName"));
        info.add("driverPhone", me.get("userName"));
        info.add("servicePhone", me.get("servicePhone"));
        JsonObject addr = pick(o, "startAddr", "endAddr", "productNum", "productType");
        addr.add("startPlace", o.get("startAddr"));
        addr.add("endPlace", o.get("endAddr"));
        addr.add("useCarTime", o.get("time"));
        addr.add("onLatitude", o.get("startLatitude"));
        addr.add("onLongitude", o.get("startLongitude"));
        addr.add("offLatitude", o.get("endLatitude"));
        addr.add("offLongitude", o.get("endLongitude"));
        info.add("shuttleAddr", addr);
        JsonArray comments = new JsonArray();
        for (JsonObject c : list(o.getAsJsonArray("comments"))) {
            JsonObject comment = c.deepCopy();
            comment.add("orderIds", o.get("productNum"));
            comments.add(comment);
        }
        JsonObject result = wrap("orderInfo", info);
        result.add("isMsg", data.getAsJsonObject("labels").get("isMsg"));
        result.addProperty("commentState", rated(o, "SHUTTLE_DRIVER") ? "1" : "0");
        result.add("commentInfo", comments);
        result.add("labelInfo", data.get("labels"));
        return result;
    }

    private JsonObject record(JsonObject me) {
        List<JsonObject> mine = orders.stream().filter(o -> owns(me, o) && FINISHED.contains(s(o, "state")))
                .collect(Collectors.toList());
        long completed = mine.stream().filter(o -> "completed".equals(s(o, "state"))).count();
        double stars = mine.stream().flatMap(o -> list(o.getAsJsonArray("comments")).stream())
                .filter(c -> "SHUTTLE_USER".equals(s(c, "server")))
                .mapToInt(c -> Integer.parseInt(s(c, "level"))).average().orElse(5);
        JsonObject record = new JsonObject();
        record.addProperty("starLevel", String.format("%.1f", stars));
        record.addProperty("orderCount", String.valueOf(completed));
        record.addProperty("dealRate", (mine.isEmpty() ? 100 : Math.round(completed * 100.0 / mine.size())) + "%");
        return record;
    }

    private JsonElement admin(String path, Map<String, String> f) {
        switch (path) {
            case "admin/order":
                JsonObject o = data.getAsJsonObject("orderDefaults").deepCopy();
                o.addProperty("time", now().substring(0, 16));
                f.forEach(o::addProperty);
                o.addProperty("orderId", String.valueOf(nextId++));
                o.addProperty("productNum", "P" + s(o, "orderId"));
                o.addProperty("orderTime", now());
                o.addProperty("state", "waiting");
                booked.put(s(o, "orderId"), System.currentTimeMillis());
                orders.add(o);
                return offer(o);
            case "admin/back":
                o = orders.stream().filter(x -> s(x, "productNum").equals(f.get("productNum"))
                        && ("waiting".equals(s(x, "state")) || CURRENT.contains(s(x, "state"))))
                        .findFirst().orElseThrow(() -> new Fail(0, "订单不可取消"));
                o.addProperty("state", "backed");
                Set<String> told = o.has("driver") ? new HashSet<>(Arrays.asList(s(o, "driver"))) : offered(o);
                for (String id : told) queue(find(drivers, "id", id), "backed", "乘客已取消订单", o);
                return null;
            case "admin/notice":
                JsonObject message = new JsonObject();
                message.addProperty("title", f.get("title"));
                message.addProperty("content", f.get("content"));
                message.addProperty("time", now().substring(0, 16));
                message.addProperty("stick", "0");
                addPage(message, f.get("content"));
                messages.add(message);
                for (JsonObject d : drivers) queue(d, "02", "您有一条新公告：" + f.get("title"), null);
                return message;
            default:
                throw new Fail(0, "接口不存在");
        }
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The HTML of a page (article, rules, message detail), or null. */
    synchronized String page(String code) {
        String[] page = pages.get(code);
        return page == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h3>"
                + page[0] + "</h3><p>" + page[1] + "</p></body></html>";
    }

    /** The bytes of a release's file, or null. */
    synchronized byte[] download(String fileName) {
        JsonObject release = find(list(data.getAsJsonArray("releases")), "fileName", fileName);
        if (release == null) return null;
        byte[] bytes = new byte[release.get("length").getAsInt()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        return bytes;
    }

    private void addPage(JsonObject message, String text) {
        String code = "msg" + pages.size();
        pages.put(code, new String[]{s(message, "title"), text});
        message.addProperty("outUrl", base + "page/" + code);
    }

    private void queue(JsonObject driver, String type, String prompt, JsonObject o) {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", type);
        message.addProperty("prompt", prompt);
        if (o != null) {
            message.add("orderId", o.get("orderId"));
            message.add("productNum", o.get("productNum"));
        }
        if ("pre_assign".equals(type)) message.add("order", offer(o));
        queues.computeIfAbsent(s(driver, "id"), k -> new ArrayList<>()).add(message);
    }

    /** A waiting order as offered to grab (GetOrderResult). */
    private JsonObject offer(JsonObject o) {
        JsonObject offer = pick(o, "orderId", "productNum", "serviceType", "numbers", "time", "startAddr", "endAddr");
        offer.addProperty("restTime", String.valueOf(restTime(o)));
        return offer;
    }

    private long restTime(JsonObject o) {
        return Long.parseLong(s(o, "restTime")) - (System.currentTimeMillis() - booked.get(s(o, "orderId"))) / 1000;
    }

    private Set<String> offered(JsonObject o) {
        return offered.computeIfAbsent(s(o, "orderId"), k -> new HashSet<>());
    }

    /** An order as listed (Order): its fields and orderDto. */
    private JsonObject view(JsonObject o) {
        JsonObject view = o.deepCopy();
        view.remove("driver");
        view.remove("comments");
        view.add("orderDto", pick(o, "orderId"));
        return view;
    }

    private JsonObject page(List<JsonObject> all, Map<String, String> f, String key) {
        int num = Integer.parseInt(f.get("pageNum")), size = Integer.parseInt(f.get("pageSize"));
        JsonArray list = new JsonArray();
        all.stream().skip((long) (num - 1) * size).limit(size).forEach(o -> list.add("list".equals(key) ? o : view(o)));
        JsonObject page = wrap(key, list);
        page.addProperty("pages", String.valueOf(Math.max(1, (all.size() + size - 1) / size)));
        return page;
    }

    /** The driver's completed orders, oldest first, of one month ("yyyy-M") or all. */
    private List<JsonObject> done(JsonObject me, String month) {
        return orders.stream().filter(o -> owns(me, o) && "completed".equals(s(o, "state"))
                && (month == null || month.equals(month(s(o, "completedAt")))))
                .sorted(Comparator.comparing(o -> s(o, "completedAt"))).collect(Collectors.toList());
    }

    private JsonObject mine(JsonObject me, String key, String value) {
        return orders.stream().filter(o -> owns(me, o) && s(o, key).equals(value)).findFirst()
                .orElseThrow(() -> new Fail(0, "订单不存在"));
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Fail(0, "验证码错误");
    }

    private static boolean rated(JsonObject o, String server) {
        return list(o.getAsJsonArray("comments")).stream().anyMatch(c -> server.equals(s(c, "server")));
    }

    private static boolean owns(JsonObject driver, JsonObject o) {
        return s(driver, "id").equals(s(o, "driver"));
    }

    private static boolean open(JsonObject d) {
        return "1".equals(s(d, "state")) && "1".equals(s(d, "assignState"));
    }

    private static String money(List<JsonObject> orders) {
        return String.format("%.2f", orders.stream().mapToDouble(o -> Double.parseDouble(s(o, "driverIncome"))).sum());
    }

    private static String month(String time) {
        LocalDateTime t = LocalDateTime.parse(time, TIME);
        return t.getYear() + "-" + t.getMonthValue();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        return list.stream().filter(o -> value != null && value.equals(s(o, key))).findFirst().orElse(null);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) to.add(key, from.get(key));
        return to;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
