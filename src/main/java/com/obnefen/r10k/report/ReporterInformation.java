/*
 * Holds a reporter's name and title, both empty strings by default, and prints them as labelled
 * lines in toString.
 */
package com.obnefen.r10k.report;

public class ReporterInformation {
	private String name;
	private String title;

	public ReporterInformation() {
		name = "";
		title = "";
	}

	public ReporterInformation(String name, String title) {
		this.name = name;
		this.title = title;
	}

	public String toString() {
		String output = "ReporterInformation:\n";
		output += "name: " + name + "\n";
		output += "title: " + title + "\n";
		return output;
	}
}
