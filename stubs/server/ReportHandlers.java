/*
 * Part of the stand-in for the teacher app's backend server (see StubServer): the endpoints of
 * homework and exam reports, corrections, voice comments, statistics, analysis, promotion tasks,
 * messages and briefings. Collections used (seed-reports.json): answers (homework answers, scored
 * out of 100), exams, examAnswers (scored out of the question's score), audioComments,
 * promotionTasks, videoViews, announcedBriefings, reportFiles (small answer pictures put into the
 * store's files at start); shared with parts 1 and 2: messages, studentMessages, exports,
 * wrongbook, and classes, students, homeworks, questions, knowledgePoints. Every report, rank,
 * proficiency and briefing is computed from the stored answers when it is asked for.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class ReportHandlers {

    /** Best, ordinary and weak shares (in tenths) the app splits a report by. */
    static final String WEIGHT = "3:4:3";
    /** The time scopes of the analysis pages: two weeks, a month, half a semester, a semester. */
    static final String[] SCOPES = {"2W", "1M", "2M", "4M"};
    static final String[] SCOPE_TITLES = {"近两周", "近一个月", "近半学期", "近一学期"};
    /** Proficiency bands the app colours by. */
    static final double SKILLED = 0.795;
    static final double NOT_SKILLED = 0.6049;
    /** A change of proficiency this large counts as rising or falling fast. */
    static final double FAST = 0.05;
    /** Shares of the full mark that are fine and that pass. */
    static final double FINE = 0.85;
    static final double PASS = 0.6;
    static final long DAY = 86400L;
    /** The report of the count tab looks at a semester and at how it stood two weeks ago. */
    static final long TERM = 120 * DAY;
    static final long SHIFT = 14 * DAY;
    static final String[] GROUPS = {"A组", "B组", "C组"};
    /** studentMessages type of a reminder to hand in homework. */
    static final int REMIND_SUBMIT = 29;
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DOT_DATE = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    private final StubServer server;
    private final Store store;

    private ReportHandlers(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        ReportHandlers h = new ReportHandlers(server);
        h.settleSeed();
        server.register("/teacher/get_recent_homeworks", h::getRecentHomeworks);
        server.register("/teacher/get_recent_homework_detail", h::getRecentHomeworkDetail);
        server.register("/teacher/get_recent_homework_Briefing", h::getRecentHomeworkBriefing);
        server.register("/teacher/get_classes_homework_summary", h::getClassesHomeworkSummary);
        server.register("/teacher/remind_students_submit_homework", h::remindStudentsSubmitHomework);
        server.register("/teacher/correct_homework_answer", req -> h.correct(req, false));
        server.register("/teacher/correct_exam_answer", req -> h.correct(req, true));
        server.register("/teacher/set_question_audio_comment", h::setQuestionAudioComment);
        server.register("/teacher/get_recent_exams", h::getRecentExams);
        server.register("/teacher/get_recent_exam_detail", h::getRecentExamDetail);
        server.register("/homeworkcenter/delete_teacher_homework", h::deleteTeacherHomework);
        server.register("/teacher/get_class_study_statistics_data", h::getClassStudyStatisticsData);
        server.register("/V3/teacher/get_knowledge_statistics", h::getKnowledgeStatistics);
        server.register("/V3/teacher/get_student_statistics", h::getStudentStatistics);
        server.register("/V3/teacher/get_student_knowledge_proficiency_detail", h::getStudentKnowledgeProficiencyDetail);
        server.register("/V3/teacher/get_student_knowledge_hasdone_questions", h::getStudentKnowledgeHasdoneQuestions);
        server.register("/teacher/get_class_promotion_tasks", h::getClassPromotionTasks);
        server.register("/teacher/add_promotion_task", h::addPromotionTask);
        // the analysis and the proficiency pages of the chart tab read the same shape
        server.register("/teacher/get_class_knowledge_analysis", h::getClassKnowledgeAnalysis);
        server.register("/teacher/get_class_knowledge_Proficiency", h::getClassKnowledgeAnalysis);
        server.register("/teacher/get_class_students_analysis", h::getClassStudentsAnalysis);
        server.register("/teacher/get_class_students_proficiency", h::getClassStudentsAnalysis);
        server.register("/teacher/get_class_knowledge_compare_analysis", h::getClassKnowledgeCompareAnalysis);
        server.register("/teacher/get_class_students_comare_analysis", h::getClassStudentsCompareAnalysis);
        server.register("/teacher/get_class_proficiency_analyse_result", h::getClassProficiencyAnalyseResult);
        server.register("/teacher/get_class_student_analyse_result", h::getClassStudentAnalyseResult);
        server.register("/teacher/get_class_knowledge_tree", req -> h.knowledgeTree(req, false));
        server.register("/teacher/get_student_knowledge_tree", req -> h.knowledgeTree(req, true));
        server.register("/teacher/get_class_knowledge_students_proficiency", h::getClassKnowledgeStudentsProficiency);
        server.register("/teacher/get_class_student_knowledge_proficiency", h::getClassStudentKnowledgeProficiency);
        server.register("/message/get_message_list", h::getMessageList);
        server.register("/message/read_commom_message", h::readCommonMessage);
        server.register("/message/delete_commom_message", h::deleteCommonMessage);
        server.register("/message/push_common_message", h::pushCommonMessage);
        server.register("/message/get_weekly_message", h::getWeeklyMessage);
        server.register("/common/export_week_report", h::exportWeekReport);
    }

    /** Seed records give their time as daysAgo; the seed's answer pictures go into the store's files. */
    private void settleSeed() {
        long now = now();
        String[][] times = {{"answers", "submitTime"}, {"examAnswers", "submitTime"}, {"exams", "createTime"},
                {"promotionTasks", "createTime"}, {"videoViews", "createTime"}, {"messages", "createTime"}};
        for (String[] t : times) {
            for (JSONObject r : store.find(t[0], r -> r.containsKey("daysAgo"))) {
                long time = now - r.getLongValue("daysAgo") * DAY;
                r.remove("daysAgo");
                r.put(t[1], time);
                if (t[0].equals("exams")) r.put("endTime", time + 2 * DAY);
            }
        }
        for (JSONObject f : store.find("reportFiles", f -> true)) {
            store.files.put(f.getString("key"), Base64.getDecoder().decode(f.getString("base64")));
        }
    }

    // ---- Shared helpers ----

    private JSONObject teacher(JSONObject req) {
        return AccountHandlers.teacher(store, req);
    }

    private static long now() {
        return AccountHandlers.now();
    }

    private static int id(JSONObject r, String field) {
        return r.getIntValue(field);
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    private static String text(JSONObject r, String field) {
        Object v = r.get(field);
        return v == null ? "" : String.valueOf(v);
    }

    private static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    private static String percent(double v) {
        return v < 0 ? "-" : Math.round(v) + "%";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static long epoch(LocalDate day) {
        return day.atStartOfDay(ZONE).toEpochSecond();
    }

    private static LocalDate thisMonday() {
        return LocalDate.now(ZONE).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    /** [from, to) of a time scope up to now: D today, nW n weeks, nM n months of 30 days; refused otherwise. */
    private static long[] window(String scope) {
        long to = now() + 1;
        if ("D".equals(scope)) return new long[]{epoch(LocalDate.now(ZONE)), to};
        if (scope != null && scope.matches("\\d+[WM]")) {
            int n = Integer.parseInt(scope.substring(0, scope.length() - 1));
            return new long[]{to - n * (scope.endsWith("W") ? 7 : 30) * DAY, to};
        }
        throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "时间范围错误");
    }

    private static String email(JSONObject teacher) {
        String email = teacher.getString("email");
        if (email == null || email.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "邮箱未设置,请在个人信息中完善.");
        }
        return email;
    }

    /** The subject the teacher teaches in the class. */
    private int subjectIn(JSONObject teacher, JSONObject cls) {
        JSONObject t = store.first("classTeachers", r -> id(r, "classID") == id(cls, "classID") && id(r, "teacherID") == id(teacher, "teacherID"));
        return t == null ? id(teacher, "subjectID") : id(t, "subjectID");
    }

    /** The classes of the same school and grade as the class, itself among them. */
    private List<JSONObject> gradeClasses(JSONObject cls) {
        return store.find("classes", c -> id(c, "schoolID") == id(cls, "schoolID") && id(c, "gradeID") == id(cls, "gradeID"));
    }

    /** A student who has joined the class, else the request is refused. */
    private JSONObject classStudent(int classID, int studentID) {
        JSONObject s = store.first("students", r -> id(r, "classID") == classID && id(r, "studentID") == studentID && id(r, "status") == 1);
        if (s == null) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "该学生不在班级中");
        }
        return s;
    }

    /** A knowledge point of the subject, else the request is refused. */
    private JSONObject knowledge(int subjectID, int knowledgeID) {
        JSONObject k = store.byId("knowledgePoints", "knowledgeID", knowledgeID);
        if (k == null || id(k, "subjectID") != subjectID) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "知识点不存在");
        }
        return k;
    }

    private static int level(JSONObject req) {
        int level = req.getIntValue("knowledgeLevel");
        if (level < 1 || level > 3) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "知识点级别错误");
        }
        return level;
    }

    /** QuestionsEntity of a stored question, with the teacher's voice comments on it. */
    private JSONObject questionEntity(JSONObject q, int teacherID) {
        int questionID = id(q, "questionID");
        JSONObject e = new JSONObject();
        for (String field : new String[]{"questionID", "questionType", "difficulty", "content", "rightAnswer", "answerExplain", "questionScore"}) {
            e.put(field, q.get(field));
        }
        JSONArray options = new JSONArray();
        if (q.getJSONArray("optionList") != null) {
            for (Object o : q.getJSONArray("optionList")) options.add(new JSONObject(new HashMap<>((JSONObject) o)));
        }
        e.put("optionList", options);
        List<String> names = new ArrayList<>();
        for (Object k : q.getJSONArray("knowledgeIDs")) {
            JSONObject point = store.byId("knowledgePoints", "knowledgeID", num(k));
            if (point != null) names.add(point.getString("knowledgeName"));
        }
        e.put("knowledges", String.join("、", names));
        e.put("courseSectionId", id(q, "courseSectionID"));
        JSONObject comment = store.first("audioComments", c -> id(c, "teacherID") == teacherID && id(c, "questionID") == questionID);
        e.put("audios", comment == null ? new JSONArray() : comment.getJSONArray("audios"));
        return e;
    }

    // ---- Homework and exams: their answers and states ----

    private static String answersOf(boolean exam) {
        return exam ? "examAnswers" : "answers";
    }

    private static String workKey(boolean exam) {
        return exam ? "examID" : "homeworkID";
    }

    /** The teacher's homework of that id (in the class, when given), else the request is refused. */
    private JSONObject homework(JSONObject teacher, int homeworkID, int classID) {
        JSONObject hw = store.byId("homeworks", "homeworkID", homeworkID);
        if (hw == null || (classID != 0 && id(hw, "classID") != classID)) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "作业不存在");
        }
        if (id(hw, "teacherID") != id(teacher, "teacherID")) {
            throw new StubServer.Refused(AccountHandlers.FORBIDDEN, "这不是您布置的作业");
        }
        return hw;
    }

    /** The exam of that id (in the class, when given) if the teacher teaches its class and subject, else refused. */
    private JSONObject exam(JSONObject teacher, int examID, int classID) {
        JSONObject exam = store.byId("exams", "examID", examID);
        if (exam == null || (classID != 0 && id(exam, "classID") != classID)) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "考试不存在");
        }
        if (subjectIn(teacher, AccountHandlers.taughtClass(store, teacher, id(exam, "classID"))) != id(exam, "subjectID")) {
            throw new StubServer.Refused(AccountHandlers.FORBIDDEN, "这不是您任教科目的考试");
        }
        return exam;
    }

    /** The students a homework or exam was set to, in the order of its studentIDs (those still in its class). */
    private List<JSONObject> studentsOf(JSONObject work) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : work.getJSONArray("studentIDs")) {
            int studentID = num(o);
            JSONObject s = store.first("students", r -> id(r, "studentID") == studentID && id(r, "classID") == id(work, "classID"));
            if (s != null) list.add(s);
        }
        return list;
    }

    /** The answers handed in to the work, by "studentID/questionID". */
    private Map<String, JSONObject> answersTo(JSONObject work, boolean exam) {
        int workID = id(work, workKey(exam));
        Map<String, JSONObject> map = new HashMap<>();
        for (JSONObject a : store.find(answersOf(exam), a -> id(a, workKey(exam)) == workID)) {
            map.put(id(a, "studentID") + "/" + id(a, "questionID"), a);
        }
        return map;
    }

    /** The full mark of a question: homework answers are scored out of 100, exam answers out of the question's score. */
    private static double fullMark(JSONObject work, boolean exam, int questionID) {
        if (!exam) return 100;
        for (Object o : work.getJSONArray("questions")) {
            if (id((JSONObject) o, "questionID") == questionID) return ((JSONObject) o).getDoubleValue("questionScore");
        }
        return 0;
    }

    /** A student's state in the work: 1 nothing handed in, 2 answers waiting to be corrected, 3 all corrected. */
    private static int state(JSONObject work, Map<String, JSONObject> answers, int studentID) {
        int handed = 0, waiting = 0;
        for (Object o : work.getJSONArray("questions")) {
            JSONObject a = answers.get(studentID + "/" + id((JSONObject) o, "questionID"));
            if (a == null) continue;
            handed++;
            if (id(a, "status") != 3) waiting++;
        }
        return handed == 0 ? 1 : waiting > 0 ? 2 : 3;
    }

    /** The sum of a student's scores in the work. */
    private static double total(JSONObject work, Map<String, JSONObject> answers, int studentID) {
        double sum = 0;
        for (Object o : work.getJSONArray("questions")) {
            JSONObject a = answers.get(studentID + "/" + id((JSONObject) o, "questionID"));
            if (a != null) sum += a.getDoubleValue("score");
        }
        return sum;
    }

    /** 1 good, 2 fair, 3 poor for a share of the full mark. */
    private static int band(double share) {
        return share >= FINE ? 1 : share >= PASS ? 2 : 3;
    }

    private static String groupName(JSONObject work) {
        JSONArray groups = work.getJSONArray("groupIDs");
        if (groups == null || groups.size() >= GROUPS.length) return "全班";
        List<String> names = new ArrayList<>();
        for (Object g : groups) {
            if (num(g) >= 0 && num(g) < GROUPS.length) names.add(GROUPS[num(g)]);
        }
        return String.join("、", names);
    }

    /** HomeworkEntity of a homework or exam, with how many handed it in and how many are corrected. */
    private JSONObject workEntity(JSONObject work, boolean exam) {
        Map<String, JSONObject> answers = answersTo(work, exam);
        List<JSONObject> students = studentsOf(work);
        int committed = 0, checked = 0;
        for (JSONObject s : students) {
            int state = state(work, answers, id(s, "studentID"));
            if (state > 1) committed++;
            if (state == 3) checked++;
        }
        return new JSONObject().fluentPut("homeworkID", id(work, workKey(exam))).fluentPut("classID", id(work, "classID"))
                .fluentPut("homeworkName", work.getString("homeworkName")).fluentPut("difficulty", id(work, "difficulty"))
                .fluentPut("createTime", work.getLongValue(exam ? "createTime" : "publishTime")).fluentPut("endTime", work.getLongValue("endTime"))
                .fluentPut("groupName", groupName(work)).fluentPut("studentCount", students.size())
                .fluentPut("commitCount", committed).fluentPut("checkedCount", checked);
    }

    /** The works newest first by the time field, at most count of them (all for 0). */
    private static List<JSONObject> newest(List<JSONObject> works, String timeField, int count) {
        works.sort(Comparator.comparingLong((JSONObject w) -> -w.getLongValue(timeField)));
        return count > 0 && works.size() > count ? works.subList(0, count) : works;
    }

    private JSONObject answerMeta(JSONObject a, int studentID, int questionID, String code, long endTime) {
        boolean late = a == null ? now() > endTime : a.getLongValue("submitTime") > endTime;
        return new JSONObject().fluentPut("answerID", a == null ? 0 : id(a, "answerID")).fluentPut("questionID", questionID)
                .fluentPut("studentID", studentID).fluentPut("answer", a == null ? "" : a.getString("answer"))
                .fluentPut("score", a == null ? 0 : a.getDoubleValue("score")).fluentPut("status", a == null ? 1 : id(a, "status"))
                .fluentPut("submitExpired", late).fluentPut("code", code);
    }

    /**
     * HomeworkDetailData of a homework or exam: its questions with the class's right rate, every
     * set student's answer to each question (question by question, the students in the order of
     * studentHomeworkList, status 1 where nothing was handed in) and each student's state.
     */
    private JSONObject detail(JSONObject teacher, JSONObject work, boolean exam) {
        int workID = id(work, workKey(exam));
        long endTime = work.getLongValue("endTime");
        List<JSONObject> students = studentsOf(work);
        Map<String, JSONObject> answers = answersTo(work, exam);
        JSONArray questions = new JSONArray();
        JSONArray metas = new JSONArray();
        for (Object o : work.getJSONArray("questions")) {
            int questionID = id((JSONObject) o, "questionID");
            JSONObject q = store.byId("questions", "questionID", questionID);
            if (q == null) continue;
            double full = fullMark(work, exam, questionID);
            String code = String.valueOf(questions.size() + 1);
            List<String> handed = new ArrayList<>();
            int corrected = 0;
            double sum = 0;
            for (JSONObject s : students) {
                JSONObject a = answers.get(id(s, "studentID") + "/" + questionID);
                metas.add(answerMeta(a, id(s, "studentID"), questionID, code, endTime));
                if (a == null) continue;
                handed.add(a.getString("answer"));
                if (id(a, "status") == 3) {
                    corrected++;
                    sum += a.getDoubleValue("score") / full;
                }
            }
            JSONObject e = questionEntity(q, id(teacher, "teacherID"));
            for (Object option : e.getJSONArray("optionList")) {
                String optionCode = ((JSONObject) option).getString("optionCode");
                long chose = handed.stream().filter(answer -> answer != null && optionCode != null && answer.contains(optionCode)).count();
                ((JSONObject) option).put("rate", handed.isEmpty() ? 0 : round(chose / (double) handed.size(), 4));
            }
            double rate = corrected == 0 ? 0 : sum / corrected;
            questions.add(e.fluentPut("index", questions.size() + 1).fluentPut("code", code).fluentPut("homeworkID", workID)
                    .fluentPut("classID", id(work, "classID")).fluentPut("questionScore", full).fluentPut("rightRate", round(100 * rate, 1))
                    .fluentPut("status", handed.isEmpty() ? 1 : corrected < handed.size() ? 2 : 3).fluentPut("questionRank", band(rate)));
        }
        JSONArray states = new JSONArray();
        for (JSONObject s : students) {
            int state = state(work, answers, id(s, "studentID"));
            states.add(new JSONObject().fluentPut("studentID", id(s, "studentID")).fluentPut("studentName", s.getString("studentName"))
                    .fluentPut("status", state).fluentPut("submitExpired", state == 1 && now() > endTime));
        }
        return new JSONObject().fluentPut("classID", id(work, "classID")).fluentPut("homeworkID", workID).fluentPut("endTime", endTime)
                .fluentPut("currentTime", now()).fluentPut("difficulty", id(work, "difficulty")).fluentPut("weight", WEIGHT)
                .fluentPut("studentCount", students.size()).fluentPut("questionList", questions)
                .fluentPut("studentAnswerMetaList", metas).fluentPut("studentHomeworkList", states);
    }

    // ---- Homework reports ----

    /** The teacher's latest homeworks (count of them) in each class they teach, newest first. */
    private JSONObject getRecentHomeworks(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONArray list = new JSONArray();
        for (JSONObject cls : AccountHandlers.taughtClasses(store, teacher)) {
            List<JSONObject> works = store.find("homeworks", hw -> id(hw, "teacherID") == id(teacher, "teacherID") && id(hw, "classID") == id(cls, "classID"));
            for (JSONObject hw : newest(works, "publishTime", req.getIntValue("count"))) list.add(workEntity(hw, false));
        }
        return new JSONObject().fluentPut("homeworkList", list);
    }

    private JSONObject getRecentHomeworkDetail(JSONObject req) {
        JSONObject teacher = teacher(req);
        return detail(teacher, homework(teacher, req.getIntValue("homeworkID"), req.getIntValue("classID")), false);
    }

    /**
     * Homework count, submit rate and right rate (percent, -1 without data) of the teacher's
     * homework in the class published in [from, to), with a row per homework.
     */
    private JSONObject briefing(JSONObject teacher, JSONObject cls, long from, long to) {
        List<JSONObject> works = store.find("homeworks", hw -> id(hw, "teacherID") == id(teacher, "teacherID") && id(hw, "classID") == id(cls, "classID")
                && hw.getLongValue("publishTime") >= from && hw.getLongValue("publishTime") < to);
        newest(works, "publishTime", 0);
        int set = 0, handed = 0, corrected = 0;
        double sum = 0;
        JSONArray rows = new JSONArray();
        for (JSONObject hw : works) {
            Map<String, JSONObject> answers = answersTo(hw, false);
            List<JSONObject> students = studentsOf(hw);
            int h = 0, c = 0;
            double s = 0;
            for (JSONObject student : students) {
                if (state(hw, answers, id(student, "studentID")) > 1) h++;
            }
            for (JSONObject a : answers.values()) {
                if (id(a, "status") != 3) continue;
                c++;
                s += a.getDoubleValue("score") / 100;
            }
            set += students.size();
            handed += h;
            corrected += c;
            sum += s;
            rows.add(new JSONObject().fluentPut("homeworkID", id(hw, "homeworkID")).fluentPut("homeworkName", hw.getString("homeworkName"))
                    .fluentPut("publishTime", hw.getLongValue("publishTime")).fluentPut("studentCount", students.size())
                    .fluentPut("commitCount", h).fluentPut("rightRate", c == 0 ? -1 : round(100 * s / c, 1)));
        }
        return new JSONObject().fluentPut("homeworkCount", works.size()).fluentPut("submitRate", set == 0 ? -1 : round(100.0 * handed / set, 1))
                .fluentPut("correctRate", corrected == 0 ? -1 : round(100 * sum / corrected, 1)).fluentPut("homeworks", rows);
    }

    /** Sends the class's briefing over the time scope to the teacher's mailbox (recorded in exports). */
    private JSONObject getRecentHomeworkBriefing(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject cls = AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID"));
        homework(teacher, req.getIntValue("homeworkID"), id(cls, "classID"));
        String email = email(teacher);
        String scope = req.getString("timeScope");
        long[] span = window(scope);
        JSONObject b = briefing(teacher, cls, span[0], span[1]);
        String content = "作业" + b.getIntValue("homeworkCount") + "次，提交率" + percent(b.getDoubleValue("submitRate"))
                + "，正确率" + percent(b.getDoubleValue("correctRate"));
        store.insert("exports", "exportID", new JSONObject().fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("email", email)
                .fluentPut("title", cls.getString("className") + "作业简报(" + scope + ")").fluentPut("classID", id(cls, "classID"))
                .fluentPut("timeScope", scope).fluentPut("content", content).fluentPut("briefing", b).fluentPut("createTime", now()));
        System.out.println("[briefing] " + cls.getString("className") + " " + scope + " to " + email + ": " + content);
        return new JSONObject();
    }

    /**
     * IndexStatusEntity of each taught class for the teacher's latest homework there: status 0 none,
     * 1 waiting for students, 2 answers to correct, 3 done (right answers of the corrected ones),
     * 4 overdue with nothing handed in.
     */
    private JSONObject getClassesHomeworkSummary(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONArray list = new JSONArray();
        for (JSONObject cls : AccountHandlers.taughtClasses(store, teacher)) {
            JSONObject e = new JSONObject().fluentPut("classID", id(cls, "classID")).fluentPut("className", cls.getString("className"))
                    .fluentPut("homeworkID", 0).fluentPut("homeworkName", "").fluentPut("status", 0).fluentPut("rightCount", 0).fluentPut("totalCount", 0);
            List<JSONObject> works = newest(store.find("homeworks", hw -> id(hw, "teacherID") == id(teacher, "teacherID")
                    && id(hw, "classID") == id(cls, "classID")), "publishTime", 1);
            if (!works.isEmpty()) {
                JSONObject hw = works.get(0);
                Map<String, JSONObject> answers = answersTo(hw, false);
                List<JSONObject> students = studentsOf(hw);
                int handed = 0, waiting = 0, right = 0, corrected = 0;
                for (JSONObject s : students) {
                    int state = state(hw, answers, id(s, "studentID"));
                    if (state > 1) handed++;
                    if (state == 2) waiting++;
                }
                for (JSONObject a : answers.values()) {
                    if (id(a, "status") != 3) continue;
                    corrected++;
                    if (a.getDoubleValue("score") >= 100) right++;
                }
                boolean open = now() <= hw.getLongValue("endTime");
                int status = waiting > 0 ? 2 : handed < students.size() && open ? 1 : handed == 0 ? 4 : 3;
                e.fluentPut("homeworkID", id(hw, "homeworkID")).fluentPut("homeworkName", hw.getString("homeworkName"))
                        .fluentPut("status", status).fluentPut("rightCount", right).fluentPut("totalCount", corrected);
            }
            list.add(e);
        }
        return new JSONObject().fluentPut("homeworkStatusList", list);
    }

    /** Reminds the listed students who have handed nothing in yet (one studentMessages record each). */
    private JSONObject remindStudentsSubmitHomework(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject hw = homework(teacher, req.getIntValue("homeworkID"), req.getIntValue("classID"));
        JSONArray studentIDs = req.getJSONArray("studentIDList");
        if (studentIDs == null || studentIDs.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "请选择学生");
        }
        Map<String, JSONObject> answers = answersTo(hw, false);
        List<Integer> owing = new ArrayList<>();
        for (Object o : studentIDs) {
            int studentID = num(o);
            if (hw.getJSONArray("studentIDs").stream().noneMatch(s -> num(s) == studentID)) {
                throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "该学生没有这次作业");
            }
            if (state(hw, answers, studentID) == 1) owing.add(studentID);
        }
        if (owing.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.CONFLICT, "所选学生都已提交作业");
        }
        for (int studentID : owing) {
            store.insert("studentMessages", "messageID", new JSONObject().fluentPut("studentID", studentID).fluentPut("classID", id(hw, "classID"))
                    .fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("messageType", REMIND_SUBMIT)
                    .fluentPut("homeworkID", id(hw, "homeworkID")).fluentPut("title", "请尽快提交作业：" + hw.getString("homeworkName"))
                    .fluentPut("createTime", now()));
        }
        return new JSONObject();
    }

    /** Deletes the teacher's homework while no student has handed anything in. */
    private JSONObject deleteTeacherHomework(JSONObject req) {
        JSONObject hw = homework(teacher(req), req.getIntValue("homeworkID"), 0);
        if (store.first("answers", a -> id(a, "homeworkID") == id(hw, "homeworkID")) != null) {
            throw new StubServer.Refused(AccountHandlers.CONFLICT, "本次作业已有学生提交,暂无法删除");
        }
        store.remove("homeworks", r -> r == hw);
        return new JSONObject();
    }

    // ---- Corrections and voice comments ----

    /**
     * Scores handed-in answers (studentAnswerScoreList): homework out of 100, exams out of the
     * question's score. A corrected homework answer that is not fully right goes into the wrong
     * book; one corrected to right leaves it while the student has not revised it.
     */
    private JSONObject correct(JSONObject req, boolean exam) {
        JSONObject teacher = teacher(req);
        JSONArray scores = req.getJSONArray("studentAnswerScoreList");
        if (scores == null || scores.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "没有要批改的答案");
        }
        for (Object o : scores) {
            JSONObject s = (JSONObject) o;
            JSONObject work = exam ? exam(teacher, id(s, "homeworkID"), id(s, "classID")) : homework(teacher, id(s, "homeworkID"), id(s, "classID"));
            int workID = id(work, workKey(exam));
            JSONObject a = store.first(answersOf(exam), r -> id(r, "answerID") == id(s, "answerID") && id(r, workKey(exam)) == workID);
            if (a == null) {
                throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "该学生尚未提交这道题");
            }
            double full = fullMark(work, exam, id(a, "questionID"));
            double score = s.getDoubleValue("score");
            if (score < 0 || score > full) {
                throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "分数应在0到" + (full == Math.rint(full) ? String.valueOf((int) full) : String.valueOf(full)) + "之间");
            }
            a.put("score", score);
            a.put("status", 3);
            a.put("correctTime", now());
            if (!exam) fileWrongAnswer(work, a, score < full);
        }
        return new JSONObject();
    }

    private void fileWrongAnswer(JSONObject hw, JSONObject a, boolean wrong) {
        Predicate<JSONObject> same = w -> id(w, "studentID") == id(a, "studentID") && id(w, "homeworkID") == id(hw, "homeworkID")
                && id(w, "questionID") == id(a, "questionID");
        JSONObject filed = store.first("wrongbook", same);
        if (wrong && filed == null) {
            store.insert("wrongbook", "errorAnswerID", new JSONObject().fluentPut("studentID", id(a, "studentID")).fluentPut("classID", id(hw, "classID"))
                    .fluentPut("homeworkID", id(hw, "homeworkID")).fluentPut("questionID", id(a, "questionID"))
                    .fluentPut("myAnswer", a.getString("answer")).fluentPut("status", 0).fluentPut("revision", "").fluentPut("createTime", now()));
        } else if (!wrong && filed != null && id(filed, "status") == 0) {
            store.remove("wrongbook", same);
        }
    }

    /** Keeps the teacher's voice comments on a question (the whole list the app sends). */
    private JSONObject setQuestionAudioComment(JSONObject req) {
        JSONObject teacher = teacher(req);
        int questionID = req.getIntValue("questionID");
        if (store.byId("questions", "questionID", questionID) == null) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "题目不存在");
        }
        JSONArray audios = req.getJSONArray("audios") == null ? new JSONArray() : req.getJSONArray("audios");
        for (Object o : audios) {
            String src = ((JSONObject) o).getString("src");
            if (src == null || src.isEmpty()) {
                throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "语音地址为空");
            }
        }
        JSONObject comment = store.first("audioComments", c -> id(c, "teacherID") == id(teacher, "teacherID") && id(c, "questionID") == questionID);
        if (comment == null) {
            comment = store.insert("audioComments", "commentID", new JSONObject().fluentPut("teacherID", id(teacher, "teacherID"))
                    .fluentPut("questionID", questionID));
        }
        comment.put("audios", audios);
        comment.put("updateTime", now());
        return new JSONObject();
    }

    // ---- Exams ----

    /** The exams (count of them) of each class the teacher teaches, in the teacher's subject, newest first. */
    private JSONObject getRecentExams(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONArray list = new JSONArray();
        for (JSONObject cls : AccountHandlers.taughtClasses(store, teacher)) {
            int subjectID = subjectIn(teacher, cls);
            List<JSONObject> exams = store.find("exams", e -> id(e, "classID") == id(cls, "classID") && id(e, "subjectID") == subjectID);
            for (JSONObject exam : newest(exams, "createTime", req.getIntValue("count"))) list.add(workEntity(exam, true));
        }
        return new JSONObject().fluentPut("homeworkList", list);
    }

    /** The average total of the students who handed the exam in, 0 when none did. */
    private double examAverage(JSONObject exam) {
        Map<String, JSONObject> answers = answersTo(exam, true);
        double sum = 0;
        int n = 0;
        for (JSONObject s : studentsOf(exam)) {
            if (state(exam, answers, id(s, "studentID")) == 1) continue;
            sum += total(exam, answers, id(s, "studentID"));
            n++;
        }
        return n == 0 ? 0 : sum / n;
    }

    /**
     * The exam's detail (as a homework detail) with each student's score, place and band, the
     * exam's state, the class report (reportData) and the ranking of the classes that sat the same
     * paper (sectionID).
     */
    private JSONObject getRecentExamDetail(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject exam = exam(teacher, req.getIntValue("homeworkID"), req.getIntValue("classID"));
        JSONObject detail = detail(teacher, exam, true);
        Map<String, JSONObject> answers = answersTo(exam, true);
        double full = 0;
        for (Object o : exam.getJSONArray("questions")) full += ((JSONObject) o).getDoubleValue("questionScore");
        List<JSONObject> handed = new ArrayList<>();
        int waiting = 0;
        for (Object o : detail.getJSONArray("studentHomeworkList")) {
            JSONObject st = (JSONObject) o;
            double score = total(exam, answers, id(st, "studentID"));
            st.put("examScore", score);
            st.put("studentRanking", band(full == 0 ? 0 : score / full));
            if (id(st, "status") > 1) handed.add(st);
            if (id(st, "status") == 2) waiting++;
        }
        handed.sort(Comparator.comparingDouble((JSONObject st) -> -st.getDoubleValue("examScore")));
        JSONArray results = new JSONArray();
        for (int i = 0; i < handed.size(); i++) {
            JSONObject st = handed.get(i);
            boolean tie = i > 0 && st.getDoubleValue("examScore") == handed.get(i - 1).getDoubleValue("examScore");
            st.put("ranking", tie ? id(handed.get(i - 1), "ranking") : i + 1);
            results.add(new JSONObject().fluentPut("studentID", id(st, "studentID")).fluentPut("studentName", st.getString("studentName"))
                    .fluentPut("allScore", st.getDoubleValue("examScore")).fluentPut("rownum", id(st, "ranking")).fluentPut("status", id(st, "status")));
        }
        detail.put("status", handed.isEmpty() ? 1 : waiting > 0 ? 2 : 3);
        detail.put("sectionID", exam.getLongValue("sectionID"));
        detail.put("reportData", examReport(exam, detail, handed, results, full));
        List<JSONObject> classes = new ArrayList<>();
        for (JSONObject e : store.find("exams", e -> id(e, "sectionID") == id(exam, "sectionID") && id(e, "subjectID") == id(exam, "subjectID"))) {
            JSONObject cls = store.byId("classes", "classID", id(e, "classID"));
            classes.add(new JSONObject().fluentPut("classID", id(e, "classID")).fluentPut("className", cls == null ? "" : cls.getString("className"))
                    .fluentPut("everageScore", round(examAverage(e), 1)));
        }
        classes.sort(Comparator.comparingDouble((JSONObject c) -> -c.getDoubleValue("everageScore")));
        for (int i = 0; i < classes.size(); i++) {
            boolean tie = i > 0 && classes.get(i).getDoubleValue("everageScore") == classes.get(i - 1).getDoubleValue("everageScore");
            classes.get(i).put("ranking", tie ? id(classes.get(i - 1), "ranking") : i + 1);
            if (id(classes.get(i), "classID") == id(exam, "classID")) detail.put("classRanking", id(classes.get(i), "ranking"));
        }
        return detail.fluentPut("classRankList", new JSONArray(new ArrayList<>(classes)));
    }

    /** ExamClassReportEntity: counts, average, best and worst, fine and pass rates (percent), each question's scores and the score bands. */
    private JSONObject examReport(JSONObject exam, JSONObject detail, List<JSONObject> handed, JSONArray results, double full) {
        double sum = 0, max = 0, min = 0;
        int fine = 0, pass = 0;
        for (int i = 0; i < handed.size(); i++) {
            double score = handed.get(i).getDoubleValue("examScore");
            sum += score;
            max = i == 0 ? score : Math.max(max, score);
            min = i == 0 ? score : Math.min(min, score);
            if (score >= FINE * full) fine++;
            if (score >= PASS * full) pass++;
        }
        int n = handed.size();
        Map<String, JSONObject> answers = answersTo(exam, true);
        JSONArray questionScores = new JSONArray();
        for (Object o : detail.getJSONArray("questionList")) {
            JSONObject q = (JSONObject) o;
            double questionFull = q.getDoubleValue("questionScore"), qsum = 0, qmax = 0, qmin = 0;
            int count = 0, fullCount = 0, zeroCount = 0;
            for (JSONObject st : handed) {
                JSONObject a = answers.get(id(st, "studentID") + "/" + id(q, "questionID"));
                if (a == null || id(a, "status") != 3) continue;
                double score = a.getDoubleValue("score");
                qmax = count == 0 ? score : Math.max(qmax, score);
                qmin = count == 0 ? score : Math.min(qmin, score);
                qsum += score;
                count++;
                if (score >= questionFull) fullCount++;
                if (score == 0) zeroCount++;
            }
            double average = count == 0 ? 0 : qsum / count;
            questionScores.add(new JSONObject().fluentPut("questionID", id(q, "questionID")).fluentPut("allScore", round(average, 1))
                    .fluentPut("totalAllScore", questionFull).fluentPut("maxScore", qmax).fluentPut("minScore", qmin)
                    .fluentPut("fullScoreCount", fullCount).fluentPut("zoreScoreCount", zeroCount)
                    .fluentPut("getTotalRate", percent(questionFull == 0 ? 0 : 100 * average / questionFull)));
        }
        JSONArray bands = new JSONArray();
        double[][] limits = {{FINE, 1.01}, {0.7, FINE}, {PASS, 0.7}, {0, PASS}};
        String[] names = {"优秀", "良好", "及格", "不及格"};
        for (int i = 0; i < limits.length; i++) {
            double from = limits[i][0] * full, to = limits[i][1] * full;
            long count = handed.stream().filter(st -> st.getDoubleValue("examScore") >= from && st.getDoubleValue("examScore") < to).count();
            bands.add(new JSONObject().fluentPut("scoreName", names[i]).fluentPut("startScore", (int) Math.ceil(from))
                    .fluentPut("endScore", (int) Math.min(full, Math.ceil(to) - 1)).fluentPut("count", count));
        }
        return new JSONObject().fluentPut("clasStudentCount", detail.getJSONArray("studentHomeworkList").size()).fluentPut("examStudentCount", n)
                .fluentPut("averageScore", n == 0 ? 0 : round(sum / n, 1)).fluentPut("maxScore", max).fluentPut("minScore", min)
                .fluentPut("fineRate", n == 0 ? 0 : round(100.0 * fine / n, 1)).fluentPut("passRate", n == 0 ? 0 : round(100.0 * pass / n, 1))
                .fluentPut("resultList", results).fluentPut("questionScoreList", questionScores).fluentPut("scoreList", bands);
    }

    // ---- Proficiency: computed from the corrected answers ----

    /** A corrected answer: whose, to which question, in which work, when it was handed in, and the share of the full mark it got. */
    private static class Result {
        final int studentID, questionID, workID;
        final long time;
        final double rate;
        final String answer, workName;

        Result(int studentID, int questionID, int workID, long time, double rate, String answer, String workName) {
            this.studentID = studentID;
            this.questionID = questionID;
            this.workID = workID;
            this.time = time;
            this.rate = rate;
            this.answer = answer;
            this.workName = workName;
        }
    }

    /** The corrected answers of the class's students to its homework and exams in the subject. */
    private List<Result> results(int classID, int subjectID) {
        List<Result> list = new ArrayList<>();
        for (JSONObject hw : store.find("homeworks", hw -> id(hw, "classID") == classID && id(hw, "subjectID") == subjectID)) {
            addResults(list, hw, false);
        }
        for (JSONObject exam : store.find("exams", e -> id(e, "classID") == classID && id(e, "subjectID") == subjectID)) {
            addResults(list, exam, true);
        }
        return list;
    }

    private void addResults(List<Result> list, JSONObject work, boolean exam) {
        int workID = id(work, workKey(exam));
        for (JSONObject a : store.find(answersOf(exam), a -> id(a, workKey(exam)) == workID && id(a, "status") == 3)) {
            double full = fullMark(work, exam, id(a, "questionID"));
            list.add(new Result(id(a, "studentID"), id(a, "questionID"), workID, a.getLongValue("submitTime"),
                    full > 0 ? a.getDoubleValue("score") / full : 0, a.getString("answer"), work.getString("homeworkName")));
        }
    }

    /** The knowledge point and the points below it. */
    private Set<Integer> under(int knowledgeID) {
        Set<Integer> ids = new HashSet<>();
        ids.add(knowledgeID);
        for (JSONObject child : store.find("knowledgePoints", k -> id(k, "parentID") == knowledgeID)) {
            ids.addAll(under(id(child, "knowledgeID")));
        }
        return ids;
    }

    /** True when the question tests one of the knowledge points (null: any). */
    private boolean tests(int questionID, Set<Integer> knowledge) {
        if (knowledge == null) return true;
        JSONObject q = store.byId("questions", "questionID", questionID);
        if (q == null || q.getJSONArray("knowledgeIDs") == null) return false;
        return q.getJSONArray("knowledgeIDs").stream().anyMatch(k -> knowledge.contains(num(k)));
    }

    /** The mean share of the full mark over the results of the student (0: all) under the knowledge (null: all) handed in in [from, to); -1 without any. */
    private double proficiency(List<Result> results, int studentID, Set<Integer> knowledge, long from, long to) {
        double sum = 0;
        int n = 0;
        for (Result r : results) {
            if ((studentID == 0 || r.studentID == studentID) && r.time >= from && r.time < to && tests(r.questionID, knowledge)) {
                sum += r.rate;
                n++;
            }
        }
        return n == 0 ? -1 : round(sum / n, 4);
    }

    /**
     * {proficiency, proficiencyOld}: over the scope, and over the span as long before it (the new
     * one when nothing was handed in then); null when nothing was handed in in the scope.
     */
    private double[] pair(List<Result> results, int studentID, Set<Integer> knowledge, String scope) {
        long[] w = window(scope);
        double now = proficiency(results, studentID, knowledge, w[0], w[1]);
        if (now < 0) return null;
        double old = proficiency(results, studentID, knowledge, 2 * w[0] - w[1], w[0]);
        return new double[]{now, old < 0 ? now : old};
    }

    /** The student's pair as the mean over the knowledge points they have results for; null when none. */
    private double[] meanPair(List<Result> results, int studentID, List<JSONObject> points, String scope) {
        double a = 0, b = 0;
        int n = 0;
        for (JSONObject k : points) {
            double[] p = pair(results, studentID, under(id(k, "knowledgeID")), scope);
            if (p == null) continue;
            a += p[0];
            b += p[1];
            n++;
        }
        return n == 0 ? null : new double[]{round(a / n, 4), round(b / n, 4)};
    }

    private List<JSONObject> points(int subjectID, int level) {
        return store.find("knowledgePoints", k -> id(k, "subjectID") == subjectID && id(k, "level") == level);
    }

    private static JSONObject knowledgeEntity(JSONObject k, double[] p) {
        return new JSONObject().fluentPut("knowledgeID", id(k, "knowledgeID")).fluentPut("knowledgeName", k.getString("knowledgeName"))
                .fluentPut("proficiency", p == null ? 0 : p[0]).fluentPut("proficiencyOld", p == null ? 0 : p[1]);
    }

    private static JSONObject studentEntity(JSONObject s, double[] p) {
        return new JSONObject().fluentPut("studentID", id(s, "studentID")).fluentPut("studentName", s.getString("studentName"))
                .fluentPut("proficiency", p[0]).fluentPut("proficiencyOld", p[1]);
    }

    private static JSONObject scopeEntry(int i) {
        return new JSONObject().fluentPut("timeTitle", SCOPE_TITLES[i]).fluentPut("timeScope", SCOPES[i]).fluentPut("weight", WEIGHT);
    }

    /** The class the teacher asks about, the teacher's subject there and the class's results in it. */
    private static class ClassResults {
        final JSONObject cls;
        final int subjectID;
        final List<Result> results;

        ClassResults(JSONObject cls, int subjectID, List<Result> results) {
            this.cls = cls;
            this.subjectID = subjectID;
            this.results = results;
        }
    }

    private ClassResults classResults(JSONObject teacher, int classID) {
        JSONObject cls = AccountHandlers.taughtClass(store, teacher, classID);
        int subjectID = subjectIn(teacher, cls);
        return new ClassResults(cls, subjectID, results(classID, subjectID));
    }

    // ---- Analysis (chart tab) ----

    /** Per time scope, the class's proficiency on each knowledge point of the level it has results for (ClassKnowledgeAnalysis). */
    private JSONObject getClassKnowledgeAnalysis(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        List<JSONObject> points = points(c.subjectID, level(req));
        JSONArray dataList = new JSONArray();
        for (int i = 0; i < SCOPES.length; i++) {
            JSONArray list = new JSONArray();
            for (JSONObject k : points) {
                double[] p = pair(c.results, 0, under(id(k, "knowledgeID")), SCOPES[i]);
                if (p != null) list.add(knowledgeEntity(k, p));
            }
            dataList.add(scopeEntry(i).fluentPut("knowledgeAnalisisDataList", list));
        }
        return new JSONObject().fluentPut("dataList", dataList);
    }

    /** Per time scope, each student's proficiency: the mean over the knowledge points of the level (ClassStudentsAnalysis). */
    private JSONObject getClassStudentsAnalysis(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        List<JSONObject> points = points(c.subjectID, level(req));
        JSONArray dataList = new JSONArray();
        for (int i = 0; i < SCOPES.length; i++) {
            JSONArray list = new JSONArray();
            for (JSONObject s : AccountHandlers.joinedStudents(store, id(c.cls, "classID"))) {
                double[] p = meanPair(c.results, id(s, "studentID"), points, SCOPES[i]);
                if (p != null) list.add(studentEntity(s, p));
            }
            dataList.add(scopeEntry(i).fluentPut("studentAnalisisDataList", list));
        }
        return new JSONObject().fluentPut("dataList", dataList);
    }

    /** The knowledge tree below the parent with the student's (0: the class's) proficiency on each point (NewKnowledgeEntity). */
    private JSONArray tree(int subjectID, int parentID, List<Result> results, int studentID, String scope) {
        JSONArray list = new JSONArray();
        for (JSONObject k : store.find("knowledgePoints", k -> id(k, "subjectID") == subjectID && id(k, "parentID") == parentID)) {
            JSONObject e = knowledgeEntity(k, pair(results, studentID, under(id(k, "knowledgeID")), scope));
            if (id(k, "level") < 3) {
                e.put("Level" + (id(k, "level") + 1) + "List", tree(subjectID, id(k, "knowledgeID"), results, studentID, scope));
            }
            list.add(e);
        }
        return list;
    }

    /** KnowledgeData: the subject's whole knowledge tree with the class's (or the student's) proficiency over the time scope. */
    private JSONObject knowledgeTree(JSONObject req, boolean ofStudent) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        int studentID = ofStudent ? id(classStudent(id(c.cls, "classID"), req.getIntValue("studentID")), "studentID") : 0;
        JSONObject k = knowledge(c.subjectID, req.getIntValue("knowledgeID"));
        String scope = req.getString("timeScope");
        window(scope);
        return new JSONObject().fluentPut("classID", id(c.cls, "classID")).fluentPut("knowledgeID", id(k, "knowledgeID"))
                .fluentPut("knowledgeLevel", level(req)).fluentPut("studentID", studentID).fluentPut("weight", WEIGHT)
                .fluentPut("knowledgeTree", new JSONObject().fluentPut("Level1List", tree(c.subjectID, 0, c.results, studentID, scope)));
    }

    /** Each student's proficiency on the knowledge point over the time scope (those with results). */
    private JSONObject getClassKnowledgeStudentsProficiency(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        Set<Integer> knowledge = under(id(knowledge(c.subjectID, req.getIntValue("knowledgeID")), "knowledgeID"));
        String scope = req.getString("timeScope");
        JSONArray list = new JSONArray();
        for (JSONObject s : AccountHandlers.joinedStudents(store, id(c.cls, "classID"))) {
            double[] p = pair(c.results, id(s, "studentID"), knowledge, scope);
            if (p != null) list.add(studentEntity(s, p));
        }
        return new JSONObject().fluentPut("studentProficiencyDataList", list);
    }

    /** StudentKnowledgeData: the student's proficiency on each knowledge point of the level over the time scope. */
    private JSONObject getClassStudentKnowledgeProficiency(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        int studentID = id(classStudent(id(c.cls, "classID"), req.getIntValue("studentID")), "studentID");
        int level = level(req);
        String scope = req.getString("timeScope");
        JSONArray list = new JSONArray();
        for (JSONObject k : points(c.subjectID, level)) {
            double[] p = pair(c.results, studentID, under(id(k, "knowledgeID")), scope);
            if (p != null) list.add(knowledgeEntity(k, p));
        }
        return new JSONObject().fluentPut("classID", id(c.cls, "classID")).fluentPut("studentID", studentID).fluentPut("knowledgeLevel", level)
                .fluentPut("timeScope", scope).fluentPut("weight", WEIGHT).fluentPut("knowledgeAnalyseList", list);
    }

    // ---- Statistics (count tab) ----

    /** The class's proficiency (and the grade's, over the classes of its school and grade) on each point of the tree below the parent. */
    private JSONArray compareTree(int subjectID, int parentID, List<Result> mine, List<Result> grade, long[] w) {
        JSONArray list = new JSONArray();
        for (JSONObject k : store.find("knowledgePoints", k -> id(k, "subjectID") == subjectID && id(k, "parentID") == parentID)) {
            Set<Integer> ids = under(id(k, "knowledgeID"));
            double g = proficiency(grade, 0, ids, w[0], w[1]);
            JSONObject e = new JSONObject().fluentPut("knowledgeID", id(k, "knowledgeID")).fluentPut("knowledgeName", k.getString("knowledgeName"))
                    .fluentPut("pGrade", g).fluentPut("proficiency", new JSONArray().fluentAdd(g).fluentAdd(proficiency(mine, 0, ids, w[0], w[1])));
            if (id(k, "level") < 3) {
                e.put("level" + (id(k, "level") + 1), compareTree(subjectID, id(k, "knowledgeID"), mine, grade, w));
            }
            list.add(e);
        }
        return list;
    }

    /** Per time scope, the knowledge tree with the grade's and the class's proficiency (-1 without results); classList the grade's classes. */
    private JSONObject getClassKnowledgeCompareAnalysis(JSONObject req) {
        level(req);
        ClassResults c = classResults(teacher(req), req.getIntValue("nowClassID"));
        List<Result> grade = new ArrayList<>();
        JSONArray classList = new JSONArray();
        for (JSONObject cls : gradeClasses(c.cls)) {
            grade.addAll(results(id(cls, "classID"), c.subjectID));
            classList.add(new JSONObject().fluentPut("classID", id(cls, "classID")).fluentPut("className", cls.getString("className"))
                    .fluentPut("gradeID", id(cls, "gradeID")).fluentPut("schoolID", id(cls, "schoolID")).fluentPut("subjectID", c.subjectID));
        }
        JSONArray dataList = new JSONArray();
        for (int i = 0; i < SCOPES.length; i++) {
            dataList.add(new JSONObject().fluentPut("timeScope", SCOPES[i]).fluentPut("timeTitle", SCOPE_TITLES[i])
                    .fluentPut("data", compareTree(c.subjectID, 0, c.results, grade, window(SCOPES[i]))));
        }
        return new JSONObject().fluentPut("dataList", dataList).fluentPut("classList", classList);
    }

    /** Per time scope, each student's proficiency over the knowledge points of the level and the class average (CountStudentDataModel). */
    private JSONObject getClassStudentsCompareAnalysis(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        List<JSONObject> points = points(c.subjectID, level(req));
        JSONArray dataList = new JSONArray();
        for (int i = 0; i < SCOPES.length; i++) {
            JSONArray list = new JSONArray();
            double sum = 0;
            for (JSONObject s : AccountHandlers.joinedStudents(store, id(c.cls, "classID"))) {
                double[] p = meanPair(c.results, id(s, "studentID"), points, SCOPES[i]);
                if (p == null) continue;
                sum += p[0];
                list.add(new JSONObject().fluentPut("studentId", id(s, "studentID")).fluentPut("studentName", s.getString("studentName"))
                        .fluentPut("proficiency", p[0]));
            }
            dataList.add(new JSONObject().fluentPut("timeTitle", SCOPE_TITLES[i]).fluentPut("timeScope", SCOPES[i])
                    .fluentPut("ceverage", list.isEmpty() ? 0 : round(sum / list.size(), 4)).fluentPut("studentAnalisisDataList", list));
        }
        return new JSONObject().fluentPut("dataList", dataList);
    }

    /** CountReportDataModel of the items: skilled, not skilled, rising fast and falling fast. */
    private static JSONObject report(List<JSONObject> items) {
        JSONArray skilled = new JSONArray(), notSkilled = new JSONArray(), ascend = new JSONArray(), descend = new JSONArray();
        for (JSONObject e : items) {
            double p = e.getDoubleValue("proficiency"), old = e.getDoubleValue("proficiencyOld");
            if (p >= SKILLED) skilled.add(e);
            if (p <= NOT_SKILLED) notSkilled.add(e);
            if (p - old >= FAST) ascend.add(e);
            if (old - p >= FAST) descend.add(e);
        }
        return new JSONObject().fluentPut("skilledList", skilled).fluentPut("notskilledList", notSkilled)
                .fluentPut("ascendFastList", ascend).fluentPut("descendFastList", descend);
    }

    /** An item of the report: proficiency over the last semester, and as it stood two weeks ago; null without results. */
    private JSONObject reportItem(List<Result> results, int studentID, Set<Integer> knowledge) {
        long to = now() + 1;
        double p = proficiency(results, studentID, knowledge, to - TERM, to);
        if (p < 0) return null;
        double old = proficiency(results, studentID, knowledge, to - TERM - SHIFT, to - SHIFT);
        return new JSONObject().fluentPut("proficiency", p).fluentPut("proficiencyOld", old < 0 ? p : old)
                .fluentPut("studentId", studentID).fluentPut("studentName", "").fluentPut("knowledgeID", 0).fluentPut("knowledgeName", "");
    }

    /** The class's knowledge points (third level) split into the report. */
    private JSONObject getClassProficiencyAnalyseResult(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject k : points(c.subjectID, 3)) {
            JSONObject item = reportItem(c.results, 0, under(id(k, "knowledgeID")));
            if (item != null) items.add(item.fluentPut("knowledgeID", id(k, "knowledgeID")).fluentPut("knowledgeName", k.getString("knowledgeName")));
        }
        return report(items);
    }

    /** The class's students split into the report by their proficiency over all their answers. */
    private JSONObject getClassStudentAnalyseResult(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject s : AccountHandlers.joinedStudents(store, id(c.cls, "classID"))) {
            JSONObject item = reportItem(c.results, id(s, "studentID"), null);
            if (item != null) items.add(item.fluentPut("studentName", s.getString("studentName")));
        }
        return report(items);
    }

    /** Per week of the last eight: the teacher's homework count, submit rate and right rate in the class (-1 without data). */
    private JSONObject getClassStudyStatisticsData(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject cls = AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID"));
        JSONArray weeks = new JSONArray();
        for (int i = 7; i >= 0; i--) {
            LocalDate start = thisMonday().minusWeeks(i);
            JSONObject b = briefing(teacher, cls, epoch(start), epoch(start.plusWeeks(1)));
            weeks.add(new JSONObject().fluentPut("dayTime", start.format(DOT_DATE) + "-" + start.plusDays(6).format(DOT_DATE))
                    .fluentPut("homeworkCount", b.getIntValue("homeworkCount")).fluentPut("submitRate", b.getDoubleValue("submitRate"))
                    .fluentPut("correctRate", b.getDoubleValue("correctRate")));
        }
        return new JSONObject().fluentPut("classID", id(cls, "classID")).fluentPut("className", cls.getString("className")).fluentPut("dataList", weeks);
    }

    /** CountStatisticsDataEntity: the class's value with the highest and the average of the grade's classes (negative: no data). */
    private static JSONObject card(int type, String name, Map<Integer, Integer> values, int classID) {
        int max = -1, sum = 0, n = 0;
        for (int v : values.values()) {
            if (v < 0) continue;
            max = Math.max(max, v);
            sum += v;
            n++;
        }
        return new JSONObject().fluentPut("type", type).fluentPut("dataName", name).fluentPut("data", values.getOrDefault(classID, -1))
                .fluentPut("maxData", max).fluentPut("averageData", n == 0 ? -1 : Math.round(sum / (float) n)).fluentPut("url", "");
    }

    private JSONObject hintCard() {
        return new JSONObject().fluentPut("type", 99).fluentPut("dataName", "").fluentPut("data", -1).fluentPut("maxData", -1)
                .fluentPut("averageData", -1).fluentPut("url", server.getBaseUrl());
    }

    /** Statistics cards of the knowledge page over the last semester: share of knowledge points mastered, promotion tasks set, knowledge videos watched. */
    private JSONObject getKnowledgeStatistics(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject cls = AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID"));
        int subjectID = subjectIn(teacher, cls);
        long to = now() + 1, from = to - TERM;
        Map<Integer, Integer> mastered = new HashMap<>(), tasks = new HashMap<>(), views = new HashMap<>();
        for (JSONObject gc : gradeClasses(cls)) {
            int classID = id(gc, "classID");
            List<Result> results = results(classID, subjectID);
            int withData = 0, skilled = 0;
            for (JSONObject k : points(subjectID, 3)) {
                double p = proficiency(results, 0, under(id(k, "knowledgeID")), from, to);
                if (p < 0) continue;
                withData++;
                if (p >= SKILLED) skilled++;
            }
            mastered.put(classID, withData == 0 ? -1 : Math.round(100f * skilled / withData));
            tasks.put(classID, store.find("promotionTasks", t -> id(t, "classID") == classID && t.getLongValue("createTime") >= from).size());
            views.put(classID, store.find("videoViews", v -> id(v, "classID") == classID && v.getLongValue("createTime") >= from
                    && store.first("knowledgePoints", k -> id(k, "knowledgeID") == id(v, "knowledgeID") && id(k, "subjectID") == subjectID) != null).size());
        }
        JSONArray cards = new JSONArray();
        cards.add(card(1, "知识点掌握率", mastered, id(cls, "classID")));
        cards.add(card(2, "提升任务", tasks, id(cls, "classID")));
        cards.add(card(3, "微课观看", views, id(cls, "classID")));
        cards.add(hintCard());
        return new JSONObject().fluentPut("dataList", cards);
    }

    /** Statistics cards of the student page over the last semester: homework submit rate, promotion tasks done, wrong questions revised. */
    private JSONObject getStudentStatistics(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject cls = AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID"));
        int subjectID = subjectIn(teacher, cls);
        long from = now() + 1 - TERM;
        Map<Integer, Integer> submitted = new HashMap<>(), done = new HashMap<>(), revised = new HashMap<>();
        for (JSONObject gc : gradeClasses(cls)) {
            int classID = id(gc, "classID");
            int set = 0, handed = 0;
            Set<Integer> homeworkIDs = new HashSet<>();
            for (JSONObject hw : store.find("homeworks", hw -> id(hw, "classID") == classID && id(hw, "subjectID") == subjectID)) {
                homeworkIDs.add(id(hw, "homeworkID"));
                if (hw.getLongValue("publishTime") < from) continue;
                Map<String, JSONObject> answers = answersTo(hw, false);
                for (JSONObject s : studentsOf(hw)) {
                    set++;
                    if (state(hw, answers, id(s, "studentID")) > 1) handed++;
                }
            }
            submitted.put(classID, set == 0 ? -1 : Math.round(100f * handed / set));
            List<Result> results = results(classID, subjectID);
            done.put(classID, (int) store.find("promotionTasks", t -> id(t, "classID") == classID && t.getLongValue("createTime") >= from).stream()
                    .filter(t -> id(taskEntity(t, results), "status") == 2).count());
            revised.put(classID, store.find("wrongbook", w -> id(w, "classID") == classID && id(w, "status") == 1
                    && homeworkIDs.contains(id(w, "homeworkID"))).size());
        }
        JSONArray cards = new JSONArray();
        cards.add(card(1, "作业提交率", submitted, id(cls, "classID")));
        cards.add(card(2, "完成提升任务", done, id(cls, "classID")));
        cards.add(card(3, "订正错题", revised, id(cls, "classID")));
        cards.add(hintCard());
        return new JSONObject().fluentPut("dataList", cards);
    }

    /** The student's and the class's proficiency on the knowledge point as it stood at the end of each of the last eight weeks (-1 without results). */
    private JSONObject getStudentKnowledgeProficiencyDetail(JSONObject req) {
        ClassResults c = classResults(teacher(req), req.getIntValue("classID"));
        int studentID = id(classStudent(id(c.cls, "classID"), req.getIntValue("studentID")), "studentID");
        Set<Integer> knowledge = under(id(knowledge(c.subjectID, req.getIntValue("knowledgeID")), "knowledgeID"));
        JSONArray values = new JSONArray();
        for (int i = 7; i >= 0; i--) {
            long to = now() + 1 - i * 7 * DAY;
            values.add(new JSONObject().fluentPut("dayTime", LocalDate.now(ZONE).minusWeeks(i).format(DOT_DATE))
                    .fluentPut("proficiency", proficiency(c.results, studentID, knowledge, 0, to))
                    .fluentPut("classProficiency", proficiency(c.results, 0, knowledge, 0, to)));
        }
        return new JSONObject().fluentPut("values", values);
    }

    /** The questions under the knowledge point the student has had corrected, newest first, scored out of 100; rightCount the fully right ones. */
    private JSONObject getStudentKnowledgeHasdoneQuestions(JSONObject req) {
        JSONObject teacher = teacher(req);
        ClassResults c = classResults(teacher, req.getIntValue("classID"));
        int studentID = id(classStudent(id(c.cls, "classID"), req.getIntValue("studentID")), "studentID");
        Set<Integer> knowledge = under(id(knowledge(c.subjectID, req.getIntValue("knowledgeID")), "knowledgeID"));
        List<Result> done = new ArrayList<>();
        for (Result r : c.results) {
            if (r.studentID == studentID && tests(r.questionID, knowledge)) done.add(r);
        }
        done.sort(Comparator.comparingLong((Result r) -> -r.time));
        JSONArray list = new JSONArray();
        int right = 0;
        for (Result r : done) {
            JSONObject q = store.byId("questions", "questionID", r.questionID);
            if (r.rate >= 1) right++;
            list.add(questionEntity(q, id(teacher, "teacherID")).fluentPut("score", round(100 * r.rate, 1)).fluentPut("myAnswer", r.answer)
                    .fluentPut("homeworkID", r.workID).fluentPut("homeworkName", r.workName).fluentPut("createTime", r.time));
        }
        return new JSONObject().fluentPut("questionList", list).fluentPut("rightCount", right);
    }

    // ---- Promotion tasks ----

    /**
     * CountTaskEntity: the student's proficiency on the knowledge point over what was handed in
     * since the task was set (over everything before when nothing was since); status 2 once it
     * reaches the target, else 1.
     */
    private JSONObject taskEntity(JSONObject t, List<Result> results) {
        JSONObject s = store.first("students", r -> id(r, "studentID") == id(t, "studentID"));
        JSONObject k = store.byId("knowledgePoints", "knowledgeID", id(t, "knowledgeID"));
        Set<Integer> knowledge = under(id(t, "knowledgeID"));
        double since = proficiency(results, id(t, "studentID"), knowledge, t.getLongValue("createTime"), now() + 1);
        double current = since >= 0 ? since : proficiency(results, id(t, "studentID"), knowledge, 0, now() + 1);
        if (current < 0) current = t.getDoubleValue("proficiencyStart");
        return new JSONObject().fluentPut("studentID", id(t, "studentID")).fluentPut("studentName", s == null ? "" : s.getString("studentName"))
                .fluentPut("knowledgeID", id(t, "knowledgeID")).fluentPut("knowledgeName", k == null ? "" : k.getString("knowledgeName"))
                .fluentPut("knowledgeLevel", id(t, "knowledgeLevel")).fluentPut("status", current >= t.getDoubleValue("proficiencyDest") ? 2 : 1)
                .fluentPut("proficiency", current).fluentPut("proficiencyOld", t.getDoubleValue("proficiencyStart"))
                .fluentPut("proficiencyDest", t.getDoubleValue("proficiencyDest")).fluentPut("textMessage", t.getString("textMessage"))
                .fluentPut("audioMessage", t.getString("audioMessage")).fluentPut("audioTime", t.getString("audioTime"))
                .fluentPut("createTime", t.getLongValue("createTime"));
    }

    private JSONObject getClassPromotionTasks(JSONObject req) {
        JSONObject teacher = teacher(req);
        ClassResults c = classResults(teacher, req.getIntValue("classID"));
        List<JSONObject> tasks = newest(store.find("promotionTasks", t -> id(t, "classID") == id(c.cls, "classID")
                && id(t, "teacherID") == id(teacher, "teacherID")), "createTime", 0);
        JSONArray list = new JSONArray();
        for (JSONObject t : tasks) list.add(taskEntity(t, c.results));
        return new JSONObject().fluentPut("promotionTasks", list);
    }

    /** Sets a promotion task per listed student; the teacher's messages get one task message (type 3) and each student a copy. */
    private JSONObject addPromotionTask(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject cls = AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID"));
        int subjectID = subjectIn(teacher, cls);
        JSONArray requested = req.getJSONArray("promotionTasks");
        if (requested == null || requested.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "尚未选学生");
        }
        requireContent(req);
        List<JSONObject> tasks = new ArrayList<>();
        JSONArray receivers = new JSONArray();
        for (Object o : requested) {
            JSONObject t = (JSONObject) o;
            JSONObject s = classStudent(id(cls, "classID"), id(t, "studentID"));
            knowledge(subjectID, id(t, "knowledgeID"));
            double start = t.getDoubleValue("proficiencyStart"), dest = t.getDoubleValue("proficiencyDest");
            if (dest <= 0 || dest > 1) {
                throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "提升目标错误");
            }
            tasks.add(new JSONObject().fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("classID", id(cls, "classID"))
                    .fluentPut("studentID", id(s, "studentID")).fluentPut("knowledgeID", id(t, "knowledgeID"))
                    .fluentPut("knowledgeLevel", id(t, "knowledgeLevel")).fluentPut("proficiencyStart", start).fluentPut("proficiencyDest", dest)
                    .fluentPut("textMessage", text(req, "textMessage")).fluentPut("audioMessage", text(req, "audioMessage"))
                    .fluentPut("audioTime", text(req, "audioTime")).fluentPut("createTime", now()));
            receivers.add(new JSONObject().fluentPut("studentOrTeacherID", id(s, "studentID")).fluentPut("studentOrteacherName", s.getString("studentName"))
                    .fluentPut("userType", "student").fluentPut("proficiency", start).fluentPut("proficiencyOld", start).fluentPut("proficiencyDest", dest));
        }
        for (JSONObject t : tasks) store.insert("promotionTasks", "taskID", t);
        JSONObject first = tasks.get(0);
        JSONObject k = store.byId("knowledgePoints", "knowledgeID", id(first, "knowledgeID"));
        send(teacher, cls, 3, receivers, new JSONObject().fluentPut("knowledgeID", id(first, "knowledgeID"))
                .fluentPut("knowledgeLevel", id(first, "knowledgeLevel")).fluentPut("knowledgeName", k.getString("knowledgeName"))
                .fluentPut("textMessage", text(req, "textMessage")).fluentPut("audioMessage", text(req, "audioMessage"))
                .fluentPut("audioTime", text(req, "audioTime")).fluentPut("timeScope", "").fluentPut("accuracy", ""));
        return new JSONObject();
    }

    // ---- Messages and briefings ----

    private static void requireContent(JSONObject req) {
        if (text(req, "textMessage").trim().isEmpty() && text(req, "audioMessage").isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "请录入语音或信息内容");
        }
    }

    /** Stores the teacher's message (read, as its sender) and a copy for each receiving student (studentMessages). */
    private void send(JSONObject teacher, JSONObject cls, int messageType, JSONArray receivers, JSONObject content) {
        JSONObject m = new JSONObject(new HashMap<>(content)).fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("messageType", messageType)
                .fluentPut("classID", id(cls, "classID")).fluentPut("className", cls.getString("className")).fluentPut("receivers", receivers)
                .fluentPut("senderID", id(teacher, "teacherID")).fluentPut("senderName", teacher.getString("userName"))
                .fluentPut("senderType", "teacher").fluentPut("isRead", true).fluentPut("createTime", now());
        store.insert("messages", "messageID", m);
        for (Object o : receivers) {
            store.insert("studentMessages", "messageID", new JSONObject().fluentPut("studentID", id((JSONObject) o, "studentOrTeacherID"))
                    .fluentPut("classID", id(cls, "classID")).fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("messageType", messageType)
                    .fluentPut("knowledgeID", id(m, "knowledgeID")).fluentPut("title", m.getString("knowledgeName"))
                    .fluentPut("textMessage", m.getString("textMessage")).fluentPut("audioMessage", m.getString("audioMessage"))
                    .fluentPut("createTime", m.getLongValue("createTime")));
        }
    }

    /** A like (1), comment (2) or task (3) to students of the class about a knowledge point, with text or a voice clip. */
    private JSONObject pushCommonMessage(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject cls = AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID"));
        int messageType = req.getIntValue("messageType");
        if (messageType < 1 || messageType > 3) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "消息类型错误");
        }
        JSONArray requested = req.getJSONArray("receivers");
        if (requested == null || requested.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "尚未选学生");
        }
        requireContent(req);
        JSONObject k = req.getIntValue("knowledgeID") == 0 ? null : knowledge(subjectIn(teacher, cls), req.getIntValue("knowledgeID"));
        JSONArray receivers = new JSONArray();
        for (Object o : requested) {
            JSONObject r = (JSONObject) o;
            JSONObject s = classStudent(id(cls, "classID"), id(r, "studentOrTeacherID"));
            receivers.add(new JSONObject().fluentPut("studentOrTeacherID", id(s, "studentID")).fluentPut("studentOrteacherName", s.getString("studentName"))
                    .fluentPut("userType", "student").fluentPut("proficiency", r.getDoubleValue("proficiency"))
                    .fluentPut("proficiencyOld", r.getDoubleValue("proficiencyOld")).fluentPut("proficiencyDest", r.getDoubleValue("proficiencyDest")));
        }
        send(teacher, cls, messageType, receivers, new JSONObject().fluentPut("knowledgeID", k == null ? 0 : id(k, "knowledgeID"))
                .fluentPut("knowledgeLevel", req.getIntValue("knowledgeLevel")).fluentPut("knowledgeName", k == null ? text(req, "knowledgeName") : k.getString("knowledgeName"))
                .fluentPut("textMessage", text(req, "textMessage")).fluentPut("audioMessage", text(req, "audioMessage"))
                .fluentPut("audioTime", text(req, "audioTime")).fluentPut("timeScope", text(req, "timeScope")).fluentPut("accuracy", text(req, "accuracy")));
        return new JSONObject();
    }

    /**
     * The class's briefing of the week (type 1) or month (type 2) from start to end
     * (WeeklyBriefingEntity), its page stored among the files; null when the teacher set no
     * homework in the class then.
     */
    private JSONObject weekly(JSONObject teacher, JSONObject cls, int type, LocalDate start, LocalDate end) {
        JSONObject b = briefing(teacher, cls, epoch(start), epoch(end));
        if (b.getIntValue("homeworkCount") == 0) return null;
        int weeklyID = (id(cls, "classID") * 10 + type) * 100000 + (int) start.toEpochDay();
        String title = cls.getString("className") + "作业" + (type == 1 ? "周报" : "月报");
        String weeklyTitle = type == 1 ? start.get(WeekFields.ISO.weekBasedYear()) + "年第" + start.get(WeekFields.ISO.weekOfWeekBasedYear()) + "周"
                : start.getYear() + "年" + start.getMonthValue() + "月";
        String dayTime = start.format(DOT_DATE) + "-" + end.minusDays(1).format(DOT_DATE);
        String content = "作业" + b.getIntValue("homeworkCount") + "次，提交率" + percent(b.getDoubleValue("submitRate"))
                + "，正确率" + percent(b.getDoubleValue("correctRate"));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title))
                .append("</title></head><body><h3>").append(escape(title)).append(" ").append(weeklyTitle).append("</h3><p>").append(dayTime)
                .append("</p><p>").append(content).append("</p><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr><th>作业</th><th>提交</th><th>正确率</th></tr>");
        for (Object o : b.getJSONArray("homeworks")) {
            JSONObject row = (JSONObject) o;
            page.append("<tr><td>").append(escape(row.getString("homeworkName"))).append("</td><td>").append(id(row, "commitCount")).append("/")
                    .append(id(row, "studentCount")).append("</td><td>").append(percent(row.getDoubleValue("rightRate"))).append("</td></tr>");
        }
        // the page asks the app to mail it (WeeklyBriefingActivity: app://onExportReport)
        page.append("</table><p><a href=\"app://onExportReport\">导出到邮箱</a></p></body></html>");
        String key = "briefings/" + weeklyID + ".html";
        store.files.put(key, page.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().fluentPut("weeklyID", weeklyID).fluentPut("weeklyType", type).fluentPut("classID", id(cls, "classID"))
                .fluentPut("schoolClassID", id(cls, "classID")).fluentPut("className", cls.getString("className")).fluentPut("title", title)
                .fluentPut("weeklyTitle", weeklyTitle).fluentPut("dayTime", dayTime).fluentPut("content", content)
                .fluentPut("homeworkCount", b.getIntValue("homeworkCount")).fluentPut("submitRate", Math.max(0, b.getDoubleValue("submitRate")))
                .fluentPut("correctRate", Math.max(0, b.getDoubleValue("correctRate"))).fluentPut("receiverID", id(teacher, "teacherID"))
                .fluentPut("receiverType", "teacher").fluentPut("createTime", Math.min(now(), epoch(end))).fluentPut("weeklyURL", Store.FILES + key);
    }

    /** The briefings of each taught class: the last four weeks and the last two months with homework, newest first. */
    private JSONObject getWeeklyMessage(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONArray list = new JSONArray();
        for (JSONObject cls : AccountHandlers.taughtClasses(store, teacher)) {
            for (int i = 0; i < 4; i++) {
                JSONObject b = weekly(teacher, cls, 1, thisMonday().minusWeeks(i), thisMonday().minusWeeks(i - 1));
                if (b != null) list.add(b);
            }
            LocalDate month = LocalDate.now(ZONE).withDayOfMonth(1);
            for (int i = 0; i < 2; i++) {
                JSONObject b = weekly(teacher, cls, 2, month.minusMonths(i), month.minusMonths(i - 1));
                if (b != null) list.add(b);
            }
        }
        return new JSONObject().fluentPut("weeklyList", list);
    }

    /** Announces each taught class's briefing of last week among the teacher's messages (type 14, once per briefing). */
    private void announceBriefings(JSONObject teacher) {
        int teacherID = id(teacher, "teacherID");
        for (JSONObject cls : AccountHandlers.taughtClasses(store, teacher)) {
            JSONObject b = weekly(teacher, cls, 1, thisMonday().minusWeeks(1), thisMonday());
            if (b == null || store.first("announcedBriefings", a -> id(a, "teacherID") == teacherID && id(a, "weeklyID") == id(b, "weeklyID")) != null) {
                continue;
            }
            store.all("announcedBriefings").add(new JSONObject().fluentPut("teacherID", teacherID).fluentPut("weeklyID", id(b, "weeklyID")));
            store.insert("messages", "messageID", new JSONObject().fluentPut("teacherID", teacherID).fluentPut("messageType", 14)
                    .fluentPut("classID", id(cls, "classID")).fluentPut("className", cls.getString("className")).fluentPut("title", b.getString("title"))
                    .fluentPut("textMessage", b.getString("weeklyURL")).fluentPut("content", b.getString("content"))
                    .fluentPut("senderID", 0).fluentPut("senderName", "系统").fluentPut("senderType", "system")
                    .fluentPut("isRead", false).fluentPut("createTime", b.getLongValue("createTime")));
        }
    }

    /** The teacher's messages, newest first (MessageEntity). */
    private JSONObject getMessageList(JSONObject req) {
        JSONObject teacher = teacher(req);
        announceBriefings(teacher);
        JSONArray list = new JSONArray();
        for (JSONObject m : newest(store.find("messages", m -> id(m, "teacherID") == id(teacher, "teacherID")), "createTime", 0)) {
            JSONObject e = new JSONObject(new HashMap<>(m));
            e.remove("teacherID");
            list.add(e);
        }
        return new JSONObject().fluentPut("messageList", list);
    }

    /** The teacher's message of that id and type, else the request is refused. */
    private JSONObject message(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject m = store.first("messages", r -> id(r, "teacherID") == id(teacher, "teacherID") && id(r, "messageID") == req.getIntValue("messageID"));
        if (m == null || (req.containsKey("messageType") && id(m, "messageType") != req.getIntValue("messageType"))) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "消息不存在");
        }
        return m;
    }

    private JSONObject readCommonMessage(JSONObject req) {
        message(req).put("isRead", true);
        return new JSONObject();
    }

    private JSONObject deleteCommonMessage(JSONObject req) {
        JSONObject m = message(req);
        store.remove("messages", r -> r == m);
        return new JSONObject();
    }

    /** Sends a briefing page of this stand-in to the teacher's mailbox (recorded in exports). */
    private JSONObject exportWeekReport(JSONObject req) {
        JSONObject teacher = teacher(req);
        String url = req.getString("htmlURL");
        int at = url == null ? -1 : url.indexOf(Store.FILES_PATH + "briefings/");
        String key = at < 0 ? null : url.substring(at + Store.FILES_PATH.length());
        if (key == null || !store.files.containsKey(key)) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "周报不存在");
        }
        String email = email(teacher);
        store.insert("exports", "exportID", new JSONObject().fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("email", email)
                .fluentPut("title", "作业周报").fluentPut("url", Store.FILES + key).fluentPut("createTime", now()));
        System.out.println("[week report] " + key + " to " + email);
        return new JSONObject();
    }
}
