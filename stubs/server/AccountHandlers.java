/*
 * Part of the stand-in for the teacher app's backend server (see StubServer): the endpoints of
 * accounts, schools, profile, classes, students, uploads and the rest of /common. Collections used
 * (seed-accounts.json): service, uploadAccounts, versions, phrases, grades, subjects, editions,
 * teacherGrades, regions, schools, teachers, classes, classTeachers, students, skills,
 * teachingTasks, teacherShares, feedbacks, logs, verifyCodes.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountHandlers {

    static final int BAD_REQUEST = 400;
    static final int NOT_LOGGED_IN = 401;
    static final int NOT_PAID = 402;
    static final int FORBIDDEN = 403;
    static final int NOT_FOUND = 404;
    static final int CONFLICT = 409;

    /** How long a code sent by send_verifycode stays valid. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    /** Profile fields that update_profile takes from the request. */
    private static final String[] PROFILE_FIELDS = {"userName", "sexID", "birthday", "email", "headPhoto",
            "phraseID", "subjectID", "gradeID", "editionID", "schoolID", "teacherGrade", "yearOfTeaching"};

    private final StubServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private AccountHandlers(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        AccountHandlers h = new AccountHandlers(server);
        server.register("/user/send_verifycode", h::sendVerifyCode);
        server.register("/user/register", h::register);
        server.register("/V3/teacher/teacher_apply", h::apply);
        server.register("/V3/teacher/teacher_login", h::login);
        server.register("/V3/teacher/teacher_login_with_verifycode", h::loginWithVerifyCode);
        server.register("/V3/teacher/teacher_login_trusted", h::loginTrusted);
        server.register("/V3/teacher/teacher_change_password", h::changePassword);
        server.register("/V3/teacher/get_profile", h::getProfile);
        server.register("/V3/teacher/update_profile", h::updateProfile);
        server.register("/V3/teacher/login_finished", h::loginFinished);
        server.register("/V3/teacher/add_teacher_share", h::addTeacherShare);
        server.register("/V3/teacher/get_classes", h::getClasses);
        server.register("/V3/teacher/get_classes_of_school", h::getClassesOfSchool);
        server.register("/V3/teacher/join_class", h::joinClass);
        server.register("/V3/teacher/leave_class", h::leaveClass);
        server.register("/V3/teacher/get_class_students", h::getClassStudents);
        server.register("/V3/teacher/add_class_student", h::addClassStudent);
        server.register("/V3/teacher/delete_class_student", h::deleteClassStudent);
        server.register("/V3/teacher/rename_student_name", h::renameStudent);
        server.register("/teacher/add_class", h::addClass);
        server.register("/teacher/change_class_name", h::changeClassName);
        server.register("/teacher/delete_class", h::deleteClass);
        server.register("/teacher/update_class_student_group", h::updateStudentGroup);
        server.register("/teacher/get_region_schoolList", h::getRegionSchools);
        server.register("/teacher/get_use_of_skills", h::getUseOfSkills);
        server.register("/common/get_school_cityList", h::getSchoolCityList);
        server.register("/common/get_data", h::getData);
        server.register("/common/check_version", h::checkVersion);
        server.register("/common/check_school_pay", h::checkSchoolPay);
        server.register("/common/get_my_vip_status", h::getMyVipStatus);
        server.register("/common/get_customer_telephone", h::getCustomerTelephone);
        server.register("/common/get_upload_token", h::getUploadToken);
        server.register("/common/feedback", h::feedback);
        server.register("/common/get_teaching_task", h::getTeachingTask);
        server.register("/common/submit_teaching_task", h::submitTeachingTask);
        server.register("/common/submit_log", h::submitLog);
        server.register(Store.UPLOAD_PATH, h::upload);
    }

    // ---- For tests: payment is only ever changed by these calls, never by a request ----

    /** Marks the teacher's own VIP (get_my_vip_status) as paid for a year from now, or as not paid. */
    public static void setTeacherVip(Store store, int teacherID, boolean paid) {
        store.byId("teachers", "teacherID", teacherID).put("vipDeadline", paid ? now() + 365 * 86400L : 0);
    }

    /** Marks the school's service (check_school_pay, schoolVIP in the profile) as paid for a year, or as not paid. */
    public static void setSchoolPaid(Store store, int schoolID, boolean paid) {
        store.byId("schools", "schoolID", schoolID).put("paidUntil", paid ? now() + 365 * 86400L : 0);
    }

    /**
     * The teacher who sent the request: requestHeader.ID names the teacher and requestHeader.token
     * must be the token handed out at their last login. Refuses the request otherwise.
     */
    public static JSONObject teacher(Store store, JSONObject request) {
        JSONObject header = request.getJSONObject("requestHeader");
        JSONObject teacher = header == null ? null : store.byId("teachers", "teacherID", header.getIntValue("ID"));
        String token = header == null ? null : header.getString("token");
        if (teacher == null || token == null || token.isEmpty() || !token.equals(teacher.getString("token"))) {
            throw new StubServer.Refused(NOT_LOGGED_IN, "登录已失效,请重新登录");
        }
        return teacher;
    }

    // ---- Verification codes, registration and login ----

    private JSONObject sendVerifyCode(JSONObject req) {
        String mobile = req.getString("mobile");
        if (mobile == null || !mobile.matches("^1[3-9]\\d{9}$")) {
            throw new StubServer.Refused(BAD_REQUEST, "手机号格式错误");
        }
        int actionType = req.getIntValue("actionType");
        // 1 register, 2 reset password, 3 log in with the code: the last two need an account
        if ((actionType == 2 || actionType == 3) && byMobile(mobile) == null) {
            throw new StubServer.Refused(NOT_FOUND, "该手机号未注册");
        }
        JSONObject code = new JSONObject();
        code.put("mobile", mobile);
        code.put("actionType", actionType);
        code.put("code", String.format("%06d", random.nextInt(1000000)));
        code.put("expireTime", System.currentTimeMillis() + CODE_LIFETIME_MS);
        store.insert("verifyCodes", "messageID", code);
        System.out.println("[verify code] " + mobile + ": " + code.getString("code")
                + " (messageID " + code.getLongValue("messageID") + ", valid " + CODE_LIFETIME_MS / 60000 + " min)");
        return new JSONObject().fluentPut("messageID", code.getLongValue("messageID"));
    }

    /**
     * Checks the verifyCode of the request against the code sent to its mobile (the one named by
     * messageID when given) and uses it up. A request that carries the SMS platform's appkey and no
     * messageID was checked by that platform (cn.smssdk) before it was sent.
     */
    private void checkCode(JSONObject req) {
        if (!req.containsKey("messageID") && req.containsKey("appkey_sms")) return;
        String mobile = req.getString("mobile");
        long messageID = req.getLongValue("messageID");
        List<JSONObject> sent = store.find("verifyCodes", r -> r.getString("mobile").equals(mobile)
                && (messageID <= 0 || r.getLongValue("messageID") == messageID));
        JSONObject code = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        if (code == null || !code.getString("code").equals(req.getString("verifyCode"))) {
            throw new StubServer.Refused(BAD_REQUEST, "验证码错误");
        }
        if (code.getLongValue("expireTime") < System.currentTimeMillis()) {
            throw new StubServer.Refused(BAD_REQUEST, "验证码已过期,请重新获取");
        }
        store.remove("verifyCodes", r -> r == code);
    }

    /** Registers the mobile with its code; a mobile that has an account is logged in (quick login by code). */
    private JSONObject register(JSONObject req) {
        checkCode(req);
        JSONObject teacher = byMobile(req.getString("mobile"));
        if (teacher == null) {
            teacher = newTeacher(req.getString("mobile"), req.getString("password"));
        }
        return loginAnswer(teacher, true);
    }

    /** The application form of UserRegistActivity: account, school, phrase, subject and name at once. */
    private JSONObject apply(JSONObject req) {
        checkCode(req);
        if (byMobile(req.getString("mobile")) != null) {
            throw new StubServer.Refused(CONFLICT, "该手机号已注册,请直接登录");
        }
        if (store.byId("schools", "schoolID", req.getIntValue("schoolID")) == null) {
            throw new StubServer.Refused(BAD_REQUEST, "请选择您任教的学校");
        }
        JSONObject teacher = newTeacher(req.getString("mobile"), req.getString("password"));
        teacher.put("userName", req.getString("teacherName"));
        teacher.put("schoolID", req.getIntValue("schoolID"));
        teacher.put("phraseID", req.getIntValue("phraseID"));
        teacher.put("subjectID", req.getIntValue("subjectID"));
        // hasProfile stays false: the first login goes on to the setup (UserInitOne/Two, login_finished)
        return new JSONObject();
    }

    private JSONObject login(JSONObject req) {
        JSONObject teacher = byMobile(req.getString("mobile"));
        if (teacher == null) {
            throw new StubServer.Refused(NOT_FOUND, "该账号不存在");
        }
        String password = teacher.getString("password");
        if (password == null || password.isEmpty() || !password.equals(req.getString("password"))) {
            throw new StubServer.Refused(FORBIDDEN, "密码错误");
        }
        return loginAnswer(teacher, true);
    }

    private JSONObject loginWithVerifyCode(JSONObject req) {
        JSONObject teacher = byMobile(req.getString("mobile"));
        if (teacher == null) {
            throw new StubServer.Refused(NOT_FOUND, "该账号不存在");
        }
        checkCode(req);
        return loginAnswer(teacher, true);
    }

    /** A remembered login: the mobile with the token saved at the last login. */
    private JSONObject loginTrusted(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        if (!teacher.getString("mobile").equals(req.getString("mobile"))) {
            throw new StubServer.Refused(NOT_LOGGED_IN, "登录已失效,请重新登录");
        }
        return loginAnswer(teacher, false);
    }

    /**
     * Sets a new password for the mobile after its code, and logs in with it. The teacher keeps the
     * token it has (ChangePwdPresenter reads none from the answer); one without gets its first.
     */
    private JSONObject changePassword(JSONObject req) {
        JSONObject teacher = byMobile(req.getString("mobile"));
        if (teacher == null) {
            throw new StubServer.Refused(NOT_FOUND, "该账号不存在");
        }
        checkCode(req);
        if (req.getString("password") == null || req.getString("password").isEmpty()) {
            throw new StubServer.Refused(BAD_REQUEST, "密码不能为空");
        }
        teacher.put("password", req.getString("password"));
        String token = teacher.getString("token");
        return loginAnswer(teacher, token == null || token.isEmpty());
    }

    private JSONObject byMobile(String mobile) {
        return store.first("teachers", t -> t.getString("mobile").equals(mobile));
    }

    private JSONObject newTeacher(String mobile, String password) {
        JSONObject t = new JSONObject();
        t.put("mobile", mobile);
        t.put("password", password == null ? "" : password);
        t.put("token", "");
        t.put("userName", "");
        t.put("hasProfile", false);
        for (String field : new String[]{"schoolID", "phraseID", "subjectID", "gradeID", "editionID", "sexID",
                "birthday", "teacherGrade", "yearOfTeaching", "vipDeadline"}) {
            t.put(field, 0);
        }
        t.put("email", "");
        t.put("headPhoto", "");
        t.put("createTime", now());
        store.insert("teachers", "teacherID", t);
        t.put("userID", t.getIntValue("teacherID"));
        return t;
    }

    /** TeacherUserEntity at the top level plus the token (a new one unless the login is a trusted one). */
    private JSONObject loginAnswer(JSONObject teacher, boolean newToken) {
        if (newToken) {
            teacher.put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        JSONObject answer = profile(teacher);
        answer.put("teacherID", teacher.getIntValue("teacherID"));
        answer.put("userID", teacher.getIntValue("userID"));
        answer.put("mobile", teacher.getString("mobile"));
        answer.put("hasProfile", teacher.getBooleanValue("hasProfile"));
        answer.put("myClass", classesOf(teacher));
        answer.put("token", teacher.getString("token"));
        return answer;
    }

    // ---- Profile ----

    /** The fields ActivityHelper.saveProfileFromJson reads. */
    private JSONObject profile(JSONObject teacher) {
        JSONObject p = new JSONObject();
        for (String field : PROFILE_FIELDS) {
            p.put(field, teacher.get(field));
        }
        JSONObject school = store.byId("schools", "schoolID", teacher.getIntValue("schoolID"));
        p.put("schoolImage", school == null ? "" : school.getString("schoolImage"));
        p.put("schoolVIP", school != null && school.getLongValue("paidUntil") > now() ? 1 : 0);
        p.put("cityregion", cityRegion(school));
        return p;
    }

    private JSONObject getProfile(JSONObject req) {
        return profile(teacher(store, req));
    }

    private JSONObject updateProfile(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        if (req.getIntValue("schoolID") != 0 && store.byId("schools", "schoolID", req.getIntValue("schoolID")) == null) {
            throw new StubServer.Refused(BAD_REQUEST, "学校不存在");
        }
        for (String field : PROFILE_FIELDS) {
            if (req.containsKey(field)) teacher.put(field, req.get(field));
        }
        teacher.put("hasProfile", true);
        return new JSONObject();
    }

    /** The end of the first setup (UserInitTwoActivity): name, phrase, subject, and the classes picked. */
    private JSONObject loginFinished(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        for (String field : new String[]{"userName", "email", "phraseID", "subjectID"}) {
            if (req.containsKey(field)) teacher.put(field, req.get(field));
        }
        joinClasses(teacher, req.getJSONArray("classIDList"));
        teacher.put("hasProfile", true);
        return new JSONObject();
    }

    // ---- Schools and base data ----

    /** SchoolCityListEntity list of the school's region, from the city down (empty without a school). */
    private JSONArray cityRegion(JSONObject school) {
        JSONArray path = new JSONArray();
        JSONObject region = school == null ? null : store.byId("regions", "regionID", school.getIntValue("regionID"));
        for (; region != null && region.getIntValue("level") >= 2;
             region = store.byId("regions", "regionID", region.getIntValue("parentID"))) {
            path.add(0, new JSONObject().fluentPut("regionID", region.getIntValue("regionID"))
                    .fluentPut("name", region.getString("name"))
                    .fluentPut("isLeaf", path.isEmpty()));
        }
        return path;
    }

    private boolean inRegion(JSONObject school, int regionID) {
        for (JSONObject r = store.byId("regions", "regionID", school.getIntValue("regionID")); r != null;
             r = store.byId("regions", "regionID", r.getIntValue("parentID"))) {
            if (r.getIntValue("regionID") == regionID) return true;
        }
        return false;
    }

    /** Cities, their districts, and the schools of each district (SchoolCityListEntity: list, sList). */
    private JSONArray schoolCityList() {
        JSONArray cities = new JSONArray();
        for (JSONObject city : store.find("regions", r -> r.getIntValue("level") == 2)) {
            JSONArray districts = new JSONArray();
            for (JSONObject district : store.find("regions", r -> r.getIntValue("parentID") == city.getIntValue("regionID"))) {
                JSONArray schools = new JSONArray();
                for (JSONObject s : store.find("schools", s -> s.getIntValue("regionID") == district.getIntValue("regionID"))) {
                    schools.add(schoolEntity(s));
                }
                if (!schools.isEmpty()) {
                    districts.add(new JSONObject().fluentPut("regionID", district.getIntValue("regionID"))
                            .fluentPut("name", district.getString("name")).fluentPut("isLeaf", true).fluentPut("sList", schools));
                }
            }
            if (!districts.isEmpty()) {
                cities.add(new JSONObject().fluentPut("regionID", city.getIntValue("regionID"))
                        .fluentPut("name", city.getString("name")).fluentPut("isLeaf", false).fluentPut("list", districts));
            }
        }
        return cities;
    }

    private JSONObject schoolEntity(JSONObject s) {
        return new JSONObject().fluentPut("schoolID", s.getIntValue("schoolID"))
                .fluentPut("schoolName", s.getString("schoolName")).fluentPut("schoolImage", s.getString("schoolImage"));
    }

    private JSONObject getSchoolCityList(JSONObject req) {
        return new JSONObject().fluentPut("schoolCityList", schoolCityList());
    }

    /** The schools of the region and of the regions under it (SchoolNameEntity). */
    private JSONObject getRegionSchools(JSONObject req) {
        int regionID = req.getIntValue("regionID");
        JSONArray schools = new JSONArray();
        for (JSONObject s : store.find("schools", s -> inRegion(s, regionID))) {
            schools.add(new JSONObject().fluentPut("schoolID", s.getIntValue("schoolID")).fluentPut("schoolName", s.getString("schoolName")));
        }
        return new JSONObject().fluentPut("schoolList", schools);
    }

    /** The base data the app keeps in its database (RegisterPresenter.onBaseDataLoaded). */
    private JSONObject getData(JSONObject req) {
        JSONArray schools = new JSONArray();
        for (Object s : store.all("schools")) schools.add(schoolEntity((JSONObject) s));
        JSONArray phrases = copy("phrases", "phraseID", "phraseName");
        JSONArray grades = copy("grades", "gradeID", "gradeName");
        JSONArray subjects = copy("subjects", "subjectID", "subjectName");
        JSONArray editions = copy("editions", "editionID", "editionName");
        JSONArray teacherGrades = copy("teacherGrades", "teacherGradeID", "teacherGradeName");
        JSONArray phraseGrades = new JSONArray();
        for (Object o : store.all("grades")) {
            JSONObject g = (JSONObject) o;
            phraseGrades.add(new JSONObject().fluentPut("phraseID", g.getIntValue("phraseID")).fluentPut("gradeID", g.getString("gradeID")));
        }
        JSONArray gradeSubjects = new JSONArray();
        JSONArray phraseSubjects = new JSONArray();
        for (Object o : store.all("subjects")) {
            JSONObject s = (JSONObject) o;
            List<Integer> phraseIDs = new ArrayList<>();
            for (Object gradeID : s.getJSONArray("gradeIDs")) {
                gradeSubjects.add(new JSONObject().fluentPut("gradeID", gradeID).fluentPut("subjectID", s.getIntValue("subjectID"))
                        .fluentPut("subjectName", s.getString("subjectName")));
                int phraseID = store.byId("grades", "gradeID", (Integer) gradeID).getIntValue("phraseID");
                if (!phraseIDs.contains(phraseID)) phraseIDs.add(phraseID);
            }
            for (int phraseID : phraseIDs) {
                phraseSubjects.add(new JSONObject().fluentPut("phraseID", phraseID).fluentPut("subjectID", s.getIntValue("subjectID")));
            }
        }
        JSONArray subjectEditions = new JSONArray();
        for (Object o : store.all("editions")) {
            JSONObject e = (JSONObject) o;
            for (Object subjectID : e.getJSONArray("subjectIDs")) {
                subjectEditions.add(new JSONObject().fluentPut("editionID", e.getIntValue("editionID"))
                        .fluentPut("editionName", e.getString("editionName")).fluentPut("subjectID", subjectID));
            }
        }
        return new JSONObject().fluentPut("schoolList", schools).fluentPut("phraseList", phrases)
                .fluentPut("subjectList", subjects).fluentPut("editionList", editions).fluentPut("gradeList", grades)
                .fluentPut("phraseGradeIDList", phraseGrades).fluentPut("gradeSubjectList", gradeSubjects)
                .fluentPut("subjectEditionList", subjectEditions).fluentPut("schoolCityList", schoolCityList())
                .fluentPut("phraseSubjectList", phraseSubjects).fluentPut("teacherGradeList", teacherGrades);
    }

    private JSONArray copy(String collection, String... fields) {
        JSONArray list = new JSONArray();
        for (Object o : store.all(collection)) {
            JSONObject item = new JSONObject();
            for (String field : fields) item.put(field, ((JSONObject) o).get(field));
            list.add(item);
        }
        return list;
    }

    // ---- Classes ----

    /** ClassEntity of the class as seen by the viewer, for the subject (its teacher is currentTeacher). */
    private JSONObject classEntity(JSONObject cls, int subjectID, int viewerID) {
        int classID = cls.getIntValue("classID");
        JSONObject teaching = store.first("classTeachers", r -> r.getIntValue("classID") == classID && r.getIntValue("subjectID") == subjectID);
        JSONObject teacher = teaching == null ? null : store.byId("teachers", "teacherID", teaching.getIntValue("teacherID"));
        JSONObject grade = store.byId("grades", "gradeID", cls.getIntValue("gradeID"));
        List<JSONObject> joined = store.find("students", s -> s.getIntValue("classID") == classID && s.getIntValue("status") == 1);
        JSONObject c = new JSONObject();
        for (String field : new String[]{"classID", "classCode", "className", "schoolID", "phraseID", "gradeID", "year",
                "createTime", "image", "VIPDeadline"}) {
            c.put(field, cls.get(field));
        }
        c.put("gradeName", grade == null ? "" : grade.getString("gradeName"));
        c.put("subjectID", subjectID);
        c.put("currentTeacherID", teacher == null ? 0 : teacher.getIntValue("teacherID"));
        c.put("currentTeacherName", teacher == null ? "" : teacher.getString("userName"));
        c.put("isMyClass", teacher != null && teacher.getIntValue("teacherID") == viewerID);
        c.put("studentCount", String.valueOf(joined.size()));
        c.put("studentVIPCount", joined.stream().filter(s -> s.getIntValue("studentVIP") != 0).count());
        c.put("applicantCount", store.find("students", s -> s.getIntValue("classID") == classID && s.getIntValue("status") == 0).size());
        return c;
    }

    /** The classes the teacher teaches, as ClassEntity. */
    private JSONArray classesOf(JSONObject teacher) {
        int teacherID = teacher.getIntValue("teacherID");
        JSONArray list = new JSONArray();
        for (JSONObject teaching : store.find("classTeachers", r -> r.getIntValue("teacherID") == teacherID)) {
            JSONObject cls = store.byId("classes", "classID", teaching.getIntValue("classID"));
            if (cls != null) list.add(classEntity(cls, teaching.getIntValue("subjectID"), teacherID));
        }
        return list;
    }

    /** The class of that id if the teacher teaches it, else the request is refused. */
    static JSONObject taughtClass(Store store, JSONObject teacher, int classID) {
        JSONObject cls = store.byId("classes", "classID", classID);
        if (cls == null) {
            throw new StubServer.Refused(NOT_FOUND, "班级不存在");
        }
        if (store.first("classTeachers", r -> r.getIntValue("classID") == classID
                && r.getIntValue("teacherID") == teacher.getIntValue("teacherID")) == null) {
            throw new StubServer.Refused(FORBIDDEN, "您不是该班级的任课老师");
        }
        return cls;
    }

    /** The classes the teacher teaches. */
    static List<JSONObject> taughtClasses(Store store, JSONObject teacher) {
        List<JSONObject> classes = new ArrayList<>();
        for (JSONObject r : store.find("classTeachers", r -> r.getIntValue("teacherID") == teacher.getIntValue("teacherID"))) {
            JSONObject cls = store.byId("classes", "classID", r.getIntValue("classID"));
            if (cls != null) classes.add(cls);
        }
        return classes;
    }

    /** The students who have joined the class. */
    static List<JSONObject> joinedStudents(Store store, int classID) {
        return store.find("students", s -> s.getIntValue("classID") == classID && s.getIntValue("status") == 1);
    }

    /** Makes the teacher the teacher of their subject in each class (those they teach already stay). */
    private void joinClasses(JSONObject teacher, JSONArray classIDs) {
        if (classIDs == null) return;
        int teacherID = teacher.getIntValue("teacherID");
        int subjectID = teacher.getIntValue("subjectID");
        for (int i = 0; i < classIDs.size(); i++) {
            int classID = classIDs.getIntValue(i);
            JSONObject cls = store.byId("classes", "classID", classID);
            if (cls == null) {
                throw new StubServer.Refused(NOT_FOUND, "班级不存在");
            }
            JSONObject teaching = store.first("classTeachers", r -> r.getIntValue("classID") == classID && r.getIntValue("subjectID") == subjectID);
            if (teaching != null && teaching.getIntValue("teacherID") != teacherID) {
                throw new StubServer.Refused(CONFLICT, cls.getString("className") + "已有任课老师");
            }
        }
        for (int i = 0; i < classIDs.size(); i++) {
            int classID = classIDs.getIntValue(i);
            if (store.first("classTeachers", r -> r.getIntValue("classID") == classID && r.getIntValue("teacherID") == teacherID) == null) {
                store.all("classTeachers").add(new JSONObject().fluentPut("classID", classID)
                        .fluentPut("teacherID", teacherID).fluentPut("subjectID", subjectID));
            }
            if (teacher.getIntValue("schoolID") == 0) {
                teacher.put("schoolID", store.byId("classes", "classID", classID).getIntValue("schoolID"));
            }
        }
    }

    private JSONObject getClasses(JSONObject req) {
        return new JSONObject().fluentPut("classList", classesOf(teacher(store, req)));
    }

    /** The school's classes per grade of the phrase, with who teaches the subject in each (SchoolClassEntity). */
    private JSONObject getClassesOfSchool(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        int schoolID = req.getIntValue("schoolID");
        int phraseID = req.getIntValue("phraseID");
        int subjectID = req.getIntValue("subjectID");
        if (store.byId("schools", "schoolID", schoolID) == null) {
            throw new StubServer.Refused(NOT_FOUND, "学校不存在");
        }
        // the first setup tells the school picked only here; login_finished does not send it
        if (teacher.getIntValue("schoolID") == 0) {
            teacher.put("schoolID", schoolID);
        }
        JSONObject subject = store.byId("subjects", "subjectID", subjectID);
        JSONArray result = new JSONArray();
        for (JSONObject grade : store.find("grades", g -> g.getIntValue("phraseID") == phraseID)) {
            int gradeID = grade.getIntValue("gradeID");
            JSONArray classList = new JSONArray();
            int year = 0;
            if (subject != null && subject.getJSONArray("gradeIDs").contains(gradeID)) {
                for (JSONObject cls : store.find("classes", c -> c.getIntValue("schoolID") == schoolID && c.getIntValue("gradeID") == gradeID)) {
                    classList.add(classEntity(cls, subjectID, teacher.getIntValue("teacherID")));
                    year = cls.getIntValue("year");
                }
            }
            result.add(new JSONObject().fluentPut("gradeID", gradeID).fluentPut("gradeName", grade.getString("gradeName"))
                    .fluentPut("phraseID", phraseID).fluentPut("schoolID", schoolID).fluentPut("subjectID", subjectID)
                    .fluentPut("year", year).fluentPut("classList", classList));
        }
        return new JSONObject().fluentPut("result", result);
    }

    private JSONObject joinClass(JSONObject req) {
        joinClasses(teacher(store, req), req.getJSONArray("classIDList"));
        return new JSONObject();
    }

    private JSONObject leaveClass(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        int classID = taughtClass(store, teacher, req.getIntValue("classID")).getIntValue("classID");
        store.remove("classTeachers", r -> r.getIntValue("classID") == classID && r.getIntValue("teacherID") == teacher.getIntValue("teacherID"));
        return new JSONObject();
    }

    /**
     * Adds a class by name in the teacher's school and grade: a class of that name there is joined,
     * else a new one is made with a new class code. Answers the ClassEntity.
     */
    private JSONObject addClass(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        String className = req.getString("className");
        if (className == null || className.trim().isEmpty()) {
            throw new StubServer.Refused(BAD_REQUEST, "班级名称不能为空");
        }
        if (teacher.getIntValue("schoolID") == 0 || teacher.getIntValue("gradeID") == 0) {
            throw new StubServer.Refused(BAD_REQUEST, "请完善个人信息");
        }
        JSONObject cls = store.first("classes", c -> c.getIntValue("schoolID") == teacher.getIntValue("schoolID")
                && c.getIntValue("gradeID") == teacher.getIntValue("gradeID") && c.getString("className").equals(className));
        if (cls != null && store.first("classTeachers", r -> r.getIntValue("classID") == cls.getIntValue("classID")
                && r.getIntValue("teacherID") == teacher.getIntValue("teacherID")) != null) {
            throw new StubServer.Refused(CONFLICT, "您已在该班级");
        }
        JSONObject added = cls;
        if (added == null) {
            JSONObject grade = store.byId("grades", "gradeID", teacher.getIntValue("gradeID"));
            added = new JSONObject();
            added.put("classCode", newClassCode());
            added.put("className", className);
            added.put("schoolID", teacher.getIntValue("schoolID"));
            added.put("phraseID", grade.getIntValue("phraseID"));
            added.put("gradeID", teacher.getIntValue("gradeID"));
            added.put("year", Calendar.getInstance().get(Calendar.YEAR));
            added.put("image", "");
            added.put("VIPDeadline", 0);
            added.put("createTime", now());
            store.insert("classes", "classID", added);
        }
        joinClasses(teacher, new JSONArray().fluentAdd(added.getIntValue("classID")));
        return classEntity(added, teacher.getIntValue("subjectID"), teacher.getIntValue("teacherID"));
    }

    private String newClassCode() {
        while (true) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            if (store.first("classes", c -> code.equals(c.getString("classCode"))) == null) return code;
        }
    }

    private JSONObject changeClassName(JSONObject req) {
        JSONObject cls = taughtClass(store, teacher(store, req), req.getIntValue("classID"));
        String name = req.getString("newClassName");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Refused(BAD_REQUEST, "班级名称不能为空");
        }
        cls.put("className", name);
        return new JSONObject().fluentPut("newClassName", name);
    }

    /** Dissolves the class (its teachers and students go with it); the teacher's password confirms it. */
    private JSONObject deleteClass(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        int classID = taughtClass(store, teacher, req.getIntValue("classID")).getIntValue("classID");
        if (!teacher.getString("password").equals(req.getString("password"))) {
            throw new StubServer.Refused(FORBIDDEN, "密码错误");
        }
        store.remove("classTeachers", r -> r.getIntValue("classID") == classID);
        store.remove("students", r -> r.getIntValue("classID") == classID);
        store.remove("classes", r -> r.getIntValue("classID") == classID);
        return new JSONObject();
    }

    // ---- Students of a class ----

    private JSONObject student(JSONObject req, int status) {
        int classID = taughtClass(store, teacher(store, req), req.getIntValue("classID")).getIntValue("classID");
        int studentID = req.getIntValue("studentID");
        JSONObject student = store.first("students", s -> s.getIntValue("classID") == classID
                && s.getIntValue("studentID") == studentID && s.getIntValue("status") == status);
        if (student == null) {
            throw new StubServer.Refused(NOT_FOUND, status == 0 ? "该学生不在申请列表中" : "该学生不在班级中");
        }
        return student;
    }

    private static JSONObject studentEntity(JSONObject s) {
        JSONObject e = new JSONObject();
        for (String field : new String[]{"studentID", "studentName", "userName", "mobile", "groupID", "studentVIP"}) {
            e.put(field, s.get(field));
        }
        return e;
    }

    /** Applicants, joined students, the students by VIP, and the class VIP (StudentManagePresenter.loadData). */
    private JSONObject getClassStudents(JSONObject req) {
        JSONObject cls = taughtClass(store, teacher(store, req), req.getIntValue("classID"));
        int classID = cls.getIntValue("classID");
        JSONArray applicants = new JSONArray();
        JSONArray joined = new JSONArray();
        JSONArray vip = new JSONArray();
        JSONArray notVip = new JSONArray();
        for (JSONObject s : store.find("students", s -> s.getIntValue("classID") == classID)) {
            if (s.getIntValue("status") == 0) applicants.add(studentEntity(s));
            if (s.getIntValue("status") != 1) continue;
            joined.add(studentEntity(s));
            (s.getIntValue("studentVIP") != 0 ? vip : notVip).add(studentEntity(s));
        }
        JSONArray vipList = new JSONArray();
        vipList.add(new JSONObject().fluentPut("isVIP", 1).fluentPut("title", "会员学生").fluentPut("studentDataList", vip));
        vipList.add(new JSONObject().fluentPut("isVIP", 0).fluentPut("title", "非会员学生").fluentPut("studentDataList", notVip));
        long deadline = cls.getLongValue("VIPDeadline");
        JSONObject classVip = new JSONObject().fluentPut("deadline", deadline > now() ? deadline : 0)
                .fluentPut("content", deadline > now() ? "班级会员" : "");
        return new JSONObject().fluentPut("ApplicantList", applicants).fluentPut("studentList", joined)
                .fluentPut("studentVIPList", vipList).fluentPut("classVIPDetail", classVip);
    }

    /** Answers an application to join: status 1 takes the student in, 2 refuses with the reason. */
    private JSONObject addClassStudent(JSONObject req) {
        JSONObject student = student(req, 0);
        int status = req.getIntValue("status");
        if (status != 1 && status != 2) {
            throw new StubServer.Refused(BAD_REQUEST, "操作类型错误");
        }
        student.put("status", status);
        student.put("groupID", 0);
        student.put("reason", status == 2 && req.getString("reason") != null ? req.getString("reason") : "");
        return new JSONObject();
    }

    private JSONObject deleteClassStudent(JSONObject req) {
        JSONObject student = student(req, 1);
        store.remove("students", s -> s == student);
        return new JSONObject();
    }

    private JSONObject renameStudent(JSONObject req) {
        JSONObject student = student(req, 1);
        String name = req.getString("studentName");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Refused(BAD_REQUEST, "学生姓名不能为空");
        }
        student.put("studentName", name);
        student.put("userName", name);
        return new JSONObject();
    }

    private JSONObject updateStudentGroup(JSONObject req) {
        JSONObject student = student(req, 1);
        int groupID = req.getIntValue("groupID");
        if (groupID < 0 || groupID > 2) {
            throw new StubServer.Refused(BAD_REQUEST, "分组错误");
        }
        student.put("groupID", groupID);
        return new JSONObject();
    }

    /** The teacher shared invitations to these classes (InviteStudentActivity). */
    private JSONObject addTeacherShare(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        JSONArray codes = req.getJSONArray("classCodeList");
        List<JSONObject> classes = new ArrayList<>();
        for (int i = 0; codes != null && i < codes.size(); i++) {
            String code = codes.getString(i);
            JSONObject cls = store.first("classes", c -> code.equals(c.getString("classCode")));
            if (cls == null) {
                throw new StubServer.Refused(NOT_FOUND, "班级号" + code + "不存在");
            }
            classes.add(taughtClass(store, teacher, cls.getIntValue("classID")));
        }
        for (JSONObject cls : classes) {
            store.insert("teacherShares", "shareID", new JSONObject().fluentPut("teacherID", teacher.getIntValue("teacherID"))
                    .fluentPut("classID", cls.getIntValue("classID")).fluentPut("classCode", cls.getString("classCode"))
                    .fluentPut("createTime", now()));
        }
        return new JSONObject();
    }

    // ---- Payment, service, help ----

    /** Successful only while the school's service is paid; else refused (AppConfig.initialized stays false). */
    private JSONObject checkSchoolPay(JSONObject req) {
        JSONObject school = store.byId("schools", "schoolID", req.getIntValue("schoolID"));
        if (school == null) {
            throw new StubServer.Refused(NOT_FOUND, "学校不存在");
        }
        if (school.getLongValue("paidUntil") <= now()) {
            throw new StubServer.Refused(NOT_PAID, "您的学校尚未开通服务");
        }
        return new JSONObject();
    }

    /** remind is true while the teacher's VIP is not paid (HomeworkPublishPresenter.handleRemindResult). */
    private JSONObject getMyVipStatus(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        long deadline = teacher.getLongValue("vipDeadline");
        boolean paid = deadline > now();
        return new JSONObject().fluentPut("remind", !paid)
                .fluentPut("title", paid ? "VIP会员" : "VIP会员未开通")
                .fluentPut("subtitle", paid ? "有效期至" + new SimpleDateFormat("yyyy.MM.dd").format(new Date(deadline * 1000)) : "")
                .fluentPut("textMessage", paid ? "" : "开通VIP会员后可使用全部布置作业功能,请联系客服开通。")
                .fluentPut("buttonName", "联系客服");
    }

    /** The service number, and the school's number when a school is named. */
    private JSONObject getCustomerTelephone(JSONObject req) {
        JSONObject school = store.byId("schools", "schoolID", req.getIntValue("schoolID"));
        return new JSONObject().fluentPut("telephone", ((JSONObject) store.all("service").get(0)).getString("telephone"))
                .fluentPut("schoolPhone", school == null ? "" : school.getString("telephone"));
    }

    /** skillList: the help pages grouped by theme (HelperEntity), addresses on this server. */
    private JSONObject getUseOfSkills(JSONObject req) {
        Map<String, JSONArray> byTheme = new LinkedHashMap<>();
        for (Object o : store.all("skills")) {
            JSONObject skill = (JSONObject) o;
            byTheme.computeIfAbsent(skill.getString("theme"), k -> new JSONArray()).add(new JSONObject()
                    .fluentPut("title", skill.getString("title")).fluentPut("url", server.getBaseUrl() + skill.getString("url")));
        }
        JSONArray skills = new JSONArray();
        byTheme.forEach((theme, list) -> skills.add(new JSONObject().fluentPut("theme", theme).fluentPut("contentList", list)));
        return new JSONObject().fluentPut("skillList", skills);
    }

    private JSONObject feedback(JSONObject req) {
        JSONObject feedback = new JSONObject();
        for (String field : new String[]{"content", "picture", "audio", "questionID", "answerID", "studentID", "homeworkID", "theme"}) {
            feedback.put(field, req.get(field));
        }
        feedback.put("teacherID", teacher(store, req).getIntValue("teacherID"));
        feedback.put("createTime", now());
        store.insert("feedbacks", "feedbackID", feedback);
        return new JSONObject();
    }

    private JSONObject submitLog(JSONObject req) {
        JSONObject log = new JSONObject().fluentPut("content", req.getString("content")).fluentPut("phoneType", req.getString("phoneType"))
                .fluentPut("teacherID", teacher(store, req).getIntValue("teacherID")).fluentPut("createTime", now());
        store.insert("logs", "logID", log);
        return new JSONObject();
    }

    // ---- Teaching tasks (uploaded papers and exercise books) ----

    private JSONObject submitTeachingTask(JSONObject req) {
        JSONObject teacher = teacher(store, req);
        JSONObject task = new JSONObject();
        for (String field : new String[]{"cover", "chapter", "contents", "subjectID", "submitType", "title", "type"}) {
            task.put(field, req.get(field));
        }
        task.put("submitID", teacher.getIntValue("teacherID"));
        task.put("submit_time", now());
        task.put("status", 0);
        store.insert("teachingTasks", "taskID", task);
        return new JSONObject();
    }

    private JSONObject getTeachingTask(JSONObject req) {
        int teacherID = teacher(store, req).getIntValue("teacherID");
        JSONArray tasks = new JSONArray();
        for (JSONObject task : store.find("teachingTasks", t -> t.getIntValue("submitID") == teacherID)) {
            tasks.add(0, new JSONObject(new HashMap<>(task)));
        }
        return new JSONObject().fluentPut("teachingList", tasks);
    }

    // ---- Version and update package ----

    /**
     * The newest stored version (versions, highest versionCode). Above the app's currentVersionCode
     * it is offered with its updateType and the package address (the package is made and stored
     * when first offered); a patch from the app's version is offered when one is stored at
     * version/teacher_FROM-TO.patch. Otherwise updateType is 0.
     */
    private JSONObject checkVersion(JSONObject req) throws Exception {
        JSONObject newest = null;
        for (Object o : store.all("versions")) {
            if (newest == null || ((JSONObject) o).getIntValue("versionCode") > newest.getIntValue("versionCode")) newest = (JSONObject) o;
        }
        int current = req.getIntValue("currentVersionCode");
        boolean update = newest != null && newest.getIntValue("versionCode") > current;
        JSONObject answer = new JSONObject().fluentPut("updateType", update ? newest.getIntValue("updateType") : 0);
        if (newest == null) return answer;
        answer.put("versionCode", newest.getIntValue("versionCode"));
        answer.put("version", newest.getString("version"));
        answer.put("description", newest.getString("description"));
        String packageKey = "version/teacher_" + newest.getString("version") + ".apk";
        String patchKey = "version/teacher_" + current + "-" + newest.getIntValue("versionCode") + ".patch";
        if (update && !store.files.containsKey(packageKey)) {
            store.files.put(packageKey, updatePackage(newest));
        }
        String files = server.getBaseUrl() + Store.FILES_PATH;
        answer.put("downloadUrl", update ? files + packageKey : "");
        answer.put("patchUrl", update && store.files.containsKey(patchKey) ? files + patchKey : "");
        return answer;
    }

    /** A package (zip) naming the version it installs. */
    private static byte[] updatePackage(JSONObject version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.properties"));
            zip.write(("versionCode=" + version.getIntValue("versionCode") + "\nversionName=" + version.getString("version") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- Qiniu uploads ----

    /**
     * An upload token as the Qiniu SDK parses it (UpToken.parse): accessKey:sign:policy, the policy
     * the URL-safe Base64 of {scope, deadline}, the sign the URL-safe Base64 of its HMAC-SHA1 under
     * the secret key. uploadurlRoot is where the stored files are served.
     */
    private JSONObject getUploadToken(JSONObject req) throws Exception {
        teacher(store, req);
        JSONObject account = (JSONObject) store.all("uploadAccounts").get(0);
        JSONObject policy = new JSONObject().fluentPut("scope", account.getString("bucket")).fluentPut("deadline", now() + 7 * 86400L);
        String encodedPolicy = base64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        String token = account.getString("accessKey") + ":" + sign(account, encodedPolicy) + ":" + encodedPolicy;
        String root = server.getBaseUrl() + Store.FILES_PATH;
        return new JSONObject().fluentPut("uploadToken", token).fluentPut("uploadurlRoot", root.substring(0, root.length() - 1));
    }

    /**
     * The SDK's form upload (FormUploader): multipart fields token, key, crc32 and the part "file".
     * Checks the token (sign, deadline, scope), stores the file under its key and answers
     * {key, hash} with the Qiniu etag. A key that holds other content is refused with 614 unless the
     * token's scope names that key.
     */
    private JSONObject upload(JSONObject form) throws Exception {
        Map<String, byte[]> fields = multipart(form.getString("contentType"), form.getBytes("body"));
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        String[] parts = token.split(":");
        JSONObject account = parts.length == 3 ? store.first("uploadAccounts", a -> a.getString("accessKey").equals(parts[0])) : null;
        if (account == null || !sign(account, parts[2]).equals(parts[1])) {
            throw new StubServer.Refused(401, "bad token");
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < now()) {
            throw new StubServer.Refused(401, "expired token");
        }
        byte[] file = fields.get("file");
        if (file == null) {
            throw new StubServer.Refused(400, "file is empty");
        }
        if (fields.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (Long.parseLong(new String(fields.get("crc32"), StandardCharsets.UTF_8)) != crc.getValue()) {
                throw new StubServer.Refused(406, "crc32 not match");
            }
        }
        String hash = etag(file);
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
        String scope = policy.getString("scope");
        // The scope is matched whole, as either the bucket or bucket:key. Unlike Qiniu, this stub
        // never reads isPrefixalScope, so a bucket:prefix scope does not cover keys that start
        // with that prefix.
        if (!scope.equals(account.getString("bucket")) && !scope.equals(account.getString("bucket") + ":" + key)) {
            throw new StubServer.Refused(403, "key doesn't match with scope");
        }
        byte[] old = store.files.get(key);
        // Only the scope decides whether an existing key may be overwritten. The insertOnly policy
        // field is not read here, unlike Qiniu, where insertOnly refuses to replace an existing
        // key even under a bucket:key scope.
        if (old != null && !Arrays.equals(old, file) && scope.equals(account.getString("bucket"))) {
            throw new StubServer.Refused(614, "file exists");
        }
        // The file goes into store.files and is served from this server under Store.FILES_PATH,
        // unlike Qiniu, which keeps it in the bucket that the scope names.
        store.files.put(key, file);
        // The answer is always {key, hash}. A returnBody in the policy is not read, unlike Qiniu,
        // which answers with that body when the token carries one.
        return new JSONObject().fluentPut("key", key).fluentPut("hash", hash);
    }

    private static String sign(JSONObject account, String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(account.getString("secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** Qiniu etag: 0x16 + SHA-1 of a file up to 4 MB, else 0x96 + SHA-1 of the SHA-1s of its 4 MB blocks. */
    private static String etag(byte[] data) throws Exception {
        int block = 4 * 1024 * 1024;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] digest;
        byte prefix;
        if (data.length <= block) {
            digest = sha1.digest(data);
            prefix = 0x16;
        } else {
            ByteArrayOutputStream blocks = new ByteArrayOutputStream();
            for (int start = 0; start < data.length; start += block) {
                blocks.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, start, Math.min(data.length, start + block))));
            }
            digest = sha1.digest(blocks.toByteArray());
            prefix = (byte) 0x96;
        }
        byte[] tagged = new byte[digest.length + 1];
        tagged[0] = prefix;
        System.arraycopy(digest, 0, tagged, 1, digest.length);
        return base64(tagged);
    }

    /** The fields of a multipart/form-data body by name (content as bytes). */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return fields;
        byte[] delimiter = ("\r\n--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        // the body starts with the delimiter minus its leading CRLF
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int headersStart = pos + delimiter.length - 2 + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                fields.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            pos = next + 2;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
