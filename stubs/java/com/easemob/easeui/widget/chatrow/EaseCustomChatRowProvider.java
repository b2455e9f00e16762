// Stand-in for the EaseUI chat screen module: a provider of custom chat rows (the stand-in draws none).
package com.easemob.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
