/*
 * Builds message list rows: getView inflates message_item_layout for each new row, keeps a
 * MessageItemHolder in its view tag and binds the message at that position. bind chooses the icon,
 * type label, title, name line and optional proportion text from the message type code, with a
 * read or unread icon variant picked by getIsRead. Class names come from the current teacher
 * user's class list in MyApplication when the message's class id is found there, and from the
 * message's own class name otherwise. Receiver names for types 1 to 4 are joined by
 * setReceiverNames, and every row ends with its formatted creation time.
 */
package com.valteza.teacher.message.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.R;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.MessageEntity;
import com.valteza.teacher.util.DateFormats;

import java.util.List;

/**
 * 描述：消息列表Adapter
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, not copied; changes the caller makes to it appear
     * once the list view asks for rows again.
     */
    private List<MessageEntity> messages;
    private Context context;

    public MessageListAdapter(List<MessageEntity> data, Context context){
        this.messages = data;
        this.context = context;
    }

    @Override
    public MessageEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.message_item_layout, null);
            holder = new MessageItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever messages are inserted or removed
        // ahead of a row.
        return position;
    }

    /**
     * Views are found once per row and reused by getView for any message type. Each bind clears
     * the type text and hides the proportion view first; other views the current type leaves
     * untouched keep whatever an earlier bind set.
     */
    private class MessageItemHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView typeView;
        private TextView titleView;
        private TextView proportionView;
        private TextView timeView;

        public MessageItemHolder(View v) {
            iconView = (ImageView) v.findViewById(R.id.msg_ico);
            nameView = (TextView) v.findViewById(R.id.msg_name_tv);
            typeView = (TextView) v.findViewById(R.id.msg_type_tv);
            titleView = (TextView) v.findViewById(R.id.msg_title_tv);
            proportionView = (TextView) v.findViewById(R.id.msg_proportion_tv);
            timeView = (TextView) v.findViewById(R.id.msg_receive_time_tv);
        }

        /**
         * 通过Id查询班级
         */
        private ClassEntity findClassById(int classID) {
            // Walks the teacher's class list on every bind and returns the first class with a
            // matching id, or null when the list is null, empty or has no match.
            List<ClassEntity> myClass = MyApplication.getInstance().getTeacherUser().getMyClass();
            if (myClass != null && myClass.size() > 0) {
                for (ClassEntity item : myClass) {
                    if (item.getClassID() == classID) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * 设置消息接收者
         * 规则：最多显示前3个名字，超过3个时追加总人数
         *
         * @param name 显示名字的控件
         * @param tv   超过3人时改变颜色的控件
         * @param data 消息
         */
        private void setReceiverNames(final TextView name, TextView tv, MessageEntity data) {
            //收件人名字字符串构造
            StringBuilder builder = new StringBuilder();
            //名字显示数量
            int nameShowCount;

            // With a null or empty receiver list the name line is cleared and tv's color is left
            // untouched.
            if (data.getReceivers() != null && data.getReceivers().size() > 0) {
                // Above three receivers, tv turns color_aaaaaa; with three or fewer its color is
                // whatever it already was. Example: five receivers A to E give "A,B,C等5人", while
                // two receivers give "A,B".
                if (data.getReceivers().size() > 3) {
                    nameShowCount = 3;
                    tv.setTextColor(ContextCompat.getColor(context, R.color.color_aaaaaa));
                } else {
                    nameShowCount = data.getReceivers().size();
                }

                for (int index = 0; index < nameShowCount; index++) {
                    builder.append(data.getReceivers().get(index).getStudentOrteacherName());
                    // Commas go only between names, never after the last shown name.
                    if (index != nameShowCount - 1) {
                        builder.append(",");
                    }
                }
                // Uses the same threshold of three as above, so the total count is appended
                // exactly when the list was cut short.
                if (data.getReceivers().size() > 3) {
                    //显示总人数
                    builder.append("等" + data.getReceivers().size() + "人");

                }
                name.setText(builder.toString());
            } else {
                name.setText("");
            }
        }


        public void bind(MessageEntity data) {

            // Read once here; every case below uses it only to pick between an icon and its unread
            // variant.
            boolean isRead = data.getIsRead();
            // Looked up for every message, but only types 13, 14, 17 and 7 use the result, each
            // falling back to data.getClassName() when it is null.
            ClassEntity aClass = findClassById(data.getClassID());
            typeView.setText("");
            // Cases that show the proportion line make it visible again. Types 1 and 2 never do,
            // so for them it stays hidden even though setReceiverNames may recolor it.
            proportionView.setVisibility(View.GONE);
            switch (data.getMessageType()) {

                case 11: //系统消息

                    if (isRead) {
                        iconView.setImageResource(R.drawable.sys_message_ico);
                    } else {
                        iconView.setImageResource(R.drawable.sys_message_ico_n);
                    }

                    typeView.setText("[系统消息]");
                    // Type 11 and type 12 differ only in the title string, submit_feedback against
                    // reply_feedback.
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    nameView.setText(data.getSenderName());
                    titleView.setText(context.getString(R.string.submit_feedback));
                    proportionView.setText(context.getString(R.string.check_details));
                    proportionView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    proportionView.setVisibility(View.VISIBLE);

                    break;
                case 12:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.sys_message_ico);
                    } else {
                        iconView.setImageResource(R.drawable.sys_message_ico_n);
                    }

                    typeView.setText("[系统消息]");
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    nameView.setText(data.getSenderName());
                    titleView.setText(context.getString(R.string.reply_feedback));
                    proportionView.setText(context.getString(R.string.check_details));
                    proportionView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    proportionView.setVisibility(View.VISIBLE);
                    break;
                case 13://订正消息

                    if (isRead) {
                        iconView.setImageResource(R.drawable.correction_ico_y);
                    } else {
                        iconView.setImageResource(R.drawable.correction_ico_y_n);
                    }

                    titleView.setText("错题本还有错题未订正,请尽快订正");
                    // Example: with no matching class and a class name of X, the name line reads
                    // "X学生". A found class uses its toString() instead.
                    nameView.setText(aClass == null ? data.getClassName() + "学生" : aClass.toString() + "学生");
                    proportionView.setVisibility(View.GONE);

                    break;
                case 14://周报
                    if (isRead) {
                        iconView.setImageResource(R.drawable.weekly_ico);
                    } else {
                        iconView.setImageResource(R.drawable.weekly_ico_n);
                    }

                    // The title is built with the same class-name fallback as type 13. The type
                    // label stays empty from the reset at the top.
                    titleView.setText(aClass == null ? data.getClassName() + "作业周报" : aClass.toString() + "作业周报");
                    nameView.setText(data.getSenderName());
                    proportionView.setVisibility(View.GONE);
                    break;

                case 17:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.sys_message_ico);
                    } else {
                        iconView.setImageResource(R.drawable.sys_message_ico_n);
                    }

                    // Same class-name fallback as above, followed by the check_details link in the
                    // proportion line.
                    titleView.setText(aClass == null ? data.getClassName() + "作业已批改完成" : aClass.toString() + "作业已批改完成");
                    nameView.setText(data.getSenderName());
                    proportionView.setText(context.getString(R.string.check_details));
                    proportionView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    proportionView.setVisibility(View.VISIBLE);
                    break;

                case 23:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.promote_ico_y);
                    } else {
                        iconView.setImageResource(R.drawable.promote_ico_y_n);
                    }

                    // Only the label's color is set here; its text stays empty from the reset at
                    // the top. This also holds for types 24, 20, 21, 18, 19 and the default case.
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    titleView.setText(data.getTitle());
                    nameView.setText(data.getSenderName());

                    proportionView.setVisibility(View.VISIBLE);
                    proportionView.setText(context.getString(R.string.check_details));
                    proportionView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));

                    break;
                case 24:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.promote_ico_y);
                    } else {
                        iconView.setImageResource(R.drawable.promote_ico_y_n);
                    }

                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    titleView.setText(data.getTitle());
                    nameView.setText(data.getSenderName());

                    proportionView.setVisibility(View.VISIBLE);
                    proportionView.setText(context.getString(R.string.check_details));
                    proportionView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    break;

                // Type 20 has no statements of its own and falls through, so it renders exactly
                // like type 21.
                case 20:

                case 21:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.sys_message_ico);
                    } else {
                        iconView.setImageResource(R.drawable.sys_message_ico_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    //标题
                    titleView.setText(data.getTitle());
                    //昵称
                    nameView.setText(data.getSenderName());
                    //比例
                    proportionView.setVisibility(View.GONE);
                    break;

                case 18:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.class_manager_ico_r);
                    } else {
                        iconView.setImageResource(R.drawable.class_manager_ico_r_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    // Unlike its neighbours, type 18 takes its title from getTextMessage rather
                    // than getTitle.
                    titleView.setText(data.getTextMessage());
                    nameView.setText(data.getSenderName());
                    proportionView.setVisibility(View.GONE);

                    break;

                case 19:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.class_manager_ico_r);
                    } else {
                        iconView.setImageResource(R.drawable.class_manager_ico_r_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));

                    titleView.setText(data.getTitle());
                    nameView.setText(data.getSenderName());
                    proportionView.setVisibility(View.GONE);

                    break;

                case 7://班级申请消息
                    if (isRead) {
                        iconView.setImageResource(R.drawable.class_manager_ico_r);
                    } else {
                        iconView.setImageResource(R.drawable.class_manager_ico_r_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    typeView.setText("[班级管理]");
                    // The title is the join-request prefix followed by the class name, found class
                    // first, the message's class name otherwise.
                    titleView.setText(aClass == null ? "请求加入班级:" + data.getClassName() : "请求加入班级:" + aClass.toString());
                    nameView.setText(data.getSenderName());
                    proportionView.setVisibility(View.GONE);
                    break;
                case 22:

                    if (isRead) {
                        iconView.setImageResource(R.drawable.class_manager_ico_r);
                    } else {
                        iconView.setImageResource(R.drawable.class_manager_ico_r_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    typeView.setText("[班级管理]");
                    //标题
                    titleView.setText(data.getTitle());
                    //昵称
                    nameView.setText(data.getSenderName());
                    //比例
                    proportionView.setVisibility(View.GONE);
                    break;

                case 1: //点赞
                    if (isRead) {
                        iconView.setImageResource(R.drawable.thumbs_up_ico_y);
                    } else {
                        iconView.setImageResource(R.drawable.thumbs_up_ico_y_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    typeView.setText("[点赞]");
                    // The knowledge name is wrapped in square brackets ahead of a fixed suffix,
                    // e.g. "[K]知识点点赞" for a knowledge name K.
                    titleView.setText("[" + data.getKnowledgeName() + "]" + "知识点点赞");
                    // proportionView is passed only as the target for the over-three color. It
                    // stays hidden for this type.
                    setReceiverNames(nameView, proportionView, data);
                    break;
                case 2://留言
                    if (isRead) {
                        iconView.setImageResource(R.drawable.leaving_message_ico_y);
                    } else {
                        iconView.setImageResource(R.drawable.leaving_message_ico_y_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ddd23a));
                    typeView.setText("[留言]");
                    titleView.setText("[" + data.getKnowledgeName() + "]" + "知识点的留言");
                    setReceiverNames(nameView, proportionView, data);
                    break;

                case 3: //任务
                    if (isRead) {
                        iconView.setImageResource(R.drawable.promote_ico_y);
                    } else {
                        iconView.setImageResource(R.drawable.promote_ico_y_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    typeView.setText("[任务]");
                    titleView.setText("[" + data.getKnowledgeName() + "]" + "知识点提升任务");
                    setReceiverNames(nameView, proportionView, data);
                    // The target comes from the first receiver only, so the receiver list must
                    // hold at least one entry here. It is a fraction scaled by 100, e.g. 0.85
                    // becomes 85.0 before formatting.
                    double proficiencyDest1 = 100 * data.getReceivers().get(0).getProficiencyDest();
                    proportionView.setText("提升至:" + AppConfig.INTEGER_FORMAT.format(proficiencyDest1) + "%");
                    // Must come after setReceiverNames: with more than three receivers that call
                    // sets proportionView to grey, and this line restores the green.
                    proportionView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    proportionView.setVisibility(View.VISIBLE);
                    break;

                case 4: //完成任务
                    if (isRead) {
                        iconView.setImageResource(R.drawable.promote_c_ico_y);
                    } else {
                        iconView.setImageResource(R.drawable.promote_c_ico_y_n);
                    }

                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    typeView.setText("[完成任务]");
                    titleView.setText("[" + data.getKnowledgeName() + "]" + "知识点提升任务");
                    setReceiverNames(nameView, proportionView, data);
                    // Same computation as type 3, but the text is prefixed "达成目标:" instead of
                    // "提升至:".
                    double proficiencyDest = 100 * data.getReceivers().get(0).getProficiencyDest();
                    proportionView.setText("达成目标:" + AppConfig.INTEGER_FORMAT.format(proficiencyDest) + "%");
                    proportionView.setTextColor(ContextCompat.getColor(context, R.color.color_86c166));
                    proportionView.setVisibility(View.VISIBLE);
                    break;

                // Any type code not matched above lands here. It shows title and sender with the
                // system icon, and the proportion line is hidden.
                default:
                    if (isRead) {
                        iconView.setImageResource(R.drawable.sys_message_ico);
                    } else {
                        iconView.setImageResource(R.drawable.sys_message_ico_n);
                    }
                    typeView.setTextColor(ContextCompat.getColor(context, R.color.color_ab3b3a));
                    titleView.setText(data.getTitle());
                    nameView.setText(data.getSenderName());
                    proportionView.setVisibility(View.GONE);
                    break;

            }
            //时间
            timeView.setText(DateFormats.formatSlashDateTime(data.getCreateTime()));

        }
    }
}
