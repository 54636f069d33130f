package com.obletec.dream.ble.callback;

/**
 * This is a interface to detect network exception.
 */
public interface NetExceptionInterface {
   
    /**
     * Network exception.
     * 
     * @param exception the exception that occurred
     */
    public  void onException(final Exception exception);
  
}
