package com.velvivio.model.service;

/**
 * Receives the outcome of a background lookup on the main thread.
 */
public interface ResultReceiverCallback<T>
{
  void onSuccess(T result);
  
  void onError(Exception e);
}
