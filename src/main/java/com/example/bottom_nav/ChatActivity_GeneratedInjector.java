/*
 * Declares one method, taking a ChatActivity, that an implementing injector fulfils.
 */
package com.example.bottom_nav;

public interface ChatActivity_GeneratedInjector {
  void injectChatActivity(ChatActivity chatActivity);
}
