/*
 * Names the results a GSC parse can report, from success and cancellation to file-reading,
 * structure, code name, class 10, configuration-set and ID errors.
 */
package com.obnefen.r10k.gsc.parser;

public enum GscParserStatus {
	NotGSCSupported, NotGSCStructureDefined, InValidCodeName, InValidDataSegment, InValidConfigurationSetObject, Success, Fail,
	GSCFileReaderCompleted, GSCFileDoesNotExist, GSCFileReadingError, GSCFileModuleTypeNumberMismatch,
	ParserCancelled, Class10Error, ConfigurationSetError, IDUnknownError, UnknownError
}
