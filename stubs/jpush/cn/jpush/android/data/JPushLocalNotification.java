// Stand-in for JPush's JPushLocalNotification (cn.jpush.android), which no registry serves: what a local
// notification shows and when.
package cn.jpush.android.data;

public class JPushLocalNotification {

	private long builderId;
	private String title;
	private String content;
	private long notificationId;
	private long broadcastTime;
	private String extras;

	/**
	 * Never read here: show() ignores it, whereas JPush uses it to pick a registered notification
	 * style.
	 */
	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public long getBuilderId() {
		return builderId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	/** Wall-clock time (System.currentTimeMillis) at which the notification appears. */
	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	/** A JSON object string handed to the notification's extras. */
	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getExtras() {
		return extras;
	}
}
