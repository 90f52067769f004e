package com.velvivio.model.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvivio.util.Constants;

/**
 * Hands each radio command broadcast (its action text and its "mediaStream" extra) to the
 * interceptor.
 */
public class RadioBroadcastReceiver extends BroadcastReceiver
{
  private BroadcastInterceptor interceptor;
  
  public void setInterceptor(BroadcastInterceptor interceptor)
  {
    this.interceptor = interceptor;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    interceptor.onBroadcastReceive(intent.getStringExtra(Constants.RADIO_SERVICE_ACTION), intent.getSerializableExtra("mediaStream"));
  }
}
