// Stand-in for the consultation SDK's chat module (TimApplication): setListener would hook its message
// listener into the chat service; there is no chat service here, so there is nothing to hook.
package com.zallaro.imchat;

public class TimApplication {

	public static void setListener() {
	}
}
