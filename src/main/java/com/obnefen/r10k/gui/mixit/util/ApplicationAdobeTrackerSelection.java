/*
 * Groups fixed option sets as nested enums: application, valve, circuit, sensor, fieldbus,
 * control-mode and setpoint choices. There are no fields or methods, so each constant's name and
 * its declaration order are the whole contract. Renaming or reordering constants changes what
 * name() and ordinal() return.
 */
package com.obnefen.r10k.gui.mixit.util;

public class ApplicationAdobeTrackerSelection {

    public enum Names {
        Application, Valve, Circuit
    }

    public enum ValveType {
        Two_Way_Valve, Three_Way_Valve, three_WayValve
    }

    public enum SensorRange {
        sensor_min_value, sensor_max_value
    }

    public enum BusType {
        geniBus, modbusRTU, bacnetMS, modbusTcp, bacnetIp
    }

    public enum ParityType {
        noParity, oddParity, evenParity
    }

    public enum AnalogSensor {
        pt1000Sensor, _010VSensor
    }

    public enum OptionsAnalog {
        _0_10v, _0_20ma, _4_20ma
    }

    /**
     * Reuses the three OptionsAnalog names and the pt1000Sensor name from AnalogSensor, but as a
     * separate enum type. Its constants are therefore not equal to, or interchangeable with, the
     * constants of those types.
     */
    public enum FeedBackSensorsOptions {
        pt1000Sensor, ntcSensor, _0_10v, _0_20ma, _4_20ma
    }

    public enum SensorTemp {
        temperatureOne, temperatureTwo, temperatureThree, temperatureFour, temperatureFive
    }

    public enum CircuitType {
        Injection_Circuit, Mixing_Circuit, injectionCircuit
    }

    public enum ApplicationAreaType {
        Heating, Cooling, Combined
    }

    public enum ApplicationType {
        radioatorHeating, underfloorHeating, heatingCoil, coolingCoil
    }

    public enum ControlMode {
        constantPressure, proportionalPressure, constantCurve, constantFlow, autoAdapt
    }

    public enum AbFlowDirection {
        aBFlowLeft, aBFlowRight, aBFlowUp, aBFlowDown
    }

    public enum SetPointType {
        localFixedSetpoint, outdoorTemperatureSetpoint, setpointFromAnalogInput, setpointFromFieldbusConnection
    }
}
