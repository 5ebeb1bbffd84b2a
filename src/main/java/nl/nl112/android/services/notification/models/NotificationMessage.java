/*
 * Mutable holder of a notification's fields with plain getters and setters. Unset fields keep
 * Java's defaults of 0, null and false.
 */
package nl.nl112.android.services.notification.models;

/**
 * What a notification shows and where tapping it leads.
 */
public class NotificationMessage {

	public enum Category {
		NEWS,
		NEWS_EMBED,
		ALERTS
	}

	private int _id;
	/**
	 * This is an int, so a Long id such as NewsMessageViewModel.notificationId must fit the int
	 * range to be stored here.
	 */
	private int _notificationId;
	/**
	 * Null until setCategory is called.
	 */
	private Category _category;
	private String _title;
	private String _ticker;
	private String _text;
	private boolean _multipleImages;

	public int getId() { return _id; }
	public void setId(int id) { _id = id; }

	public int getNotificationId() { return _notificationId; }
	public void setNotificationId(int notificationId) { _notificationId = notificationId; }

	public Category getCategory() { return _category; }
	public void setCategory(Category category) { _category = category; }

	public String getTitle() { return _title; }
	public void setTitle(String title) { _title = title; }

	public String getTicker() { return _ticker; }
	public void setTicker(String ticker) { _ticker = ticker; }

	public String getText() { return _text; }
	public void setText(String text) { _text = text; }

	public boolean isMultipleImages() { return _multipleImages; }
	public void setMultipleImages(boolean multipleImages) { _multipleImages = multipleImages; }
}
