package com.obnefen.caps.responses;

/**
 * Marker interface for CAPS response entities.
 */
public interface Response
{

}
