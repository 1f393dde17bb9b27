// STAND-IN for the state and logic of the app's backend (every AppCBSApi method), served by
// BackendServer.
package standin.backend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * All state lives in memory and every answer is computed from it and the request.
 *
 * Seed accounts (password login uses the mobile as username):
 *   13800000001 / xijing123   张医生, a confirmed doctor (userstatus 0), invite code YL2001
 *   13800000002 / xijing123   an account that is banned: login is refused (code 10003)
 *   13800000003 / xijing123   an applicant whose doctor application was rejected (code 10004)
 * Seed data: question keywords, questions (voice, text, required), answers, notices, banners,
 * video record tasks, consultations (fast pool, expert, ongoing, over), prescriptions, a medicine
 * and diagnosis catalogue, and version 1.0.1 of the app as an update.
 *
 * Rules: an SMS code is four digits, lives five minutes and checks only for the mobile it was sent
 * to (BackendServer.lastSmsCode reads it, as the phone would). Login, registration and a doctor
 * application each start a new session (uid + token); the account's earlier token then answers
 * 10002 (signed in elsewhere). Methods other than the account ones need a session: without one
 * they answer 10001. Lists page ten to a page (page "-1" is all).
 */
public final class Backend {
    public static final int OK = 200;
    public static final int SESSION_EXPIRED = 10001;
    public static final int SHOT_OFF = 10002;
    public static final int BANNED = 10003;
    public static final int REJECT = 10004;
    public static final int BAD_REQUEST = 10010;
    public static final int WRONG_LOGIN = 10011;
    public static final int WRONG_CODE = 10012;
    public static final int NOT_FOUND = 10013;
    public static final int NO_FAST_ORDER = 41201;
    public static final int VIDEO_EXPIRED = 46000;
    public static final int PAGE_SIZE = 10;
    public static final long SMS_CODE_MILLIS = 5 * 60 * 1000L;
    public static final long LOCK_MILLIS = 48 * 3600 * 1000L;
    public static final int MAX_LOCKS = 3;
    public static final String IM_APP_KEY = "standin-im-key";
    /** The length of a seeded voice answer's recording. */
    public static final int ANSWER_SECONDS = 3;

