/*
 * Turns a widget-type string into a concrete GuiWidget for a GuiContext. It chooses by an optional
 * hint first and by the class string only when no hint is given. The single public entry point
 * lowercases whichever string drives the choice, walks a long chain of literal comparisons and
 * constructs the first matching widget with the caller's name and id. Some branches adjust that
 * input: they substitute a fixed name, forward the matched string or an extra selector to the
 * constructor, or register parameter-to-URI bindings through the private helpers before returning.
 * An unmatched class string yields null, an unmatched hint yields a default MeasureWidget, and any
 * exception thrown while selecting or constructing is logged and turned into null.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.assist.appwizard.AppWizardWidget;
import com.obnefen.r10k.gui.assist.appwizard.ApplicationWizard;
import com.obnefen.r10k.gui.assist.faultadvice.FaultAdviceWidget;
import com.obnefen.r10k.gui.assist.mixitsystemsetup.SystemSetupWidget;
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSetupWidget;
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupWidget;
import com.obnefen.r10k.gui.assist.skyconappwizard.AppWizardExplainControlModeWidget;
import com.obnefen.r10k.gui.assist.skyconappwizard.SkyconAppWizardSummaryWidget;
import com.obnefen.r10k.gui.assist.skyconappwizard.SkyconAppWizardWidget;
import com.obnefen.r10k.gui.calendar.MixitCalendarWidget;
import com.obnefen.r10k.gui.freemonitoring.CloudConnectivitySeparation;
import com.obnefen.r10k.gui.freemonitoring.StaticIPAddrConfiguration;
import com.obnefen.r10k.gui.gsc.GscApplicationSearchListWidget;
import com.obnefen.r10k.gui.gsc.GscConfigNumberSearchWidget;
import com.obnefen.r10k.gui.gsc.GscMyFileWidget;
import com.obnefen.r10k.gui.gsc.StanadardConfigurationWidget;
import com.obnefen.r10k.gui.guidance.GuidanceWidget;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupWidgetScala;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupWidgetXconnect;
import com.obnefen.r10k.gui.initialsetup.xconnect.PumpVentingWidget;
import com.obnefen.r10k.gui.lc232.LC232DashBoardWidget;
import com.obnefen.r10k.gui.mixit.LocalFixedSetpointSeperation;
import com.obnefen.r10k.gui.mixit.MIXITSetupName;
import com.obnefen.r10k.gui.mixit.ManualValveControl;
import com.obnefen.r10k.gui.mixit.MixitGENIDeviceID;
import com.obnefen.r10k.gui.mixit.MixitOverHeatIndicatorWidget;
import com.obnefen.r10k.gui.mixit.PairUnpairMixit;
import com.obnefen.r10k.gui.mixit.TemperatureControllerWidget;
import com.obnefen.r10k.gui.mixit.assistconfig.AssistServiceConnectionWidget;
import com.obnefen.r10k.gui.mixit.firmware.FirmwareUpdateSeparation;
import com.obnefen.r10k.gui.mixit.firmware.UpdateWithPCTool;
import com.obnefen.r10k.gui.mixit.license.MixitLicenseWidget;
import com.obnefen.r10k.gui.mixit.setpoint.MixitSetpointWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.ApplicationsHydraulicsWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.mixit.summermode.SummerModeWidget;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.gui.mode.OperatingModeGridWidget;
import com.obnefen.r10k.gui.motor_current.LCLCDMainsPowerConnectionWidget;
import com.obnefen.r10k.gui.motor_current.MotorProtectionWidget;
import com.obnefen.r10k.gui.overheat_protection.OverheatProtectionWidget;
import com.obnefen.r10k.gui.scala.AlternationOptionListWidget;
import com.obnefen.r10k.gui.scala.ExternalSetupScalaWidget;
import com.obnefen.r10k.gui.scala.MaxRuntimeWidget;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.gui.security.RemoteSecurityWidget;
import com.obnefen.r10k.gui.security.SecurityWidget;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigLog1UI;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigLogsStatus;
import com.obnefen.r10k.ldm.LdmUris;

/**
 * The WidgetFactory is used to get a {@link GuiWidget} based on a given class or hint.  
 */
