package com.obnefen.r10k.ldm.geni;

/**
 * No data available for the specified value.<br>
 * Either the value is wrong or
 * the data has not been fetched (updated) yet.
 *
 */
public class NoDataAvailableException extends RuntimeException
{
}
