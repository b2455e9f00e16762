/*
 * Builds a string map of request parameters that always holds the platform code and, when a login
 * token exists, the token.
 */
package com.lorvatro.jn100.tang.net;

import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.utils.StringUtil;

import java.util.HashMap;

public class RequestParams extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
	public RequestParams() {
		super();
		// 有用户登录token时，参数依赖于token
		if (UserManager.token != null
				&& !StringUtil.isEmpty(UserManager.token.getToken())) {
			 // A null token holder or an empty token string skips this, so the request carries no
			 // token key.
			 put("token", UserManager.token.getToken());
		}
		//平台端，安卓为1
		put("platform", "1");
	}

}
