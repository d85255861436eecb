package com.obnefen.r10k.gui.lc232;

/**
 * LDM values to check against for current phases option
 */
public interface CurrentPhaseEnumValues {


    /**
     * Values 0 to 2 are the one-phase options, 3 and 4 the three-phase ones.
     */
    int PHASES_1_UN = 0;


    int PHASES_1_VN = 1;


    int PHASES_1_WN = 2;


    int PHASES_3_UVWN = 3;

    int PHASES_3_UVWW = 4;
}
