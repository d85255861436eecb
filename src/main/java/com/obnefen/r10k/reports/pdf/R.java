package com.obnefen.r10k.reports.pdf;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int reporting_pdf_footer = 2131231932;
    }

    public static final class id {
        private id() {}

        public static final int footer_image = 2131362923;
        public static final int image_title = 2131363197;
        public static final int item_image = 2131363271;
        public static final int item_logo = 2131363272;
        public static final int item_txt1 = 2131363274;
        public static final int item_txt2 = 2131363275;
        public static final int item_txt3 = 2131363276;
        public static final int item_txt4 = 2131363277;
        public static final int logo_image = 2131363476;
        public static final int note_table_layout = 2131363693;
        public static final int title_table_layout = 2131364638;
    }

    public static final class layout {
        private layout() {}

        public static final int note_item = 2131558983;
        public static final int report_table_geni = 2131559084;
        public static final int report_table_image = 2131559085;
        public static final int report_table_image_3d = 2131559086;
        public static final int report_table_image_page = 2131559087;
        public static final int report_table_row = 2131559088;
        public static final int report_table_title = 2131559089;
        public static final int title_elements = 2131559189;
        public static final int title_elements_notes = 2131559190;
        public static final int title_item = 2131559191;
    }

    public static final class raw {
        private raw() {}

        public static final int soldarel_the_sans_extra_bold = 2131820548;
        public static final int soldarel_the_sans_semi_light = 2131820549;
        public static final int report = 2131820550;
        public static final int report10 = 2131820551;
        public static final int report11 = 2131820552;
        public static final int report2 = 2131820553;
        public static final int report3 = 2131820554;
        public static final int report3d = 2131820555;
        public static final int report9 = 2131820556;
        public static final int reportcu300 = 2131820557;
        public static final int reporthmlarge = 2131820558;
        public static final int reportmagna3 = 2131820559;
        public static final int reportmp204 = 2131820560;
        public static final int roboto_regular = 2131820561;
    }

    public static final class string {
        public static final int Alarm_code = 2131886082;
        public static final int alarmcode_000 = 2131886234;
        public static final int alarmcode_001 = 2131886235;
        public static final int alarmcode_002 = 2131886236;
        public static final int alarmcode_003 = 2131886237;
        public static final int alarmcode_004 = 2131886238;
        public static final int alarmcode_005 = 2131886239;
        public static final int alarmcode_006 = 2131886240;
        public static final int alarmcode_007 = 2131886241;
        public static final int alarmcode_008 = 2131886242;
        public static final int alarmcode_009 = 2131886243;
        public static final int alarmcode_010 = 2131886244;
        public static final int alarmcode_011 = 2131886245;
        public static final int alarmcode_012 = 2131886246;
        public static final int alarmcode_013 = 2131886247;
        public static final int alarmcode_014 = 2131886248;
        public static final int alarmcode_015 = 2131886249;
        public static final int alarmcode_016 = 2131886250;
        public static final int alarmcode_017 = 2131886251;
        public static final int alarmcode_018 = 2131886252;
        public static final int alarmcode_019 = 2131886253;
        public static final int alarmcode_020 = 2131886254;
        public static final int alarmcode_021 = 2131886255;
        public static final int alarmcode_022 = 2131886256;
        public static final int alarmcode_023 = 2131886257;
        public static final int alarmcode_024 = 2131886258;
        public static final int alarmcode_025 = 2131886259;
        public static final int alarmcode_026 = 2131886260;
        public static final int alarmcode_027 = 2131886261;
        public static final int alarmcode_028 = 2131886262;
        public static final int alarmcode_029 = 2131886263;
        public static final int alarmcode_030 = 2131886264;
        public static final int alarmcode_031 = 2131886265;
        public static final int alarmcode_032 = 2131886266;
        public static final int alarmcode_033 = 2131886267;
        public static final int alarmcode_035 = 2131886268;
        public static final int alarmcode_036 = 2131886269;
        public static final int alarmcode_037 = 2131886270;
        public static final int alarmcode_038 = 2131886271;
        public static final int alarmcode_040 = 2131886273;
        public static final int alarmcode_041 = 2131886274;
        public static final int alarmcode_042 = 2131886275;
        public static final int alarmcode_045 = 2131886276;
        public static final int alarmcode_048 = 2131886277;
        public static final int alarmcode_049 = 2131886278;
        public static final int alarmcode_050 = 2131886279;
        public static final int alarmcode_051 = 2131886280;
        public static final int alarmcode_052 = 2131886281;
        public static final int alarmcode_053 = 2131886282;
        public static final int alarmcode_054 = 2131886283;
        public static final int alarmcode_055 = 2131886284;
        public static final int alarmcode_056 = 2131886285;
        public static final int alarmcode_057 = 2131886286;
        public static final int alarmcode_058 = 2131886287;
        public static final int alarmcode_059 = 2131886288;
        public static final int alarmcode_064 = 2131886290;
        public static final int alarmcode_065 = 2131886291;
        public static final int alarmcode_066 = 2131886292;
        public static final int alarmcode_067 = 2131886293;
        public static final int alarmcode_068 = 2131886294;
        public static final int alarmcode_069 = 2131886295;
        public static final int alarmcode_070 = 2131886296;
        public static final int alarmcode_071 = 2131886297;
        public static final int alarmcode_072 = 2131886298;
        public static final int alarmcode_073 = 2131886299;
        public static final int alarmcode_074 = 2131886300;
        public static final int alarmcode_075 = 2131886301;
        public static final int alarmcode_076 = 2131886302;
        public static final int alarmcode_077 = 2131886303;
        public static final int alarmcode_078 = 2131886304;
        public static final int alarmcode_079 = 2131886305;
        public static final int alarmcode_080 = 2131886306;
        public static final int alarmcode_081 = 2131886307;
        public static final int alarmcode_082 = 2131886308;
        public static final int alarmcode_083 = 2131886309;
        public static final int alarmcode_084 = 2131886310;
        public static final int alarmcode_085 = 2131886311;
        public static final int alarmcode_088 = 2131886312;
        public static final int alarmcode_089 = 2131886313;
        public static final int alarmcode_090 = 2131886314;
        public static final int alarmcode_091 = 2131886315;
        public static final int alarmcode_092 = 2131886316;
        public static final int alarmcode_093 = 2131886317;
        public static final int alarmcode_094 = 2131886318;
        public static final int alarmcode_095 = 2131886319;
        public static final int alarmcode_096 = 2131886320;
        public static final int alarmcode_097 = 2131886321;
        public static final int alarmcode_098 = 2131886322;
        public static final int alarmcode_099 = 2131886323;
        public static final int alarmcode_104 = 2131886324;
        public static final int alarmcode_105 = 2131886325;
        public static final int alarmcode_106 = 2131886326;
        public static final int alarmcode_110 = 2131886327;
        public static final int alarmcode_111 = 2131886328;
        public static final int alarmcode_112 = 2131886329;
        public static final int alarmcode_113 = 2131886330;
        public static final int alarmcode_120 = 2131886331;
        public static final int alarmcode_121 = 2131886332;
        public static final int alarmcode_122 = 2131886333;
        public static final int alarmcode_123 = 2131886334;
        public static final int alarmcode_124 = 2131886335;
        public static final int alarmcode_144 = 2131886336;
        public static final int alarmcode_145 = 2131886337;
        public static final int alarmcode_146 = 2131886338;
        public static final int alarmcode_147 = 2131886339;
        public static final int alarmcode_148 = 2131886340;
        public static final int alarmcode_149 = 2131886341;
        public static final int alarmcode_152 = 2131886342;
        public static final int alarmcode_153 = 2131886343;
        public static final int alarmcode_154 = 2131886344;
        public static final int alarmcode_155 = 2131886345;
        public static final int alarmcode_156 = 2131886346;
        public static final int alarmcode_157 = 2131886347;
        public static final int alarmcode_158 = 2131886348;
        public static final int alarmcode_159 = 2131886349;
        public static final int alarmcode_160 = 2131886350;
        public static final int alarmcode_163 = 2131886351;
        public static final int alarmcode_164 = 2131886352;
        public static final int alarmcode_165 = 2131886353;
        public static final int alarmcode_166 = 2131886354;
        public static final int alarmcode_167 = 2131886355;
        public static final int alarmcode_168 = 2131886356;
        public static final int alarmcode_169 = 2131886357;
        public static final int alarmcode_170 = 2131886358;
        public static final int alarmcode_171 = 2131886359;
        public static final int alarmcode_172 = 2131886360;
        public static final int alarmcode_173 = 2131886361;
        public static final int alarmcode_174 = 2131886362;
        public static final int alarmcode_175 = 2131886363;
        public static final int alarmcode_176 = 2131886364;
        public static final int alarmcode_177 = 2131886365;
        public static final int alarmcode_178 = 2131886366;
        public static final int alarmcode_179 = 2131886367;
        public static final int alarmcode_180 = 2131886368;
        public static final int alarmcode_181 = 2131886369;
        public static final int alarmcode_182 = 2131886370;
        public static final int alarmcode_183 = 2131886371;
        public static final int alarmcode_184 = 2131886372;
        public static final int alarmcode_185 = 2131886373;
        public static final int alarmcode_186 = 2131886374;
        public static final int alarmcode_187 = 2131886375;
        public static final int alarmcode_188 = 2131886376;
        public static final int alarmcode_189 = 2131886377;
        public static final int alarmcode_190 = 2131886378;
        public static final int alarmcode_191 = 2131886379;
        public static final int alarmcode_192 = 2131886380;
        public static final int alarmcode_193 = 2131886381;
        public static final int alarmcode_194 = 2131886382;
        public static final int alarmcode_195 = 2131886383;
        public static final int alarmcode_196 = 2131886384;
        public static final int alarmcode_197 = 2131886385;
        public static final int alarmcode_198 = 2131886386;
        public static final int alarmcode_199 = 2131886387;
        public static final int alarmcode_200 = 2131886388;
        public static final int alarmcode_201 = 2131886389;
        public static final int alarmcode_202 = 2131886390;
        public static final int alarmcode_203 = 2131886391;
        public static final int alarmcode_204 = 2131886392;
        public static final int alarmcode_205 = 2131886393;
        public static final int alarmcode_206 = 2131886394;
        public static final int alarmcode_207 = 2131886395;
        public static final int alarmcode_208 = 2131886396;
        public static final int alarmcode_209 = 2131886397;
        public static final int alarmcode_210 = 2131886398;
        public static final int alarmcode_211 = 2131886399;
        public static final int alarmcode_212 = 2131886400;
        public static final int alarmcode_213 = 2131886401;
        public static final int alarmcode_214 = 2131886402;
        public static final int alarmcode_215 = 2131886403;
        public static final int alarmcode_216 = 2131886404;
        public static final int alarmcode_217 = 2131886405;
        public static final int alarmcode_218 = 2131886406;
        public static final int alarmcode_219 = 2131886407;
        public static final int alarmcode_220 = 2131886408;
        public static final int alarmcode_221 = 2131886409;
        public static final int alarmcode_222 = 2131886410;
        public static final int alarmcode_223 = 2131886411;
        public static final int alarmcode_224 = 2131886412;
        public static final int alarmcode_225 = 2131886413;
        public static final int alarmcode_226 = 2131886414;
        public static final int alarmcode_227 = 2131886415;
        public static final int alarmcode_228 = 2131886416;
        public static final int alarmcode_229 = 2131886417;
        public static final int alarmcode_230 = 2131886418;
        public static final int alarmcode_231 = 2131886419;
        public static final int alarmcode_232 = 2131886420;
        public static final int alarmcode_233 = 2131886421;
        public static final int alarmcode_236 = 2131886422;
        public static final int alarmcode_237 = 2131886423;
        public static final int alarmcode_238 = 2131886424;
        public static final int alarmcode_239 = 2131886425;
        public static final int alarmcode_240 = 2131886426;
        public static final int alarmcode_241 = 2131886427;
        public static final int alarmcode_242 = 2131886428;
        public static final int alarmcode_243 = 2131886429;
        public static final int alarmcode_244 = 2131886430;
        public static final int alarmcode_245 = 2131886431;
        public static final int alarmcode_246 = 2131886432;
        public static final int alarmcode_247 = 2131886433;
        public static final int alarmcode_248 = 2131886434;
        public static final int alarmcode_255 = 2131886435;
        // alarmlog_off and alarmlog_on are blank finals: their values are set in the static block at the
        // end of this class (not compile-time constants, so they cannot serve as switch case labels).
        public static final int alarmlog_off;
        public static final int alarmlog_on;
        public static final int android_alarm_XX_days_ago = 2131886455;
        public static final int android_alarm_XX_hours_ago = 2131886456;
        public static final int android_alarm_XX_minutes_ago = 2131886457;
        public static final int android_operatingtime_years_days_hours = 2131886460;
        public static final int android_uptime_years_days_hours_min = 2131886461;
        public static final int application_name = 2131886515;
        public static final int Digital_flow_counter_flow_per_pulse = 2131886093;
        public static final int Enable_log = 2131886097;
        public static final int Giving_up = 2131886100;
        public static final int Leave_pump_ = 2131886104;
        public static final int No = 2131886124;
        public static final int Pulse_flow_meter_volume_per_pulse = 2131886152;
        public static final int Reporting_Step = 2131886157;
        public static final int Reporting_of = 2131886158;
        public static final int Stop_function_Percent_of_on_off_band = 2131886159;
        public static final int Stop_function_Percent_of_setpoint = 2131886160;
        public static final int Warning = 2131886162;
        public static final int Warning_code = 2131886163;
        public static final int Yes = 2131886164;
        public static final int actionbar_delete = 2131886197;
        public static final int actionbar_delete_files_question = 2131886198;
        public static final int actionbar_docs = 2131886199;
        public static final int actionbar_feedback = 2131886201;
        public static final int actionbar_help = 2131886202;
        public static final int actionbar_refresh = 2131886204;
        public static final int actionbar_reporting = 2131886205;
        public static final int actionbar_settings = 2131886206;
        public static final int actionbar_share = 2131886207;
        public static final int alarm_empty_log = 2131886220;
        public static final int alarm_lessthan2_minutes_ago = 2131886221;
        public static final int alarm_log_pumpno = 2131886226;
        public static final int alarm_pumpno = 2131886229;
        public static final int alarm_showlog = 2131886230;
        public static final int alarm_showmore = 2131886231;
        public static final int alarm_status = 2131886232;
        public static final int alarm_system = 2131886233;
        public static final int assist_fault_advice_blockedpump = 2131886570;
        public static final int assist_fault_advice_blockedpump_description = 2131886571;
        public static final int assist_fault_advice_communication_fault = 2131886572;
        public static final int assist_fault_advice_communication_fault_description = 2131886573;
        public static final int assist_fault_advice_description = 2131886576;
        public static final int assist_fault_advice_description_title = 2131886577;
        public static final int assist_fault_advice_dry_running = 2131886578;
        public static final int assist_fault_advice_dry_running_description = 2131886579;
        public static final int assist_fault_advice_external_sensor_fault = 2131886580;
        public static final int assist_fault_advice_external_sensor_fault_description = 2131886581;
        public static final int assist_fault_advice_forced_pumping = 2131886582;
        public static final int assist_fault_advice_forced_pumping_description = 2131886583;
        public static final int assist_fault_advice_high_liquid_temperature = 2131886584;
        public static final int assist_fault_advice_high_liquid_temperature_description = 2131886585;
        public static final int assist_fault_advice_internal_fault = 2131886586;
        public static final int assist_fault_advice_internal_fault_description = 2131886587;
        public static final int assist_fault_advice_internal_sensor_fault = 2131886590;
        public static final int assist_fault_advice_internal_sensor_fault_description = 2131886591;
        public static final int assist_fault_advice_overvoltage = 2131886594;
        public static final int assist_fault_advice_overvoltage_description = 2131886595;
        public static final int assist_fault_advice_title = 2131886596;
        public static final int assist_fault_advice_undervoltage = 2131886599;
        public static final int assist_fault_advice_undervoltage_description = 2131886600;
        public static final int assist_multipumpsetup_alternatingtime_description = 2131886622;
        public static final int assist_multipumpsetup_alternatingtime_title = 2131886623;
        public static final int assist_multipumpsetup_backuptime_description = 2131886624;
        public static final int assist_multipumpsetup_backuptime_title = 2131886625;
        public static final int assist_multipumpsetup_channel_bus = 2131886626;
        public static final int assist_multipumpsetup_channel_radio = 2131886627;
        public static final int assist_multipumpsetup_confirm_button = 2131886628;
        public static final int assist_multipumpsetup_confirm_description = 2131886629;
        public static final int assist_multipumpsetup_confirm_title = 2131886630;
        public static final int assist_multipumpsetup_deactivate_confirm_button = 2131886631;
        public static final int assist_multipumpsetup_deactivate_confirm_description = 2131886632;
        public static final int assist_multipumpsetup_deactivate_confirm_title = 2131886633;
        public static final int assist_multipumpsetup_deactivate_failure_button = 2131886634;
        public static final int assist_multipumpsetup_deactivate_failure_description = 2131886635;
        public static final int assist_multipumpsetup_deactivate_failure_title = 2131886636;
        public static final int assist_multipumpsetup_deactivate_success_button = 2131886637;
        public static final int assist_multipumpsetup_deactivate_success_description = 2131886638;
        public static final int assist_multipumpsetup_deactivate_success_title = 2131886639;
        public static final int assist_multipumpsetup_failure_button = 2131886640;
        public static final int assist_multipumpsetup_failure_description = 2131886641;
        public static final int assist_multipumpsetup_failure_title = 2131886642;
        public static final int assist_multipumpsetup_pump1 = 2131886643;
        public static final int assist_multipumpsetup_pump2 = 2131886644;
        public static final int assist_multipumpsetup_pump3 = 2131886645;
        public static final int assist_multipumpsetup_pump4 = 2131886646;
        public static final int assist_multipumpsetup_pump5 = 2131886647;
        public static final int assist_multipumpsetup_pump6 = 2131886648;
        public static final int assist_multipumpsetup_select_radio_or_bus_descr = 2131886652;
        public static final int assist_multipumpsetup_select_radio_or_bus_title = 2131886653;
        public static final int assist_multipumpsetup_selectpump_button = 2131886654;
        public static final int assist_multipumpsetup_selectpump_button2 = 2131886655;
        public static final int assist_multipumpsetup_selectpump_button3 = 2131886656;
        public static final int assist_multipumpsetup_selectpump_button4 = 2131886657;
        public static final int assist_multipumpsetup_selectpump_button5 = 2131886658;
        public static final int assist_multipumpsetup_selectpump_button6 = 2131886659;
        public static final int assist_multipumpsetup_selectpump_description = 2131886660;
        public static final int assist_multipumpsetup_selectpump_title = 2131886661;
        public static final int assist_multipumpsetup_selecttime_button = 2131886662;
        public static final int assist_multipumpsetup_setup_type_description_text = 2131886663;
        public static final int assist_multipumpsetup_setup_type_description_text_saver = 2131886665;
        public static final int assist_multipumpsetup_setup_type_description_title = 2131886666;
        public static final int assist_multipumpsetup_setup_type_tp_mode_backup = 2131886667;
        public static final int assist_multipumpsetup_setup_type_tp_mode_cascade = 2131886668;
        public static final int assist_multipumpsetup_setup_type_tp_mode_none = 2131886669;
        public static final int assist_multipumpsetup_setup_type_tp_mode_power_alternating = 2131886670;
        public static final int assist_multipumpsetup_setup_type_tp_mode_time_alternating = 2131886671;
        public static final int assist_multipumpsetup_success_button = 2131886672;
        public static final int assist_multipumpsetup_success_description = 2131886673;
        public static final int assist_multipumpsetup_success_title = 2131886674;
        public static final int assist_multipumpsetup_title = 2131886675;
        public static final int assist_pumpsetup_autoadapt_description = 2131886676;
        public static final int assist_pumpsetup_autoadapt_detailed_description_part1 = 2131886677;
        public static final int assist_pumpsetup_autoadapt_detailed_description_part2 = 2131886678;
        public static final int assist_pumpsetup_closedloop_detailed_description_part1 = 2131886679;
        public static final int assist_pumpsetup_const_freq_description = 2131886680;
        public static final int assist_pumpsetup_constantcurve_description = 2131886681;
        public static final int assist_pumpsetup_constantcurve_detailed_description_part1 = 2131886682;
        public static final int assist_pumpsetup_constantcurve_detailed_description_part2 = 2131886683;
        public static final int assist_pumpsetup_constantdiffpressure_description = 2131886684;
        public static final int assist_pumpsetup_constantdiffpressure_detailed_description_246_part1 = 2131886685;
        public static final int assist_pumpsetup_constantdiffpressure_detailed_description_246_part2 = 2131886686;
        public static final int caps_search_productName_cancel=0x7f1203f0;
        public static final int caps_search_productName_placeholder=0x7f1203f1;
        public static final int caps_search_productNumber_button=0x7f1203f2;
        public static final int caps_search_productNumber_label=0x7f1203f3;
        public static final int caps_search_productNumber_placeholder=0x7f1203f4;
        public static final int caps_search_productno_cancel=0x7f1203f5;
        public static final int caps_search_qr_warning_cancel=0x7f1203f6;
        public static final int caps_search_qr_warning_message=0x7f1203f7;
        public static final int caps_search_qr_warning_ok=0x7f1203f8;
        public static final int caps_search_qr_warning_title=0x7f1203f9;
        public static final int caps_search_qroverlay_description=0x7f1203fa;
        public static final int caps_search_replacement_searchField_cancel=0x7f1203fb;
        public static final int caps_search_replacement_searchField_placeholder=0x7f1203fc;
        public static final int caps_search_resultList_P2=0x7f1203fd;
        public static final int caps_search_resultList_U=0x7f1203fe;
        public static final int caps_search_resultList_f=0x7f1203ff;
        public static final int caps_search_resultList_found=0x7f120400;
        public static final int caps_search_resultList_n=0x7f120401;
        public static final int caps_search_resultList_phase=0x7f120402;
        public static final int caps_search_resultList_results=0x7f120403;
        public static final int caps_search_resultList_title=0x7f120404;
        public static final int caps_search_search_text=0x7f120405;
        public static final int caps_search_segmented_key=0x7f120406;
        public static final int caps_search_segmented_name=0x7f120407;
        public static final int caps_search_segmented_productNumber=0x7f120408;
        public static final int caps_search_segmented_qr=0x7f120409;
        public static final int caps_search_tabbar_catalog=0x7f12040a;
        public static final int caps_search_tabbar_nokey=0x7f12040b;
        public static final int caps_search_tabbar_replace=0x7f12040c;
        public static final int caps_search_tabbar_sizing=0x7f12040d;
        public static final int caps_search_title=0x7f12040e;
        public static final int caps_settings_about=0x7f120411;
        public static final int caps_settings_application=0x7f120412;
        public static final int caps_settings_application_all=0x7f120413;
        public static final int caps_settings_application_multiple=0x7f120414;
        public static final int caps_settings_application_none=0x7f120415;
        public static final int caps_settings_application_title=0x7f120416;
        public static final int caps_settings_designation=0x7f120417;
        public static final int caps_settings_designation_cancel=0x7f120418;
        public static final int caps_settings_designation_title=0x7f120419;
        public static final int caps_settings_email=0x7f12041a;
        public static final int caps_settings_email_cancel=0x7f12041b;
        public static final int caps_settings_email_groupTitle=0x7f12041c;
        public static final int caps_settings_email_ok=0x7f12041d;
        public static final int caps_settings_email_placeholder=0x7f12041e;
        public static final int caps_settings_email_title=0x7f12041f;
        public static final int caps_settings_frequency=0x7f120420;
        public static final int caps_settings_frequency_cancel=0x7f120421;
        public static final int caps_settings_frequency_title=0x7f120422;
        public static final int caps_settings_general=0x7f120423;
        public static final int caps_settings_language=0x7f120424;
        public static final int caps_settings_language_cancel=0x7f120425;
        public static final int caps_settings_language_default=0x7f120426;
        public static final int caps_settings_language_title=0x7f120427;
        public static final int caps_settings_products=0x7f120428;
        public static final int caps_settings_sharing=0x7f120429;
        public static final int caps_settings_title=0x7f12042a;
        public static final int caps_settings_units=0x7f12042b;
        public static final int caps_settings_units_title=0x7f12042c;
        public static final int caps_settings_zxingLicense=0x7f12042d;
        public static final int caps_size_megabyte_abbr=0x7f12042e;
        public static final int caps_sizing_application=0x7f12042f;
        public static final int caps_sizing_application_heating=0x7f120430;
        public static final int caps_sizing_connectionType_ConnectionTypeAny=0x7f120431;
        public static final int caps_sizing_connectionType_ConnectionTypeFlange=0x7f120432;
        public static final int caps_sizing_connectionType_ConnectionTypeThread=0x7f120433;
        public static final int caps_sizing_connectionType_header=0x7f120434;
        public static final int caps_sizing_control_mode_title=0x7f120458;
        public static final int caps_sizing_discharge_flow_title=0x7f120459;
        public static final int caps_sizing_discharge_pressure_title=0x7f12045a;
        public static final int caps_sizing_flow_label=0x7f120435;
        public static final int caps_sizing_flow_placeholder=0x7f120436;
        public static final int caps_sizing_friction_losses_title=0x7f12045b;
        public static final int caps_sizing_geodetic_height_title=0x7f12045c;
        public static final int caps_sizing_impeller_title=0x7f12045d;
        public static final int caps_sizing_installation_type_title=0x7f12045e;
        public static final int caps_sizing_kind_of_installation=0x7f12045f;
        public static final int caps_sizing_noApplications_body=0x7f120437;
        public static final int caps_sizing_noApplications_ok=0x7f120438;
        public static final int caps_sizing_noApplications_title=0x7f120439;
        public static final int caps_sizing_phase_PhaseAny=0x7f12043a;
        public static final int caps_sizing_phase_PhaseOne=0x7f12043b;
        public static final int caps_sizing_phase_PhaseThree=0x7f12043c;
        public static final int caps_sizing_phase_header=0x7f12043d;
        public static final int caps_sizing_pressure_boosting_area_comm_buildings=0x7f120460;
        public static final int caps_sizing_pressure_boosting_area_indus_proces=0x7f120461;
        public static final int caps_sizing_pressure_boosting_area_irrigation=0x7f120462;
        public static final int caps_sizing_pressure_boosting_area_municipar_water_supp=0x7f120463;
        public static final int caps_sizing_pressure_boosting_control_mode_ConstantCurve=0x7f120464;
        public static final int caps_sizing_pressure_boosting_control_mode_ConstantDiffPressure=0x7f120465;
        public static final int caps_sizing_pressure_boosting_control_mode_ConstantFlow=0x7f120466;
        public static final int caps_sizing_pressure_boosting_control_mode_ConstantPressureControl=0x7f120467;
        public static final int caps_sizing_pressure_boosting_control_mode_LevelControlled=0x7f120468;
        public static final int caps_sizing_pressure_boosting_control_mode_ProportionalControl=0x7f120469;
        public static final int caps_sizing_pressure_boosting_control_mode_ProportionalExternal=0x7f12046a;
        public static final int caps_sizing_pressure_boosting_control_mode_TemperatureControl=0x7f12046b;
        public static final int caps_sizing_pressure_boosting_control_mode_Uncontrolled=0x7f12046c;
        public static final int caps_sizing_pressure_boosting_control_mode_any=0x7f12046d;
        public static final int caps_sizing_pressure_boosting_installation_type_Boost_Direct_From_Pressurized_Source=0x7f12046e;
        public static final int caps_sizing_pressure_boosting_installation_type_Boost_Down_From_Roof_Tank=0x7f12046f;
        public static final int caps_sizing_pressure_boosting_installation_type_Boost_From_Pond_Or_Lake=0x7f120470;
        public static final int caps_sizing_pressure_boosting_installation_type_Boost_Up_From_Break_Tank=0x7f120471;
        public static final int caps_sizing_pressure_boosting_installation_type_Booster_Pump_In_Mains=0x7f120472;
        public static final int caps_sizing_pressure_boosting_installation_type_Filling_Of_Water_Tower=0x7f120473;
        public static final int caps_sizing_pressure_boosting_installation_type_High_Rise_Serial_Pumping=0x7f120474;
        public static final int caps_sizing_pressure_boosting_installation_type_High_Rise_Serial_Pumping_With_Buffer=0x7f120475;
        public static final int caps_sizing_pressure_boosting_installation_type_Pumping_To_Mains=0x7f120476;
        public static final int caps_sizing_pressure_boosting_installation_type_Rain_Water=0x7f120477;
        public static final int caps_sizing_pressure_boosting_installation_type_Transport_To_Roof_Tank=0x7f120478;
        public static final int caps_sizing_pressure_boosting_installation_type_installation_type_Through_Moveable_Pipe_Systems=0x7f120479;
        public static final int caps_sizing_pressure_boosting_installation_type_installation_type_Through_Permanent_Pipe_Systems=0x7f12047a;
        public static final int caps_sizing_pressure_label=0x7f12043e;
        public static final int caps_sizing_pressure_placeholder=0x7f12043f;
        public static final int caps_sizing_pumpDesign_PumpDesignAny=0x7f120440;
        public static final int caps_sizing_pumpDesign_PumpDesignCannedRotor=0x7f120441;
        public static final int caps_sizing_pumpDesign_PumpDesignEncapsulated=0x7f120442;
        public static final int caps_sizing_pumpDesign_PumpDesignEndSuctionCloseCoupled=0x7f120443;
        public static final int caps_sizing_pumpDesign_PumpDesignEndSuctionCloseCoupledHorizontalMultistage=0x7f120444;
        public static final int caps_sizing_pumpDesign_PumpDesignEndSuctionCloseCoupledVerticalSinglestage=0x7f120445;
        public static final int caps_sizing_pumpDesign_PumpDesignEndSuctionLongCoupled=0x7f120446;
        public static final int caps_sizing_pumpDesign_PumpDesignEndSuctionSinglestagePumpWithSemiOpenImpellerMtb=0x7f120447;
        public static final int caps_sizing_pumpDesign_PumpDesignFive=0x7f120448;
        public static final int caps_sizing_pumpDesign_PumpDesignFour=0x7f120449;
        public static final int caps_sizing_pumpDesign_PumpDesignHorizontalSplitcase=0x7f12044a;
        public static final int caps_sizing_pumpDesign_PumpDesignImmersible=0x7f12044b;
        public static final int caps_sizing_pumpDesign_PumpDesignImmersibleHorizontal=0x7f12044c;
        public static final int caps_sizing_pumpDesign_PumpDesignInlineMultistage=0x7f12044d;
        public static final int caps_sizing_pumpDesign_PumpDesignInlineSingleStage=0x7f12044e;
        public static final int caps_sizing_pumpDesign_PumpDesignOne=0x7f12044f;
        public static final int caps_sizing_pumpDesign_PumpDesignSix=0x7f120450;
        public static final int caps_sizing_pumpDesign_PumpDesignSubmersibleWastewater=0x7f120451;
        public static final int caps_sizing_pumpDesign_PumpDesignThree=0x7f120452;
        public static final int caps_sizing_pumpDesign_PumpDesignTwo=0x7f120453;
        public static final int caps_sizing_pumpDesign_PumpDesignZero=0x7f120454;
        public static final int caps_sizing_pumpDesign_header=0x7f120455;
        public static final int caps_sizing_search_text=0x7f120456;
        public static final int caps_sizing_select_type_of_motor_title=0x7f12047b;
        public static final int caps_sizing_selected_area_title=0x7f12047c;
        public static final int caps_sizing_title=0x7f120457;
        public static final int caps_sizing_total_number_of_pumps_title=0x7f12047d;
        public static final int caps_sizing_wastewater_area_comm_buildings=0x7f12047e;
        public static final int caps_sizing_wastewater_area_domestic_buildings=0x7f12047f;
        public static final int caps_sizing_wastewater_area_municipar_water=0x7f120480;
        public static final int caps_sizing_wastewater_impeller_Channel=0x7f120481;
        public static final int caps_sizing_wastewater_impeller_Grinder=0x7f120482;
        public static final int caps_sizing_wastewater_impeller_SemiOpen=0x7f120483;
        public static final int caps_sizing_wastewater_impeller_Vortex=0x7f120484;
        public static final int caps_sizing_wastewater_installation_type_Drainage=0x7f120485;
        public static final int caps_sizing_wastewater_installation_type_Emptying=0x7f120486;
        public static final int caps_sizing_wastewater_installation_type_Excavation=0x7f120487;
        public static final int caps_sizing_wastewater_installation_type_Sewage=0x7f120488;
        public static final int caps_sizing_wastewater_installation_type_SidePond=0x7f120489;
        public static final int caps_sizing_wastewater_installation_type_Surfacewater=0x7f12048a;
        public static final int caps_sizing_wastewater_installation_type_Viaduct=0x7f12048b;
        public static final int caps_sizing_wastewater_installation_type_Wastewater=0x7f12048c;
        public static final int caps_sizing_wastewater_installation_type_WastewaterInside=0x7f12048d;
        public static final int caps_sizing_wastewater_installation_type_kind_CollectingTank=0x7f12048e;
        public static final int caps_sizing_wastewater_installation_type_kind_DryHorizontal=0x7f12048f;
        public static final int caps_sizing_wastewater_installation_type_kind_DryVertical=0x7f120490;
        public static final int caps_sizing_wastewater_installation_type_kind_Pit=0x7f120491;
        public static final int caps_sizing_wastewater_installation_type_kind_SubmersibleAutocoupling=0x7f120492;
        public static final int caps_sizing_wastewater_installation_type_kind_SubmersibleFreestanding=0x7f120493;
        public static final int caps_sizing_wastewater_motor_explosion_proof=0x7f120494;
        public static final int caps_sizing_wastewater_motor_standard=0x7f120495;
        public static final int caps_tabbar_more=0x7f120496;
        public static final int caps_tabbar_more_catalog=0x7f120497;
        public static final int caps_tabbar_more_compare=0x7f120498;
        public static final int caps_tabbar_more_favourites=0x7f120499;
        public static final int caps_tabbar_more_projects=0x7f12049a;
        public static final int caps_tabbar_more_settings=0x7f12049b;
        public static final int caps_tabbar_more_title=0x7f12049c;
        public static final int caps_tabbar_nokey=0x7f12049d;
        public static final int caps_tabbar_replace=0x7f12049e;
        public static final int caps_tabbar_sizing=0x7f12049f;
        public static final int caps_toast_added_to_favorites=0x7f1204a0;
        public static final int caps_toast_remove_from_favorites=0x7f1204a1;
        public static final int caps_wiring_diagram=0x7f1204a2;
        public static final int configuration_service_mode=0x7f120508;
        public static final int conn_ignore=0x7f12050f;
        public static final int conn_lost=0x7f120510;
        public static final int conn_lost_ir_cancel=0x7f120511;
        public static final int conn_lost_ir_retry=0x7f120512;
        public static final int conn_lost_ir_title=0x7f120513;
        public static final int conn_lost_radio_cancel=0x7f120514;
        public static final int conn_lost_radio_retry=0x7f120515;
        public static final int conn_lost_radio_title=0x7f120516;
        public static final int conn_reconnect=0x7f120517;
        public static final int connect_cancel=0x7f120519;
        public static final int connect_choose_connection_type=0x7f12051a;
        public static final int connect_connect=0x7f12051f;
        public static final int connect_demomode=0x7f120520;
        public static final int connect_failure=0x7f12052b;
        public static final int connect_ir=0x7f12052c;
        public static final int connect_list_pumps=0x7f12052d;
        public static final int connect_loading_data=0x7f12052e;
        public static final int connect_no_dongle_configured_text=0x7f12052f;
        public static final int connect_no_dongle_configured_title=0x7f120530;
        public static final int connect_no_dongle_connected_text=0x7f120532;
        public static final int connect_no_dongle_connected_title=0x7f120534;
        public static final int connect_no_hardware_text=0x7f120535;
        public static final int connect_no_hardware_title=0x7f120536;
        public static final int connect_pairing_in_progress_text=0x7f120537;
        public static final int connect_pairing_in_progress_title=0x7f120538;
        public static final int connect_radio=0x7f120539;
        public static final int connect_radio_connect=0x7f12053a;
        public static final int connect_radio_demopumps=0x7f12053b;
        public static final int connect_turn_phone=0x7f12053c;
        public static final int connectscreen_mobile_interface_connected=0x7f120563;
        public static final int connectscreen_mobile_interface_disconnected=0x7f120564;
        public static final int console_console=0x7f120566;
        public static final int cu3_alarm_warning_code_bit_0=0x7f120571;
        public static final int cu3_alarm_warning_code_bit_1=0x7f120572;
        public static final int cu3_alarm_warning_code_bit_10=0x7f120573;
        public static final int cu3_alarm_warning_code_bit_2=0x7f120574;
        public static final int cu3_alarm_warning_code_bit_3=0x7f120575;
        public static final int cu3_alarm_warning_code_bit_4=0x7f120576;
        public static final int cu3_alarm_warning_code_bit_5=0x7f120577;
        public static final int cu3_alarm_warning_code_bit_6=0x7f120578;
        public static final int cu3_alarm_warning_code_bit_7=0x7f120579;
        public static final int cu3_alarm_warning_code_bit_8=0x7f12057a;
        public static final int cu3_alarm_warning_code_bit_9=0x7f12057b;
        public static final int dashboard_acc_flow=0x7f120590;
        public static final int dashboard_actual_value=0x7f120591;
        public static final int dashboard_alarms_present=0x7f120592;
        public static final int dashboard_control_mode=0x7f120593;
        public static final int dashboard_controlledfrom=0x7f120594;
        public static final int dashboard_current=0x7f120595;
        public static final int dashboard_demomode=0x7f120596;
        public static final int dashboard_energy=0x7f120597;
        public static final int dashboard_h=0x7f120598;
        public static final int dashboard_h_diff=0x7f120599;
        public static final int dashboard_h_feed_tank=0x7f12059a;
        public static final int dashboard_h_inlet=0x7f12059b;
        public static final int dashboard_h_inlet_diff=0x7f12059c;
        public static final int dashboard_h_outlet=0x7f12059d;
        public static final int dashboard_h_outlet_diff=0x7f12059e;
        public static final int dashboard_h_remote_1=0x7f12059f;
        public static final int dashboard_h_remote_2=0x7f1205a0;
        public static final int dashboard_h_remote_diff=0x7f1205a1;
        public static final int dashboard_h_remote_tank=0x7f1205a2;
        public static final int dashboard_hide_menu=0x7f1205a5;
        public static final int dashboard_nowarningoralarm=0x7f1205a6;
        public static final int dashboard_operating_mode=0x7f1205a7;
        public static final int dashboard_power=0x7f1205a8;
        public static final int dashboard_q=0x7f1205a9;
        public static final int dashboard_q_remote=0x7f1205aa;
        public static final int dashboard_qh_curve=0x7f1205ab;
        public static final int dashboard_sensor1=0x7f1205ac;
        public static final int dashboard_sensor2=0x7f1205ad;
        public static final int dashboard_setpoint=0x7f1205ae;
        public static final int dashboard_show_menu=0x7f1205b0;
        public static final int dashboard_speed=0x7f1205b1;
        public static final int dashboard_warning_present=0x7f1205b2;
        public static final int dashboard_warnings_present=0x7f1205b3;
        public static final int datetime_current=0x7f1205bd;
        public static final int datetime_today=0x7f1205be;
        public static final int demo_mode_snapshot_name_cremultistagewithoutsensor=0x7f1205c6;
        public static final int demo_mode_snapshot_name_magna3=0x7f1205c7;
        public static final int demo_mode_snapshot_name_mp204=0x7f1205c8;
        public static final int demo_mode_snapshot_name_segaa=0x7f1205ca;
        public static final int demo_mode_snapshot_name_tpe2000=0x7f1205cc;
        public static final int demo_mode_snapshot_name_tpe3=0x7f1205cd;
        public static final int demomode_CS_1500=0x7f1205ce;
        public static final int demomode_Magna_3=0x7f1205cf;
        public static final int demomode_TPE_2000=0x7f1205d0;
        public static final int devicelist_fromradio=0x7f1205d6;
        public static final int devicelist_multipump=0x7f1205d7;
        public static final int devicelist_no_description=0x7f1205d8;
        public static final int devicelist_no_title=0x7f1205d9;
        public static final int devicelist_snapshots=0x7f1205da;
        public static final int devicelist_title=0x7f1205db;
        public static final int dialog_are_you_sure=0x7f1205dd;
        public static final int dialog_potential_misconfig=0x7f1205df;
        public static final int direct_connect_searching=0x7f1205e7;
        public static final int disclaimer_email=0x7f1205e8;
        public static final int disclaimer_email_failure=0x7f1205e9;
        public static final int disclaimer_eula=0x7f1205ea;
        public static final int disclaimer_text=0x7f1205eb;
        public static final int disclaimer_title=0x7f1205ec;
        public static final int docs_grundfosgoremote=0x7f1205f0;
        public static final int docs_grundfosgoremote_mi201=0x7f1205f1;
        public static final int docs_grundfosgoremote_mi202=0x7f1205f2;
        public static final int docs_grundfosgoremote_mi301=0x7f1205f3;
        public static final int docs_guickguide=0x7f1205f4;
        public static final int docs_installationandoperation=0x7f1205f5;
        public static final int docs_ioguide=0x7f1205f6;
        public static final int document_Document=0x7f1205f7;
        public static final int document_of=0x7f1205f8;
        public static final int dongle_connect_failure_description=0x7f1205f9;
        public static final int dongle_connect_failure_title=0x7f1205fa;
        public static final int email_title=0x7f12061a;
        public static final int externalstorage_not_available=0x7f12062c;
        public static final int feedback_button=0x7f12064d;
        public static final int feedback_email_address=0x7f120652;
        public static final int feedback_email_failure=0x7f120653;
        public static final int feedback_subject=0x7f120658;
        public static final int filebrowser_delete_file_question=0x7f120663;
        public static final int files_userguides_io_guide_subtitle=0x7f120664;
        public static final int files_userguides_io_guide_title=0x7f120665;
        public static final int files_userguides_quick_guide_subtitle=0x7f120666;
        public static final int files_userguides_quick_guide_title=0x7f120667;
        public static final int general_Loading=0x7f1206a8;
        public static final int general_Not_controlled_from_Soldarel_GO=0x7f1206a9;
        public static final int general_Pull_down_to_refresh=0x7f1206aa;
        public static final int general_Release_to_refresh=0x7f1206ab;
        public static final int general_action=0x7f1206ac;
        public static final int general_back=0x7f1206af;
        public static final int general_binary=0x7f1206b0;
		public static final int ov_AdvancedPumpIO=0x7f121003;
		public static final int ov_Alarm=0x7f121004;
		public static final int ov_AlarmRelay=0x7f12100a;
		public static final int ov_AlarmReset=0x7f12100b;
		public static final int ov_AlarmStandby=0x7f12100c;
		public static final int ov_Allow=0x7f12100e;
		public static final int ov_AmbientOutdoorTemperature=0x7f12100f;
		public static final int ov_AmbientRoomTemperature=0x7f121010;
		public static final int ov_AmbientTemp=0x7f121011;
		public static final int ov_AmbientTemperatureInRoom=0x7f121012;
		public static final int ov_AmbientTemperatureOutdoor=0x7f121013;
		public static final int ov_AsOtherFaults=0x7f121043;
		public static final int ov_AutoAdapt=0x7f121045;
		public static final int ov_Automatic=0x7f121046;
		public static final int ov_BTU=0x7f121048;
		public static final int ov_BTU_gal=0x7f121049;
		public static final int ov_BearingLubrication=0x7f12104d;
		public static final int ov_BestComfort=0x7f12104f;
		public static final int ov_Boosting=0x7f121051;
		public static final int ov_BuildingServices=0x7f121052;
		public static final int ov_BusControlledRelay=0x7f121057;
		public static final int ov_BusInterfacePresent=0x7f121058;
		public static final int ov_CCW=0x7f12105d;
		public static final int ov_CIM_150_profibus=0x7f121071;
		public static final int ov_CIM_200_modbus=0x7f121072;
		public static final int ov_CIM_250_gsm=0x7f121073;
		public static final int ov_CIM_270_grm=0x7f121075;
		public static final int ov_CIM_300_bacnet=0x7f121077;
		public static final int ov_CIM_500_ethernet=0x7f121078;
		public static final int ov_CIM_None=0x7f12107f;
		public static final int ov_CIUxx2=0x7f12108b;
		public static final int ov_CIUxx2_type=0x7f12108c;
		public static final int ov_CIUxx2_version=0x7f12108d;
		public static final int ov_CIUxx2_version_60Hz=0x7f12108e;
		public static final int ov_CRE=0x7f121092;
		public static final int ov_CREwithSensor=0x7f121093;
		public static final int ov_CREwithoutSensor=0x7f121094;
		public static final int ov_CS100=0x7f121095;
		public static final int ov_CS1000=0x7f121096;
		public static final int ov_CS1500=0x7f121097;
		public static final int ov_CS2000=0x7f121098;
		public static final int ov_CS2000_MK3=0x7f121099;
		public static final int ov_CS2600=0x7f12109a;
		public static final int ov_CS300=0x7f12109b;
		public static final int ov_CS3000=0x7f12109c;
		public static final int ov_CS3000_MK3=0x7f12109d;
		public static final int ov_CU3=0x7f12109e;
		public static final int ov_CU300_type=0x7f12109f;
		public static final int ov_CU300_version=0x7f1210a0;
		public static final int ov_CU301_type=0x7f1210a1;
		public static final int ov_CU30x=0x7f1210a2;
		public static final int ov_CU36x=0x7f1210a3;
		public static final int ov_CU36x_type=0x7f1210a4;
		public static final int ov_CU36x_version_R1=0x7f1210a5;
		public static final int ov_CU36x_version_R2=0x7f1210a6;
		public static final int ov_CU36x_version_R3=0x7f1210a7;
		public static final int ov_CU3_type=0x7f1210a8;
		public static final int ov_CU3_version=0x7f1210a9;
		public static final int ov_CUE=0x7f1210aa;
		public static final int ov_CW=0x7f1210ab;
		public static final int ov_ChangeBearings=0x7f1210ad;
		public static final int ov_Closed=0x7f1210b0;
		public static final int ov_ClosedLoop=0x7f1210b1;
		public static final int ov_ClosedLoopSensorControl=0x7f1210b2;
		public static final int ov_ConstantCurve=0x7f1210b7;
		public static final int ov_ConstantDiffPressure=0x7f1210b8;
		public static final int ov_ConstantDiffTemperature=0x7f1210b9;
		public static final int ov_ConstantFlow=0x7f1210ba;
		public static final int ov_ConstantLevel=0x7f1210bb;
		public static final int ov_ConstantOtherValue=0x7f1210bc;
		public static final int ov_ConstantPressure=0x7f1210bd;
		public static final int ov_ConstantTemperature=0x7f1210bf;
		public static final int ov_ControlLoopFeedback=0x7f1210c0;
		public static final int ov_Controlled=0x7f1210c2;
		public static final int ov_Current=0x7f1210c7;
		public static final int ov_Curve1Selected=0x7f1210c8;
		public static final int ov_Curve2Selected=0x7f1210c9;
		public static final int ov_Custom=0x7f1210ca;
		public static final int ov_Deactivated=0x7f1210ce;
		public static final int ov_Decelerating=0x7f1210cf;
		public static final int ov_DeceleratingHalt=0x7f1210d0;
		public static final int ov_Deny=0x7f1210d1;
		public static final int ov_Derating=0x7f1210d2;
		public static final int ov_Detach=0x7f1210d3;
		public static final int ov_DifferentialTemperature=0x7f1210d5;
		public static final int ov_DigitalInput=0x7f1210d6;
		public static final int ov_Disabled=0x7f1210de;
		public static final int ov_DriveEnd=0x7f1210e0;
		public static final int ov_DryRunDectection=0x7f1210e1;
		public static final int ov_DryRunDetection=0x7f1210e2;
		public static final int ov_DryRunning=0x7f1210e3;
		public static final int ov_EmergencyMode=0x7f1210e8;
		public static final int ov_Enabled=0x7f1210eb;
		public static final int ov_EnergyOptimal=0x7f1210ec;
		public static final int ov_Estimating=0x7f1210ed;
		public static final int ov_ExtStop=0x7f1210ee;
		public static final int ov_External=0x7f1210ef;
		public static final int ov_ExternalFanControl=0x7f1210f0;
		public static final int ov_ExternalFault=0x7f1210f1;
		public static final int ov_ExternalFlowSwitch=0x7f1210f2;
		public static final int ov_ExternalMotor=0x7f1210f4;
		public static final int ov_ExtraMeasurement=0x7f1210f8;
		public static final int ov_FaultRelay=0x7f1210fb;
		public static final int ov_FeedTankPressureLevel=0x7f1210fc;
		public static final int ov_FeedbackSensor=0x7f1210fd;
		public static final int ov_Fill=0x7f1210ff;
		public static final int ov_Flashing=0x7f121100;
		public static final int ov_FlowAdapt=0x7f121101;
		public static final int ov_FlowRate=0x7f121103;
		public static final int ov_FlowSwitch=0x7f121104;
		public static final int ov_ForwardTemperature=0x7f121107;
		public static final int ov_GENIbus=0x7f121108;
		public static final int ov_SoldarelSensor=0x7f12110b;
		public static final int ov_HM2000_MK2=0x7f12110d;
		public static final int ov_HM3000_MK1=0x7f12110e;
		public static final int ov_HM3000_MK2=0x7f12110f;
		public static final int ov_HMI_Graphical=0x7f121110;
		public static final int ov_HMI_LED=0x7f121111;
		public static final int ov_HP=0x7f121112;
		public static final int ov_HPh=0x7f121113;
		public static final int ov_HPh_gal=0x7f121114;
		public static final int ov_Halted=0x7f121116;
		public static final int ov_Hand=0x7f121117;
		public static final int ov_High=0x7f12111c;
		public static final int ov_HighFlow=0x7f12111d;
		public static final int ov_HomeBooster=0x7f12111e;
		public static final int ov_Hz=0x7f12111f;
		public static final int ov_IO351=0x7f121122;
		public static final int ov_IO351_TYPE_EDF=0x7f121123;
		public static final int ov_IO351_TYPE_EF=0x7f121124;
		public static final int ov_IO351_TYPE_I_O=0x7f121125;
		public static final int ov_IO351_TYPE_S=0x7f121126;
		public static final int ov_IO351_UNIT_TYPE_A=0x7f121127;
		public static final int ov_IO351_UNIT_TYPE_B=0x7f121128;
		public static final int ov_IO351_UNIT_TYPE_B_GENERAL_PURPOSE=0x7f121129;
		public static final int ov_Idle=0x7f12112a;
		public static final int ov_Industry=0x7f12112c;
		public static final int ov_InternalSensor=0x7f121131;
		public static final int ov_InternallyControlled=0x7f121134;
		public static final int ov_Inverse=0x7f121135;
		public static final int ov_InverseFunction=0x7f121136;
		public static final int ov_InverseFunctionWithMIN=0x7f121137;
		public static final int ov_J=0x7f121138;
		public static final int ov_J_m3=0x7f121139;
		public static final int ov_K=0x7f12113a;
		public static final int ov_L1_L2_L3=0x7f12113b;
		public static final int ov_L1_L3_L2=0x7f12113c;
		public static final int ov_L3_L2_L1=0x7f12113d;
		public static final int ov_LME1000_Magna3=0x7f121148;
		public static final int ov_LME2000_Magna3=0x7f121149;
		public static final int ov_LME_LPEwithSensor=0x7f12114a;
		public static final int ov_LME_LPEwithoutSensor=0x7f12114b;
		public static final int ov_Large=0x7f12114d;
		public static final int ov_LessThan1Month=0x7f12114f;
		public static final int ov_LimitExceeded1=0x7f121151;
		public static final int ov_LimitExceeded2=0x7f121152;
		public static final int ov_Limited=0x7f121157;
		public static final int ov_LineCurrent=0x7f121158;
		public static final int ov_LinearFunctionWithMIN=0x7f12115a;
		public static final int ov_Local=0x7f12115b;
		public static final int ov_Low=0x7f12115f;
		public static final int ov_LubricateBearings=0x7f121162;
		public static final int ov_MGE=0x7f121164;
		public static final int ov_MGE_MODEL_G=0x7f121165;
		public static final int ov_MGPE=0x7f121166;
		public static final int ov_MP204=0x7f121167;
		public static final int ov_MP204_type=0x7f121168;
		public static final int ov_MP204_version=0x7f121169;
		public static final int ov_MPa=0x7f12116a;
		public static final int ov_MW=0x7f12116b;
		public static final int ov_MWh=0x7f12116c;
		public static final int ov_Magna3=0x7f12116d;
		public static final int ov_Manual=0x7f12116f;
		public static final int ov_MasterStarted=0x7f121170;
		public static final int ov_MasterStopped=0x7f121171;
		public static final int ov_Max=0x7f121173;
		public static final int ov_Maximum=0x7f121174;
		public static final int ov_MediumTemperature=0x7f121176;
		public static final int ov_Min=0x7f121178;
		public static final int ov_Minimum=0x7f121179;
		public static final int ov_MoreThan12Months=0x7f121181;
		public static final int ov_MoreThan1Month=0x7f121182;
		public static final int ov_MoreThan24Months=0x7f121183;
		public static final int ov_MoreThan3Months=0x7f121184;
		public static final int ov_MoreThan6Months=0x7f121185;
		public static final int ov_Motor=0x7f121186;
		public static final int ov_MotorBearingDE=0x7f121187;
		public static final int ov_MotorBearingNDE=0x7f121188;
		public static final int ov_MotorCurrent=0x7f121189;
		public static final int ov_MotorLoad=0x7f12118a;
		public static final int ov_MotorSpeed=0x7f12118b;
		public static final int ov_MotorWindingTemperature=0x7f12118c;
		public static final int ov_Multi_2000=0x7f12119b;
		public static final int ov_Multi_3000=0x7f12119c;
		public static final int ov_Multi_E=0x7f12119d;
		public static final int ov_NakedMotorAndDrive=0x7f1211a1;
		public static final int ov_Negative=0x7f1211a2;
		public static final int ov_NewSlaveDataReady=0x7f1211a3;
		public static final int ov_NoActiveWarning=0x7f1211a5;
		public static final int ov_NoAlarm=0x7f1211a6;
		public static final int ov_NoContact=0x7f1211a8;
		public static final int ov_NoResetAction=0x7f1211a9;
		public static final int ov_NoTransform=0x7f1211aa;
		public static final int ov_Nocommunication=0x7f1211ab;
		public static final int ov_NonDriveEnd=0x7f1211ac;
		public static final int ov_None=0x7f1211ad;
		public static final int ov_Normal=0x7f1211ae;
		public static final int ov_NormalOperation=0x7f1211af;
		public static final int ov_NotActive=0x7f1211b0;
		public static final int ov_NotAvailable=0x7f1211b1;
		public static final int ov_NotInstalled=0x7f1211b2;
		public static final int ov_Now=0x7f1211b3;
		public static final int ov_Off=0x7f1211b8;
		public static final int ov_On=0x7f1211b9;
		public static final int ov_Open=0x7f1211ba;
		public static final int ov_OpenLoop=0x7f1211bb;
		public static final int ov_OperatingRelay=0x7f1211bd;
		public static final int ov_Other=0x7f1211be;
		public static final int ov_OtherFunction=0x7f1211bf;
		public static final int ov_OtherLiquidTemp1=0x7f1211c0;
		public static final int ov_OtherLiquidTemp2=0x7f1211c1;
		public static final int ov_OtherSensor=0x7f1211c2;
		public static final int ov_PB_111=0x7f1211ca;
		public static final int ov_PB_113=0x7f1211cb;
		public static final int ov_PB_121=0x7f1211cc;
		public static final int ov_PB_123=0x7f1211cd;
		public static final int ov_PB_311=0x7f1211ce;
		public static final int ov_PB_321=0x7f1211cf;
		public static final int ov_PB_None=0x7f1211d2;
		public static final int ov_PTSensor=0x7f1211e2;
		public static final int ov_Pa=0x7f1211e3;
		public static final int ov_Positive=0x7f1211e5;
		public static final int ov_PowerUp=0x7f1211e7;
		public static final int ov_Pre_definedSpeed=0x7f1211e9;
		public static final int ov_PredefinedsetpointDigit1=0x7f1211ea;
		public static final int ov_PredefinedsetpointDigit2=0x7f1211eb;
		public static final int ov_PredefinedsetpointDigit3=0x7f1211ec;
		public static final int ov_PresentAndOkay=0x7f1211ed;
		public static final int ov_PresentWithFault=0x7f1211ee;
		public static final int ov_ProportionalPressure=0x7f1211f0;
		public static final int ov_PulseCounter=0x7f1211f1;
		public static final int ov_PulseFlowMeasuring=0x7f1211f2;
		public static final int ov_Pump=0x7f1211f3;
		public static final int ov_PumpDiffPressure=0x7f1211f4;
		public static final int ov_PumpDifferentialPressure=0x7f1211f5;
		public static final int ov_PumpFlow=0x7f1211f6;
		public static final int ov_PumpInletDiffPressure=0x7f1211f8;
		public static final int ov_PumpInletPressure=0x7f1211f9;
		public static final int ov_PumpLiquidTemp=0x7f1211fa;
		public static final int ov_PumpOutletDiffPressure=0x7f1211fb;
		public static final int ov_PumpOutletDifferentialPressure=0x7f1211fc;
		public static final int ov_PumpOutletPressure=0x7f1211fd;
		public static final int ov_PumpPresent=0x7f1211fe;
		public static final int ov_PumpRunning=0x7f1211ff;
		public static final int ov_PumpedMediaTemperature=0x7f121200;
		public static final int ov_R100=0x7f121202;
		public static final int ov_RampSelection=0x7f121203;
		public static final int ov_ReadyRelay=0x7f121204;
		public static final int ov_ReduceFrequencyAtOverload=0x7f121206;
		public static final int ov_ReferenceInfluence=0x7f121207;
		public static final int ov_Remote=0x7f121209;
		public static final int ov_RemoteControlled=0x7f12120a;
		public static final int ov_RemoteDiffPressure=0x7f12120b;
		public static final int ov_RemoteDiffTemperature=0x7f12120c;
		public static final int ov_RemoteDifferentialPressure=0x7f12120d;
		public static final int ov_RemoteDifferentialTemperature1=0x7f12120e;
		public static final int ov_RemoteDifferentialTemperature2=0x7f12120f;
		public static final int ov_RemoteFlow=0x7f121210;
		public static final int ov_RemoteMediumTemperature1=0x7f121211;
		public static final int ov_RemoteMediumTemperature2=0x7f121212;
		public static final int ov_RemotePressure=0x7f121213;
		public static final int ov_RemotePressure1=0x7f121214;
		public static final int ov_RemotePressure2=0x7f121215;
		public static final int ov_RemoteSensor=0x7f121216;
		public static final int ov_RemoteTemperature1=0x7f121217;
		public static final int ov_RemoteTemperature2=0x7f121218;
		public static final int ov_ResetAlarms=0x7f12121a;
		public static final int ov_ResultingSetpoint=0x7f12121c;
		public static final int ov_ReturnTemperature=0x7f12121e;
		public static final int ov_ReverseRotation=0x7f12121f;
		public static final int ov_Running=0x7f121221;
		public static final int ov_SEG=0x7f121223;
		public static final int ov_SI=0x7f121224;
		public static final int ov_SPP1=0x7f121226;
		public static final int ov_Sensor1=0x7f12122e;
		public static final int ov_Sensor2=0x7f12122f;
		public static final int ov_Sensor3=0x7f121230;
		public static final int ov_SetpointFromOtherSource=0x7f121235;
		public static final int ov_SinglePump=0x7f121244;
		public static final int ov_SpecialTiming=0x7f121246;
		public static final int ov_Speed=0x7f121247;
		public static final int ov_StandardPumpIO=0x7f121248;
		public static final int ov_Start=0x7f121249;
		public static final int ov_StartOnTheRun=0x7f12124a;
		public static final int ov_StartStopButton=0x7f12124b;
		public static final int ov_Started=0x7f12124c;
		public static final int ov_SteadyState=0x7f12124e;
		public static final int ov_Stop=0x7f12124f;
		public static final int ov_StopAtOverload=0x7f121250;
		public static final int ov_Stopped=0x7f121251;
		public static final int ov_StoppedDueToLowFlow=0x7f121252;
		public static final int ov_StorageTankPressureLevel=0x7f121253;
		public static final int ov_Survive=0x7f121257;
		public static final int ov_SystemFeedback=0x7f121258;
		public static final int ov_TPE1000=0x7f12125a;
		public static final int ov_TPE1000AndNBE_NKE=0x7f12125b;
		public static final int ov_TPE2000=0x7f12125c;
		public static final int ov_TPED=0x7f12125d;
		public static final int ov_TableBasedFunction=0x7f12125e;
		public static final int ov_TableBasedFunctionMIN=0x7f12125f;
		public static final int ov_Tempcon=0x7f121260;
		public static final int ov_Temperature_1=0x7f121262;
		public static final int ov_Temperature_2=0x7f121263;
		public static final int ov_Tripped1=0x7f121268;
		public static final int ov_Tripped2=0x7f121269;
		public static final int ov_Tripped3=0x7f12126a;
		public static final int ov_TwinPumpMasterAlternating=0x7f12126f;
		public static final int ov_TwinPumpMasterSpare=0x7f121270;
		public static final int ov_TwinPumpMasterSync=0x7f121271;
		public static final int ov_TwinPumpSlave=0x7f121272;
		public static final int ov_UPE_MAGNA=0x7f121273;
		public static final int ov_UPS=0x7f121274;
		public static final int ov_UPS_MAGNA=0x7f121275;
		public static final int ov_US=0x7f121276;
		public static final int ov_Uncontrolled=0x7f121277;
		public static final int ov_Unlimited=0x7f12127c;
		public static final int ov_UseEventActionSetup=0x7f12127e;
		public static final int ov_UserCurve=0x7f12127f;
		public static final int ov_UserDefined=0x7f121280;
		public static final int ov_W=0x7f121285;
		public static final int ov_Warning=0x7f121286;
		public static final int ov_WaterFromMains=0x7f121287;
		public static final int ov_Wh_gal=0x7f121289;
		public static final int ov_Wh_kgal=0x7f12128a;
		public static final int ov_Wh_m3=0x7f12128b;
		public static final int ov_WindingTemp=0x7f12128c;
		public static final int ov_alarm_absent=0x7f121298;
		public static final int ov_alarm_present=0x7f121299;
		public static final int ov_bar=0x7f1212ae;
		public static final int ov_cm=0x7f1212b5;
		public static final int ov_communication_active=0x7f1212b8;
		public static final int ov_communication_inactive=0x7f1212b9;
		public static final int ov_constant_lights=0x7f1212bc;
		public static final int ov_cu3_current_alarm=0x7f1212be;
		public static final int ov_cu3_ext_sensor_flow=0x7f1212bf;
		public static final int ov_cu3_ext_sensor_head=0x7f1212c0;
		public static final int ov_cu3_ext_sensor_none=0x7f1212c1;
		public static final int ov_cu3_ext_sensor_percent=0x7f1212c2;
		public static final int ov_cu3_motor_off=0x7f1212c3;
		public static final int ov_cu3_normal_operation=0x7f1212c4;
		public static final int ov_cu3_star_delta_delay=0x7f1212c5;
		public static final int ov_cu3_starting_delay=0x7f1212c6;
		public static final int ov_cu3_temperature_alarm=0x7f1212c7;
		public static final int ov_cu3_voltage_alarm=0x7f1212c8;
		public static final int ov_curve_no=0x7f1212cc;
		public static final int ov_digital_input=0x7f1212cf;
		public static final int ov_digital_output=0x7f1212d0;
		public static final int ov_disabled=0x7f1212d2;
		public static final int ov_feet=0x7f1212e8;
		public static final int ov_fm_advanced=0x7f1212f2;
		public static final int ov_fm_advanced_coated=0x7f1212f3;
		public static final int ov_fm_basic=0x7f1212f4;
		public static final int ov_fm_none=0x7f1212f5;
		public static final int ov_fm_standard=0x7f1212f6;
		public static final int ov_forced_running=0x7f1212f8;
		public static final int ov_forced_stopped=0x7f1212f9;
		public static final int ov_ft=0x7f1212ff;
		public static final int ov_function_mode_test=0x7f121300;
		public static final int ov_function_mode_use=0x7f121301;
		public static final int ov_gal=0x7f121302;
		public static final int ov_gpm=0x7f121304;
		public static final int ov_h=0x7f121306;
		public static final int ov_high_side_trigger=0x7f12130a;
		public static final int ov_hour=0x7f12130d;
		public static final int ov_hours=0x7f12130e;
		public static final int ov_in=0x7f12130f;
		public static final int ov_kPa=0x7f121316;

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
			alarmlog_off = com.soldarel.go.R.string.alarmlog_off;
			alarmlog_on = com.soldarel.go.R.string.alarmlog_on;
		}

		private string() {}
    }
}
