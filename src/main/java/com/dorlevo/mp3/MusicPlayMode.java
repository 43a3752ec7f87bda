/*
 * Int codes 0 to 2 naming the three playback orders.
 */
package com.dorlevo.mp3;

public class MusicPlayMode {

	public static final int MPM_SINGLE_LOOP_PLAY = 0;// 单曲循环

	public static final int MPM_LIST_LOOP_PLAY = 1; // 列表循环

	public static final int MPM_RANDOM_PLAY = 2; // 随机播放

}
