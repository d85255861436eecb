package com.obnefen.r10k.reports.pdf;

public final class R {
    public static final class string {

		public static final int alarmlog_on;

		public static final int alarmlog_off;

		public static final int wn_No_predefined_setpoint_active = 2131893198;

		public static final int wn_Nominal_voltage = 2131893201;

		public static final int wn_Number = 2131893203;

		public static final int wn_Number_of_VFDs = 2131893204;

		public static final int wn_Number_of_bearing_changes = 2131893205;

		public static final int wn_Number_of_lubrications = 2131893206;

		public static final int wn_Number_of_points_in_influence_table = 2131893209;

		public static final int wn_Number_of_pumps = 2131893210;

		public static final int wn_Number_of_starts = 2131893211;

		public static final int wn_Number_of_starts_per_hour = 2131893214;

		public static final int wn_Number_of_starts_today = 2131893215;

		public static final int wn_Number_of_starts_yesterday = 2131893216;

		public static final int wn_Open_loop_max_speed = 2131893219;

		public static final int wn_Operating_Mode = 2131893220;

		public static final int wn_Operating_hours = 2131893221;

		public static final int wn_Operating_hours_today = 2131893224;

		public static final int wn_Operating_hours_yesterday = 2131893225;

		public static final int wn_Operating_mode_pump_1 = 2131893227;

		public static final int wn_Operating_mode_pump_2 = 2131893228;

		public static final int wn_Operating_mode_pump_3 = 2131893229;

		public static final int wn_Operating_mode_pump_4 = 2131893230;

		public static final int wn_Operating_mode_pump_5 = 2131893231;

		public static final int wn_Operating_mode_pump_6 = 2131893232;

		public static final int wn_Operating_panel = 2131893233;

		public static final int wn_Operating_range = 2131893234;

		public static final int wn_Operations = 2131893237;

		public static final int wn_Other_parameter = 2131893238;

		public static final int wn_Output_relay = 2131893245;

		public static final int wn_Output_signal = 2131893246;

		public static final int wn_Output_type = 2131893247;

		public static final int wn_Overflow_level = 2131893249;

		public static final int wn_Overflow_time = 2131893250;

		public static final int wn_Overflow_time_today = 2131893251;

		public static final int wn_Overflow_time_yesterday = 2131893252;

		public static final int wn_Overload_Action = 2131893256;

		public static final int wn_Overload_action = 2131893257;

		public static final int wn_PT100_1 = 2131893260;

		public static final int wn_PT100_2 = 2131893261;

		public static final int wn_PT100_no_1 = 2131893262;

		public static final int wn_PT100_no_2 = 2131893263;

		public static final int wn_PTC_thermal_switch = 2131893264;

		public static final int wn_PT_sensor_temp = 2131893265;

		public static final int wn_Parallel = 2131893267;

		public static final int wn_Percent = 2131893271;

		public static final int wn_Performance = 2131893272;

		public static final int wn_Phase_distortion = 2131893274;

		public static final int wn_Phase_info = 2131893275;

		public static final int wn_Pipe_filling_function = 2131893280;

		public static final int wn_Pit_mode = 2131893281;

		public static final int wn_Pit_status = 2131893282;

		public static final int wn_Polarity = 2131893284;

		public static final int wn_Power = 2131893285;

		public static final int wn_Power_board = 2131893286;

		public static final int wn_Power_consumption = 2131893287;

		public static final int wn_Power_measurement = 2131893290;

		public static final int wn_Power_on_delay = 2131893291;

		public static final int wn_Predefined_setpoint = 2131893292;

		public static final int wn_Predefined_setpoint_1 = 2131893293;

		public static final int wn_Predefined_setpoint_2 = 2131893294;

		public static final int wn_Predefined_setpoint_3 = 2131893295;

		public static final int wn_Predefined_setpoint_4 = 2131893296;

		public static final int wn_Predefined_setpoint_5 = 2131893297;

		public static final int wn_Predefined_setpoint_6 = 2131893298;

		public static final int wn_Predefined_setpoint_7 = 2131893299;

		public static final int wn_Pressure_build_up_time = 2131893301;

		public static final int wn_Product_information = 2131893305;

		public static final int wn_Proportional_influence = 2131893309;

		public static final int wn_Proportional_pressure = 2131893310;

		public static final int wn_Pt100_1000_input_1 = 2131893312;

