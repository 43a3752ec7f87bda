/*
 * Answers MediaStore queries under Robolectric from two static row lists. install registers the
 * provider and empties the lists, song and video add rows, and query returns a MatrixCursor over
 * all audio or all video rows. song also registers the path with ShadowMediaPlayer, so a player
 * given that path can prepare and reports the song's duration. Because the lists are static,
 * install must run at the start of each test.
 */
package com.dorlevo.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The device's media as the host holds it: MediaStore's audio and video rows, the songs' player data. */
public class DeviceMedia extends ContentProvider {
	/**
	 * The column order must match, position by position, the Object[] rows built in song.
	 */
	private static final String[] AUDIO = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC };
	private static final String[] VIDEO = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION,
			MediaStore.Video.Media.DATA };
	private static final List<Object[]> audio = new ArrayList<Object[]>();
	private static final List<Object[]> video = new ArrayList<Object[]>();

	/** Registers the provider for MediaStore's authority, empty. */
	public static void install() {
		audio.clear();
		video.clear();
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	public static void song(String title, String artist, int ms, String path, boolean music) {
		// IDs count from 1 in insertion order. SIZE is 16 bytes per ms, so a 180000 ms song
		// reports 2880000.
		audio.add(new Object[] { audio.size() + 1, title, artist, ms, ms * 16L, path, music ? 1 : 0 });
		// The duration is ms, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	public static void video(String name, int ms, String path) {
		// The name serves as both DISPLAY_NAME and TITLE, and the resolution is always 640x360.
		video.add(new Object[] { video.size() + 1, name, name, ms, "640x360", path });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Any URI with a path segment named video gets the video rows; every other URI gets the
		// audio rows. Projection, selection, arguments and sort order are ignored, so every row
		// comes back in insertion order.
		boolean isVideo = uri.getPathSegments().contains("video");
		MatrixCursor cursor = new MatrixCursor(isVideo ? VIDEO : AUDIO);
		for (Object[] row : isVideo ? video : audio) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		// There is nothing to set up; the data lives in the static lists.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes store nothing: insert returns null, and delete and update report 0 rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
