package com.beltenor.base.android.listener;

/** The result of a core's start: login, bind and device login. */
public interface IgrsUserLoginListener {
	/** ret: IGRS code, 2000 when started */
	void igrs_User_Login_Result(int ret);
}
