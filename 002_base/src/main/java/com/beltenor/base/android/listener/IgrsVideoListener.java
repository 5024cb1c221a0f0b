package com.beltenor.base.android.listener;

/** Video requests from a user: TV commands, keys and video recommendations (the xml as sent). */
public interface IgrsVideoListener {
	/**
	 * The xml is passed through as received; nothing here parses it.
	 */
	void igrs_Command_Notify(String userid, String xml);

	void igrs_Key_Notify(String userid, String xml);

	void igrs_Video_Recommend_Notify(String userid, String xml);
}
