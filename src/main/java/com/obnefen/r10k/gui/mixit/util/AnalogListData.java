package com.obnefen.r10k.gui.mixit.util;

/**
 * One wiring step of an analog cable list: its text, its drawable resource id and its step
 * number, such as "1 of 4".
 */
public class AnalogListData {

    private final String name;
    private final int img;
    private final String no;

    public AnalogListData(String name, int img, String no) {
        this.name = name;
        this.img = img;
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }

    public String getNo() {
        return no;
    }
}
