/*
 * Queries MediaStore's external audio table in its default order and keeps only rows whose
 * IS_MUSIC flag is non-zero. For each kept row it builds an Mp3Model with id, title, artist,
 * duration, size and file path. When the query gives a null cursor the result is an empty list,
 * never null. The cursor is closed after the last row.
 */
package com.dorlevo.mp3;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dorlevo.model.Mp3Model;

import java.util.ArrayList;

/**
 * 读取手机里的音乐
 */
public class MusicUtils {

	public static ArrayList<Mp3Model> getmp3Lists(Context context) {
		ArrayList<Mp3Model> list = new ArrayList<Mp3Model>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 0) {
				continue;
			}
			Mp3Model model = new Mp3Model();
			model.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
			model.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			model.singerName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			model.Duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			model.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			model.url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			// Counted after the skipped rows, so playlistId always equals the model's index in the
			// returned list. For example, rows music, non-music, music get 0 and 1.
			model.playlistId = list.size();
			list.add(model);
		}
		cursor.close();
		return list;
	}
}
