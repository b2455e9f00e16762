// Stand-in for the Easemob chat SDK: a listener of chat events.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
