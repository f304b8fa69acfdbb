/*
 * Singleton logger that always echoes each message to logcat. When logging is enabled and a
 * teacher is signed in, it also writes the message through log4j to a per-teacher file under
 * AppConfig.LOG_DIR. The log4j file is configured lazily: writeLog calls initAppender on first
 * use, when the current file no longer exists, or when the signed-in teacher ID differs from the
 * one the file was set up for. logInfo, logError and logTrace each pass a level code to writeLog,
 * which maps it to the matching log4j call on a logger named after the caller's class.
 */
package com.valteza.teacher.util;

import android.os.Build;
import android.util.Log;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.entity.TeacherUserEntity;

import java.io.File;
import java.util.Date;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 描述:app日志管理类
 **/
public class AppLogger {

    /**
     * Created on first getInstance call; the method is synchronized so concurrent first calls
     * still create only one instance.
     */
    private static AppLogger instance;

    private LogConfigurator appender;

    private static final int LEVEL_INFO = 0;

    private static final int LEVEL_ERROR = 1;

    private static final int LEVEL_TRACE = 2;

    /**
     * Teacher ID the current log file was configured for, -1 until initAppender first runs;
     * writeLog compares it with the signed-in teacher to decide whether to reconfigure.
     */
    private int teacherId = -1;

    /**
     * Kept so writeLog can check that the file still exists; if it has been deleted, the next
     * write reconfigures log4j and recreates it.
     */
    private File logFile; //当前日志文件

    private AppLogger(){

    }

    public synchronized static AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    /**
     * 描述: 设置appender配置
     **/
    private void initAppender(){

        // Assumes a signed-in teacher; writeLog only calls this after checking that
        // getTeacherUser() is non-null.
        TeacherUserEntity teacher = MyApplication.getInstance().getTeacherUser();
        teacherId = teacher.getTeacherID();
        // Name is teacherId-yyyyMMdd-serial.txt, e.g. teacher 42 on 20 July 2017 gives
        // "42-20170720-<serial>.txt".
        String fileName = teacher.getTeacherID() + "-" +DateFormats.compactDateFormat.format(new Date())
                + "-" + Build.SERIAL + ".txt";
        logFile = new File(AppConfig.LOG_DIR, fileName);
        appender = new LogConfigurator();

        // Must be the same path as logFile, so that the existence check in writeLog tracks the
        // file log4j actually writes.
        appender.setFileName(AppConfig.LOG_DIR + File.separator + fileName);
        // Level.ALL at the root lets trace events through; a higher root level would drop logTrace
        // output from the file.
        appender.setRootLevel(Level.ALL);
        appender.setLevel("org.apache", Level.ALL);
        // Each line holds the date, the level padded to five characters, the last two parts of the
        // logger name, the source line and the message.
        appender.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        appender.setMaxFileSize(5 * 1024 * 1024);
        appender.setImmediateFlush(true);
        // Applies the settings to log4j, so later Logger.getLogger calls, including the ones in
        // writeLog, write to this file.
        appender.configure();
        Logger.getLogger(AppLogger.class).info(teacher.getTeacherID()
                +" AndroidTeacherLog:" + DateFormats.dateTimeMinuteFormat.format(new Date()));
    }

    /**
     * 写入日志
     * @param cls
     * @param message
     */
    private void writeLog(Class cls, String message, int level){
        // Runs before the enableLog and sign-in checks, so every message reaches logcat even when
        // file logging is off.
        Log.e("DBC", message);
        try {
            if(AppConfig.enableLog && MyApplication.getInstance().getTeacherUser() != null){
                // Reconfigures on first use, when the file is gone, or when a different teacher
                // has signed in.
                if(logFile == null || !logFile.exists()
                        || teacherId != MyApplication.getInstance().getTeacherUser().getTeacherID()){
                    initAppender();
                }
                // A level code other than the three constants writes nothing to the file.
                if(level == LEVEL_INFO) {
                    Logger.getLogger(cls).info(message);
                }else if(level == LEVEL_ERROR){
                    Logger.getLogger(cls).error(message);
                }else if(level == LEVEL_TRACE){
                    Logger.getLogger(cls).trace(message);
                }
            }
        }catch(Exception e){
            // Exceptions are caught so logging never throws to callers; the error is echoed to
            // logcat unless getServerType() returns 2.
            if(AppConfig.getServerType() != 2)
                Log.e("Leo", getClass() + "_error_1:" + e.toString());
        }
    }

    /**
     * 写入日志(错误)
     * @param cls
     * @param message
     */
    public void logError(Class cls,String message){
        writeLog(cls, message, LEVEL_ERROR);
    }

    /**
     * 写入日志(信息)
     * @param cls
     * @param message
     */
    public void logInfo(Class cls,String message){
        writeLog(cls, message, LEVEL_INFO);
    }

    /**
     * 写入日志(调试)
     * @param cls
     * @param message
     */
    public void logTrace(Class cls,String message){
        writeLog(cls, message, LEVEL_TRACE);
    }
}
