/*
 * Declares no members, so implementing it adds no required methods.
 */
package com.valvivo.core.photo.imagescan.photoview;

public interface IPhotoView {

}