		public static final int wn_Pt100_1000_input_2 = 2131893313;

		public static final int wn_Pt_sensor = 2131893314;

		public static final int wn_Pulse_flow_meter = 2131893316;

		public static final int wn_Pump_1 = 2131893317;

		public static final int wn_Pump_1_control = 2131893318;

		public static final int wn_Pump_2 = 2131893319;

		public static final int wn_Pump_2_control = 2131893320;

		public static final int wn_Pump_3 = 2131893321;

		public static final int wn_Pump_3_control = 2131893322;

		public static final int wn_Pump_4 = 2131893323;

		public static final int wn_Pump_4_control = 2131893324;

		public static final int wn_Pump_5 = 2131893325;

		public static final int wn_Pump_5_control = 2131893326;

		public static final int wn_Pump_6 = 2131893327;

		public static final int wn_Pump_6_control = 2131893328;

		public static final int wn_Pump_Home_Screen_Top = 2131893330;

		public static final int wn_Pump_Profiles = 2131893331;

		public static final int wn_Pump_indicator_lights = 2131893336;

		public static final int wn_Pump_type = 2131893346;

		public static final int wn_Pumped_today = 2131893348;

		public static final int wn_Pumped_volume = 2131893349;

		public static final int wn_Pumped_yesterday = 2131893350;

		public static final int wn_Pumpname = 2131893351;

		public static final int wn_R10k_Preferences = 2131893354;

		public static final int wn_Radio_communication = 2131893355;

		public static final int wn_Radio_key = 2131893356;

		public static final int wn_Ramp = 2131893357;

		public static final int wn_RampDownTime = 2131893358;

		public static final int wn_RampUpTime = 2131893359;

		public static final int wn_Ramps = 2131893360;

		public static final int wn_Reaction_at_max_time = 2131893363;

		public static final int wn_Read_Pump_Profile = 2131893364;

		public static final int wn_Release_Notes = 2131893368;

		public static final int wn_Release_pressure = 2131893369;

		public static final int wn_Remote_diff_temperature = 2131893370;

		public static final int wn_Remote_temperature_1 = 2131893371;

		public static final int wn_Remote_temperature_2 = 2131893372;

		public static final int wn_Reports = 2131893375;

		public static final int wn_ReportsBrowser = 2131893376;

		public static final int wn_Reset_all_trip_counters = 2131893377;

		public static final int wn_Reset_delay = 2131893378;

		public static final int wn_Reset_hysteresis = 2131893379;

		public static final int wn_Reset_to_factory_settings = 2131893380;

		public static final int wn_Reset_trip_counter = 2131893381;

		public static final int wn_Restart_hysteresis = 2131893384;

		public static final int wn_Restart_method = 2131893385;

		public static final int wn_Restarting = 2131893386;

		public static final int wn_Restarts_per_24_h = 2131893387;

		public static final int wn_Resulting_setpoint = 2131893389;

		public static final int wn_Run_capacitor = 2131893403;

		public static final int wn_Running = 2131893405;

		public static final int wn_SW_Version = 2131893406;

		public static final int wn_Save_Clone = 2131893408;

		public static final int wn_Select_dongle = 2131893412;

		public static final int wn_Sensor1 = 2131893414;

		public static final int wn_Sensor2 = 2131893415;

		public static final int wn_SensorMaximum = 2131893417;

		public static final int wn_SensorMinimum = 2131893419;

		public static final int wn_SensorSignalType = 2131893420;

		public static final int wn_SensorUnit = 2131893421;

		public static final int wn_Sensor_1_limits = 2131893422;

		public static final int wn_Sensor_1_stop_at_max = 2131893423;

		public static final int wn_Sensor_1_stop_at_min = 2131893424;

		public static final int wn_Sensor_2_limits = 2131893425;

		public static final int wn_Sensor_2_stop_at_max = 2131893426;

		public static final int wn_Sensor_2_stop_at_min = 2131893427;

		public static final int wn_Sensor_Setup = 2131893428;

		public static final int wn_Sensor_type = 2131893431;

		public static final int wn_Sensor_value = 2131893432;

		public static final int wn_Sensor_value_1 = 2131893433;

		public static final int wn_Sensor_value_2 = 2131893434;

		public static final int wn_Sensor_value_3 = 2131893435;

		public static final int wn_Sequence = 2131893436;

