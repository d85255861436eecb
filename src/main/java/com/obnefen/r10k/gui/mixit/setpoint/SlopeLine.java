package com.obnefen.r10k.gui.mixit.setpoint;

public class SlopeLine {
    // This Function used to if the 5 values in same slope line
    public static boolean SlopeLine(int x1, int x2, int x3, int x4, int x5, int mvalue1, int mvalue2, int mvalue3, int mvalue4, int mvalue5){
        // Every slope is measured from point 1. The five points count as one line only when all
        // four float slopes are exactly equal, e.g. x 0..4 with values 0,2,4,6,8.
        float s1 = (float) (mvalue3 - mvalue1) /(float)(x3 - x1);
        float s2 = (float) (mvalue4 - mvalue1) / (float)(x4 - x1);
        float s3 = (float) (mvalue2 - mvalue1) / (float)(x2 - x1);
        float s4 = (float) (mvalue5 - mvalue1) / (float)(x5 - x1);
        return s3 == s1 && s3 == s2 && s3 == s4;

    }
}
