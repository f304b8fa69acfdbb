/*
 * Part of the stand-in for the teacher app's backend server (see StubServer): the endpoints of
 * teaching content and assigning work. Collections used (seed-content.json): knowledgePoints,
 * teachingAssists, courseSections, questions, paperTypes, papers, knowledgeVideos, qrcodes,
 * homeworks, wrongbook, questionGroups, messages, studentMessages, exports, contentFiles (small files
 * put into the store's files at start). Text in the data may hold "{files}", which answers carry as
 * the address the stand-in serves its files under.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Answers the teaching-content, homework, question-group, paper, wrong-book, video and QR-code
 * endpoints from an in-memory Store. register builds one instance, first turns each seed record's
 * daysAgo into absolute times and loads the seed's small files, and then maps each path to a
 * handler. Most handlers start by passing the request to AccountHandlers.teacher, then read or
 * change store records in place, and either return a JSONObject answer or throw StubServer.Refused
 * with a code and message. Counts, right rates, corrected rates and group difficulty are worked
 * out again on every call from the homeworks and wrongbook records. All paged answers go through
 * the page helper.
 */
public class ContentHandlers {

    /** The teaching-assist id of the knowledge-video book: its sections hold videos, not questions. */
    static final int VIDEO_BOOK = 25;
    /** Message types the home page shows as banners (DeployHomeworkFragment.onBannerItemClick). */
    static final int[] BANNER_TYPES = {27, 28, 32, 33};
    /** Wrong questions count towards the corrected rate for this long. */
    static final long RATE_PERIOD = 30 * 86400L;

    private final StubServer server;
    private final Store store;

    private ContentHandlers(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(StubServer server) {
        ContentHandlers h = new ContentHandlers(server);
        h.settleSeed();
        server.register("/tiku/get_new_teaching_assists", h::getTeachingAssists);
        server.register("/tiku/get_course_section", h::getCourseSection);
        server.register("/tiku/get_questions", h::getQuestions);
        server.register("/V3/teacher/sort_teaching_questions", h::sortTeachingQuestions);
        server.register("/teacher/get_main_page_message", h::getMainPageMessage);
        server.register("/teacher/get_current_class_groups", h::getCurrentClassGroups);
        server.register("/teacher/add_homework", h::addHomework);
        server.register("/teacher/add_homework_group", h::addHomeworkGroup);
        server.register("/teacher/get_paper_filter", h::getPaperFilter);
        server.register("/teacher/get_paper_list", h::getPaperList);
        server.register("/teacher/get_paper_questions", h::getPaperQuestions);
        server.register("/teacher/get_all_question_groups", h::getAllQuestionGroups);
        server.register("/teacher/get_question_group", h::getQuestionGroup);
        server.register("/teacher/add_question_group", h::addQuestionGroup);
        server.register("/teacher/update_question_group", h::updateQuestionGroup);
        server.register("/teacher/delete_question_group", h::deleteQuestionGroup);
        server.register("/teacher/get_all_share_question_groups", h::getShareQuestionGroups);
        server.register("/teacher/update_share_question_group", h::updateShareQuestionGroup);
        server.register("/teacher/export_question_group", h::exportQuestionGroup);
        server.register("/teacher/export_group_question_pdf", h::exportGroupQuestionPdf);
        server.register("/teacher/get_wrongbook_summary", h::getWrongbookSummary);
        server.register("/teacher/get_class_students_wrongbook_summary", h::getClassStudentsWrongbookSummary);
        server.register("/teacher/get_wrongbook_questions", h::getWrongbookQuestions);
        server.register("/teacher/get_student_wrongBook_questionList", h::getStudentWrongbookQuestions);
        server.register("/teacher/get_wrongbook_correcting_questions", h::getWrongbookCorrectingQuestions);
        server.register("/teacher/correct_wrongbook_answer", h::correctWrongbookAnswer);
        server.register("/teacher/remind_wrongbook_class", h::remindWrongbookClass);
        server.register("/teacher/get_knowledge_video_list", h::getKnowledgeVideoList);
        server.register("/teacher/get_one_knowledge_video", h::getOneKnowledgeVideo);
        server.register("/common/get_qrcode_client_nocheck", h::getQrcode);
        server.register("/message/push_homework_message", h::pushHomeworkMessage);
    }

    /** Seed records give their time as daysAgo; the seed's small files go into the store's files. */
    private void settleSeed() {
        long now = AccountHandlers.now();
        for (String name : new String[]{"homeworks", "wrongbook", "messages", "questionGroups"}) {
            for (JSONObject r : store.find(name, r -> r.containsKey("daysAgo"))) {
                long time = now - r.getLongValue("daysAgo") * 86400L;
                r.remove("daysAgo");
                r.put("createTime", time);
                if (name.equals("homeworks")) {
                    r.put("publishTime", time);
                    r.put("endTime", time + 2 * 86400L);
                } else if (name.equals("questionGroups")) {
                    r.put("updateTime", time);
                }
            }
        }
        for (JSONObject f : store.find("contentFiles", f -> true)) {
            store.files.put(f.getString("key"), f.containsKey("base64") ? Base64.getDecoder().decode(f.getString("base64"))
                    : f.getString("text").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- Shared helpers ----

    private JSONObject teacher(JSONObject req) {
        return AccountHandlers.teacher(store, req);
    }

    private static int id(JSONObject r, String field) {
        return r.getIntValue(field);
    }

    private String subjectName(int subjectID) {
        JSONObject subject = store.byId("subjects", "subjectID", subjectID);
        return subject == null ? "" : subject.getString("subjectName");
    }

    private JSONObject question(int questionID) {
        return store.byId("questions", "questionID", questionID);
    }

    /** One page of the list: pageNum from 1, pageSize 0 or less meaning all, with the counts the app pages by. */
    private static JSONObject page(List<?> all, JSONObject req, String listKey) {
        int size = req.getIntValue("pageSize") > 0 ? req.getIntValue("pageSize") : Math.max(1, all.size());
        int num = Math.max(1, req.getIntValue("pageNum"));
        int from = Math.min(all.size(), (num - 1) * size);
        return new JSONObject().fluentPut(listKey, new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)))))
                .fluentPut("currentPageNumber", num).fluentPut("totalNumber", all.size())
                .fluentPut("totalPageNumber", (all.size() + size - 1) / size);
    }

