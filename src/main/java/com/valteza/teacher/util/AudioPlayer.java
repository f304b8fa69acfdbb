/*
 * Plays one audio clip at a time, from an http URL or a local file path, through a single shared
 * MediaPlayer. play starts asynchronous preparation, and onPrepared then starts playback. loading
 * marks a clip as started until onCompletion clears it, paused sends the next play call to
 * resumeOrPlay, and currentPath decides whether a call targets the same clip. Calling play with
 * the same path while loading is set stops that clip; a different path tears the player down and
 * starts the new one.
 */
package com.valteza.teacher.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

/**
 * 音频播放器
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer player;
    private static AudioPlayer instance;
    /**
     * Set from the start of preparation until playback completes or the player is torn down; while
     * it is set, play acts as stop or switch.
     */
    private boolean loading = false;
    private boolean paused = false;
    private String currentPath = "";

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
        initPlayer();
    }

    private void initPlayer(){
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
    }

    public void pause(){
        if (player != null && player.isPlaying() && !paused){
            paused = true;
            player.pause();
        }
    }

    public void play(String str){
        Log.e("ABC","path--->"+str);
        try {
            // After stop or a switch the player is null, so a fresh one is built and both flags
            // are reset before the call continues.
            if (null == player) {
               initPlayer();
                paused = false;
                loading = false;
            }

            if (paused){
                resumeOrPlay(str);
            }else {
                if (!loading) {
                    loading = true;
                    currentPath = str;
                    // Any path containing http goes straight to setDataSource as a URL; other
                    // paths are prepared only if the file exists, otherwise nothing starts.
                    if (str.contains("http")) {
                        player.reset();
                        player.setDataSource(str);
                        player.prepareAsync();
                    }else {
                        File file = new File(str);
                        if(file.exists()){
                            player.reset();
                            player.setDataSource(file.getAbsolutePath());
                            player.prepareAsync();
                        }

                    }
                }else {
                    // 正在播放时再次调用：停止，若是其他音频则改播新的
                    player.stop();
                    player.release();
                    loading = false;
                    player = null;
                    // Example: with a.mp3 loading, play("b.mp3") releases the player and recurses
                    // into the null-player branch to prepare b, while play("a.mp3") only stops.
                    if (!currentPath.equals(str)){
                        play(str);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.i("Sam", getClass() + "_error_1" + e.toString());
        }
    }

    public void resumeOrPlay(String str){
        if (currentPath.equals(str)){
            if (paused && player != null){
                player.start();
                paused = false;
            }
        }else {
            player.stop();
            player.release();
            loading = false;
            player = null;
            play(str);
        }
    }

    public void stop(){
        if (player != null) {
            if (player.isPlaying()){
                player.stop();
                loading = false;
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        loading = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null){
            player.start();
        }
    }
}