public class WidgetFactory {
    /**
     * Private so the class is used only through its static factory method and cannot be
     * instantiated from outside.
     */
    private WidgetFactory() {
    }

    /**
     * Tag passed to every Log call in this class except the license branch, which logs under its
     * own "NAME" tag.
     */
    private static final String LOG = "WidgetFactory";

    /**
     * <b>makeInstance</b> uses a {@link GuiContext} and a {@code cls} value to instantiate a {@link GuiWidget} with 
     * a given {@code name} and {@code id}.  
     * 
     * @param gc A GuiContext class used to create the GuiWidget.
     * @param cls The class used to create the GuiWidget. 
     * @param name The name of the GuiWidget.
     * @param id The ID of the GuiWidget.
     * @param hint Optional instruction used to instantiate the appropriate GuiWidget. If the hint is NOT NULL
     * it determines the GuiWidget behavior instead of {@code cls}.
     * @return The instantiated GuiWidget based on {@code cls} or {@code hint}.
     */
    public static GuiWidget makeInstance(GuiContext gc, String cls, String name, int id, String hint) {
        // Everything below runs inside one try, so a constructor that throws, or a null class
        // string reaching toLowerCase when hint is null, ends in the catch and the method returns
        // null instead of propagating the exception.
        try {
            // A non-null hint always wins: cls is then consulted only by the skip-band and
            // hours-and-minutes hints, so a caller wanting class-based dispatch must pass null
            // here.
            if (hint == null) {
                // Lowercasing makes class matching case-insensitive; for example "Group" or
                // "GROUP" both become "group" and produce a GroupWidget. Every literal below is
                // lowercase, so a new entry must be written in lowercase or it can never match.
                String value = cls.toLowerCase();
                Log.d(LOG, "makeInstance if match " + value);
                Log.d(LOG, "makeInstance: hint : "+hint);
                // Branches are tested top to bottom and the first exact match returns; each
                // literal appears once in this chain, though several different literals build the
                // same widget type.
                if ("stanadardconfiguration".equals(value)) {
                    return new StanadardConfigurationWidget(gc, name, id);
                } else if ("gscapplicationsearch".equals(value)) {
                    return new GscApplicationSearchListWidget(gc, name, id);
                } else if ("gscconfignumbersearch".equals(value)) {
                    return new GscConfigNumberSearchWidget(gc, name, id);
                } else if ("gscmyfile".equals(value)) {
                    return new GscMyFileWidget(gc, name, id);
                } else if ("group".equals(value)) {
                    return new GroupWidget(gc, name, id);
                } else if ("productinformation".equals(value)) {
                    return new ProductInformationWidget(gc, name, id);
                } else if ("logview".equals(value)) {
                    return new LogViewWidget(gc, name, id);
                } else if ("geniview".equals(value)) {
                    return new GeniViewWidget(gc, name, id);
                } else if ("firmwareview".equals(value)) {
                    return new FirmwareViewWidget(gc, name, id);
                } else if ("genibus".equals(value)) {
                    return new GenibusWidget(gc, name, id);
                } else if ("alarmlogentry".equals(value)) {
                    return new AlarmLogEntryWidget(gc, name, id);
                } else if ("command".equals(value)) {
                    return new CommandWidget(gc, name, id);
                } else if ("undo".equals(value)) {
                    return new UndoWidget(gc, name, id);
                } else if ("readpumpprofile".equals(value)) {
                    return new ReadPumpProfileWidget(gc, name, id);
                } else if ("writepumpprofile".equals(value)) {
                    return new WritePumpProfileWidget(gc, name, id);
                } else if ("firmware".equals(value)) {
                    return new FirmwareWidget(gc, name, id);
                } else if ("measure".equals(value) || "setting".equals(value)) {
                    return new MeasureWidget(gc, name, id);
                } else if ("settings".equals(value)) {
                    return new SettingsWidget(gc, name, id);
                } else if ("pumphomescreentop".equals(value)) {
                    return new PumpDashboardWidget(gc, name, id);
                } else if ("mp204homescreentop".equals(value)) {
                    return new MP204HomeScreenTopWidget(gc, name, id);
                } else if ("segautoadaptscreentop".equals(value)) {
                    return new SEGAutoAdaptDashboardWidget(gc, name, id);
                } else if ("cu362dashboard".equals(value)) {
                    return new CU362DashboardWidget(gc, name, id);
                } else if ("lclcddashboard".equals(value)) {
                    return new LCLCDDashboardWidget(gc, name, id);
                } else if ("spdashboard".equals(value)) {
                    return new SPDashboardWidget(gc, name, id);
                } else if ("lc232dashboard".equals(value)) {
                    return new LC232DashBoardWidget(gc, name, id);
                } else if ("sqflex".equals(value)) {
                    return new SQFlexDashboardWidget(gc, name, id);
                } else if ("cu3homescreentop".equals(value)) {
                    return new CU3HomeScreenTopWidget(gc, name, id);
                } else if ("stopfunctionmeasure".equals(value)) {
                    return new StopFunctionMeasureWidget(gc, name, id);
                } else if ("pumphomescreentopformagnaone".equals(value)) {
                    return new MagnaOneDashboardWidget(gc, name, id);
                } else if ("header".equals(value)) {
                    return new Header(gc, name, id);
                } else if ("xconnectdashboard".equals(value)) {
                    return new XconnectDashboardWidget(gc, name, id);
                } else if ("scala1dashboard".equals(value)) {
                    return new ScalaDashboardWidget(gc, name, id);
                } else if ("schedule".equals(value)) {
                    return new ScheduleMeasureWidget(gc, name, id);
                } else if ("mixit".equals(value)) {
                    return new MixItDashboardWidget(gc, name, id);
                }else if ("outdoortemperature".equals(value)) {
                	return new MixitSetpointWidget(gc, name, id);
                }else if ("localfixedsetpoint".equals(value)) {
            		// This widget is not returned bare: addWidgetParam attaches its three setpoint
            		// bindings first, so callers receive an already configured instance.
            		LocalFixedSetpointSeperation localFixedSetpointSeperation = new LocalFixedSetpointSeperation(gc, name, id);
            		 addWidgetParam(localFixedSetpointSeperation);
            		return localFixedSetpointSeperation;
				}else if ("temperaturecontroller".equals(value)) {
					// Like the fixed-setpoint case, the controller gets its two parameter bindings
					// from addParam before it is handed back.
					TemperatureControllerWidget temperatureController = new TemperatureControllerWidget(gc, name, id);
					addParam(temperatureController);
					return temperatureController ;
				}else if("mixitcalender".equals(value)){
					return new MixitCalendarWidget(gc, name, id);
				}
                else if ("license".equals(value)) {
                    // Logs the incoming name at error level under the "NAME" tag instead of LOG,
                    // so every license widget construction emits an error-level entry.
                    Log.e("NAME", "Mixit license name == " + name);
                    return new MixitLicenseWidget(gc, name, id);
                } else if ("slider".equals(value)) {
                    return new SliderWidget(gc, name, id);
                } else if ("productsetup".equals(value)) {
                    return new ProductSetupWidget(gc, name, id);
                } else if ("underovervoltage".equals(value)) {
                    return new UnderOverVoltageWidget(gc, name, id);
                }
                else if("gimdashboard".equals(value)){
                    return new MagnaOneDashboardWidget(gc, name, id);
                }
                else if("overheatindicator".equals(value)){
                    return  new MixitOverHeatIndicatorWidget(gc, name, id);
                }

                else if("dryrunthresholdguide".equals(value)){
                    // The guide and the threshold widget are distinct entries; because equals is
                    // exact, "dryrunthreshold" never matches the longer guide literal and the
                    // order of these two checks does not matter.
                    return new DryRunThresholdGuideWidget(gc, name, id);
                }
                else if("dryrunthreshold".equals(value)){
                    return new DryRunThresholdWidget(gc, name, id);
                }

                else {
					// The miss is logged twice, and the null returned here is the only way this
					// method yields null without an exception, so callers passing a class string
					// must handle it.
					Log.d(LOG, "makeInstance if match " + value + " not found");
					Log.w(LOG,
							"makeWidget cls: " + cls + " NOT HANDLED!");
					return null;
				}
            	
            }

            // Hint matching is case-insensitive in the same way as class matching above, but here
            // an unknown value falls back to a MeasureWidget rather than null.
            String value = hint.toLowerCase();
            // Singular and plural forms are accepted as aliases, as with the toggle-and-number
            // pair below.
            if ("number".equals(value) || "numbers".equals(value)) {
                return new NumbersWidget(gc, name, id);
            } else if ("fminfmax".equals(value)) {
                return new FrequencyRangeWidget(gc, name, id);
            } else if ("qhcurve".equals(value)) {
                return new QHCurveWidget(gc, name, id);
            } else if ("qhcurvexconnect".equals(value)) {
                return new QHCurveWidgetXconnect(gc, name, id);
            } else if ("setpointslider".equals(value)) {
                return new SetpointWidget(gc, name, id);
            } else if ("alternation".equals(value)) {
                return new AlternationOptionListWidget(gc, name, id);
            }  else if ("maxruntime".equals(value)) {
                return new MaxRuntimeWidget(gc, name, id);
            } else if ("skipband".equals(value)) {
                // cls is compared exactly and case-sensitively here, unlike the lowercased hint,
                // so only "Setting" or "Editor" pick a widget. Any other class, such as "setting",
                // leaves this chain without returning and falls through to the default
                // MeasureWidget at the end.
                if ("Setting".equals(cls)) {
                    return new SkipBandSettingWidget(gc, name, id);
                } else if ("Editor".equals(cls)){
                    return new SkipBandEditorWidget(gc, name, id);
                }
            } else if ("toggleandnumber".equals(value) || "toggleandnumbers".equals(value)) {
                return new ToggleAndNumbersWidget(gc, name, id);
            } else if ("toggleandwheel".equals(value)) {
                return new ToggleAndWheelWidget(gc, name, id);
            }else if ("operatingmode".equals(value)) {
                return new OperatingModeGridWidget(gc, name, id);
            }else if ("controlmode".equals(value)) {
                return new ControlModeGridWidget(gc, name, id);
            } else if ("wheel".equals(value)) {
                return new WheelWidget(gc, name, id);
            } else if ("temperature influence".equals(value)) {
                return new TemperatureInfluenceWheelWidget(gc, name, id);
            } else if ("analoginput".equals(value) || "extendedanaloginput".equals(value)) {
                return new SensorTypeAndFunctionsWidget(gc, name, id);
            } else if ("alarmcode".equals(value) || "warningcode".equals(value)) {
                // The matched value is forwarded so one AlarmCodeMeasureWidget class serves both
                // the alarm and the warning variant.
                return new AlarmCodeMeasureWidget(gc, name, id, value);
            } else if ("alarmlog".equals(value) || "warninglog".equals(value)) {
                // Log hints get no dedicated widget; they are rendered as a GroupWidget, the same
                // type the class branch builds for "group".
                return new GroupWidget(gc, name, id);
            } else if ("valueindicator".equals(value)) {
                return new ValueIndicatorEditorWidget(gc, name, id);
            } else if("valueindicatormp".equals(value)) {
                return new ValueIndicatorMP204EditorWidget(gc, name, id);
            } else if("mp204warnings".equals(value)) {
                return new MP204WarningWidget(gc, name, id);
            } else if ("tripclass".equals(value)) {
                return new IECTripClassWidget(gc, name, id);
            } else if ("date_time".equals(value)) {
                return new DateTimeWidget(gc, name, id);
            } else if ("text".equals(value)) {
                return new StringEditorWidget(gc, name, id);
            } else if ("cu3alarmcode".equals(value)) {
                return new CU3AlarmCodeWidget(gc, name, id);
            } else if ("histogram3d".equals(value)) {
                return new Histogram3dWidget(gc, name, id);
            } else if ("histogram2d".equals(value)) {
                return new Histogram2dWidget(gc, name, id);
            } else if ("assistedpumpsetup".equals(value)) {
                return new PumpSetupWidget(gc, name, id);
            } else if ("assistedfaultadvice".equals(value)) {
                return new FaultAdviceWidget(gc, name, id);
            } else if ("assistedmultipumpsetup".equals(value)) {
                return new MultiPumpSetupWidget(gc, name, id);
            } else if ("assistedpumpsetupxconnect".equals(value)) {
                return new InitialSetupWidgetXconnect(gc, name, id);
            } else if ("assistedpumpsetupscala".equals(value)) {
                return new InitialSetupWidgetScala(gc, name, id);
            } else if ("pumpventing".equals(value)) {
                return new PumpVentingWidget(gc, name, id);
            } else if ("selectotherradiodevice".equals(value)) {
                return new SelectOtherRadioDeviceWidget(gc, name, id);
            } else if ("textwithlinewrap".equals(value)) {
                return new TextMeasureLineWrapWidget(gc, name, id);
            } else if ("hoursandminutes".equals(value)) {
                // Same exact, case-sensitive check on cls as for skip band; an unrecognised class
                // falls through to the default MeasureWidget.
                if ("Setting".equals(cls)) {
                    return new HoursAndMinutesMeasureWidget(gc, name, id);
                } else if ("Editor".equals(cls)) {
                    return new HoursAndMinutesEditorWidget(gc, name, id);
                }
            }
            else if ("io351_warning_code".equals(value)) {
                return new IO351WarningCodeWidget(gc, name, id);
            }
            else if("resultingsetpoint".equals(value)) {
                return new ResultingSetpointWidget(gc, name, id);
            }
            else if("radio".equals(value)) {
                return new RadioWidget(gc, name, id);
            }
            else if("security".equals(value)){
                return new SecurityWidget(gc, name, id);
            }
            else if("remotesecurity".equals(value)){
            	return new RemoteSecurityWidget(gc, name, id);
            }else if("levelsensor".equals(value)){
            	return new LevelSensor(gc, name, id);
            }
            else if ("motor1".equals(value) || "motor2".equals(value)) {
                // The motor number travels in value, so "motor1" and "motor2" create the same
                // widget type, told apart only by that string.
                return new MotorProtectionWidget(gc, name, id, value);
            }
            else if ("mains_power_connection".equals(value)) {
                return new LCLCDMainsPowerConnectionWidget(gc, name, id);
            }
            else if ("overheat1".equals(value) || "overheat2".equals(value)) {
                // The caller's name is discarded and replaced by a fixed name chosen from the
                // hint: "overheat1" becomes "overheatProtection_p1" and "overheat2" becomes
                // "overheatProtection_p2". The outer condition guarantees that one of the two
                // assignments runs, and since name is a parameter only this call sees the change.
                if (value.equals("overheat1")) {
                    name = "overheatProtection_p1";
                } else if (value.equals("overheat2")) {
                    name = "overheatProtection_p2";
                }
                return new OverheatProtectionWidget(gc, name, id, value);
            }
            else if ("wheel-number".equalsIgnoreCase(value)) {//hint values should in lower case as value is converted to lower case above
            	return new MixitNumberWheelView(gc, name, id);
            }else if ("mixitslider".equalsIgnoreCase(value)) {
                return new SetpointWidget(gc, name, id);
            }else if ("mixitsummermode".equalsIgnoreCase(value)) {
            	return new SummerModeWidget(gc, name, id);
            }else if ("autotune".equalsIgnoreCase(value)) {
            	return new MixitAutoTuneWidget(gc,name, id);

            }
            else if("deviceid".equals(value)) {
                // Four hints share this widget type and differ only in the trailing integer, 1
                // through 4 in the order deviceid, address, instancenumber, range; the hint text
                // itself is not passed, so the integer is all the widget receives.
                return new MixitBusAddressWidget(gc,name, id, 1);
            }
            else if("address".equals(value)) {
                return new MixitBusAddressWidget(gc,name, id, 2);
            }
            else if("instancenumber".equals(value)) {
                return new MixitBusAddressWidget(gc,name, id, 3);
            }
            else if("range".equals(value)) {
                return new MixitBusAddressWidget(gc,name, id, 4);
            }
            else if("parity".equals(value)) {
                // Parity and stop bits likewise share one widget type, distinguished by selector 1
                // or 2.
                return new MixitBusRadioWidget(gc,name, id, 1);
            }
            else if("stopbits".equals(value)) {
                return new MixitBusRadioWidget(gc,name, id, 2);
            }
            else if("modbusbaudrate".equals(value)) {
                // Both baud-rate hints build the same widget type with the same selector 1, so the
                // two resulting widgets are constructed identically.
                return new MixitBaudRateWidget(gc,name, id, 1);
            }else if("bacnetbaudrate".equals(value)) {
                return new MixitBaudRateWidget(gc,name, id, 1);
            }
			else if ("assistedmixitsetup".equals(value)) {
				return new SystemSetupWidget(gc, name, id,false);
			}
			 else if("apphydraluics".equals(value)) {
                // The hint string is forwarded, so this entry and "controlsetup" below build the
                // same AssistSetPointWidget type, configured by whichever hint matched. Matching
                // is on the literal exactly as written here.
                return new AssistSetPointWidget(gc,name, id, value);
            } else if ("appsettingssummary".equals(value)) {
                // Ignores the caller's name and always passes the fixed label "Application
                // settings".
                return new ApplicationsHydraulicsWidget(gc, "Application settings", id,false);
            }
            else if ("group_aplication_settings_mixit".equals(value)) {
                return new AppSettingsGroupWidget(gc, name, id);
            }
            else if ("controlsetup".equals(value)) {
                return new AssistSetPointWidget(gc,name, id, value);
            }
            else if ("mixit_name".equals(value)) {
                return new MIXITSetupName(gc,name, id);
            }
            else if ("manual_valve_control".equals(value)) {
                return new ManualValveControl(gc,name, id);
            }
            else if ("firmware_update_widget".equals(value)) {
                return new FirmwareUpdateWidget(gc,name, id);
            }
            else if ("factory_reset".equals(value)) {
                return new FactoryResetWidget(gc,name, id);
            }
            else if ("grundfosguidance".equals(value)) {
                // Besides name and id, the guidance widget receives two fixed identifier strings,
                // one for a screen and one for a button.
                return new GuidanceWidget(gc,name,id,"_assistMenu_screen","_assistMenuGuidance_button");
            }
            else if ("device_id".equals(value)) {
                // This underscore form is a separate hint from "deviceid" above and builds a
                // different widget, so the two must not be confused when hints are written.
                return new MixitGENIDeviceID(gc,name, id, false);
            }
            else if ("external_input".equals(value)) {
                return new ExternalSetupScalaWidget(gc,name, id);
            }
            else if ("boilerfeed".equals(value)) {
                // Application-wizard hints share AppWizardWidget and pick the application through
                // an ApplicationWizard constant. Heating passes an extra 0.5, the cooling and
                // cooling-tower variants pass -0.5, and boiler feed and wash-and-clean use the
                // constructor without that argument.
                return new AppWizardWidget(gc,name,id, ApplicationWizard.BOILER_FEED);
            }
            else if ("heatingtempcontrol".equals(value)) {
                return new AppWizardWidget(gc,name,id, ApplicationWizard.HEATING, 0.5d);
            }
            else if ("coolingtempcontrol".equals(value)) {
                return new AppWizardWidget(gc,name,id, ApplicationWizard.COOLING, -0.5d);
            }
            else if ("coolingtower".equals(value)) {
                return new AppWizardWidget(gc,name,id, ApplicationWizard.COOLING_TOWER, -0.5d);
            }
            else if ("washncleaning".equals(value)) {
                return new AppWizardWidget(gc,name,id, ApplicationWizard.WASH_N_CLEAN);
            }
            else if ("userconfigurablelogs".equals(value)) {
                return new UserConfigLog1UI(gc,name,id);
            }
            else if ("userconfiglogstatus".equals(value)) {
                return new UserConfigLogsStatus(gc,name,id);
            }
            else if ("unpair_mixit".equals(value) || "pair_mixit".equals(value)) {
                // Pairing and unpairing share one widget class, and the matched value tells it
                // which action it performs.
                return new PairUnpairMixit(gc,name,id, value);
            }
            else if ("firmware_with_go_remote".equals(value)) {
                // The caller's name is replaced by a fixed literal name for this widget.
                return new FirmwareUpdateSeparation(gc,"FirmwareWithGoRemote",id);
            }
            else if ("firmware_with_pctool".equals(value)) {
                return new UpdateWithPCTool(gc,name,id);
            }
            else if ("cloud_connect_settings".equals(value)) {
                return new CloudConnectivitySeparation(gc,name,id);
            }
            else if ("fieldbus_connect_settings".equals(value)) {
                return new FieldBusConnectionWidget(gc,name,id);
            }
            else if ("ip_settings".equals(value)) {
                return new StaticIPAddrConfiguration(gc,name,id);
            }
            else if ("service_assisted_config_title".equals(value)) {
                return new AssistServiceConnectionWidget(gc,name,id);
            }
            else if ("applicationwizard".equals(value)) {
            	return new SkyconAppWizardWidget(gc, name, id);
            }
            else if ("explaincontrolmode".equals(value)) {
            	return new AppWizardExplainControlModeWidget(gc, name, id);
            }
            else if ("applicationwizardsummary".equals(value)) {
            	return new SkyconAppWizardSummaryWidget(gc, name, id);
            }
            // Create a default measure widget for the label if
            // no known handler can be obtained for the hint.
            Log.w(LOG,"No known handler for EditorWidget hint "+value+", creating default MeasureWidget...");
            // Reached both by unknown hints and by the skip-band and hours-and-minutes hints whose
            // cls matched neither "Setting" nor "Editor".
            return new MeasureWidget(gc, name, id);
        } catch (Exception ex) {
            // Only cls and the exception message are logged, not the hint; cls may be null here,
            // and string concatenation prints that as "null".
            Log.w(LOG, "makeWidget cls: " + cls + " " + ex.getMessage());
        }
        // Reached only when the try block threw, because every path inside it ends in a return.
        return null;
    }

