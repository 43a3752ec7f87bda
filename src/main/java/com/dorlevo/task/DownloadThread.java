/*
 * Downloads one byte range of a remote file into a shared temporary file, so several instances
 * with different ranges can fill the same file in parallel. The range resumes at startPosition
 * plus downloadLength, and progress is saved to the database after every chunk, so a thread later
 * created with the saved length continues from that point. Each chunk also adds to a per-URL total
 * in RunningScenceFragment.DownloadLengthMap and posts MSG_UPDATE with that total. Completion
 * posts MSG_FINISH and failures post message 6 with the URL, while continueDownload runs the same
 * object again on a fresh thread.
 */
package com.dorlevo.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorlevo.database.DBThread;
import com.dorlevo.ui.other.RunningScenceFragment;
import com.dorlevo.utils.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载线程，每个线程负责下载文件中的一段
 * 
 */

public class DownloadThread extends Thread {

	private Context mContext; 
	
	private Handler handler;
	
	/**
	 * 线程ID
	 */
	private int threadId; 
	/**
	 * 下载URL
	 */
	private String url;
	
	/**
	 * 下载开始位置
	 */ 
	private int startPosition;
	/** 
	 * 下载结束位置
	 */
	private int endPosition; 
	/**
	 * 已下载长度
	 */
	private int downloadLength;
	/**
	 * 线程是否在执行的标记
	 */
	private boolean isStart = false; 
	/**
	 * 临时文件位置
	 */
	private String tempPath;   
	
	//构造方法

	public DownloadThread(Context mContext, Handler handler, int threadId, String url, int startPosition, int endPosition, int downloadLength) {
		super();
		this.mContext = mContext;
		this.handler = handler;
		this.threadId = threadId;
		this.url = url;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.downloadLength = downloadLength;
		// Without a file name mapped to this URL, tempPath stays null and run reports ERROR_TEMP
		// instead of downloading.
		String filename = Constant.URL_MAP.get(url);
		if(!TextUtils.isEmpty(filename)){
			this.tempPath = Constant.getTempPath(filename);
		}
		this.isStart = true;
	}
	public Context getContext() {
		return mContext;
	}
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public int getThreadId() {
		return threadId;
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}
	public int getEndPosition() {
		return endPosition;
	}
	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}
	public int getDownloadLength() {
		return downloadLength;
	}
	public void setDownloadLength(int downloadLength) {
		this.downloadLength = downloadLength;
	}
	
	/**
	 * Equal means both URLs are non-empty and equal and the thread IDs match; the argument is cast
	 * without a check, so comparing with another type throws ClassCastException.
	 */
	@Override
	public boolean equals(Object o) { 
		DownloadThread downloadThread = (DownloadThread) o;
		boolean flag = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(downloadThread.getUrl())
						&& url.equals(downloadThread.getUrl()) && threadId==downloadThread.getThreadId();  
		return flag;
	}
	
	@Override
	public void run() { 
		if(!isStart){
			return;
		}
		if(TextUtils.isEmpty(tempPath)){
			handler.sendEmptyMessage(Constant.ERROR_TEMP);
			return ;
		}
		HttpURLConnection connection = null;
		InputStream is = null;
		RandomAccessFile raf = null; 
		try {
			URL url= new URL(this.url);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(5*1000);
			connection.setRequestMethod("GET");
			// For example startPosition 1000, downloadLength 200 and endPosition 1999 give start
			// 1200 and the header bytes=1200-1999, fetching only the 800 missing bytes.
			long start = startPosition + downloadLength;
			// 设置读取服务器哪一段
			connection.setRequestProperty("Range", "bytes=" + start + "-" + endPosition);
			int code = connection.getResponseCode();
			// Only a 206 carries this segment alone; a 200 is the whole file and is a failure here.
			if(code==HttpURLConnection.HTTP_PARTIAL){
				is = connection.getInputStream();
				// Mode rws writes content and metadata synchronously on every write, and seeking
				// to the absolute offset lets each thread write its own range into the one file.
				raf = new RandomAccessFile(tempPath, "rws");  
				//以本分块开始位置为起点，写入本块文件，实现分块轮询写入文件指定位置
				raf.seek(start);
				byte[] buffer = new byte[1024*500];
				int writeLength = 0;
				while((writeLength = is.read(buffer)) != -1){
					// Locking on the shared handler serializes the read-modify-write of the
					// per-URL total across all threads posting to the same handler.
					synchronized (handler) {
						raf.write(buffer,0,writeLength);
						downloadLength += writeLength;
						//每次写完一次后，同步更新线程下载进度到数据库
						DBThread.update(mContext, this);
						//通知界面更新进度
						int length = RunningScenceFragment.DownloadLengthMap.get(this.url);
						length += writeLength;
						RunningScenceFragment.DownloadLengthMap.put(this.url, length);
						sendUpdateViewMessage(length);
					}
					// 下载被暂停时直接结束，不通知完成
					if(!isStart){
						return;
					}
				}
				System.out.println(threadId+"号线程下载完成...");
				DBThread.update(mContext, this);
				handler.sendEmptyMessage(Constant.MSG_FINISH);
			} else if (start <= endPosition) {
				// A segment already complete asks for nothing (416); any other status is a failure.
				handler.obtainMessage(6, this.url).sendToTarget();
			}
		} catch (Exception e) {
			// The handler hears of the failure (message 6). Saved progress lets a new thread resume.
			e.printStackTrace();
			System.out.println("下载出错...");
			handler.obtainMessage(6, this.url).sendToTarget();
		} finally {
			try {
				if(is!=null)
					is.close();
				if(raf!=null)
					raf.close();
				if(connection!=null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
 
	/**
	 * 更新界面的信息指令
	 */
	private void sendUpdateViewMessage(int length) { 
		// arg1 carries the running total for the whole URL, not this thread's own progress.
		Message msg = this.handler.obtainMessage();
		msg.what = Constant.MSG_UPDATE;
		msg.obj = this.url;	//返回URL
		msg.arg1= length;		//当前下载长度
		msg.sendToTarget();	//发送消息
	}
	
	/**
	 * 继续下载
	 */
	public void continueDownload(){
		// The flag is set before the new thread starts so run does not exit at its first check.
		this.isStart = true;
		// Thread.start works only once per object, so the download runs on a new thread each time.
		new Thread(this).start();//执行线程
	}
	/**
	 * 取消下载
	 */
	public void stopDownload(){
		// Only sets the flag; a blocking read is not interrupted, so run returns after the chunk
		// in progress.
		this.isStart = false; 
	}
}
