/*
 * Public-field description of one video; its length is a long, while current and total play times
 * are strings, plus a thumbnail bitmap.
 */
package com.dorlevo.model;

import android.graphics.Bitmap;

public class VideoModel {

    public String videoName;

    public long videoLength;

    public String videoTittle;

    public String character;

    public String resolution;

    public int ID;

    public String director;

    public String currentVideoTime;

    public String totalVideoTime;

    public String videoCompany;

    public String url;

    public Bitmap thumbImg;
}
