/*
 * Marker interface for POST requests; it declares no members.
 */
package com.obnefen.caps.requests;

public interface MethodPost {

}