    /**
     * Registers three parameter keys on the fixed-setpoint widget, each mapped to a URI from
     * LdmUris. "wn.Setpoint" and "ov.setpoint_heating" both point at REF_ACT, while the cooling
     * key uses its own URI. Only the "localfixedsetpoint" class branch calls it.
     */
    private static void addWidgetParam(LocalFixedSetpointSeperation localFixedSetpointSeperation) {
    	localFixedSetpointSeperation.addParam("wn.Setpoint",LdmUris.REF_ACT.getUri());
    	localFixedSetpointSeperation.addParam("ov.setpoint_heating",LdmUris.REF_ACT.getUri());
    	localFixedSetpointSeperation.addParam("ov.setpoint_cooling",LdmUris.MIXIT_COOLING_LOCAL_SET_POINT.getUri());
    }
    
	
    /**
     * Registers the two controller parameter keys, "wn.kp" and "wn.ti", against URIs taken from
     * LdmUris; only the "temperaturecontroller" class branch calls it.
     */
    private static void addParam(TemperatureControllerWidget temp) {
    	temp.addParam("wn.kp", LdmUris.MIXIT_HEATING_KP.getUri());
    	temp.addParam("wn.ti", LdmUris.MIXIT_HEATING_TI.getUri());
    	
	}
}
