/*
 * Serializable training mode name; the transient bitmap is skipped, so it is null after
 * deserialization.
 */
package com.dorlevo.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TrainModeModel implements Serializable {
    private static final long serialVersionUID = 1L;
	public String name;
	public transient Bitmap bgBtMap;
}
