package com.obnefen.r10k.ldm;

import com.obnefen.r10k.gui.DisplayMeasurement;

import java.util.List;

/**
 * Interface used to represent a Value retrieved from a specific device. It provides raw, scaled
 * and option representations as well as display values for the GUI layer.
 * 
 */
public interface LdmMeasure extends LdmValue {

  /**
   * Provides the unmodified device data.
   * 
   */
  double getRawValue();

  
  /**
   * 
   * True if the measure only takes integer values.
   * 
   */
  boolean isIntegerOnly();

  /**
   * Provides a scaled value.
   * 
   */
  double getScaledValue();

  /**
   * Applies rounding to a value 
   * 
   * 
   */
	double roundValue(double value);
	
	/**
   * Provides the measurement as a presentation friendly data type.
   * 
   */
  DisplayMeasurement getDisplayMeasurement();

  /**
   * Provides the measurement as a presentation friendly data type, using the given value instead
   * of the original one.
   * 
   */
  public DisplayMeasurement getDisplayMeasurement(double overrideValue);
  
  /**
   * Provides the measurement as a presentation friendly data type without unit conversion.
   * 
   */
  DisplayMeasurement getDisplayMeasurementUnconverted();

  /**
   * Provides the maximum scaled value.
   * 
   */
  double getMaxScaledValue();

  /**
   * Provides the minimum scaled value.
   * 
   */
  double getMinScaledValue();

  /**
   * Provides the value as a string. 
   * 
   */
  String getStringValue();

  /**
   * Gets the unit of this measure.
   * 
   */
  LdmMeasureUnit getUnit();

  /**
   * Obtains the allowed option values of this measure.
   * 
   */
  List<LdmOptionValue> getAvailableOptions();

  /**
   * Gets the option value of this measure.
   * 
   */
  LdmOptionValue getLdmOptionValue();

  /**
   * Detects whether the measure reflects an OptionValue.
   * 
   */
  boolean isOptionValue();
}
