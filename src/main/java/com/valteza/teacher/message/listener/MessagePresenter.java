/*
 * Drives the message screen: it loads and deletes messages, marks them read and keeps a per-class
 * cache in messagesByClass, where key 0 holds every message. Requests go through MessageRequests
 * with codes 1032 for the list, 1033 for delete, 1071 for the week report and 1077 for read.
 * resultBack handles 1032 and 1033 replies on the UI thread. A list reply rebuilds the cache and
 * gives each ShowMsgListFragment the list for its class id. A delete reply removes the message
 * that deleteItem recorded. Methods that touch view, activity or the cache need the MessageView
 * constructor; the no-argument constructor sets only messageApi.
 */
package com.valteza.teacher.message.listener;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.base.ResultCallback;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.WeeklyBriefingEntity;
import com.valteza.teacher.message.adapter.MessageListAdapter;
import com.valteza.teacher.message.fragment.ShowMsgListFragment;
import com.valteza.teacher.message.view.MessageView;
import com.valteza.teacher.modules.chart.activity.KnowledgePromoteActivity;
import com.valteza.teacher.request.MessageRequests;
import com.valteza.teacher.util.DateFormats;
import com.valteza.teacher.util.NetworkUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessagePresenter extends ActivityHelper {

    /**
     * Supplies the activity and the fragments whose lists and adapters this presenter updates.
     */
    private MessageView view;
    private MessageRequests messageApi;
    /**
     * Key 0 is the full list, and other keys are class ids. The map is replaced wholesale on each
     * accepted 1032 reply and stays null under the no-argument constructor.
     */
    private Map<Integer,List<MessageEntity>> messagesByClass;
    /**
     * Set by deleteItem and read by onDeleteMessageResult to know which class list to trim. It
     * stays -1 until the first deleteItem call.
     */
    private int currentClassId = -1;
    private int currentIndex = -1;
    /**
     * The message a pending delete refers to. It is removed by equality from the cached lists when
     * the 1033 reply succeeds.
     */
    private MessageEntity currentMessage;
    private BaseFragmentActivity activity;

    /**
     * With this constructor the cache is null, so insertNewMessage does nothing, and methods using
     * view or activity fail into their catch blocks.
     */
    public MessagePresenter(){
        messageApi = new MessageRequests();
    }

    /**
     * 插入新消息
     * @param msg
     */
    public void insertNewMessage(MessageEntity msg){
        try {
            // Needs a list reply to have been parsed first. parseMessagesByClass puts key 0 for
            // every accepted reply, which the next line relies on.
            if (msg !=null && messagesByClass !=null){
                msg.setIsRead(false);
                // New messages go to index 0 so they appear at the top, matching the head of the
                // cached lists.
                messagesByClass.get(0).add(0, msg);
                // 不属于班级的消息(classID 0)只在全部列表中插入一次; 班级尚无消息时先为它建列表
                if (msg.getClassID() != 0) {
                    if (!messagesByClass.containsKey(msg.getClassID()))
                        messagesByClass.put(msg.getClassID(), new ArrayList<MessageEntity>());
                    messagesByClass.get(msg.getClassID()).add(0, msg);
                }

                ((ShowMsgListFragment) view.getFragmentMap().get(0)).getMessages().add(0,msg);
                if (msg.getClassID() != 0)
                    ((ShowMsgListFragment) view.getFragmentMap().get(msg.getClassID())).getMessages().add(0,msg);

                ((ShowMsgListFragment) view.getFragmentMap().get(0)).getAdapter().notifyDataSetChanged();
                ((ShowMsgListFragment) view.getFragmentMap().get(msg.getClassID())).getAdapter().notifyDataSetChanged();

            }
        } catch (Exception e) {
            logError(getClass(),"error_15",e);
        }
    }

    /**
     * The main constructor. It caches the view's activity and starts an empty insertion-ordered
     * cache.
     */
    public MessagePresenter(MessageView view){
        this.view = view;
        messageApi = new MessageRequests();
        activity = view.getBaseActivity();
        messagesByClass = new LinkedHashMap<>();
    }

    public void openKnowledgePromote(String url, int currentClassId,BaseActivity context){
        // knowledgeID must parse as an int and knowledgeName must be UTF-8 URL-encoded. A missing
        // or bad parameter throws, is logged and opens nothing.
        try {
            Map<String,String> map = parseUrlParams(url);
            int konwledgeId = Integer.parseInt(map.get("knowledgeID"));
            String knowledgeName = URLDecoder.decode(map.get("knowledgeName"),"utf-8");
            Bundle bundle = new Bundle();
            NewKnowledgeEntity kle = new NewKnowledgeEntity();
            kle.setKnowledgeID(konwledgeId);
            kle.setKnowledgeName(knowledgeName);
            bundle.putSerializable("NewKnowledgeEntity",kle);
            // The level and time scope are fixed; only the knowledge and the class come from the
            // caller.
            bundle.putInt("knowledgeLevel",3);
            bundle.putInt("classID",currentClassId);
            bundle.putString("timeScope","1M");
            context.openActivityWithBundle(KnowledgePromoteActivity.class,bundle);
        } catch (Exception e) {
            logError(getClass(),"error_14",e);
        }
    }

    /**
     * 删除消息
     * @param messageId  消息Id
     * @param messageType 消息类型
     * @param listener
     * @param context
     */
    public void deleteMessage(int messageId, int messageType,ResultCallback listener, BaseActivity context){
        // Sends the same 1033 delete as deleteItem but through the given activity. It does not
        // record currentClassId or currentMessage, so a 1033 reply in resultBack uses whatever
        // deleteItem last stored.
        try{
            if (checkNetwork(context)){
                // Progress is shown only when a request is actually sent; resultBack dismisses it.
                context.showProgress();
                JSONObject jo = new JSONObject();
                jo.put("messageID",messageId);
                jo.put("messageType",messageType);
                messageApi.deleteCommonMessage(jo,listener, 1033);
            }
        }catch (Exception ex){
            logError(getClass(),"error_6",ex);
        }
    }

    /**
     * 删除选中对应的Item
     * @param classId
     * @param index
     * @param mse
     * @param listener
     */
    public void deleteItem(int classId,int index,MessageEntity mse,ResultCallback listener){
        try{
            // The class, index and message are stored before sending so onDeleteMessageResult can
            // find what to remove once the reply arrives.
            if (checkNetworkFragment(activity)){
                currentClassId = classId;
                currentIndex = index;
                currentMessage = mse;
                activity.showProgress();
                JSONObject jo = new JSONObject();
                jo.put("messageID",mse.getMessageID());
                jo.put("messageType",mse.getMessageType());
                messageApi.deleteCommonMessage(jo,listener, 1033);
            }
        }catch (Exception ex){
            logError(getClass(),"error_12",ex);
        }
    }

    /**
     * 请求HtmlUrl
     * @param messageId
     * @param context
     * @param listener
     */
    public void requestHtmlUrl(String messageId, BaseActivity context, ResultCallback listener){
        try {
            // The message id travels under the key htmlURL. resultBack has no case for 1071, so
            // there such a reply only dismisses progress.
            if (checkNetwork(context)) {
                JSONObject jo = new JSONObject();
                jo.put("htmlURL", messageId);
                messageApi.exportWeekReport(jo, listener, 1071);
            }
        }catch (Exception ex){
            logError(getClass(),"error_9",ex);
        }
    }

    /**
     * 加载消息列表
     */
    public void loadAllMessages(ResultCallback listener, BaseActivity context){
        try {
            if (checkNetwork(context)){
                context.showProgress();
                messageApi.getMessageList(new JSONObject(),listener, 1032);
            }
        } catch (Exception e) {
            logError(getClass(),"error_1",e);
        }
    }

    /**
     * 刷新消息列表
     */
    public void refreshMessageList(ResultCallback listener,BaseFragmentActivity context){
        // Unlike loadAllMessages, this uses the fragment network check. When offline, each message
        // list fragment refreshes its empty state instead of waiting on a request.
        try {
            if (checkNetworkFragment(context)){
                context.showProgress();
                messageApi.getMessageList(new JSONObject(),listener,1032);
            }else{
                for (int i =0;i<view.getFragments().size();i++){
                    if (view.getFragments().get(i) instanceof ShowMsgListFragment)
                        ((ShowMsgListFragment)view.getFragments().get(i)).updateEmptyState();
                }
            }
        } catch (Exception e) {
            logError(getClass(),"error_2",e);
        }
    }


    /**
     * 查询班级的索引
     * @param classId
     * @return
     */
    public int findClassIndex(int classId,BaseActivity context){
        // Returns the position of the class in the teacher's class list. For classes [12, 7], id 7
        // gives 1. An unknown id or a null list also gives 0, the same as the first class.
        if (context.app.getTeacherUser().getMyClass()!=null){
            for (int i =0;i<context.app.getTeacherUser().getMyClass().size();i++){
                if (((ClassEntity) context.app.getTeacherUser().getMyClass().get(i)).getClassID() == classId)
                    return i;
            }
        }
        return 0;
    }

    /**
     * 获得周简报内容
     * @param wbf
     * @return
     */
    public String getWeeklyBriefingText(WeeklyBriefingEntity wbf){
        // Type 1 yields the weekly homework-count text and type 2 the monthly one; any other type
        // yields an empty string.
        String text = "";
        if (wbf.getWeeklyType() == 1)
            text = "本周班级作业次数" + wbf.getHomeworkCount()+"次";
        else if (wbf.getWeeklyType() == 2)
            text = "本月班级作业次数" + wbf.getHomeworkCount()+"次";
        return text ;
    }

    /**
     * 将消息Json转成消息Entity
     * @param message
     * @param context
     * @return
     */
    public MessageEntity parseMessage(String message,BaseActivity context){
        try {
            // Returns null when parsing fails, so callers must check before use.
            return JSON.parseObject(message,MessageEntity.class);
        } catch (Exception e) {
            logError(getClass(),"error_5",e);
            return null;
        }
    }

    /**
     * 格式化周简报时间
     * @param wbf
     * @return
     */
    public String formatWeeklyBriefing(WeeklyBriefingEntity wbf){
        // Builds the title with spaces turned into hyphens, then the day range in brackets. Each
        // part of dayTime split on "-" is re-formatted from dotDateFormat to dotMonthDayFormat,
        // with a hyphen only after the first. On a parse error, the text built so far is returned.
        StringBuilder sb  = new StringBuilder();
        try {
            sb.append(wbf.getWeeklyTitle().replaceAll(" ","-"));
            sb.append("(");
            String[] temp = wbf.getDayTime().split("-");
            for (int i =0 ;i< temp.length;i++){
                sb.append(DateFormats.dotMonthDayFormat.format(DateFormats.dotDateFormat.parse(temp[i])));
                if (i == 0)
                    sb.append("-");
            }
            sb.append(")");
        } catch (Exception e) {
            logError(getClass(),"error_13",e);
        }
        return sb.toString();
    }

    /**
     * 处理删除消息结果
     * @param result
     * @param requestCode
     */
    public void onDeleteMessageResult(String result, int requestCode){
        try {
            // The reply is matched to the stored currentClassId and currentMessage, not to
            // anything in the reply. When currentClassId is 0, both removals hit the same list and
            // the second finds nothing.
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponse(object,activity,requestCode)){
                messagesByClass.get(currentClassId).remove(currentMessage);
                messagesByClass.get(0).remove(currentMessage);
                for (int i =0;i<view.getFragments().size();i++){
                    if (view.getFragments().get(i) instanceof ShowMsgListFragment){
                        int classID = ((ShowMsgListFragment) view.getFragments().get(i)).getClassEntity().getClassID();
                        // Only the all-messages fragment and the fragment of the deleted message's
                        // class are refreshed.
                        if (classID == 0 || classID == currentClassId)
                            ((ShowMsgListFragment) view.getFragments().get(i)).updateMessages(messagesByClass.get(classID));
                    }
                }
            }
        } catch (Exception e) {
            logError(getClass(),"error_8",e);
        }
    }

    /**
     * 检查是否请求成功
     * @param result
     * @param requestCode
     * @return
     */
    public boolean checkResult(String result, int requestCode, BaseActivity context){
        try {
            // Returns false for invalid JSON as well as for a rejected response.
            JSONObject object = new JSONObject(result);
            return  checkActivityResponse(object,context,requestCode);
        } catch (Exception e) {
            logError(getClass(),"error_7",e);
        }
        return false;
    }

    /**
     * 将消息Json转换list
     * @param result
     * @param requestCode
     * @return
     */
    public List<MessageEntity> parseMessageList(String result, int requestCode, BaseActivity context){
        // Returns an empty list on any failure. Unlike parseMessagesByClass, the order is left as
        // the server sent it.
        List<MessageEntity> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            if (checkActivityResponse(object,context,requestCode)){
                List<MessageEntity> temp = JSON.parseArray(object.optJSONArray("messageList").toString(),MessageEntity.class);
                for (MessageEntity messageEntity:temp){
                    // Messages of type 15 are left out here and in parseMessagesByClass.
                    if (messageEntity.getMessageType() == 15)
                        continue;
                    list.add(messageEntity);
                }
            }
        } catch (Exception e) {
            logError(getClass(),"error_3",e);
        }
        return  list;
    }


    /**
     * 将消息Json转换list并根据班级类型进行分类
     * @param result
     * @param requestCode
     * @return
     */
    public Map<Integer,List<MessageEntity>> parseMessagesByClass(String result, int requestCode){
        Map<Integer,List<MessageEntity>> messageMap = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(result);
            if (checkFragmentResponse(object,activity,requestCode)){
                List<MessageEntity> temp = JSON.parseArray(object.optJSONArray("messageList").toString(),MessageEntity.class);
                // Sorts by MessageEntity's own ordering before grouping, so each class list keeps
                // that order.
                Collections.sort(temp);
                List<MessageEntity> allMessage = new ArrayList<>();
                for (MessageEntity messageEntity:temp){
                    if (messageEntity.getMessageType() == 15)
                        continue;
                    allMessage.add(messageEntity);
                }
                // The -1 start forces a lookup for the first message. Later lookups happen only
                // when the class id changes, and a class seen earlier reuses its list. For
                // example, [5, 5, 8, 5] gives key 5 three messages and key 8 one.
                int classId = -1;
                for (MessageEntity me:allMessage){
                    if (me.getClassID() != classId){
                        classId = me.getClassID();
                        if (!messageMap.containsKey(classId))
                            messageMap.put(classId, new ArrayList<MessageEntity>());
                    }
                    messageMap.get(classId).add(me);
                }
                // Messages without a class collected under key 0 are dropped, and key 0 becomes
                // the full list. Removing first also moves key 0 to the end of the insertion
                // order.
                if (messageMap.containsKey(0)){
                    messageMap.remove(0);
                }
                messageMap.put(0, allMessage);
            }
        } catch (Exception e) {
            logError(getClass(),"error_4",e);
        }
        return  messageMap;
    }

    /**
     * 标记单个消息已读
     * @param mse
     * @param listener
     */
    public void markMessageRead(int currentClassId,int currentIndex,MessageEntity mse,ResultCallback listener){
        try {
            // Acts only on unread messages. The parameters shadow the fields of the same name,
            // which are left unchanged.
            if (!mse.getIsRead()){
                mse.setIsRead(true);
                for(int i =0;i<view.getFragments().size();i++){
                    if (view.getFragments().get(i) instanceof ShowMsgListFragment){
                        int classID = ((ShowMsgListFragment) view.getFragments().get(i)).getClassEntity().getClassID();
                        // Redraws the all-messages fragment and the one for the given class, so
                        // the read state shows at once.
                        if (classID == 0 || classID == currentClassId)
                            ((ShowMsgListFragment) view.getFragments().get(i)).getAdapter().notifyDataSetChanged();
                    }
                }
                // Offline, the message stays marked read locally and the server is never told.
                if (NetworkUtils.isNetworkAvailable(activity)){
                    JSONObject jo = new JSONObject();
                    jo.put("messageID",mse.getMessageID());
                    jo.put("messageType",mse.getMessageType());
                    messageApi.readCommonMessage(jo,listener,1077);
                }
            }
        } catch (Exception e) {
            logError(getClass(),"error_11",e);
        }
    }

    /**
     * 标记单条已读
     * @param me
     * @param adapter
     * @param context
     * @param listener
     */
    public void markItemRead(MessageEntity me, MessageListAdapter adapter,BaseActivity context,ResultCallback listener){
        try {
            // The local flag and redraw happen only once. The read request below is sent whenever
            // a network is available, even for a message already read.
            if (!me.getIsRead()){
                me.setIsRead(true);
                adapter.notifyDataSetChanged();
            }
            if (NetworkUtils.isNetworkAvailable(context)){
                JSONObject jo = new JSONObject();
                jo.put("messageID",me.getMessageID());
                jo.put("messageType",me.getMessageType());
                messageApi.readCommonMessage(jo,listener,1077);
            }
        } catch (Exception e) {
            logError(getClass(),"error_10",e);
        }
    }

    /**
     * 返回结果
     * @param obj
     */
    public void resultBack(Object... obj) {
        // Expects the request code as an Integer at index 0 and the reply as a String at index 1.
        // Other types throw ClassCastException.
        final int requestCode = (Integer) obj[0];
        final String result = (String) obj[1];
        // Posted to the UI thread because both cases change fragment lists and adapters.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1032://请求消息列表
                        // Each fragment gets the list for its class id. A class with no messages
                        // gets null from the map.
                        messagesByClass = parseMessagesByClass(result, requestCode);
                        for (int i=0;i<view.getFragments().size();i++){
                            if (view.getFragments().get(i) instanceof ShowMsgListFragment){
                                ((ShowMsgListFragment)view.getFragments().get(i)).updateMessages(messagesByClass.get(((ShowMsgListFragment) view.getFragments().get(i)).getClassEntity().getClassID()));
                            }
                        }
                        break;
                    case 1033://删除消息
                        onDeleteMessageResult(result, requestCode);
                        break;
                }
                // Runs for every request code, including unhandled ones such as 1071, so progress
                // is always dismissed.
                activity.dismissProgress();
            }
        });
    }


}
