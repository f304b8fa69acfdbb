/*
 * Stand-in for the SMS verification SDK's EventHandler (cn.smssdk), an outside service that can't be
 * had here: told the outcome of each request, as event (2 text code sent, 8 voice code sent, 3 code
 * checked), result (-1 done, 0 failed) and data (the error on failure).
 */
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
