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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The hospital's records (from /hospital.json) and one answer per endpoint; HospitalServer synchronises the calls. */
final class Hospital {
    /** A refusal, answered as {"code":code,"message":message}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}"), VAR = Pattern.compile("\\{([\\w.]+)}");
    private static final String[] HALVES = {"A", "P"};

    final Map<String, String> tokens = new HashMap<>();   // login token -> user id
    final Map<String, String> codes = new HashMap<>();    // "phone|type" and "phone" -> last SMS code
    final Map<String, byte[]> files = new HashMap<>();    // Qiniu key -> uploaded bytes
    private final List<JsonObject> orders = new ArrayList<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    String base = "";                                      // http://127.0.0.1:port
    private JsonObject db, req, user;
    private String message;
    private int seq;

    /** (Re)loads hospital.json with its dates (not birth dates) moved by (today - anchor) days, and forgets all state. */
    void load() {
        try (Reader r = new InputStreamReader(Hospital.class.getResourceAsStream("/hospital.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("hospital.json not readable", e);
        }
        long days = ChronoUnit.DAYS.between(LocalDate.parse(s(db, "anchor")), LocalDate.now());
        db = strings(db, "", (k, v) -> k.toLowerCase(Locale.ROOT).contains("birth") ? v : replace(DATE, v, d -> LocalDate.parse(d).plusDays(days).toString())).getAsJsonObject();
        tokens.clear();
        codes.clear();
        files.clear();
        orders.clear();
        seq = 0;
    }

    /** Answers one call with the BaseResponse object {"code","message","data"}. */
    JsonObject handle(String path, JsonObject body, String token) {
        req = body == null ? new JsonObject() : body;
        user = one("users", "id", tokens.getOrDefault(token == null ? "" : token, ""));
        message = "操作成功";
        try {
            expireLocks();
            boolean open = false;   // publicPaths: the calls answered without a logged-in user (path prefixes)
            for (JsonElement e : a("publicPaths")) open |= path.startsWith(e.getAsString());
            if (user == null && !open) throw new Fail(401, "登录已失效，请重新登录");
            JsonElement data = route(path, s(user, "id"));
            return obj("code", new JsonPrimitive(200), "message", message, "data", data);
        } catch (Fail f) {
            return obj("code", new JsonPrimitive(f.code), "message", f.getMessage());
        } catch (RuntimeException e) {   // a request the stand-in cannot read: answered like a server error
            return obj("code", new JsonPrimitive(500), "message", "系统繁忙，请稍后再试（" + e + "）");
        }
    }

    private JsonElement route(String path, String uid) {
        switch (path) {
            // ---- 账号
            case "msg/getCode": {
                String phone = p("phone"), type = p("type"), code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                if (!phone.matches("1\\d{10}")) fail("请输入正确的手机号");
                if ("register".equals(type) && one("users", "phone", phone) != null) fail("该手机号已注册，请直接登录");
                if ("login".equals(type) && one("users", "phone", phone) == null) fail("该手机号尚未注册");
                codes.put(phone + "|" + type, code);
                codes.put(phone, code);
                message = "验证码已发送";
                return new JsonArray();
            }
            case "user/login": {
                JsonObject u = need(one("users", "phone", p("phone")), "该手机号尚未注册");
                if (!s(u, "password").equals(p("password"))) fail("手机号或密码错误");
                return login(u);
            }
            case "user/codeLogin":
                checkCode("login");
                return login(need(one("users", "phone", p("phone")), "该手机号尚未注册"));
            case "user/register":
                if (one("users", "phone", p("phone")) != null) fail("该手机号已注册，请直接登录");
                if (p("password").length() < 6) fail("密码长度不能少于6位");
                checkCode("register");
                return login(add("users", "id", "U" + (2000 + a("users").size()), "phone", p("phone"), "password", p("password"), "sex", "", "nickName", ""));
            case "user/resetPassword": {   // token: the one user/codeLogin gave
                JsonObject u = one("users", "id", tokens.getOrDefault(p("token"), ""));
                if (u == null || !s(u, "phone").equals(p("phone"))) fail("验证已失效，请重新获取验证码");
                return done(u, "password", p("password"));
            }
            case "user/change":
                checkCode(null);
                if (one("users", "phone", p("phone")) != null) fail("该手机号已被其他账号使用");
                return done(user, "phone", p("phone"));
            case "user/userInfo": return obj("id", uid, "phone", s(user, "phone"), "sex", s(user, "sex"), "nickName", s(user, "nickName"));
            case "app/feedback/add":
                if (p("content").trim().isEmpty()) fail("请输入反馈内容");
                message = "感谢您的反馈";
                return str("");
            case "qiniu/getToken": {   // Qiniu's "accessKey:sign:base64(putPolicy)" form, which its SDK parses
                String policy = "{\"scope\":\"zhujiang-images\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                // The part between the colons is random hex. In a real Qiniu upload token it is
                // the URL-safe Base64 of an HMAC-SHA1 of the encoded policy under the account's
                // secret key, so Qiniu's own servers would refuse this token.
                return str("zjStandInAk:" + hex(28) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
            }
            // The tail is random hex, whereas a Tencent IM UserSig is generated with the app's
            // secret key. The IM SDK stub's login only checks that the signature is non-empty.
            case "im/imOpenLoginSvc/accountImport": return str("eJw1jF0LgjAYhf" + hex(48));
            // ---- 就诊卡
            case "family/list": return out(map(myCards(), this::card));
            case "family/getPatientInfo": {   // the HIS record: adult by name + id number; child without one by name + guardian's id number
                boolean byGuard = "2".equals(p("PatientType")) && p("IdCard").isEmpty();
                return out(rows("patients", x -> s(x, "name").equals(p("Name")) && s(x, byGuard ? "guardIdNo" : "idCard").equalsIgnoreCase(p(byGuard ? "GuardIdNo" : "IdCard"))));
            }
            case "family/add": return addCard(uid);
            case "family/defaultUser": {
                return only(myCards(), myCard(p("cardId")), "isDefaultUser");
            }
            case "family/update": {   // status "0" unbinds, "1" refreshes (a card is read from its HIS record anyway)
                JsonObject c = myCard(p("id"));
                if ("0".equals(p("status")) && a("cards").remove(c) && "1".equals(s(c, "isDefaultUser")) && !myCards().isEmpty()) myCards().get(0).addProperty("isDefaultUser", "1");
                return str("");
            }
            case "family/getCardPatientInfo": return out(card(myCard(p("id"))));
            case "family/updateCardPatientInfo": {
                JsonObject pt = one("patients", "patientId", s(myCard(p("id")), "patientId"));
                for (String k : new String[]{"phone", "address"}) if (!p(k).isEmpty()) pt.addProperty(k, p(k));
                return str("");
            }
            // ---- 首页、字典、配置
            case "dict/list": return out(obj(db.get("dicts")).has(p("parentCode")) ? obj(db.get("dicts")).get(p("parentCode")) : new JsonArray());
            case "sys/config/valuesMap": {
                JsonObject c = obj(db.get("config")), o = new JsonObject();
                for (String k : p("codes").split("\\|")) if (c.has(k.trim())) o.add(k.trim(), c.get(k.trim()));
                return o;
            }
            case "home/list": return out(a("homeServices"));
            case "home/common": return out(rows("depts", x -> "1".equals(s(x, "_common"))));
            case "banner/list": return out(a("banners"));
            case "notice/list": return out(match("notices", "createTime"));
            case "article/list": return page(map(match("articles", "modifyTime", "idChannel", "idChannel"), x -> with(x, "content", enc(s(x, "content")))));
            // ---- 科室、医生、号源
            case "reg/getDeptInfo":
            case "information/getHosDept": {
                String id = p("DeptId"), pid = p("PDeptId").isEmpty() ? "0" : p("PDeptId");
                return out(rows("depts", x -> (id.isEmpty() ? pid.equals(s(x, "pDeptId")) : id.equals(s(x, "deptId")))
                        && s(x, "deptName").contains(p("KeyWord")) && (!"1".equals(p("isFamous")) || hasFamous(s(x, "deptId")))));
            }
            case "information/getHosDoctor": return out(docs());
            case "reg/getResTimeStat":   // per day of the coming week: status 0 no clinic, 1 open, 2 stopped (停诊); amount = places left
                return out(map(days(), day -> {
                    int[] t = tally(docs(), day, day);
                    return obj("shiftDate", day, "status", t[0] == 0 ? "0" : t[1] > 0 ? "1" : "2", "amount", t[2]);
                }));
            case "reg/getDoctorInfo": {
                LocalDate b = date("BeginDate", LocalDate.MIN), e = date("EndDate", LocalDate.MAX);
                return out(map(docs().stream().filter(d -> (s(d, "doctorName") + s(d, "goodAt")).contains(p("KeyWord")) && (p("BeginDate").isEmpty() || tally(Collections.singletonList(d), b, e)[0] > 0))
                        .collect(Collectors.toList()), d -> doctorRow(d, b, e)));
            }
            case "reg/getReservationList": {   // one entry per half day the doctor works in the range; schedulingId = doctorId-yyyyMMdd-A|P
                LocalDate b = date("BeginDate", LocalDate.MIN), e = date("EndDate", LocalDate.MAX);
                JsonArray r = new JsonArray();
                for (JsonObject d : docs()) for (LocalDate day : days()) for (String h : HALVES) if (!day.isBefore(b) && !day.isAfter(e) && at(d, "_shifts", day, h)) {
                    r.add(obj("schedulingId", s(d, "doctorId") + "-" + day.format(DAY) + "-" + h, "regTypeName", famous(d) ? "专家号" : "普通号", "interval", half(h), "fee", s(d, "fee")));
                }
                return r;
            }
            case "reg/getResPeriodList": {   // the time slots of one half day
                String[] k = p("SchedulingId").split("-");
                JsonObject d = need(k.length == 3 ? one("doctors", "doctorId", k[0]) : null, "排班信息不存在");
                LocalDate day = LocalDate.parse(k[1], DAY);
                boolean stop = at(d, "_stop", day, k[2]);
                return out(map(slots(k[2]), slot -> make("slot", "d", d, "dept", dept(s(d, "deptId")), "type", famous(d) ? "1" : "2", "cap", db.get("slotCapacity"),
                        "half", half(k[2]), "day", day, "begin", slot.substring(0, 5), "end", slot.substring(6), "work", stop ? "0" : "1", "left", stop ? 0 : left(d, day, slot))));
            }
            case "reg/getReservationListByKeyWord": {
                String kw = p("KeyWord").trim();
                return obj("dept", depts(kw), "doctor", out(map(docs().stream().filter(d -> !kw.isEmpty() && (s(d, "doctorName") + s(d, "deptName") + s(d, "goodAt")).contains(kw)).collect(Collectors.toList()),
                                d -> doctorRow(d, LocalDate.MIN, LocalDate.MAX))));
            }
            // ---- 预约 (reserveStatus 1 已关闭, 2 待支付, 3 已取消, 4 已完成)
            case "reg/regLock": return lock();
            case "reg/getReservelist": return page(match("bookings", "createTime", "patientCardNo", "*cardNo", "reserveStatus", "reserveStatus"));
            case "reg/getReserveinfo": return out(need(booking(p("reserveNo")), "预约记录不存在"));
            case "reg/cancelRegLock": {
                JsonObject b = need(booking(p("RegId").isEmpty() ? p("ReqNo") : p("RegId")), "预约记录不存在"), v = one("visits", "visitId", s(b, "reserveNo"));
                if (!"2".equals(s(b, "reserveStatus"))) fail("该预约已不是待支付状态，无法取消锁号");
                if (v != null) v.addProperty("status", "2");
                return done(b, "reserveStatus", "3", "orderStatus", "3", "reason", p("Reason"), "modifyTime", now());
            }
            case "reg/regCancel": {
                JsonObject b = need(booking(p("reserveNo")), "预约记录不存在");
                if (!"4".equals(s(b, "reserveStatus"))) fail("该预约当前状态不可取消");
                if (s(b, "reserveTime").compareTo(LocalDate.now().toString()) <= 0) fail("就诊当日及已过就诊日期的预约不可取消");
                boolean paid = num(s(b, "fee")) > 0;
                set(b, "reserveStatus", "3", "orderStatus", paid ? "5" : "3", "reason", p("reason"), "modifyTime", now());
                return obj("payRefundId", paid ? id("TK") : "", "refundId", paid ? id("RF") : "");
            }
            case "reg/preRegConfirm": {
                JsonObject b = need(booking(pick("regId", "RegId", "reserveNo", "ReserveNo", "ReqNo", "id")), "预约记录不存在");
                if (!"2".equals(s(b, "reserveStatus"))) fail("该预约已不是待支付状态");
                return obj("isMedicalCareSettle", "0", "payChannels", out(a("payChannels")), "hisOrderNo", s(b, "hisOrderNo"));
            }
            case "follow/status": return obj("count", follow(uid) == null ? "0" : "1");
            case "follow/follow": {   // status is the state before the tap: "1" unfollows, "0" follows
                JsonObject f = follow(uid);
                if ("1".equals(p("status")) && f != null) a("follows").remove(f);
                if (!"1".equals(p("status")) && f == null) add("follows", "userId", uid, "doctorId", p("doctorId"), "deptId", p("deptId"), "deptName", p("deptName"), "source", p("source"));
                return str("");
            }
            case "follow/list": {
                boolean online = "ONLINE".equals(p("source"));
                return page(map(rows("follows", f -> uid.equals(s(f, "userId")) && s(f, "source").equals(online ? "ONLINE" : "REG")),
                        f -> online ? one("consultDoctors", "doctorId", s(f, "doctorId")) : doctorRow(one("doctors", "doctorId", s(f, "doctorId")), LocalDate.MIN, LocalDate.MAX)));
            }
            // ---- 在线问诊 (status 0 待接诊, 1 接诊中, 3 已结束, 6 已取消)
            case "onlineConsultation/getDeptList":
                return out(map(rows("depts", g -> "0".equals(s(g, "pDeptId"))), g -> set(out(g).getAsJsonObject(), "children", out(rows("depts", x -> s(g, "deptId").equals(s(x, "pDeptId")))))));
            case "onlineConsultation/getDoctorList": {
                List<JsonObject> l = match("consultDoctors", "", "doctorId", "doctorId", "isOnline", "isOnline");
                l.removeIf(d -> !s(d, "_types").contains(p("type")) || !p("deptId").isEmpty() && !p("deptId").equals(s(d, "deptId")) && !p("deptId").equals(s(dept(s(d, "deptId")), "pDeptId")));
                if (!p("scoreOrder").isEmpty()) l.sort((x, y) -> ("asc".equals(p("scoreOrder")) ? 1 : -1) * Double.compare(num(s(x, "avgScore")), num(s(y, "avgScore"))));
                return page(l);
            }
            case "onlineConsultation/hotSearch": return out(a("hotSearch"));
            case "onlineConsultation/search": {
                String kw = p("keyword").trim().toUpperCase(Locale.ROOT);
                return obj("dept", depts(kw), "doctor", out(rows("consultDoctors", d -> !kw.isEmpty() && (s(d, "doctorName") + s(d, "deptName") + s(d, "goodAt") + s(d, "pinyinCode")).contains(kw))));
            }
            case "onlineConsultation/submitRecord": {   // the form's fields are kept as they came, plus the doctor's
                JsonObject d = need(one("consultDoctors", "doctorId", p("doctorId")), "请选择问诊医生"), r = req.deepCopy();
                if (p("symptomDescription").trim().isEmpty()) fail("请描述您的病情");
                String no = "CR" + (1001 + a("consultRecords").size());
                set(r, "id", no, "status", "0", "createTime", now(), "firstReplyTime", "", "evaluate", "0");
                for (String k : new String[]{"deptId", "deptName", "doctorName", "imgUrl", "jobTitle"}) r.add(k, d.get(k));
                a("consultRecords").add(r);
                return obj("recordId", no, "id", no, "orderNo", pick("orderNo", "orderId"));
            }
            case "onlineConsultation/getRecord": return page(match("consultRecords", "createTime", "patientId", "patientId", "id", "recordId"));
            case "onlineConsultation/changeStatus": {   // type "0" ends (→3), "1" cancels (→6)
                JsonObject r = need(one("consultRecords", "id", p("recordId")), "问诊记录不存在");
                boolean end = "0".equals(p("type"));
                if (!"0".equals(s(r, "status")) && !(end && "1".equals(s(r, "status")))) fail("问诊状态已改变，请刷新后重试");
                r.addProperty("status", end ? "3" : "6");
                return obj("id", s(r, "id"), "status", s(r, "status"));
            }
            case "onlineConsultation/getSymptomDescription":   // the patient's earlier consult forms
                return page(map(match("consultRecords", "createTime", "patientId", "*patientId"), r -> obj("createTime", s(r, "createTime"), "symptomDescription", s(r, "symptomDescription"))));
            case "outpat/presc/prescList": return out(match("prescs", "createTime", "cardNo", "cardNo", "visitId", "visitId", "_visitType", "visitType"));
            case "evaluate/list": return page(match("comments", "createTime", "doctorId", "*doctorId"));
            case "evaluate/add": {
                JsonObject r = need(one("consultRecords", "id", p("objectId")), "问诊记录不存在");
                if ("1".equals(s(r, "evaluate")) || num(p("score")) < 1 || num(p("score")) > 5) fail("1".equals(s(r, "evaluate")) ? "您已评价过本次问诊" : "请选择评分");
                add("comments", "doctorId", s(r, "doctorId"), "userName", s(r, "patientName").charAt(0) + "**", "headImgUrl", "", "sex", s(user, "sex"),
                        "score", p("score"), "content", p("content"), "createTime", now());
                return done(r, "evaluate", "1");
            }
            // ---- 门诊、处方、缴费 (visit status 0 待缴费, 1 已完成, 2 已过期)
            case "outpat/presc/visitRecord":
            case "outpatient/getOutpatientList": return page(between(match("visits", "visitTime", "cardNo", "*cardNo", "visitId", "visitId", "status", "payStatus"), "visitTime", "date", ""));
            case "outpatient/detail": return out(match("visits", "", "visitId", "*visitId"));
            case "outpat/presc/prescItemDetail": return out(need(one("visits", "visitId", p("visitId")), "就诊记录不存在").get("_items"));
            case "outpatient/preRecipelConfirm": {   // 医保统筹 is offered for an insured visit not yet settled
                JsonObject v = unpaid();
                boolean insured = !s(v, "_insurance").isEmpty() && s(v, "_settled").isEmpty();
                JsonArray ways = new JsonArray();
                if (insured) ways.add(out(db.get("insuranceChannel")));
                ways.addAll(out(a("payChannels")).getAsJsonArray());
                return obj("isMedicalCareSettle", insured ? "1" : "0", "payChannels", ways, "hisOrderNo", "HIS" + s(v, "visitId"));
            }
            case "outpatient/unpaidMedicalInsurance":
                return out(map(match("visits", "visitTime", "cardNo", "*cardNo", "status", "=0", "_settled", "=1"), v -> obj("visitId", s(v, "visitId"), "unpaidFee", s(v, "unpaidFee"))));
            case "payment/medicalInsurance": {   // the pooled fund settles its share at once; the self-paid rest stays unpaid
                JsonObject v = unpaid();
                if (s(v, "_insurance").isEmpty() || !s(v, "_settled").isEmpty()) fail("该就诊记录不支持医保统筹支付");
                double total = num(s(v, "unpaidFee")), fund = Math.round(total * num(s(v, "_insurance")) * 100) / 100.0;
                set(v, "medicare_amount", m(fund), "unpaidFee", m(total - fund), "_settled", "1");
                return obj("totalFee", m(total), "fundPay", m(fund), "selfPay", m(total - fund), "result", "1");
            }
            case "payment/medicalInsuranceCancel": {
                JsonObject v = unpaid();
                String fund = s(v, "medicare_amount");
                if (v.remove("_settled") == null) fail("该就诊记录没有可撤销的医保结算");
                set(v, "medicare_amount", "0.00", "unpaidFee", s(v, "totalFee"));
                return obj("visitId", s(v, "visitId"), "refundFee", fund, "result", "1");
            }
            case "payment/getPayChannel": return out(a("payChannels"));
            case "payment/pay": return pay(p("objectType"), p("objectId").isEmpty() ? s(obj(req.get("recipelReq")), "visitId") : p("objectId"), p("payWay"),
                    s(obj(req.get("rechargeRequest")), "payMoney"), s(obj(req.get("onlinePayReq")), "doctorId"), p("cardNo"));
            case "payment/appointment": return pay("REG_PAY", pick("regId", "reserveNo", "RegId", "objectId", "orderId"), pick("payWay", "channelId"), "", "", p("cardNo"));
            case "payment/recharge": return pay(pick("objectType", "type").isEmpty() ? "OUT_RECHARGE" : pick("objectType", "type"), "", pick("payWay", "channelId"),
                    pick("payMoney", "amount", "money", "fee"), "", pick("cardNo", "CardNo"));
            case "payment/recipel": return pay("OUT_PAY", pick("visitId", "objectId"), pick("payWay", "channelId"), "", "", p("cardNo"));
            case "payment/payStatus": {
                JsonObject o = need(order(pick("orderId", "orderNo")), "订单不存在");
                return set(out(o).getAsJsonObject(), "payStatus", s(o, "status"), "tradeState", "1".equals(s(o, "status")) ? "SUCCESS" : "NOTPAY");
            }
            case "payment/record": return page(between(match("payments", "paySuccTime", "cardNo", "cardNo", "objectType", "objectType", "orderNo", "orderNo", "objectId", "objectId"),
                    "paySuccTime", "beginDate", "").stream().filter(x -> s(x, "paySuccTime").startsWith(p("month"))).collect(Collectors.toList()));
            // ---- 处方订单、物流 (1 待支付, 2 已支付, 3 待取药, 4 待发货, 5 待收货, 6 已关闭, 7 已完成)
            case "outpat/presc/orderList": return page(match("drugOrders", "createTime", "cardNo", "*cardNo", "prescOrderStatus", "prescStatus"));
            case "outpat/presc/orderDetail": return out(drugOrder());
            case "outpat/presc/self": {
                JsonObject o = drugOrder();
                if (!s(o, "prescOrderStatus").matches("[24]")) fail("该订单当前状态不可改为自取");
                return done(o, "prescOrderStatus", "3", "expressType", "1", "modifyTime", now());
            }
            case "outpat/presc/expressList": return page(match("expressOrders", "createTime", "cardNo", "*cardNo", "status", "expressOrderStatus"));
            case "outpat/presc/getPrescribePaperInfo": return str("http://images.example/prescription/" + pick("prescId", "visitId", "orderId") + ".png");
            case "payment/expressFee": return str(s(db, "expressFee"));
            case "express/poll": {
                JsonObject o = need(one("drugOrders", "expressNo", p("expressNo")), "暂无物流信息");
                return obj("name", s(o, "_company"), "expressNo", s(o, "expressNo"), "receiveAddress", s(o, "receiveAddress"), "expressList", out(desc(rows(o.getAsJsonArray("_track"), x -> true), "time")));
            }
            case "express/confirm": {
                JsonObject o = drugOrder();
                if (!"5".equals(s(o, "prescOrderStatus"))) fail("该订单当前状态不可确认收货");
                o.getAsJsonArray("_track").add(obj("time", now(), "status", "已签收", "context", "快件已签收，签收人：本人"));
                return done(o, "prescOrderStatus", "7", "modifyTime", now());
            }
            // ---- 报告 (type 1 门诊, 2 住院)
            case "report/getInspectReport":
            case "report/getReportList": return out(between(match(path.endsWith("Report") ? "checks" : "labs", "reportDate", "cardNo", "*CardNo", "_visitType", "type",
                    "_visitId", "visitId", "reportId", "ReportId"), "reportDate", "BeginDate", "EndDate"));
            case "report/getReportDetail": return out(need(one("labs", "reportId", p("ReportId")), "报告不存在").get("reportItems"));
            // ---- 住院 (status 1 住院中, 4 已出院)
            case "inpatient/getInptList": return out(map(match("stays", "inDate", "cardNo", "*CardNo").stream().filter(x -> s(x, "inDate").compareTo(p("EndDate").isEmpty() ? "9" : p("EndDate")) <= 0
                    && ("1".equals(s(x, "status")) || s(x, "outDate").compareTo(p("BeginDate")) >= 0)).collect(Collectors.toList()), this::stay));
            case "inpatient/getInptPatientInfo": {   // the card's ongoing stay, else its latest, else null
                List<JsonObject> l = match("stays", "inDate", "cardNo", "*CardNo");
                return out(stay(l.stream().filter(x -> "1".equals(s(x, "status"))).findFirst().orElse(first(l))));
            }
            case "inpatient/getInptPaymentItem": {
                JsonObject st = need(one("stays", "inpatientNo", p("InpatientNo")), "住院记录不存在");
                return out(map(between(rows(st.getAsJsonArray("_costs"), c -> true), "date", "BeginDate", "EndDate"),
                        c -> set(c.deepCopy(), "inpatientNo", s(st, "inpatientNo"), "deptName", s(st, "deptName"), "bedNo", s(st, "bedNo"), "name", s(st, "patientName"))));
            }
            case "inpatient/getDischargeSummary": {
                JsonObject st = discharged();
                return set(obj(st.get("_summary")).deepCopy(), "name", s(st, "patientName"), "inpatientNo", s(st, "inpatientNo"), "deptName", s(st, "deptName"),
                        "inDate", s(st, "inDate"), "outDate", s(st, "outDate"), "inDays", s(st, "inday"), "bedNo", s(st, "bedNo"));
            }
            case "inpatient/getDischargeMedicine": {
                JsonObject st = discharged();
                return obj("inDate", s(st, "inDate"), "outDate", s(st, "outDate"), "inDays", s(st, "inday"), "itemList", st.has("_medicine") ? out(st.get("_medicine")) : new JsonArray());
            }
            // ---- 病历复印 (type 1 门诊, 2 住院; obtainType 1 自取, 2 快递)
            case "copyRecord/copyRecordOrder": {   // priced as copies x copyPrice (+ expressFee when posted); paid later as COPY_RECORD
                JsonObject pt = need(one("patients", "cardNo", p("cardNo")), "就诊卡信息有误");
                int copies = (int) num(p("copiesNumber"));
                boolean post = "2".equals(p("obtainType"));
                if (copies < 1 || p("copyModule").isEmpty()) fail("请选择复印内容和份数");
                if (post && p("expressAddress").trim().isEmpty()) fail("请选择收件地址");
                double copy = copies * num(s(db, "copyPrice")), fee = post ? num(s(db, "expressFee")) : 0;
                JsonObject r = add("copyRecords", make("copyRecord", "no", id("FY"), "pt", pt, "copies", copies, "copy", m(copy), "fee", m(fee), "total", m(copy + fee)));
                r.add("_apply", req.deepCopy());
                return obj("recordId", s(r, "id"), "totalAmount", m(copy + fee), "hisOrderId", "BA" + s(r, "id").substring(2), "expressAmount", m(fee),
                        "obtainAddress", post ? p("expressAddress") : s(obj(db.get("config")), "copy_self_address"), "copyAmount", m(copy));
            }
            case "copyRecord/copyRecordList": return out(between(match("copyRecords", "createTime", "cardNo", "*cardNo", "id", "id"), "createTime", "date", ""));
            // ---- 收件地址
            case "user/address/list": return out(desc(myAddresses(), "isDefault"));
            case "user/address/add":
            case "user/address/update": {
                if (p("fullName").trim().isEmpty() || !p("phone").matches("1\\d{10}") || p("address").trim().isEmpty()) fail("请填写完整的收件人、手机号和详细地址");
                JsonObject ad = path.endsWith("add") ? add("addresses", "id", "A" + (1001 + a("addresses").size() + seq++), "_userId", uid) : myAddress();
                for (String k : new String[]{"fullName", "phone", "provinceCode", "provinceName", "cityCode", "cityName", "areaCode", "areaName", "address"}) ad.addProperty(k, p(k));
                ad.addProperty("isDefault", "0");
                return "1".equals(p("isDefault")) || myAddresses().size() == 1 ? only(myAddresses(), ad, "isDefault") : str("");
            }
            case "user/address/delete": {
                JsonObject ad = myAddress();
                if (a("addresses").remove(ad) && "1".equals(s(ad, "isDefault")) && !myAddresses().isEmpty()) myAddresses().get(0).addProperty("isDefault", "1");
                return str("");
            }
            case "user/address/defaultAddress": return only(myAddresses(), myAddress(), "isDefault");
            // ---- 消息
            case "notification/user/list": {   // noticeType "0" or "" = all; content is a JSON string of name/value rows
                String t = "0".equals(p("noticeType")) ? "" : p("noticeType");
                return page(map(match("personMessages", "itemTime", "_userId", "*_uid").stream().filter(x -> t.isEmpty() || t.equals(s(x, "_noticeType"))).collect(Collectors.toList()),
                        x -> with(x, "content", s(x, "content"))));
            }
            case "notification/sys/list": return page(map(match("sysMessages", "createTime"), x -> with(x, "isRead", read(x, uid) ? "1" : "0")));
            case "notification/sys/isRead": {
                List<String> ids = Arrays.asList(p("notificationIds").split(","));
                for (JsonObject x : rows("sysMessages", x -> ids.contains(s(x, "id")) && !read(x, uid))) {
                    if (!x.has("_readBy")) x.add("_readBy", new JsonArray());
                    x.getAsJsonArray("_readBy").add(uid);
                }
                return str("");
            }
            case "notification/sys/unread": return str(String.valueOf(rows("sysMessages", x -> !read(x, uid)).size()));
            // ---- 排队 (type 1 挂号, 2 检查, 3 检验; status 0 未开始, 1 待签到, 2 排队中)
            case "queue/getQueueList": return out(match("queues", "", "cardNo", "*cardNo", "regSrial", "regSrial", "deptName", "deptCode", "doctorName", "doctorCode"));
            case "queue/addQueueInfo": {
                JsonObject q = need(first(match("queues", "", "cardNo", "*cardNo", "regSrial", "regSrial", "status", "=1")), "没有需要签到的排队信息");
                message = "签到成功";
                return done(q, "status", "2", "frontNumber", match("queues", "", "status", "=2").size() + 1, "operationDate", now().substring(0, 16));
            }
            default:
                throw new Fail(404, "接口不存在：" + path);
        }
    }

    // ---- 账号、就诊卡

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

    /** A bound card as JiuZhenCard: the binding plus the patient's HIS record. */
    private JsonObject card(JsonObject c) { return make("card", "c", c, "pt", one("patients", "patientId", s(c, "patientId")), "u", user); }

    private List<JsonObject> myCards() { return match("cards", "", "userId", "*_uid"); }

    private JsonObject myCard(String id) { return need(first(match("cards", "", "userId", "*_uid", "id", "=" + id)), "就诊卡不存在"); }

    /** family/add: addType "1" binds an existing HIS patient; "2" first files a new patient (建档) with a new card number. */
    private JsonElement addCard(String uid) {
        checkCode("addCard");
        JsonObject pt;
        if ("2".equals(p("addType"))) {
            if (one("patients", "idCard", p("idNo")) != null) fail("该证件号已在我院建档，请使用“绑定就诊卡”");
            int n = a("patients").size() + 1;
            pt = add("patients", make("patient", "id", 100000 + n, "card", 10000000 + n, "type", p("patientType").isEmpty() ? "1" : p("patientType")));
        } else {
            pt = need(one("patients", "patientId", p("patientId")), "未查询到该就诊人的建档信息");
        }
        if (myCards().stream().anyMatch(c -> s(c, "patientId").equals(s(pt, "patientId")))) fail("该就诊人已绑定，请勿重复添加");
        add("cards", "id", "C" + (2001 + a("cards").size() + seq++), "userId", uid, "patientId", s(pt, "patientId"), "isDefaultUser", myCards().isEmpty() ? "1" : "0");
        message = "绑定成功";
        return new JsonArray();
    }

    // ---- 排班、预约

    /** Bookable days: tomorrow and the six days after. */
    private static List<LocalDate> days() {
        List<LocalDate> l = new ArrayList<>();
        for (int i = 1; i <= 7; i++) l.add(LocalDate.now().plusDays(i));
        return l;
    }

    private List<JsonObject> docs() {
        return match("doctors", "", "deptId", "DeptId", "doctorId", "DoctorId", "_famous", "1".equals(p("isFamous")) ? "=1" : "");
    }

    private static boolean famous(JsonObject d) { return "1".equals(s(d, "_famous")); }

    /** Level-two departments whose name holds kw (for isFamous "1": those with famous doctors). */
    private JsonElement depts(String kw) {
        return out(rows("depts", x -> !kw.isEmpty() && !"0".equals(s(x, "pDeptId")) && s(x, "deptName").contains(kw) && (!"1".equals(p("isFamous")) || hasFamous(s(x, "deptId")))));
    }

    private boolean hasFamous(String deptId) {
        return !rows("doctors", d -> famous(d) && (deptId.equals(s(d, "deptId")) || deptId.equals(s(dept(s(d, "deptId")), "pDeptId")))).isEmpty();
    }

    /** Whether the doctor's "1A,3P"-style _shifts (or _stop) hold that weekday's half day. */
    private static boolean at(JsonObject d, String key, LocalDate day, String half) {
        return ("," + s(d, key) + ",").contains("," + day.getDayOfWeek().getValue() + half + ",");
    }

    private static String half(String h) { return "A".equals(h) ? "上午" : "下午"; }

    /** The time slots ("08:00-08:30") of half day "A" or "P". */
    private List<String> slots(String h) {
        List<String> l = new ArrayList<>();
        JsonArray a = obj(db.get("slots")).getAsJsonArray(h);
        if (a != null) a.forEach(e -> l.add(e.getAsString()));
        return l;
    }

    /** Places left in one slot ("08:00-08:30"), or in a whole half day ("A"/"P"); some are taken by others. */
    private int left(JsonObject d, LocalDate day, String slot) {
        if (slot.length() == 1) return slots(slot).stream().mapToInt(x -> left(d, day, x)).sum();
        long held = match("bookings", "", "reserveDoctorId", "=" + s(d, "doctorId"), "reserveTime", "=" + day, "reserveTimePeriod", "=" + slot).stream()
                .filter(b -> s(b, "reserveStatus").matches("[24]")).count();
        return (int) Math.max(0, db.get("slotCapacity").getAsInt() - Math.floorMod((s(d, "doctorId") + day + slot).hashCode(), 4) - held);
    }

    /** Over the doctors' half days in [b, e]: {shifts, open (not stopped) shifts, places left, works mornings, works afternoons}. */
    private int[] tally(List<JsonObject> docs, LocalDate b, LocalDate e) {
        int[] t = new int[5];
        for (JsonObject d : docs) for (LocalDate day : days()) for (int i = 0; i < 2; i++) {
            if (day.isBefore(b) || day.isAfter(e) || !at(d, "_shifts", day, HALVES[i])) continue;
            t[0]++;
            t[3 + i] = 1;
            if (!at(d, "_stop", day, HALVES[i])) {
                t[1]++;
                t[2] += left(d, day, HALVES[i]);
            }
        }
        return t;
    }

    /** A doctor as DoctorBean with am/pm ("1": works then), amount (places left) and isClose (all stopped) over [b, e]. */
    private JsonObject doctorRow(JsonObject d, LocalDate b, LocalDate e) {
        int[] t = tally(Collections.singletonList(d), b, e);
        return set(out(d).getAsJsonObject(), "am", t[3], "pm", t[4], "amount", t[2], "isClose", t[0] > 0 && t[1] == 0 ? "1" : "0");
    }

    /** reg/regLock: holds one slot for the card; a paid clinic waits for payment (2), a free one is booked at once (4). */
    private JsonElement lock() {
        String[] k = p("SchedulingId").split("-");
        JsonObject d = need(k.length == 3 ? one("doctors", "doctorId", k[0]) : null, "排班信息不存在");
        LocalDate day = LocalDate.parse(k[1], DAY);
        String slot = p("BeginTime") + "-" + p("EndTime"), cardNo = p("CardNo"), no = id("GH");
        if (!at(d, "_shifts", day, k[2]) || !slots(k[2]).contains(slot) || !day.isAfter(LocalDate.now())) fail("该号源不存在或已过期");
        if (at(d, "_stop", day, k[2])) fail("该时段医生停诊，请选择其他时段");
        JsonObject pt = need(one("patients", "cardNo", cardNo), "就诊卡信息有误");
        if (left(d, day, slot) <= 0) fail("该时段号源已约满，请选择其他时段");
        if (match("bookings", "", "patientCardNo", "=" + cardNo, "reserveDoctorId", "=" + s(d, "doctorId"), "reserveTime", "=" + day).stream()
                .anyMatch(b -> s(b, "reserveStatus").matches("[24]"))) fail("您已预约该医生当日号源，请勿重复预约");
        JsonObject b = add("bookings", make("booking", "n", 10001 + a("bookings").size(), "no", no, "pt", pt, "d", d, "dept", dept(s(d, "deptId")),
                "slot", slot, "day", day, "half", half(k[2]), "sid", p("SchedulingId")));
        if (num(s(d, "fee")) <= 0) set(b, "reserveStatus", "4", "orderStatus", "2", "payStatus", "1", "payTime", s(b, "createTime"));
        if ("603001".equals(s(d, "deptId"))) add("visits", make("examVisit", "no", no, "pt", pt, "d", d));   // 自费体检: paid as an outpatient bill, visitId = regId
        return obj("regId", no, "fee", s(d, "fee"), "deptId", s(d, "deptId"), "doctorId", s(d, "doctorId"));
    }

    /** Unpaid locks older than reg_lock_cut_down_time minutes close (1) and free their slot. */
    private void expireLocks() {
        double minutes = num(s(obj(db.get("config")), "reg_lock_cut_down_time"));
        String limit = LocalDateTime.now().minusMinutes(minutes <= 0 ? 15 : (long) minutes).format(TIME);
        match("bookings", "", "reserveStatus", "=2").stream().filter(b -> s(b, "createTime").compareTo(limit) < 0).forEach(b -> set(b, "reserveStatus", "1", "modifyTime", now()));
    }

    private JsonObject booking(String no) { return first(rows("bookings", b -> !no.isEmpty() && (no.equals(s(b, "reserveNo")) || no.equals(s(b, "id"))))); }

    private JsonObject follow(String uid) { return first(match("follows", "", "userId", "=" + uid, "doctorId", "*doctorId", "source", "source")); }

    // ---- 支付

    /** Opens an unpaid order (until markPaid) and answers what the pay SDKs take: a credential (WX_APP, ALI_APP) or directUrl (WX_MMP). */
    private JsonElement pay(String type, String oid, String way, String money, String doctorId, String cardNo) {
        if (!way.matches("WX_APP|ALI_APP|WX_MMP")) fail("暂不支持该支付方式");
        double amount;
        String subject;
        if (type.endsWith("_RECHARGE")) {
            amount = num(money);
            subject = "门诊预交金充值";
            if (amount <= 0) fail("请输入正确的充值金额");
            if (type.startsWith("IN")) {
                JsonObject st = first(match("stays", "", "cardNo", "=" + cardNo, "status", "=1"));
                if (st == null) fail("当前患者未住院，无需充值");
                if (amount % 100 != 0) fail("住院预交金充值金额须为100的整数倍");
                oid = s(st, "inpatientNo");
                subject = "住院预交金充值";
            }
        } else if ("OUT_PAY".equals(type)) {
            JsonObject v = need(one("visits", "visitId", oid), "就诊记录不存在");
            if (!"0".equals(s(v, "status"))) fail("该就诊记录无待缴费用");
            amount = num(s(v, "unpaidFee"));
            subject = booking(oid) != null ? "自费体检缴费" : "门诊缴费";
            cardNo = s(v, "cardNo");
        } else if ("COPY_RECORD".equals(type)) {
            JsonObject c = need(one("copyRecords", "id", oid), "复印申请不存在");
            if ("1".equals(s(c, "_paid"))) fail("该申请已支付");
            amount = num(s(c, "totalAmount"));
            subject = "病历复印费";
        } else if ("ONLINE_PAY".equals(type)) {
            JsonObject d = need(one("consultDoctors", "doctorId", doctorId), "医生不存在");
            amount = num(s(d, "visitPrice"));
            subject = "图文问诊-" + s(d, "doctorName");
            oid = doctorId;
        } else {   // a booking: REG_PAY, or any objectType whose objectId is a reserveNo
            JsonObject b = need(booking(oid), "预约记录不存在");
            if (!"2".equals(s(b, "reserveStatus"))) fail("该预约已不是待支付状态");
            amount = num(s(b, "fee"));
            subject = "挂号费-" + s(b, "reserveDept");
            oid = s(b, "reserveNo");
            cardNo = s(b, "patientCardNo");
            type = "REG_PAY";
        }
        String no = id("PAY");
        orders.add(obj("orderId", no, "orderNo", no, "objectType", type, "objectId", oid, "payWay", way, "totalAmount", m(amount), "subject", subject,
                "cardNo", cardNo, "status", "0", "paySuccTime", ""));
        // The nonce and sign handed to the credential templates are random hex. They are not the
        // signature that WeChat Pay and Alipay compute over the order's fields with the merchant's
        // key, so those platforms would not accept these credentials.
        Object[] vars = {"no", no, "amount", m(amount), "subject", subject, "nonce", hex(32), "sign", hex(32).toUpperCase(Locale.ROOT), "ts", System.currentTimeMillis() / 1000};
        JsonObject r = obj("orderId", no, "orderNo", no, "totalAmount", m(amount), "payStatus", "0");
        if ("WX_APP".equals(way)) return set(r, "credential", gson.toJson(make("wxCredential", vars)));
        if ("ALI_APP".equals(way)) return set(r, "credential", obj(make("aliCredential", vars)).get("orderString"));
        return set(r, "directUrl", base + "/wxmmp/pay?orderNo=" + no);
    }

    String lastOrderNo() { return orders.isEmpty() ? null : s(orders.get(orders.size() - 1), "orderNo"); }

    private JsonObject order(String no) {
        return first(orders.stream().filter(o -> !no.isEmpty() && (no.equals(s(o, "orderNo")) || no.equals(s(o, "orderId")))).collect(Collectors.toList()));
    }

    /** Confirms an order as the pay platform would, and applies it to the booking, bill, deposit or copy it pays for. */
    void markPaid(String no) {
        JsonObject o = order(no == null ? "" : no), b = booking(s(o, "objectId"));
        if (o == null) throw new IllegalArgumentException("no such order: " + no);
        if ("1".equals(s(o, "status"))) return;
        String t = now(), type = s(o, "objectType"), oid = s(o, "objectId"), way = s(o, "payWay");
        set(o, "status", "1", "paySuccTime", t);
        if (b != null && type.matches("REG_PAY|OUT_PAY")) set(b, "reserveStatus", "4", "orderStatus", "2", "payStatus", "1", "payTime", t, "orderId", no, "channelId", way, "modifyTime", t);
        if ("OUT_PAY".equals(type)) {
            set(one("visits", "visitId", oid), "status", "1", "unpaidFee", "0.00");
            match("prescs", "", "visitId", "=" + oid).forEach(x -> x.addProperty("prescStatus", "1"));
        } else if ("IN_RECHARGE".equals(type)) {
            JsonObject st = one("stays", "inpatientNo", oid);
            set(st, "deposit", m(num(s(st, "deposit")) + num(s(o, "totalAmount"))), "balance", m(num(s(st, "balance")) + num(s(o, "totalAmount"))));
        } else if ("COPY_RECORD".equals(type)) {
            set(one("copyRecords", "id", oid), "_paid", "1", "payChannel", way);
        }
        add("payments", make("payment", "n", 10001 + a("payments").size(), "o", o, "his", "OUT_RECHARGE".equals(type) ? "YJ" + no.substring(3) : oid));
    }

    // ---- 住院、门诊、地址

    /** A stay as sent: an ongoing stay counts its days up to today. */
    private JsonObject stay(JsonObject st) {
        return "1".equals(s(st, "status")) ? with(st, "inday", String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(s(st, "inDate")), LocalDate.now()) + 1)) : st;
    }

    private JsonObject discharged() {
        JsonObject st = need(one("stays", "inpatientNo", p("InpatientNo")), "住院记录不存在");
        if ("1".equals(s(st, "status"))) fail("患者尚未出院");
        return st;
    }

    private JsonObject unpaid() {
        JsonObject v = need(one("visits", "visitId", p("visitId")), "就诊记录不存在");
        if (!"0".equals(s(v, "status"))) fail("该就诊记录无待缴费用");
        return v;
    }

    private JsonObject drugOrder() { return need(one("drugOrders", "orderNo", p("orderId")), "订单不存在"); }

    private List<JsonObject> myAddresses() { return match("addresses", "", "_userId", "*_uid"); }

    private JsonObject myAddress() { return need(first(match("addresses", "", "_userId", "*_uid", "id", "*id")), "收件地址不存在"); }

    private static boolean read(JsonObject m, String uid) { return m.has("_readBy") && m.getAsJsonArray("_readBy").contains(new JsonPrimitive(uid)); }

    private JsonObject dept(String id) { return one("depts", "deptId", id); }

    // ---- JSON helpers

    /** A new row from the template records[kind] of hospital.json: "{x}" is the variable x, "{x.f}" field f of x ("req": the request, "now"). */
    private JsonObject make(String kind, Object... vars) {
        Map<String, Object> v = new HashMap<>();
        v.put("req", req);
        v.put("now", now());
        for (int i = 0; i + 1 < vars.length; i += 2) v.put((String) vars[i], vars[i + 1]);
        return strings(obj(db.get("records")).get(kind), "", (k, text) -> replace(VAR, text, x -> {
            String[] f = x.substring(1, x.length() - 1).split("\\.", 2);
            return f.length > 1 ? s((JsonObject) v.get(f[0]), f[1]) : String.valueOf(v.get(f[0]));
        })).getAsJsonObject();
    }

    /** A copy of the tree with every string value v under key k replaced by f(k, v). */
    private static JsonElement strings(JsonElement e, String key, BiFunction<String, String, String> f) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), strings(en.getValue(), en.getKey(), f)));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(strings(x, key, f)));
            return a;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? new JsonPrimitive(f.apply(key, e.getAsString())) : e;
    }

    private static String replace(Pattern p, String text, Function<String, String> f) {
        Matcher m = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m.group())));
        return m.appendTail(sb).toString();
    }

    private JsonArray a(String key) { return db.getAsJsonArray(key); }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A request value ("" when absent); "_uid" is the logged-in user's id. */
    private String p(String key) { return "_uid".equals(key) ? s(user, "id") : s(req, key); }

    /** The first non-empty request value among these names. */
    private String pick(String... keys) { return Arrays.stream(keys).map(this::p).filter(v -> !v.isEmpty()).findFirst().orElse(""); }

    private List<JsonObject> rows(String key, Predicate<JsonObject> f) { return rows(a(key), f); }

    private static List<JsonObject> rows(JsonArray a, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject() && f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    /**
     * Rows of db[key], newest first by sort (if given), matching pairs (field, param): the field equals the request's param
     * unless that is empty; a "*param" must be given and equal; "=value" is a fixed value the field must equal.
     */
    private List<JsonObject> match(String key, String sort, String... fieldParam) {
        List<JsonObject> l = rows(key, o -> {
            for (int i = 0; i + 1 < fieldParam.length; i += 2) {
                String f = fieldParam[i + 1], v = f.startsWith("=") ? f.substring(1) : p(f.replace("*", ""));
                if ((!v.isEmpty() || f.matches("[*=].*")) && !v.equals(s(o, fieldParam[i]))) return false;
            }
            return true;
        });
        return sort.isEmpty() ? l : desc(l, sort);
    }

    /** Keeps rows whose date field lies within the request's begin/end dates (an empty bound is open). */
    private List<JsonObject> between(List<JsonObject> l, String field, String begin, String end) {
        String b = p(begin), e = p(end).isEmpty() ? "9" : p(end);
        l.removeIf(o -> s(o, field).compareTo(b) < 0 || s(o, field).substring(0, Math.min(10, s(o, field).length())).compareTo(e) > 0);
        return l;
    }

    private JsonObject one(String key, String field, String value) { return first(rows(key, o -> !value.isEmpty() && value.equals(s(o, field)))); }

    private static JsonObject first(List<JsonObject> l) { return l.isEmpty() ? null : l.get(0); }

    private static <T, R> List<R> map(List<T> l, Function<T, R> f) { return l.stream().map(f).collect(Collectors.toList()); }

    private static <T> T need(T o, String msg) {
        if (o == null) throw new Fail(500, msg);
        return o;
    }

    private static void fail(String msg) { throw new Fail(500, msg); }

    private static List<JsonObject> desc(List<JsonObject> l, String key) {
        l.sort((x, y) -> s(y, key).compareTo(s(x, key)));
        return l;
    }

    /** A copy for sending: keys starting with '_' are internal and left out; a List becomes an array. */
    private static JsonElement out(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof List || v instanceof JsonArray) {
            JsonArray a = new JsonArray();
            for (Object x : v instanceof List ? (List<?>) v : (JsonArray) v) a.add(out(x));
            return a;
        }
        if (!(v instanceof JsonObject)) return (JsonElement) v;
        JsonObject o = new JsonObject();
        ((JsonObject) v).entrySet().stream().filter(en -> !en.getKey().startsWith("_")).forEach(en -> o.add(en.getKey(), out(en.getValue())));
        return o;
    }

    private static JsonObject with(JsonObject o, String key, String value) { return set(o.deepCopy(), key, value); }

    /** Sets key/value pairs (JsonElements as they are, anything else as a string); returns o. */
    private static JsonObject set(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject obj(Object... kv) { return set(new JsonObject(), kv); }

    private static JsonObject obj(JsonElement e) { return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }

    /** Adds the row (or one built from pairs) to db[key] and returns it. */
    private JsonObject add(String key, Object... kv) {
        JsonObject o = kv.length == 1 ? (JsonObject) kv[0] : obj(kv);
        a(key).add(o);
        return o;
    }

    /** Flags the row as the only one of the list with key "1" (the others "0"); answers "". */
    private static JsonElement only(List<JsonObject> l, JsonObject row, String key) {
        l.forEach(x -> x.addProperty(key, x == row ? "1" : "0"));
        return str("");
    }

    /** Sets the pairs on the row and answers "", as the app's String endpoints expect. */
    private static JsonElement done(JsonObject row, Object... kv) {
        set(row, kv);
        return str("");
    }

    private static JsonPrimitive str(String v) { return new JsonPrimitive(v); }

    /** One page {"content","last","totalElements","number","size"} by pageNum/pageSize; no pageSize means all. */
    private JsonObject page(List<JsonObject> l) {
        long size = (long) num(p("pageSize")), no = Math.max(1, (long) num(p("pageNum")));
        int from = (int) (size <= 0 ? 0 : Math.min(l.size(), (no - 1) * size)), to = (int) (size <= 0 ? l.size() : Math.min(l.size(), no * size));
        return obj("content", out(l.subList(from, to)), "last", new JsonPrimitive(to >= l.size()), "totalElements", new JsonPrimitive(l.size()),
                "number", new JsonPrimitive(no), "size", new JsonPrimitive(size <= 0 ? l.size() : size));
    }

    private LocalDate date(String param, LocalDate otherwise) {
        try { return LocalDate.parse(p(param).substring(0, 10)); } catch (RuntimeException e) { return otherwise; }
    }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private String id(String prefix) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format(Locale.US, "%04d", ++seq);
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private static double num(String v) {
        try { return Double.parseDouble(v.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static String m(double v) { return String.format(Locale.US, "%.2f", v); }

    private static String enc(String v) {
        try { return URLEncoder.encode(v, "UTF-8"); } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }
}
