/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.valvivo.kindergaten.jxgd.inter;

public interface OnRecordChangeListener {
}
