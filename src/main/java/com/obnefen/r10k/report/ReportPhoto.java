/*
 * Pairs a photo name with its URI string, both stored as given, and prints them as labelled lines
 * in toString.
 */
package com.obnefen.r10k.report;

public class ReportPhoto {
	
	private String name;
	private String uri;

	public ReportPhoto(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}
	
	public String toString() {
		String output = "Photo:\n";
		output += "name: " + name + "\n";
		output += "uri: " + uri + "\n";
		return output;
	}
}
