/*
 * Empty subclass of ActivityHelper that adds no members.
 */
package com.valteza.teacher.message.listener;

import com.valteza.teacher.base.ActivityHelper;

public class MessageBasePresenter extends ActivityHelper{


}
