/*
 * Single-method contract through which a caller asks for the audio at a file path to be played.
 */
package com.dortemex.guardiancloud.chat;

public interface AudioPlayInterface {
    public void playAudio(String path);
}
