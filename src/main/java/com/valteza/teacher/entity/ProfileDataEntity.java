/*
 * One row of a teacher profile list, chosen by a type string that should equal one of the
 * constants. The constructor stores type and listener, then initData fills the icon, title and
 * display text from the user and DAO lookups. itemClick sends a click to the ClickListener method
 * that matches the type. initData and itemClick test the same chain of types, so a new row type
 * needs a branch in both and a new listener method.
 */
package com.valteza.teacher.entity;

import com.valteza.teacher.R;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.util.DateFormats;

import java.io.Serializable;

public class ProfileDataEntity implements Serializable {

    private static final long serialVersionUID = 829330061535959279L;

    /**
     * HEAD_PHOTO has empty branches in initData and itemClick, so its icon stays 0, title and
     * content stay null, and clicks do nothing.
     */
    public static final String HEAD_PHOTO = "headIco";
    public static final String NAME = "name";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birthday";
    public static final String YEAR = "year";
    public static final String SCHOOL = "school";
    public static final String SUBJECT = "subject";
    public static final String LEVEL = "level";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String CHANGE_PWD = "change_pwd";

    private String type;
    private String title;
    private String content;
    private int icoResource;
    private ClickListener listener;

    public ProfileDataEntity(String type, TeacherUserEntity user,
                             TeachingDataDao dao, ClickListener listener) {
        this.type = type;
        this.listener = listener;
        // Runs during construction, so type must be non-null or equals throws; user and dao are
        // only used by the branches that need them.
        initData(user, dao);
    }

    public String getContent() {
        return content;
    }

    public int getIcoResource() {
        return icoResource;
    }

    public ClickListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    //初始化数据
    public void initData(TeacherUserEntity entity, TeachingDataDao dao) {
        // A type matching no constant leaves all three display fields at their defaults.
        if (type.equals(HEAD_PHOTO)) {

        } else if (type.equals(NAME)) {
            icoResource = R.drawable.me_name_ico;
            title = "姓名";
            content = entity.getUserName() == null ? "" : entity.getUserName();
        } else if (type.equals(GENDER)) {
            icoResource = R.drawable.me_gender_ico;
            title = "性别";
            // A sexID of 1 shows 男; every other value shows 女.
            content = entity.getSexID() == 1 ? "男" : "女";
        } else if (type.equals(BIRTHDAY)) {
            icoResource = R.drawable.me_birthday_ico;
            title = "出生年份";
            // Only a value whose decimal text is exactly eight characters is formatted; an unset 0
            // has length 1 and gives empty content.
            content = String.valueOf(entity.getBirthday()).length() == 8 ?
                    DateFormats.birthdayToChineseYearMonth(entity.getBirthday()) : "";
        } else if (type.equals(YEAR)) {
            icoResource = R.drawable.me_particular_year_ico;
            title = "任教年份";
            content = String.valueOf(entity.getYearOfTeaching()).length() == 8 ?
                    DateFormats.birthdayToChineseYearMonth(entity.getYearOfTeaching()) : "";
        } else if (type.equals(SCHOOL)) {
            icoResource = R.drawable.me_school_ico;
            title = "任教学校";
            // The DAO results are dereferenced directly, so a missing school, stage, subject or
            // grade record throws here.
            content = dao.getSchool(entity.getSchoolID()).getSchoolName();
        } else if (type.equals(SUBJECT)) {
            icoResource = R.drawable.me_textbook_ico;
            title = "任教科目";
            // Shows the stage name and the subject name joined with "-".
            content = dao.getPhrase(entity.getPhraseID()).getPhraseName()
                    + "-" + dao.getSubject(entity.getSubjectID()).getSubjectName();
        } else if (type.equals(LEVEL)) {
            icoResource = R.drawable.me_teacher_leve_ico;
            title = "教师职称";
            content = dao.getTeacherGrade(entity.getTeacherGrade()).getTeacherGradeName();
        } else if (type.equals(PHONE)) {
            icoResource = R.drawable.me_phone_ico;
            title = "手机号";
            // The mobile value is used as returned; name and email turn null into "".
            content = entity.getMobile();
        } else if (type.equals(EMAIL)) {
            icoResource = R.drawable.me_email_ico;
            title = "邮箱";
            content = entity.getEmail() == null ? "" : entity.getEmail();
        } else if (type.equals(CHANGE_PWD)) {
            icoResource = R.drawable.me_change_pwd_ico;
            title = "修改密码";
            content = "";
        }
    }

    /**
     * Nothing happens when no listener is set, or for HEAD_PHOTO or an unknown type.
     */
    public void itemClick() {
        if (listener != null) {
            if (type.equals(HEAD_PHOTO)) {

            } else if (type.equals(NAME)) {
                listener.clickNameView(this);
            } else if (type.equals(GENDER)) {
                listener.clickGenderView(this);
            } else if (type.equals(BIRTHDAY)) {
                listener.clickBirthdayView(this);
            } else if (type.equals(YEAR)) {
                listener.clickYearView(this);
            } else if (type.equals(SCHOOL)) {
                listener.clickSchoolView(this);
            } else if (type.equals(SUBJECT)) {
                listener.clickSubjectView(this);
            } else if (type.equals(LEVEL)) {
                listener.clickLevelView(this);
            } else if (type.equals(PHONE)) {
                listener.clickPhoneView(this);
            } else if (type.equals(EMAIL)) {
                listener.clickEmailView(this);
            } else if (type.equals(CHANGE_PWD)) {
                listener.clickChangePwdView(this);
            }
        }
    }

    /**
     * Lets a click handler update the shown text after an edit without running initData again.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setIcoResource(int icoResource) {
        this.icoResource = icoResource;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Changing the type does not refresh the icon, title or content; call initData again for that.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Has one callback for each editable row; each gets the row so the handler can read its type
     * or update its content.
     */
    public interface ClickListener {

        public void clickNameView(ProfileDataEntity entity);

        public void clickGenderView(ProfileDataEntity entity);

        public void clickBirthdayView(ProfileDataEntity entity);

        public void clickYearView(ProfileDataEntity entity);

        public void clickSchoolView(ProfileDataEntity entity);

        public void clickSubjectView(ProfileDataEntity entity);

        public void clickLevelView(ProfileDataEntity entity);

        public void clickPhoneView(ProfileDataEntity entity);

        public void clickEmailView(ProfileDataEntity entity);

        public void clickChangePwdView(ProfileDataEntity entity);
    }
}
