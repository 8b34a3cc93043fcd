/*
 * Empty marker interface with no members, so implementing it adds no methods.
 */
package com.belvorio.hub.mvp;

public interface ViewMarker {

}
