/*
 * Lists possible outcomes of a GSC download: connection, download, zip extraction, XML parsing and
 * database results.
 */
package com.obnefen.r10k.gsc;

public enum GscDownloadStatus
{
	NoInternetConnection,
	InternetConnectionError,
	DownloadCompleted,
	DownloadCancelled,
	DownloadError,
	ZipExtractingCompleted,
	ZipExtractingCancelled,
	ZipExtractingError,
	XMLParsingError,
	DBError,
	Success,
	UnKnownError;
}
