/*
 * Names twelve physical quantity categories, from temperature to conductivity, with no data.
 */
package com.obnefen.r10k.gui;

public enum UnitClass {
	TEMPERATURE,
	HEAD_DISTANCE,
	PRESSURE,
	FLOW,
	VOLUME,
	POWER,
	ENERGY,
	ENERGY_PER_VOLUME,
	ELECTRICAL_RESISTANCE,
	SPECIFIC_HEAT_CAPACITY,
	MASS_DENSITY,
	CONDUCTIVITY;
} // public enum UnitClass