		public static final int wn_Service = 2131893439;

		public static final int wn_Service_type = 2131893444;

		public static final int wn_Service_warning = 2131893445;

		public static final int wn_Services_performed = 2131893446;

		public static final int wn_Set_from_phone = 2131893447;

		public static final int wn_Setpoint = 2131893450;

		public static final int wn_Setpoint_influence_1 = 2131893453;

		public static final int wn_Setpoint_influence_2 = 2131893454;

		public static final int wn_Setpoint_influence_3 = 2131893455;

		public static final int wn_Setpoint_influence_4 = 2131893456;

		public static final int wn_Setpoint_influence_5 = 2131893457;

		public static final int wn_Setpoint_influence_6 = 2131893458;

		public static final int wn_Setpoint_influence_7 = 2131893459;

		public static final int wn_Setpoint_influence_8 = 2131893460;

		public static final int wn_Setpoint_pump_1 = 2131893463;

		public static final int wn_Setpoint_pump_2 = 2131893464;

		public static final int wn_Setpoint_pump_3 = 2131893465;

		public static final int wn_Setpoint_pump_4 = 2131893466;

		public static final int wn_Setpoint_pump_5 = 2131893467;

		public static final int wn_Setpoint_pump_6 = 2131893468;

		public static final int wn_Settings = 2131893469;

		public static final int wn_Setup_influence_table = 2131893470;

		public static final int wn_Show_cos_phi = 2131893471;

		public static final int wn_Show_cos_warning = 2131893472;

		public static final int wn_Show_warning = 2131893473;

		public static final int wn_Signal_relay_1 = 2131893476;

		public static final int wn_Signal_relay_1_activated_during = 2131893477;

		public static final int wn_Signal_relay_2 = 2131893478;

		public static final int wn_Signal_relay_2_activated_during = 2131893479;

		public static final int wn_Signal_relay_3 = 2131893480;

		public static final int wn_Signal_relay_4 = 2131893481;

		public static final int wn_Signal_relay_activated_during = 2131893482;

		public static final int wn_Signing_test = 2131893483;

		public static final int wn_SkipFrom = 2131893485;

		public static final int wn_SkipTo = 2131893486;

		public static final int wn_Skipband_1 = 2131893487;

		public static final int wn_Skipband_2 = 2131893488;

		public static final int wn_Soft_pressure_build_up = 2131893490;

		public static final int wn_Source = 2131893495;

		public static final int wn_Specific_energy = 2131893496;

		public static final int wn_Speed = 2131893497;

		public static final int wn_Standstill_heating = 2131893501;

		public static final int wn_Star_delta_timer = 2131893502;

		public static final int wn_Start = 2131893503;

		public static final int wn_Start_capacitor = 2131893505;

		public static final int wn_Start_count = 2131893506;

		public static final int wn_Start_delay = 2131893508;

		public static final int wn_Start_level_P1 = 2131893510;

		public static final int wn_Start_level_P2 = 2131893511;

		public static final int wn_Start_level_P3 = 2131893512;

		public static final int wn_Start_level_P4 = 2131893513;

		public static final int wn_Start_level_P5 = 2131893514;

		public static final int wn_Start_level_P6 = 2131893515;

		public static final int wn_Start_level_band = 2131893516;

		public static final int wn_Starts_pr_hour = 2131893521;

		public static final int wn_State = 2131893522;

		public static final int wn_Status = 2131893523;

		public static final int wn_Status_and_limits = 2131893525;

		public static final int wn_Stop = 2131893527;

		public static final int wn_Stop_at_min = 2131893528;

		public static final int wn_Stop_function = 2131893535;

		public static final int wn_Stop_level = 2131893536;

		public static final int wn_Stop_level_P1 = 2131893537;

		public static final int wn_Stop_level_P2 = 2131893538;

		public static final int wn_Stop_level_P3 = 2131893539;

		public static final int wn_Stop_level_P4 = 2131893540;

		public static final int wn_Stop_level_P5 = 2131893541;

		public static final int wn_Stop_level_P6 = 2131893542;

		public static final int wn_Stop_type = 2131893543;

		public static final int wn_Stop_type_sensor_1 = 2131893544;

		public static final int wn_Stop_type_sensor_2 = 2131893545;

		public static final int wn_Supply = 2131893553;

