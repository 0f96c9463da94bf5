/*
 * Holds one speech's metadata plus its prompter and text-to-speech settings as public string
 * fields, serializable as one object; the constructor sets every field to a non-null default.
 */
package com.melrinix.speechmakerandroid;

import java.io.Serializable;

/**
 * It hold the additional information for each speech and its prompter settings.
 */
public class FileInfo implements Serializable {

    /**
     * Pinned so saved objects stay readable after compatible field changes; changing it makes
     * earlier serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;

    public String author, orator, location, dateTime, estimatedDuration, actualDuration;
    /**
     * Numbers such as font size and scroll speed are kept as strings, so callers must parse them.
     */
    public String fontFamily, fontSize, fontFilePath, scrolSpeed;
    public String backgroudColor, foregroundColor;
    public String ttsSpeed, ttsPitch, ttsLanguage, ttsDisplayLanguage, ttsVolume;
    public String field1, field2, field3, field4, field5;

    public FileInfo() {
        author = "";
        orator = "";
        location = "";
        dateTime = "";
        estimatedDuration = "";
        actualDuration = "";

        fontFamily = "default";
        fontFilePath = "";
        fontSize = "14";
        scrolSpeed = "1";
        backgroudColor = "white";
        foregroundColor = "black";

        // Speed defaults to a word label, while pitch defaults to a numeric string.
        ttsSpeed = "Normal";
        ttsPitch = "1.0";
        ttsLanguage = "";
        ttsDisplayLanguage = "";
        ttsVolume = "";

        field1 = "";
        field2 = "";
        field3 = "";
        field4 = "";
        field5 = "";
    }
}
