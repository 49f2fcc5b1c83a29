/*
 * Reports the outcome of a configuration write through success or fail, with no payload.
 */
package com.torvolio.ecgpatch.connector.callback;

public interface OnSetConfigListener {

  void success();

  void fail();

}