		public static final int wn_System_self_configuration = 2131893575;

		public static final int wn_System_type = 2131893577;

		public static final int wn_TP_switch_interval = 2131893579;

		public static final int wn_TP_switch_time = 2131893584;

		public static final int wn_TP_test_run_time = 2131893587;

		public static final int wn_T__liquid__influence = 2131893589;

		public static final int wn_Temp_sensor_1 = 2131893591;

		public static final int wn_Temp_sensor_2 = 2131893592;

		public static final int wn_Tempcon = 2131893594;

		public static final int wn_Temperature_influence = 2131893597;

		public static final int wn_Temperature_measurement = 2131893598;

		public static final int wn_Temperature_pt = 2131893599;

		public static final int wn_Temperature_sensor_1 = 2131893601;

		public static final int wn_Temperature_sensor_2 = 2131893602;

		public static final int wn_Temperature_sensor_3 = 2131893603;

		public static final int wn_Temperature_tempcon = 2131893605;

		public static final int wn_Terminal_View = 2131893607;

		public static final int wn_Test_and_debug = 2131893608;

		public static final int wn_Time = 2131893615;

		public static final int wn_Time_to_next_service = 2131893617;

		public static final int wn_Time_to_service = 2131893618;

		public static final int wn_Timeout = 2131893619;

		public static final int wn_Trigger_delay = 2131893628;

		public static final int wn_Trigger_edge = 2131893629;

		public static final int wn_Trip_class = 2131893631;

		public static final int wn_Trip_class_delay = 2131893632;

		public static final int wn_Trip_counter = 2131893633;

		public static final int wn_Trip_counter_resetting = 2131893634;

		public static final int wn_Trip_delay = 2131893635;

		public static final int wn_Trip_iec_class = 2131893636;

		public static final int wn_Twin_head_pump = 2131893638;

		public static final int wn_Type = 2131893639;

		public static final int wn_Undo = 2131893641;

		public static final int wn_Unit_Address = 2131893643;

		public static final int wn_Unit_address = 2131893644;

		public static final int wn_Units_display = 2131893645;

		public static final int wn_User_Guides = 2131893648;

		public static final int wn_Value = 2131893649;

		public static final int wn_Version = 2131893658;

		public static final int wn_Videos = 2131893659;

		public static final int wn_Voltage = 2131893660;

		public static final int wn_Warning_code = 2131893677;

		public static final int wn_Warning_log = 2131893682;

		public static final int wn_Warning_log_1 = 2131893683;

		public static final int wn_Warning_log_3 = 2131893685;

		public static final int wn_Warning_log_2 = 2131893684;

		public static final int wn_Warning_log_4 = 2131893686;

		public static final int wn_Warning_log_5 = 2131893687;

		public static final int wn_Warning_temperature = 2131893688;

		public static final int wn_Warnings = 2131893689;

		public static final int wn_Water_in_oil = 2131893690;

		public static final int wn_Water_level = 2131893691;

		public static final int wn_Water_level_max = 2131893692;

		public static final int wn_Write_Profile_to_Pump = 2131893695;

		public static final int wn_Write_Pump_Profile = 2131893696;

		public static final int wn_Zone = 2131893700;

		public static final int wn__ciuxx2_CMD_ACCEPT_ADDR_SELF_CONF = 2131893701;

		public static final int wn__ciuxx2_CMD_AUTO = 2131893702;

		public static final int wn__ciuxx2_CMD_PUMP_DOWN = 2131893703;

		public static final int wn__ciuxx2_CMD_RESET_ADDR_SELF_CONF = 2131893704;

		public static final int wn__ciuxx2_CMD_RESET_HIST_CIU = 2131893705;

		public static final int wn__ciuxx2_CMD_RESET_HIST_P1 = 2131893706;

		public static final int wn__ciuxx2_CMD_RESET_HIST_P2 = 2131893707;

		public static final int wn__ciuxx2_CMD_RESET_HIST_P3 = 2131893708;

		public static final int wn__ciuxx2_CMD_RESET_HIST_P4 = 2131893709;

		public static final int wn__ciuxx2_CMD_START = 2131893710;

		public static final int wn__ciuxx2_CMD_STOP = 2131893711;

		public static final int wn__ciuxx2_CMD_TEST_RUN = 2131893712;

		public static final int wn__ciuxx2_CMD_UNIFY_PARAMETERS = 2131893713;

