/*
 * Shows one class's students in grouped lists, with a second tab backed by a separate list, and
 * lets the teacher call, delete, rename or regroup a student, answer join requests, and share
 * invitation or briefing links. The class comes from the launch bundle. Network work goes through
 * the presenter, which reports back via resultBack with a numeric code and a message string. Each
 * branch of resultBack edits groupedStudents in place and then refreshes the adapter that wraps
 * that same map. Click handlers store the student being acted on in selectedKey and selectedIndex,
 * and later popup confirmations and result branches read that position. Any successful edit sets
 * dataChanged, and exitPage then reopens the screen named by fromPage with a change action.
 */
package com.valteza.teacher.modules.me.activity;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.MainActivity;
import com.valteza.teacher.R;
import com.valteza.teacher.ShowGuideActivity;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.dao.TeachingDataDao;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.StudentEntity;
import com.valteza.teacher.adapter3.StudentAdapter;
import com.valteza.teacher.adapter3.StudentGroupAdapter;
import com.valteza.teacher.exam.upload.StudentManagePresenter;
import com.valteza.teacher.views.ClassItemView;
import com.valteza.teacher.util.CommonUtils;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.DialogUtils;
import com.valteza.teacher.util.NetworkUtils;
import com.valteza.teacher.util.ScreenUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级学生管理界面
 */
