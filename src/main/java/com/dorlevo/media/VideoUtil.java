/*
 * Queries MediaStore's external video table in its default sort order and turns every row into a
 * VideoModel. Each model gets the id, display name, title, duration, resolution and file path.
 * When the query gives a null cursor the result is an empty list, never null. The cursor is closed
 * once the last row has been read.
 */
package com.dorlevo.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dorlevo.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机里的视频
 */
public class VideoUtil {

	public static List<VideoModel> getVideoList(Context context) {
		List<VideoModel> list = new ArrayList<VideoModel>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
				null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			VideoModel model = new VideoModel();
			model.ID = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
			model.videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
			model.videoTittle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
			// MediaStore reports DURATION in milliseconds.
			model.videoLength = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
			model.resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
			model.url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			list.add(model);
		}
		cursor.close();
		return list;
	}
}
