/*
 * Callback contract for handing a received broadcast's action and payload to a listener.
 */
package com.velvivio.model.service;

public interface BroadcastInterceptor
{
  void onBroadcastReceive(String action, Object object);
}