		public static final int wn__cu36x_CMD_AUTO = 2131893714;

		public static final int wn__cu36x_CMD_START = 2131893715;

		public static final int wn__cu36x_CMD_STOP = 2131893716;

		public static final int wn_assist = 2131893726;

		public static final int wn_assisted_faultdevice = 2131893728;

		public static final int wn_assisted_multipumpsetup = 2131893729;

		public static final int wn_assisted_pumpsetup = 2131893730;

		public static final int wn_assistedfaultadvice = 2131893731;

		public static final int wn_assistedmultipumpsetup = 2131893732;

		public static final int wn_assistedpumpsetup = 2131893733;

		public static final int wn_bootstrap = 2131893751;

		public static final int wn_eula = 2131893807;

		public static final int wn_graph_3d_q_h_t = 2131893820;

		public static final int wn_graph_3d_q_p_t = 2131893821;

		public static final int wn_graph_3d_q_t_t = 2131893822;

		public static final int wn_graph_3d_t_p_t = 2131893823;

		public static final int wn_home = 2131893834;

		public static final int wn_iec_class = 2131893837;

		public static final int wn_interval = 2131893842;

		public static final int wn_io351_AI1 = 2131893843;

		public static final int wn_io351_AI2 = 2131893844;

		public static final int wn_io351_AO1 = 2131893845;

		public static final int wn_io351_AO1_default = 2131893846;

		public static final int wn_io351_AO2 = 2131893847;

		public static final int wn_io351_AO2_default = 2131893848;

		public static final int wn_io351_AO3 = 2131893849;

		public static final int wn_io351_AO3_default = 2131893850;

		public static final int wn_io351_DI1 = 2131893851;

		public static final int wn_io351_DI2 = 2131893852;

		public static final int wn_io351_DI3 = 2131893853;

		public static final int wn_io351_DI4 = 2131893854;

		public static final int wn_io351_DI5 = 2131893855;

		public static final int wn_io351_DI6 = 2131893856;

		public static final int wn_io351_DI7 = 2131893857;

		public static final int wn_io351_DI8 = 2131893858;

		public static final int wn_io351_DI9 = 2131893859;

		public static final int wn_io351_DO1 = 2131893860;

		public static final int wn_io351_DO1_default = 2131893861;

		public static final int wn_io351_DO2 = 2131893862;

		public static final int wn_io351_DO2_default = 2131893863;

		public static final int wn_io351_DO3 = 2131893864;

		public static final int wn_io351_DO3_default = 2131893865;

		public static final int wn_io351_DO4 = 2131893866;

		public static final int wn_io351_DO4_default = 2131893867;

		public static final int wn_io351_DO5 = 2131893868;

		public static final int wn_io351_DO5_default = 2131893869;

		public static final int wn_io351_DO6 = 2131893870;

		public static final int wn_io351_DO6_default = 2131893871;

		public static final int wn_io351_DO7 = 2131893872;

		public static final int wn_io351_DO7_default = 2131893873;

		public static final int wn_io351_State = 2131893874;

		public static final int wn_io351_eeprom = 2131893875;

		public static final int wn_kp = 2131893878;

		public static final int wn_lfs_q_lim_cust = 2131893884;

		public static final int wn_lfs_tank_volume = 2131893885;

		public static final int wn_lfsdelta = 2131893886;

		public static final int wn_lfsfunction = 2131893887;

		public static final int wn_on_off_band = 2131893919;

		public static final int wn_operation = 2131893922;

		public static final int wn_personal_information = 2131893931;

		public static final int wn_pump = 2131893946;

		public static final int wn_qh_curve = 2131893952;

		public static final int wn_ref_att_mode = 2131893960;

		public static final int wn_ref_inf_setup = 2131893961;

		public static final int wn_sw1 = 2131894033;

		public static final int wn_sw2 = 2131894034;

		public static final int wn_t_cur_trip_delay = 2131894041;

		public static final int wn_td = 2131894043;

		public static final int wn_ti = 2131894047;

		public static final int wn_time = 2131894050;

		public static final int wn_trenddata = 2131894068;

		public static final int wn_unitconfig = 2131894075;

		public static final int wn_unknown_product = 2131894076;

		static {
			alarmlog_off = 2131886436;
			alarmlog_on = 2131886437;
		}

		private string() {}
	}
}