    /** The homeworks of the teacher that hold the question. */
    private List<JSONObject> homeworksWith(int teacherID, int questionID) {
        return store.find("homeworks", hw -> (teacherID == 0 || id(hw, "teacherID") == teacherID)
                && hw.getJSONArray("questions").stream().anyMatch(q -> id((JSONObject) q, "questionID") == questionID));
    }

    /** QuestionsEntity of a stored question; assignedCount and rightRate come from the homeworks and the wrong book. */
    private JSONObject questionEntity(JSONObject q) {
        int questionID = id(q, "questionID");
        JSONObject e = new JSONObject();
        for (String field : new String[]{"questionID", "questionType", "difficulty", "content", "optionList", "rightAnswer",
                "answerExplain", "questionScore"}) {
            e.put(field, q.get(field));
        }
        e.put("courseSectionId", id(q, "courseSectionID"));
        List<String> names = new ArrayList<>();
        for (Object k : q.getJSONArray("knowledgeIDs")) {
            JSONObject point = store.byId("knowledgePoints", "knowledgeID", (Integer) k);
            if (point != null) names.add(point.getString("knowledgeName"));
        }
        e.put("knowledges", String.join("、", names));
        e.put("ishot", q.getIntValue("appearCount") >= 5);
        List<JSONObject> homeworks = homeworksWith(0, questionID);
        int assigned = homeworks.stream().mapToInt(hw -> hw.getJSONArray("studentIDs").size()).sum();
        int wrong = store.find("wrongbook", w -> id(w, "questionID") == questionID).size();
        e.put("assignedCount", homeworks.size());
        e.put("rightRate", assigned == 0 ? 0 : Math.max(0, assigned - wrong) / (double) assigned);
        return e;
    }

