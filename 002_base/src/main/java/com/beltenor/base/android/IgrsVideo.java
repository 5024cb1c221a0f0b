package com.beltenor.base.android;

import com.beltenor.base.android.listener.IgrsVideoListener;

/**
 * IGRS video of the WAN library: video recommendations, keys and TV commands. The int results are
 * IGRS codes (2000 done).
 */
public interface IgrsVideo {
	/**
	 * Video events go to the listeners added here.
	 */
	void addIgrsVideoListener(IgrsVideoListener igrsVideoListener);

	void removeIgrsVideoListener(IgrsVideoListener igrsVideoListener);

	/**
	 * The recommendation xml goes to a device or a user; the result is an IGRS code.
	 */
	int igrs_Video_Recommend_To_Device(String deviceId, String xml);

	int igrs_Video_Recommend_To_User(String userId, String xml);

	int igrs_Key_Send_To_Device(String deviceId, String xml);

	/**
	 * The command xml goes to the TV with this device id.
	 */
	int igrs_Send_Cmd_To_Tv(String deviceId, String xml);
}
