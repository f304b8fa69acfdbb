/*
 * Collects string constants, each a camel-case event or action name, so other code can refer to
 * one shared constant instead of repeating the literal; the class has no methods or state beyond
 * these fields.
 */
package com.valteza.teacher.common;

public class EventNames
{
    /**
     * 家长信息
     */
    public static final String PARENT_NOTICE = "parentNotice";

    public static final String GET_MORE = "getMore";

    public static final String ON_SELECT_QUESTION = "onSelectQuestion";

    public static final String ON_LOAD_FINISH = "onLoadFinish";

    public static final String ON_SELECT_ALL = "onSelectAll";
    public static final String UN_SELECT_ALL = "unSelectAll";
    public static final String ON_OPEN_USER_ANSWER = "onOpenUserAnswer";
    public static final String ON_NEXT_KNOWLEDGE = "onNextKnowledge";
    public static final String ON_CORRECT = "onCorrect";
    public static final String ON_OPEN_QUESTION = "onOpenQuestion";
    public static final String ON_TITLE = "onTitle";
    public static final String ON_LARGE_IMG = "onLargeImg";
    public static final String ON_OPEN_CLASS = "onOpenClass";
    public static final String ON_LOOK_QUESTIONS = "onLookQuestions";
    public static final String ON_REMIND = "onRemind";
    public static final String SET_QUESTION_AUDIO = "setQuestionAudio";
    public static final String ON_DELETE_VIDEO = "onDeleteVideo";
    public static final String ON_PLAY_VIDEO = "onPlayVideo";
    public static final String ON_EXPORT_REPORT = "onExportReport";
    public static final String ON_ROLL = "onRoll";
    public static final String ON_READY = "onReady";
    /**
     * Holds the same string as ON_CORRECT, so any code that compares these values by content
     * cannot tell the two names apart.
     */
    public static final String ON_CORRECT_FEEDBACK = "onCorrect";

    public static final String SEND_PROMPT = "sendPrompt";

    /**
     * The value keeps an upper-case D, so a match made on exact text must use getID rather than
     * getId.
     */
    public  static  final String GET_ID= "getID";

    public static final String ON_SHARE_INVITATION = "onShareInvitation";
    public static final String ON_SHARE_CURRENT_URL = "onShareCurrentUrl";

    //发送跳转到页面的链接
    public static final String GO_TO_OUT_LINK = "goToOutLink";

}
