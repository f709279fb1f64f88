/*
 * Holds one download's metadata, byte counts and lifecycle state, plus the TaskState codes that
 * are written to and read back from storage. Identity rests only on signCode: equals and hashCode
 * ignore every other field, so list and map lookups match tasks by that key. reset and
 * resetForDeleted both zero the progress and drop the handler and save path, leaving the task in
 * PREPARING or DELETED respectively.
 */
package pada.juidownloadmanager;

import java.io.File;

import pada.juidownloader.http.HttpHandler;

public class DownloadTask {

	// ////////////////public member/////////////////
	public String signCode;
	public String appName;
	public String packageName;
	public String appIconURL;
	/**
	 * Bytes downloaded so far; when tasks are restored from the database it is overwritten with
	 * the saved file's current length.
	 */
	public long progress;
	public long fileLength;
	public String ext1;
	public String ext2;
	public String ext3;
	public String ext4;
	public String ext5;
	public int verCode;
	public String verName;
	/**
	 * Stays -1 unless copied from a DownloadInfo or a stored row.
	 */
	public int installType = -1;
	public int downloadType = -1;
	// 从哪里跳转过来的位置,默认值为-1
	public int nFromPos = -1;
	/***************************************/
	public long avgSpeed;
	public long remainSeconds;
	public long spendTime;
	public  String appDownloadURL;
	public int packId;
	
	/***************************************/
	public String fileSavePath;

	public String stateMsg;
	/**
	 * HTTP transfer object for this task's file; reset and resetForDeleted set it back to null.
	 */
	public HttpHandler<File> handler;

	//////////////////// private /////////////////////////
	private TaskState state;
	/**
	 * Non-negative codes are lifecycle steps and negative codes are failures; value() is the
	 * number stored in the database "state" column.
	 */
	public static enum TaskState {
		PREPARING(0),
		WAITING(1),
	    STARTED(2),
		LOADING(3),
		STOPPED(4),
		SUCCEEDED(5),
		INSTALLING(6),
		DELETED(7),
		NOTSTART(8),
		INSTALLED(9),
		UPDATE(10),
		
		FAILED_BROKEN(-1),
		FAILED_NOEXIST(-2),
		FAILED_NETWORK(-3), FAILED_SERVER(-4), FAILED_NOFREESPACE(-5),
		DOWNLOAD_PATH_NOEXIST(-6);
		
		private int value = 0;  
	    private TaskState(int value) {
	        this.value = value;  
	    }  
	    /**
	     * Maps a stored code back to its constant, for example -3 gives FAILED_NETWORK; any code
	     * not listed, such as 11, gives null rather than an exception.
	     */
	    public static TaskState valueOf(int value) {    //    手写的从int到enum的转换函数  
	        switch (value) {  
	            case 0:  
	                return PREPARING;  
	            case 1:  
	                return WAITING;  
	            case 2:
	            	return STARTED;
	            case 3:
	            	return LOADING;
	            case 4:
	            	return STOPPED;
	            case 5:  
	                return SUCCEEDED;  
	            case 6:
	            	return INSTALLING;
	            case 7:
	            	return DELETED;
	            case 8:
	            	return NOTSTART;
	            case 9:
	            	return INSTALLED;
	            case 10:
	            	return UPDATE;
	            case -1:  
	                return FAILED_BROKEN;  
	            case -2:  
	                return FAILED_NOEXIST;  
	            case -3:  
	                return FAILED_NETWORK;  
	            case -4:  
	                return FAILED_SERVER;  
	            case -5:  
	                return FAILED_NOFREESPACE;
	            case -6:
	            	return DOWNLOAD_PATH_NOEXIST;
	            default:  
	                return null;  
	        }  
	    }  
	    public int value()   
	    {   
	       return this.value;   
	    }
	    /**
	     * Switches on the code rather than using name(), so a new constant also needs a case here
	     * or it prints "state_none".
	     */
	    public String toString() {
	    	switch(value) {
	    	case 0: return "PREPARING";  
            case 1: return "WAITING"; 
            case 2:	return "STARTED";
            case 3:	return "LOADING";
            case 4:	return "STOPPED";
            case 5:	return "SUCCEEDED";  
            case 6:	return "INSTALLING";
            case 7:	return "DELETED";
            case 8: return "NOTSTART";
            case 9: return "INSTALLED";
            case 10: return "UPDATE";
            case -1: return "FAILED_BROKEN";  
            case -2:  return "FAILED_NOEXIST";  
            case -3:  return "FAILED_NETWORK";  
            case -4:   return "FAILED_SERVER";  
            case -5:   return "FAILED_NOFREESPACE";
            case -6:   return "DOWNLOAD_PATH_NOEXIST";
            default:return "state_none"; 
	    	}  
	    }
	}
	

	@Override
	public String toString() {
		return "DownloadInfo [fileSavePath=" + fileSavePath + ", url="
				+ appDownloadURL + ", packageName=" + packageName + ", appName="
				+ appName + ", signCode=" + signCode + ", totalSize="
				+ fileLength + ", dlSize=" + progress + ", state=" + state.toString()
				+ "]";
	}
	
	/**
	 * Returns the task to a fresh start: PREPARING, zero progress, and no handler or save path.
	 */
	public void reset() {
		progress = 0;
		state = TaskState.PREPARING;
		handler = null;
		fileSavePath = null;
	}
	
	/**
	 * Same clearing as reset but marks the task DELETED; used when a finished file is no longer on
	 * disk.
	 */
	public void resetForDeleted() {
		progress = 0;
		state = TaskState.DELETED;
		handler = null;
		fileSavePath = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DownloadTask) {
			DownloadTask other = (DownloadTask) obj;
			// Both null counts as equal, so two tasks without a signCode compare equal.
			if(other.signCode==signCode
					|| (signCode != null && signCode.equals(other.signCode))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null signCode hashes to 0.
		return signCode == null ? 0 : signCode.hashCode();
	}

	public HttpHandler<File> getHttpHandler() {
		return handler;
	}

	public void setHttpHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public TaskState getState() {
		return state;
	}

	public void setState(TaskState state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return appDownloadURL;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.appDownloadURL = downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

}
