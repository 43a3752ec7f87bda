/*
 * Record for one track with its ids, size, durations, playlist and URLs.
 */
package com.dorlevo.model;

public class Mp3Model {

	public String name;
	public long id;
	public long fileSize;
	public long Duration;
	public long currentDuration;
	public int playlistId;
	public String url;
	public String picUrl;
	public String singerName;
}