    /** Methods that need no session. */
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "login", "getSMSCode", "checkSMSCode", "registerStep2", "applyDoctor", "getPopupInfo"));

    public String baseUrl = "http://127.0.0.1/";
    final SecureRandom random = new SecureRandom();
    int nextId = 5000;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> uid, every one given out
    final Map<String, String> imTokens = new HashMap<>();        // IM token -> IM user id
    final Map<String, SmsCode> smsCodes = new HashMap<>();       // mobile -> last code
    final Map<String, String> ossCredentials = new HashMap<>();  // access key id -> security token
    final Map<String, Map<String, StoredFile>> ossBuckets = new HashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<Integer, String> keywords = new LinkedHashMap<>();
    final List<Question> questions = new ArrayList<>();
    final List<Answer> answers = new ArrayList<>();
    final List<String[]> notices = new ArrayList<>();            // title, time, content
    final List<VideoTask> videoTasks = new ArrayList<>();
    final List<Consultation> consultations = new ArrayList<>();
    final List<String[]> prescriptions = new ArrayList<>();      // doctor uid, name, gender, age, status, time, diagnosis, first medicine id, medicines with usage
    final List<String[]> medicines = new ArrayList<>();          // id, name, generic, company, spec, unit
    final List<String[]> diseases = new ArrayList<>();           // id, name
    final List<String[]> messages = new ArrayList<>();           // what doctors sent: uid, kind, text

    // ---------------------------------------------------------------- model

    static final class Account {
        String uid, doctorId, mobile, password, name = "", hospital = "", dept = "", title = "";
        String inviteCode, headImage = "", intro = "", adept = "", token, imToken, rejectReason = "";
        String messageState = "110", authVideoUrl = "";
        // userstatus as the app reads it: 0 a doctor, 6 a doctor on trial, else (1) not admitted yet.
        int userStatus = 1, authenStatus, authVideoStatus;
        boolean banned, answerDialogShown, helperDialogShown, consHowRead;
        final List<Integer> dises = new ArrayList<>();
        final Set<String> passedQuestions = new HashSet<>();
    }

    static final class SmsCode {
        String code;
        long time;
    }

    static final class Question {
        String id, title, content, type, amount;
        int keyword, seekCount;
        boolean required;
        String answeredBy;
    }

    static final class Answer {
        String id, qid, uid, type, title, content;
        int auditStatus, views;
        long time;
    }

    static final class VideoTask {
        String qid, title, aid, uid, hotType;
        int useful;                  // doctors who found the topic useful
        long lockTime, expireAt;
        boolean expanded;
        int reviewStatus;            // 0 not done, 1 in review, 2 denied, 3 accepted, 4 online
        final Set<String> passedBy = new HashSet<>();
    }

    static final class Consultation {
        String id, orderNo, patientName, patientId, imUserId, illDesc, amount, uid, refuseReason = "";
        int age, sex, orderType;     // order type 1 expert, 2 and 3 fast
        int state;                   // 1 waiting, 2 ongoing, 3 over
        boolean doctorRead;          // the doctor has seen the patient's latest messages
        boolean prescribed;          // the doctor wrote its prescription
        long createTime, overTime;
    }

    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;
        public final long time = System.currentTimeMillis();

        public StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String etag() {
            return md5(bytes).toUpperCase(Locale.ROOT);
        }
    }

    // ---------------------------------------------------------------- seed

    public Backend() {
        Account doctor = account("1001", "13800000001", "xijing123");
        doctor.doctorId = "2001";
        doctor.name = "张医生";
        doctor.hospital = "西京医院";
        doctor.dept = "心内科";
        doctor.title = "主治医师";
        doctor.userStatus = 0;
        doctor.authenStatus = 1;
        doctor.inviteCode = "YL2001";
        doctor.intro = "从事心血管内科临床工作十余年。";
        doctor.adept = "高血压、冠心病的诊断与治疗。";
        doctor.dises.addAll(Arrays.asList(11, 12));
        Account banned = account("1002", "13800000002", "xijing123");
        banned.name = "李医生";
        banned.banned = true;
        Account rejected = account("1003", "13800000003", "xijing123");
        rejected.name = "王医生";
        rejected.authenStatus = 3;
        rejected.rejectReason = "执业证书信息不完整";

        String[] kws = {"高血压", "冠心病", "心律失常", "糖尿病", "感冒"};
        // Keyword ids start at 11: a question list asks for keyword "0" (all) or "1" (the doctor's own).
        for (int i = 0; i < kws.length; i++) keywords.put(i + 11, kws[i]);
        question("高血压需要终身服药吗？", "确诊高血压两年，血压控制平稳，可以停药吗？", 11, "voice", "5", false);
        question("血压早上高晚上低正常吗？", "最近早上量血压150/95，晚上130/85。", 11, "voice", "0", true);
        question("冠心病放支架后要注意什么？", "父亲上个月放了支架，平时生活要注意哪些？", 12, "voice", "0", false);
        question("胸口闷是冠心病吗？", "爬楼梯时胸口发闷，休息一会儿就好。", 12, "text", "3", false);
        question("高血压能喝咖啡吗？", "每天一杯咖啡会影响血压吗？", 11, "text", "0", false);
        question("早搏需要治疗吗？", "体检发现偶发室性早搏，没有不舒服。", 13, "text", "0", true);
        question("血糖高要注意什么饮食？", "空腹血糖7.2，饮食上怎么控制？", 14, "voice", "0", false);
        answer("1001", questions.get(2), "voice", "", 1, 86, days(-3));
        answer("1001", questions.get(4), "text", "适量饮用一般不会明显升高血压。", 0, 0, days(-1));
        answer("1001", questions.get(6), "voice", "", 2, 12, days(-20));

        for (int i = 1; i <= 12; i++) {
            notices.add(new String[]{"平台通知第" + i + "期", String.valueOf(days(-i)), "第" + i + "期平台通知：请及时查看新的问题和问诊。"});
        }
        String[] titles = {"怎样正确测量血压", "高血压患者的运动建议", "冠心病的早期信号", "心悸时该怎么办", "降压药什么时候吃"};
        for (int i = 0; i < titles.length; i++) {
            VideoTask task = new VideoTask();
            task.qid = String.valueOf(300 + i);
            task.title = titles[i];
            task.hotType = i % 2 == 0 ? "1" : "2";
            task.useful = 12 + 5 * i;
            videoTasks.add(task);
        }
        VideoTask done = videoTask("心衰患者如何控制饮水", "1001", 3);
        VideoTask denied = videoTask("房颤会遗传吗", "1001", 2);
        done.lockTime = days(-5);
        denied.lockTime = days(-2);

        consultation("赵女士", 45, 2, 2, "反复头晕一周，血压偏高。", "29.00", null, 1, days(0) - 600_000);
        consultation("钱先生", 62, 1, 3, "活动后胸闷气短。", "49.00", null, 1, days(0) - 300_000);
        consultation("孙先生", 53, 1, 1, "冠脉支架术后复查结果咨询。", "99.00", "1001", 1, days(0) - 1200_000);
        consultation("周女士", 38, 2, 1, "心慌，心电图提示窦性心动过速。", "99.00", "1001", 2, days(0) - 7200_000);
        Consultation over = consultation("吴先生", 70, 1, 2, "降压药能否减量。", "29.00", "1001", 3, days(-4));
        over.overTime = days(-4) + 1800_000;
        // 周女士 consulted this doctor once before: her earlier, finished consultation.
        Consultation earlier = consultation("周女士", 38, 2, 1, "心悸伴胸闷，动态心电图结果咨询。", "99.00", "1001", 3, days(-30));
        earlier.patientId = consultations.get(3).patientId;
        earlier.imUserId = consultations.get(3).imUserId;
        earlier.overTime = days(-30) + 3600_000;
        consultation("郑女士", 29, 2, 1, "孕期血压偏高，能否用药？", "99.00", "1001", 1, days(0) - 900_000);

        String[][] meds = {
                {"m1", "硝苯地平控释片", "硝苯地平", "拜耳医药保健有限公司", "30mg*7片", "片"},
                {"m2", "苯磺酸氨氯地平片", "氨氯地平", "辉瑞制药有限公司", "5mg*7片", "片"},
                {"m3", "阿司匹林肠溶片", "阿司匹林", "拜耳医药保健有限公司", "100mg*30片", "片"},
                {"m4", "阿托伐他汀钙片", "阿托伐他汀", "辉瑞制药有限公司", "20mg*7片", "片"}};
        medicines.addAll(Arrays.asList(meds));
        String[][] dis = {{"d1", "原发性高血压"}, {"d2", "继发性高血压"}, {"d3", "冠状动脉粥样硬化性心脏病"},
                {"d4", "心律失常"}, {"d5", "2型糖尿病"}, {"d6", "急性上呼吸道感染"}};
        diseases.addAll(Arrays.asList(dis));
        prescriptions.add(new String[]{"1001", "孙先生", "男", "53岁", "已开具", String.valueOf(days(-2)), "冠状动脉粥样硬化性心脏病", "m3",
                "阿司匹林肠溶片 100mg*30片：1片  每日一次  口服  30天  1盒"});
        prescriptions.add(new String[]{"1001", "吴先生", "男", "70岁", "已审核", String.valueOf(days(-4)), "原发性高血压", "m1",
                "硝苯地平控释片 30mg*7片：1片  每日一次  口服  7天  1盒"});

        ossBuckets.put("fenvatec", new HashMap<>());
        ossBuckets.put("youlaiugc", new HashMap<>());
        files.put("banner1.png", png(0x43adc8));
        files.put("banner2.png", png(0xfc983c));
        for (String[] m : medicines) files.put(m[0] + ".png", png(0x8bc34a));
        files.put("fenvatec_1.0.1.apk", new StoredFile("application/vnd.android.package-archive",
                "standin update package 1.0.1".getBytes()));
        files.put("record_help.mp4", new StoredFile("video/mp4", "standin help video".getBytes()));
    }

    Account account(String uid, String mobile, String password) {
        Account a = new Account();
        a.uid = uid;
        a.doctorId = "0";
        a.mobile = mobile;
        a.password = password;
        accounts.put(uid, a);
        return a;
    }

    void question(String title, String content, int keyword, String type, String amount, boolean required) {
        Question q = new Question();
        q.id = String.valueOf(100 + questions.size());
        q.title = title;
        q.content = content;
        q.keyword = keyword;
        q.type = type;
        q.amount = amount;
        q.required = required;
        q.seekCount = 10 + questions.size() * 7;
        questions.add(q);
    }

    Answer answer(String uid, Question q, String type, String content, int auditStatus, int views, long time) {
        Answer a = new Answer();
        a.id = String.valueOf(nextId++);
        a.qid = q.id;
        a.uid = uid;
        a.type = type;
        a.title = q.title;
        a.content = content;
        a.auditStatus = auditStatus;
        a.views = views;
        a.time = time;
        q.answeredBy = uid;
        answers.add(a);
        if ("voice".equals(type)) files.put("answer_" + a.id + ".wav", silence(ANSWER_SECONDS));
        return a;
    }

    VideoTask videoTask(String title, String uid, int reviewStatus) {
        VideoTask task = new VideoTask();
        task.qid = String.valueOf(300 + videoTasks.size());
        task.title = title;
        task.uid = uid;
        task.aid = String.valueOf(nextId++);
        task.reviewStatus = reviewStatus;
        task.hotType = "1";
        videoTasks.add(task);
        files.put("video_" + task.qid + ".mp4", new StoredFile("video/mp4", ("standin video " + title).getBytes()));
        return task;
    }

    Consultation consultation(String name, int age, int sex, int orderType, String ill, String amount,
                              String uid, int state, long time) {
        Consultation c = new Consultation();
        c.id = String.valueOf(700 + consultations.size());
        c.orderNo = "YL" + (20220000 + consultations.size());
        c.patientName = name;
        c.patientId = String.valueOf(800 + consultations.size());
        c.imUserId = "patient" + c.patientId;
        c.age = age;
        c.sex = sex;
        c.orderType = orderType;
        c.illDesc = ill;
        c.amount = amount;
        c.uid = uid;
        c.state = state;
        c.createTime = time;
        consultations.add(c);
        return c;
    }

    // ---------------------------------------------------------------- dispatch

    /** The answer to an API method, or null when there is no such method. */
    public synchronized Map<String, Object> call(String method, Map<String, String> f) {
        Account me = null;
        if (!PUBLIC.contains(method)) {
            String token = f.get("token");
            String uid = token == null ? null : tokens.get(token);
            me = uid == null ? null : accounts.get(uid);
            if (me == null || (f.containsKey("uid") && !me.uid.equals(f.get("uid")))) {
                return fail(SESSION_EXPIRED, token == null ? "请先登录" : "登录已失效，请重新登录");
            }
            if (!token.equals(me.token)) return fail(SHOT_OFF, "您的账号已在其他设备登录");
            if (me.banned) return fail(BANNED, "账号已被封禁");
        }
        switch (method) {
            case "login": return login(f);
            case "getSMSCode": return getSMSCode(f);
            case "checkSMSCode": return checkCode(f.get("mobile"), f.get("code"), false) ? ok(null) : fail(WRONG_CODE, "验证码错误或已过期");
            case "registerStep2": return registerStep2(f);
            case "applyDoctor": return applyDoctor(f);
            case "getUserStatus": return ok(userStatus(me));
            case "getUserInfo": return ok(userInfo(me));
            case "setUserInfo": return setUserInfo(me, f);
            case "getUserPhone": return ok(map("phone", me.mobile));
            case "getIMInfos": return getIMInfos(me);
            case "getAliOSSParams": return getAliOSSParams();
            case "getBanners": return ok(banners());
            case "getPopupInfo": return ok(popups());
            case "getNotificationSetting": return getNotificationSetting(me, f);
            case "contact": return sendMessage(me, "contact:" + f.get("type"), f.get("content"), "留言已收到，我们会尽快联系您");
            case "commitAuthVideoInfo": return commitAuthVideoInfo(me, f);
            case "getNotices": return getNotices(f);
            case "getAnswerTipNums": return getAnswerTipNums(me);
            case "getDoctorDise": return getDoctorDise(me);
            case "searchDise": return searchDise(f);
            case "getQuestionList":
            case "getSearchQuestionList": return questionList(me, "voice", f, false);
            case "getTextQuestionList":
            case "getSearchTextQuestionList": return questionList(me, "text", f, false);
            case "getQuestionListRequired": return questionList(me, null, f, true);
            case "getQuestionRedPacketInfos": return getRedPackets(me, f);
            case "sendQuestionFeedback": return sendMessage(me, "feedback:" + f.get("position"), f.get("content"), "感谢您的反馈");
            case "getAnswerSummary": return getAnswerSummary(me, f);
            case "checkTextQuestion": return checkTextQuestion(me, f);
            case "passTextQuestion": return passTextQuestion(me, f);
            case "addTextAnswer": return addTextAnswer(me, f);
            case "addVoiceAnswer": return addVoiceAnswer(me, f);
            case "getAnswerList": return answerList(me, "voice", f);
            case "getTextAnswerList": return answerList(me, "text", f);
            case "getAnswerDetail": return answerDetail(me, f.get("id"), f);
            case "getTextAnswerDetail": return answerDetail(me, f.get("aid"), f);
            case "getDayProfit": return getDayProfit(me, f);
            case "getVideoRecordConfig": return ok(map("configs", Arrays.asList(
                    "每位医生最多同时锁定" + MAX_LOCKS + "个题目", "锁定后请在48小时内完成拍摄", "视频时长1至3分钟，横屏拍摄")));
            case "getVideoRecordSelectList": return videoList(me, 0, f);
            case "getVideoRecordWaitList": return videoList(me, 1, f);
            case "getVideoRecordDoneList": return videoList(me, 2, f);
            case "selectVideoRecord": return selectVideo(me, f);
            case "unselectVideoRecord": return unselectVideo(me, f);
            case "passVideoRecord": return passVideo(me, f);
            case "checkVideoRecord": return checkVideo(me, f);
            case "expandVideoRecordTime": return expandVideo(me, f);
            case "videoRecordSelectTellUs": return sendMessage(me, "video", "想要更多视频题目", "已收到，我们会尽快补充题目");
            case "checkVideoRecordAnswerDialog": return videoDialog(me, !me.answerDialogShown);
            case "showedVideoRecordAnswerDialog": me.answerDialogShown = true; return videoDialog(me, false);
            case "checkVideoRecordHelperDialog": return videoDialog(me, !me.helperDialogShown);
            case "showedVideoRecordHelperDialog": me.helperDialogShown = true; return videoDialog(me, false);
            case "getVideoRecordHelpInfo": return ok(map("video_url", baseUrl + "files/record_help.mp4"));
            case "getConsultationFastList": return consList(me, 1, f);
            case "getConsultationProList": return consList(me, 2, f);
            case "getConsultationTakingList": return consList(me, 3, f);
            case "getConsultationOverList": return consList(me, 4, f);
            case "getConsultationHowInfo": return ok(map("url", baseUrl + "page/cons_how", "is_read", me.consHowRead ? 1 : 0));
            case "readConsultationHowInfo": me.consHowRead = true; return ok(map("url", baseUrl + "page/cons_how", "is_read", 1));
            case "fastConsGrabOrder": return grabOrder(me, f);
            case "getConsultationDetail": return consDetail(me, f);
            case "putConsultationReceiveStatus": return receiveCons(me, f);
            case "pushStartVideoCall": return sendMessage(me, "call:" + f.get("order_no"), "start " + f.get("toUserId"), "");
            case "pushVideoCallInfo": return sendMessage(me, "call:" + f.get("orderNo"), f.get("callId") + " " + f.get("times") + "s " + f.get("hangup"), "");
            case "sendPrescriptionList": return presList(me, f);
            case "commitPrescription": return commitPrescription(me, f);
            case "searchDisease": return searchDisease(f);
            case "searchMedicines":
            case "searchMedicinesB": return searchMedicines(f);
            case "getPresMedicinesDetail":
            case "getPresMedicinesDetailB": return medicineDetail(f);
            default: return null;
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = map("code", OK, "msg", "成功");
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- account

    Map<String, Object> getSMSCode(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (empty(mobile) || !mobile.matches("1\\d{10}")) return fail(BAD_REQUEST, "请输入正确的手机号");
        if ("login".equals(f.get("act")) && byMobile(mobile) == null) return fail(WRONG_LOGIN, "该手机号尚未注册");
        SmsCode sms = new SmsCode();
        // The app takes 4-character codes (its code inputs stop at 4).
        sms.code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        sms.time = System.currentTimeMillis();
        smsCodes.put(mobile, sms);
        return ok(null);
    }

    /** True when code is the live code sent to mobile; consume drops it once used. */
    boolean checkCode(String mobile, String code, boolean consume) {
        SmsCode sms = mobile == null ? null : smsCodes.get(mobile);
        boolean ok = sms != null && sms.code.equals(code) && System.currentTimeMillis() - sms.time < SMS_CODE_MILLIS;
        if (ok && consume) smsCodes.remove(mobile);
        return ok;
    }

    public synchronized String lastSmsCode(String mobile) {
        SmsCode sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile.equals(mobile)) return a;
        return null;
    }

    Map<String, Object> login(Map<String, String> f) {
        Account a;
        if ("1".equals(f.get("method"))) {
            a = byMobile(f.get("mobile"));
            if (a == null) return fail(WRONG_LOGIN, "该手机号尚未注册");
            if (!checkCode(a.mobile, f.get("code"), true)) return fail(WRONG_CODE, "验证码错误或已过期");
        } else {
            a = byMobile(f.get("username"));
            if (a == null || a.password == null || !a.password.equals(f.get("password"))) {
                return fail(WRONG_LOGIN, "账号或密码错误");
            }
        }
        if (a.banned) return fail(BANNED, "账号已被封禁");
        if (a.authenStatus == 3 && a.userStatus != 0) return fail(REJECT, "医生认证未通过：" + a.rejectReason);
        return ok(session(a));
    }

    Map<String, Object> session(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        a.token = md5(bytes);
        tokens.put(a.token, a.uid);
        return map("uid", a.uid, "token", a.token);
    }

    Map<String, Object> registerStep2(Map<String, String> f) {
        String mobile = f.get("mobile");
        String password = f.get("passwd");
        if (password == null || password.length() < 6) return fail(BAD_REQUEST, "密码至少6位");
        Account existing = byMobile(mobile);
        if (existing != null) {
            // A verified mobile that already has an account sets a new password (forgotten password).
            if (!checkCode(mobile, f.get("code"), true)) return fail(WRONG_CODE, "验证码错误或已过期");
            existing.password = password;
            return ok(session(existing));
        }
        String invite = f.get("invite_code");
        if (!empty(invite)) {
            boolean known = false;
            for (Account a : accounts.values()) known |= invite.equalsIgnoreCase(a.inviteCode);
            if (!known) return fail(BAD_REQUEST, "邀请码无效");
        }
        if (!checkCode(mobile, f.get("code"), true)) return fail(WRONG_CODE, "验证码错误或已过期");
        Account a = account(String.valueOf(nextId++), mobile, password);
        return ok(session(a));
    }

    /**
     * Files the applicant's details under the mobile (making the account if there is none) and
     * signs it in. A confirmed doctor stays confirmed; anyone else waits for review (authen 2).
     */
    Map<String, Object> applyDoctor(Map<String, String> f) {
        for (String key : new String[]{"name", "hospital", "dept", "medical_title"}) {
            if (empty(f.get(key))) return fail(BAD_REQUEST, "请填写完整的医生信息");
        }
        String mobile = f.get("mobile");
        Account a = byMobile(mobile);
        if (a != null && a.banned) return fail(BANNED, "账号已被封禁");
        if (!checkCode(mobile, f.get("code"), true)) return fail(WRONG_CODE, "验证码错误或已过期");
        if (a == null) a = account(String.valueOf(nextId++), mobile, null);
        a.name = f.get("name");
        a.hospital = f.get("hospital");
        a.dept = f.get("dept");
        a.title = f.get("medical_title");
        if (a.userStatus != 0) {
            a.authenStatus = 2;
            a.rejectReason = "";
        }
        if ("0".equals(a.doctorId)) a.doctorId = String.valueOf(nextId++);
        return ok(session(a));
    }

    Map<String, Object> userStatus(Account a) {
        int likes = 0, helps = 0;
        for (Answer an : answers) {
            if (a.uid.equals(an.uid)) {
                likes += an.views / 10;
                helps += an.auditStatus == 1 ? 1 : 0;
            }
        }
        int unread = 0;
        for (Consultation c : consultations) if (a.uid.equals(c.uid) && c.state == 2) unread++;
        int videos = 0, expiring = 0, tasks = 0;
        for (VideoTask t : videoTasks) {
            if (!a.uid.equals(t.uid)) continue;
            tasks++;
            if (t.reviewStatus > 0) videos++;
            else if (t.expireAt - System.currentTimeMillis() < 24 * 3600_000L) expiring++;
        }
        // answerauth: the answer methods open to the doctor: voice (3) and text (6) once admitted (0, or 6
        // on trial), prescriptions (8) with consultations open, videos (12) with video tasks given.
        List<String> auth = new ArrayList<>();
        if (a.userStatus == 0 || a.userStatus == 6) auth.addAll(Arrays.asList("3", "6"));
        if (a.userStatus == 0) auth.add("8");
        if (tasks > 0) auth.add("12");
        return map("doctor_id", a.doctorId, "name", a.name, "mobile", a.mobile, "hospital_name", a.hospital,
                "dept2_name", a.dept, "medical_title", a.title, "userstatus", a.userStatus,
                "authen_status", a.authenStatus, "authen_resaon", a.rejectReason, "fail_reason", a.rejectReason,
                "authen_video_status", a.authVideoStatus, "head_image", a.headImage,
                "consult_open", a.userStatus == 0 ? 1 : 0, "consult_model", a.userStatus == 0 ? "jisu" : "",
                "is_appoint", due(a) > 0 ? 1 : 0, "answerauth", String.join(",", auth),
                "like_num", likes, "help_num", helps, "message_num", unread, "consult_num", unread,
                "total_money", totalProfit(a, null), "yest_money", totalProfit(a, day(days(-1))),
                "text_answer_num", count(a, "text", 0) + count(a, "text", 2),
                "voice_answer_num", count(a, "voice", 0) + count(a, "voice", 2),
                "invit_name", a.inviteCode == null ? "" : a.inviteCode, "open_ugc_page", a.userStatus == 0,
                "ugc_auth", a.userStatus == 0 ? 1 : 0, "ugc_num", videos, "expire_num", expiring);
    }

    int count(Account a, String type, int auditStatus) {
        int n = 0;
        for (Answer an : answers) if (a.uid.equals(an.uid) && type.equals(an.type) && an.auditStatus == auditStatus) n++;
        return n;
    }

    Map<String, Object> userInfo(Account a) {
        return map("doctor_id", a.doctorId, "name", a.name, "mobile", a.mobile, "hospital_name", a.hospital,
                "dept2_name", a.dept, "medical_title", a.title, "head_image", a.headImage, "head_image_audit", "",
                "head_status", 1, "head_set", 1, "introduction", a.intro, "intro_status", 1, "intro_set", 1,
                "adept_introduction", a.adept, "adept_status", 1, "adept_set", 1,
                "adept_notice", empty(a.adept) ? "未填写" : "已填写", "intro_notice", empty(a.intro) ? "未填写" : "已填写",
                "authen_status", a.authenStatus, "authen_video_status", a.authVideoStatus);
    }

    Map<String, Object> setUserInfo(Account a, Map<String, String> f) {
        String value = f.get("context");
        if (empty(value)) return fail(BAD_REQUEST, "内容不能为空");
        switch (String.valueOf(f.get("type"))) {
            case "head": a.headImage = value; break;
            case "intro": a.intro = value; break;
            case "adept": a.adept = value; break;
            default: return fail(BAD_REQUEST, "不支持的资料类型");
        }
        return ok(null);
    }

    Map<String, Object> getIMInfos(Account a) {
        if (a.imToken == null) {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            a.imToken = md5(bytes) + "@" + IM_APP_KEY;
            imTokens.put(a.imToken, "doctor_" + a.uid);
        }
        return ok(map("rong_app_key", IM_APP_KEY, "rong_user_id", "doctor_" + a.uid, "rong_token", a.imToken));
    }

    public synchronized String userIdForImToken(String token) {
        return token == null ? null : imTokens.get(token);
    }

    Map<String, Object> getAliOSSParams() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String id = "STS." + md5(Arrays.copyOf(bytes, 8)).substring(0, 16);
        String token = md5(bytes);
        ossCredentials.put(id, token);
        return ok(map("access_key_id", id, "access_key_secret", md5(Arrays.copyOfRange(bytes, 8, 16)),
                "security_token", token, "expiration", gmt(System.currentTimeMillis() + 3600_000L)));
    }

    public synchronized boolean ossCredentialsValid(String accessKeyId, String token) {
        return accessKeyId != null && token != null && token.equals(ossCredentials.get(accessKeyId));
    }

    Map<String, Object> getNotificationSetting(Account a, Map<String, String> f) {
        if ("1".equals(f.get("state"))) {
            String state = f.get("message_state");
            if (state == null || !state.matches("[01]{3}")) return fail(BAD_REQUEST, "设置有误");
            a.messageState = state;
        }
        return ok(map("message_state", a.messageState));
    }

    /** What the account sent (contact, feedback, call reports), each as "kind text", oldest first. */
    public synchronized List<String> messagesOf(String uid) {
        List<String> list = new ArrayList<>();
        for (String[] m : messages) if (m[0].equals(uid)) list.add(m[1] + " " + m[2]);
        return list;
    }

    Map<String, Object> sendMessage(Account a, String kind, String text, String reply) {
        if (empty(text)) return fail(BAD_REQUEST, "内容不能为空");
        messages.add(new String[]{a.uid, kind, text});
        return map("code", OK, "msg", reply.isEmpty() ? "成功" : reply);
    }

    Map<String, Object> commitAuthVideoInfo(Account a, Map<String, String> f) {
        String url = f.get("authen_video_url");
        String key = url == null ? "" : BackendServer.decode(url.replaceFirst("^\\w+://[^/]*/+", "").replaceFirst("\\?.*$", ""));
        if (!ossBuckets.get("youlaiugc").containsKey(key)) {
            return fail(NOT_FOUND, "视频未上传成功，请重新上传");
        }
        a.authVideoUrl = url;
        a.authVideoStatus = 1;
        return map("code", OK, "msg", "视频已提交，请等待审核");
    }

    /** A multipart upload (the avatar): stored and served under /files/. */
    public synchronized Map<String, Object> uploadFile(Map<String, String> fields, String name, byte[] bytes) {
        String uid = tokens.get(fields.get("token"));
        if (uid == null) return fail(SESSION_EXPIRED, "登录已失效，请重新登录");
        if (bytes == null || bytes.length == 0) return fail(BAD_REQUEST, "文件为空");
        String stored = uid + "_" + (nextId++) + "_" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        String type = stored.endsWith(".png") ? "image/png" : stored.matches(".*\\.jpe?g$") ? "image/jpeg" : "application/octet-stream";
        files.put(stored, new StoredFile(type, bytes));
        return ok(map("file_url", baseUrl + "files/" + stored));
    }

    public synchronized StoredFile file(String name) {
        return files.get(name);
    }

    List<Object> banners() {
        List<Object> list = new ArrayList<>();
        list.add(map("id", "b1", "title", "视频题目上线", "img", baseUrl + "files/banner1.png", "url", baseUrl + "page/notice?i=0", "type", 1, "scope", 0, "location", 1));
        list.add(map("id", "b2", "title", "问诊服务说明", "img", baseUrl + "files/banner2.png", "url", baseUrl + "page/cons_how", "type", 1, "scope", 0, "location", 2));
        return list;
    }

    List<Object> popups() {
        List<Object> list = new ArrayList<>();
        list.add(map("name", "app_update", "sort", "1", "is_pop", "1", "version_code", "10001", "version_name", "1.0.1",
                "update", 1, "androidurl", baseUrl + "files/fenvatec_1.0.1.apk",
                "description", Arrays.asList("修复已知问题", "优化问诊体验"), "title", "发现新版本"));
        return list;
    }

    Map<String, Object> getNotices(Map<String, String> f) {
        List<Object> all = new ArrayList<>();
        for (int i = 0; i < notices.size(); i++) {
            String[] n = notices.get(i);
            all.add(map("title", n[0], "create_time", time(Long.parseLong(n[1])), "url", baseUrl + "page/notice?i=" + i));
        }
        return ok(map("list", page(all, f.get("page")), "totalPage", totalPages(all.size())));
    }

    /** A plain web page made from the state, or null. */
    public synchronized String page(String name, Map<String, String> query) {
        String title, body;
        if ("notice".equals(name)) {
            int i;
            try {
                i = Integer.parseInt(query.get("i"));
            } catch (Exception e) {
                return null;
            }
            if (i < 0 || i >= notices.size()) return null;
            title = notices.get(i)[0];
            body = notices.get(i)[2];
        } else if ("cons_how".equals(name)) {
            title = "问诊服务说明";
            body = "患者提交问诊后，请在规定时间内接诊并回复。";
        } else if ("prescription".equals(name) && query.containsKey("i")
                && query.get("i").matches("\\d+") && Integer.parseInt(query.get("i")) < prescriptions.size()) {
            String[] p = prescriptions.get(Integer.parseInt(query.get("i")));
            title = "处方：" + p[1];
            body = p[2] + " " + p[3] + "，诊断：" + p[6] + "，药品：" + p[8] + "，" + p[4];
        } else if ("medicine".equals(name) && medicine(query.get("id")) != null) {
            String[] m = medicine(query.get("id"));
            title = m[1];
            body = "通用名：" + m[2] + "，规格：" + m[4] + "，生产企业：" + m[3];
        } else if (name.startsWith("h5/") && name.length() > 3) {
            // The app's own web pages (AgreementUrls): a plain page named after its path.
            title = name.substring(3);
            body = "本页由测试服务提供：" + name.substring(3);
        } else {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + BackendServer.xml(title) + "</title></head><body><h3>"
                + BackendServer.xml(title) + "</h3><p>" + BackendServer.xml(body) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- questions and answers

    Map<String, Object> getAnswerTipNums(Account a) {
        int text = 0, voice = 0;
        for (Question q : questions) {
            if (!open(a, q)) continue;
            if ("text".equals(q.type)) text++;
            else voice++;
        }
        long last = notices.isEmpty() ? 0 : Long.parseLong(notices.get(0)[1]);
        return ok(map("characters_num", text, "voice_num", voice, "outpatient_num", 0, "total_num", text + voice,
                "last_notice_time", last, "interest_notice_time", last, "popularization_value", count(a, "voice", 1) * 10));
    }

    boolean open(Account a, Question q) {
        return q.answeredBy == null && !a.passedQuestions.contains(q.id) && (a.dises.isEmpty() || a.dises.contains(q.keyword));
    }

    /** Keyword "0" (or none) takes every open question, "1" the doctor's own categories, else that keyword's. */
    boolean listed(Account a, Question q, String keywordId) {
        if (q.answeredBy != null || a.passedQuestions.contains(q.id)) return false;
        if (empty(keywordId) || "0".equals(keywordId)) return true;
        return "1".equals(keywordId) ? open(a, q) : String.valueOf(q.keyword).equals(keywordId);
    }

    Map<String, Object> getDoctorDise(Account a) {
        List<Object> list = new ArrayList<>();
        for (int id : a.dises) list.add(map("id", id, "name", keywords.get(id)));
        return ok(list);
    }

    Map<String, Object> searchDise(Map<String, String> f) {
        String words = f.get("dise");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> k : keywords.entrySet()) {
            if (empty(words) || k.getValue().contains(words.trim())) list.add(map("id", k.getKey(), "name", k.getValue()));
        }
        return ok(list);
    }

    /**
     * Open questions of the type (any type when null) and keyword (see listed; the required list
     * takes the doctor's own). An empty list offers the invitation campaign instead.
     */
    Map<String, Object> questionList(Account a, String type, Map<String, String> f, boolean required) {
        List<Object> all = new ArrayList<>();
        int free = 0;  // free (unpaid) questions of the type open anywhere
        for (Question q : questions) {
            if (listed(a, q, "0") && (type == null || type.equals(q.type)) && Double.parseDouble(q.amount) == 0) free++;
            if (!listed(a, q, required ? "1" : f.get("keyword_id")) || (type != null && !type.equals(q.type))
                    || (required && !q.required)) continue;
            all.add(map("id", q.id, "title", q.title, "content", q.content, "amount", q.amount,
                    "seek_count", String.valueOf(q.seekCount), "answer_count", "0", "answer_status", 0));
        }
        return ok(map("list", page(all, f.get("page")), "totalPage", totalPages(all.size()),
                "answer_count", String.valueOf(answersOf(a).size()), "answer_profit", money(totalProfit(a, null)),
                "free", free, "data_count", all.isEmpty(), "invit_act_open", all.isEmpty() ? 1 : 0,
                "question_most_depa", a.dept, "invit_money", "50", "answer_money", "2",
                "invit_url", baseUrl + "page/h5/invite", "act_id", "invite"));
    }

    Map<String, Object> getRedPackets(Account a, Map<String, String> f) {
        String type = "ask".equals(f.get("type")) ? "text" : "voice";
        int n = 0;
        double sum = 0;
        for (Question q : questions) {
            double amount = Double.parseDouble(q.amount);
            if (open(a, q) && type.equals(q.type) && amount > 0) {
                n++;
                sum += amount;
            }
        }
        String tip = n == 0 ? "" : "有<font color='#ff4000'>" + n + "</font>个红包问题待回答，共<font color='#ff4000'>" + money(sum) + "</font>元";
        return ok(map("red_packet_tip", tip));
    }

    List<Answer> answersOf(Account a) {
        List<Answer> list = new ArrayList<>();
        for (Answer an : answers) if (a.uid.equals(an.uid)) list.add(an);
        return list;
    }

    /** The required questions still due in the doctor's own categories. */
    int due(Account a) {
        int due = 0;
        for (Question q : questions) if (q.required && listed(a, q, "1")) due++;
        return due;
    }

    Map<String, Object> getAnswerSummary(Account a, Map<String, String> f) {
        int done = 0, valid = 0, views = 0;
        Set<String> doctors = new HashSet<>();
        for (Answer an : answers) {
            doctors.add(an.uid);
            views += an.views;
            if (!a.uid.equals(an.uid)) continue;
            done++;
            if (an.auditStatus == 1) valid++;
        }
        // Type "2" asks after the required questions still due in the doctor's own categories.
        int due = due(a);
        boolean required = "2".equals(f.get("type"));
        return ok(map("answer_view_sum", String.valueOf(views), "answering_doctor_num", String.valueOf(doctors.size()),
                "answered_doctor_num", String.valueOf(doctors.size()), "current_doctor_answerednum", String.valueOf(done),
                "answervalid_num", String.valueOf(valid), "answer_passrate", done == 0 ? "0%" : (valid * 100 / done) + "%",
                "answer_price", "5.00", "voiceNum", String.valueOf(required ? due : count(a, "voice", 1)),
                "amount", money(required ? due * 5 : totalProfit(a, null)),
                "over_rank", "0", "answer_profit", money(totalProfit(a, null)),
                "current_doctor_invalid_answerednum", String.valueOf(done - valid)));
    }

    Question question(String id) {
        for (Question q : questions) if (q.id.equals(id)) return q;
        return null;
    }

    Map<String, Object> checkTextQuestion(Account a, Map<String, String> f) {
        Question q = question(f.get("question_id"));
        if (q == null) return fail(NOT_FOUND, "问题不存在");
        if (q.answeredBy != null) return fail(BAD_REQUEST, "该问题已被回答");
        return ok(null);
    }

    /** Passes over the question and hands out the next open text question. */
    Map<String, Object> passTextQuestion(Account a, Map<String, String> f) {
        a.passedQuestions.add(String.valueOf(f.get("question_id")));
        for (Question q : questions) {
            if ("text".equals(q.type) && listed(a, q, f.get("keyword_id"))) {
                return ok(map("id", q.id, "title", q.title, "seek_count", String.valueOf(q.seekCount)));
            }
        }
        return fail(NOT_FOUND, "暂时没有更多问题了");
    }

    Map<String, Object> addTextAnswer(Account a, Map<String, String> f) {
        String content = f.get("content");
        if (empty(content) || content.trim().length() < 10) return fail(BAD_REQUEST, "回答内容不能少于10个字");
        return addAnswer(a, f, "text", content, null);
    }

    /** The recording uploaded to the media bucket (voice_path) answers; it is served as the answer's recording. */
    Map<String, Object> addVoiceAnswer(Account a, Map<String, String> f) {
        StoredFile voice = ossBuckets.get("youlaiugc").get(String.valueOf(f.get("voice_path")));
        if (voice == null) return fail(NOT_FOUND, "录音未上传成功，请重新上传");
        return addAnswer(a, f, "voice", "", voice);
    }

    /** A new answer to questionId, or answerId's answer redone; either waits for review. */
    Map<String, Object> addAnswer(Account a, Map<String, String> f, String type, String content, StoredFile voice) {
        if (!empty(f.get("answerId"))) {
            for (Answer an : answers) {
                if (an.id.equals(f.get("answerId")) && a.uid.equals(an.uid)) {
                    an.content = content;
                    an.auditStatus = 0;
                    if (voice != null) files.put("answer_" + an.id + ".wav", voice);
                    return map("code", OK, "msg", "修改成功，请等待审核");
                }
            }
            return fail(NOT_FOUND, "回答不存在");
        }
        Question q = question(f.get("questionId"));
        if (q == null) return fail(NOT_FOUND, "问题不存在");
        if (q.answeredBy != null) return fail(BAD_REQUEST, "该问题已被回答");
        Answer an = answer(a.uid, q, type, content, 0, 0, System.currentTimeMillis());
        if (voice != null) files.put("answer_" + an.id + ".wav", voice);
        return map("code", OK, "msg", "提交成功，请等待审核");
    }

    /** The app's review status of an answer: 1 in review, 2 passed, 3 not passed. */
    static int voiceStatus(Answer an) {
        return an.auditStatus == 1 ? 2 : an.auditStatus == 2 ? 3 : 1;
    }

    /**
     * The doctor's answers of the type in the month asked (yyyyMM or yyyy-MM; "0" or none: all)
     * and review status (voice_status), newest first, or by play count (order 2 most played first,
     * 3 least played first). The counts are of the month's answers in every status.
     */
    Map<String, Object> answerList(Account a, String type, Map<String, String> f) {
        String month = empty(f.get("month")) || "0".equals(f.get("month")) ? "" : f.get("month").replace("-", "");
        String status = f.get("voice_status");
        String order = String.valueOf(f.get("order"));
        List<Answer> mine = new ArrayList<>();
        int pass = 0, nopass = 0, wait = 0, yesterday = 0, thisMonth = 0, canReset = 0, online = 0;
        for (Answer an : answersOf(a)) {
            if (!type.equals(an.type)) continue;
            if (day(an.time).equals(day(days(-1)))) yesterday++;
            if (day(an.time).startsWith(day(System.currentTimeMillis()).substring(0, 7))) thisMonth++;
            if (an.auditStatus == 1) online++;
            if (!month.isEmpty() && !day(an.time).replace("-", "").startsWith(month)) continue;
            if (an.auditStatus == 1) pass++;
            else if (an.auditStatus == 2) nopass++;
            else wait++;
            if (an.auditStatus == 2) canReset++;
            if (empty(status) || "0".equals(status) || status.equals(String.valueOf(voiceStatus(an)))) mine.add(an);
        }
        mine.sort((x, y) -> "2".equals(order) ? Integer.compare(y.views, x.views)
                : "3".equals(order) ? Integer.compare(x.views, y.views) : Long.compare(y.time, x.time));
        List<Object> all = new ArrayList<>();
        for (Answer an : mine) {
            all.add(map("id", an.id, "qid", an.qid, "title", an.title, "ct", time(an.time), "doctor_id", a.doctorId,
                    "audit_status", an.auditStatus, "voice_status", voiceStatus(an), "views", an.views, "base_views", 0,
                    "voice_len", "voice".equals(an.type) ? ANSWER_SECONDS + "\"" : "",
                    "audit_notice", an.auditStatus == 2 ? "回答内容不符合规范" : "",
                    "voice_reason", an.auditStatus == 2 ? "回答内容不符合规范" : "", "gm", question(an.qid).required ? 1 : 0,
                    "can_reset", an.auditStatus == 2 ? 1 : 0));
        }
        return ok(map("list", page(all, f.get("page")), "month_name", "本月新增", "pass_num", pass,
                "nopass_num", nopass, "wait_num", wait, "yesterday_num", yesterday, "month_num", thisMonth,
                "yesterday_name", "昨日新增", "online_name", "已上线", "online_num", online, "can_reset_num", canReset));
    }

    /**
     * The answer; is_del 1 deletes it instead. A voice answer's recording is served under
     * /files/; an answer that did not pass can be changed for three days and appealed (through
     * contact), the last appeal standing as its appeal content.
     */
    Map<String, Object> answerDetail(Account a, String id, Map<String, String> f) {
        Answer found = null;
        for (Answer an : answers) if (an.id.equals(id) && a.uid.equals(an.uid)) found = an;
        if (found == null) return fail(NOT_FOUND, "回答不存在");
        if ("1".equals(f.get("is_del"))) {
            answers.remove(found);
            question(found.qid).answeredBy = null;
            return map("code", OK, "msg", "删除成功");
        }
        Question q = question(found.qid);
        boolean failed = found.auditStatus == 2;
        String appeal = "";
        for (String[] m : messages) {
            String prefix = "回答" + found.id + "的申诉：";
            if (m[0].equals(a.uid) && m[2].startsWith(prefix)) appeal = m[2].substring(prefix.length());
        }
        boolean voice = "voice".equals(found.type);
        return ok(map("msg", failed ? "回答内容不符合规范" : "", "voice_notice", failed ? "审核未通过" : found.auditStatus == 0 ? "审核中" : "",
                "detail", map("id", found.id, "qid", found.qid, "title", found.title, "content", found.content,
                        "doctor_id", a.doctorId, "seek_count", String.valueOf(q.seekCount), "ctime", time(found.time),
                        "audit_status", found.auditStatus, "voice_status", String.valueOf(voiceStatus(found)),
                        "views", found.views, "praises", found.views / 10, "gm", q.required ? 1 : 0,
                        "source_voice_url", voice ? baseUrl + "files/answer_" + found.id + ".wav" : "",
                        "source_voice_len", voice ? ANSWER_SECONDS + "\"" : "", "refuse_type", failed ? (voice ? 1 : 2) : 0,
                        "voice_reason", failed ? "回答内容不符合规范" : "", "appeal_content", appeal),
                "doctor", map("name", a.name, "doctor_name", a.name, "hospital_name", a.hospital, "dept2_name", a.dept,
                        "medical_title", a.title, "head_image", a.headImage),
                "can_reset", failed ? 1 : 0, "can_reset_day", failed ? 3 : 0, "appeal_type", failed ? (appeal.isEmpty() ? 1 : 2) : 0));
    }

    /**
     * Earnings are computed: five yuan a passed answer on its day, and the fee of each finished
     * consultation on the day it ended. dayKey null sums them all.
     */
    double totalProfit(Account a, String dayKey) {
        double sum = 0;
        for (Map.Entry<String, double[]> e : profits(a).entrySet()) {
            if (dayKey == null || dayKey.equals(e.getKey())) sum += e.getValue()[0] + e.getValue()[1] + e.getValue()[2];
        }
        return sum;
    }

    /** day -> {voice answer money, text answer money, consultation money} */
    Map<String, double[]> profits(Account a) {
        Map<String, double[]> days = new TreeMap<>();
        for (Answer an : answersOf(a)) {
            if (an.auditStatus == 1) days.computeIfAbsent(day(an.time), k -> new double[3])["voice".equals(an.type) ? 0 : 1] += 5;
        }
        for (Consultation c : consultations) {
            if (a.uid.equals(c.uid) && c.state == 3 && c.refuseReason.isEmpty()) {
                days.computeIfAbsent(day(c.overTime), k -> new double[3])[2] += Double.parseDouble(c.amount);
            }
        }
        return days;
    }

    Map<String, Object> getDayProfit(Account a, Map<String, String> f) {
        String month = f.get("month");
        if (month == null || !month.matches("\\d{4}-\\d{1,2}")) return fail(BAD_REQUEST, "月份有误");
        String[] ym = month.split("-");
        String prefix = String.format(Locale.ROOT, "%s-%02d", ym[0], Integer.parseInt(ym[1]));
        List<Object> list = new ArrayList<>();
        double total = 0;
        for (Map.Entry<String, double[]> e : profits(a).entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            double[] v = e.getValue();
            total += v[0] + v[1] + v[2];
            // The day as the app shows it (MM/dd); each part links to a page of that day's items.
            String link = baseUrl + "page/h5/income?day=" + e.getKey() + "&kind=";
            list.add(map("p_date", e.getKey().substring(5).replace('-', '/'), "total_money", money(v[0] + v[1] + v[2]),
                    "self_ask_money", money(v[0] + v[1]), "va_money", money(v[0]), "word_ask_money", money(v[1]),
                    "mz_service_money", money(v[2]), "voice_url", v[0] > 0 ? link + "voice" : "",
                    "ask_url", v[1] > 0 ? link + "text" : "", "order_url", v[2] > 0 ? link + "order" : ""));
        }
        return ok(map("total_money", money(total), "day_list", list));
    }

    // ---------------------------------------------------------------- video records

    /**
     * list 0: to select, 1: locked and waiting, 2: recorded, which review_status filters (1 in
     * review, 2 denied, 3 accepted, 4 online).
     */
    Map<String, Object> videoList(Account a, int list, Map<String, String> f) {
        long now = System.currentTimeMillis();
        List<Object> all = new ArrayList<>();
        int locked = 0, soon = 0, accepted = 0, denied = 0, online = 0, waitReview = 0;
        for (VideoTask t : videoTasks) {
            boolean mine = a.uid.equals(t.uid);
            if (mine && t.reviewStatus == 0 && t.expireAt <= now) t.uid = null;  // the lock ran out
            mine = a.uid.equals(t.uid);
            if (mine && t.reviewStatus == 0) {
                locked++;
                if (t.expireAt - now < 24 * 3600_000L) soon++;
            }
            if (mine && t.reviewStatus == 1) waitReview++;
            if (mine && t.reviewStatus == 2) denied++;
            if (mine && t.reviewStatus == 3) accepted++;
            if (mine && t.reviewStatus == 4) online++;
            boolean take;
            // The tasks to pick from keep the doctor's own picks not yet recorded (shown as selected).
            if (list == 0) take = (t.uid == null || (mine && t.reviewStatus == 0)) && !t.passedBy.contains(a.uid);
            else if (list == 1) take = mine && t.reviewStatus == 0;
            else take = mine && t.reviewStatus > 0 && (empty(f.get("review_status"))
                    || String.valueOf(t.reviewStatus).equals(f.get("review_status")));
            if (!take) continue;
            all.add(map("qid", t.qid, "aid", t.aid == null ? "" : t.aid, "title", t.title, "hot_type", t.hotType,
                    "expire_seconds", list == 1 ? (int) ((t.expireAt - now) / 1000) : 0, "canshot", 1,
                    "selected", mine && t.reviewStatus == 0, "doneType", t.expanded ? "1" : "0",
                    "native_video_url", t.reviewStatus > 0 ? baseUrl + "files/video_" + t.qid + ".mp4" : "",
                    "check_reason", t.reviewStatus == 2 ? "画面不清晰" : "", "appeal_status", t.reviewStatus == 2,
                    "online_video_url", t.reviewStatus == 4 ? baseUrl + "files/video_" + t.qid + ".mp4" : "",
                    "withdraw_status", "0", "follow_num", String.valueOf(t.useful)));
        }
        return ok(map("list", page(all, f.get("page")), "can_lock_num", String.valueOf(MAX_LOCKS - locked),
                "statics", map("wait_shot_num", String.valueOf(locked), "wait_shot_expire_soon", String.valueOf(soon),
                        "lock_time", "2", "review_deny_lock_time", "1", "wait_shot_red_notice", soon > 0,
                        "review_shot_num", String.valueOf(accepted + denied + online + waitReview), "review_shot_red_notice", denied > 0),
                "review_statics", map("accept_num", String.valueOf(accepted), "deny_num", String.valueOf(denied),
                        "online_num", String.valueOf(online), "wait_num", String.valueOf(waitReview))));
    }

    VideoTask task(String qid) {
        for (VideoTask t : videoTasks) if (t.qid.equals(qid)) return t;
        return null;
    }

    Map<String, Object> selectVideo(Account a, Map<String, String> f) {
        VideoTask t = task(f.get("qid"));
        if (t == null) return fail(NOT_FOUND, "题目不存在");
        if (t.uid != null) return fail(BAD_REQUEST, "该题目已被其他医生锁定");
        int locked = 0;
        for (VideoTask o : videoTasks) if (a.uid.equals(o.uid) && o.reviewStatus == 0) locked++;
        if (locked >= MAX_LOCKS) return fail(BAD_REQUEST, "最多同时锁定" + MAX_LOCKS + "个题目");
        t.uid = a.uid;
        t.aid = String.valueOf(nextId++);
        t.lockTime = System.currentTimeMillis();
        t.expireAt = t.lockTime + LOCK_MILLIS;
        t.expanded = false;
        return map("code", OK, "msg", "锁定成功");
    }

    Map<String, Object> unselectVideo(Account a, Map<String, String> f) {
        VideoTask t = task(f.get("qid"));
        if (t == null || !a.uid.equals(t.uid) || t.reviewStatus != 0) return fail(NOT_FOUND, "题目未被锁定");
        t.uid = null;
        t.aid = null;
        return map("code", OK, "msg", "已取消锁定");
    }

    Map<String, Object> passVideo(Account a, Map<String, String> f) {
        VideoTask t = task(f.get("qid"));
        if (t == null) return fail(NOT_FOUND, "题目不存在");
        t.passedBy.add(a.uid);
        return map("code", OK, "msg", "已跳过");
    }

    Map<String, Object> checkVideo(Account a, Map<String, String> f) {
        VideoTask t = task(f.get("qid"));
        if (t == null || !a.uid.equals(t.uid)) return fail(NOT_FOUND, "题目未被锁定");
        if (t.reviewStatus == 0 && t.expireAt <= System.currentTimeMillis()) return fail(VIDEO_EXPIRED, "拍摄时间已过");
        boolean shortTime = t.reviewStatus == 0 && !t.expanded && t.expireAt - System.currentTimeMillis() < 24 * 3600_000L;
        return ok(map("qid", t.qid, "answer_id", t.aid, "title", t.title, "beautify_mode_on", 1, "beautify", 0.5f,
                "whiten", 0.3f, "redden", 0.2f, "noise_reduction_level", "2",
                "time_show", shortTime, "msg", shortTime ? "拍摄时间已不足24小时，确定后可延长24小时" : ""));
    }

    Map<String, Object> expandVideo(Account a, Map<String, String> f) {
        VideoTask t = task(f.get("qid"));
        if (t == null || !a.uid.equals(t.uid) || t.reviewStatus != 0) return fail(NOT_FOUND, "题目未被锁定");
        if (t.expanded) return fail(BAD_REQUEST, "每个题目只能延长一次");
        t.expanded = true;
        t.expireAt += 24 * 3600_000L;
        return map("code", OK, "msg", "已延长24小时");
    }

    /** Time passes for a video lock until it has millis left (a test or launcher moves its clock on). */
    public synchronized void leaveLockTime(String qid, long millis) {
        VideoTask t = task(qid);
        long passed = t.expireAt - System.currentTimeMillis() - millis;
        t.lockTime -= passed;
        t.expireAt -= passed;
    }

    Map<String, Object> videoDialog(Account a, boolean show) {
        int locked = 0;
        for (VideoTask t : videoTasks) if (a.uid.equals(t.uid) && t.reviewStatus == 0) locked++;
        return ok(map("is_show", show, "doctor_locked_num", String.valueOf(MAX_LOCKS), "lock_time", "48小时",
                "review_deny_lock_time", "24小时", "locked", locked));
    }

    // ---------------------------------------------------------------- consultations

    Map<String, Object> consItem(Consultation c) {
        long now = System.currentTimeMillis();
        int surplus = c.state == 1 ? (int) Math.max(0, (c.createTime + 3600_000L - now) / 1000) : 0;
        return map("id", c.id, "order_no", c.orderNo, "name", c.patientName, "age", c.age, "age_str", c.age + "岁",
                "sex", c.sex, "to_uid", c.imUserId, "patient_id", c.patientId, "ill_desc", c.illDesc,
                "order_amount", c.amount, "order_type", c.orderType, "create_time", time(c.createTime),
                "last_time", time(c.createTime), "over_time", c.overTime == 0 ? "" : time(c.overTime),
                "surplus_second", surplus, "doctor_noread_count", c.state == 2 && !c.doctorRead ? 1 : 0, "read_status", c.state == 2 && !c.doctorRead ? 0 : 1);
    }

    /**
     * tab 1: fast orders this doctor took and has yet to accept (the pool's orders are offered as
     * grab options, one per order type 2, 3, 4), 2: expert orders waiting for this doctor,
     * 3: ongoing, 4: over.
     */
    Map<String, Object> consList(Account a, int tab, Map<String, String> f) {
        List<Object> all = new ArrayList<>();
        int fast = 0, pro = 0, taking = 0, over = 0;
        int[] poolCount = new int[5];
        String[] poolPrice = new String[5];
        for (Consultation c : consultations) {
            boolean inPool = c.uid == null && c.state == 1 && c.orderType != 1;
            boolean mine = a.uid.equals(c.uid);
            if (inPool) {
                fast++;
                poolCount[c.orderType]++;
                if (poolPrice[c.orderType] == null) poolPrice[c.orderType] = c.amount;
            }
            if (mine && c.state == 1 && c.orderType == 1) pro++;
            if (mine && c.state == 2) taking++;
            if (mine && c.state == 3) over++;
            boolean take = mine && (tab == 1 ? c.state == 1 && c.orderType != 1 : tab == 2 ? c.state == 1 && c.orderType == 1
                    : c.state == (tab == 3 ? 2 : 3));
            // order_no: the consultation the doctor just left; its messages are read now.
            if (mine && c.orderNo.equals(f.get("order_no"))) c.doctorRead = true;
            if (take) all.add(consItem(c));
        }
        boolean doctor = a.userStatus == 0;
        Map<String, Object> data = map("list", page(all, f.get("page")), "cur", tab, "url", "page/cons_how",
                "jisu_open_status", doctor ? 1 : 0, "fw_open_status", doctor ? 1 : 0,
                "jisu_red", fast, "zhuanjia_red", pro, "taking_red", taking, "over_red", 0,
                "wait_num", pro, "talking_num", taking, "over_num", over, "order_count", String.valueOf(over),
                "jisu_order_num", fast, "jisu_dept_doctor_num", 1, "title", "极速问诊抢单");
        String[] kinds = {"sanjia", "putong", "yizhen"};
        String[] names = {"三甲医院问诊", "普通问诊", "义诊"};
        for (int t = 2; t <= 4; t++) {
            String k = "jisu_" + kinds[t - 2] + "_";
            data.put(k + "module_show", "1");
            data.put(k + "can_use", doctor && poolCount[t] > 0 ? "1" : "0");
            data.put(k + "title", names[t - 2]);
            data.put(k + "notice", poolCount[t] > 0 ? "" : "暂无待接订单");
            data.put(k + "num_1", "待接" + poolCount[t] + "单");
            data.put(k + "str_1", "");
            data.put(k + "num_2", "");
            data.put(k + "str_2", "");
            data.put(k + "price", poolPrice[t] == null ? "0.00" : poolPrice[t]);
        }
        return ok(data);
    }

    Consultation cons(String id) {
        for (Consultation c : consultations) if (c.id.equals(id)) return c;
        return null;
    }

    /** Takes the oldest fast order of the type asked (any fast type when none is asked). */
    Map<String, Object> grabOrder(Account a, Map<String, String> f) {
        if (a.userStatus != 0) return fail(BAD_REQUEST, "认证医生才能接诊");
        String type = f.get("order_type");
        Consultation oldest = null;
        for (Consultation c : consultations) {
            boolean fits = c.uid == null && c.state == 1 && c.orderType != 1
                    && (empty(type) || "0".equals(type) || String.valueOf(c.orderType).equals(type));
            if (fits && (oldest == null || c.createTime < oldest.createTime)) oldest = c;
        }
        if (oldest == null) return fail(NO_FAST_ORDER, "暂无可接的极速问诊订单");
        oldest.uid = a.uid;
        return ok(consItem(oldest));
    }

    Map<String, Object> consDetail(Account a, Map<String, String> f) {
        Consultation c = cons(f.get("id"));
        if (c == null || (c.uid != null && !a.uid.equals(c.uid))) return fail(NOT_FOUND, "问诊不存在");
        // The patient's earlier finished consultations with this doctor; the link opens the latest.
        int over = 0;
        Consultation last = null;
        for (Consultation o : consultations) {
            if (o == c || !a.uid.equals(o.uid) || o.state != 3 || !o.patientId.equals(c.patientId)) continue;
            over++;
            if (last == null || o.createTime > last.createTime) last = o;
        }
        long remain = c.state == 1 ? Math.max(0, c.createTime + 3600_000L - System.currentTimeMillis()) / 1000
                : c.state == 2 ? Math.max(0, c.createTime + 24 * 3600_000L - System.currentTimeMillis()) / 1000 : 0;
        // Waiting orders of this doctor are triaged (ready to accept); ongoing ones offer a video
        // call, and a prescription until one is written ("0": not done yet).
        return ok(map("order_type", c.orderType, "order_state", c.state,
                "accepts_state", c.state == 1 ? 1 : c.state == 2 ? 2 : c.refuseReason.isEmpty() ? 3 : 4,
                "over_time", c.overTime == 0 ? "" : time(c.overTime), "remain", remain, "is_silent", 0,
                "triage", c.uid != null && c.state == 1 ? 1 : 0,
                "livebroadcast", c.state == 2 ? "0" : "1", "prescribing", c.state == 2 && !c.prescribed ? "0" : "1",
                "lishi_name", last == null ? "" : last.patientName, "lishi_oid", last == null ? "" : last.id,
                "lishi_to_uid", last == null ? "" : last.imUserId,
                "lishi_order_count_tip", over == 0 ? "" : "该患者有" + over + "次历史问诊",
                "tip", c.state == 1 ? "请在1小时内接诊" : c.state == 2 ? "问诊进行中" : "问诊已结束"));
    }

    /** accepts_state 2 accepts the waiting order, 4 refuses it (a reason is needed). */
    Map<String, Object> receiveCons(Account a, Map<String, String> f) {
        Consultation c = cons(f.get("orderid"));
        if (c == null || !a.uid.equals(c.uid)) return fail(NOT_FOUND, "问诊不存在");
        if (c.state != 1) return fail(BAD_REQUEST, "该问诊已处理");
        if ("2".equals(f.get("accepts_state"))) {
            c.state = 2;
            return map("code", OK, "msg", "已接诊");
        }
        if ("4".equals(f.get("accepts_state"))) {
            if (empty(f.get("reason"))) return fail(BAD_REQUEST, "请填写拒绝原因");
            if (c.orderType != 1) {
                // A fast order the doctor gives up goes back to the pool.
                c.uid = null;
                return map("code", OK, "msg", "已放弃该订单");
            }
            c.state = 3;
            c.refuseReason = f.get("reason");
            c.overTime = System.currentTimeMillis();
            return map("code", OK, "msg", "已拒绝接诊");
        }
        return fail(BAD_REQUEST, "参数错误");
    }

    // ---------------------------------------------------------------- prescriptions

    Map<String, Object> presList(Account a, Map<String, String> f) {
        List<Object> all = new ArrayList<>();
        for (int i = prescriptions.size() - 1; i >= 0; i--) {
            String[] p = prescriptions.get(i);
            if (!a.uid.equals(p[0])) continue;
            String[] m = medicine(p[7]);
            all.add(map("name", p[1], "gender", p[2], "age", p[3], "status", p[4], "generate_time", time(Long.parseLong(p[5])),
                    "zhenduan", p[6], "yaopin", m == null ? null : map("name", m[1], "medicine_package_spec", m[4]),
                    "detail_url", baseUrl + "page/prescription?i=" + i));
        }
        return ok(map("list", page(all, f.get("page"))));
    }

    /** The prescription of the doctor's ongoing consultation: its diagnosis and medicines (medicines[i][id], [usage]). */
    Map<String, Object> commitPrescription(Account a, Map<String, String> f) {
        Consultation c = cons(f.get("order_id"));
        if (c == null || !a.uid.equals(c.uid) || c.state != 2 || !c.patientId.equals(f.get("patient_id"))) return fail(NOT_FOUND, "问诊不存在");
        if (empty(f.get("diagnosis")) || medicine(f.get("medicines[0][id]")) == null) return fail(BAD_REQUEST, "请填写诊断和药品");
        List<String> uses = new ArrayList<>();
        for (int i = 0; medicine(f.get("medicines[" + i + "][id]")) != null; i++) {
            String[] m = medicine(f.get("medicines[" + i + "][id]"));
            uses.add(m[1] + " " + m[4] + "：" + f.get("medicines[" + i + "][usage]"));
        }
        c.prescribed = true;
        prescriptions.add(new String[]{a.uid, c.patientName, c.sex == 2 ? "女" : "男", c.age + "岁", "已开具",
                String.valueOf(System.currentTimeMillis()), f.get("diagnosis"), f.get("medicines[0][id]"), String.join("；", uses)});
        return map("code", OK, "msg", "处方已提交");
    }

    Map<String, Object> searchDisease(Map<String, String> f) {
        String words = f.get("name");
        List<Object> all = new ArrayList<>();
        for (String[] d : diseases) if (!empty(words) && d[1].contains(words.trim())) all.add(map("id", d[0], "name", d[1]));
        return ok(map("list", page(all, f.get("page"))));
    }

    String[] medicine(String id) {
        for (String[] m : medicines) if (m[0].equals(id)) return m;
        return null;
    }

    Map<String, Object> searchMedicines(Map<String, String> f) {
        String words = f.get("name");
        List<Object> all = new ArrayList<>();
        for (String[] m : medicines) {
            if (empty(words) || !(m[1].contains(words.trim()) || m[2].contains(words.trim()))) continue;
            all.add(map("id", m[0], "name", m[1], "generic_name", m[2], "company_name", m[3], "package_spec", m[4],
                    "small_img", baseUrl + "files/" + m[0] + ".png", "detail_url", baseUrl + "page/medicine?id=" + m[0]));
        }
        return ok(map("list", page(all, f.get("page"))));
    }

    Map<String, Object> medicineDetail(Map<String, String> f) {
        String[] m = medicine(f.get("id"));
        if (m == null) return fail(NOT_FOUND, "药品不存在");
        // Each choice list ends with the manual-entry item ("手动添加"), whose rate code covers any
        // frequency typed in.
        Map<String, Object> rate = map("1", "每日一次", "2", "每日两次", "3", "每日三次", "9", "必要时", "99", "手动添加");
        return ok(map("id", m[0], "name", m[1], "small_img", baseUrl + "files/" + m[0] + ".png", "package_spec", m[4],
                "company_name", m[3], "unit", m[5], "use_day", "7", "use_unit", Arrays.asList(m[5], "粒", "mg", "手动添加"),
                "use_rate", rate, "use_way", Arrays.asList("口服", "嚼服", "舌下含服", "手动添加"),
                "medicinesUnits", Arrays.asList(map("id", "u1", "name", "盒"), map("id", "u2", "name", m[5]))));
    }

    // ---------------------------------------------------------------- helpers

    /** One page (ten items) of the list; page -1 is the whole list. */
    static List<Object> page(List<Object> all, String page) {
        int p;
        try {
            p = Integer.parseInt(page);
        } catch (Exception e) {
            p = 1;
        }
        if (p == -1) return all;
        int from = Math.max(0, (p - 1) * PAGE_SIZE);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    static int totalPages(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    static long days(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis();
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(ms));
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(ms));
    }

    static String gmt(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    /** A plain one-colour picture, for the banners and medicines. */
    static StoredFile png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 60; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new StoredFile("image/png", out.toByteArray());
    }

    /** A silent 8 kHz, 8-bit mono WAV recording of the given length. */
    static StoredFile silence(int seconds) {
        int n = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 0x80);
        return new StoredFile("audio/wav", b.array());
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