public class StudentManagerActivity extends BaseActivity implements StudentGroupAdapter.GroupClickListener, ClassItemView,
        StudentAdapter.StudentActionListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Main student list. topView is its header, and emptyFooterView is added or removed as a
     * footer by updateEmptyView.
     */
    private PullToRefreshListView studentList;
    //班级ID
    private int classId;
    //班级名称
    private String className;
    //来自页面
    private String fromPage;

    // 标题
    private TextView titleTv;
    //返回按钮
    private RelativeLayout backBtn;

    //班级号、人数
    private TextView classCodeTv, classCountTv;

    //empty view
    private View emptyFooterView, emptyListView, emptyListContainer;
    /**
     * Two sets of empty-state views share the same ids: emptyTv and emptyIco sit inside the
     * inflated footer, while emptyText and emptyIcoLarge come from the activity layout and back
     * the second tab's empty view.
     */
    private TextView emptyTv, emptyText;
    private ImageView emptyIco, emptyIcoLarge;


    /**
     * Anchor view for every popup window; its width also sizes each popup when it is first
     * created.
     */
    private View bottomLine;

    //弹窗内容
    private View popupView;
    private TextView delItemBtn;
    private View centerLine;
    private View shareItemBtn;

    //弹窗
    private PopupWindow menuWindow;

    //学生列表适配器
    private StudentGroupAdapter studentAdapter;

    /**
     * Group key and index of the student currently acted on. Click handlers set them, and confirm
     * buttons and resultBack branches read them; -1 means nothing has been picked yet.
     */
    private String selectedKey = "";
    private int selectedIndex = -1;
    private Vibrator vibrator;
    /**
     * Set by successful delete, refuse, accept and move-to-default results so that exitPage tells
     * the previous screen to reload.
     */
    private boolean dataChanged = false;
    /**
     * Created with the activity on the main thread, so posted runnables such as refreshDone run
     * there.
     */
    private Handler handler = new Handler();

    //数据层
    private TeachingDataDao schoolInfoHelper;
    //总班级对象
    private ClassEntity classEntity;
    //总群数据
    private Map<String, List<StudentEntity>> groupedStudents;
    /**
     * Receives this activity as its view. Its request methods report back through resultBack.
     */
    private StudentManagePresenter presenter;

    //子界面
    private LinearLayout studentContainer;
    /**
     * Header of the main list, sized in setView to 0.27 of the screen width.
     */
    private View topView;

    private PullToRefreshListView vipStudentList;
    private LinearLayout vipContainer;
    private Button topLeftBtn, topRightBtn;
    /**
     * Each array is ordered like tabIndex: slot 0 holds the student tab and slot 1 the VIP tab.
     * Both are exposed through getActionButtons and getRowLayouts.
     */
    private Button[] topButtons;
    private LinearLayout[] contentContainers;
    /**
     * 0 is the student tab and 1 is the VIP tab. It comes from the bundle's "index" and is changed
     * by the two top buttons.
     */
    private int tabIndex = 0;

    //删除学生提示框
    private View deleteView;
    private TextView deleteMsgTv;

    //编辑姓名提示框
    private View nameEditView;
    private EditText nameEt;
    private PopupWindow deleteWindow;
    private PopupWindow nameEditWindow;
    /**
     * Holds the trimmed rename text between the request and the 1084 result that writes it into
     * the entity, then is cleared.
     */
    private String newName = "";

    //重命名
    private TextView exportGroupBtn;
    /**
     * Divider shown with the third popup button, which setView relabels as the rename entry.
     */
    private View exportLine;


    /**
     * Returns the VIP-tab list.
     */
    @Override
    public PullToRefreshListView getClassListView() {
        return vipStudentList;
    }

    @Override
    public ClassEntity getClassEntity() {
        return classEntity;
    }


    //是否拒绝加入班级
    private View refuseView;
    private PopupWindow refuseWindow;
    private TextView refuseTitleTv;
    private EditText refuseMsgEt;

    /**
     * Without a "data" bundle, every field keeps its default: classId 0, classEntity and fromPage
     * null, tabIndex 0.
     */
    @Override
    protected void initInstance() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            className = bundle.getString("className");
            classId = bundle.getInt("classId");
            fromPage = bundle.getString("FromPage");
            classEntity = (ClassEntity) bundle.getSerializable("classEntity");
            // A missing "index" falls back to the student tab.
            tabIndex = bundle.getInt("index", 0);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.student_manager_layout_new;
    }

    @Override
    protected void initView() {
        presenter = new StudentManagePresenter(this);
        // The header and popup contents are inflated here because initListener looks up their
        // children next and would fail on null parents.
        topView = View.inflate(this, R.layout.student_manager_sub_1_top_view, null);
        emptyFooterView = View.inflate(this, R.layout.class_student_empty_view, null);
        schoolInfoHelper = new TeachingDataDao();
        // LinkedHashMap keeps groups in the order loadData inserts them. The adapter gets this
        // same instance, so later code clears and refills it instead of reassigning it.
        groupedStudents = new LinkedHashMap<>();
        studentAdapter = new StudentGroupAdapter(this, groupedStudents, className, this, this);
        popupView = View.inflate(this, R.layout.del_or_share_item_window, null);
        deleteView = View.inflate(this, R.layout.me_delete_student, null);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        refuseView = View.inflate(this, R.layout.refuse_join_class_window, null);
        nameEditView = View.inflate(this, R.layout.edit_me_information_name, null);
    }


    @Override
    protected void initListener() {
        // Despite its name, this method binds view fields. Ids looked up on topView,
        // emptyFooterView, popupView, deleteView, refuseView and nameEditView resolve inside those
        // inflated trees, not in the activity layout.
        studentList = (PullToRefreshListView) findView(R.id.student_list);
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        classCodeTv = (TextView) topView.findViewById(R.id.class_code_tv);
        classCountTv = (TextView) topView.findViewById(R.id.class_count_tv);
        emptyListView = (View) emptyFooterView.findViewById(R.id.empty_list_view);
        emptyIco = (ImageView) emptyFooterView.findViewById(R.id.empty_ico);
        emptyTv = (TextView) emptyFooterView.findViewById(R.id.empty_tv);
        // These three lookups reuse the footer's ids against the activity layout, so they bind a
        // second, separate empty view.
        emptyListContainer = findView(R.id.empty_list_view);
        emptyIcoLarge = (ImageView) findView(R.id.empty_ico);
        emptyText = (TextView) findView(R.id.empty_tv);
        bottomLine = findView(R.id.bottom_line);


        shareItemBtn = popupView.findViewById(R.id.share_item_btn);
        centerLine = popupView.findViewById(R.id.center_line_view);
        delItemBtn = (TextView) popupView.findViewById(R.id.del_item_btn);
        deleteMsgTv = (TextView) deleteView.findViewById(R.id.me_delete_student_message);
        refuseTitleTv = (TextView) refuseView.findViewById(R.id.refuse_title_tv);
        refuseMsgEt = (EditText) refuseView.findViewById(R.id.refuse_join_msg);

        exportLine = popupView.findViewById(R.id.export_line);
        exportGroupBtn = (TextView) popupView.findViewById(R.id.export_group_btn);
        nameEt = (EditText) nameEditView.findViewById(R.id.me_edit_information);

        studentContainer = (LinearLayout) findView(R.id.student_manager_view);
        vipContainer = (LinearLayout) findView(R.id.vip_manager_view);
        vipStudentList = (PullToRefreshListView) findView(R.id.vip_student_list);
        topLeftBtn = (Button) findView(R.id.top_left_btn);
        topRightBtn = (Button) findView(R.id.top_right_btn);
    }

    @Override
    protected void setView() {
        super.setView();

        // -1 is MATCH_PARENT for both dimensions; only the height is then overridden.
        AbsListView.LayoutParams topParams = new AbsListView.LayoutParams(-1, -1);
        // Example: a 1080 px wide screen gives (int)(1080 * 0.27) = 291 px.
        topParams.height = (int) ((ScreenUtils.getScreenWidth(this)) * 0.27);
        topView.setLayoutParams(topParams);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        //list高度固定为屏幕比例的0.5, 所以减掉header高度计算出无项目容器的高度
        int emptyViewHeight = (int) ((ScreenUtils.getScreenHeight(this) * 0.5)) - topParams.height;
        lp.height = emptyViewHeight;
        emptyListView.setLayoutParams(lp);

        // Title and counters stay blank when no class entity arrived in the bundle.
        if (classEntity != null) {
            titleTv.setText(classEntity.toString() + schoolInfoHelper.getSubjectName(classEntity.getSubjectID()));
            classCodeTv.setText("班级号:" + classEntity.getClassCode());
            classCountTv.setText(("共" + classEntity.getStudentCount() + "人"));
        }
        updateEmptyTips();

        backBtn.setVisibility(View.VISIBLE);

        //重命名设定
        exportLine.setVisibility(View.VISIBLE);
        exportGroupBtn.setVisibility(View.VISIBLE);
        // Repurposes the popup's export button as the rename entry, which onClick handles under
        // export_group_btn.
        exportGroupBtn.setText("重命名");

        // Built after initListener has bound the buttons and containers, so the arrays never hold
        // nulls.
        topButtons = new Button[]{topLeftBtn, topRightBtn};
        contentContainers = new LinearLayout[]{studentContainer, vipContainer};

        // Share is hidden, leaving delete and rename in the long-press menu.
        shareItemBtn.setVisibility(View.GONE);
        centerLine.setVisibility(View.GONE);

        delItemBtn.setText("删除学生");
        // The header is attached before the adapter is set, the order ListView has historically
        // needed for headers.
        studentList.getRefreshableView().addHeaderView(topView);
        studentList.setAdapter(studentAdapter);

        // The VIP list shows the activity-layout empty container on its own when it has no rows.
        vipStudentList.setEmptyView(emptyListContainer);

        // Hands the starting tab to the presenter, which can reach the button and container arrays
        // through the getters.
        presenter.selectTab(tabIndex);
    }

    /**
     * When online, the no-students text and icon are set only if the map is empty; otherwise the
     * current tips stay. When offline, both empty views show the no-network state, the refresh
     * spinners are stopped after 500 ms, the footer is updated, and the presenter is asked to
     * update the list.
     */
    public void updateEmptyTips() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (groupedStudents == null || groupedStudents.size() <= 0) {
                emptyTv.setText("您还没添加学生，快去邀请学生加入吧!");
                emptyText.setText("您还没添加学生，快去邀请学生加入吧!");
                emptyIco.setImageResource(R.drawable.no_data_ico);
                emptyIcoLarge.setImageResource(R.drawable.no_data_ico);
            }
        } else {
            emptyTv.setText("暂无网络");
            emptyText.setText("暂无网络");
            emptyIco.setImageResource(R.drawable.no_network_ico);
            emptyIcoLarge.setImageResource(R.drawable.no_network_ico);
            handler.postDelayed(refreshDone, 500);
            updateEmptyView();
            presenter.updateStudentList();
        }
    }

    /**
     * Only PULL_FROM_START is enabled, so onPullUpToRefresh is never triggered on the main list.
     */
    @Override
    protected void initState() {
        delItemBtn.setOnClickListener(this);
        exportGroupBtn.setOnClickListener(this);
        studentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        studentList.setOnRefreshListener(this);
    }

    /**
     * Single dispatcher for the layout buttons, the long-press menu and the inflated confirm,
     * refuse and rename popups.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //删除学生
            case R.id.me_delete_student_cancel:     //取消删除
            case R.id.close_del_msg_btn:
                dismissPopups();
                break;
            // Acts on the student chosen by the preceding long press; the request starts before
            // the popup is dismissed.
            case R.id.me_delete_student_ok:     //确定删除学生
                presenter.onDeleteStudentClick();
                StudentEntity studentEntity = groupedStudents.get(selectedKey).get(selectedIndex);
                presenter.requestStudentRemove(this, studentEntity.getStudentID(), classId, this);
                dismissPopups();
                break;

            // Swaps the long-press menu for a confirmation popup. The popup is created once, on
            // first use, and reused afterwards.
            case R.id.del_item_btn:         //删除弹窗按钮
                dismissPopups();
                String prefix = getResources().getString(R.string.alert_delete_sure);
                StudentEntity stu = groupedStudents.get(selectedKey).get(selectedIndex);
                // Builds the prompt from the string resource, a space, the student's name and "?".
                deleteMsgTv.setText(prefix + " " + stu.getUserName() + "?");
                if (deleteWindow == null) {
                    deleteWindow = presenter.createPopupWindow(this, deleteView, bottomLine.getWidth());
                    deleteWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                }
                deleteWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.close_window:         //关闭弹窗
                dismissPopups();
                break;

            case R.id.common_back_btn:      //返回
                exitPage();
                break;

            case R.id.product_share:        //分享
                presenter.onProductShareClick();
                DialogUtils.showShareUnavailable(this,
                        getString(R.string.product_share_title), getString(R.string.product_share_msg), AppConfig.getProductUrl(), "http://assets.example/school/cover/cover.png", null);
                break;
            case R.id.product_explain:      //通过网页展示
                presenter.onProductExplainClick();
                presenter.openBriefing(AppConfig.getProductUrl(), getString(R.string.product_share_title), 1);
                break;
            case R.id.top_left_btn:
                // Re-tapping the active tab is ignored, so selectTab runs only on a real switch.
                if (tabIndex != 0) {
                    tabIndex = 0;
                    presenter.selectTab(tabIndex);
                }
                break;
            case R.id.top_right_btn:
                if (tabIndex != 1) {
                    tabIndex = 1;
                    presenter.selectTab(tabIndex);
                }
                break;
            case R.id.vip_rights_share:
                presenter.onVipRightsShareClick();
                if (classEntity != null) {
                    // Every "$" in the VIP-rights URL template is replaced by the class ID; with
                    // ID 42, "$" becomes "42".
                    DialogUtils.showShareUnavailable(this,
                            getString(R.string.vip_rights_title), getString(R.string.vip_rights_msg), AppConfig.getVipRightsUrl().replace("$", classEntity.getClassID() + ""), "http://assets.example/school/cover/cover.png", null);
                }
                break;

            case R.id.vip_rights:
                if (classEntity != null) {
                    presenter.onVipRightsClick();
                    // The last argument is 3 here, 1 for the product briefing and 2 for the
                    // invitation card.
                    presenter.openBriefing(AppConfig.getVipRightsUrl().replace("$", classEntity.getClassID() + ""), getString(R.string.vip_rights_title), 3);
                }
                break;
            case R.id.invitation_btn:
            case R.id.invitation_share:
                //邀请学生加入班级
                if (classEntity != null) {
                    presenter.onInviteShareClick();

                    // Example: class ID 42 gives the suffix "&classID=42&type=1".
                    String dateStr = "&classID=" + classEntity.getClassID() + "&type=1";
                    // The class code fills the "$" slot of the share URL template, and the
                    // classID/type suffix is appended after it.
                    String content = AppConfig.getInviteShareUrl().replace("$", classEntity.getClassCode()) + dateStr;

                    String title = schoolInfoHelper.getSchoolName(classEntity.getSchoolID()) + "-";
                    title += (schoolInfoHelper.getGradeName(classEntity.getGradeID()) + "");
                    title += (schoolInfoHelper.getSubjectName(classEntity.getSubjectID()) + "");
                    // The title reads school name, "-", grade and subject, "-", class name and a
                    // space, then CRLF so the class-code line starts on a new line.
                    title += ("-" + classEntity.getClassName() + " ") + "\r\n";
                    String classCode = "班级号:" + classEntity.getClassCode();
                    DialogUtils.showShareUnavailable(this,
                            "欢迎加入我的班级", title + classCode, content, "http://assets.example/school/cover/cover.png", null);
                }
                break;
            case R.id.invitation_card:
                if (classEntity != null) {
                    presenter.onInvitationCardClick();

                    String dateStr = "&classID=" + classEntity.getClassID() + "&type=1";
                    // This template uses a String.format placeholder, not "$", to take the class
                    // code.
                    String content = String.format(AppConfig.getInviteCardUrl(), classEntity.getClassCode()) + dateStr;
                    presenter.openBriefing(content, "入班邀请涵", 2);
                }
                break;
            //修改学生名称
            case R.id.me_name_edit_cancel:
                dismissPopups();
                break;
            case R.id.me_name_edit_ok:
                presenter.onRenameStudentClick();
                dismissPopups();
                // Stored before the request so the 1084 result branch can apply the same name to
                // the entity.
                newName = nameEt.getText().toString().trim();
                presenter.renameStudent(classId, groupedStudents.get(selectedKey).get(selectedIndex), newName, this, this);
                break;
            //重命名
            case R.id.export_group_btn:
                dismissPopups();
                if (nameEditWindow == null) {
                    nameEditWindow = presenter.createPopupWindow(this, nameEditView, bottomLine.getWidth());
                }
                // Pre-fills the current name and puts the cursor after its last character.
                StudentEntity entity = groupedStudents.get(selectedKey).get(selectedIndex);
                if (entity != null) {
                    nameEt.setText(entity.getUserName());
                    nameEt.setSelection(entity.getUserName().length());
                    nameEditWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // The keyboard is requested 100 ms later, after the popup has been shown and
                    // the field can take focus.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.showKeyboard(nameEt);
                        }
                    }, 100);

                }
                break;
            //refuse
            case R.id.refuse_cancel:
                dismissPopups();
                break;
            case R.id.refuse_ok:
                String msg = refuseMsgEt.getText().toString().trim();
                // An empty refusal text is replaced by a string resource before sending.
                if (TextUtils.isEmpty(msg)) {
                    msg = getResources().getString(R.string.please_input_name);
                }
                // Status 2 refuses; onStudentAction sends 1 to accept.
                presenter.auditStudent(classId, msg, 2, groupedStudents.get(selectedKey).get(selectedIndex).getStudentID(), this, this);
                dismissPopups();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs exitPage, which finishes the activity, and the event still goes on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String pageName = "student";
        // Any tabIndex other than 0 or 1 keeps the "student" page name.
        switch (tabIndex) {
            case 0:
                pageName = "student";
                break;
            case 1:
                pageName = "Vip";
                break;
        }
        presenter.logPageView(pageName);

    }

    /**
     * Ignores negative indexes and unknown keys. Otherwise it records the selection and offers to
     * dial the student's mobile number through a confirm dialog; cancel and close do nothing.
     */
    @Override
    public void onGroupClick(String key, int index) {
        if (index >= 0) {
            if (groupedStudents.containsKey(key)) {
                this.selectedIndex = index;
                this.selectedKey = key;
                final StudentEntity studentEntity = groupedStudents.get(key).get(index);
                presenter.onCallStudentClick();
                Bundle bundle = new Bundle();
                bundle.putString("phone", studentEntity.getMobile());
                DialogUtils.showRemindAlert(this, titleTv, "拨打" + studentEntity.getMobile() + "电话", studentEntity.getMobile(), "确定", "取消", bundle, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm(Bundle bundle) {
                        CommonUtils.callPhone(StudentManagerActivity.this, studentEntity.getMobile());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        }
    }

    @Override
    public void onGroupLongClick(String key, int index) {
        // Long presses on the "audit" group and on negative indexes open no menu.
        if (!key.equals("audit") && index >= 0) {
            if (groupedStudents.containsKey(key)) {
                // A 35 ms buzz confirms the long press before the delete/rename menu slides up.
                vibrator.vibrate(35);
                this.selectedIndex = index;
                this.selectedKey = key;
                if (menuWindow == null) {
                    menuWindow = presenter.createPopupWindow(this, popupView, bottomLine.getWidth());
                    menuWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                }
                menuWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }


    /**
     * Unlike the click handlers, this records the selection before checking the key, so an unknown
     * key still overwrites selectedKey and selectedIndex.
     */
    @Override
    public void onStudentAction(String key, int index, View targetView) {
        this.selectedIndex = index;
        this.selectedKey = key;
        if (groupedStudents.containsKey(key)) {
            StudentEntity student = groupedStudents.get(key).get(index);
            switch (targetView.getId()) {
                case R.id.accept_btn:
                    // Accepts the request with an empty message and status 1.
                    presenter.auditStudent(classId, "", 1, student.getStudentID(), this, this);
                    break;
                case R.id.refuse_btn:
                    refuseTitleTv.setText("拒绝" + student.getUserName() + "的请求");
                    // Clears any earlier refusal text each time the popup opens.
                    refuseMsgEt.setText("");
                    if (refuseWindow == null) {
                        refuseWindow = presenter.createPopupWindow(this, refuseView, bottomLine.getWidth());
                        refuseWindow.setAnimationStyle(R.style.AppPopupWindowAnimation);
                    }
                    refuseWindow.showAtLocation(bottomLine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.a_group:
                    //移入A组
                    presenter.onMoveGroupClick();
                    // Group IDs 0, 1 and 2 match the A, B and C buttons. A move to the group the
                    // student already has sends no request, though the click is still logged.
                    if (student.getGroupID() != 0) {
                        presenter.moveStudentGroup(classId, 0, student.getStudentID(), this, this);
                    }
                    break;
                case R.id.b_group:
                    //移入B组
                    presenter.onMoveGroupClick();
                    if (student.getGroupID() != 1) {
                        presenter.moveStudentGroup(classId, 1, student.getStudentID(), this, this);
                    }
                    break;
                case R.id.c_group:
                    //移入c组
                    presenter.onMoveGroupClick();
                    if (student.getGroupID() != 2) {
                        presenter.moveStudentGroup(classId, 2, student.getStudentID(), this, this);
                    }
                    break;
            }
        }
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the current time before reloading.
        String label = DateFormats.chineseMonthDayTimeFormat.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        refresh();
        updateEmptyTips();
    }

    /**
     * Stops the spinner on whichever list is refreshing. The isRefreshing checks make it harmless
     * to run more than once, which happens when both the 500 ms delayed post and the post from the
     * list result land.
     */
    private Runnable refreshDone = new Runnable() {
        @Override
        public void run() {
            if (studentList != null && studentList.isRefreshing()) {
                studentList.onRefreshComplete();
            }
            if (vipStudentList != null && vipStudentList.isRefreshing()) {
                vipStudentList.onRefreshComplete();
            }
        }
    };


    /**
     * Reloads the list. While app.studentManager is false, every refresh also opens the guide
     * screen. The spinner is stopped after 500 ms even if no result has arrived.
     */
    @Override
    public void refresh() {
        presenter.loadStudentList(this, classId, this);
        if (!app.studentManager) {
            Bundle bundle = new Bundle();
            bundle.putString("fromPage", "StudentManager");
            openActivityWithBundle(ShowGuideActivity.class, bundle);
        }
        handler.postDelayed(refreshDone, 500);
    }


    @Override
    public void resultBack(final Object... obj) {
        // obj[0] must be an Integer code and obj[1] a String; other types throw a
        // ClassCastException here, before the UI thread is involved.
        final int code = (Integer) obj[0];
        final String msg = (String) obj[1];
        // All map, adapter and view updates run on the UI thread, whichever thread delivered the
        // result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 2000://刷新列表
                        handler.post(refreshDone);
                        // The map is emptied and refilled in place by loadData, then the adapter
                        // is refreshed from the same instance.
                        groupedStudents.clear();
                        presenter.loadData(StudentManagerActivity.this, msg, code, groupedStudents);
                        studentAdapter.refresh();
                        updateEmptyTips();
                        updateEmptyView();
                        break;
                    // Codes 1055, 1056 and 1057 move the selected student to keys "a", "b" and "c"
                    // with group IDs 0, 1 and 2.
                    case 1055:
                        moveStudentToGroup(msg, code, "a", 0);
                        break;
                    case 1056:
                        moveStudentToGroup(msg, code, "b", 1);
                        break;
                    case 1057:
                        moveStudentToGroup(msg, code, "c", 2);
                        break;
                    case 2008:
                        if (presenter.handleResponse(StudentManagerActivity.this, msg, code)) {
                            dataChanged = true;
                            presenter.removeStudentFromGroup(StudentManagerActivity.this, groupedStudents, selectedKey, selectedIndex, classId);
                            // The count is kept as a string, so it is parsed, lowered and written
                            // back; "30" becomes 29 and the label reads 共29人.
                            int num = (Integer.parseInt(classEntity.getStudentCount()) - 1);
                            classEntity.setStudentCount(num + "");
                            classCountTv.setText("共" + num + "人");
                            studentAdapter.refresh();
                            updateEmptyTips();
                        }
                        break;
                    case 1048:
                        if (presenter.handleResponse(StudentManagerActivity.this, msg, code)) {
                            dataChanged = true;
                            // Drops the selected entry without touching the class count.
                            presenter.removeStudentEntry(groupedStudents, selectedKey, selectedIndex);
                            studentAdapter.refresh();
                            updateEmptyTips();
                        }
                        break;
                    case 1047:
                        if (presenter.handleResponse(StudentManagerActivity.this, msg, code)) {
                            presenter.moveStudentToDefaultGroup(groupedStudents, selectedKey, selectedIndex, classId);
                            dataChanged = true;
                            studentAdapter.refresh();
                            // The increment is guarded, so a null count skips it and a non-numeric
                            // count is logged instead of crashing.
                            try {
                                if (classEntity != null && classEntity.getStudentCount() != null) {
                                    int num = (Integer.parseInt(classEntity.getStudentCount()) + 1);
                                    classEntity.setStudentCount(num + "");
                                    classCountTv.setText("共" + num + "人");
                                }
                            } catch (Exception e) {
                                logError(getClass(), "error_1", e);
                            }
                        }
                        break;
                    case 1084://编辑学生名字
                        if (presenter.checkResult(msg, code, StudentManagerActivity.this)) {
                            // Writes the name saved in onClick into the selected entity, then
                            // clears it.
                            groupedStudents.get(selectedKey).get(selectedIndex).setUserName(newName);
                            newName = "";
                            studentAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                // Runs for every code, including codes no branch matches.
                dismissProgress();
            }
        });

    }

    /**
     * Takes the student out of its current list by index, sets the new group ID and inserts it
     * first in the target list. The target key must already be in the map. The adapter refreshes
     * whenever the response is accepted, even if the old key was missing.
     */
    private void moveStudentToGroup(String msg, int code, String newKey, int groupId) {
        if (presenter.handleResponse(this, msg, code)) {
            if (groupedStudents.containsKey(selectedKey)) {
                StudentEntity student = groupedStudents.get(selectedKey).remove(selectedIndex);
                student.setGroupID(groupId);
                groupedStudents.get(newKey).add(0, student);
            }
            studentAdapter.refresh();
        }
    }

    private void updateEmptyView() {
        // The footer is removed before it is added back, so repeated calls never stack two
        // footers; removing one that is absent has no effect.
        if (groupedStudents.size() > 0) {
            emptyListView.setVisibility(View.GONE);
            studentList.getRefreshableView().removeFooterView(emptyFooterView);
        } else {
            emptyListView.setVisibility(View.VISIBLE);
            studentList.getRefreshableView().removeFooterView(emptyFooterView);
            studentList.getRefreshableView().addFooterView(emptyFooterView);
        }
    }

    @Override
    public TextView getStatusView() {
        return classCountTv;
    }

    @Override
    public Button[] getActionButtons() {
        return topButtons;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public LinearLayout[] getRowLayouts() {
        return contentContainers;
    }


    /**
     * 页面关闭
     */
    private void exitPage() {
        // Only after a change is the previous screen reopened with the change action, chosen by
        // fromPage; an unmatched fromPage just finishes.
        if (dataChanged) {
            if (fromPage.equals("ClassManagerActivity")) {
                openActivityWithAction(ClassManagerActivity.class, "com.valteza.teacher.CHANGE_CLASS_DATA");
            } else if (fromPage.equals("NewClassManagerActivity")) {
                openActivityWithAction(NewClassManagerActivity.class, "com.valteza.teacher.CHANGE_CLASS_DATA");
            } else if ("NewMeFragment".equals(fromPage)) {
                openActivityWithAction(MainActivity.class, "com.valteza.teacher.CHANGE_CLASS_DATA");
            }
        }
        finish();
    }

    /**
     * 隐藏弹窗
     */
    private void dismissPopups() {
        // Each window is null until first shown, so every one is null-checked, and only those
        // showing are dismissed.
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        if (deleteWindow != null && deleteWindow.isShowing()) {
            deleteWindow.dismiss();
        }
        if (refuseWindow != null && refuseWindow.isShowing()) {
            refuseWindow.dismiss();
        }
        if (nameEditWindow != null && nameEditWindow.isShowing()) {
            nameEditWindow.dismiss();
        }
    }

}
