/*
 * Drives a screen that shows one student's diagnosis for a knowledge point. It fills the view from
 * the first receiver of the view's message, animates two progress bars, and requests the questions
 * the student has done. That request comes back through resultBack with code 1099, which parses
 * the reply into question groups and right/total counts held in fields. onClick reads those fields
 * to decide which follow-up screen to open, so the question buttons only have data once a reply
 * has been parsed.
 */
package com.valteza.teacher.count.presenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.R;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.request.KnowledgeApi;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.QuestionsEntity;
import com.valteza.teacher.entity.ReceiversData;
import com.valteza.teacher.util.AudioPlayer;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.mvp.count.view.MessageView;
import com.valteza.teacher.modules.count.activity.HistoricalTrendActivity;
import com.valteza.teacher.modules.count.activity.SubmitDiagnosisActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DiagnosisPresenter extends ActivityHelper {

    private MessageView view;
    private KnowledgeApi model;
    private BaseActivity activity;
    /**
     * Created with the presenter and bound to the Looper of the thread that builds it.
     * ProgressRunnable posts through this handler and then updates views, so the presenter must be
     * built on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Keys are "isRight" and "isWrong". A LinkedHashMap keeps right before wrong and is
     * Serializable, which the cast in onClick relies on. groupByScore fills it, and the whole map
     * is passed to the next screen.
     */
    private Map<String, List<QuestionsEntity>> questionGroups;
    /**
     * Read from the response's rightCount field, not counted from the grouped lists. questionCount
     * is the size of questionList. Both stay 0 until a 1099 reply parses.
     */
    private int rightCount = 0;
    private int questionCount = 0;

    public DiagnosisPresenter(MessageView view) {
        this.view = view;
        model = new KnowledgeApi();
        activity = view.getContext();
        questionGroups = new LinkedHashMap<>();
    }

    /**
     * Only a reply that passes checkActivityResponse is used. A missing questionList makes
     * optJSONArray return null and toString throw; the error is caught and logged. Counts and
     * groups are assigned only after a successful parse, so they then keep their earlier values.
     */
    private void parseQuestions(String json, int requestCode) {
        try {
            JSONObject j = new JSONObject(json);
            if (checkActivityResponse(j, activity, requestCode)) {
                List<QuestionsEntity> questionList = JSON.parseArray(j.optJSONArray("questionList").toString(), QuestionsEntity.class);
                questionCount = questionList.size();
                rightCount = j.optInt("rightCount");
                groupByScore(questionList);

            }
        } catch (Exception e) {
            logError(activity.getClass(), "error_3", e);
        }
    }

    /**
     * Splits questions by exact score: 100 goes to the right list, and any other value (e.g. 95 or
     * 0) goes to the wrong list. setMyIndex first records each question's position in the response
     * order, so questions keep their number after the split. An empty group is not put into the
     * map, so the next screen may find only one key. Null or empty input leaves the map untouched.
     */
    private void groupByScore(List<QuestionsEntity> entities) {
        if (entities != null && entities.size() > 0) {
            List<QuestionsEntity> rightList = new ArrayList<>();
            List<QuestionsEntity> errorList = new ArrayList<>();
            for (int i = 0; i < entities.size(); i++) {
                QuestionsEntity q = entities.get(i);
                q.setMyIndex(i);
                if (q.getScore() == 100) {
                    rightList.add(q);
                } else {
                    errorList.add(q);
                }
            }

            if (rightList.size() > 0)
                questionGroups.put("isRight", rightList);

            if (errorList.size() > 0)
                questionGroups.put("isWrong", errorList);
        }
    }

    /**
     * Animates a bar and its percent label from 0 up to destValue. Each run moves one step and
     * reposts itself after interval ms.
     */
    private class ProgressRunnable implements Runnable {
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * progress starts at -1 so that the first run's pre-increment shows 0.
         */
        private int destValue, progress = -1;
        private long interval = 1000;

        public ProgressRunnable(int destValue, ProgressBar pBar, TextView tv, long interval) {
            this.destValue = destValue;
            this.progressBar = pBar;
            this.interval = interval;
            this.textView = tv;
        }

        @Override
        public void run() {
            // Worked case: with destValue 72 and interval 10, 73 runs about 10 ms apart show 0
            // through 72. The last run clamps to destValue and does not repost. A destValue of 0
            // or below stops on the first run and shows destValue.
            if (++progress >= destValue) {
                handler.removeCallbacks(this);
                progress = destValue;
            } else {
                handler.postDelayed(this, interval);
            }
            progressBar.setProgress(progress);
            textView.setText(progress + "%");
        }
    }

    /**
     * Colors only the first line of the message text; the rest keeps its default color.
     */
    public SpannableStringBuilder buildMessageText(MessageEntity message){

        ForegroundColorSpan fcs = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_86c166));
        SpannableStringBuilder ssb;
        String[] s = null;

        if (message.getTextMessage().contains("\\r\\n")) {
            s = message.getTextMessage().split("\\r\\n");
        } else {
            s = message.getTextMessage().split("\\n");
        }
        // split drops trailing empty strings, so it returns no elements only when the text is
        // nothing but separators, e.g. "\n". In that case the knowledge name is shown instead,
        // fully colored.
        if (s != null && s.length > 0) {
            ssb = new SpannableStringBuilder(message.getTextMessage());
            ssb.setSpan(fcs, 0, s[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb = new SpannableStringBuilder(message.getKnowledgeName());
            ssb.setSpan(fcs, 0, message.getKnowledgeName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * 查询题目
     * @param listener
     */
    public void requestDiagnosis(ResultCallback listener) {
        try {
            // With no network nothing is sent and no progress is shown. Otherwise the progress
            // shown here is dismissed in resultBack.
            if (checkNetwork(activity)) {
                activity.showProgress();
                JSONObject json = new JSONObject();
                // Uses only the first receiver; an empty receiver list throws and is logged.
                // onClick sends the same four identifiers to the trend screen.
                json.put("studentID", view.getMessage().getReceivers().get(0).getStudentOrTeacherID());
                json.put("classID", view.getLayoutId());
                json.put("knowledgeID", view.getMessage().getKnowledgeID());
                json.put("knowledgeLevel", view.getMessage().getKnowledgeLevel());
                // 1099 is the code that resultBack acts on.
                model.getStudentKnowledgeHasdoneQuestions(json, listener, 1099);
            }
        } catch (Exception e) {
            logError(activity.getClass(), "error_2", e);
        }
    }

    public void showDiagnosisInfo() {
        try {
            ReceiversData data = view.getMessage().getReceivers().get(0);
            // Proficiencies are fractions scaled to percent, formatted with
            // AppConfig.INTEGER_FORMAT and parsed back; e.g. 0.72 becomes 72. A result that is not
            // a plain integer string throws and is logged, which skips the rest of the setup.
            int destValue = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(data.getProficiencyDest() * 100.0));
            int progress = Integer.parseInt(AppConfig.INTEGER_FORMAT.format(data.getProficiency() * 100.0));
            Drawable progressDrawable = null;
            Drawable loadingDrawable = null;
            // Tiers: 80 and up uses progress_bar_green, 60 and below uses progress_bar_red, and 61
            // to 79 uses progress_bar_yellow, each with a matching label color; 72 falls in the
            // yellow tier. The same tiers apply to the current proficiency below.
            if (destValue >= 80) {
                view.getDateTv().setTextColor(activity.getResources().getColor(R.color.color_86c166));
                progressDrawable = ContextCompat.getDrawable(activity, R.drawable.progress_bar_green);
            } else if (destValue <= 60) {
                view.getDateTv().setTextColor(activity.getResources().getColor(R.color.color_af3933));
                progressDrawable = ContextCompat.getDrawable(activity, R.drawable.progress_bar_red);
            } else {
                view.getDateTv().setTextColor(activity.getResources().getColor(R.color.color_ddd23b));
                progressDrawable = ContextCompat.getDrawable(activity, R.drawable.progress_bar_yellow);
            }

            if (progress >= 80) {
                view.getRankTv().setTextColor(activity.getResources().getColor(R.color.color_86c166));
                loadingDrawable = ContextCompat.getDrawable(activity, R.drawable.progress_bar_green);
            } else if (progress <= 60) {
                view.getRankTv().setTextColor(activity.getResources().getColor(R.color.color_af3933));
                loadingDrawable = ContextCompat.getDrawable(activity, R.drawable.progress_bar_red);
            } else {
                view.getRankTv().setTextColor(activity.getResources().getColor(R.color.color_ddd23b));
                loadingDrawable = ContextCompat.getDrawable(activity, R.drawable.progress_bar_yellow);
            }
            String level = data.getStudentOrteacherName() + "学生";

            view.getTimeTv().setText(level);
            view.getProgressBar().setProgressDrawable(progressDrawable);
            view.getLoadingBar().setProgressDrawable(loadingDrawable);

            // Both animations start 100 ms later and step every 10 ms. The target value drives the
            // progress bar and the date label; the current value drives the loading bar and the
            // rank label.
            handler.postDelayed(new ProgressRunnable(destValue, view.getProgressBar(), view.getDateTv(), 10), 100);
            handler.postDelayed(new ProgressRunnable(progress, view.getLoadingBar(), view.getRankTv(), 10), 100);

            // The audio row appears only when the message carries audio. Its label is the audio
            // time followed by a quote mark.
            if (!TextUtils.isEmpty(view.getMessage().getAudioMessage())) {
                view.getContainer().setVisibility(View.VISIBLE);
                view.getNameTv().setText(view.getMessage().getAudioTime() + " \"");
            } else {
                view.getContainer().setVisibility(View.GONE);
            }

            view.getTipTv().setText(buildMessageText(view.getMessage()));

            // Falls back to the logged-in teacher's name when the message has no sender name.
            if (TextUtils.isEmpty(view.getMessage().getSenderName())) {
                view.getScoreTv().setText(activity.app.getTeacherUser().getUserName());
            } else {
                view.getScoreTv().setText(view.getMessage().getSenderName());
            }
            // createTime is taken as seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic.
            view.getDateTextView().setText(DateFormats.slashDateTimeFormat.format(new Date(view.getMessage().getCreateTime() * 1000L)));
        } catch (Exception e) {
            logError(activity.getClass(), "error_1", e);
        }
    }

    /**
     * All three question buttons pass the whole questionGroups map, and the showRight flag tells
     * the next screen which group to show.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_question_btn:
                // The guards use the counts, not the map. With 10 questions and rightCount 7, both
                // the right and wrong buttons open the screen; with rightCount 10, the wrong
                // button shows a toast.
                if (rightCount > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showRight", true);
                    bundle.putSerializable("QuestionsEntity", (Serializable) questionGroups);
                    view.getContext().openActivityWithBundle(SubmitDiagnosisActivity.class, bundle);
                } else {
                    view.getContext().showToast("暂无做对的题目");
                }

                break;
            case R.id.wrong_question_btn:
                if (questionCount - rightCount > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showRight", false);
                    bundle.putSerializable("QuestionsEntity", (Serializable) questionGroups);
                    view.getContext().openActivityWithBundle(SubmitDiagnosisActivity.class, bundle);
                } else {
                    view.getContext().showToast("暂无做错的题目");
                }

                break;
            case R.id.promote_btn:
                // Opens the same screen as the wrong button with showRight false, but is allowed
                // whenever any question exists.
                if (questionCount > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showRight", false);
                    bundle.putSerializable("QuestionsEntity", (Serializable) questionGroups);
                    view.getContext().openActivityWithBundle(SubmitDiagnosisActivity.class, bundle);
                } else {
                    view.getContext().showToast("暂无提升题目");
                }
                break;
            case R.id.record_layout:
                AudioPlayer.getInstance().play(view.getMessage().getAudioMessage());
                break;
            case R.id.common_back_btn:
                activity.finish();
                break;
            case R.id.trend_btn:
                // Passes the same identifiers that requestDiagnosis sends, as separate ints.
                Bundle bundle = new Bundle();
                bundle.putInt("studentID", view.getMessage().getReceivers().get(0).getStudentOrTeacherID());
                bundle.putInt("classID", view.getLayoutId());
                bundle.putInt("knowledgeID", view.getMessage().getKnowledgeID());
                bundle.putInt("knowledgeLevel", view.getMessage().getKnowledgeLevel());
                activity.openActivityWithBundle(HistoricalTrendActivity.class,bundle);
                break;
        }
    }

    /**
     * objs[0] is the request code and objs[1] is the response text. Parsing runs on the calling
     * thread, and only the text updates are posted to the UI thread. The progress is dismissed for
     * every code, not just 1099.
     */
    public void resultBack(Object[] objs) {
        int requestCode = (int) objs[0];
        String json = (String) objs[1];
        if (requestCode == 1099) {
            parseQuestions(json, requestCode);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Worked case: 10 questions with rightCount 7 show 7, 3 and "(10题)".
                    view.getCountTv().setText(rightCount + "");
                    view.getPromptTv().setText((questionCount - rightCount) + "");
                    view.getQuestionCountTv().setText("(" + questionCount + "题)");
                }
            });
        }
        activity.dismissProgress();
    }
}
