/*
 * Holds an album's cover bitmap, name and singer name as public fields.
 */
package com.dorlevo.model;

import android.graphics.Bitmap;

public class AlbumMoel {

    public Bitmap picture;
    public String name;
    public String singerName;
}
