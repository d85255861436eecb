package com.obnefen.r10k.ldm.impl;

import android.content.Context;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.UnitClass;
import com.obnefen.r10k.gui.UnitConversionDefaults;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class UnitConversion {
    /**
     * Alias short name to canonical conversions key, for example unit_hp to unit_HP and unit_Ws to
     * unit_J. Aliases have no converter of their own. makeDisplayMeasurementUsingPreferredUnit and
     * convertValue(LdmMeasureUnit, ...) apply this map before they look a unit up. Code that calls
     * conversions.get with the raw alias finds nothing.
     */
    private static Map<String, String> normalized = new HashMap<String, String>();
    /**
     * The key is a unit's short name. For a temperature difference the key is the short name plus
     * the unit_diff suffix. The value converts to and from the base unit named in its unit field.
     * The base unit is shared by a whole group: pressure and length both resolve to metre, and
     * temperature to K.
     */
    private static Map<String, UnitConv> conversions = new HashMap<String, UnitConv>();
    /**
     * Per-unit display rule. A negative rule n makes the rounding helpers round to a multiple of
     * roundings[-n] and force zero fraction digits; for example -2 rounds to the nearest 100.
     * Non-negative rules leave those helpers' digit count alone and are read back only through
     * getFractionDigitRule and getFractionDigit.
     */
    private static Map<String, Integer> fractDigits = new HashMap<String, Integer>();
    /**
     * Long names as returned by LdmMeasureUnit.getLongName(). Names not listed, such as
     * "Percentage", give a null class. A null class makes makeDisplayMeasurementUsingPreferredUnit
     * skip conversion and keep the input unit. "Temperature diff." is handled apart through
     * TEMPERATURE_DIFF.
     */
    private static Map<String, UnitClass> longName2Class = new HashMap<String, UnitClass>();
    private static final String LOG = "UnitConversion";
    /**
     * When a unit's long name equals this, callers append the unit_diff suffix to the short names
     * and use UnitClass.TEMPERATURE. That selects the offset-free difference converters, so a 10
     * °C difference maps to 10 K, while a 10 °C reading maps to 283.15 K.
     */
    private static final String TEMPERATURE_DIFF = "Temperature diff.";
    static {
        // Both tables must be filled before any static method can run. setupDefaultPrecision
        // clears fractDigits, so any device-specific setup*Precision call has to come after this
        // initializer to take effect.
        setupConversions();
        setupDefaultPrecision();
        // These keys must match getLongName() exactly, including abbreviations and punctuation
        // such as "Energy pr vol." and "Elec. resistance". A long name spelled differently gets no
        // UnitClass and is shown unconverted.
        longName2Class.put("Temperature", UnitClass.TEMPERATURE);
        longName2Class.put("Head/Distance", UnitClass.HEAD_DISTANCE);
        longName2Class.put("Pressure", UnitClass.PRESSURE);
        longName2Class.put("Power (active)", UnitClass.POWER);
        longName2Class.put("Flow", UnitClass.FLOW);
        longName2Class.put("Volume", UnitClass.VOLUME);
        longName2Class.put("Energy", UnitClass.ENERGY);
        longName2Class.put("Energy pr vol.", UnitClass.ENERGY_PER_VOLUME);
        longName2Class.put("Elec. resistance", UnitClass.ELECTRICAL_RESISTANCE);
        longName2Class.put("Specific heat capacity", UnitClass.SPECIFIC_HEAT_CAPACITY);
        longName2Class.put("Mass density", UnitClass.MASS_DENSITY);
        longName2Class.put("Conductivity", UnitClass.CONDUCTIVITY);
    }

    /**
     * Registers every convertible unit. In each group a plain UnitConv entry defines the base
     * unit. UnitConvScale entries give how many base units one of theirs is worth, and
     * UnitConvOffset entries also add an offset. Map.put replaces an existing key, so when a key
     * is registered twice the later entry wins. The conductivity group depends on this.
     */
    protected static void setupConversions() {

        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_K), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_K)));
        // toSI(v) = 1 * (v + 0) + 273.15, so 25 °C gives 298.15 K. fromSI subtracts 273.15 and
        // gives back 25.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius), new UnitConvOffset(R10KApplication.getInstance().getResources().getString(R.string.unit_K), 1, 0, 273.15));
        // toSI(v) = (v - 32) / 1.8 + 273.15, so 212 °F gives 100 + 273.15 = 373.15 K.
        // fromSI(373.15) = (373.15 - 273.15) * 1.8 + 32 = 212.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat), new UnitConvOffset(R10KApplication.getInstance().getResources().getString(R.string.unit_K), 1d / 1.8d, -32, 273.15));
        /* Temp diff. */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_K_diff), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_K)));
        // The difference entries scale without an offset. A 10 °C difference stays 10 K, and an 18
        // °F difference becomes 18 / 1.8 = 10 K.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius_diff), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_K), 1));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat_diff), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_K), 1d / 1.8d));
        /* Pressure */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_metre)));
        // Pressure units resolve to metre. For example, 2 bar converted to psi goes 2 * 10.2 =
        // 20.4 m, then 20.4 / 0.70329 ≈ 29.0 psi.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_bar), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 10.2));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mbar), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), .0102));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_pa), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0.00010199773339984));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kPa), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0.10199773339984));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_MPa), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 102));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_psi), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), .70329));
        // Lengths share the metre base with the pressure units. This is why getAlternativeUnitsFor
        // can offer cm, mm, ft and in for pressure, and why those units convert to and from bar
        // directly.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_cm), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0.01));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mm), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0.001));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ft), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0.3048));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_in), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0.0254));
        /* Flow */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s)));
        // Flow factors give cubic metres per second for one unit. For example, 36 m3/h gives 36 *
        // 2.7778e-4 = 0.01 m3/s, and fromSI for l/s turns that into 0.01 / 1e-3 = 10 l/s.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ml_h), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 2.77777777777777777778e-10));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 2.77777777777777777778e-4));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ls), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 1e-3));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_l_min), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 1.66666666666666666667e-5));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_l_h), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 2.77777777777777777778e-7));
        // One gpm is 63.0902e-6 m3/s here, so 100 gpm gives about 0.00631 m3/s, or about 22.7
        // m3/h.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_gpm), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 63.0902e-6));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_s), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 0.764554858));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_min), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 0.012742580966666667));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_h), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 0.00021237634944444445));
        /* Flow totalizing */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_m3)));
        // Totalised volumes resolve to m3. For example, 5 ltr gives 0.005 m3, and fromSI for gal
        // turns that into about 1.32 gal.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ltr), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 1e-3));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ml), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 1e-6));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mu_l), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 1e-9));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_nl), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 1e-12));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_gal), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 0.0037854117839999997));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 0.764554858));
        /* Power */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_W), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_W)));
        // One HP is 745.6999 W, so 10 HP gives 7456.999 W, which fromSI for kW turns into about
        // 7.457 kW.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_HP), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_W), 745.6999));
        // The lower-case hp spelling reaches the HP converter only through normalized.
        normalized.put(R10KApplication.getInstance().getResources().getString(R.string.unit_hp), R10KApplication.getInstance().getResources().getString(R.string.unit_HP));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kW), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_W), 1e3));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_MW), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_W), 1e6));
        /* Energy */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_J), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_J)));
        // Ws is treated as J through normalized only. It has no entry in conversions.
        normalized.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Ws), R10KApplication.getInstance().getResources().getString(R.string.unit_J));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Wh), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J), 3600));
        // For example, 2 kWh gives 7.2e6 J, which fromSI for Wh turns into 2000 Wh.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kWh), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J), 3.6e6));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_MWh), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J), 3.6e9));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_BTU), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J), 1054.35));
        // The HPh factor is the HP factor times 3600 seconds, about 2.684e6 J per HPh.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_HPh), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J), 745.6999 * 3600));
        normalized.put(R10KApplication.getInstance().getResources().getString(R.string.unit_hph), R10KApplication.getInstance().getResources().getString(R.string.unit_HPh));
        /* Energy Pr Volume */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3)));
        // Ws/m3 reaches the J/m3 converter through normalized, in the same way that Ws reaches J.
        normalized.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Ws_m3), R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Wh_m3), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), 3600));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kWh_m3), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), 3.6e6));
        // kWh_gal here and Wh_kgal below use the same factor, so converting from one to the other
        // returns the value unchanged.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kWh_gal), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), 13627.4824224));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_HPh_gal), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), 10162.012279635437));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_BTU_gal), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), 3.9911489144603998));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Wh_kgal), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), 13627.4824224));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kWh_yd3), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_m3), 2.7523974888e6));
        /* Freq */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Hz), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_Hz)));
        // rpm resolves to Hz by 1/60, so 1500 rpm gives 25 Hz, and fromSI turns 25 Hz back into
        // 1500 rpm.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_rpm), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_Hz), 1.0 / 60.0));
        /* Resistance */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_omg), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_omg)));
        // Resistance resolves to the unit_omg base. 2.2 k gives 2200 of the base unit, and the 1e6
        // entry scales the same way.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_k_omg), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_omg), 1000));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m_omg), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_omg), 1e6));
        /* Specific heat capacity */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_J_Kg), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_J_Kg)));
        // One Btu_lb is 4186.8 J_Kg, so 0.5 Btu_lb gives 2093.4 J_Kg.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Btu_lb), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_J_Kg), 4186.8));
        /* Mass density */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Kg_m3), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_Kg_m3)));
        // Density resolves to Kg_m3. 1 g_ml gives 1000 Kg_m3, and 62.4 lb_ft3 gives about 999.6
        // Kg_m3.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_lb_ft3), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_Kg_m3), 16.0185));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_g_ml), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_Kg_m3), 1000));
        /* Conductivity */
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm)));
        // Later puts replace the entries for unit_s_m and unit_us_cm. After this method the
        // conductivity group has unit_s_m as its base: unit_s_m is the identity, unit_us_cm has
        // factor 1e-4, unit_ms_cm 0.1, unit_s_cm 100 and unit_us_m 1e-6.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm), 1e4));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_us_m), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m), 1e-6));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_s_cm), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m), 100));
        // This identity entry replaces the unit_s_m entry registered just above. It is what lets
        // unit_us_m, unit_s_cm and unit_ms_cm resolve to unit_s_m.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m)));
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ms_cm), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m), 0.1));

        // This replaces the unit_us_cm identity registered first, so 500 us/cm gives 500 * 1e-4 =
        // 0.05 s/m, and fromSI for ms_cm turns that into 0.5.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m), 1e-4));


        // unit_feet is a second key with the same factor as unit_ft. sensorUnit2LdmUnit turns this
        // spelling into unit_ft.
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_feet), new UnitConvScale(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0.3048));

        /*****Turbidity = NTU *****/

        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ntu), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_ntu)));

        /****** pH ******/

        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ph), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_ph)));
        /****** Current = Amp ******/

        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_A), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_A)));

        /****** Percentage ******/
        conversions.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), new UnitConv(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage)));
    }

    /**
     * Resets fractDigits to the base profile, discarding any overrides made by a device-specific
     * method. For example, cm at -1 rounds 1234 to 1230, and pa at -2 rounds 101325 to 101300.
     * Units absent from the map get no rounding from the rounded* helpers.
     */
    public static void setupDefaultPrecision() {

        fractDigits.clear();
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_cm), -1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_bar), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mbar), -1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_pa), -2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_MPa), 3);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_psi), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ft), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mm), -2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 3);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_s), 3);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_MW), 3);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kW), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_A), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_V), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_MWh), 3);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_rpm), -1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_K), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_HP), 2);
    }

    /**
     * Each setup*Precision below overlays a few entries without clearing the map. Entries it does
     * not list keep their current value, which may come from a profile applied earlier. To switch
     * profiles cleanly, call setupDefaultPrecision first.
     */
    public static void setupSEGAutoadaptPrecision() {

        // Raising metre to 2 and cm to 0 replaces the default 1 and -1, so cm values are no longer
        // rounded to tens. The mm rule -1 now rounds to tens instead of hundreds.
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_cm), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mm), -1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ft), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kPa), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_psi), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), 1);
    }

    /**
     * Same length rules as setupSEGAutoadaptPrecision, plus m3 at 2. The percentage and pressure
     * entries keep whatever was set before.
     */
    public static void setupCU36xPrecision() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_cm), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mm), -1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ft), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 2);
    }

    /**
     * Only the percentage rule changes. The default rule for it is 0.
     */
    public static void setupMP204Precision() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), 1);
    }

    /**
     * unit_s has no default entry, so before this call getFractionDigitRule returns 0 for it and
     * getFractionDigit returns 1.
     */
    public static void setupCU3Precision() {

        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_s), 1);
    }

    /**
     * Negative rules make the helpers round rpm values to the nearest 100 (for example 1449
     * becomes 1400) and psi values to the nearest 10.
     */
    public static void setupCU30xPrecision() {

        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_rpm), -2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_psi), -1);
    }

    /**
     * Metre and psi go to 0. Neither is negative, so neither rule rounds values in the rounded*
     * helpers.
     */
    public static void setupMultiEPrecision() {

        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_psi), 0);
    }

    /**
     * unit_V has a default rule of 0, and this raises it to 2.
     */
    public static void setupIO351Precision() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_V), 2);
    }

    /**
     * unit_ls has no default entry. This adds one.
     */
    public static void setupLCLCDPrecision() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ls), 0);
    }

    /**
     * Sets 2 for most flow, pressure, level, current, temperature, conductivity and totaliser
     * units. Any unit listed here loses a negative default, so mbar, pa-free groups and the others
     * are no longer rounded to tens or hundreds. Units not listed, such as mm, keep their current
     * rule.
     */
    public static void setupSPPrecision() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ft), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ls), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_h), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_s), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_gpm), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kPa), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_MPa), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mbar), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_bar), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_psi), 2);

        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_A), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_K), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_K), 2);
        // Conductivity
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ms_cm), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_us_m), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ms_m), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_s_cm), 2);

        // Totalizer
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_gal), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ltr), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_m3), 2);

    }

    /**
     * mm at 0 replaces the default -2, so millimetre values are no longer rounded to hundreds.
     * mbar at 1 likewise replaces the default -1.
     */
    public static void setupROLINKPrecision() {

        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_cm), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_bar), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_kPa), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mm), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_ls), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), 2);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_mbar), 1);
    }

    /**
     * Adds rules for the specific heat and density units, which the default profile does not
     * cover, and sets percentage to 1.
     */
    public static void setupPrecisionForSaver() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_J_Kg), 0);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Btu_lb), 3);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_Kg_m3), 1);
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_lb_ft3), 2);
    }

    /**
     * Only metre changes. It is separate from setupPrecisionForSaver, and either can run without
     * the other.
     */
    public static void setupSaverPrecision() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), 2);
    }

    public static void setupXConnectPrecision() {
        fractDigits.put(R10KApplication.getInstance().getResources().getString(R.string.unit_rpm), 0);
    }

    /**
     * Returns "" for a unit with no short name. When the short name, with the difference suffix if
     * the long name marks a temperature difference, has a converter, it returns the preferred unit
     * that R10KPreferences gives for the unit's class. Otherwise it returns the input short name
     * unchanged. normalized is not applied here, so an alias such as unit_hp comes back as itself.
     */
    public static String getPreferredUnit(LdmDevice device, LdmMeasureUnit inputUnit, LdmMeasure familyMeasure) {
        String longName, resultUnit, shortName;
        UnitClass uc;

        shortName = inputUnit.getShortName();
        if (shortName == null || "".equals(shortName)) {
            return "";
        } else {
            longName = inputUnit.getLongName();

            // A temperature difference has its own key in conversions. The suffix must be appended
            // before the lookup, or the offset converter would be found instead.
            if (TEMPERATURE_DIFF.equals(longName)) {
                shortName += R10KApplication.getInstance().getResources().getString(R.string.unit_diff);
                uc = UnitClass.TEMPERATURE;
            } else {
                // uc may be null for an unknown long name, yet a converter may still exist for the
                // short name. In that case the null class is passed on to R10KPreferences.
                uc = longName2Class.get(longName);
            }

            UnitConv conv = conversions.get(shortName);

            if (conv != null) {
                resultUnit = R10KPreferences.getPreferredUnit(familyMeasure, uc, device);

            } else {
                resultUnit = inputUnit.getShortName();
            }

            return resultUnit;
        }
    }

    /*
     * Resolves the unit index of the sensor configured on an HM2000 Eco device,
     * based on its sensor unit, minimum and maximum.
     */
    private static int getHMWorkaroundSensorUnit(LdmDevice device, String inputLongname) {

        // The cast throws ClassCastException for an LdmDevice that is not a GeniDevice. Callers
        // reach this only on the path where the device has already been cast.
        LdmValues currMeasures = ((GeniDevice) device).getCurrentMeasures();
        // Only these three long names look for a substitute unit. Every other name returns 0,
        // which the caller reads as keeping the original unit.
        if (inputLongname.equals("Head/Distance") || inputLongname.equals("Pressure")
                || inputLongname.equals("Percentage")) {

            int actualSensorUnitsIndex = 0;
            // The range and minimum are both truncated to int before GeniInfoUnit sees them.
            int scaleMaxMinDiff = getRangeSMProduct(currMeasures);
            int scaleMin = getSensorMin(currMeasures);


            // Any exception while building the GeniInfoUnit is logged and leaves the index at 0,
            // so the value is then shown in its original unit.
            try {
                GeniInfoUnit sensorUnitInfo = new GeniInfoUnit(getSensorUnitIndex(currMeasures), true, scaleMin,
                        scaleMaxMinDiff);
                actualSensorUnitsIndex = sensorUnitInfo.getUnitIndex();
            } catch (Exception e) {
                Log.e("UnitInfo", "Got a range of 0 - not making scaled info");

            }
            return actualSensorUnitsIndex;
        }

        return 0;

    }

    /**
     * Returns Sensor1Minimum truncated toward zero, or 0 when the measure is missing. For example,
     * -1.7 gives -1 and 3.9 gives 3. The zero check only suppresses the log line, because result
     * is already 0 in that case.
     */
    public static int getSensorMin(LdmValues currMeasures) {
        LdmMeasure sensorMinMeasure = currMeasures.getMeasure(LdmUris.Sensor1Minimum);

        int result = 0;
        if (sensorMinMeasure != null && sensorMinMeasure.getScaledValue() != 0) {
            Log.i("getRangeSMProduct", "HM sensor Min:" + sensorMinMeasure.getScaledValue());
            result = (int) sensorMinMeasure.getScaledValue();
        }


        return result;
    }

    /**
     * Subtracts before the int cast, so max 10.0 and min 0.4 give (int) 9.6 = 9. If either measure
     * is missing the result is 0, and the logging does not affect the value.
     */
    public static int getRangeSMProduct(LdmValues currMeasures) {
        LdmMeasure sensorMinMeasure = currMeasures.getMeasure(LdmUris.Sensor1Minimum);
        LdmMeasure sensorMaxMeasure = currMeasures.getMeasure(LdmUris.Sensor1Maximum);

        if (sensorMinMeasure != null && sensorMinMeasure.getScaledValue() != 0)
            Log.i("getRangeSMProduct", "HM sensor Min:" + sensorMinMeasure.getScaledValue());
        if (sensorMaxMeasure != null && sensorMaxMeasure.getScaledValue() != 0)
            Log.i("getRangeSMProduct", "HM sensor Max:" + sensorMaxMeasure.getScaledValue());

        int result = 0;
        if (sensorMaxMeasure != null && sensorMinMeasure != null) {
            result = (int) (sensorMaxMeasure.getScaledValue() - sensorMinMeasure.getScaledValue());
        }
        return result;
    }

    /**
     * Maps the raw Sensor1Unit code to a GeniUnitTable index through a fixed table. Codes 0, 1, 3,
     * 4 and 5 have their own index, and any other code except -1 falls through to 25. A missing
     * measure or the code -1 gives 0.
     */
    public static int getSensorUnitIndex(LdmValues currMeasures) {

        LdmMeasure sensor1UnitMeasure = currMeasures.getMeasure(LdmUris.Sensor1Unit);


        if (sensor1UnitMeasure != null && sensor1UnitMeasure.getScaledValue() != -1) {
            if (sensor1UnitMeasure.getScaledValue() == 0) {
                return 29;
            } else if (sensor1UnitMeasure.getScaledValue() == 1) {
                return 51;
            } else if (sensor1UnitMeasure.getScaledValue() == 3) {
                return 61;
            } else if (sensor1UnitMeasure.getScaledValue() == 4) {
                return 55;
            } else if (sensor1UnitMeasure.getScaledValue() == 5) {
                return 56;
            }
            return 25;
        }
        return 0;
    }

    // Unit family and type of the last device handled.
    public static int mUnit_family;
    /**
     * Both fields are shared by all callers and written on every
     * makeDisplayMeasurementUsingPreferredUnit (when device is non-null) and
     * makeDisplayMeasurementUsingUnit call. isSaver and the other unit-type checks read whatever
     * the most recent call stored.
     */
    public static int mUnit_type;

    /**
     * Converts inputValue from its own unit to the user's preferred unit for that unit class and
     * wraps the result in a DisplayMeasurement. First it resolves the lookup key: difference
     * suffix, then alias through normalized, then the sensor-unit substitution for one device
     * kind. Next it converts through toSI and fromSI when both the class and the converters exist.
     * Last, it picks one of three rounding helpers by device kind.
     */
    public static DisplayMeasurement makeDisplayMeasurementUsingPreferredUnit(LdmDevice device,
                                                                              LdmMeasureUnit inputUnit, double inputValue, int inputFractDigits, LdmMeasure familyMeasure) {

        String resultUnit;

        UnitClass unitClass;
        UnitConv valueConv;

        String shortName;

        int outputFractDigits = 0;

        if (inputUnit != null) {
            shortName = inputUnit.getShortName();
        } else {
            shortName = null;
        }

        // With no short name there is nothing to look up, so the value and the caller's digit
        // count are passed through unrounded.
        if (shortName == null || "".equals(shortName)) {
            return new DisplayMeasurement(shortName, inputValue, inputFractDigits);

        } else {
            String longName = inputUnit.getLongName();
            String unitKey = shortName;


            // unitKey drives the converter lookup, while shortName is kept as the unit to fall
            // back to when no conversion happens.
            if (TEMPERATURE_DIFF.equals(longName)) {
                unitKey += R10KApplication.getInstance().getResources().getString(R.string.unit_diff);
                unitClass = UnitClass.TEMPERATURE;
            } else {
                unitClass = longName2Class.get(longName);
            }

            // The alias is resolved after the difference suffix has been added, so a normalized
            // entry for a suffixed key would also apply.
            String resolvedShortName = normalized.get(unitKey);
            if (resolvedShortName != null) {
                unitKey = resolvedShortName;
            }

            double valueToConvert = inputValue;
            // A null device casts to null and skips the device-specific block. A device that is
            // not a GeniDevice throws ClassCastException here.
            GeniDevice geniDevice = (GeniDevice) device;
            if (geniDevice != null) {
                // Masking with 0xff keeps the low eight bits, so the compared values fall in
                // 0..255. A byte read as -2, for example, becomes 254.
                int type = geniDevice.getUnit_type() & 0xff;
                int family = geniDevice.getUnit_familiy() & 0xff;
                int version = geniDevice.getUnit_version() & 0xff;
                // The shared fields must be stored before isSaver() is called just below, because
                // isSaver reads them rather than this device.
                mUnit_family = family;
                mUnit_type = type;
                if (isSaver()) {
                    inputFractDigits = 2;
                }
                // Only when family is 2 and version is 5, and the control-mode measure reads 0,
                // can the unit and class be replaced by those of the configured sensor.
                if (family == 2 && version == 5) {// Is HM2000 eco
                    LdmValues currMeasures2 = geniDevice.getCurrentMeasures();

                    LdmMeasure pcdControlMode = currMeasures2.getMeasure(LdmUris.HM2000_CONTROL_MODE);

                    if (pcdControlMode != null && pcdControlMode.getScaledValue() != -1 && pcdControlMode.getScaledValue() == 0) {// Is PCD

                        // A nonzero index means a substitute unit was found. The key and class
                        // then come from GeniUnitTable, and the original shortName is kept only as
                        // a fallback.
                        int actualSensorUnitsIndex = getHMWorkaroundSensorUnit(device, longName);
                        if (actualSensorUnitsIndex != 0) {

                            LdmMeasureUnit sensorUnit = GeniUnitTable.getLdmMeasureUnit(actualSensorUnitsIndex);

                            unitKey = sensorUnit.getShortName();
                            unitClass = longName2Class.get(sensorUnit.getLongName());

                            // The SYS_REF measure is used without a null check. If the measure is
                            // absent, this path throws.
                            LdmMeasure hmSysRefMeasure = currMeasures2.getMeasure(LdmUris.SYS_REF);

                            // Only a measure whose model node is named "sys_ref", with a nonzero
                            // raw value, replaces the value to convert. Otherwise inputValue is
                            // converted as passed in.
                            if (hmSysRefMeasure.getModelNode().getName().equals("sys_ref")
                                    && hmSysRefMeasure.getRawValue() != 0) {
                                // Scale the raw reference (0..254) onto the sensor range
                                valueToConvert = ((hmSysRefMeasure.getRawValue() / 254) * getRangeSMProduct(currMeasures2) + getSensorMin(currMeasures2));
                            }
                        }
                    }
                }
            }

            // Both a class and a converter for unitKey are needed. Without them the value is not
            // converted, the original short name is returned, and the caller's digit count is
            // kept.
            if (unitClass != null && (valueConv = conversions.get(unitKey)) != null) {

                // On this path outputFractDigits stays 0, and the rounding helpers only change it
                // for negative rules. A converted result therefore carries 0 digits unless the
                // isSaver path picks 1 or 2.
                resultUnit = R10KPreferences.getPreferredUnit(familyMeasure, unitClass, device);


                UnitConv prefConv;
                // The preferred unit also takes the suffix for differences. An °F preference then
                // uses the 1/1.8 scale with no -32 offset, so a 10 K difference shows as 18, not
                // 50.
                if (TEMPERATURE_DIFF.equals(longName)) {
                    prefConv = conversions
                            .get(resultUnit + R10KApplication.getInstance().getResources().getString(R.string.unit_diff));

                } else {
                    prefConv = conversions.get(resultUnit);
                }

                if (prefConv != null) {

                    // Two steps through the base unit. For example, a 2 bar reading with a psi
                    // preference gives 20.4 m, then about 29.0 psi.
                    double siValue = valueConv.toSI(valueToConvert);
                    inputValue = prefConv.fromSI(siValue);

                } else {
                    // When the preferred unit has no converter, inputValue is left as passed in
                    // and the unit reverts to the original short name. Neither the alias-resolved
                    // key nor the substituted key is used.
                    resultUnit = shortName;
                }
            } else {
                resultUnit = shortName;
                outputFractDigits = inputFractDigits;
            }
            // The isSaver path ignores the unit's rule value and chooses 1 or 2 digits by
            // magnitude. The LC/LCD path receives the input digit count rather than
            // outputFractDigits.
            if (isSaver()) {
                return roundedDisplayMeasure(inputValue, resultUnit, outputFractDigits, true);

            } else {
                // The cast here throws ClassCastException for an LdmDevice that is not a
                // GeniDevice.
                if (device != null && LdmUtils.isLCLCDSeries(((GeniDevice) device).getCurrentMeasures())) {
                    return roundedLcLcdDisplayMeasure(inputValue, resultUnit, inputFractDigits);

                } else {
                    return roundedDisplayMeasure(inputValue, resultUnit, outputFractDigits);

                }
            }
        }
    }

    /**
     * Parses text formatted for the context's locale. For example, under a German locale "1.234,5"
     * gives 1234.5. NumberFormat.parse reads only the leading number, so "12 m" gives 12. Any
     * exception, including a null context or text without a number, is logged and returns 0.
     */
    public static double getDolubleValue(Context mContext, String displayValue) {
        double value = 0;

        try {
            value = NumberFormat.getNumberInstance(mContext.getResources().getConfiguration().locale).parse(displayValue).doubleValue();
        } catch (Exception e) {
            Log.e("Err", "Err in getDolubleValue :" + e.getMessage());
        }

        return value;
    }

    /**
     * Produces the value expressed in the unit named by setTo. First it builds the display
     * measurement in the user's preferred unit and parses its text back as the default result.
     * Then, when a class and a preferred-unit converter exist, it overwrites that result by
     * converting inputValue from the preferred unit to setTo. inputValue is thus treated as
     * already being in the preferred unit. device must be a non-null GeniDevice, because it is
     * cast and dereferenced at once.
     */
    public static DisplayMeasurement makeDisplayMeasurementUsingUnit(LdmDevice device, LdmMeasureUnit inputUnit, double inputValue, int inputFractDigits, LdmMeasure familyMeasure, String setTo, Context mContext) {
        String resultUnit;
        String shortName;
        UnitClass unitClass;
        int outputFractDigits = inputFractDigits;

        GeniDevice geniDevice = (GeniDevice) device;
        mUnit_family = geniDevice.getUnit_familiy() & 0xff;
        mUnit_type = geniDevice.getUnit_type() & 0xff;

        // The saver check must come after the shared fields are written above. It forces 2 digits
        // for both the empty-unit return and the preferred-unit display.
        if (isSaver()) {
            outputFractDigits = 2;
        }

        shortName = inputUnit.getShortName();
        if (shortName == null || "".equals(shortName)) {
            return new DisplayMeasurement(shortName, inputValue, outputFractDigits);

        } else {
            String longName = inputUnit.getLongName();

            if (TEMPERATURE_DIFF.equals(longName)) {
                shortName += R10KApplication.getInstance().getResources().getString(R.string.unit_diff);
                unitClass = UnitClass.TEMPERATURE;
            } else {
                unitClass = longName2Class.get(longName);
            }


            // The preferred unit's trimmed name is looked up in GeniUnitTable to build the unit
            // passed on. The untrimmed name is used for the conversions lookup further down.
            String preferredUnit = R10KPreferences.getPreferredUnit(familyMeasure, unitClass, device);
            DisplayMeasurement dm = UnitConversion.makeDisplayMeasurementUsingPreferredUnit(device, GeniUnitTable.getLdmMeasureUnit(GeniUnitTable.getUnitIndex(preferredUnit.trim())), inputValue, outputFractDigits, familyMeasure);

            double valueToStore = 0;

            if (dm != null && dm.displayValue() != null) {
                // A displayValue of "-" or "" leaves valueToStore at 0. The parse goes through
                // getDolubleValue with the caller's context locale.
                if (!dm.displayValue().equalsIgnoreCase("-") && !(dm.displayValue().equalsIgnoreCase(""))) {
                    valueToStore = getDolubleValue(mContext, dm.displayValue());
                }

            }

            String resolvedShortName = normalized.get(shortName);

            UnitConv valueConv;
            if (unitClass != null && (valueConv = conversions.get(preferredUnit)) != null) {
                // setTo becomes the unit even before its converter is checked. If setTo has no
                // converter, the unit reverts to the preferred unit and valueToStore keeps the
                // parsed display value.
                resultUnit = setTo;
                UnitConv prefConv;
                if (TEMPERATURE_DIFF.equals(longName)) {
                    prefConv = conversions.get(setTo + R10KApplication.getInstance().getResources().getString(R.string.unit_diff));

                } else {
                    prefConv = conversions.get(setTo);
                }

                if (prefConv != null) {

                    // For example, with a metre preference and setTo ft, an inputValue of 3.048
                    // gives 3.048 m, then 3.048 / 0.3048 = 10 ft.
                    double siValue = valueConv.toSI(inputValue);
                    valueToStore = prefConv.fromSI(siValue);

                } else {
                    resultUnit = preferredUnit;
                }
                // The converted path always passes 0 digits. Only a negative rule for resultUnit,
                // or the isSaver magnitude rule, changes how the value is rounded.
                outputFractDigits = 0;
            } else {
                resultUnit = preferredUnit;
            }
            if (isSaver()) {
                return roundedDisplayMeasure(valueToStore, resultUnit, outputFractDigits, true);

            } else {
                return roundedDisplayMeasure(valueToStore, resultUnit, outputFractDigits);
            }
        }
    }

    /**
     * Applies only the rounding rules, never a conversion. It does not update mUnit_family or
     * mUnit_type, so isSaver() here reflects the device of the previous make* call.
     */
    public static DisplayMeasurement makeDisplayMeasurementUnconverted(LdmMeasureUnit inputUnit, double resultValue, int resultFractDigits) {
        String shortName = inputUnit.getShortName();
        if (shortName == null || "".equals(shortName)) {
            return new DisplayMeasurement(shortName, resultValue, resultFractDigits);

        } else {
            if (UnitConversion.isSaver()) {
                return roundedDisplayMeasure(resultValue, shortName, resultFractDigits, true);
            } else {
                return roundedDisplayMeasure(resultValue, shortName, resultFractDigits);
            }
        }
    }

    //Getting SaverUnitType
    private static boolean isSaver() {
        // True only when the shared fields hold family 2 and type 7, as stored by the last make*
        // call. Before any such call both fields are 0 and this returns false.
        int ft = mUnit_family;
        int mt = mUnit_type;
        if (ft == 2) {
            if (mt == 7) {
                return true;
            }
        }
        return false;
    }

    //Getting Is Magna Unit type or not
    private static boolean isMagna() {
        // Reads the same shared fields: family 1 or 38 with type 10. getAlternativeUnitsFor uses
        // it to shorten the flow unit list.
        return ((mUnit_family == 1 || mUnit_family == 38) && mUnit_type == 10);
    }

    //Getting Is XConnect Unit type or not
    private static boolean isXconnect() {
        // Family 52 with type 1. When true, getAlternativeUnitsFor leaves out the
        // unitconv.defaults.us entry.
        return (mUnit_family == 52 && mUnit_type == 1);
    }

    private static boolean isROLink() {
        // Family 55 with type 1. When true, getAlternativeUnitsFor trims the pressure list and
        // leaves out unitconv.defaults.si.
        return (mUnit_family == 55 && mUnit_type == 1);
    }

    /**
     * Only a negative rule changes anything. For example, with cm at -1, 1234 becomes rint(123.4)
     * * 10 = 1230 with 0 digits. Math.rint rounds halves to even, so 125 becomes rint(12.5) * 10 =
     * 120. A unit with no rule, or a non-negative rule, keeps the caller's digit count.
     */
    private static DisplayMeasurement roundedDisplayMeasure(double resultValue, String resultUnit, int resultFractDigits) {
        int t;
        double f;
        Integer digits = fractDigits.get(resultUnit);

        if (digits != null) {
            t = digits;
            if (t < 0) {
                // Valid rules run from -1 to -6, because roundings has seven entries. A rule below
                // -6 would index past the array.
                f = roundings[-t];
                resultValue = Math.rint(resultValue / f) * f;
                resultFractDigits = 0;
            }
        }
        return new DisplayMeasurement(resultUnit, resultValue, resultFractDigits);
    }

    /**
     * Same rounding as the three-argument roundedDisplayMeasure, but public, and used for devices
     * that LdmUtils.isLCLCDSeries reports.
     */
    public static DisplayMeasurement roundedLcLcdDisplayMeasure(double resultValue, String resultUnit, int resultFractDigits) {
        int t;
        double f;
        Integer digits = fractDigits.get(resultUnit);

        if (digits != null) {
            t = digits;
            if (t < 0) {
                f = roundings[-t];
                resultValue = Math.rint(resultValue / f) * f;
                resultFractDigits = 0;
            }
        }
        return new DisplayMeasurement(resultUnit, resultValue, resultFractDigits);
    }

    /**
     * For a unit that has any rule, the rule's value is ignored and the digit count comes from
     * magnitude. For example, 12.34 gets 1 digit, while 9.99 and every negative value get 2. A
     * unit with no rule keeps the caller's digit count. The isSaver flag only selects this
     * overload and is not read.
     */
    private static DisplayMeasurement roundedDisplayMeasure(double resultValue, String resultUnit, int resultFractDigits, boolean isSaver) {
        int t;
        double f;
        Integer digits = fractDigits.get(resultUnit);
        if (digits != null) {
            if (resultValue > 9.99) {
                resultFractDigits = 1;
            } else {
                resultFractDigits = 2;
            }
            t = resultFractDigits;
            if (t < 0) {
                f = roundings[-t];
                resultValue = Math.rint(resultValue / f) * f;
                resultFractDigits = 0;
            }
        }
        return new DisplayMeasurement(resultUnit, resultValue, resultFractDigits);
    }

    /**
     * Applies only a negative rule and returns the number, not a DisplayMeasurement. For example,
     * with pa at -2, 101325 gives 101300, while a unit with a positive or absent rule returns its
     * value untouched.
     */
    public static double roundedValue(String resultUnit, double resultValue) {
        Integer digits = fractDigits.get(resultUnit);
        if (digits != null) {
            int t = digits;
            if (t < 0) {
                double f = roundings[-t];
                resultValue = Math.rint(resultValue / f) * f;
            }
        }

        return resultValue;
    }

    public static double getSingleFractionRoundedValue(double resultValue) {


        // English symbols guarantee a '.' decimal separator, so Double.parseDouble can read the
        // formatted text under any default locale.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df2 = new DecimalFormat("#.#", decimalFormatSymbols);
        // Forcing exactly one fraction digit makes 3.14159 format as "3.1" and 7 as "7.0". Both
        // parse back to a double, giving 3.1 and 7.0.
        df2.setMaximumFractionDigits(1);
        df2.setMinimumFractionDigits(1);
        return Double.parseDouble(df2.format(resultValue));
    }

    /**
     * Rounds a value for display on a scale, then, for the product family that
     * LdmUtils.isRedWolfBLEProduct reports, shifts it by amounts taken from the area and scale
     * limits. currentMeasurements is read only for that product check.
     */
    public static double getRoundedValue(LdmValues currentMeasurements, double resultValue, int resultFractDigits,
                                         double minScaleValue, double maxScaleValue, double areaVal, double minMaxVal) {

        double f;


        // A negative digit count rounds to a multiple of 10, 100 and so on, as in roundedValue.
        // Otherwise the caller's count is replaced by 1 for values above 9.99 and by 2 for the
        // rest, so 12.345 becomes 12.3 and 4.567 becomes 4.57.
        if (resultFractDigits < 0) {
            f = roundings[-resultFractDigits];
            resultValue = Math.rint(resultValue / f) * f;
            resultFractDigits = 0;
        } else {
            if (resultValue > 9.99) {
                resultFractDigits = 1;
            } else {
                resultFractDigits = 2;
            }
        }

        // The "#.###" pattern's limits are overridden by the setters that follow, so only
        // resultFractDigits decides the digits. English symbols keep the text parseable.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df2 = new DecimalFormat("#.###", decimalFormatSymbols);
        df2.setMaximumFractionDigits(resultFractDigits);
        df2.setMinimumFractionDigits(resultFractDigits);

        resultValue = Double.parseDouble(df2.format(resultValue));

        // getInstantValue is half the distance from the scale minimum to areaVal. For example,
        // areaVal 6 and minScaleValue 2 give 2, and the product branch then subtracts 2 / 2 = 1
        // from the value.
        double getInstantValue = areaVal - minScaleValue;
        getInstantValue = getInstantValue / 2;
        if (LdmUtils.isRedWolfBLEProduct(currentMeasurements)) {
            //Adjusting text to center of curve
            resultValue = resultValue - getInstantValue / 2;

            // The scale maximum is rounded to one fraction digit before halving, so a maximum of
            // 10.04 gives 10.0 / 2 = 5.0. Any areaVal above that subtracts a further 0.3.
            double getMaxValue = getSingleFractionRoundedValue(maxScaleValue) / 2;
            if (areaVal > getMaxValue) {
                resultValue = resultValue - 0.3;
            }

            // Exact double equality decides the last nudge. minMaxVal equal to the minimum
            // subtracts 0.02, equal to the maximum adds 0.02, and any other value leaves the
            // result as is.
            if (minMaxVal == minScaleValue) {
                resultValue = resultValue - .02;
            } else if (minMaxVal == maxScaleValue) {
                //Adjusting text to center of curve
                resultValue = resultValue + .02;
            }
        }

        return resultValue;

    }

    /**
     * Formats with exactly resultFractDigits digits and parses back, so (2.3456, 2) gives 2.35 and
     * (2.0, 1) gives 2.0. DecimalFormat's default half-even rounding applies.
     */
    public static double getRoundedFractionValue(double resultValue, int resultFractDigits) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df2 = new DecimalFormat("#.###", decimalFormatSymbols);
        df2.setMaximumFractionDigits(resultFractDigits);
        df2.setMinimumFractionDigits(resultFractDigits);
        return Double.parseDouble(df2.format(resultValue));
    }

    /**
     * The setters replace the pattern's fraction-digit limits, so this returns the same value as
     * getRoundedFractionValue for the same arguments.
     */
    public static double getMaxRoundedFractionValue(double resultValue, int resultFractDigits) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df2 = new DecimalFormat("#.#####", decimalFormatSymbols);
        df2.setMaximumFractionDigits(resultFractDigits);
        df2.setMinimumFractionDigits(resultFractDigits);
        return Double.parseDouble(df2.format(resultValue));
    }

    /**
     * roundings[n] is 10 to the power n for n from 1 to 6. Every caller indexes it with the
     * negation of a negative rule, so index 0 is never reached from this class.
     */
    private static int[] roundings = {0, 10, 100, 1000, 10000, 100000, 1000000};

    /**
     * Conversion is a two step process: convert the value from its unit to SI,
     * then convert the SI value to the new unit.
     */
    public static Double convertValue(LdmMeasureUnit fromUnit, String toUnit, double maxMinVal) {
        // A null source or target unit is logged and gives null rather than a number, so callers
        // must handle a null Double.
        if (fromUnit == null || toUnit == null) {
            Log.d(LOG, "Could not convert value. toUnit: " + toUnit + ", fromUnit: " + fromUnit);
            return null;
        }

        String toFromUnit = fromUnit.getShortName();
        // This equality test runs before alias resolution. An alias and its canonical name
        // therefore compare as different and go through the conversion tables, which for an
        // identity pair returns the same value.
        if (toUnit.equals(toFromUnit)) {
            return maxMinVal;
        }

        if (normalized.containsKey(toFromUnit)) {
            toFromUnit = normalized.get(toFromUnit);
        }

        if (normalized.containsKey(toUnit)) {
            toUnit = normalized.get(toUnit);
        }

        // The suffix goes on both ends, so converting a 10 K difference to °F looks up the
        // difference keys and returns 18 rather than -441.67.
        if (TEMPERATURE_DIFF.equals(fromUnit.getLongName())) {
            toFromUnit += R10KApplication.getInstance().getResources().getString(R.string.unit_diff);
            toUnit += R10KApplication.getInstance().getResources().getString(R.string.unit_diff);
        }

        return convertValue(toFromUnit, toUnit, maxMinVal);
    }

    /**
     * Returns maxMinVal unchanged when the source unit has no converter. When the target is the
     * source's base unit it returns the base value directly: 10 ft gives 3.048 when toUnit is
     * metre. When the target has no converter it logs and returns maxMinVal unconverted, not the
     * base value.
     */
    public static Double convertValue(String toFromUnit, String toUnit, double maxMinVal) {

        UnitConv unitConv = conversions.get(toFromUnit);
        if (unitConv != null) {
            double siValue = unitConv.toSI(maxMinVal);
            if (toUnit.equals(unitConv.unit)) {
                return siValue;
            }
            UnitConv toUnitConv = conversions.get(toUnit);
            if (toUnitConv != null) {
                return toUnitConv.fromSI(siValue);
            } else {
                Log.d(LOG, "Could not get Unit Converter for toUnit: " + toUnit + ", fromUnit is: " + toFromUnit);
            }
        }

        return maxMinVal;
    }

    /**
     * Builds the sorted list of short names a user can pick for a unit class. HEAD_DISTANCE, FLOW,
     * PRESSURE and CONDUCTIVITY use fixed lists trimmed by isSaver, isMagna or isROLink. Every
     * other class lists all converters sharing the class's base unit. Because those checks read
     * mUnit_family and mUnit_type, the result depends on the device of the last make* call.
     */
    public static List<String> getAlternativeUnitsFor(UnitClass unitClass) {
        Set<String> result = new HashSet<String>();

        if (unitClass == UnitClass.HEAD_DISTANCE) {
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_metre));
            if (!isSaver()) {
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_mm));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_cm));
            }
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_ft));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_in));
        } else if (unitClass == UnitClass.FLOW) {
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_ls));
            if (!isMagna()) {
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_s));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_min));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_ml_h));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_l_min));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_l_h));
            }
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_gpm));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_h));
        } else if (unitClass == UnitClass.PRESSURE) {
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_bar));
            if (!isROLink()) {
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_metre));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_MPa));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_cm));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_mm));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_ft));
                result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_in));
            }
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_mbar));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_pa));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_kPa));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_psi));
        } else if (unitClass == UnitClass.CONDUCTIVITY) {
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_s_m));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_us_m));
            result.add(R10KApplication.getInstance().getResources().getString(R.string.unit_s_cm));
        } else {
            // The device argument is null here, so the default comes from the class alone rather
            // than from any device-specific default.
            String siName = UnitConversionDefaults.getDefaultUnit_SI(unitClass, null);
            UnitConv conv = conversions.get(siName);
            if (conv != null) {
                // If the default unit is not itself a base unit, its converter's base is used
                // instead, so the list still gathers the whole group.
                siName = conv.unit;
            }
            // Collect all units who have this as their SI unit.
            for (Map.Entry<String, UnitConv> e : conversions.entrySet()) {
                // Keys ending in the unit_diff suffix are skipped. Aliases that exist only in
                // normalized never appear, so POWER yields W, HP, kW and MW but not lower-case hp.
                if (e.getValue().unit.equals(siName) && !e.getKey().endsWith(R10KApplication.getInstance().getResources()
                        .getString(R.string.unit_diff))) {
                    result.add(e.getKey());
                }
            }
            result.add(siName);
        }

        // Besides unit names, the list carries these literal keys. unitconv.defaults.si is omitted
        // when isROLink() holds, and unitconv.defaults.us when isXconnect() holds.
        if (!isROLink()) {
            result.add("unitconv.defaults.si");
        }
        if (!isXconnect()) {
            result.add("unitconv.defaults.us");
        }
        result.add("unitconv.soldarel.go.settings");
        // The HashSet removes duplicates, such as metre being added twice. Collections.sort then
        // orders by String natural ordering, so the literal keys fall among the unit names by
        // character code.
        ArrayList<String> resultList = new ArrayList<String>(result);
        Collections.sort(resultList);
        return resultList;
    }

    /**
     * Returns the stored rule, which may be negative, or 0 when the unit has none.
     * getFractionDigit, by contrast, returns 1 for a missing unit.
     */
    public static int getFractionDigitRule(String prefUnit) {
        Integer r;

        r = fractDigits.get(prefUnit);
        if (r == null) {
            r = 0;
        }
        return r;
    }

    /**
     * Maps a sensor unit string to an LdmMeasureUnit whose long name matches a longName2Class key,
     * so the make* methods can find its class. unit_feet becomes unit_ft and unit_ltr_s becomes
     * unit_ls. An unmatched string gives an empty short name with long name "Gain", which the
     * make* methods pass through unconverted. "Percentage" is not a longName2Class key, so a
     * percentage gets no class.
     */
    public static LdmMeasureUnit sensorUnit2LdmUnit(String sensorUnit) {

        if (R10KApplication.getInstance().getResources().getString(R.string.unit_percentage).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_percentage), "Percentage");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius), "Temperature");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat), "Temperature");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_bar).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_bar), "Pressure");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_feet).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_ft), "Head/Distance");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_gpm).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_gpm), "Flow");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_kPa).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_kPa), "Pressure");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_ltr_s).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_ls), "Flow");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_metre).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_metre), "Head/Distance");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h), "Flow");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s), "Flow");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_mbar).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_mbar), "Pressure");
        } else if (R10KApplication.getInstance().getResources().getString(R.string.unit_psi).equals(sensorUnit)) {
            return new LdmMeasureUnit(R10KApplication.getInstance().getResources().getString(R.string.unit_psi), "Pressure");
        }

        return new LdmMeasureUnit("", "Gain");
    }

    /**
     * Maps an integer unit code to a short name through a fixed table. Two different codes both
     * give unit_gal. Any code not listed gives "", which the make* methods treat as a unit with no
     * short name.
     */
    public static String getLCLCDSPUnits(int unit) {
        switch (unit) {
            case 2:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_metre);
            case 5:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_A);
            case 6:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_K);
            case 11:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_W);
            case 12:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_pa);
            case 14:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_percentage);
            case 16:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_m3);
            case 17:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s);
            case 18:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_s_m);
            case 19:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_ntu);
            case 0x8001:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_ft);
            case 0x8002:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_mbar);
            case 0x8003:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
            case 0x8004:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_kPa);
            case 0x8005:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_MPa);
            case 0x8006:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
            case 0x8007:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat);
            case 0x8008:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius);
            case 0x8009:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h);
            case 0x800A:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_ls);
            case 0x800B:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_h);
            case 0x800C:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_s);
            case 0x800D:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_gpm);
            case 0x800E:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_gal);
            case 0x800F:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_ltr);
            case 0x8010:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_gal);
            case 0x8011:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_yd3);
            case 0x8012:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_ms_cm);
            case 0x8013:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm);
            default:
                return "";

        }
    }

    /**
     * Returns a fixed unit for each measurement type, or "" for any other. The PRESSURE and
     * TEMPERATURE cases return Pa and °C, which are not the base units their converters use (metre
     * and K), so a conversion to these still goes through fromSI.
     */
    public static String getBaseUnitFromMeasurementTypeSP(CIOClass.UnitClassSP io2BaseUnits, GuiContext gc) {
        String Sensor_unit;
        switch (io2BaseUnits) {
            case LEVEL:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_metre);
                break;
            case FLOWRATE:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s);
                break;
            case CURRENT:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_A);
                break;
            case PERCENTAGE:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_percentage);
                break;
            case TEMPERATURE:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius);
                break;
            case CONDUCTIVITY:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_s_m);
                break;
            case TURBIDITY:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_ntu);
                break;
            case PRESSURE:
                Sensor_unit = R10KApplication.getInstance().getResources().getString(R.string.unit_pa);
                break;
            default:
                Sensor_unit = "";
                break;
        }
        return Sensor_unit;
    }

    // received presentation unit -> preferred Base Units
    public static String getBaseUnit(String shortName, GuiContext gc) {

        // The checks run in order, and the first match wins. On an LC/LCD device, any temperature
        // unit maps to °C before the SP and ROLink checks are reached.
        if (LdmUtils.isLCLCD(gc.getCurrentMeasurements()) && (shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_K))
                || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius))
                || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat)))) {
            return R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius);
        }
        if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            if (shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_K))
                    || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius))
                    || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat))) {
                return R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius);
            } else if (shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm))) {
                return R10KApplication.getInstance().getResources().getString(R.string.unit_s_m);
            }
        }
        // On a device that LdmUtils.isROLink reports, lengths collapse to cm, densities to g_ml
        // and flows to m3/h. Other units fall through to the converter base below.
        if (LdmUtils.isROLink(gc.getCurrentMeasurements())) {
            if (shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_metre))
                    || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_cm))
                    || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_mm))
                    || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_in))
                    || shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_ft))
            ) {
                return R10KApplication.getInstance().getResources().getString(R.string.unit_cm);
            } else if (shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_g_ml)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_Kg_m3)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_lb_ft3))
            ) {
                return R10KApplication.getInstance().getResources().getString(R.string.unit_g_ml);
            } else if (shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_ls)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_l_min)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_gpm)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_ml_h)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_h)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_s)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_yd3_min)) ||
                    shortName.equals(R10KApplication.getInstance().getResources().getString(R.string.unit_l_h))
            ) {
                return R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h);
            }
        }

        // Otherwise returns the converter's base unit, so bar gives metre. A short name with no
        // converter, including an alias that exists only in normalized, makes requireNonNull throw
        // NullPointerException. A null shortName throws at the first equals call.
        return Objects.requireNonNull(conversions.get(shortName)).unit;
    }

    public static int getFractionDigit(String shortName) {
        try {
            // A missing key unboxes null, which throws NullPointerException. The catch turns that
            // into 1.
            return fractDigits.get(shortName);
        } catch (Exception e) {
            return 1;
        }
    }

    public static String getDefaultSIUnit(String longName, LdmDevice device) {
        // An unknown long name gives a null class, which is passed to UnitConversionDefaults
        // unchanged together with the device.
        UnitClass uc = longName2Class.get(longName);
        return UnitConversionDefaults.getDefaultUnit_SI(uc, device);
    }

    /**
     * Conversion with an offset before and after scaling: toSI(v) = factor * (v + pre) + post.
     * fromSI undoes the steps in reverse order: divide (v - post) by factor, then subtract pre.
     */
    protected static class UnitConvOffset extends UnitConvScale {

        protected final double pre;
        protected final double post;

        public UnitConvOffset(String unit, double factor, double pre, double post) {
            super(unit, factor);
            this.pre = pre;
            this.post = post;
        }

        @Override
        public double toSI(double val) {
            // The pre offset must be added before scaling, and the post offset after. Swapping
            // them would change the Fahrenheit result, because pre is -32 in °F while post is
            // 273.15 in K.
            return super.toSI(val + pre) + post;
        }

        @Override
        public double fromSI(double val) {
            // The reverse order of toSI. Applying fromSI(toSI(v)) gives v back apart from
            // floating-point error.
            return super.fromSI(val - post) - pre;
        }
    }

    /**
     * factor is the number of base units in one of this unit. toSI multiplies by it and fromSI
     * divides by it, so every registered factor is nonzero.
     */
    protected static class UnitConvScale extends UnitConv {

        protected final double factor;

        public UnitConvScale(String unit, double factor) {
            super(unit);
            this.factor = factor;
        }

        @Override
        public double toSI(double val) {
            return factor * val;
        }

        @Override
        public double fromSI(double val) {
            return val / factor;
        }

    }

    /**
     * The identity converter used for each group's base unit. Both methods return their argument
     * unchanged, and unit names the base.
     */
    protected static class UnitConv {

        /**
         * The base unit that toSI results are expressed in. convertValue compares a target against
         * it to skip fromSI, and getAlternativeUnitsFor groups units by it.
         */
        protected final String unit;

        public UnitConv(String unit) {
            this.unit = unit;
        }

        public double fromSI(double val) {
            return val;
        }

        public double toSI(double val) {
            return val;
        }
    }
}
