/*
 * Has getters only, and nothing in the class sets its three fields, so they stay null unless
 * filled from outside the constructor.
 */
package com.dorlevo.model;

/**
 * One scene video from video.php: the video's file name on the server (address), its preview
 * picture (preview) and its title (name).
 */
public class RunningScenceModel {

	private String address;

	private String preview;

	private String name;

	public String getAddress() {
		return address;
	}

	public String getPreview() {
		return preview;
	}

	public String getName() {
		return name;
	}
}
