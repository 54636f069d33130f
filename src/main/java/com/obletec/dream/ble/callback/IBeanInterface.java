package com.obletec.dream.ble.callback;

import java.io.Serializable;

/**
 * The interface those entity class implements should be serialized.
 */
public interface IBeanInterface extends Serializable{

}
