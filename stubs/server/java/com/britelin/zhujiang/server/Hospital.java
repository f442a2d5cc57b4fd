// Stand-in for the hospital's server (医院服务器替身): the records and rules behind HospitalServer.
// Not the real HIS; it answers the app's /appApi/ calls from hospital.json and keeps changes in memory.
package com.britelin.zhujiang.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The hospital's records (loaded from /hospital.json) and one answer per endpoint; callers synchronise. */
final class Hospital {
    /** A refusal: answered as {"code":code,"message":message}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final String[] HALVES = {"A", "P"};
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("user/login", "user/codeLogin",
            "user/register", "user/resetPassword", "msg/getCode", "dict/list", "sys/config/valuesMap", "home/list",
            "home/common", "banner/list", "notice/list", "article/list", "information/getHosDept",
            "information/getHosDoctor", "reg/getDeptInfo", "reg/getDoctorInfo", "reg/getResTimeStat",
            "reg/getReservationList", "reg/getResPeriodList", "reg/getReservationListByKeyWord",
            "onlineConsultation/getDeptList", "onlineConsultation/getDoctorList", "onlineConsultation/hotSearch",
            "onlineConsultation/search", "evaluate/list"));

    final Map<String, String> tokens = new HashMap<>();   // token -> user id
    final Map<String, String> codes = new HashMap<>();    // "phone|type" and "phone" -> last SMS code
    final Map<String, byte[]> files = new HashMap<>();    // Qiniu key -> uploaded bytes
    private final List<JsonObject> orders = new ArrayList<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    String base = "";                                      // http://127.0.0.1:port
    private JsonObject db, req, user;
    private String message;
    private int seq;

    /** (Re)loads hospital.json, moving its dates by (today - anchor) days, and forgets all state. */
    void load() {
        try (Reader r = new InputStreamReader(Hospital.class.getResourceAsStream("/hospital.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("hospital.json not readable", e);
        }
        long days = ChronoUnit.DAYS.between(LocalDate.parse(db.get("anchor").getAsString()), LocalDate.now());
        db = shift(db, "", days).getAsJsonObject();
        tokens.clear();
        codes.clear();
        files.clear();
        orders.clear();
        seq = 0;
    }

    private static JsonElement shift(JsonElement e, String key, long days) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), shift(en.getValue(), en.getKey(), days)));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(shift(x, key, days)));
            return a;
        }
        if (days == 0 || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString() || key.toLowerCase().contains("birth")) {
            return e;
        }
        Matcher m = DATE.matcher(e.getAsString());
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, LocalDate.parse(m.group()).plusDays(days).toString());
        }
        return new JsonPrimitive(m.appendTail(sb).toString());
    }

    /** Answers one call: the BaseResponse object {"code","message","data"}. */
    JsonObject handle(String path, JsonObject body, String token) {
        req = body == null ? new JsonObject() : body;
        String uid = tokens.get(token == null ? "" : token);
        user = uid == null ? null : one("users", "id", uid);
        message = "操作成功";
        JsonObject res = new JsonObject();
        try {
            expireLocks();
            if (user == null && !PUBLIC.contains(path)) {
                throw new Fail(401, "登录已失效，请重新登录");
            }
            JsonElement data = route(path);
            res.addProperty("code", 200);
            res.addProperty("message", message);
            res.add("data", data);
        } catch (Fail f) {
            res.addProperty("code", f.code);
            res.addProperty("message", f.getMessage());
        }
        return res;
    }

    private JsonElement route(String path) {
        String uid = s(user, "id");
        switch (path) {
            // ---------------------------------------------------------------- 账号
            case "msg/getCode": return sendCode();
            case "user/login": {
                JsonObject u = need(one("users", "phone", p("phone")), "该手机号尚未注册");
                if (!s(u, "password").equals(p("password"))) throw new Fail(500, "手机号或密码错误");
                return login(u);
            }
            case "user/codeLogin":
                checkCode("login");
                return login(need(one("users", "phone", p("phone")), "该手机号尚未注册"));
            case "user/register": {
                if (one("users", "phone", p("phone")) != null) fail("该手机号已注册，请直接登录");
                if (p("password").length() < 6) fail("密码长度不能少于6位");
                checkCode("register");
                JsonObject u = obj("id", "U" + (2000 + a("users").size()), "phone", p("phone"), "password", p("password"), "sex", "", "nickName", "");
                a("users").add(u);
                return login(u);
            }
            case "user/resetPassword": {
                JsonObject u = one("users", "id", tokens.getOrDefault(p("token"), ""));
                if (u == null || !s(u, "phone").equals(p("phone"))) fail("验证已失效，请重新获取验证码");
                if (p("password").length() < 6) fail("密码长度不能少于6位");
                u.addProperty("password", p("password"));
                return str("");
            }
            case "user/change":
                checkCode(null);
                if (one("users", "phone", p("phone")) != null) fail("该手机号已被其他账号使用");
                user.addProperty("phone", p("phone"));
                return str("");
            case "user/userInfo": return obj("id", uid, "phone", s(user, "phone"), "sex", s(user, "sex"), "nickName", s(user, "nickName"));
            case "app/feedback/add":
                if (p("content").trim().isEmpty()) fail("请输入反馈内容");
                list("feedbacks").add(obj("userId", uid, "content", p("content"), "createTime", now()));
                return str("");
            case "qiniu/getToken": {
                String policy = "{\"scope\":\"zhujiang-images\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                Base64.Encoder b64 = Base64.getUrlEncoder();
                return str("zjStandInAccessKey:" + b64.encodeToString(hex(20).getBytes()) + ":" + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
            }
            case "im/imOpenLoginSvc/accountImport": return str("eJw1jF0LgjAYhf" + hex(48));
            // ---------------------------------------------------------------- 就诊卡
            case "family/list": return out(rows("cards", c -> uid.equals(s(c, "userId"))).stream().map(this::card).collect(Collectors.toList()));
            case "family/getPatientInfo": {
                String id = p("IdCard"), name = p("Name");
                boolean byGuard = "2".equals(p("PatientType")) && id.isEmpty();
                return out(rows("patients", x -> s(x, "name").equals(name)
                        && (byGuard ? s(x, "guardIdNo").equalsIgnoreCase(p("GuardIdNo")) : s(x, "idCard").equalsIgnoreCase(id))));
            }
            case "family/add": return addCard(uid);
            case "family/defaultUser": {
                JsonObject c = myCard(p("cardId"));
                myCards().forEach(x -> x.addProperty("isDefaultUser", x == c ? "1" : "0"));
                return str("");
            }
            case "family/update": {
                JsonObject c = myCard(p("id"));
                if ("0".equals(p("status"))) {
                    a("cards").remove(c);
                    List<JsonObject> left = myCards();
                    if ("1".equals(s(c, "isDefaultUser")) && !left.isEmpty()) left.get(0).addProperty("isDefaultUser", "1");
                }
                return str("");
            }
            case "family/getCardPatientInfo": return out(card(myCard(p("id"))));
            case "family/updateCardPatientInfo": {
                JsonObject pt = one("patients", "patientId", s(myCard(p("id")), "patientId"));
                if (!p("phone").isEmpty()) pt.addProperty("phone", p("phone"));
                if (!p("address").isEmpty()) pt.addProperty("address", p("address"));
                return str("");
            }
            // ---------------------------------------------------------------- 首页、字典、配置
            case "dict/list": {
                JsonElement d = db.getAsJsonObject("dicts").get(p("parentCode"));
                return d == null ? new JsonArray() : out(d);
            }
            case "sys/config/valuesMap": {
                JsonObject c = db.getAsJsonObject("config"), o = new JsonObject();
                for (String k : p("codes").split("\\|")) if (c.has(k.trim())) o.add(k.trim(), c.get(k.trim()));
                return o;
            }
            case "home/list": return out(a("homeServices"));
            case "home/common": return out(rows("depts", x -> "1".equals(s(x, "_common"))));
            case "banner/list": return out(a("banners"));
            case "notice/list": return out(desc(rows("notices", x -> true), "createTime"));
            case "article/list": {
                List<JsonObject> l = desc(rows("articles", x -> p("idChannel").isEmpty() || p("idChannel").equals(s(x, "idChannel"))), "modifyTime");
                return page(l.stream().map(x -> with(x, "content", enc(s(x, "content")))).collect(Collectors.toList()));
            }
            // ---------------------------------------------------------------- 科室、医生、号源
            case "reg/getDeptInfo":
            case "information/getHosDept": {
                String id = p("DeptId"), pid = p("PDeptId").isEmpty() ? "0" : p("PDeptId");
                boolean famous = "1".equals(p("isFamous"));
                return out(rows("depts", x -> (id.isEmpty() ? pid.equals(s(x, "pDeptId")) : id.equals(s(x, "deptId")))
                        && s(x, "deptName").contains(p("KeyWord")) && (!famous || hasFamous(s(x, "deptId")))));
            }
            case "information/getHosDoctor": return out(docs());
            case "reg/getResTimeStat": {
                JsonArray r = new JsonArray();
                for (LocalDate day : days()) {
                    int amount = 0;
                    boolean any = false, open = false;
                    for (JsonObject d : docs()) for (String h : HALVES) if (works(d, day, h)) {
                        any = true;
                        if (!stopped(d, day, h)) {
                            open = true;
                            amount += left(d, day, h);
                        }
                    }
                    r.add(obj("shiftDate", day, "status", !any ? "0" : open ? "1" : "2", "amount", amount));
                }
                return r;
            }
            case "reg/getDoctorInfo": {
                LocalDate b = date(p("BeginDate"), LocalDate.MIN), e = date(p("EndDate"), LocalDate.MAX);
                boolean byDate = !p("BeginDate").isEmpty();
                return out(docs().stream().filter(d -> (s(d, "doctorName") + s(d, "goodAt")).contains(p("KeyWord")) && (!byDate || worksIn(d, b, e)))
                        .map(d -> doctorRow(d, b, e)).collect(Collectors.toList()));
            }
            case "reg/getReservationList": {
                LocalDate b = date(p("BeginDate"), LocalDate.MIN), e = date(p("EndDate"), LocalDate.MAX);
                JsonArray r = new JsonArray();
                for (JsonObject d : docs()) for (LocalDate day : days()) for (String h : HALVES) {
                    if (!day.isBefore(b) && !day.isAfter(e) && works(d, day, h)) {
                        r.add(obj("schedulingId", sid(d, day, h), "regTypeName", famous(d) ? "专家号" : "普通号", "interval", half(h), "fee", s(d, "fee")));
                    }
                }
                return r;
            }
            case "reg/getResPeriodList": {
                String[] k = p("SchedulingId").split("-");
                JsonObject d = k.length == 3 ? one("doctors", "doctorId", k[0]) : null;
                if (d == null) fail("排班信息不存在");
                LocalDate day = LocalDate.parse(k[1], DateTimeFormatter.BASIC_ISO_DATE);
                JsonArray r = new JsonArray();
                for (String slot : slots(k[2])) {
                    String[] t = slot.split("-");
                    r.add(obj("schedulingId", p("SchedulingId"), "deptId", s(d, "deptId"), "deptName", s(d, "deptName"), "regTypeId", famous(d) ? "1" : "2",
                            "division", loc(s(d, "deptId")), "doctorId", s(d, "doctorId"), "doctorName", s(d, "doctorName"), "totalNum", db.get("slotCapacity"),
                            "interval", half(k[2]), "visitDate", day, "beginTime", t[0], "endTime", t[1], "fee", s(d, "fee"),
                            "workStatus", stopped(d, day, k[2]) ? "0" : "1", "amount", stopped(d, day, k[2]) ? 0 : left(d, day, slot)));
                }
                return r;
            }
            case "reg/getReservationListByKeyWord": {
                String kw = p("KeyWord").trim();
                boolean famous = "1".equals(p("isFamous"));
                return obj("dept", out(rows("depts", x -> !kw.isEmpty() && !"0".equals(s(x, "pDeptId")) && s(x, "deptName").contains(kw) && (!famous || hasFamous(s(x, "deptId"))))),
                        "doctor", out(docs().stream().filter(d -> !kw.isEmpty() && (s(d, "doctorName") + s(d, "deptName") + s(d, "goodAt")).contains(kw))
                                .map(d -> doctorRow(d, LocalDate.MIN, LocalDate.MAX)).collect(Collectors.toList())));
            }
            // ---------------------------------------------------------------- 预约
            case "reg/regLock": return lock();
            case "reg/getReservelist": return page(desc(rows("bookings", b -> s(b, "patientCardNo").equals(p("cardNo"))
                    && (p("reserveStatus").isEmpty() || p("reserveStatus").equals(s(b, "reserveStatus")))), "createTime"));
            case "reg/getReserveinfo": return out(need(booking(p("reserveNo")), "预约记录不存在"));
            case "reg/cancelRegLock": {
                JsonObject b = need(booking(p("RegId").isEmpty() ? p("ReqNo") : p("RegId")), "预约记录不存在");
                if (!"2".equals(s(b, "reserveStatus"))) fail("该预约已不是待支付状态，无法取消锁号");
                set(b, "reserveStatus", "3", "orderStatus", "3", "reason", p("Reason"), "modifyTime", now());
                JsonObject v = one("visits", "visitId", s(b, "reserveNo"));
                if (v != null) v.addProperty("status", "2");
                return str("");
            }
            case "reg/regCancel": {
                JsonObject b = need(booking(p("reserveNo")), "预约记录不存在");
                if (!"4".equals(s(b, "reserveStatus"))) fail("该预约当前状态不可取消");
                if (s(b, "reserveTime").compareTo(LocalDate.now().toString()) <= 0) fail("就诊当日及已过就诊日期的预约不可取消");
                boolean paid = num(s(b, "fee")) > 0;
                set(b, "reserveStatus", "3", "orderStatus", paid ? "5" : "3", "reason", p("reason"), "modifyTime", now());
                notice(s(b, "patientCardNo"), "1", "挂号", "取消预约成功", s(b, "reserveNo"), "就诊人", s(b, "patientName"), "就诊科室", s(b, "reserveDept"), "退款金额", "¥" + s(b, "fee"));
                return paid ? obj("payRefundId", id("TK"), "refundId", id("RF")) : obj("payRefundId", "", "refundId", "");
            }
            case "reg/preRegConfirm": {
                JsonObject b = need(booking(pick("regId", "RegId", "reserveNo", "ReserveNo", "ReqNo", "id")), "预约记录不存在");
                if (!"2".equals(s(b, "reserveStatus"))) fail("该预约已不是待支付状态");
                return obj("isMedicalCareSettle", "0", "payChannels", out(a("payChannels")), "hisOrderNo", s(b, "hisOrderNo"));
            }
            case "follow/status": return obj("count", follow(uid) == null ? "0" : "1");
            case "follow/follow": {
                JsonObject f = follow(uid);
                if ("1".equals(p("status"))) {
                    if (f != null) a("follows").remove(f);
                } else if (f == null) {
                    a("follows").add(obj("userId", uid, "doctorId", p("doctorId"), "deptId", p("deptId"), "deptName", p("deptName"), "source", p("source")));
                }
                return str("");
            }
            case "follow/list": {
                String src = p("source").isEmpty() ? "REG" : p("source");
                return page(rows("follows", f -> uid.equals(s(f, "userId")) && src.equals(s(f, "source"))).stream()
                        .map(f -> "ONLINE".equals(src) ? one("consultDoctors", "doctorId", s(f, "doctorId")) : doctorRow(one("doctors", "doctorId", s(f, "doctorId")), LocalDate.MIN, LocalDate.MAX))
                        .filter(x -> x != null).collect(Collectors.toList()));
            }
            // ---------------------------------------------------------------- 在线问诊
            case "onlineConsultation/getDeptList": {
                JsonArray r = new JsonArray();
                for (JsonObject g : rows("depts", x -> "0".equals(s(x, "pDeptId")))) {
                    List<JsonObject> kids = rows("depts", x -> s(g, "deptId").equals(s(x, "pDeptId")));
                    if (!kids.isEmpty()) r.add(obj("deptId", s(g, "deptId"), "deptName", s(g, "deptName"), "imgUrl", s(g, "imgUrl"), "children", out(kids)));
                }
                return r;
            }
            case "onlineConsultation/getDoctorList": {
                List<JsonObject> l = rows("consultDoctors", d -> (p("deptId").isEmpty() || p("deptId").equals(s(d, "deptId")) || p("deptId").equals(s(dept(s(d, "deptId")), "pDeptId")))
                        && (p("doctorId").isEmpty() || p("doctorId").equals(s(d, "doctorId"))) && (p("isOnline").isEmpty() || p("isOnline").equals(s(d, "isOnline")))
                        && s(d, "_types").contains(p("type")));
                if (!p("scoreOrder").isEmpty()) l.sort((x, y) -> ("asc".equals(p("scoreOrder")) ? 1 : -1) * Double.compare(num(s(x, "avgScore")), num(s(y, "avgScore"))));
                return page(l);
            }
            case "onlineConsultation/hotSearch": return out(a("hotSearch"));
            case "onlineConsultation/search": {
                String kw = p("keyword").trim().toUpperCase(Locale.ROOT);
                return obj("dept", out(rows("depts", x -> !kw.isEmpty() && !"0".equals(s(x, "pDeptId")) && s(x, "deptName").contains(kw))),
                        "doctor", out(rows("consultDoctors", d -> !kw.isEmpty() && (s(d, "doctorName") + s(d, "deptName") + s(d, "goodAt") + s(d, "pinyinCode")).contains(kw))));
            }
            case "onlineConsultation/submitRecord": {
                JsonObject d = need(one("consultDoctors", "doctorId", p("doctorId")), "请选择问诊医生"), r = req.deepCopy();
                if (p("symptomDescription").trim().isEmpty()) fail("请描述您的病情");
                String no = "CR" + (1000 + a("consultRecords").size() + 1);
                set(r, "id", no, "status", "0", "createTime", now(), "firstReplyTime", "", "evaluate", "0");
                for (String k : new String[]{"deptId", "deptName", "doctorName", "imgUrl", "jobTitle"}) r.add(k, d.get(k));
                a("consultRecords").add(r);
                return obj("recordId", no, "id", no, "orderNo", pick("orderNo", "orderId"));
            }
            case "onlineConsultation/getRecord": return page(desc(rows("consultRecords", r -> (p("patientId").isEmpty() || p("patientId").equals(s(r, "patientId")))
                    && (p("recordId").isEmpty() || p("recordId").equals(s(r, "id")))), "createTime"));
            case "onlineConsultation/changeStatus": {
                JsonObject r = need(one("consultRecords", "id", p("recordId")), "问诊记录不存在");
                boolean end = "0".equals(p("type"));
                if (end ? !"0".equals(s(r, "status")) && !"1".equals(s(r, "status")) : !"0".equals(s(r, "status"))) fail("问诊状态已改变，请刷新后重试");
                r.addProperty("status", end ? "3" : "6");
                return obj("id", s(r, "id"), "status", s(r, "status"));
            }
            case "onlineConsultation/getSymptomDescription": {
                Set<String> mine = rows("cards", c -> uid.equals(s(c, "userId"))).stream().map(c -> s(c, "patientId")).collect(Collectors.toSet());
                return page(desc(rows("consultRecords", r -> p("patientId").isEmpty() ? mine.contains(s(r, "patientId")) : p("patientId").equals(s(r, "patientId"))), "createTime")
                        .stream().map(r -> obj("createTime", s(r, "createTime"), "symptomDescription", s(r, "symptomDescription"))).collect(Collectors.toList()));
            }
            case "outpat/presc/prescList": return out(desc(rows("prescs", x -> (p("cardNo").isEmpty() || p("cardNo").equals(s(x, "cardNo")))
                    && (p("visitId").isEmpty() || p("visitId").equals(s(x, "visitId"))) && (p("visitType").isEmpty() || p("visitType").equals(s(x, "_visitType")))), "createTime"));
            case "evaluate/list": return page(desc(rows("comments", c -> p("doctorId").equals(s(c, "doctorId"))), "createTime"));
            case "evaluate/add": {
                JsonObject r = one("consultRecords", "id", p("objectId")), d = need(one("consultDoctors", "doctorId", p("doctorId")), "医生不存在");
                if (r != null && "1".equals(s(r, "evaluate"))) fail("您已评价过本次问诊");
                if (num(p("score")) < 1 || num(p("score")) > 5) fail("请选择评分");
                String name = r != null ? s(r, "patientName") : s(user, "nickName");
                a("comments").add(obj("doctorId", p("doctorId"), "userName", name.isEmpty() ? "匿名用户" : name.charAt(0) + "**", "headImgUrl", "", "sex", s(user, "sex"),
                        "score", p("score"), "content", p("content"), "createTime", now()));
                if (r != null) r.addProperty("evaluate", "1");
                d.addProperty("avgScore", String.format(Locale.US, "%.1f", rows("comments", c -> p("doctorId").equals(s(c, "doctorId"))).stream().mapToDouble(c -> num(s(c, "score"))).average().orElse(5)));
                return str("");
            }
            // ---------------------------------------------------------------- 门诊、处方、缴费
            case "outpat/presc/visitRecord":
            case "outpatient/getOutpatientList": {
                String pay = p("payStatus");
                return page(desc(rows("visits", v -> s(v, "cardNo").equals(p("cardNo")) && (p("visitId").isEmpty() || p("visitId").equals(s(v, "visitId")))
                        && s(v, "visitTime").compareTo(p("date")) >= 0 && (pay.isEmpty() || pay.equals(s(v, "status")))), "visitTime"));
            }
            case "outpatient/detail": return out(rows("visits", v -> p("visitId").equals(s(v, "visitId"))));
            case "outpat/presc/prescItemDetail": return out(need(one("visits", "visitId", p("visitId")), "就诊记录不存在").get("_items"));
            case "outpatient/preRecipelConfirm": {
                JsonObject v = need(one("visits", "visitId", p("visitId")), "就诊记录不存在");
                if (!"0".equals(s(v, "status"))) fail("该就诊记录无待缴费用");
                boolean insured = !s(v, "_insurance").isEmpty() && s(v, "_settled").isEmpty();
                JsonArray ways = new JsonArray();
                if (insured) ways.add(out(db.get("insuranceChannel")));
                ways.addAll(out(a("payChannels")).getAsJsonArray());
                return obj("isMedicalCareSettle", insured ? "1" : "0", "payChannels", ways, "hisOrderNo", "HIS" + s(v, "visitId"));
            }
            case "outpatient/unpaidMedicalInsurance": return out(rows("visits", v -> s(v, "cardNo").equals(p("cardNo")) && "0".equals(s(v, "status")) && "1".equals(s(v, "_settled")))
                    .stream().map(v -> obj("visitId", s(v, "visitId"), "unpaidFee", s(v, "unpaidFee"))).collect(Collectors.toList()));
            case "payment/medicalInsurance": {
                JsonObject v = need(one("visits", "visitId", p("visitId")), "就诊记录不存在");
                if (!"0".equals(s(v, "status")) || s(v, "_insurance").isEmpty() || !s(v, "_settled").isEmpty()) fail("该就诊记录不支持医保统筹支付");
                double total = num(s(v, "unpaidFee")), fund = Math.round(total * num(s(v, "_insurance")) * 100) / 100.0;
                set(v, "medicare_amount", m(fund), "unpaidFee", m(total - fund), "_settled", "1");
                return obj("totalFee", m(total), "fundPay", m(fund), "selfPay", m(total - fund), "result", "1");
            }
            case "payment/medicalInsuranceCancel": {
                JsonObject v = need(one("visits", "visitId", p("visitId")), "就诊记录不存在");
                if (!"0".equals(s(v, "status")) || s(v, "_settled").isEmpty()) fail("该就诊记录没有可撤销的医保结算");
                String fund = s(v, "medicare_amount");
                set(v, "medicare_amount", "0.00", "unpaidFee", s(v, "totalFee"));
                v.remove("_settled");
                return obj("visitId", s(v, "visitId"), "refundFee", fund, "result", "1");
            }
            case "payment/getPayChannel": return out(a("payChannels"));
            case "payment/pay": {
                JsonObject rr = obj(req.get("rechargeRequest")), op = obj(req.get("onlinePayReq")), rp = obj(req.get("recipelReq"));
                return pay(p("objectType"), p("objectId").isEmpty() ? s(rp, "visitId") : p("objectId"), p("payWay"), s(rr, "payMoney"), s(op, "doctorId"), p("cardNo"));
            }
            case "payment/appointment": return pay("REG_PAY", pick("regId", "reserveNo", "RegId", "ReserveNo", "objectId", "orderId"), pick("payWay", "channelId"), "", "", pick("cardNo", "CardNo"));
            case "payment/recharge": return pay(pick("objectType", "type").isEmpty() ? "OUT_RECHARGE" : pick("objectType", "type"), "", pick("payWay", "channelId"),
                    pick("payMoney", "amount", "money", "fee"), "", pick("cardNo", "CardNo"));
            case "payment/recipel": return pay("OUT_PAY", pick("visitId", "objectId"), pick("payWay", "channelId"), "", "", p("cardNo"));
            case "payment/payStatus": {
                JsonObject o = need(order(pick("orderId", "orderNo")), "订单不存在");
                boolean paid = "1".equals(s(o, "status"));
                return obj("orderId", s(o, "orderId"), "orderNo", s(o, "orderNo"), "payStatus", paid ? "1" : "0", "tradeState", paid ? "SUCCESS" : "NOTPAY",
                        "totalAmount", s(o, "totalAmount"), "paySuccTime", s(o, "paySuccTime"));
            }
            case "payment/record": return page(desc(rows("payments", x -> (p("cardNo").isEmpty() || p("cardNo").equals(s(x, "cardNo")))
                    && (p("objectType").isEmpty() || p("objectType").equals(s(x, "objectType"))) && s(x, "paySuccTime").startsWith(p("month"))
                    && (p("orderNo").isEmpty() || p("orderNo").equals(s(x, "orderNo"))) && (p("objectId").isEmpty() || p("objectId").equals(s(x, "objectId")))
                    && s(x, "paySuccTime").compareTo(p("beginDate")) >= 0), "paySuccTime"));
            // ---------------------------------------------------------------- 处方订单、物流
            case "outpat/presc/orderList": return page(desc(rows("drugOrders", x -> s(x, "cardNo").equals(p("cardNo"))
                    && (p("prescStatus").isEmpty() || p("prescStatus").equals(s(x, "prescOrderStatus")))), "createTime"));
            case "outpat/presc/orderDetail": return out(drugOrder());
            case "outpat/presc/self": {
                JsonObject o = drugOrder();
                if (!"2".equals(s(o, "prescOrderStatus")) && !"4".equals(s(o, "prescOrderStatus"))) fail("该订单当前状态不可改为自取");
                set(o, "prescOrderStatus", "3", "expressType", "1", "modifyTime", now());
                return str("");
            }
            case "outpat/presc/expressList": return str(gson.toJson(page(desc(rows("expressOrders", x -> s(x, "cardNo").equals(p("cardNo"))
                    && (p("expressOrderStatus").isEmpty() || p("expressOrderStatus").equals(s(x, "status")))), "createTime"))));
            case "outpat/presc/getPrescribePaperInfo": return str("http://images.example/prescription/" + pick("prescId", "visitId", "orderId") + ".png");
            case "payment/expressFee": return str(s(db, "expressFee"));
            case "express/poll": {
                JsonObject o = rows("drugOrders", x -> !p("expressNo").isEmpty() && p("expressNo").equals(s(x, "expressNo"))).stream().findFirst().orElseThrow(() -> new Fail(500, "暂无物流信息"));
                List<JsonObject> track = rows(o.getAsJsonArray("_track"), x -> true);
                return obj("name", s(o, "_company"), "expressNo", s(o, "expressNo"), "receiveAddress", s(o, "receiveAddress"), "expressList", out(desc(track, "time")));
            }
            case "express/confirm": {
                JsonObject o = drugOrder();
                if (!"5".equals(s(o, "prescOrderStatus"))) fail("该订单当前状态不可确认收货");
                set(o, "prescOrderStatus", "7", "modifyTime", now());
                o.getAsJsonArray("_track").add(obj("time", now(), "status", "已签收", "context", "快件已签收，签收人：本人"));
                return str("");
            }
            // ---------------------------------------------------------------- 报告
            case "report/getInspectReport": return out(reports("checks"));
            case "report/getReportList": return out(reports("labs"));
            case "report/getReportDetail": return out(need(one("labs", "reportId", p("ReportId")), "报告不存在").get("reportItems"));
            // ---------------------------------------------------------------- 住院
            case "inpatient/getInptList": {
                String b = p("BeginDate"), e = p("EndDate").isEmpty() ? "9999" : p("EndDate");
                return out(desc(rows("stays", x -> s(x, "cardNo").equals(p("CardNo")) && s(x, "inDate").compareTo(e) <= 0
                        && ("1".equals(s(x, "status")) || s(x, "outDate").compareTo(b) >= 0)), "inDate").stream().map(this::stay).collect(Collectors.toList()));
            }
            case "inpatient/getInptPatientInfo": {
                JsonObject st = currentStay(p("CardNo"));
                return st == null ? JsonNull.INSTANCE : out(stay(st));
            }
            case "inpatient/getInptPaymentItem": {
                JsonObject st = stay(p("InpatientNo"));
                return out(rows(st.getAsJsonArray("_costs"), c -> s(c, "date").compareTo(p("BeginDate")) >= 0 && (p("EndDate").isEmpty() || s(c, "date").compareTo(p("EndDate")) <= 0))
                        .stream().map(c -> with(with(with(with(c, "inpatientNo", s(st, "inpatientNo")), "deptName", s(st, "deptName")), "bedNo", s(st, "bedNo")), "name", s(st, "patientName")))
                        .collect(Collectors.toList()));
            }
            case "inpatient/getDischargeSummary": {
                JsonObject st = discharged(), o = obj(st.get("_summary"));
                return set(o.deepCopy(), "name", s(st, "patientName"), "inpatientNo", s(st, "inpatientNo"), "deptName", s(st, "deptName"), "inDate", s(st, "inDate"),
                        "outDate", s(st, "outDate"), "inDays", s(st, "inday"), "bedNo", s(st, "bedNo"));
            }
            case "inpatient/getDischargeMedicine": {
                JsonObject st = discharged();
                return obj("inDate", s(st, "inDate"), "outDate", s(st, "outDate"), "inDays", s(st, "inday"), "itemList", st.has("_medicine") ? out(st.get("_medicine")) : new JsonArray());
            }
            // ---------------------------------------------------------------- 病历复印
            case "copyRecord/copyRecordOrder": return applyCopy();
            case "copyRecord/copyRecordList": return out(desc(rows("copyRecords", x -> s(x, "cardNo").equals(p("cardNo"))
                    && (p("id").isEmpty() || p("id").equals(s(x, "id"))) && s(x, "createTime").compareTo(p("date")) >= 0), "createTime"));
            // ---------------------------------------------------------------- 收件地址
            case "user/address/list": return out(myAddresses().stream().sorted((x, y) -> s(y, "isDefault").compareTo(s(x, "isDefault"))).collect(Collectors.toList()));
            case "user/address/add":
            case "user/address/update": {
                if (p("fullName").trim().isEmpty() || !p("phone").matches("1\\d{10}") || p("address").trim().isEmpty()) fail("请填写完整的收件人、手机号和详细地址");
                JsonObject ad = path.endsWith("add") ? obj("id", "A" + (1000 + a("addresses").size() + 1 + seq++), "_userId", uid) : myAddress();
                for (String k : new String[]{"fullName", "phone", "provinceCode", "provinceName", "cityCode", "cityName", "areaCode", "areaName", "address"}) ad.addProperty(k, p(k));
                if (path.endsWith("add")) a("addresses").add(ad);
                setDefault(ad, "1".equals(p("isDefault")) || myAddresses().size() == 1, false);
                return str("");
            }
            case "user/address/delete": {
                JsonObject ad = myAddress();
                a("addresses").remove(ad);
                if ("1".equals(s(ad, "isDefault")) && !myAddresses().isEmpty()) myAddresses().get(0).addProperty("isDefault", "1");
                return str("");
            }
            case "user/address/defaultAddress": setDefault(myAddress(), true, true); return str("");
            // ---------------------------------------------------------------- 消息
            case "notification/user/list": {
                String t = p("noticeType");
                return page(desc(rows("personMessages", x -> uid.equals(s(x, "_userId")) && (t.isEmpty() || "0".equals(t) || t.equals(s(x, "_noticeType")))), "itemTime")
                        .stream().map(x -> with(x, "content", x.get("content").toString())).collect(Collectors.toList()));
            }
            case "notification/sys/list": return page(desc(rows("sysMessages", x -> true), "createTime").stream().map(x -> with(x, "isRead", read(x, uid) ? "1" : "0")).collect(Collectors.toList()));
            case "notification/sys/isRead": {
                List<String> ids = Arrays.asList(p("notificationIds").split(","));
                for (JsonObject x : rows("sysMessages", x -> ids.contains(s(x, "id")) && !read(x, uid))) {
                    if (!x.has("_readBy")) x.add("_readBy", new JsonArray());
                    x.getAsJsonArray("_readBy").add(uid);
                }
                return str("");
            }
            case "notification/sys/unread": return str(String.valueOf(rows("sysMessages", x -> !read(x, uid)).size()));
            // ---------------------------------------------------------------- 排队
            case "queue/getQueueList": return out(rows("queues", q -> s(q, "cardNo").equals(p("cardNo")) && (p("regSrial").isEmpty() || p("regSrial").equals(s(q, "regSrial")))
                    && (p("deptCode").isEmpty() || p("deptCode").equals(s(q, "deptName"))) && (p("doctorCode").isEmpty() || p("doctorCode").equals(s(q, "doctorName")))));
            case "queue/addQueueInfo": {
                JsonObject q = rows("queues", x -> p("regSrial").isEmpty() ? s(x, "cardNo").equals(p("cardNo")) && "1".equals(s(x, "status")) : p("regSrial").equals(s(x, "regSrial")))
                        .stream().findFirst().orElseThrow(() -> new Fail(500, "没有需要签到的排队信息"));
                if (!"1".equals(s(q, "status"))) fail("当前状态无需签到");
                set(q, "status", "2", "frontNumber", 1 + rows("queues", x -> "2".equals(s(x, "status"))).size(), "operationDate", now().substring(0, 16));
                message = "签到成功";
                return str("");
            }
            default:
                throw new Fail(404, "接口不存在：" + path);
        }
    }

    // ==================================================================== 账号、就诊卡

    private JsonElement sendCode() {
        String phone = p("phone"), type = p("type");
        if (!phone.matches("1\\d{10}")) fail("请输入正确的手机号");
        boolean known = one("users", "phone", phone) != null;
        if ("register".equals(type) && known) fail("该手机号已注册，请直接登录");
        if ("login".equals(type) && !known) fail("该手机号尚未注册");
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        codes.put(phone, code);
        message = "验证码已发送";
        return new JsonArray();
    }

    private void checkCode(String type) {
        String code = codes.get(type == null ? p("phone") : p("phone") + "|" + type);
        if (code == null || !code.equals(p("code"))) fail("验证码错误或已失效");
    }

    private JsonElement login(JsonObject u) {
        String token = hex(32);
        tokens.put(token, s(u, "id"));
        message = "登录成功";
        return str(token);
    }

    private JsonObject card(JsonObject c) {
        JsonObject pt = one("patients", "patientId", s(c, "patientId")), o = new JsonObject();
        for (String k : new String[]{"address", "cardNo", "cardType", "guardIdNo", "guardIdType", "guardName", "idType", "maritalStatus", "name", "patientId", "patientType", "phone", "sex"}) o.add(k, pt.get(k));
        return set(o, "birthDay", s(pt, "birthDate"), "idNo", s(pt, "idCard"), "cardTypeName", "就诊卡", "id", s(c, "id"), "userId", s(c, "userId"),
                "isDefaultUser", s(c, "isDefaultUser"), "type", "0", "modifyUserName", s(user, "nickName"));
    }

    private List<JsonObject> myCards() {
        return rows("cards", c -> s(user, "id").equals(s(c, "userId")));
    }

    private JsonObject myCard(String id) {
        return myCards().stream().filter(c -> s(c, "id").equals(id)).findFirst().orElseThrow(() -> new Fail(500, "就诊卡不存在"));
    }

    private JsonElement addCard(String uid) {
        checkCode("addCard");
        JsonObject pt;
        if ("2".equals(p("addType"))) {
            if (p("name").trim().isEmpty()) fail("请填写就诊人姓名");
            if (!p("idNo").isEmpty() && one("patients", "idCard", p("idNo")) != null) fail("该证件号已在我院建档，请使用“绑定就诊卡”");
            int n = a("patients").size() + 1;
            pt = obj("patientId", "P" + (100000 + n), "cardNo", "ZJ" + (10000000 + n), "cardType", "1", "name", p("name"), "sex", p("sex"), "birthDate", p("birthDay"),
                    "idType", p("idType"), "idCard", p("idNo"), "phone", p("phone"), "address", p("address"), "guardName", p("guardName"), "guardIdType", p("guardIdType"),
                    "guardIdNo", p("guardIdNo"), "patientType", p("patientType").isEmpty() ? "1" : p("patientType"), "maritalStatus", "");
            a("patients").add(pt);
        } else {
            pt = need(one("patients", "patientId", p("patientId")), "未查询到该就诊人的建档信息");
        }
        if (myCards().stream().anyMatch(c -> s(c, "patientId").equals(s(pt, "patientId")))) fail("该就诊人已绑定，请勿重复添加");
        if (myCards().size() >= 5) fail("每个账号最多绑定5位就诊人");
        a("cards").add(obj("id", "C" + (2000 + a("cards").size() + 1 + seq++), "userId", uid, "patientId", s(pt, "patientId"), "isDefaultUser", myCards().isEmpty() ? "1" : "0"));
        message = "绑定成功";
        return new JsonArray();
    }

    /** Adds a personal message for every account that has bound the card; pairs are name/value rows. */
    private void notice(String cardNo, String type, String title, String tips, String objectId, String... pairs) {
        JsonObject pt = one("patients", "cardNo", cardNo);
        JsonArray content = new JsonArray();
        for (int i = 0; i + 1 < pairs.length; i += 2) content.add(obj("name", pairs[i], "value", pairs[i + 1]));
        for (JsonObject c : rows("cards", c -> pt != null && s(pt, "patientId").equals(s(c, "patientId")))) {
            a("personMessages").add(obj("_userId", s(c, "userId"), "_noticeType", type, "title", title, "tips", tips, "itemTime", now(), "objectId", objectId, "content", content));
        }
    }

    // ==================================================================== 排班、预约

    private List<LocalDate> days() {
        List<LocalDate> l = new ArrayList<>();
        for (int i = 1; i <= 7; i++) l.add(LocalDate.now().plusDays(i));
        return l;
    }

    private List<JsonObject> docs() {
        String dept = p("DeptId"), doc = p("DoctorId");
        boolean famous = "1".equals(p("isFamous"));
        return rows("doctors", d -> (dept.isEmpty() || dept.equals(s(d, "deptId"))) && (doc.isEmpty() || doc.equals(s(d, "doctorId"))) && (!famous || famous(d)));
    }

    private static boolean famous(JsonObject d) {
        return "1".equals(s(d, "_famous"));
    }

    private boolean hasFamous(String deptId) {
        return rows("doctors", d -> famous(d) && (deptId.equals(s(d, "deptId")) || deptId.equals(s(dept(s(d, "deptId")), "pDeptId")))).size() > 0;
    }

    private static boolean in(String shifts, LocalDate day, String half) {
        return ("," + shifts + ",").contains("," + day.getDayOfWeek().getValue() + half + ",");
    }

    private static boolean works(JsonObject d, LocalDate day, String half) {
        return in(s(d, "_shifts"), day, half);
    }

    private static boolean stopped(JsonObject d, LocalDate day, String half) {
        return in(s(d, "_stop"), day, half);
    }

    private static String half(String h) {
        return "A".equals(h) ? "上午" : "下午";
    }

    private static String sid(JsonObject d, LocalDate day, String h) {
        return s(d, "doctorId") + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + h;
    }

    private List<String> slots(String h) {
        List<String> l = new ArrayList<>();
        JsonArray a = db.getAsJsonObject("slots").getAsJsonArray(h);
        if (a != null) a.forEach(e -> l.add(e.getAsString()));
        return l;
    }

    /** Places left in one slot ("08:00-08:30") or, for "A"/"P", in the whole half day. */
    private int left(JsonObject d, LocalDate day, String slot) {
        if (slot.length() == 1) return slots(slot).stream().mapToInt(x -> left(d, day, x)).sum();
        long held = rows("bookings", b -> s(b, "reserveDoctorId").equals(s(d, "doctorId")) && s(b, "reserveTime").equals(day.toString())
                && s(b, "reserveTimePeriod").equals(slot) && ("2".equals(s(b, "reserveStatus")) || "4".equals(s(b, "reserveStatus")))).size();
        return (int) Math.max(0, db.get("slotCapacity").getAsInt() - Math.floorMod((s(d, "doctorId") + day + slot).hashCode(), 4) - held);
    }

    private boolean worksIn(JsonObject d, LocalDate b, LocalDate e) {
        return days().stream().anyMatch(day -> !day.isBefore(b) && !day.isAfter(e) && (works(d, day, "A") || works(d, day, "P")));
    }

    private JsonObject doctorRow(JsonObject d, LocalDate b, LocalDate e) {
        String am = "0", pm = "0";
        int amount = 0;
        boolean open = false;
        for (LocalDate day : days()) for (String h : HALVES) {
            if (day.isBefore(b) || day.isAfter(e) || !works(d, day, h)) continue;
            if ("A".equals(h)) am = "1"; else pm = "1";
            if (!stopped(d, day, h)) {
                open = true;
                amount += left(d, day, h);
            }
        }
        return set(out(d).getAsJsonObject(), "am", am, "pm", pm, "amount", amount, "isClose", worksIn(d, b, e) && !open ? "1" : "0");
    }

    private JsonElement lock() {
        String[] k = p("SchedulingId").split("-");
        JsonObject d = k.length == 3 ? one("doctors", "doctorId", k[0]) : null;
        if (d == null) fail("排班信息不存在");
        LocalDate day = LocalDate.parse(k[1], DateTimeFormatter.BASIC_ISO_DATE);
        String slot = p("BeginTime") + "-" + p("EndTime"), cardNo = p("CardNo");
        if (!works(d, day, k[2]) || !slots(k[2]).contains(slot) || !day.isAfter(LocalDate.now())) fail("该号源不存在或已过期");
        if (stopped(d, day, k[2])) fail("该时段医生停诊，请选择其他时段");
        JsonObject pt = need(one("patients", "cardNo", cardNo), "就诊卡信息有误");
        if (left(d, day, slot) <= 0) fail("该时段号源已约满，请选择其他时段");
        if (!rows("bookings", b -> cardNo.equals(s(b, "patientCardNo")) && s(d, "doctorId").equals(s(b, "reserveDoctorId")) && day.toString().equals(s(b, "reserveTime"))
                && ("2".equals(s(b, "reserveStatus")) || "4".equals(s(b, "reserveStatus")))).isEmpty()) fail("您已预约该医生当日号源，请勿重复预约");
        boolean free = num(s(d, "fee")) <= 0;
        String no = id("GH"), t = now(), dept = s(d, "deptId");
        JsonObject b = obj("id", "R" + (10001 + a("bookings").size()), "channelId", "", "patientName", s(pt, "name"), "address", loc(dept), "reserveTimePeriod", slot,
                "patientIdType", s(pt, "idType"), "patientIdNo", s(pt, "idCard"), "phone", s(pt, "phone"), "reserveStatus", free ? "4" : "2", "reserveBarCode", no,
                "reason", "", "hisOrderNo", "HIS" + no.substring(2), "patientCardNo", cardNo, "patientSex", s(pt, "sex"), "chargeTypeName", "自费", "orderId", "",
                "payTime", free ? t : "", "fee", s(d, "fee"), "orderStatus", free ? "2" : "1", "reserveNo", no, "registerNo", 1 + rows("bookings", x -> true).size() % 40,
                "reserveDeptId", dept, "reserveInterval", half(k[2]), "createTime", t, "modifyTime", t, "payStatus", free ? "1" : "0", "registerStatus", "0",
                "reserveDept", s(d, "deptName"), "reserveTime", day, "shiftDetailId", p("SchedulingId"), "reserveDoctor", s(d, "doctorName"),
                "hisPatientId", s(pt, "patientId"), "patientCardType", s(pt, "cardType"), "reserveDoctorId", s(d, "doctorId"));
        a("bookings").add(b);
        if ("603001".equals(dept)) {   // 自费体检：缴费后预约方可生效，以门诊待缴费的形式出现
            JsonArray items = new JsonArray();
            items.add(obj("itemName", "健康体检套餐", "itemSpec", "套", "packageQuantity", "1套", "price", s(d, "fee"), "totalPrice", s(d, "fee")));
            a("visits").add(obj("visitId", no, "cardNo", cardNo, "cardType", s(pt, "cardType"), "patientId", s(pt, "patientId"), "patientName", s(pt, "name"),
                    "sex", s(pt, "sex"), "patientType", s(pt, "patientType"), "visitTime", t, "deptId", dept, "deptName", s(d, "deptName"), "doctorId", s(d, "doctorId"),
                    "doctorName", s(d, "doctorName"), "diagnosis", "健康体检", "totalFee", s(d, "fee"), "unpaidFee", s(d, "fee"), "medicare_amount", "0.00", "status", "0", "_items", items));
        }
        notice(cardNo, "1", "挂号", free ? "预约成功" : "锁号成功，请尽快支付", no, "就诊人", s(pt, "name"), "就诊科室", s(d, "deptName"),
                "就诊医生", s(d, "doctorName"), "就诊时间", day + " " + slot);
        return obj("regId", no, "fee", s(d, "fee"), "deptId", dept, "doctorId", s(d, "doctorId"));
    }

    private void expireLocks() {
        int minutes = (int) num(s(db.getAsJsonObject("config"), "reg_lock_cut_down_time"));
        String limit = LocalDateTime.now().minusMinutes(minutes <= 0 ? 15 : minutes).format(TIME);
        for (JsonObject b : rows("bookings", x -> "2".equals(s(x, "reserveStatus")) && s(x, "createTime").compareTo(limit) < 0)) {
            set(b, "reserveStatus", "1", "modifyTime", now());
        }
    }

    private JsonObject booking(String no) {
        return rows("bookings", b -> !no.isEmpty() && (no.equals(s(b, "reserveNo")) || no.equals(s(b, "id")))).stream().findFirst().orElse(null);
    }

    private JsonObject follow(String uid) {
        return rows("follows", f -> uid.equals(s(f, "userId")) && p("doctorId").equals(s(f, "doctorId")) && (p("source").isEmpty() || p("source").equals(s(f, "source"))))
                .stream().findFirst().orElse(null);
    }

    // ==================================================================== 支付

    private JsonElement pay(String type, String oid, String way, String money, String doctorId, String cardNo) {
        if (!Arrays.asList("WX_APP", "ALI_APP", "WX_MMP").contains(way)) fail("暂不支持该支付方式");
        double amount;
        String subject;
        switch (type) {
            case "OUT_RECHARGE":
            case "IN_RECHARGE": {
                amount = num(money);
                if (amount <= 0) fail("请输入正确的充值金额");
                subject = "门诊预交金充值";
                if ("IN_RECHARGE".equals(type)) {
                    JsonObject st = currentStay(cardNo);
                    if (st == null || !"1".equals(s(st, "status"))) fail("当前患者未住院，无需充值");
                    if (amount % 100 != 0) fail("住院预交金充值金额须为100的整数倍");
                    oid = s(st, "inpatientNo");
                    subject = "住院预交金充值";
                }
                break;
            }
            case "OUT_PAY": {
                JsonObject v = need(one("visits", "visitId", oid), "就诊记录不存在");
                if (!"0".equals(s(v, "status"))) fail("该就诊记录无待缴费用");
                amount = num(s(v, "unpaidFee"));
                subject = booking(oid) != null ? "自费体检缴费" : "门诊缴费";
                cardNo = s(v, "cardNo");
                break;
            }
            case "COPY_RECORD": {
                JsonObject c = need(one("copyRecords", "id", oid), "复印申请不存在");
                if ("1".equals(s(c, "_paid"))) fail("该申请已支付");
                amount = num(s(c, "totalAmount"));
                subject = "病历复印费";
                break;
            }
            case "ONLINE_PAY": {
                JsonObject d = need(one("consultDoctors", "doctorId", doctorId), "医生不存在");
                if (!"1".equals(s(d, "isOpen"))) fail("该医生暂未开通图文问诊");
                amount = num(s(d, "visitPrice"));
                subject = "图文问诊-" + s(d, "doctorName");
                oid = doctorId;
                break;
            }
            default: {
                JsonObject b = need(booking(oid), "预约记录不存在");
                if (!"2".equals(s(b, "reserveStatus"))) fail("该预约已不是待支付状态");
                amount = num(s(b, "fee"));
                subject = "挂号费-" + s(b, "reserveDept");
                oid = s(b, "reserveNo");
                cardNo = s(b, "patientCardNo");
                type = "REG_PAY";
            }
        }
        String no = id("PAY");
        orders.add(obj("orderId", no, "orderNo", no, "objectType", type, "objectId", oid, "payWay", way, "totalAmount", m(amount), "subject", subject,
                "cardNo", cardNo, "status", "0", "createTime", now(), "paySuccTime", ""));
        JsonObject r = obj("orderId", no, "orderNo", no, "totalAmount", m(amount), "payStatus", "0");
        if ("WX_APP".equals(way)) {
            r.addProperty("credential", gson.toJson(obj("appId", "wx5f2a8c3e9d1b7a40", "partnerId", "1600123456", "prepayId", "wx" + no.substring(3) + hex(8),
                    "nonceStr", hex(32), "timeStamp", System.currentTimeMillis() / 1000, "packageValue", "Sign=WXPay", "sign", hex(32).toUpperCase(Locale.ROOT))));
        } else if ("ALI_APP".equals(way)) {
            r.addProperty("credential", "app_id=2021001166600000&biz_content=" + enc(gson.toJson(obj("out_trade_no", no, "total_amount", m(amount), "subject", subject,
                    "product_code", "QUICK_MSECURITY_PAY"))) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(now()) + "&version=1.0&sign=" + enc(hex(64)));
        } else {
            r.addProperty("directUrl", base + "/wxmmp/pay?orderNo=" + no);
        }
        return r;
    }

    private JsonObject order(String no) {
        return orders.stream().filter(o -> !no.isEmpty() && (no.equals(s(o, "orderNo")) || no.equals(s(o, "orderId")))).findFirst().orElse(null);
    }

    /** Confirms an order as the payment platform would; applies it to the booking, bill, deposit or copy it is for. */
    void markPaid(String no) {
        JsonObject o = order(no == null ? "" : no);
        if (o == null) throw new IllegalArgumentException("no such order: " + no);
        if ("1".equals(s(o, "status"))) return;
        String t = now(), type = s(o, "objectType"), oid = s(o, "objectId"), way = s(o, "payWay"), amount = s(o, "totalAmount"), his = oid;
        set(o, "status", "1", "paySuccTime", t);
        JsonObject b = booking(oid);
        if (b != null && ("REG_PAY".equals(type) || "OUT_PAY".equals(type))) {
            set(b, "reserveStatus", "4", "orderStatus", "2", "payStatus", "1", "payTime", t, "orderId", no, "channelId", way, "modifyTime", t);
            notice(s(b, "patientCardNo"), "1", "挂号", "预约成功", s(b, "reserveNo"), "就诊人", s(b, "patientName"), "就诊科室", s(b, "reserveDept"),
                    "就诊医生", s(b, "reserveDoctor"), "就诊时间", s(b, "reserveTime") + " " + s(b, "reserveTimePeriod"));
        }
        if ("OUT_PAY".equals(type)) {
            set(one("visits", "visitId", oid), "status", "1", "unpaidFee", "0.00");
            rows("prescs", x -> oid.equals(s(x, "visitId"))).forEach(x -> x.addProperty("prescStatus", "1"));
            notice(s(o, "cardNo"), "2", "缴费", "缴费成功", oid, "缴费金额", "¥" + amount, "缴费项目", s(o, "subject"));
        } else if ("IN_RECHARGE".equals(type)) {
            JsonObject st = one("stays", "inpatientNo", oid);
            set(st, "deposit", m(num(s(st, "deposit")) + num(amount)), "balance", m(num(s(st, "balance")) + num(amount)));
        } else if ("COPY_RECORD".equals(type)) {
            set(one("copyRecords", "id", oid), "_paid", "1", "payChannel", way);
        } else if ("OUT_RECHARGE".equals(type)) {
            his = "YJ" + no.substring(3);
        }
        a("payments").add(obj("id", 10001 + a("payments").size(), "orderNo", no, "hisOrderId", his, "receiptNum", "SJ" + no.substring(3), "channelId", way,
                "subject", s(o, "subject"), "totalAmount", amount, "paySuccTime", t, "cardNo", s(o, "cardNo"), "objectType", type, "objectId", oid));
    }

    // ==================================================================== 报告、住院、复印、地址

    private List<JsonObject> reports(String kind) {
        String b = p("BeginDate"), e = p("EndDate").isEmpty() ? "9999" : p("EndDate");
        return desc(rows(kind, r -> s(r, "cardNo").equals(p("CardNo")) && s(r, "reportDate").compareTo(b) >= 0 && s(r, "reportDate").compareTo(e) <= 0
                && (p("type").isEmpty() || p("type").equals(s(r, "_visitType"))) && (p("visitId").isEmpty() || p("visitId").equals(s(r, "_visitId")))
                && (p("ReportId").isEmpty() || p("ReportId").equals(s(r, "reportId")))), "reportDate");
    }

    private JsonObject currentStay(String cardNo) {
        List<JsonObject> l = desc(rows("stays", x -> s(x, "cardNo").equals(cardNo)), "inDate");
        return l.stream().filter(x -> "1".equals(s(x, "status"))).findFirst().orElse(l.isEmpty() ? null : l.get(0));
    }

    private JsonObject stay(String inpatientNo) {
        return need(one("stays", "inpatientNo", inpatientNo), "住院记录不存在");
    }

    /** A stay as sent: an ongoing stay counts its days up to today. */
    private JsonObject stay(JsonObject st) {
        return "1".equals(s(st, "status")) ? with(st, "inday", String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(s(st, "inDate")), LocalDate.now()) + 1)) : st;
    }

    private JsonObject discharged() {
        JsonObject st = stay(p("InpatientNo"));
        if ("1".equals(s(st, "status"))) fail("患者尚未出院");
        return st;
    }

    private JsonElement applyCopy() {
        JsonObject pt = need(one("patients", "cardNo", p("cardNo")), "就诊卡信息有误");
        int copies = (int) num(p("copiesNumber"));
        if (copies < 1) fail("请选择复印份数");
        if (p("copyModule").isEmpty()) fail("请选择复印内容");
        boolean express = "2".equals(p("obtainType"));
        if (express && p("expressAddress").trim().isEmpty()) fail("请选择收件地址");
        double copy = copies * num(s(db, "copyPrice")), fee = express ? num(s(db, "expressFee")) : 0;
        String no = id("FY"), address = express ? p("expressAddress") : s(db.getAsJsonObject("config"), "copy_self_address");
        a("copyRecords").add(obj("id", no, "cardNo", p("cardNo"), "patientId", s(pt, "patientId"), "type", p("type"), "createTime", now(), "diagnosis", p("diagnosis"),
                "purpose", p("purpose"), "copyModule", p("copyModule"), "copiesNumber", copies, "copyAmount", m(copy), "totalAmount", m(copy + fee), "expressStatus", m(fee),
                "obtainType", p("obtainType"), "payChannel", "", "source_id", p("source_id"), "_paid", "0", "_apply", req.deepCopy()));
        return obj("recordId", no, "totalAmount", m(copy + fee), "hisOrderId", "BA" + no.substring(2), "expressAmount", m(fee), "obtainAddress", address, "copyAmount", m(copy));
    }

    private JsonObject drugOrder() {
        return need(one("drugOrders", "orderNo", p("orderId")), "订单不存在");
    }

    private List<JsonObject> myAddresses() {
        return rows("addresses", x -> s(user, "id").equals(s(x, "_userId")));
    }

    private JsonObject myAddress() {
        return myAddresses().stream().filter(x -> s(x, "id").equals(p("id"))).findFirst().orElseThrow(() -> new Fail(500, "收件地址不存在"));
    }

    private void setDefault(JsonObject ad, boolean on, boolean force) {
        if (on || force) myAddresses().forEach(x -> x.addProperty("isDefault", x == ad ? "1" : "0"));
        else ad.addProperty("isDefault", "0");
    }

    private static boolean read(JsonObject m, String uid) {
        return m.has("_readBy") && m.getAsJsonArray("_readBy").contains(new JsonPrimitive(uid));
    }

    private String loc(String deptId) {
        return s(dept(deptId), "_location");
    }

    private JsonObject dept(String id) {
        return one("depts", "deptId", id);
    }

    // ==================================================================== JSON helpers

    private JsonArray a(String key) {
        return db.getAsJsonArray(key);
    }

    private JsonArray list(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return a(key);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private String p(String key) {
        return s(req, key);
    }

    /** The first non-empty request value among the given names. */
    private String pick(String... keys) {
        return Arrays.stream(keys).map(this::p).filter(v -> !v.isEmpty()).findFirst().orElse("");
    }

    private List<JsonObject> rows(String key, Predicate<JsonObject> f) {
        return rows(a(key), f);
    }

    private static List<JsonObject> rows(JsonArray a, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject() && f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject one(String key, String field, String value) {
        return rows(key, o -> !value.isEmpty() && value.equals(s(o, field))).stream().findFirst().orElse(null);
    }

    private static <T> T need(T o, String msg) {
        if (o == null) throw new Fail(500, msg);
        return o;
    }

    private static void fail(String msg) {
        throw new Fail(500, msg);
    }

    private static List<JsonObject> desc(List<JsonObject> l, String key) {
        l.sort((x, y) -> s(y, key).compareTo(s(x, key)));
        return l;
    }

    /** A copy for sending: keys starting with '_' (internal) are left out, lists become arrays. */
    private static JsonElement out(Object v) {
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            ((List<?>) v).forEach(x -> a.add(out(x)));
            return a;
        }
        JsonElement e = (JsonElement) v;
        if (e == null) return JsonNull.INSTANCE;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(out(x)));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        e.getAsJsonObject().entrySet().stream().filter(en -> !en.getKey().startsWith("_")).forEach(en -> o.add(en.getKey(), out(en.getValue())));
        return o;
    }

    private static JsonObject with(JsonObject o, String key, String value) {
        JsonObject c = o.deepCopy();
        c.addProperty(key, value);
        return c;
    }

    /** Sets key/value pairs (values as strings, JsonElements as they are); returns o. */
    private static JsonObject set(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject obj(Object... kv) {
        return set(new JsonObject(), kv);
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonPrimitive str(String v) {
        return new JsonPrimitive(v);
    }

    /** One page ({"content","last",...}) of the list by pageNum/pageSize; an empty pageSize means all. */
    private JsonObject page(List<JsonObject> l) {
        long size = (long) num(p("pageSize")), num = Math.max(1, (long) num(p("pageNum")));
        long from = size <= 0 ? 0 : Math.min(l.size(), (num - 1) * size), to = size <= 0 ? l.size() : Math.min(l.size(), num * size);
        return obj("content", out(l.subList((int) from, (int) to)), "last", new JsonPrimitive(to >= l.size()), "totalElements", new JsonPrimitive(l.size()),
                "number", new JsonPrimitive(num), "size", new JsonPrimitive(size <= 0 ? l.size() : size));
    }

    private static LocalDate date(String v, LocalDate otherwise) {
        try {
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private String id(String prefix) {
        return prefix + LocalDateTime.now().format(STAMP) + String.format(Locale.US, "%04d", ++seq);
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String m(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