    /** Question entities of {questionID, sourceID, sourceType} items, in their order, unknown ids left out. */
    private JSONArray questionEntities(JSONArray items) {
        JSONArray list = new JSONArray();
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            JSONObject q = question(id(item, "questionID"));
            if (q == null) continue;
            list.add(questionEntity(q).fluentPut("sourceId", id(item, "sourceID")).fluentPut("sourceType", id(item, "sourceType")));
        }
        return list;
    }

    /** The request's questions as stored items, refused when empty or naming an unknown question. */
    private JSONArray questionItems(JSONArray requested, boolean mayBeEmpty) {
        JSONArray items = new JSONArray();
        if (requested != null) {
            for (Object o : requested) {
                JSONObject item = (JSONObject) o;
                if (question(id(item, "questionID")) == null) {
                    throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "题目不存在");
                }
                items.add(new JSONObject().fluentPut("questionID", id(item, "questionID"))
                        .fluentPut("sourceID", id(item, "sourceID")).fluentPut("sourceType", id(item, "sourceType")));
            }
        }
        if (items.isEmpty() && !mayBeEmpty) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "请选择习题");
        }
        return items;
    }

    // ---- Teaching assists, their sections and questions ----

    /** The common tiles and books (tab 0) and the teacher's own (tab 1), of the teacher's subject or of all subjects. */
    private JSONObject getTeachingAssists(JSONObject req) {
        int subjectID = id(teacher(req), "subjectID");
        JSONArray common = new JSONArray();
        JSONArray mine = new JSONArray();
        for (JSONObject ta : store.find("teachingAssists", ta -> id(ta, "subjectID") == 0 || id(ta, "subjectID") == subjectID)) {
            (id(ta, "tab") == 0 ? common : mine).add(new JSONObject().fluentPut("teachingAssistID", id(ta, "teachingAssistID"))
                    .fluentPut("teachingAssistName", ta.getString("teachingAssistName"))
                    .fluentPut("teachingAssistCover", ta.getString("teachingAssistCover")));
        }
        return new JSONObject().fluentPut("teachingAssits", common).fluentPut("myTeachingAssits", mine);
    }

    private JSONObject teachingAssist(int teachingAssistID) {
        JSONObject ta = store.byId("teachingAssists", "teachingAssistID", teachingAssistID);
        if (ta == null) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "教辅不存在");
        }
        return ta;
    }

    /** The section and every section below it. */
    private Set<Integer> subtree(int courseSectionID) {
        Set<Integer> ids = new HashSet<>();
        ids.add(courseSectionID);
        for (JSONObject child : store.find("courseSections", s -> id(s, "parentID") == courseSectionID)) {
            ids.addAll(subtree(id(child, "courseSectionID")));
        }
        return ids;
    }

    /** ExercisesStructureEntity list under the parent: questionNum counts the questions (videos in the video book) below. */
    private JSONArray sectionTree(int teachingAssistID, int parentID) {
        JSONArray list = new JSONArray();
        for (JSONObject s : store.find("courseSections", s -> id(s, "teachingAssistID") == teachingAssistID && id(s, "parentID") == parentID)) {
            Set<Integer> ids = subtree(id(s, "courseSectionID"));
            String counted = teachingAssistID == VIDEO_BOOK ? "knowledgeVideos" : "questions";
            JSONObject e = new JSONObject().fluentPut("courseSectionID", id(s, "courseSectionID")).fluentPut("level", id(s, "level"))
                    .fluentPut("sectionName", s.getString("sectionName"))
                    .fluentPut("questionNum", store.find(counted, q -> ids.contains(id(q, "courseSectionID"))).size());
            // a leaf carries an empty unitList: ExerciseTreeAdapter reads its size
            list.add(e.fluentPut("unitList", sectionTree(teachingAssistID, id(s, "courseSectionID"))));
        }
        return list;
    }

    private JSONObject getCourseSection(JSONObject req) {
        teacher(req);
        int teachingAssistID = id(teachingAssist(req.getIntValue("teachingAssistID")), "teachingAssistID");
        return new JSONObject().fluentPut("courseSectionList", sectionTree(teachingAssistID, 0));
    }

    /**
     * The questions of the section (all of the book for section 0), filtered by the indexes of the
     * app's screen arrays (0 all): questionType, difficulty, and allType the times a question has
     * appeared in exams (1: 1 or more, 2: 3 or more, 3: 5 or more); paged.
     */
    private JSONObject getQuestions(JSONObject req) {
        teacher(req);
        int teachingAssistID = id(teachingAssist(req.getIntValue("teachingAssistID")), "teachingAssistID");
        int sectionID = req.getIntValue("courseSectionID");
        Set<Integer> sections = new HashSet<>();
        for (JSONObject s : store.find("courseSections", s -> id(s, "teachingAssistID") == teachingAssistID
                && (sectionID == 0 ? id(s, "parentID") == 0 : id(s, "courseSectionID") == sectionID))) {
            sections.addAll(subtree(id(s, "courseSectionID")));
        }
        int type = req.getIntValue("questionType");
        int difficulty = req.getIntValue("difficulty");
        int appear = new int[]{0, 1, 3, 5}[Math.max(0, Math.min(3, req.getIntValue("allType")))];
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject q : store.find("questions", q -> sections.contains(id(q, "courseSectionID"))
                && (type == 0 || id(q, "questionType") == type) && (difficulty == 0 || id(q, "difficulty") == difficulty)
                && id(q, "appearCount") >= appear)) {
            questions.add(questionEntity(q));
        }
        return page(questions, req, "questionList");
    }

    /** The basket in the order it is set out in: by question type, and as sent within a type. */
    private JSONObject sortTeachingQuestions(JSONObject req) {
        teacher(req);
        List<Object> sorted = new ArrayList<>(questionEntities(questionItems(req.getJSONArray("questions"), true)));
        sorted.sort(Comparator.comparingInt(q -> id((JSONObject) q, "questionType")));
        return new JSONObject().fluentPut("questions", new JSONArray(sorted));
    }

    // ---- Home page, classes and publishing ----

    /** The teacher's unread banner messages, newest first (BannerPagerEntity). */
    private JSONObject getMainPageMessage(JSONObject req) {
        int teacherID = id(teacher(req), "teacherID");
        List<JSONObject> messages = store.find("messages", m -> id(m, "teacherID") == teacherID && !m.getBooleanValue("isRead")
                && Arrays.stream(BANNER_TYPES).anyMatch(t -> t == id(m, "messageType")));
        messages.sort(Comparator.comparingLong(m -> -m.getLongValue("createTime")));
        JSONArray list = new JSONArray();
        for (JSONObject m : messages) {
            JSONObject e = new JSONObject();
            for (String field : new String[]{"messageID", "messageType", "title", "textMessage", "url", "classID", "className",
                    "knowledgeID", "knowledgeName", "knowledgeLevel", "createTime"}) {
                e.put(field, m.get(field));
            }
            list.add(e.fluentPut("read", m.getBooleanValue("isRead")));
        }
        return new JSONObject().fluentPut("messageList", list);
    }

    /** Per taught class with students, the groups (0, 1, 2) its students are in. */
    private JSONObject getCurrentClassGroups(JSONObject req) {
        JSONArray list = new JSONArray();
        for (JSONObject cls : AccountHandlers.taughtClasses(store, teacher(req))) {
            Set<Integer> groups = new TreeSet<>();
            for (JSONObject s : AccountHandlers.joinedStudents(store, id(cls, "classID"))) groups.add(id(s, "groupID"));
            if (!groups.isEmpty()) {
                list.add(new JSONObject().fluentPut("classID", id(cls, "classID")).fluentPut("groupIDs", new JSONArray(new ArrayList<>(groups))));
            }
        }
        return new JSONObject().fluentPut("classGroupID", list);
    }

    private JSONObject addHomework(JSONObject req) {
        Map<Integer, JSONArray> classGroups = new LinkedHashMap<>();
        for (Object classID : req.getJSONArray("classIDs")) {
            classGroups.put((Integer) classID, JSON.parseArray("[0,1,2]"));
        }
        return publish(teacher(req), req, classGroups);
    }

    private JSONObject addHomeworkGroup(JSONObject req) {
        Map<Integer, JSONArray> classGroups = new LinkedHashMap<>();
        for (Object o : req.getJSONArray("classGroupID")) {
            classGroups.put(id((JSONObject) o, "classID"), ((JSONObject) o).getJSONArray("groupIDs"));
        }
        return publish(teacher(req), req, classGroups);
    }

    /**
     * One homework per class for the students of the chosen groups, with the request's name,
     * questions, difficulty, suggested time and dates; answers the classes (homework_classes).
     */
    private JSONObject publish(JSONObject teacher, JSONObject req, Map<Integer, JSONArray> classGroups) {
        String name = req.getString("homeworkName");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "作业名称不能为空");
        }
        if (req.getLongValue("endTime") <= req.getLongValue("publishTime")) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "截止时间不能小于或等于发布时间");
        }
        if (classGroups.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "请选择班级或分组");
        }
        JSONArray questions = questionItems(req.getJSONArray("questions"), false);
        Map<JSONObject, JSONArray> receivers = new LinkedHashMap<>();
        for (Map.Entry<Integer, JSONArray> entry : classGroups.entrySet()) {
            JSONObject cls = AccountHandlers.taughtClass(store, teacher, entry.getKey());
            JSONArray studentIDs = new JSONArray();
            for (JSONObject s : AccountHandlers.joinedStudents(store, entry.getKey())) {
                if (entry.getValue().contains(id(s, "groupID"))) studentIDs.add(id(s, "studentID"));
            }
            if (studentIDs.isEmpty()) {
                throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, cls.getString("className") + "所选分组没有学生");
            }
            receivers.put(cls, studentIDs);
        }
        JSONArray classes = new JSONArray();
        for (Map.Entry<JSONObject, JSONArray> entry : receivers.entrySet()) {
            JSONObject cls = entry.getKey();
            store.insert("homeworks", "homeworkID", new JSONObject().fluentPut("teacherID", id(teacher, "teacherID"))
                    .fluentPut("subjectID", id(teacher, "subjectID")).fluentPut("classID", id(cls, "classID"))
                    .fluentPut("homeworkName", name.trim()).fluentPut("difficulty", req.getIntValue("difficulty"))
                    .fluentPut("suggestTime", req.getIntValue("suggestTime")).fluentPut("publishTime", req.getLongValue("publishTime"))
                    .fluentPut("endTime", req.getLongValue("endTime")).fluentPut("createTime", AccountHandlers.now())
                    .fluentPut("questions", JSON.parseArray(questions.toJSONString())).fluentPut("groupIDs", classGroups.get(id(cls, "classID")))
                    .fluentPut("studentIDs", entry.getValue()).fluentPut("addWrongbookRemind", req.getBooleanValue("add_wrongbook_remind")));
            classes.add(new JSONObject().fluentPut("classID", id(cls, "classID")).fluentPut("className", cls.getString("className"))
                    .fluentPut("gradeID", id(cls, "gradeID")).fluentPut("schoolID", id(cls, "schoolID"))
                    .fluentPut("studentCount", String.valueOf(AccountHandlers.joinedStudents(store, id(cls, "classID")).size())));
        }
        return new JSONObject().fluentPut("homework_classes", classes);
    }

    /** Tells the students of each class about the teacher's newest homework there (one studentMessages record each). */
    private JSONObject pushHomeworkMessage(JSONObject req) {
        JSONObject teacher = teacher(req);
        for (Object o : req.getJSONArray("classID")) {
            int classID = id(AccountHandlers.taughtClass(store, teacher, (Integer) o), "classID");
            List<JSONObject> homeworks = store.find("homeworks", hw -> id(hw, "classID") == classID && id(hw, "teacherID") == id(teacher, "teacherID"));
            if (homeworks.isEmpty()) continue;
            JSONObject latest = homeworks.get(homeworks.size() - 1);
            for (Object studentID : latest.getJSONArray("studentIDs")) {
                sendStudent((Integer) studentID, classID, teacher, req.getIntValue("messageType"), id(latest, "homeworkID"),
                        latest.getString("homeworkName"));
            }
        }
        return new JSONObject();
    }

    private void sendStudent(int studentID, int classID, JSONObject teacher, int messageType, int homeworkID, String title) {
        store.insert("studentMessages", "messageID", new JSONObject().fluentPut("studentID", studentID).fluentPut("classID", classID)
                .fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("messageType", messageType)
                .fluentPut("homeworkID", homeworkID).fluentPut("title", title).fluentPut("createTime", AccountHandlers.now()));
    }

    // ---- Papers ----

    private List<JSONObject> papersOf(JSONObject teacher, int typeID) {
        return store.find("papers", p -> id(p, "subjectID") == id(teacher, "subjectID") && id(p, "typeID") == typeID);
    }

    /** Per paper kind (typeID 1 stage tests, 2 exam mocks): its paper types, and the years, grades of its papers and the cities. */
    private JSONObject getPaperFilter(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONArray cities = new JSONArray();
        for (JSONObject city : store.find("regions", r -> id(r, "level") == 2)) {
            JSONArray subs = new JSONArray();
            for (JSONObject d : store.find("regions", r -> id(r, "parentID") == id(city, "regionID"))) {
                subs.add(new JSONObject().fluentPut("cityID", id(d, "regionID")).fluentPut("cityName", d.getString("name")));
            }
            cities.add(new JSONObject().fluentPut("cityID", id(city, "regionID")).fluentPut("cityName", city.getString("name"))
                    .fluentPut("subs", subs));
        }
        JSONArray filters = new JSONArray();
        Set<Integer> typeIDs = new TreeSet<>();
        for (JSONObject t : store.find("paperTypes", t -> true)) typeIDs.add(id(t, "typeID"));
        for (int typeID : typeIDs) {
            JSONArray types = new JSONArray();
            for (JSONObject t : store.find("paperTypes", t -> id(t, "typeID") == typeID)) {
                types.add(new JSONObject().fluentPut("paperTypeID", id(t, "paperTypeID")).fluentPut("name", t.getString("name")));
            }
            Set<Integer> years = new TreeSet<>(Comparator.reverseOrder());
            Set<Integer> gradeIDs = new TreeSet<>();
            for (JSONObject p : papersOf(teacher, typeID)) {
                years.add(id(p, "year"));
                gradeIDs.add(id(p, "gradeID"));
            }
            JSONArray yearList = new JSONArray();
            for (int year : years) yearList.add(new JSONObject().fluentPut("yearID", year).fluentPut("name", year + "年"));
            JSONArray grades = new JSONArray();
            for (int gradeID : gradeIDs) {
                JSONObject grade = store.byId("grades", "gradeID", gradeID);
                grades.add(new JSONObject().fluentPut("gradeID", gradeID).fluentPut("gradeName", grade == null ? "" : grade.getString("gradeName")));
            }
            filters.add(new JSONObject().fluentPut("typeID", typeID).fluentPut("type", types).fluentPut("year", yearList)
                    .fluentPut("grade", grades).fluentPut("city", cities));
        }
        return new JSONObject().fluentPut("filterList", filters);
    }

    /** True when the region is the one asked for or lies within it (0 asks for all). */
    private boolean inRegion(int regionID, int asked) {
        for (JSONObject r = store.byId("regions", "regionID", regionID); r != null; r = store.byId("regions", "regionID", id(r, "parentID"))) {
            if (id(r, "regionID") == asked) return true;
        }
        return asked == 0 || regionID == asked;
    }

    /** The teacher's papers of the kind (type), filtered by paper type, year, grade and region (0 all; a city takes its districts), paged. */
    private JSONObject getPaperList(JSONObject req) {
        JSONObject teacher = teacher(req);
        int paperTypeID = req.getIntValue("paperTypeID"), year = req.getIntValue("yearID");
        int gradeID = req.getIntValue("gradeID"), cityID = req.getIntValue("cityID");
        List<JSONObject> papers = new ArrayList<>();
        for (JSONObject p : papersOf(teacher, req.getIntValue("type"))) {
            if ((paperTypeID == 0 || id(p, "paperTypeID") == paperTypeID) && (year == 0 || id(p, "year") == year)
                    && (gradeID == 0 || id(p, "gradeID") == gradeID) && inRegion(id(p, "regionID"), cityID)) {
                papers.add(p);
            }
        }
        papers.sort(Comparator.comparingInt((JSONObject p) -> -id(p, "year")).thenComparingInt(p -> id(p, "paperID")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : papers) {
            JSONObject type = store.first("paperTypes", t -> id(t, "paperTypeID") == id(p, "paperTypeID"));
            JSONObject grade = store.byId("grades", "gradeID", id(p, "gradeID"));
            JSONObject region = store.byId("regions", "regionID", id(p, "regionID"));
            JSONArray tabs = new JSONArray();
            tabs.add(id(p, "year") + "年");
            if (grade != null) tabs.add(grade.getString("gradeName"));
            if (type != null) tabs.add(type.getString("name"));
            if (region != null) tabs.add(region.getString("name"));
            list.add(new JSONObject().fluentPut("paperID", id(p, "paperID")).fluentPut("paperName", p.getString("paperName"))
                    .fluentPut("questionNumber", p.getJSONArray("questionIDs").size()).fluentPut("tabs", tabs));
        }
        return page(list, req, "paperList");
    }

    private JSONObject getPaperQuestions(JSONObject req) {
        teacher(req);
        JSONObject paper = store.byId("papers", "paperID", req.getIntValue("paperID"));
        if (paper == null) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "试卷不存在");
        }
        JSONArray list = new JSONArray();
        for (Object questionID : paper.getJSONArray("questionIDs")) {
            JSONObject q = question((Integer) questionID);
            if (q != null) list.add(questionEntity(q));
        }
        return new JSONObject().fluentPut("questionList", list);
    }

    // ---- Question groups ----

    /** QuestionGroupEntity: difficulty is the rounded mean of its questions' difficulties. */
    private JSONObject groupEntity(JSONObject g) {
        JSONObject owner = store.byId("teachers", "teacherID", id(g, "teacherID"));
        JSONArray ids = new JSONArray();
        int sum = 0;
        for (Object o : g.getJSONArray("questions")) {
            ids.add(id((JSONObject) o, "questionID"));
            JSONObject q = question(id((JSONObject) o, "questionID"));
            sum += q == null ? 0 : id(q, "difficulty");
        }
        return new JSONObject().fluentPut("questionGroupID", id(g, "questionGroupID")).fluentPut("questionGroupName", g.getString("questionGroupName"))
                .fluentPut("teacherID", id(g, "teacherID")).fluentPut("teacherName", owner == null ? "" : owner.getString("userName"))
                .fluentPut("share", id(g, "share")).fluentPut("updateTime", g.getLongValue("updateTime"))
                .fluentPut("difficulty", ids.isEmpty() ? 0 : Math.round(sum / (float) ids.size())).fluentPut("questionIDList", ids);
    }

    private JSONObject groupList(List<JSONObject> groups) {
        groups.sort(Comparator.comparingLong(g -> -g.getLongValue("updateTime")));
        JSONArray list = new JSONArray();
        for (JSONObject g : groups) list.add(groupEntity(g));
        return new JSONObject().fluentPut("questionGroups", list);
    }

    /** The group if the teacher owns it, or (when shared ones will do) if it is shared with the teacher's subject. */
    private JSONObject group(JSONObject teacher, int questionGroupID, boolean sharedToo) {
        JSONObject g = store.byId("questionGroups", "questionGroupID", questionGroupID);
        if (g == null) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "题组不存在");
        }
        if (id(g, "teacherID") != id(teacher, "teacherID") && !(sharedToo && sharedWith(teacher).test(g))) {
            throw new StubServer.Refused(AccountHandlers.FORBIDDEN, "这不是您的题组");
        }
        return g;
    }

    private Predicate<JSONObject> sharedWith(JSONObject teacher) {
        return g -> {
            JSONObject owner = store.byId("teachers", "teacherID", id(g, "teacherID"));
            return id(g, "share") == 1 && owner != null && id(owner, "subjectID") == id(teacher, "subjectID");
        };
    }

    private JSONObject getAllQuestionGroups(JSONObject req) {
        int teacherID = id(teacher(req), "teacherID");
        return groupList(store.find("questionGroups", g -> id(g, "teacherID") == teacherID));
    }

    /** Shared groups of the teachers of the same subject, the teacher's own among them. */
    private JSONObject getShareQuestionGroups(JSONObject req) {
        return groupList(store.find("questionGroups", sharedWith(teacher(req))));
    }

    private JSONObject getQuestionGroup(JSONObject req) {
        JSONObject g = group(teacher(req), req.getIntValue("questionGroupID"), true);
        return groupEntity(g).fluentPut("questionList", questionEntities(g.getJSONArray("questions")));
    }

    private JSONObject addQuestionGroup(JSONObject req) {
        JSONObject teacher = teacher(req);
        String name = req.getString("questionGroupName");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "题组名称不能为空");
        }
        if (store.first("questionGroups", g -> id(g, "teacherID") == id(teacher, "teacherID") && g.getString("questionGroupName").equals(name.trim())) != null) {
            throw new StubServer.Refused(AccountHandlers.CONFLICT, "题组名称已存在");
        }
        JSONObject g = store.insert("questionGroups", "questionGroupID", new JSONObject().fluentPut("teacherID", id(teacher, "teacherID"))
                .fluentPut("questionGroupName", name.trim()).fluentPut("share", 0)
                .fluentPut("questions", questionItems(req.getJSONArray("questions"), true))
                .fluentPut("createTime", AccountHandlers.now()).fluentPut("updateTime", AccountHandlers.now()));
        return groupEntity(g);
    }

    /** Adds the request's questions that the group does not hold yet (at most 50 in a group). */
    private JSONObject updateQuestionGroup(JSONObject req) {
        JSONObject g = group(teacher(req), req.getIntValue("questionGroupID"), false);
        JSONArray questions = g.getJSONArray("questions");
        JSONArray added = new JSONArray();
        for (Object o : questionItems(req.getJSONArray("questions"), false)) {
            if (questions.stream().noneMatch(q -> id((JSONObject) q, "questionID") == id((JSONObject) o, "questionID"))) added.add(o);
        }
        if (questions.size() + added.size() > 50) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "每个题组最多50道题");
        }
        questions.addAll(added);
        g.put("updateTime", AccountHandlers.now());
        return groupEntity(g);
    }

    private JSONObject deleteQuestionGroup(JSONObject req) {
        JSONObject g = group(teacher(req), req.getIntValue("questionGroupID"), false);
        store.remove("questionGroups", r -> r == g);
        return new JSONObject();
    }

    private JSONObject updateShareQuestionGroup(JSONObject req) {
        JSONObject g = group(teacher(req), req.getIntValue("questionGroupID"), false);
        if (req.getIntValue("share") == 1 && g.getJSONArray("questions").isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "空题组不能共享");
        }
        g.put("share", req.getIntValue("share") == 0 ? 0 : 1);
        g.put("updateTime", AccountHandlers.now());
        return new JSONObject();
    }

    /** Records an export of the questions to the teacher's mailbox (exports). */
    private JSONObject export(JSONObject teacher, String title, JSONArray questionIDs) {
        String email = teacher.getString("email");
        if (email == null || email.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "邮箱未设置,请在个人信息中完善.");
        }
        if (questionIDs == null || questionIDs.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "请选择习题");
        }
        for (Object questionID : questionIDs) {
            if (question((Integer) questionID) == null) {
                throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "题目不存在");
            }
        }
        store.insert("exports", "exportID", new JSONObject().fluentPut("teacherID", id(teacher, "teacherID")).fluentPut("email", email)
                .fluentPut("title", title).fluentPut("questionIDs", questionIDs).fluentPut("createTime", AccountHandlers.now()));
        return new JSONObject();
    }

    private JSONObject exportQuestionGroup(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONObject g = groupEntity(group(teacher, req.getIntValue("questionGroupID"), true));
        return export(teacher, g.getString("questionGroupName"), g.getJSONArray("questionIDList"));
    }

    private JSONObject exportGroupQuestionPdf(JSONObject req) {
        return export(teacher(req), "已选习题", req.getJSONArray("questionIDList"));
    }

    // ---- Wrong books ----

    /** The wrong questions of the teacher's homeworks (the wrong book records whose homework the teacher set). */
    private List<JSONObject> wrongOf(JSONObject teacher, Predicate<JSONObject> match) {
        return store.find("wrongbook", w -> {
            JSONObject hw = store.byId("homeworks", "homeworkID", id(w, "homeworkID"));
            return hw != null && id(hw, "teacherID") == id(teacher, "teacherID") && match.test(w);
        });
    }

    private static boolean pending(JSONObject w) {
        return w.getIntValue("status") == 0 && w.getString("revision") != null && !w.getString("revision").isEmpty();
    }

    /** Share of the wrong questions of the last 30 days that are revised, or -1 when there are none. */
    private static double correctedRate(List<JSONObject> wrong) {
        long since = AccountHandlers.now() - RATE_PERIOD;
        long total = wrong.stream().filter(w -> w.getLongValue("createTime") >= since).count();
        long revised = wrong.stream().filter(w -> w.getLongValue("createTime") >= since && w.getIntValue("status") == 1).count();
        return total == 0 ? -1 : revised / (double) total;
    }

    /** The questions with answers waiting for the teacher (questionsNumber) and the corrected rate of each taught class. */
    private JSONObject getWrongbookSummary(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONArray rates = new JSONArray();
        for (JSONObject cls : AccountHandlers.taughtClasses(store, teacher)) {
            rates.add(new JSONObject().fluentPut("classID", id(cls, "classID")).fluentPut("className", cls.getString("className"))
                    .fluentPut("correctedRate", correctedRate(wrongOf(teacher, w -> id(w, "classID") == id(cls, "classID")))));
        }
        return new JSONObject().fluentPut("questionsNumber", wrongOf(teacher, ContentHandlers::pending).stream().map(w -> id(w, "questionID")).distinct().count())
                .fluentPut("classCorrectedRateList", rates);
    }

    private JSONObject getClassStudentsWrongbookSummary(JSONObject req) {
        JSONObject teacher = teacher(req);
        int classID = id(AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID")), "classID");
        JSONArray list = new JSONArray();
        for (JSONObject s : AccountHandlers.joinedStudents(store, classID)) {
            List<JSONObject> wrong = wrongOf(teacher, w -> id(w, "classID") == classID && id(w, "studentID") == id(s, "studentID"));
            list.add(new JSONObject().fluentPut("studentID", id(s, "studentID")).fluentPut("studentName", s.getString("studentName"))
                    .fluentPut("userName", s.getString("userName")).fluentPut("groupID", id(s, "groupID"))
                    .fluentPut("studentVIP", id(s, "studentVIP"))
                    .fluentPut("notCorrectedCount", wrong.stream().filter(w -> id(w, "status") == 0).count())
                    .fluentPut("correctedRate", correctedRate(wrong)));
        }
        return new JSONObject().fluentPut("studentList", list);
    }

    /**
     * The teacher's wrong book: each question students got wrong, with its right rate among the
     * students it was set to and the share of its wrong answers revised; filtered by question type,
     * difficulty and the right-rate band of screen_correct_rate (1: below 60%, 2: 60-80%, 3: above 80%).
     */
    private JSONObject getWrongbookQuestions(JSONObject req) {
        JSONObject teacher = teacher(req);
        Map<Integer, List<JSONObject>> byQuestion = new LinkedHashMap<>();
        List<JSONObject> wrong = wrongOf(teacher, w -> true);
        wrong.sort(Comparator.comparingLong(w -> -w.getLongValue("createTime")));
        for (JSONObject w : wrong) byQuestion.computeIfAbsent(id(w, "questionID"), k -> new ArrayList<>()).add(w);
        int type = req.getIntValue("questionType"), difficulty = req.getIntValue("difficulty"), band = req.getIntValue("rightRateOrder");
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> entry : byQuestion.entrySet()) {
            JSONObject q = question(entry.getKey());
            if (q == null || (type != 0 && id(q, "questionType") != type) || (difficulty != 0 && id(q, "difficulty") != difficulty)) continue;
            int assigned = homeworksWith(id(teacher, "teacherID"), entry.getKey()).stream().mapToInt(hw -> hw.getJSONArray("studentIDs").size()).sum();
            double rightRate = assigned == 0 ? 0 : Math.max(0, assigned - entry.getValue().size()) / (double) assigned;
            if ((band == 1 && rightRate >= 0.6) || (band == 2 && (rightRate < 0.6 || rightRate > 0.8)) || (band == 3 && rightRate <= 0.8)) continue;
            long revised = entry.getValue().stream().filter(w -> id(w, "status") == 1).count();
            list.add(questionEntity(q).fluentPut("rightRate", rightRate).fluentPut("correctionRate", revised / (double) entry.getValue().size())
                    .fluentPut("createTime", entry.getValue().get(0).getLongValue("createTime")));
        }
        return page(list, req, "questionList").fluentPut("subjectID", id(teacher, "subjectID"))
                .fluentPut("subjectName", subjectName(id(teacher, "subjectID")));
    }

    /** A student's wrong questions of the class, not revised (status 0) or revised (1), newest first, paged (wrongAnswerList). */
    private JSONObject getStudentWrongbookQuestions(JSONObject req) {
        JSONObject teacher = teacher(req);
        int classID = id(AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID")), "classID");
        int studentID = req.getIntValue("studentID"), status = req.getIntValue("status");
        List<JSONObject> wrong = wrongOf(teacher, w -> id(w, "classID") == classID && id(w, "studentID") == studentID && id(w, "status") == status);
        wrong.sort(Comparator.comparingLong(w -> -w.getLongValue("createTime")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject w : wrong) {
            JSONObject q = question(id(w, "questionID"));
            JSONObject hw = store.byId("homeworks", "homeworkID", id(w, "homeworkID"));
            if (q == null) continue;
            list.add(questionEntity(q).fluentPut("errorAnswerID", id(w, "errorAnswerID")).fluentPut("homeworkID", id(w, "homeworkID"))
                    .fluentPut("homeworkName", hw.getString("homeworkName")).fluentPut("classID", classID)
                    .fluentPut("myAnswer", w.getString("myAnswer")).fluentPut("createTime", w.getLongValue("createTime")));
        }
        return page(list, req, "wrongAnswerList").fluentPut("subjectID", id(teacher, "subjectID"))
                .fluentPut("subjectName", subjectName(id(teacher, "subjectID")));
    }

    /** The revisions students handed in that wait for the teacher, by question (WrongBookQuestionEntity), paged by question. */
    private JSONObject getWrongbookCorrectingQuestions(JSONObject req) {
        JSONObject teacher = teacher(req);
        Map<Integer, JSONArray> byQuestion = new LinkedHashMap<>();
        for (JSONObject w : wrongOf(teacher, ContentHandlers::pending)) {
            JSONObject student = store.first("students", s -> id(s, "studentID") == id(w, "studentID"));
            byQuestion.computeIfAbsent(id(w, "questionID"), k -> new JSONArray()).add(new JSONObject()
                    .fluentPut("answerID", id(w, "errorAnswerID")).fluentPut("classID", id(w, "classID"))
                    .fluentPut("homeworkID", id(w, "homeworkID")).fluentPut("questionID", id(w, "questionID"))
                    .fluentPut("studentID", id(w, "studentID")).fluentPut("studentName", student == null ? "" : student.getString("studentName"))
                    .fluentPut("studentAnswer", w.getString("revision")));
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Integer, JSONArray> entry : byQuestion.entrySet()) {
            JSONObject q = question(entry.getKey());
            if (q != null) list.add(questionEntity(q).fluentPut("studentAnswerMetaList", entry.getValue()));
        }
        return page(list, req, "questionList");
    }

    /**
     * Scores revisions (or a wrong question straight from a student's wrong book): a right one is
     * revised (status 1), any other is handed back to be revised again. Answers the student.
     */
    private JSONObject correctWrongbookAnswer(JSONObject req) {
        JSONObject teacher = teacher(req);
        JSONArray scores = req.getJSONArray("studentAnswerScoreList");
        if (scores == null || scores.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.BAD_REQUEST, "没有要批改的答案");
        }
        int studentID = 0;
        for (Object o : scores) {
            JSONObject s = (JSONObject) o;
            List<JSONObject> found = wrongOf(teacher, w -> id(w, "errorAnswerID") == id(s, "answerID") || (id(s, "answerID") == 0
                    && id(w, "studentID") == id(s, "studentID") && id(w, "questionID") == id(s, "questionID") && id(w, "homeworkID") == id(s, "homeworkID")));
            if (found.isEmpty()) {
                throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "错题不存在");
            }
            JSONObject w = found.get(0);
            w.put("status", s.getBooleanValue("is_right") ? 1 : 0);
            w.put("revision", "");
            w.put("score", s.getIntValue("score"));
            w.put("correctTime", AccountHandlers.now());
            studentID = id(w, "studentID");
        }
        return new JSONObject().fluentPut("studentID", studentID);
    }

    /** Reminds each student of the class who has wrong questions not revised (studentMessages, type 28). */
    private JSONObject remindWrongbookClass(JSONObject req) {
        JSONObject teacher = teacher(req);
        int classID = id(AccountHandlers.taughtClass(store, teacher, req.getIntValue("classID")), "classID");
        Set<Integer> students = new TreeSet<>();
        for (JSONObject w : wrongOf(teacher, w -> id(w, "classID") == classID && id(w, "status") == 0)) students.add(id(w, "studentID"));
        if (students.isEmpty()) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "本班暂无需要订正的错题");
        }
        for (int studentID : students) sendStudent(studentID, classID, teacher, 28, 0, "请及时订正错题本中的错题");
        return new JSONObject();
    }

    // ---- Knowledge videos and QR codes ----

    private static JSONObject videoEntity(JSONObject v) {
        return new JSONObject().fluentPut("videoName", v.getString("videoName")).fluentPut("videoURL", v.getString("videoURL"))
                .fluentPut("coverURL", v.getString("coverURL"));
    }

    private JSONObject getKnowledgeVideoList(JSONObject req) {
        teacher(req);
        Set<Integer> sections = subtree(req.getIntValue("courseSectionID"));
        JSONArray list = new JSONArray();
        for (JSONObject v : store.find("knowledgeVideos", v -> sections.contains(id(v, "courseSectionID")))) list.add(videoEntity(v));
        return new JSONObject().fluentPut("videoList", list);
    }

    /** The video of the knowledge point (or of one below it); an empty videoURL when it has none. */
    private JSONObject getOneKnowledgeVideo(JSONObject req) {
        teacher(req);
        int knowledgeID = req.getIntValue("knowledgeID");
        for (JSONObject v : store.find("knowledgeVideos", v -> true)) {
            for (JSONObject k = store.byId("knowledgePoints", "knowledgeID", id(v, "knowledgeID")); k != null;
                 k = store.byId("knowledgePoints", "knowledgeID", id(k, "parentID"))) {
                if (id(k, "knowledgeID") == knowledgeID) return new JSONObject().fluentPut("video", videoEntity(v));
            }
        }
        return new JSONObject().fluentPut("video", new JSONObject().fluentPut("videoName", "").fluentPut("videoURL", "").fluentPut("coverURL", ""));
    }

    /**
     * The question list a printed QR code stands for. "info" is one version character and then the
     * Base64 of {"info": {QIList, teachingAssistName, unitName, level, unitID, teachingAssistsID}},
     * the form MainPresenter.handleQuestionInfo reads.
     */
    private JSONObject getQrcode(JSONObject req) {
        JSONObject code = store.first("qrcodes", c -> c.getString("qrID").equals(req.getString("qrID")));
        if (code == null) {
            throw new StubServer.Refused(AccountHandlers.NOT_FOUND, "无效的二维码");
        }
        JSONObject ta = teachingAssist(id(code, "teachingAssistID"));
        JSONObject unit = store.byId("courseSections", "courseSectionID", id(code, "courseSectionID"));
        Set<Integer> sections = subtree(id(unit, "courseSectionID"));
        JSONArray ids = new JSONArray();
        for (JSONObject q : store.find("questions", q -> sections.contains(id(q, "courseSectionID")))) ids.add(id(q, "questionID"));
        JSONObject info = new JSONObject().fluentPut("QIList", ids).fluentPut("teachingAssistName", ta.getString("teachingAssistName"))
                .fluentPut("unitName", unit.getString("sectionName")).fluentPut("level", id(unit, "level"))
                .fluentPut("unitID", id(unit, "courseSectionID")).fluentPut("teachingAssistsID", id(ta, "teachingAssistID"));
        String encoded = Base64.getEncoder().encodeToString(new JSONObject().fluentPut("info", info).toJSONString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().fluentPut("info", "1" + encoded);
    }
}
