package com.velvivio.model.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Turns a service's result into a callback: code 0 passes the bundle's "result" to onSuccess, code
 * -1 its "exception" to onError.
 */
public class MetadataResultReceiver extends ResultReceiver
{
  private ResultReceiverCallback receiver;
  
  public MetadataResultReceiver(Handler handler)
  {
    super(handler);
  }
  
  public void setReceiver(ResultReceiverCallback receiver)
  {
    this.receiver = receiver;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    if(resultCode == 0)
    {
      receiver.onSuccess(resultData.getSerializable("result"));
    }
    else if(resultCode == -1)
    {
      receiver.onError((Exception)resultData.getSerializable("exception"));
    }
  }
}
